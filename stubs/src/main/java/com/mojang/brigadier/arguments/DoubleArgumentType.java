// Stand-in for Mojang Brigadier's DoubleArgumentType: a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readUntilWhitespace();
        // A leading + passes here, whereas Brigadier's number reader takes only digits, '.' and
        // '-', so "+1.5" fails there.
        if (!token.matches("[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Not a number: " + token, start);
        }
        double value = Double.parseDouble(token);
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
