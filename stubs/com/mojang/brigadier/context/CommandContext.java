// Stand-in for Brigadier's command context: the source, the parsed arguments and the nodes on the parsed path.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    /** A copy with one more node on the path; an argument node's value is kept under its name. */
    public CommandContext<S> with(CommandNode<S> node, Object value) {
        CommandContext<S> next = new CommandContext<>(source);
        next.arguments.putAll(arguments);
        next.nodes.addAll(nodes);
        if (!node.isLiteral()) {
            next.arguments.put(node.getName(), value);
        }
        next.nodes.add(new ParsedCommandNode<>(node));
        next.command = node.getCommand();
        return next;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        return type.cast(value);
    }
}
