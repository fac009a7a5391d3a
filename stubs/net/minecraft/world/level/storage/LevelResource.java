// Stand-in for Minecraft's LevelResource (the game can't be had here): a path inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
