// Stand-in for fabric-permissions-api's Permissions (not served here). No permissions provider
// runs here, so a check falls back to the source's permission level or to the given default.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.commands.CommandSourceStack;

public final class Permissions {
    private Permissions() {
    }

    public static boolean check(CommandSourceStack source, String permission, int defaultRequiredLevel) {
        return source.hasPermission(defaultRequiredLevel);
    }

    public static boolean check(CommandSourceStack source, String permission, boolean defaultValue) {
        return defaultValue;
    }
}
