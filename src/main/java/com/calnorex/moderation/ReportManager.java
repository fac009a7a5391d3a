/*
 * Manages open reports held in a ReportStore, which is written whole to one JSON file.
 * createReport assigns the next id, records the reporter's cooldown time and saves at once.
 * resolveReport removes a report, appends a text entry to a per-day archive file, then saves. The
 * cooldown map is kept only in memory, so save never writes it and a restart clears every
 * cooldown.
 */
package com.calnorex.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnorex.storage.LogWriter;
import com.calnorex.util.TimeFormat;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Stores open reports and archives resolved reports to daily logs.
 */
public final class ReportManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gives archive file names in yyyy-MM-dd form, one file per local calendar day.
     */
    private static final DateTimeFormatter ARCHIVE_DATE = DateTimeFormatter.ISO_LOCAL_DATE;

    private final File reportsFile;
    private final Path reportsArchiveDir;
    /**
     * Maps each reporter to the epoch-millisecond time of their last report. This map is never
     * written to disk.
     */
    private final Map<UUID, Long> lastReportAt = new HashMap<>();

    private ReportStore store = new ReportStore();

    public ReportManager(File reportsFile, Path reportsArchiveDir) {
        this.reportsFile = reportsFile;
        this.reportsArchiveDir = reportsArchiveDir;
    }

    public void load() throws IOException {
        // The store is reset first, so a missing file yields no reports and ids start again at 1.
        store = new ReportStore();
        if (!reportsFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(reportsFile)) {
            ReportStore loaded = GSON.fromJson(reader, ReportStore.class);
            if (loaded != null) {
                this.store = loaded;
                // A null reports map read from the file is replaced with an empty one, so later
                // calls can use it without null checks.
                if (this.store.reports == null) {
                    this.store.reports = new HashMap<>();
                }
            }
        }
    }

    public void save() throws IOException {
        File parent = reportsFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (FileWriter writer = new FileWriter(reportsFile)) {
            GSON.toJson(store, writer);
        }
    }

    /**
     * A cooldown of zero or less disables the check. For example, with a 60-second cooldown and a
     * report 45 s ago, 45,000 < 60,000, so the reporter is still on cooldown.
     */
    public boolean isOnCooldown(UUID reporterId, int cooldownSeconds) {
        if (cooldownSeconds <= 0) {
            return false;
        }

        Long last = lastReportAt.get(reporterId);
        if (last == null) {
            return false;
        }

        return System.currentTimeMillis() - last < cooldownSeconds * 1000L;
    }

    public int secondsUntilNextReport(UUID reporterId, int cooldownSeconds) {
        Long last = lastReportAt.get(reporterId);
        if (last == null || cooldownSeconds <= 0) {
            return 0;
        }

        long remaining = (cooldownSeconds * 1000L) - (System.currentTimeMillis() - last);
        // The result rounds up, so 200 ms left is shown as 1 second, not 0. For example, 60 s
        // minus 45.2 s gives 14,800 ms, shown as 15.
        return remaining > 0 ? (int) Math.ceil(remaining / 1000.0) : 0;
    }

    public Report createReport(
            String reporterName,
            UUID reporterId,
            String targetName,
            UUID targetId,
            String reason) throws IOException {
        // Post-increment gives this report the current nextId and advances the store. Because
        // nextId only grows, ids of resolved reports are not handed out again.
        Report report = new Report(
                store.nextId++,
                reporterName,
                reporterId.toString(),
                targetName,
                targetId.toString(),
                reason,
                System.currentTimeMillis());

        // The key is the decimal id string, the same form getReport and resolveReport look up.
        store.reports.put(String.valueOf(report.id), report);
        lastReportAt.put(reporterId, System.currentTimeMillis());
        // Both maps are updated before save, so an IOException here leaves the report in memory
        // and the cooldown recorded.
        save();
        return report;
    }

    public List<Report> listOpenReports(int limit) {
        List<Report> open = new ArrayList<>(store.reports.values());
        // Sorting by id gives creation order; when there are more reports than limit, the lowest
        // ids are returned.
        open.sort(Comparator.comparingInt(report -> report.id));
        if (open.size() <= limit) {
            return open;
        }
        return open.subList(0, limit);
    }

    public Optional<Report> getReport(int id) {
        return Optional.ofNullable(store.reports.get(String.valueOf(id)));
    }

    public boolean resolveReport(int id, String resolvedBy, LogWriter logWriter) throws IOException {
        // The report leaves memory first. If the archive write then fails, the JSON file still
        // holds it until the next successful save.
        Report report = store.reports.remove(String.valueOf(id));
        if (report == null) {
            return false;
        }

        Files.createDirectories(reportsArchiveDir);
        String date = ARCHIVE_DATE.format(LocalDate.now());
        Path archiveFile = reportsArchiveDir.resolve(date + ".txt");

        String entry = TimeFormat.now()
                + " #" + report.id
                + " resolved by " + resolvedBy
                + "\nReporter: " + report.reporterName + " -> Target: " + report.targetName
                + "\nReason: " + report.reason
                + "\n\n";

        // The true flag opens the file in append mode, so several resolutions on the same day
        // build up in one file.
        try (FileWriter writer = new FileWriter(archiveFile.toFile(), StandardCharsets.UTF_8, true)) {
            writer.write(entry);
        }

        // Saving after the archive write removes the resolved report from the JSON file.
        save();
        return true;
    }
}
