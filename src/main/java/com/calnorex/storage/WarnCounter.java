/*
 * Holds per-player warn counts in memory, keyed by UUID, and saves them as a pretty-printed JSON
 * object whose keys are UUID strings. load replaces the map with the file's contents, while
 * increment and getCount work only on memory, so changes reach disk only when save is called.
 */
package com.calnorex.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WarnCounter {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Type MAP_TYPE = new TypeToken<Map<String, Integer>>() {
    }.getType();

    private final File countsFile;

    private final Map<UUID, Integer> counts = new HashMap<>();

    public WarnCounter(File countsFile) {
        this.countsFile = countsFile;
    }

    public void load() throws IOException {
        // Clearing first means a missing or empty file leaves no counts at all.
        this.counts.clear();
        if (!this.countsFile.exists()) {
            return;
        }
        try (FileReader reader = new FileReader(this.countsFile)) {
            Map<String, Integer> loaded = GSON.fromJson(reader, MAP_TYPE);
            if (loaded == null) {
                return;
            }
            for (var entry : loaded.entrySet()) {
                // A key that is not a valid UUID makes UUID.fromString throw, which stops the load
                // partway.
                this.counts.put(UUID.fromString(entry.getKey()), entry.getValue());
            }
        }
    }

    public void save() throws IOException {
        File parent = this.countsFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Map<String, Integer> serialized = new HashMap<>();
        for (var entry : this.counts.entrySet()) {
            serialized.put(entry.getKey().toString(), entry.getValue());
        }
        // This overwrites the whole file with the current map.
        try (FileWriter writer = new FileWriter(this.countsFile)) {
            GSON.toJson(serialized, writer);
        }
    }

    public int increment(UUID playerId) {
        // An unknown player starts from 0, so the first warn returns 1.
        int next = this.counts.getOrDefault(playerId, 0) + 1;
        this.counts.put(playerId, next);
        return next;
    }

    public int getCount(UUID playerId) {
        return this.counts.getOrDefault(playerId, 0);
    }
}
