// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game can't be had here): a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Sends no packet and broadcasts no left-the-game message, unlike the game.
     */
    public void disconnect(Component reason) {
        server.getPlayerList().remove(player);
        System.out.println(player.getGameProfile().name() + " lost connection: " + reason.getString());
    }
}
