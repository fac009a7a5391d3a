// Stand-in for Brigadier's RequiredArgumentBuilder (Mojang's command library, not served here): a named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public String parse(String input, Map<String, Object> arguments) throws CommandSyntaxException {
        if (input.isEmpty()) {
            return null;
        }
        // Cuts the word at the next space; in Brigadier, each argument type reads only what its
        // syntax takes.
        String token = type.isGreedy() ? input : input.split(" ", 2)[0];
        arguments.put(name, type.parse(token));
        return input.substring(token.length()).stripLeading();
    }
}
