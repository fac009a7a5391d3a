/*
 * Holds one open player report as Gson stores it. UUIDs are kept as strings, and timestamp is the
 * epoch-millisecond creation time. ReportManager assigns id from ReportStore.nextId and uses it,
 * as a string, for the map key.
 */
package com.calnorex.moderation;

/**
 * One open player report.
 */
public final class Report {
    public int id;
    public String reporterName;
    public String reporterUuid;
    public String targetName;
    public String targetUuid;
    public String reason;
    public long timestamp;

    public Report() {
        // GSON constructor.
    }

    public Report(
            int id,
            String reporterName,
            String reporterUuid,
            String targetName,
            String targetUuid,
            String reason,
            long timestamp) {
        this.id = id;
        this.reporterName = reporterName;
        this.reporterUuid = reporterUuid;
        this.targetName = targetName;
        this.targetUuid = targetUuid;
        this.reason = reason;
        this.timestamp = timestamp;
    }
}
