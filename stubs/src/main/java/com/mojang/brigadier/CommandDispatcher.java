// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs space-separated input against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    // A nameless, never-matched node whose children are the registered root literals.
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Return the node actually in the tree, which may be an earlier registration merged into.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.strip();
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        if (words.length == 0) {
            throw new CommandSyntaxException("Unknown command: (empty input)");
        }

        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words) {
            CommandNode<S> next = findChild(node, word, source, arguments);
            if (next == null) {
                throw new CommandSyntaxException(node == root
                        ? "Unknown command: " + word
                        : "Incorrect argument for command: " + word);
            }
            node = next;
        }

        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + trimmed);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    // Literals win over arguments. If no child takes the word but an argument rejected it,
    // that argument's own error (e.g. "Expected integer") is more useful than a generic one.
    private CommandNode<S> findChild(CommandNode<S> node, String word, S source,
                                     Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException parseError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && argument.canUse(source)) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return argument;
                } catch (CommandSyntaxException e) {
                    if (parseError == null) {
                        parseError = e;
                    }
                }
            }
        }
        if (parseError != null) {
            throw parseError;
        }
        return null;
    }
}
