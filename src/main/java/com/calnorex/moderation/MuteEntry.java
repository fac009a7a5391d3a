/*
 * Holds one mute as stored by MuteManager. expiresAt is an absolute epoch-millisecond time, or -1
 * for a permanent mute. isExpired and isPermanent both read that sentinel, and the two factory
 * methods set it together with the display label.
 */
package com.calnorex.moderation;

import java.util.UUID;

/**
 * One active mute record.
 */
public final class MuteEntry {
    public String playerName;
    public String mutedBy;
    public String reason;
    public long expiresAt;
    public String durationLabel;

    public MuteEntry() {
        // GSON constructor.
    }

    public MuteEntry(String playerName, String mutedBy, String reason, long expiresAt, String durationLabel) {
        this.playerName = playerName;
        this.mutedBy = mutedBy;
        this.reason = reason;
        this.expiresAt = expiresAt;
        this.durationLabel = durationLabel;
    }

    /**
     * The boundary is inclusive. With expiresAt = 5,000, the mute counts as expired at now =
     * 5,000. A permanent mute never expires.
     */
    public boolean isExpired(long now) {
        return expiresAt != -1L && now >= expiresAt;
    }

    public boolean isPermanent() {
        return expiresAt == -1L;
    }

    public static MuteEntry permanent(String playerName, String mutedBy, String reason) {
        return new MuteEntry(playerName, mutedBy, reason, -1L, "perm");
    }

    public static MuteEntry timed(String playerName, String mutedBy, String reason, long expiresAt, String durationLabel) {
        return new MuteEntry(playerName, mutedBy, reason, expiresAt, durationLabel);
    }

    /**
     * Parses the key that is passed in; no field of this entry is used.
     */
    public UUID playerIdFromMapKey(String key) {
        return UUID.fromString(key);
    }
}
