// Stand-in for Minecraft's Component (the game can't be had here): plain text of a message.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public class Component implements Message {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    @Override
    public String getString() {
        return text;
    }
}
