// Stand-in for Fabric API's UseBlockCallback (not served here): the first result that is not PASS
// wins. hand and hitResult are placeholders the mod never reads.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>(callbacks -> (player, world, hand, hitResult) -> {
        for (UseBlockCallback callback : callbacks) {
            InteractionResult result = callback.interact(player, world, hand, hitResult);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level world, Object hand, Object hitResult);
}
