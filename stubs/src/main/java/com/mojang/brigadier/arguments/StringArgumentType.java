// Stand-in for Brigadier's StringArgumentType: a word of [0-9A-Za-z_.+-], or for string() also a
// "quoted string".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Only double quotes are stripped, with no unescaping; Brigadier also accepts single
        // quotes and handles backslash escapes.
        if (quotable && word.length() > 1 && word.startsWith("\"") && word.endsWith("\"")) {
            return word.substring(1, word.length() - 1);
        }
        if (!word.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Invalid characters in '" + word + "'");
        }
        return word;
    }
}
