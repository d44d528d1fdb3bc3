// Stand-in for Mojang Brigadier's IntegerArgumentType: a whole number within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readUntilWhitespace();
        int value;
        try {
            // Integer.parseInt accepts a leading +, as in "+5", which Brigadier's number reader,
            // limited to digits, '.' and '-', rejects.
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Not a whole number: " + token, start);
        }
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(value + " is below the least allowed, " + minimum, start);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(value + " is above the most allowed, " + maximum, start);
        }
        return value;
    }
}
