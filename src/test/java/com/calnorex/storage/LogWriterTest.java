/*
 * Checks that LogWriter lists a player's last warn entries oldest first and cleans player names
 * for folder use.
 */
package com.calnorex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest {
    @TempDir
    Path dir;

    @Test
    void readRecentWarnsKeepsTheLastEntriesInOrder() throws Exception {
        LogWriter writer = new LogWriter(dir);
        // No file yet gives an empty list.
        assertTrue(writer.readRecentWarns("Bob", 10).isEmpty());
        for (int i = 1; i <= 12; i++) {
            writer.append("Bob", LogType.WARN, "by Alice\nReason: warn " + i);
        }
        // A MUTE entry goes to mutes.txt, so it must not appear among the warns.
        writer.append("Bob", LogType.MUTE, "by Alice (perm)\nReason: not a warning");

        List<String> recent = writer.readRecentWarns("Bob", 10);
        assertEquals(10, recent.size());
        // Twelve warns with a limit of 10 keep warns 3 to 12; each entry is its bracketed header
        // line followed by the text given to append.
        assertTrue(recent.get(0).matches("\\[.+\\]\nby Alice\nReason: warn 3"), recent.get(0));
        assertTrue(recent.get(9).endsWith("\nReason: warn 12"));
        assertTrue(writer.readRecentWarns("Bob", 0).isEmpty());
    }

    @Test
    void sanitizePlayerNameKeepsSafeCharacters() {
        assertEquals("Bob_1", LogWriter.sanitizePlayerName("Bob_1"));
        assertEquals("etcpasswd", LogWriter.sanitizePlayerName("../etc/passwd"));
        assertEquals("unknown", LogWriter.sanitizePlayerName("§!"));
    }
}
