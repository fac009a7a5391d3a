/*
 * Snapshot of a frozen player, stored by FreezeManager: name, the staff member who froze them,
 * reason, position, yaw, pitch and dimension id. The public fields and the no-argument constructor
 * let Gson read and write it directly, and enforceFrozen teleports the player back to these
 * values.
 */
package com.calnorex.moderation;

public final class FreezeEntry {
    public String playerName;
    public String frozenBy;
    public String reason;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public String dimension;

    public FreezeEntry() {
        // GSON constructor.
    }

    public FreezeEntry(
            String playerName,
            String frozenBy,
            String reason,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            String dimension) {
        this.playerName = playerName;
        this.frozenBy = frozenBy;
        this.reason = reason;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.dimension = dimension;
    }
}
