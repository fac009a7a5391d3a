// Stand-in for Minecraft's CommandSourceStack (the game can't be had here): who runs a command, with
// which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final String name;
    private final int permissionLevel;
    private final MinecraftServer server;

    /** A null player is the server console. */
    public CommandSourceStack(ServerPlayer player, String name, int permissionLevel, MinecraftServer server) {
        this.player = player;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }

    public Entity getEntity() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** With broadcastToAdmins, the other online ops see the feedback too, as [NAME: text]. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component feedback = message.get();
        sendSystemMessage(feedback);
        if (broadcastToAdmins) {
            Component notice = Component.literal("[" + name + ": " + feedback.getString() + "]");
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op != player && op.getPermissionLevel() >= 2) {
                    op.sendSystemMessage(notice);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }

    private void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[Server] " + message.getString());
        }
    }
}
