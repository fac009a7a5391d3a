// Stand-in for Brigadier's CommandDispatcher (Mojang's command library, not served here): holds the
// registered command trees and executes a command line for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, input.trim(), source, arguments);
        if (command == null) {
            throw UNKNOWN.create();
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Walks the nodes that the source may use; gives the command where the input ends, or null.
     * An argument that fails to parse is reported when no other node takes the input.
     */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, String input, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            try {
                String rest = node.parse(input, arguments);
                if (rest == null) {
                    continue;
                }
                Command<S> command = rest.isEmpty() ? node.getCommand() : find(node.getArguments(), rest, source, arguments);
                if (command != null) {
                    return command;
                }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
        return null;
    }
}
