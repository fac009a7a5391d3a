// Stand-in for Minecraft's Entity (the game can't be had here): position and facing. It has no
// physics, so motion and falling have no effect.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Minecraft stores this as the velocity; here it is dropped.
     */
    public void setDeltaMovement(Vec3 deltaMovement) {
    }

    /**
     * Minecraft zeroes the fall distance; none is kept here.
     */
    public void resetFallDistance() {
    }
}
