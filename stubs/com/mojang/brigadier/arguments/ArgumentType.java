// Stand-in for Brigadier's ArgumentType (Mojang's command library, not served here): reads one
// argument from its token, which is the next word, or the rest of the line when greedy.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }
}
