// Stand-in for Brigadier's command nodes: a literal (no argument type) or an argument, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One class serves both node kinds, a null type marking a literal, where Brigadier has an abstract
 * node with literal and argument subclasses.
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public void setup(Command<S> command, SuggestionProvider<S> suggestions) {
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public boolean isGreedy() {
        return type != null && type.isGreedy();
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public List<CommandNode<S>> getArguments() {
        return children.values().stream().filter(child -> !child.isLiteral()).toList();
    }

    /** A child of a name already here is merged into the one here. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.putIfAbsent(node.name, node);
        if (existing != null && existing != node) {
            if (node.command != null) {
                existing.command = node.command;
            }
            node.getChildren().forEach(existing::addChild);
        }
    }

    /** The argument's value; a literal is only offered the word equal to its name. */
    public Object parse(String word) throws CommandSyntaxException {
        return type != null ? type.parse(word) : name;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) {
            // Matching is case-sensitive here; Brigadier's literal node compares both sides
            // lower-cased.
            if (name.startsWith(builder.getRemaining())) {
                builder.suggest(name);
            }
        } else if (suggestions != null) {
            suggestions.getSuggestions(context, builder);
        } else {
            type.listSuggestions(builder);
        }
    }
}
