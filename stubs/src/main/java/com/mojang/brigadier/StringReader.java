// Stand-in for Mojang Brigadier's StringReader: a cursor over the command line being parsed.
package com.mojang.brigadier;

/**
 * Brigadier's reader also reads quoted strings, numbers and booleans; this one has no such
 * methods.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    /** Reads up to the next whitespace or the end of the line. */
    public String readUntilWhitespace() {
        int start = cursor;
        while (canRead() && !Character.isWhitespace(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads letters, digits and {@code _ - . +}; may return an empty string. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads the rest of the line. */
    public String readRest() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
