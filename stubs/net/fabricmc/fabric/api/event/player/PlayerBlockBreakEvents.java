// Stand-in for Fabric API's PlayerBlockBreakEvents (not served here): a break goes ahead only when
// every listener allows it. pos, state and blockEntity are placeholders the mod never reads.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(callbacks -> (world, player, pos, state, blockEntity) -> {
        for (Before callback : callbacks) {
            if (!callback.beforeBlockBreak(world, player, pos, state, blockEntity)) {
                return false;
            }
        }
        return true;
    });

    private PlayerBlockBreakEvents() {
    }

    public interface Before {
        boolean beforeBlockBreak(Level world, Player player, Object pos, Object state, Object blockEntity);
    }
}
