/*
 * Checks MuteEntry expiry and how MuteManager drops expired mutes: load and purgeExpired remove
 * them, while save alone does not.
 */
package com.calnorex.moderation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MuteManagerTest {
    @TempDir
    Path dir;

    @Test
    void expiryIsInclusiveAndPermanentNeverExpires() {
        MuteEntry timed = MuteEntry.timed("Bob", "Alice", "spam", 5_000L, "5s");
        assertFalse(timed.isExpired(4_999L));
        // With expiresAt 5,000, the entry counts as expired from 5,000 on, not one millisecond
        // before.
        assertTrue(timed.isExpired(5_000L));
        assertFalse(MuteEntry.permanent("Bob", "Alice", "spam").isExpired(Long.MAX_VALUE));
    }

    @Test
    void purgeAndLoadDropExpiredMutes() throws Exception {
        File file = dir.resolve("_mutes.json").toFile();
        MuteManager manager = new MuteManager(file);
        UUID expired = UUID.randomUUID();
        UUID permanent = UUID.randomUUID();
        UUID running = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // This mute ended 1 ms ago; setMute and save keep it, as the file check below shows.
        manager.setMute(expired, MuteEntry.timed("Old", "Alice", "spam", now - 1, "1m"));
        manager.setMute(permanent, MuteEntry.permanent("Perm", "Alice", "spam"));
        manager.setMute(running, MuteEntry.timed("New", "Alice", "spam", now + 600_000L, "10m"));
        manager.save();
        assertTrue(Files.readString(file.toPath()).contains("Old"));

        MuteManager loaded = new MuteManager(file);
        // Loading a fresh manager from the file drops the expired entry, so saving it rewrites the
        // file without Old.
        loaded.load();
        loaded.save();
        assertFalse(Files.readString(file.toPath()).contains("Old"));

        // The first manager still holds Old in memory until purgeExpired removes it, leaving the
        // permanent and running mutes.
        manager.purgeExpired();
        manager.save();
        String saved = Files.readString(file.toPath());
        assertFalse(saved.contains("Old"));
        assertTrue(saved.contains("Perm") && saved.contains("New"), saved);
        assertTrue(manager.isMuted(permanent) && manager.isMuted(running));
    }
}
