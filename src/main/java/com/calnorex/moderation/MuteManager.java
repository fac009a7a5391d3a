/*
 * Tracks active mutes in a UUID-keyed map, loaded from and saved to a JSON file whose keys are
 * UUID strings. Expired mutes are dropped in three places: when the file is loaded, when isMuted
 * or getMute looks up a player, and when purgeExpired sweeps the map. setMute and removeMute
 * change memory only, so save must run for a change to persist.
 */
package com.calnorex.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Tracks active mutes and persists them across restarts.
 */
public final class MuteManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The full generic type lets Gson build MuteEntry values instead of generic maps.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, MuteEntry>>() { }.getType();

    private final File mutesFile;
    private final Map<UUID, MuteEntry> activeMutes = new HashMap<>();

    public MuteManager(File mutesFile) {
        this.mutesFile = mutesFile;
    }

    public void load() throws IOException {
        activeMutes.clear();
        if (!mutesFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(mutesFile)) {
            Map<String, MuteEntry> loaded = GSON.fromJson(reader, MAP_TYPE);
            if (loaded == null) {
                return;
            }

            // One timestamp is taken for the whole load, so every entry is judged against the same
            // instant.
            long now = System.currentTimeMillis();
            for (Map.Entry<String, MuteEntry> entry : loaded.entrySet()) {
                MuteEntry muteEntry = entry.getValue();
                // Mutes that expired while the server was down are skipped. The next save
                // therefore leaves them out of the file.
                if (!muteEntry.isExpired(now)) {
                    activeMutes.put(UUID.fromString(entry.getKey()), muteEntry);
                }
            }
        }
    }

    public void save() throws IOException {
        File parent = mutesFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Map<String, MuteEntry> serialized = new HashMap<>();
        for (Map.Entry<UUID, MuteEntry> entry : activeMutes.entrySet()) {
            serialized.put(entry.getKey().toString(), entry.getValue());
        }

        try (FileWriter writer = new FileWriter(mutesFile)) {
            GSON.toJson(serialized, writer);
        }
    }

    /**
     * A new mute replaces any existing one for the same player, including its expiry.
     */
    public void setMute(UUID playerId, MuteEntry entry) {
        activeMutes.put(playerId, entry);
    }

    public boolean removeMute(UUID playerId) {
        return activeMutes.remove(playerId) != null;
    }

    public boolean isMuted(UUID playerId) {
        MuteEntry entry = activeMutes.get(playerId);
        if (entry == null) {
            return false;
        }

        // An expired mute is removed here as a side effect, so a call that looks like a read also
        // shrinks the map.
        if (entry.isExpired(System.currentTimeMillis())) {
            activeMutes.remove(playerId);
            return false;
        }

        return true;
    }

    public Optional<MuteEntry> getMute(UUID playerId) {
        // isMuted runs first, so an expired entry is removed and reported as empty rather than
        // returned.
        if (!isMuted(playerId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(activeMutes.get(playerId));
    }

    public void purgeExpired() {
        long now = System.currentTimeMillis();
        // Removing through the iterator lets entries be deleted during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, MuteEntry>> iterator = activeMutes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MuteEntry> entry = iterator.next();
            if (entry.getValue().isExpired(now)) {
                iterator.remove();
            }
        }
    }
}
