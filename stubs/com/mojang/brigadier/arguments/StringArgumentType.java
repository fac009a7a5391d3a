// Stand-in for Brigadier's StringArgumentType (Mojang's command library, not served here): the greedy form only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) {
        return token;
    }

    @Override
    public boolean isGreedy() {
        return true;
    }
}
