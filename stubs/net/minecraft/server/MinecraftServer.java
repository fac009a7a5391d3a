// Stand-in for Minecraft's MinecraftServer (the game can't be had here): the world folder, the
// online players, the command dispatcher and the tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final Level overworld = new Level(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Level overworld() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** The console: permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, "Server", 4, this);
    }

    /** Runs a command line without its slash; an error goes back to the sender as a failure. */
    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public void tickServer() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
