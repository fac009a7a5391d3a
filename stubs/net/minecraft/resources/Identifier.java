// Stand-in for Minecraft's Identifier (the game can't be had here): namespace:path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
