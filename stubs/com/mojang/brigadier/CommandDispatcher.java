// Stand-in for Brigadier's dispatcher: it parses a command line word by word down the registered tree.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /** Runs the command that the line names, such as "cgconfirm 7", and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        // Brigadier reads input with a StringReader that allows quoted and greedy strings, but
        // this splits on spaces and takes the first child, in registration order, whose parse
        // gives a value.
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> candidate : nodes) {
                Object value = candidate.parse(word);
                if (value != null) {
                    arguments.put(candidate.getName(), value);
                    next = candidate;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument: " + word);
            node = next;
            nodes = node.getArguments();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
