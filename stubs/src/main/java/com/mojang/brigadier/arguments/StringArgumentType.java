// Stand-in for Mojang Brigadier's StringArgumentType: a single word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Trailing whitespace is cut from greedy text here, whereas Brigadier keeps the rest of
        // the line as it is.
        String value = greedy ? reader.readRest().stripTrailing() : reader.readUnquotedString();
        if (value.isEmpty()) {
            reader.setCursor(start);
            throw new CommandSyntaxException((greedy ? "Missing text" : "Missing word")
                    + " at: " + reader.getRemaining(), start);
        }
        return value;
    }
}
