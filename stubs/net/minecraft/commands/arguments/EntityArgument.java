// Stand-in for Minecraft's EntityArgument (the game can't be had here): a player named by the
// argument, found among the online players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.literal("No player was found"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) {
            throw NO_PLAYERS_FOUND.create();
        }
        return player;
    }

    @Override
    public String parse(String token) {
        // Takes the token as a bare player name; Minecraft's EntityArgument also reads selectors
        // such as @p.
        return token;
    }
}
