/*
 * Answers staff permission checks for command sources through the Fabric permissions API, each
 * pairing a permission node with a fallback.
 */
package com.calnorex.permission;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.commands.CommandSourceStack;

public final class StaffPermissions {

    private StaffPermissions() {
    }

    public static boolean canModerate(CommandSourceStack source) {
        // With no provider answer, this falls back to requiring operator level 2.
        return Permissions.check(source, "calnorex.moderate", 2);
    }

    public static boolean canReport(CommandSourceStack source) {
        return Permissions.check(source, "calnorex.report", true);
    }
}
