// Stand-in for Minecraft's ServerPlayer (the game can't be had here): an online player, whose
// messages are printed as [NAME] text.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    /**
     * Fixed at construction, so an op change while online has no effect here, unlike the game.
     */
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(server.overworld(), gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + getGameProfile().name() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, getGameProfile().name(), permissionLevel, server);
    }
}
