// Stand-in for Brigadier's dispatcher: parses input word by word down the command tree (a literal child that
// matches wins over the arguments), runs the command it ends on, and gives completion suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier, this stub splits input only at single spaces and reads no quoted strings. It
 * keeps the first candidate that parses, where Brigadier weighs all of them.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    /**
     * Returns a plain CommandNode, not Brigadier's LiteralCommandNode.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(root, input, 0, new CommandContext<>(source));
        return context.getCommand().run(context);
    }

    /** Parses the word at start with the children of node, then the rest with the child that took it. */
    private CommandContext<S> parse(CommandNode<S> node, String input, int start, CommandContext<S> context)
            throws CommandSyntaxException {
        int end = input.indexOf(' ', start);
        end = end < 0 ? input.length() : end;
        List<CommandNode<S>> candidates = candidates(node, input.substring(start, end));
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : candidates) {
            int stop = child.isGreedy() ? input.length() : end;
            try {
                CommandContext<S> next = context.with(child, child.parse(input.substring(start, stop)));
                if (stop < input.length()) {
                    return parse(child, input, stop + 1, next);
                }
                if (child.getCommand() == null) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(input, stop);
                }
                return next;
            } catch (CommandSyntaxException exception) {
                failure = exception.getInput() == null ? exception.withContext(input, start) : exception;
            }
        }
        if (candidates.size() == 1) {
            throw failure;
        }
        throw (node == root ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(input, start);
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, String word) {
        CommandNode<S> literal = node.getChild(word);
        return literal != null && literal.isLiteral() ? List.of(literal) : node.getArguments();
    }

    /** Suggestions for the word being typed at the end of the input, from the node it is typed at. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Brigadier's getCompletionSuggestions takes ParseResults, not the raw input and source.
        CommandNode<S> node = root;
        CommandContext<S> context = new CommandContext<>(source);
        int start = 0;
        while (input.indexOf(' ', start) >= 0 && node.getChildren().stream().noneMatch(CommandNode::isGreedy)) {
            int end = input.indexOf(' ', start);
            CommandNode<S> next = null;
            for (CommandNode<S> child : candidates(node, input.substring(start, end))) {
                try {
                    context = context.with(child, child.parse(input.substring(start, end)));
                    next = child;
                    break;
                } catch (CommandSyntaxException ignored) {
                }
            }
            if (next == null) {
                return Suggestions.empty();
            }
            node = next;
            start = end + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : node.getChildren()) {
            child.listSuggestions(context, builder);
        }
        return builder.buildFuture();
    }
}
