// Stand-in for Mojang Brigadier's CommandDispatcher: registers and runs the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the builders depth first and runs the first branch that fully matches, whereas Brigadier
 * parses every branch and keeps the best result.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public CommandDispatcher() {
    }

    /**
     * Returns nothing here, whereas Brigadier's register builds and returns the command node, so
     * later changes to the builder don't reach it there.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Parses the whole line (no leading slash) against the registered commands and runs the
     * command of the node it ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse parse = new Parse(input);
        Match<S> match = parse.children(roots, new LinkedHashMap<>(), true);
        if (match == null) {
            throw parse.error;
        }
        return match.command.run(new CommandContext<>(source, match.arguments));
    }

    private static final class Match<S> {
        final Command<S> command;
        final Map<String, Object> arguments;

        Match(Command<S> command, Map<String, Object> arguments) {
            this.command = command;
            this.arguments = arguments;
        }
    }

    /** One parse of one line; keeps the error found furthest into the line. */
    private final class Parse {
        final StringReader reader;
        CommandSyntaxException error;

        Parse(String input) {
            this.reader = new StringReader(input);
        }

        void fail(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) {
                error = e;
            }
        }

        CommandSyntaxException incomplete() {
            return new CommandSyntaxException("No such command, or it is cut short: " + reader.getString(),
                    reader.getString().length());
        }

        /** Continues after {@code node}'s own word has been read. */
        Match<S> node(ArgumentBuilder<S, ?> node, Map<String, Object> arguments) {
            // Any run of whitespace between words is skipped here, whereas Brigadier takes exactly
            // one space as the separator and fails on more.
            reader.skipWhitespace();
            if (!reader.canRead()) {
                if (node.getCommand() != null) {
                    return new Match<>(node.getCommand(), arguments);
                }
                fail(incomplete());
                return null;
            }
            return children(node.getArguments(), arguments, false);
        }

        Match<S> children(List<ArgumentBuilder<S, ?>> children, Map<String, Object> arguments, boolean root) {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String word = reader.readUntilWhitespace();
            reader.setCursor(start);

            List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>();
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    candidates.add(child);
                }
            }
            if (candidates.isEmpty()) {
                for (ArgumentBuilder<S, ?> child : children) {
                    if (child instanceof RequiredArgumentBuilder<?, ?>) {
                        candidates.add(child);
                    }
                }
            }
            if (candidates.isEmpty()) {
                fail(root || word.isEmpty() ? incomplete()
                        : new CommandSyntaxException("Bad argument at: " + reader.getRemaining(), start));
                return null;
            }

            for (ArgumentBuilder<S, ?> child : candidates) {
                reader.setCursor(start);
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                try {
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                        childArguments.put(argument.getName(), argument.getType().parse(reader));
                        if (reader.canRead() && !Character.isWhitespace(reader.peek())) {
                            throw new CommandSyntaxException("Bad argument at: "
                                    + reader.getRemaining(), reader.getCursor());
                        }
                    } else {
                        reader.setCursor(start + word.length());
                    }
                } catch (CommandSyntaxException e) {
                    fail(e);
                    continue;
                }
                Match<S> match = node(child, childArguments);
                if (match != null) {
                    return match;
                }
            }
            return null;
        }
    }
}
