// Stand-in for Minecraft's PlayerChatMessage (the game can't be had here): a chat message as sent.
package net.minecraft.network.chat;

public record PlayerChatMessage(Component decoratedContent) {
}
