// Stand-in for Brigadier's Message (Mojang's command library, not served here): text shown to a command's sender.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
