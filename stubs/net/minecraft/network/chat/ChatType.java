// Stand-in for Minecraft's ChatType (the game can't be had here); Bound is a placeholder the mod never reads.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound() {
    }
}
