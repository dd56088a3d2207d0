// Stand-in for Mojang's Brigadier (not the real one): holds root literals, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds a root literal, replacing an earlier one of the same name. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.getArguments().removeIf(child -> child instanceof LiteralArgumentBuilder<?> literal
                && literal.getLiteral().equals(command.getLiteral()));
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> leaf = walk(root, new StringReader(input), source, args);
        return leaf.getCommand().run(new CommandContext<>(source, args));
    }

    /** Gives the node with a command that the rest of the input leads to, filling args. */
    private ArgumentBuilder<S, ?> walk(ArgumentBuilder<S, ?> node, StringReader reader, S source,
                                       Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw unknown(reader, reader.getCursor());
            }
            return node;
        }
        if (node != root) {
            reader.skip(); // the space after the previous word
        }
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", 2)[0];
        // A matching literal is taken alone, before any argument child.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                reader.setCursor(start + word.length());
                return walk(child, reader, source, args);
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw unknown(reader, reader.getCursor());
                    }
                    args.put(argument.getName(), value);
                    return walk(child, reader, source, args);
                } catch (CommandSyntaxException e) {
                    args.remove(argument.getName());
                    error = error == null ? e : error; // the first branch's error is reported
                }
            }
        }
        throw error != null ? error : unknown(reader, start + word.length());
    }

    private static CommandSyntaxException unknown(StringReader reader, int end) {
        return new CommandSyntaxException("Unknown or incomplete command: "
                + reader.getString().substring(0, end) + "<--[HERE]");
    }
}
