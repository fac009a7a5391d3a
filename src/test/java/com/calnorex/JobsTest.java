/*
 * Tests the moderation features end to end: each run call starts a separate JVM with
 * net.minecraft.server.Main on the test classpath, writes console lines to its stdin and returns
 * what it printed. The tests check whole output lines and the files left under world/StaffLog and
 * config. Two runs in one test share only that folder, which is how restarts are tested.
 */
package com.calnorex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job run through the stand-in server, one process a run, in a fresh folder.
 */
class JobsTest {
    /**
     * UUID the process gives Bob, as the counts file shows; a prewritten mute must be keyed by it
     * to reach him.
     */
    private static final String BOB_ID = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";
    /** Not sent to the server: the test waits two seconds there. */
    private static final String PAUSE = "pause";

    @TempDir
    Path dir;

    /** Runs the stand-in server in dir with these console lines and gives the lines it printed. */
    private List<String> run(String... lines) throws Exception {
        // Reuses the test JVM's java binary and class path so the classes under test load in the
        // child; running in dir puts world and config inside the temp folder.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Closing this writer closes the child's stdin; runs that never send stop still print
        // Server stopped, so end of input shuts the process down.
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                // No line arrives while the test sleeps, so wall-clock time passes between two
                // commands; the timed mute test puts an expiry 1.5 s ahead so that it falls inside
                // this gap.
                if (line.equals(PAUSE)) {
                    Thread.sleep(2_000);
                } else {
                    input.write(line + "\n");
                    // Flushing makes each line reach the child before any following sleep, which
                    // keeps commands and pauses in order.
                    input.flush();
                }
            }
        }
        // readAllBytes returns once the child closes stdout, so output is drained before waiting
        // and a full pipe cannot stall the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        return output.lines().toList();
    }

    private String read(String path) throws IOException {
        return Files.readString(dir.resolve(path));
    }

    private void writeConfig(String json) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/calnorex.json"), json);
    }

    /**
     * Each expected line must equal one output line exactly, in any order.
     */
    private static void assertHas(List<String> output, String... lines) {
        for (String line : lines) {
            assertTrue(output.contains(line), "missing \"" + line + "\" in " + output);
        }
    }

    @Test
    void loadAndStartWritesDefaultConfigAndStaffLog() throws Exception {
        assertHas(run("stop"), "Server started", "Server stopped");
        assertTrue(Files.isDirectory(dir.resolve("world/StaffLog")));
        String config = read("config/calnorex.json");
        assertTrue(config.contains("\"muteMessage\": \"You are muted.\""), config);
        assertTrue(config.contains("\"reportCooldownSeconds\": 60"), config);
    }

    @Test
    void warnLogsCountsAndTellsTarget() throws Exception {
        List<String> output = run("join Alice op", "join Bob", "Alice: /warn Bob spamming in chat");
        assertHas(output, "[Bob] You have been warned: spamming in chat", "[Alice] Warned Bob (1 warning(s)): spamming in chat");
        // autoKickAfterWarns is 0 by default, which turns auto-kick off; warnBroadcast is off.
        assertFalse(output.stream().anyMatch(line -> line.contains("lost connection") || line.contains("was warned by")), output.toString());
        // A warn entry is a bracketed header line, then the author and reason lines, then a blank
        // separator line.
        assertTrue(read("world/StaffLog/Bob/warns.txt").contains("by Alice\nReason: spamming in chat\n\n"));
        assertTrue(read("world/StaffLog/_counts.json").contains("\"" + BOB_ID + "\": 1"));
    }

    @Test
    void autoKickAtLimitWithBroadcast() throws Exception {
        writeConfig("{\"autoKickAfterWarns\": 2, \"warnBroadcast\": true}");
        // Lines without a name prefix run as the console and are answered under [Server]; with the
        // limit at 2, only the second warn reaches it.
        List<String> output = run("join Alice op", "join Bob", "join Carl", "/warn Bob one", "tick", "/warn Bob two");
        assertHas(output, "[Carl] Bob was warned by Server: one", "Bob lost connection: Too many warnings",
                "[Server] Auto-kicked Bob after reaching warning limit.");
        // Exactly one disconnect: a count of 1 stays below the limit.
        assertEquals(1, output.stream().filter(line -> line.contains("lost connection")).count());
        // The warn is confirmed and counted before the kick.
        assertTrue(output.indexOf("Bob lost connection: Too many warnings") > output.indexOf("[Server] Warned Bob (2 warning(s)): two"));
        assertTrue(read("world/StaffLog/Bob/kicks.txt").contains("by Server (auto)\nReason: Too many warnings"));
    }

    @Test
    void warnsListsRecentWarnings() throws Exception {
        List<String> output = run("join Bob", "/warns Bob", "/warn Bob first", "/warn Bob second", "/warns Bob");
        assertHas(output, "[Server] No warnings for Bob.", "[Server] Warnings for Bob:");
        // Each listed warning joins the stored entry's header, author and reason on one line with
        // |.
        List<String> entries = output.stream().filter(line -> line.matches("\\[Server\\] \\[.+\\] \\| by Server \\| Reason: .*")).toList();
        assertEquals(2, entries.size(), output.toString());
        assertTrue(entries.get(1).endsWith("Reason: second"));
    }

    @Test
    void muteBlocksChatAndRejectsZeroDuration() throws Exception {
        // The 0m mute is refused, so Bob's before is still broadcast; the 30m mute then silences
        // after.
        List<String> output = run("join Alice op", "join Bob", "Alice: /mute Bob 0m spam", "Bob: before",
                "Alice: /mute Bob 30m spam", "Bob: after");
        assertHas(output, "[Alice] Duration must be greater than zero.", "<Bob> before",
                "[Bob] You have been muted (30m): spam", "[Alice] Muted Bob (30m): spam", "[Bob] You are muted.");
        assertFalse(output.contains("<Bob> after"));
        assertTrue(read("world/StaffLog/_mutes.json").contains("\"durationLabel\": \"30m\""));
        assertTrue(read("world/StaffLog/Bob/mutes.txt").contains("by Alice (30m)\nReason: spam"));
    }

    @Test
    void timedMuteEndsAndIsPurgedOnTheTwentiethTick() throws Exception {
        // Written before the first run so the child loads a mute with 1.5 s left, expiresAt being
        // epoch milliseconds.
        Files.createDirectories(dir.resolve("world/StaffLog"));
        Path mutes = dir.resolve("world/StaffLog/_mutes.json");
        String mute = "{\"" + BOB_ID + "\": {\"playerName\": \"Bob\", \"durationLabel\": \"1m\", \"expiresAt\": ";
        Files.writeString(mutes, mute + (System.currentTimeMillis() + 1_500) + "}}");
        // The mute runs out during the pause, yet after 19 ticks the entry is still stored: the
        // purge comes on the twentieth tick, not at expiry.
        assertHas(run("join Bob", "Bob: early", PAUSE, "tick 19"), "[Bob] You are muted.");
        assertTrue(Files.readString(mutes).contains(BOB_ID), "purged before the twentieth tick");
        Files.writeString(mutes, mute + (System.currentTimeMillis() + 1_500) + "}}");
        assertHas(run("join Bob", PAUSE, "tick 20"), "Server stopped");
        // The purge after twenty ticks removed the only entry and saved the empty map.
        assertEquals("{}", Files.readString(mutes));
    }

    @Test
    void muteSplitsLeadingDurationToken() throws Exception {
        // The word after the name counts as a duration only if it parses and more words follow;
        // otherwise all of it is the reason and the mute is permanent, so a lone 30m becomes the
        // reason. 2H shows as 2h.
        List<String> output = run("join Bob", "/mute Bob 2H loud noise", "/mute Bob 30m", "/mute Bob 5x spam", "/mute Bob spam a lot");
        assertHas(output, "[Server] Muted Bob (2h): loud noise", "[Server] Muted Bob (perm): 30m",
                "[Server] Muted Bob (perm): 5x spam", "[Server] Muted Bob (perm): spam a lot");
    }

    @Test
    void unmuteEndsMute() throws Exception {
        // Unmuting someone who is not muted gives a message; a real unmute removes the store
        // entry, leaving {}, and Bob can chat again.
        List<String> output = run("join Bob", "/unmute Bob", "/mute Bob perm spam", "/unmute Bob", "Bob: free");
        assertHas(output, "[Server] Bob is not muted.", "[Bob] You have been unmuted.", "[Server] Unmuted Bob.", "<Bob> free");
        assertTrue(read("world/StaffLog/Bob/mutes.txt").contains("by Server\nAction: unmuted"));
        assertEquals("{}", read("world/StaffLog/_mutes.json"));
    }

    @Test
    void kickDisconnects() throws Exception {
        List<String> output = run("join Alice op", "join Bob", "Alice: /kick Bob be nice", "pos Bob");
        // pos finds no Bob after the kick, so he is no longer online.
        assertHas(output, "Bob lost connection: Kicked by Alice: be nice", "[Alice] Kicked Bob: be nice", "No player named Bob is online");
        assertTrue(read("world/StaffLog/Bob/kicks.txt").contains("by Alice\nReason: be nice"));
    }

    @Test
    void freezeHoldsPlayerAndBlocksActions() throws Exception {
        // Bob reaches 1 2 3 before the freeze; the later move does not stick, and after a tick pos
        // still gives the frozen spot. Chat and the four actions are cancelled, and a second
        // freeze is refused.
        List<String> output = run("join Bob", "move Bob 1 2 3", "/freeze Bob hacking", "move Bob 5 6 7", "tick", "pos Bob",
                "Bob: hi", "attack Bob", "use Bob", "useitem Bob", "break Bob", "/freeze Bob again");
        assertHas(output, "[Server] Froze Bob: hacking", "Bob is at 1.0 2.0 3.0", "[Bob] You are frozen by staff.",
                "Bob attack: cancelled", "Bob use: cancelled", "Bob useitem: cancelled", "Bob break: cancelled",
                "[Server] Bob is already frozen.");
        assertFalse(output.contains("<Bob> hi"));
        assertTrue(read("world/StaffLog/_freezes.json").contains("\"reason\": \"hacking\""));
        assertTrue(read("world/StaffLog/Bob/freezes.txt").contains("by Server\nReason: hacking"));
    }

    @Test
    void unfreezeReleasesPlayer() throws Exception {
        List<String> output = run("join Bob", "/unfreeze Bob", "/freeze Bob", "/unfreeze Bob", "move Bob 5 6 7", "tick",
                "pos Bob", "attack Bob", "break Bob", "Bob: hi");
        assertHas(output, "[Server] Bob is not frozen.", "[Server] Froze Bob: No reason given", "[Bob] You have been unfrozen.",
                "Bob is at 5.0 6.0 7.0", "Bob attack: went through", "Bob break: went through", "<Bob> hi");
        assertTrue(read("world/StaffLog/Bob/freezes.txt").contains("Action: unfrozen"));
    }

    @Test
    void reportNotifiesStaffWithCooldown() throws Exception {
        // The self-report uses no number and starts no cooldown, so the Carl report is #1 and the
        // next one within the default 60 s is refused; the console has no player to report as.
        List<String> output = run("join Alice op", "join Bob", "join Carl", "Bob: /report Bob me", "Bob: /report Carl griefing",
                "Bob: /report Carl again", "/report Carl console");
        assertHas(output, "[Bob] You cannot report yourself.", "[Alice] [Report #1] Bob reported Carl: griefing",
                "[Bob] Report #1 submitted. Staff has been notified.", "[Bob] Please wait 60s before submitting another report.",
                "[Server] Only players can submit reports.");
        assertFalse(output.stream().anyMatch(line -> line.startsWith("[Carl] [Report")));
        assertTrue(read("world/StaffLog/_reports.json").contains("\"reason\": \"griefing\""));
    }

    @Test
    void reportsListAndResolve() throws Exception {
        // /reports answers No open reports before the report and again after it is resolved, hence
        // two such lines.
        List<String> output = run("join Alice op", "join Bob", "Alice: /reports", "Bob: /report Alice griefing",
                "Alice: /reports", "Alice: /reports resolve 7", "Alice: /reports resolve 1", "Alice: /reports");
        assertHas(output, "[Alice] #1 Bob -> Alice: griefing", "[Alice] Report #7 was not found.", "[Alice] Resolved report #1.");
        assertEquals(2, output.stream().filter("[Alice] No open reports."::equals).count());
        // The resolved report is written to an archive file in _reports; the only file there is
        // the one read.
        try (Stream<Path> archives = Files.list(dir.resolve("world/StaffLog/_reports"))) {
            String archive = Files.readString(archives.findFirst().orElseThrow());
            assertTrue(archive.contains("#1 resolved by Alice\nReporter: Bob -> Target: Alice\nReason: griefing"), archive);
        }
    }

    @Test
    void chatIsLogged() throws Exception {
        assertHas(run("join Bob", "Bob: hello there"), "<Bob> hello there");
        try (Stream<Path> logs = Files.list(dir.resolve("world/StaffLog/_chat"))) {
            assertTrue(Files.readString(logs.findFirst().orElseThrow()).endsWith(" Bob: hello there\n"));
        }
    }

    @Test
    void restartKeepsMutesFreezesReportsAndCounts() throws Exception {
        // This run only sets state; the checks come from the second process, which has just the
        // files to go on.
        run("join Alice op", "join Bob", "/warn Bob first", "/mute Bob 1d spam", "/freeze Bob stay", "Bob: /report Alice x");
        List<String> output = run("join Alice op", "join Bob", "Bob: frozen", "/unfreeze Bob", "Bob: muted",
                "Alice: /reports", "/warn Bob second");
        // Freeze is checked before mute: the frozen and muted player sees only the freeze message.
        assertEquals(List.of("[Bob] You are frozen by staff.", "[Server] Unfroze Bob.", "[Bob] You are muted."),
                output.stream().filter(line -> line.equals("[Server] Unfroze Bob.") || line.startsWith("[Bob] You are")).toList());
        assertHas(output, "[Alice] #1 Bob -> Alice: x", "[Server] Warned Bob (2 warning(s)): second");

        // An unreadable mute file and a corrupt freeze file leave the reports and counts loaded.
        Files.delete(dir.resolve("world/StaffLog/_mutes.json"));
        // A folder at the mute file's path makes it unreadable at load.
        Files.createDirectory(dir.resolve("world/StaffLog/_mutes.json"));
        Files.writeString(dir.resolve("world/StaffLog/_freezes.json"), "{");
        assertHas(run("join Bob", "/reports", "/warn Bob third"), "[Server] #1 Bob -> Alice: x", "[Server] Warned Bob (3 warning(s)): third");
    }

    @Test
    void staffCommandsAreUnknownToPlayers() throws Exception {
        // Without op, /warn and /reports answer as unknown commands, just like a command that does
        // not exist, while /report still works for Bob.
        List<String> output = run("join Alice", "join Bob", "Bob: /warn Alice x", "Bob: /reports", "Bob: /report Alice x");
        assertEquals(2, output.stream().filter("[Bob] Unknown or incomplete command"::equals).count());
        assertHas(output, "[Bob] Report #1 submitted. Staff has been notified.");
    }

    @Test
    void configValuesAreUsed() throws Exception {
        // logChat false keeps the chat log folder from being made, and a cooldown of 0 lets Alice
        // report twice in a row.
        writeConfig("{\"muteMessage\": \"Hush.\", \"freezeMessage\": \"Stay.\", \"logChat\": false, \"reportCooldownSeconds\": 0}");
        List<String> output = run("join Alice", "join Bob", "Alice: hi", "/mute Alice spam", "Alice: hi", "/freeze Bob",
                "Bob: hi", "Alice: /report Bob a", "Alice: /report Bob b");
        assertHas(output, "<Alice> hi", "[Alice] Hush.", "[Bob] Stay.", "[Alice] Report #2 submitted. Staff has been notified.");
        assertFalse(Files.exists(dir.resolve("world/StaffLog/_chat")));
    }
}
