/*
 * Keeps a staff log tree with one directory per sanitized player name, holding one log file per
 * type, and fixed paths under the same root for count, mute, freeze, report and chat data. append
 * writes timestamped entries that end in a blank line. readRecentWarns splits the warn file on
 * that blank line to return the newest entries. ChatLogWriter also uses sanitizePlayerName, so
 * both writers apply the same name rules.
 */
package com.calnorex.storage;

import com.calnorex.util.TimeFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogWriter {

    private final Path staffLogRoot;

    public LogWriter(Path staffLogRoot) {
        this.staffLogRoot = staffLogRoot;
    }

    public void ensureRoot() throws IOException {
        Files.createDirectories(this.staffLogRoot);
    }

    public void append(String playerName, LogType type, String body) throws IOException {
        String safeName = sanitizePlayerName(playerName);
        Path playerDir = this.staffLogRoot.resolve(safeName);
        Files.createDirectories(playerDir);
        Path logFile = playerDir.resolve(type.getFileName());
        // The trailing blank line is the separator that readRecentWarns splits on.
        String entry = TimeFormat.now() + "\n" + body + "\n\n";
        try (FileWriter writer = new FileWriter(logFile.toFile(), StandardCharsets.UTF_8, true)) {
            writer.write(entry);
        }
    }

    public List<String> readRecentWarns(String playerName, int limit) throws IOException {
        String safeName = sanitizePlayerName(playerName);
        Path logFile = this.staffLogRoot.resolve(safeName).resolve(LogType.WARN.getFileName());
        // A player who was never warned has no file and gets an empty list.
        if (!Files.exists(logFile)) {
            return Collections.emptyList();
        }
        // Trimming drops the final blank line, so the last piece of the split is not empty.
        String content = Files.readString(logFile, StandardCharsets.UTF_8).trim();
        if (content.isEmpty()) {
            return Collections.emptyList();
        }
        // Entries are separated by a blank line; return only the last `limit` ones
        String[] entries = content.split("\n\n");
        List<String> result = new ArrayList<>();
        // For example, 5 entries with limit 3 give start 2, which returns entries 2 to 4 in file
        // order; a limit above the entry count starts at 0.
        int start = Math.max(0, entries.length - limit);
        for (int i = start; i < entries.length; i++) {
            result.add(entries[i].trim());
        }
        return result;
    }

    // Keeps only [A-Za-z0-9_] so the name is safe to use as a directory name
    public static String sanitizePlayerName(String playerName) {
        StringBuilder safe = new StringBuilder();
        for (char c : playerName.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                safe.append(c);
            }
        }
        // An empty name, or one with no allowed characters, maps to the shared directory unknown.
        if (safe.isEmpty()) {
            return "unknown";
        }
        return safe.toString();
    }

    public Path getStaffLogRoot() {
        return this.staffLogRoot;
    }

    /**
     * These shared state files sit in the root beside the player directories.
     */
    public File getCountsFile() {
        return this.staffLogRoot.resolve("_counts.json").toFile();
    }

    public File getMutesFile() {
        return this.staffLogRoot.resolve("_mutes.json").toFile();
    }

    public File getFreezesFile() {
        return this.staffLogRoot.resolve("_freezes.json").toFile();
    }

    public File getReportsFile() {
        return this.staffLogRoot.resolve("_reports.json").toFile();
    }

    public Path getReportsArchiveDir() {
        return this.staffLogRoot.resolve("_reports");
    }

    public Path getChatLogDir() {
        return this.staffLogRoot.resolve("_chat");
    }
}
