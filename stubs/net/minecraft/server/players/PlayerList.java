// Stand-in for Minecraft's PlayerList (the game can't be had here): the online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        System.out.println(player.getGameProfile().name() + " joined the game");
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** overlay would put the message on the action bar; here every message is printed alike. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }
}
