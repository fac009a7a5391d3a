/*
 * Checks that ReportManager's report cooldown applies per reporter and that a cooldown of 0
 * seconds turns it off.
 */
package com.calnorex.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportManagerTest {
    @TempDir
    Path dir;

    @Test
    void cooldownIsPerReporterRoundsUpAndTurnsOffAtZero() throws Exception {
        ReportManager manager = new ReportManager(dir.resolve("_reports.json").toFile(), dir.resolve("_reports"));
        UUID reporter = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        // Creating a report starts this reporter's cooldown.
        manager.createReport("Bob", reporter, "Carl", UUID.randomUUID(), "griefing");

        assertTrue(manager.isOnCooldown(reporter, 60));
        // A few milliseconds have passed, so the wait rounds up to the full 60 seconds.
        assertEquals(60, manager.secondsUntilNextReport(reporter, 60));
        // Another reporter who has filed nothing is not held back.
        assertFalse(manager.isOnCooldown(other, 60));
        // With a cooldown of 0 the same reporter may report at once, and the wait is 0 seconds.
        assertFalse(manager.isOnCooldown(reporter, 0));
        assertEquals(0, manager.secondsUntilNextReport(reporter, 0));
    }
}
