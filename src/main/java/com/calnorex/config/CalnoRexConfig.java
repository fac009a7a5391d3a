package com.calnorex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Persisted general settings for the CalnoRex mod.
 */
public final class CalnoRexConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Warning count after which a player is kicked automatically. */
    public int autoKickAfterWarns = 0;

    /** Custom mute message shown to muted players. */
    public String muteMessage = "You are muted.";

    /** If true, warnings are broadcast. */
    public boolean warnBroadcast = false;

    /** Message shown when a player is frozen. */
    public String freezeMessage = "You are frozen by staff.";

    /** If true, chat is logged. */
    public boolean logChat = true;

    /** Per-player cooldown for /report in seconds. */
    public int reportCooldownSeconds = 60;

    /**
     * Creates and writes a default config when none exists, so the first run leaves an editable
     * file on disk. An empty file parses to null and yields defaults without rewriting it.
     */
    public static CalnoRexConfig load(File configFile) throws IOException {
        if (!configFile.exists()) {
            CalnoRexConfig config = new CalnoRexConfig();
            config.save(configFile);
            return config;
        }

        try (FileReader reader = new FileReader(configFile)) {
            // Keys absent from the file keep their field defaults, because Gson builds the object
            // through the no-arg constructor.
            CalnoRexConfig loaded = GSON.fromJson(reader, CalnoRexConfig.class);
            return loaded != null ? loaded : new CalnoRexConfig();
        }
    }

    /**
     * Creates missing parent directories first. The file is overwritten with every field,
     * including any that still hold defaults.
     */
    public void save(File configFile) throws IOException {
        File parent = configFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(this, writer);
        }
    }
}
