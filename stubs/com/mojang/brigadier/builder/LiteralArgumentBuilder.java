// Stand-in for Brigadier's LiteralArgumentBuilder (Mojang's command library, not served here): a fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public String parse(String input, Map<String, Object> arguments) {
        if (!input.equals(literal) && !input.startsWith(literal + " ")) {
            return null;
        }
        // Skips any number of spaces; Brigadier's dispatcher takes exactly one space between
        // words.
        return input.substring(literal.length()).stripLeading();
    }
}
