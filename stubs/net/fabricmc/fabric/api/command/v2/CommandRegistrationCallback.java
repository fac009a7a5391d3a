// Stand-in for Fabric API's CommandRegistrationCallback (not served here); registryAccess is a
// placeholder the mod never reads.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(callbacks -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback callback : callbacks) {
            callback.register(dispatcher, registryAccess, environment);
        }
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Commands.CommandSelection environment);
}
