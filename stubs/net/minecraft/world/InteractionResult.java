// Stand-in for Minecraft's InteractionResult (the game can't be had here): FAIL cancels an action, PASS leaves it be.
package net.minecraft.world;

public enum InteractionResult {
    FAIL,
    PASS
}
