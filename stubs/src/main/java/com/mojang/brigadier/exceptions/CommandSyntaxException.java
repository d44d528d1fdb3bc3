// Stand-in for Mojang Brigadier's CommandSyntaxException: a readable error from parsing or running a command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, -1);
    }

    public CommandSyntaxException(String message, int cursor) {
        super(message);
        this.cursor = cursor;
    }

    /** Position in the input where the error was found, or -1 if unknown. */
    public int getCursor() {
        return cursor;
    }
}
