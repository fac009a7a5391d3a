/*
 * Keeps the set of frozen players in a UUID-keyed map, built from and written to a JSON file. On
 * disk the map is keyed by UUID string. freeze captures the player's current position, rotation
 * and dimension. enforceFrozen puts a frozen player back at that spot and clears their motion.
 * freeze and unfreeze only change the in-memory map, so a change survives a restart only once save
 * has been called.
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
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks frozen players and persists them across restarts.
 */
public final class FreezeManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Because of type erasure, Gson needs the full generic type here; without it the values would
     * come back as generic maps rather than FreezeEntry objects.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, FreezeEntry>>() { }.getType();

    private final File freezesFile;
    private final Map<UUID, FreezeEntry> activeFreezes = new HashMap<>();

    public FreezeManager(File freezesFile) {
        this.freezesFile = freezesFile;
    }

    public void load() throws IOException {
        // The map is cleared first, so a missing or empty file leaves no freezes from an earlier
        // load.
        activeFreezes.clear();
        if (!freezesFile.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(freezesFile)) {
            Map<String, FreezeEntry> loaded = GSON.fromJson(reader, MAP_TYPE);
            if (loaded == null) {
                return;
            }

            for (Map.Entry<String, FreezeEntry> entry : loaded.entrySet()) {
                // A malformed key makes UUID.fromString throw IllegalArgumentException. That ends
                // the load with only the entries read so far in the map.
                activeFreezes.put(UUID.fromString(entry.getKey()), entry.getValue());
            }
        }
    }

    public void save() throws IOException {
        File parent = freezesFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Map<String, FreezeEntry> serialized = new HashMap<>();
        for (Map.Entry<UUID, FreezeEntry> entry : activeFreezes.entrySet()) {
            serialized.put(entry.getKey().toString(), entry.getValue());
        }

        try (FileWriter writer = new FileWriter(freezesFile)) {
            GSON.toJson(serialized, writer);
        }
    }

    public void freeze(ServerPlayer player, String frozenBy, String reason) {
        // The dimension id is stored as a string so enforceFrozen can compare it with a plain
        // equals.
        String dimension = player.level().dimension().identifier().toString();
        FreezeEntry entry = new FreezeEntry(
                player.getGameProfile().name(),
                frozenBy,
                reason,
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                dimension);
        // Freezing a player who is already frozen replaces the entry, which moves their anchor to
        // where they stand now.
        activeFreezes.put(player.getUUID(), entry);
    }

    public boolean unfreeze(UUID playerId) {
        return activeFreezes.remove(playerId) != null;
    }

    public boolean isFrozen(UUID playerId) {
        return activeFreezes.containsKey(playerId);
    }

    public Optional<FreezeEntry> getFreeze(UUID playerId) {
        return Optional.ofNullable(activeFreezes.get(playerId));
    }

    public void enforceFrozen(ServerPlayer player) {
        FreezeEntry entry = activeFreezes.get(player.getUUID());
        if (entry == null) {
            return;
        }

        String currentDimension = player.level().dimension().identifier().toString();
        // If the player's current dimension id differs from the stored one, the player is left
        // where they are.
        if (!currentDimension.equals(entry.dimension)) {
            return;
        }

        player.teleportTo(entry.x, entry.y, entry.z);
        // Motion is zeroed so no velocity carries into the next tick. Fall distance is reset so
        // the height lost before each snap-back does not pile up into fall damage.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.setYRot(entry.yaw);
        player.setXRot(entry.pitch);
    }
}
