// Stand-in for Minecraft's Player (the game can't be had here): an entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.id());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
