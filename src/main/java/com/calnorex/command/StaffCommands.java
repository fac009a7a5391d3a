/*
 * Registers the staff moderation and player report commands with Brigadier and implements each
 * handler. Every handler reads the target player and its arguments from the command context, then
 * fetches shared services (log writer, warn counter, mute, freeze and report managers, config)
 * from the CalnoRexMod singleton. It changes moderation state, appends a log entry and saves, and
 * only then messages the target and the sender. Any IOException along that path is turned into the
 * single IO_ERROR command failure. In mute and freeze the in-memory change comes before the log
 * and save, so on such a failure it stays in effect.
 */
package com.calnorex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.calnorex.CalnoRexMod;
import com.calnorex.config.CalnoRexConfig;
import com.calnorex.moderation.DurationParser;
import com.calnorex.moderation.FreezeManager;
import com.calnorex.moderation.MuteEntry;
import com.calnorex.moderation.Report;
import com.calnorex.moderation.ReportManager;
import com.calnorex.permission.StaffPermissions;
import com.calnorex.storage.LogType;
import com.calnorex.storage.LogWriter;
import com.calnorex.storage.WarnCounter;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class StaffCommands {
   /**
    * Shared by every handler for any IOException from logging, saving or report storage; the
    * sender sees only this fixed text, never the underlying exception message.
    */
   private static final SimpleCommandExceptionType IO_ERROR = new SimpleCommandExceptionType(Component.literal("CalnoRex failed to write logs."));
   /**
    * Case-insensitive, so "30M" and "PERM" are also accepted as duration tokens.
    * Each alternative is anchored on its own, so the whole token must be a number followed by one
    * of m, h or d, or be exactly "perm".
    */
   private static final Pattern DURATION_TOKEN = Pattern.compile("^\\d+[mhd]$|^perm$", Pattern.CASE_INSENSITIVE);

   /**
    * Never instantiated; every member is static.
    */
   private StaffCommands() {
   }

   /**
    * Every command except report is gated by canModerate; report uses canReport so ordinary
    * players can be allowed to file reports. Each greedy reason argument takes the rest of the
    * input, so it is always the last node. freeze also has an executes on the player node, which
    * makes its reason optional. The reports id is parsed with a minimum of 1, so 0 or negative ids
    * are rejected before resolveReport runs.
    */
   public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
      dispatcher.register(Commands.literal("warn")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player())
         .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(StaffCommands::warn))));
      dispatcher.register(Commands.literal("warns")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player()).executes(StaffCommands::warns)));
      dispatcher.register(Commands.literal("mute")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player())
         .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(StaffCommands::mute))));
      dispatcher.register(Commands.literal("unmute")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player()).executes(StaffCommands::unmute)));
      dispatcher.register(Commands.literal("kick")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player())
         .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(StaffCommands::kick))));
      dispatcher.register(Commands.literal("freeze")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player())
         .executes(StaffCommands::freezeWithoutReason)
         .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(StaffCommands::freeze))));
      dispatcher.register(Commands.literal("unfreeze")
         .requires(StaffPermissions::canModerate)
         .then(Commands.argument("player", EntityArgument.player()).executes(StaffCommands::unfreeze)));
      dispatcher.register(Commands.literal("report")
         .requires(StaffPermissions::canReport)
         .then(Commands.argument("player", EntityArgument.player())
         .then(Commands.argument("reason", StringArgumentType.greedyString()).executes(StaffCommands::report))));
      dispatcher.register(Commands.literal("reports")
         .requires(StaffPermissions::canModerate)
         .executes(StaffCommands::listReports)
         .then(Commands.literal("resolve")
         .then(Commands.argument("id", IntegerArgumentType.integer(1)).executes(StaffCommands::resolveReport))));
   }

   /**
    * Append, increment and save share one try block. If the append fails nothing is counted. If
    * only the save fails, the increment has already happened in memory.
    */
   private static int warn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      String reason = StringArgumentType.getString(context, "reason");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();
      LogWriter logWriter = mod.getLogWriter();
      WarnCounter warnCounter = mod.getWarnCounter();
      CalnoRexConfig config = mod.getConfig();

      try {
         logWriter.append(target.getGameProfile().name(), LogType.WARN, "by " + staffName + "\nReason: " + reason);
         warnCounter.increment(target.getUUID());
         warnCounter.save();
      } catch (IOException e) {
         throw IO_ERROR.create();
      }

      Component warnMessage = Component.literal("You have been warned: " + reason);
      target.sendSystemMessage(warnMessage);
      // countLabel runs after the increment, so a player's first warning is reported as "1
      // warning(s)". The true flag also relays this feedback to other operators.
      source.sendSuccess(() -> Component.literal("Warned " + target.getGameProfile().name() + " (" + countLabel(warnCounter, target) + "): " + reason), true);
      // The broadcast goes to every online player; its false argument sends it as normal chat
      // rather than an action-bar overlay.
      if (config.warnBroadcast) {
         source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(target.getGameProfile().name() + " was warned by " + staffName + ": " + reason), false);
      }

      // A limit of 0 or less turns auto-kick off. With a limit of 3, the third warning gives count
      // 3 >= 3 and kicks. Because the test is >=, every later warning kicks again unless the count
      // is reduced elsewhere.
      if (config.autoKickAfterWarns > 0 && warnCounter.getCount(target.getUUID()) >= config.autoKickAfterWarns) {
         return autoKick(target, source, staffName, mod);
      }

      return 1;
   }

   /**
    * Looks up at most 10 recent warning entries by the player's current name, not by UUID. Returns
    * the number of entries shown, or 1 when there are none, so an empty history still counts as
    * success.
    */
   private static int warns(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      LogWriter logWriter = CalnoRexMod.getInstance().getLogWriter();

      List<String> entries;
      try {
         entries = logWriter.readRecentWarns(target.getGameProfile().name(), 10);
      } catch (IOException e) {
         throw IO_ERROR.create();
      }

      CommandSourceStack source = context.getSource();
      if (entries.isEmpty()) {
         source.sendSuccess(() -> Component.literal("No warnings for " + target.getGameProfile().name() + "."), false);
         return 1;
      } else {
         source.sendSuccess(() -> Component.literal("Warnings for " + target.getGameProfile().name() + ":"), false);

         for(String entry : entries) {
            // An entry may contain line breaks, such as the "by ...\nReason: ..." text that warn
            // appends; they are joined with " | " so each entry fits one chat line.
            source.sendSuccess(() -> Component.literal(entry.replace("\n", " | ")), false);
         }

         return entries.size();
      }
   }

   /**
    * Splits the greedy argument into an optional duration token and the reason. Example: "2h
    * spamming" gives firstSpace = 2, "2h" matches, so duration is "2h" and reason is "spamming".
    * "10x spam" does not match and becomes a permanent mute with reason "10x spam". A single word
    * such as "2h" has no space, so it becomes the reason of a permanent mute.
    */
   private static int mute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      String rawInput = StringArgumentType.getString(context, "reason").trim();
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      String durationToken = "perm";
      String reason = rawInput;
      // An optional leading duration token (e.g. 30m, 2h, 7d, perm) precedes the reason
      int firstSpace = rawInput.indexOf(' ');
      // After the trim a leading space is impossible, so this only separates single-word input
      // (indexOf returns -1) from input with at least two words.
      if (firstSpace > 0) {
         String maybeDuration = rawInput.substring(0, firstSpace);
         if (DURATION_TOKEN.matcher(maybeDuration).matches()) {
            durationToken = maybeDuration;
            reason = rawInput.substring(firstSpace + 1).trim();
         }
      }

      // Since the input is trimmed before splitting, this is reached only when the whole argument
      // was whitespace.
      if (reason.isEmpty()) {
         throw new SimpleCommandExceptionType(Component.literal("Mute reason is required.")).create();
      } else {
         DurationParser.ParsedDuration parsed;
         try {
            // The default "perm" token goes through the same parser, and isPermanent on the result
            // chooses the entry kind. Any IllegalArgumentException from the parser is shown to the
            // sender with its own message.
            parsed = DurationParser.parse(durationToken);
         } catch (IllegalArgumentException e) {
            throw new SimpleCommandExceptionType(Component.literal(e.getMessage())).create();
         }

         // Taken once so the expiry is measured from this moment; parsed.label() supplies the
         // human-readable duration used in the entry, log and messages.
         long now = System.currentTimeMillis();
         MuteEntry entry = parsed.isPermanent()
            ? MuteEntry.permanent(target.getGameProfile().name(), staffName, reason)
            : MuteEntry.timed(target.getGameProfile().name(), staffName, reason, parsed.expiresAt(now), parsed.label());
         CalnoRexMod mod = CalnoRexMod.getInstance();
         // Any existing mute for this UUID is passed to setMute rather than rejected, as freeze
         // does. The mute is set before logging and saving, so it is already in effect if either
         // fails.
         mod.getMuteManager().setMute(target.getUUID(), entry);

         try {
            mod.getLogWriter().append(target.getGameProfile().name(), LogType.MUTE, "by " + staffName + " (" + parsed.label() + ")\nReason: " + reason);
            mod.getMuteManager().save();
         } catch (IOException e) {
            throw IO_ERROR.create();
         }

         target.sendSystemMessage(Component.literal("You have been muted (" + parsed.label() + "): " + reason));
         // reason is reassigned above, so it is not effectively final and cannot be captured by
         // the lambda. This copy exists for that capture.
         String muteReason = reason;
         source.sendSuccess(() -> Component.literal("Muted " + target.getGameProfile().name() + " (" + parsed.label() + "): " + muteReason), true);
         return 1;
      }
   }

   /**
    * removeMute reports whether a mute existed. A return of 0 marks the command as failed, and
    * nothing is logged or saved in that case.
    */
   private static int unmute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();
      if (!mod.getMuteManager().removeMute(target.getUUID())) {
         source.sendFailure(Component.literal(target.getGameProfile().name() + " is not muted."));
         return 0;
      } else {
         try {
            mod.getLogWriter().append(target.getGameProfile().name(), LogType.UNMUTE, "by " + staffName + "\nAction: unmuted");
            mod.getMuteManager().save();
         } catch (IOException e) {
            throw IO_ERROR.create();
         }

         target.sendSystemMessage(Component.literal("You have been unmuted."));
         source.sendSuccess(() -> Component.literal("Unmuted " + target.getGameProfile().name() + "."), true);
         return 1;
      }
   }

   /**
    * The log entry is written before the disconnect. If logging fails the player stays connected
    * and the sender sees IO_ERROR.
    */
   private static int kick(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      String reason = StringArgumentType.getString(context, "reason");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();

      try {
         mod.getLogWriter().append(target.getGameProfile().name(), LogType.KICK, "by " + staffName + "\nReason: " + reason);
      } catch (IOException e) {
         throw IO_ERROR.create();
      }

      Component kickMessage = Component.literal("Kicked by " + staffName + ": " + reason);
      target.connection.disconnect(kickMessage);
      // The target reference stays usable after disconnect, so its name can still go into the
      // feedback.
      source.sendSuccess(() -> Component.literal("Kicked " + target.getGameProfile().name() + ": " + reason), true);
      return 1;
   }

   /**
    * Uses a fixed reason so the log entry and feedback always carry one, even though the argument
    * was left out.
    */
   private static int freezeWithoutReason(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      return freezePlayer(context, "No reason given");
   }

   private static int freeze(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      String reason = StringArgumentType.getString(context, "reason");
      return freezePlayer(context, reason);
   }

   /**
    * The isFrozen check stops a second freeze from overwriting the existing record. When it
    * passes, the freeze is applied before the log and save.
    */
   private static int freezePlayer(CommandContext<CommandSourceStack> context, String reason) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();
      FreezeManager freezeManager = mod.getFreezeManager();
      if (freezeManager.isFrozen(target.getUUID())) {
         source.sendFailure(Component.literal(target.getGameProfile().name() + " is already frozen."));
         return 0;
      } else {
         freezeManager.freeze(target, staffName, reason);

         try {
            mod.getLogWriter().append(target.getGameProfile().name(), LogType.FREEZE, "by " + staffName + "\nReason: " + reason);
            freezeManager.save();
         } catch (IOException e) {
            throw IO_ERROR.create();
         }

         // The target receives the configured freezeMessage, not the reason; the reason goes only
         // to the log and the sender.
         target.sendSystemMessage(Component.literal(mod.getConfig().freezeMessage));
         source.sendSuccess(() -> Component.literal("Froze " + target.getGameProfile().name() + ": " + reason), true);
         return 1;
      }
   }

   /**
    * unfreeze reports whether the player was frozen; returning 0 when not leaves the log and saved
    * state untouched.
    */
   private static int unfreeze(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();
      FreezeManager freezeManager = mod.getFreezeManager();
      if (!freezeManager.unfreeze(target.getUUID())) {
         source.sendFailure(Component.literal(target.getGameProfile().name() + " is not frozen."));
         return 0;
      } else {
         try {
            mod.getLogWriter().append(target.getGameProfile().name(), LogType.UNFREEZE, "by " + staffName + "\nAction: unfrozen");
            freezeManager.save();
         } catch (IOException e) {
            throw IO_ERROR.create();
         }

         target.sendSystemMessage(Component.literal("You have been unfrozen."));
         source.sendSuccess(() -> Component.literal("Unfroze " + target.getGameProfile().name() + "."), true);
         return 1;
      }
   }

   /**
    * Only player sources may report; a console or command block source gets a command exception
    * instead of a plain failure message. Self-reports are refused by comparing UUIDs, so a name
    * change cannot bypass it. The cooldown is checked per reporter with the configured seconds
    * before any report is stored.
    */
   private static int report(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer target = EntityArgument.getPlayer(context, "player");
      String reason = StringArgumentType.getString(context, "reason");
      CommandSourceStack source = context.getSource();
      if (source.getEntity() instanceof ServerPlayer reporter) {
         if (reporter.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("You cannot report yourself."));
            return 0;
         } else {
            CalnoRexMod mod = CalnoRexMod.getInstance();
            CalnoRexConfig config = mod.getConfig();
            ReportManager reportManager = mod.getReportManager();
            if (reportManager.isOnCooldown(reporter.getUUID(), config.reportCooldownSeconds)) {
               int wait = reportManager.secondsUntilNextReport(reporter.getUUID(), config.reportCooldownSeconds);
               source.sendFailure(Component.literal("Please wait " + wait + "s before submitting another report."));
               return 0;
            } else {
               Report report;
               try {
                  // createReport assigns the id and can write to storage, so it is the only step
                  // here that can raise IOException.
                  report = reportManager.createReport(reporter.getGameProfile().name(), reporter.getUUID(), target.getGameProfile().name(), target.getUUID(), reason);
               } catch (IOException e) {
                  throw IO_ERROR.create();
               }

               Component staffMessage = Component.literal("[Report #" + report.id + "] " + reporter.getGameProfile().name() + " reported " + target.getGameProfile().name() + ": " + reason);
               mod.notifyStaff(staffMessage);
               // The false flag keeps the confirmation from being relayed to operators, since
               // staff were already told through notifyStaff.
               source.sendSuccess(() -> Component.literal("Report #" + report.id + " submitted. Staff has been notified."), false);
               return 1;
            }
         }
      } else {
         throw new SimpleCommandExceptionType(Component.literal("Only players can submit reports.")).create();
      }
   }

   /**
    * Shows at most 10 open reports and touches no files, so it cannot raise IO_ERROR. Returns the
    * number listed, or 1 when none are open.
    */
   private static int listReports(CommandContext<CommandSourceStack> context) {
      CalnoRexMod mod = CalnoRexMod.getInstance();
      List<Report> reports = mod.getReportManager().listOpenReports(10);
      CommandSourceStack source = context.getSource();
      if (reports.isEmpty()) {
         source.sendSuccess(() -> Component.literal("No open reports."), false);
         return 1;
      } else {
         source.sendSuccess(() -> Component.literal("Open reports:"), false);

         for(Report report : reports) {
            source.sendSuccess(() -> Component.literal("#" + report.id + " " + report.reporterName + " -> " + report.targetName + ": " + report.reason), false);
         }

         return reports.size();
      }
   }

   /**
    * The log writer is passed in so the report manager can record the resolution itself. A false
    * result means no report with that id was found.
    */
   private static int resolveReport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      int id = IntegerArgumentType.getInteger(context, "id");
      CommandSourceStack source = context.getSource();
      String staffName = source.getDisplayName().getString();
      CalnoRexMod mod = CalnoRexMod.getInstance();

      boolean resolved;
      try {
         resolved = mod.getReportManager().resolveReport(id, staffName, mod.getLogWriter());
      } catch (IOException e) {
         throw IO_ERROR.create();
      }

      if (!resolved) {
         source.sendFailure(Component.literal("Report #" + id + " was not found."));
         return 0;
      } else {
         source.sendSuccess(() -> Component.literal("Resolved report #" + id + "."), true);
         return 1;
      }
   }

   /**
    * Called from warn after the warning messages were sent, so the target sees the warning before
    * being disconnected. The log entry is tagged "(auto)" to set it apart from a manual kick. Its
    * return value replaces warn's own result.
    */
   private static int autoKick(ServerPlayer target, CommandSourceStack source, String staffName, CalnoRexMod mod) throws CommandSyntaxException {
      String reason = "Too many warnings";

      try {
         mod.getLogWriter().append(target.getGameProfile().name(), LogType.KICK, "by " + staffName + " (auto)\nReason: " + reason);
      } catch (IOException e) {
         throw IO_ERROR.create();
      }

      target.connection.disconnect(Component.literal(reason));
      source.sendSuccess(() -> Component.literal("Auto-kicked " + target.getGameProfile().name() + " after reaching warning limit."), true);
      return 1;
   }

   /**
    * Reads the stored count at call time, with a fixed "warning(s)" suffix whatever the number.
    */
   private static String countLabel(WarnCounter warnCounter, ServerPlayer target) {
      return warnCounter.getCount(target.getUUID()) + " warning(s)";
   }
}
