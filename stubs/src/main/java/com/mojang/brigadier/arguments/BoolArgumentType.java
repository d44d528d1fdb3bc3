// Stand-in for Mojang Brigadier's BoolArgumentType: the word true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Takes the token up to whitespace, so quoted "true", which Brigadier accepts, fails here.
 */
public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readUntilWhitespace();
        if (token.equals("true")) {
            return true;
        }
        if (token.equals("false")) {
            return false;
        }
        reader.setCursor(start);
        throw new CommandSyntaxException("Not true or false: " + token, start);
    }
}
