// Stand-in for Brigadier's CommandSyntaxException (Mojang's command library, not served here): a command's error.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}
