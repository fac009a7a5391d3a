/*
 * Runs a Fabric server mod for staff moderation. At initialisation it registers commands and event
 * listeners, and when the server starts it loads the config from config/calnorex.json and builds
 * the storage and moderation managers under the world's StaffLog folder. The tick, chat and
 * interaction listeners ask the mute and freeze managers whether to block an action. They
 * null-check those fields because the fields are only set at server start. State is saved through
 * persistState when the server stops, and other code reaches the managers through the static
 * instance.
 */
package com.calnorex;

import com.calnorex.command.StaffCommands;
import com.calnorex.config.CalnoRexConfig;
import com.calnorex.moderation.FreezeManager;
import com.calnorex.moderation.MuteManager;
import com.calnorex.moderation.ReportManager;
import com.calnorex.permission.StaffPermissions;
import com.calnorex.storage.ChatLogWriter;
import com.calnorex.storage.LogWriter;
import com.calnorex.storage.WarnCounter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalnoRexMod implements ModInitializer {
	public static final String MOD_ID = "calnorex";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Set in onInitialize and null before it, so callers of getInstance must not run earlier.
	 */
	private static CalnoRexMod instance;

	private CalnoRexConfig config;
	private LogWriter logWriter;
	private ChatLogWriter chatLogWriter;
	private MuteManager muteManager;
	private FreezeManager freezeManager;
	private ReportManager reportManager;
	private WarnCounter warnCounter;
	private MinecraftServer server;
	/**
	 * Grows by one at the end of each server tick and is never reset; only its remainder modulo 20
	 * is read.
	 */
	private int tickCounter;

	public static CalnoRexMod getInstance() {
		return instance;
	}

	@Override
	public void onInitialize() {
		instance = this;

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			StaffCommands.register(dispatcher)
		);

		// A missing or unreadable config falls back to a default CalnoRexConfig, so config is
		// non-null once this handler has run.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> {
			this.server = server;
			File configFile = new File("config/calnorex.json");
			try {
				this.config = CalnoRexConfig.load(configFile);
			} catch (IOException e) {
				LOGGER.error("Failed to load CalnoRex config, using defaults.", e);
				this.config = new CalnoRexConfig();
			}

			// Every manager takes its file or directory from logWriter, so logWriter must be built
			// first. ensureRoot then runs before the loads so that the folder exists.
			Path staffLogRoot = server.getWorldPath(LevelResource.ROOT).resolve("StaffLog");
			this.logWriter = new LogWriter(staffLogRoot);
			this.chatLogWriter = new ChatLogWriter(logWriter.getChatLogDir());
			this.muteManager = new MuteManager(logWriter.getMutesFile());
			this.freezeManager = new FreezeManager(logWriter.getFreezesFile());
			this.reportManager = new ReportManager(logWriter.getReportsFile(), logWriter.getReportsArchiveDir());
			this.warnCounter = new WarnCounter(logWriter.getCountsFile());
			// Each step has its own try block, so an unreadable or corrupt file leaves only its own
			// manager empty and the other loads still run.
			try {
				logWriter.ensureRoot();
			} catch (IOException e) {
				LOGGER.error("Failed to initialize CalnoRex storage.", e);
			}
			try {
				muteManager.load();
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Failed to load CalnoRex mutes.", e);
			}
			try {
				freezeManager.load();
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Failed to load CalnoRex freezes.", e);
			}
			try {
				reportManager.load();
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Failed to load CalnoRex reports.", e);
			}
			try {
				warnCounter.load();
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Failed to load CalnoRex warn counts.", e);
			}

		});

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> persistState());

		// Freeze enforcement sits before the modulo check, so it runs on every tick for each
		// online frozen player, while purging is throttled. For example, tick 40 purges and tick
		// 41 returns early.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			tickCounter++;
			if (freezeManager != null) {
				for (var player : server.getPlayerList().getPlayers()) {
					if (freezeManager.isFrozen(player.getUUID())) {
						freezeManager.enforceFrozen(player);
					}
				}
			}

			// Expired mutes are purged once every 20 ticks
			if (tickCounter % 20 != 0) {
				return;
			}
			if (muteManager != null) {
				muteManager.purgeExpired();
			}
		});

		// Returning false cancels the message. Senders that are not players pass, and so does
		// everything before the managers and config exist. Freeze is checked before mute, so a
		// player who is both gets only the freeze message.
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
			if (!(sender instanceof ServerPlayer player)) {
				return true;
			}
			if (muteManager == null || config == null) {
				return true;
			}
			if (freezeManager != null && freezeManager.isFrozen(player.getUUID())) {
				player.sendSystemMessage(Component.literal(config.freezeMessage));
				return false;
			}
			if (muteManager.isMuted(player.getUUID())) {
				player.sendSystemMessage(Component.literal(config.muteMessage));
				return false;
			}

			// Only messages that were allowed reach the log, recorded by profile name and
			// decorated text. A write failure is logged but does not block the chat.
			if (config.logChat && chatLogWriter != null) {
				try {
					chatLogWriter.append(player.getGameProfile().name(), message.decoratedContent().getString());
				} catch (IOException e) {
					LOGGER.error("Failed to write chat log.", e);
				}
			}
			return true;
		});

		registerFreezeHandlers();
	}

	/**
	 * Each listener cancels the action for a frozen ServerPlayer, with FAIL for the callbacks and
	 * false for block breaking. PASS or true leaves the decision to other listeners, and players
	 * that are not ServerPlayer instances always pass.
	 */
	private void registerFreezeHandlers() {
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (player instanceof ServerPlayer serverPlayer && isFrozen(serverPlayer)) {
				sendFreezeMessage(serverPlayer);
				return InteractionResult.FAIL;
			}
			return InteractionResult.PASS;
		});

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (player instanceof ServerPlayer serverPlayer && isFrozen(serverPlayer)) {
				sendFreezeMessage(serverPlayer);
				return InteractionResult.FAIL;
			}
			return InteractionResult.PASS;
		});

		UseItemCallback.EVENT.register((player, world, hand) -> {
			if (player instanceof ServerPlayer serverPlayer && isFrozen(serverPlayer)) {
				sendFreezeMessage(serverPlayer);
				return InteractionResult.FAIL;
			}
			return InteractionResult.PASS;
		});

		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
			if (player instanceof ServerPlayer serverPlayer && isFrozen(serverPlayer)) {
				sendFreezeMessage(serverPlayer);
				return false;
			}
			return true;
		});
	}

	/**
	 * Reports false until the freeze manager has been built at server start.
	 */
	private boolean isFrozen(ServerPlayer player) {
		return freezeManager != null && freezeManager.isFrozen(player.getUUID());
	}

	/**
	 * With no config loaded, the action is still cancelled but no message is sent.
	 */
	private void sendFreezeMessage(ServerPlayer player) {
		if (config != null) {
			player.sendSystemMessage(Component.literal(config.freezeMessage));
		}
	}

	/**
	 * Sends to every online player whose command source passes canModerate, and does nothing
	 * before server start.
	 */
	public void notifyStaff(Component message) {
		if (server == null) {
			return;
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (StaffPermissions.canModerate(player.createCommandSourceStack())) {
				player.sendSystemMessage(message);
			}
		}
	}

	/**
	 * Does nothing unless the mute manager and warn counter exist. The saves run in order: mutes,
	 * freezes, reports, warn counts. Because they share one try block, an IOException from an
	 * earlier save skips the later ones.
	 */
	public void persistState() {
		if (muteManager == null || warnCounter == null) {
			return;
		}
		try {
			muteManager.save();
			if (freezeManager != null) {
				freezeManager.save();
			}
			if (reportManager != null) {
				reportManager.save();
			}
			warnCounter.save();
		} catch (IOException e) {
			LOGGER.error("Failed to save CalnoRex state.", e);
		}
	}

	/**
	 * This getter and those below return null until the first server start has run.
	 */
	public CalnoRexConfig getConfig() {
		return config;
	}

	public LogWriter getLogWriter() {
		return logWriter;
	}

	public ChatLogWriter getChatLogWriter() {
		return chatLogWriter;
	}

	public MuteManager getMuteManager() {
		return muteManager;
	}

	public FreezeManager getFreezeManager() {
		return freezeManager;
	}

	public ReportManager getReportManager() {
		return reportManager;
	}

	public WarnCounter getWarnCounter() {
		return warnCounter;
	}

	public MinecraftServer getServer() {
		return server;
	}
}
