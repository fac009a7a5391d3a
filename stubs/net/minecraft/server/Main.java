// Stand-in for the Minecraft dedicated server's start (the game can't be had here). It loads the
// mod as Fabric Loader does, fires the server's events and reads console lines from standard
// input until "stop" or its end; README.md lists the lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        loadMods();
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        // registryAccess goes in as null here, where Fabric API passes the command build context.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        System.out.println("Server started");

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            try {
                handle(server, line.trim());
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                System.out.println("Cannot read console line: " + line);
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        System.out.println("Server stopped");
    }

    /** Creates the class that the main entrypoint of fabric.mod.json names and initializes it. */
    private static void loadMods() throws IOException, ReflectiveOperationException {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                // Only plain class-name strings from one fabric.mod.json are read; Fabric Loader
                // also takes entrypoint objects with an adapter and gathers those of every mod.
                ModInitializer mod = (ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                mod.onInitialize();
            }
        }
    }

    private static void handle(MinecraftServer server, String line) {
        if (line.isEmpty()) {
            return;
        }
        // The game's console runs a line as a command with or without its slash; here only a
        // slashed line is one.
        if (line.startsWith("/")) {
            server.performCommand(server.createCommandSourceStack(), line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        if (words[0].endsWith(":")) {
            ServerPlayer player = findPlayer(server, words[0].substring(0, words[0].length() - 1));
            String text = line.substring(words[0].length()).trim();
            if (player == null) {
                return;
            }
            if (text.startsWith("/")) {
                server.performCommand(player.createCommandSourceStack(), text.substring(1));
            } else if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(Component.literal(text)), player, new ChatType.Bound())) {
                System.out.println("<" + player.getGameProfile().name() + "> " + text);
            }
            return;
        }
        if (words[0].equals("join")) {
            // Offline mode: the UUID is made from the name, so a restart sees the same player.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            int permissionLevel = words.length > 2 && words[2].equals("op") ? 4 : 0;
            server.getPlayerList().placeNewPlayer(new ServerPlayer(server, new GameProfile(id, words[1]), permissionLevel));
            return;
        }
        if (words[0].equals("tick")) {
            int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) {
                server.tickServer();
            }
            return;
        }
        ServerPlayer player = findPlayer(server, words[1]);
        if (player == null) {
            return;
        }
        switch (words[0]) {
            case "move" -> player.teleportTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "pos" -> System.out.println(words[1] + " is at " + player.getX() + " " + player.getY() + " " + player.getZ());
            // Hand, target and hit result go in as null, where the game passes real values.
            case "attack" -> printAction(player, "attack", AttackEntityCallback.EVENT.invoker().interact(player, player.level(), null, null, null) != InteractionResult.FAIL);
            case "use" -> printAction(player, "use", UseBlockCallback.EVENT.invoker().interact(player, player.level(), null, null) != InteractionResult.FAIL);
            case "useitem" -> printAction(player, "useitem", UseItemCallback.EVENT.invoker().interact(player, player.level(), null) != InteractionResult.FAIL);
            // Position, block state and block entity go in as null.
            case "break" -> printAction(player, "break", PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.level(), player, null, null, null));
            default -> System.out.println("Unknown console line: " + line);
        }
    }

    private static ServerPlayer findPlayer(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            System.out.println("No player named " + name + " is online");
        }
        return player;
    }

    private static void printAction(ServerPlayer player, String action, boolean allowed) {
        System.out.println(player.getGameProfile().name() + " " + action + ": " + (allowed ? "went through" : "cancelled"));
    }
}
