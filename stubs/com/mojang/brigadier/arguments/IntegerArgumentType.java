// Stand-in for Brigadier's IntegerArgumentType (Mojang's command library, not served here): an integer with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Takes the whole token as a string, whereas Brigadier's parse reads from a StringReader at
     * its cursor.
     */
    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new SimpleCommandExceptionType(() -> "Invalid integer '" + token + "'").create();
        }
        if (value < minimum) {
            throw new SimpleCommandExceptionType(() -> "Integer must not be less than " + minimum + ", found " + value).create();
        }
        return value;
    }
}
