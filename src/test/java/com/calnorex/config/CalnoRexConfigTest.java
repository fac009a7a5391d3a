/*
 * Checks CalnoRexConfig.load on existing files: an empty file and a partial object each keep the
 * defaults for every key they lack.
 */
package com.calnorex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalnoRexConfigTest {
    @TempDir
    Path dir;

    @Test
    void emptyFileGivesDefaultsAndStaysEmpty() throws Exception {
        Path file = Files.createFile(dir.resolve("calnorex.json"));
        assertEquals("You are muted.", CalnoRexConfig.load(file.toFile()).muteMessage);
        // load leaves an existing empty file as it is instead of writing the defaults into it.
        assertEquals("", Files.readString(file));
    }

    @Test
    void absentKeysKeepTheirDefaults() throws Exception {
        // Only warnBroadcast is set, so the other keys must keep their defaults.
        Path file = Files.writeString(dir.resolve("calnorex.json"), "{\"warnBroadcast\": true}");
        CalnoRexConfig config = CalnoRexConfig.load(file.toFile());
        assertTrue(config.warnBroadcast);
        assertEquals("You are frozen by staff.", config.freezeMessage);
        assertEquals(0, config.autoKickAfterWarns);
    }
}
