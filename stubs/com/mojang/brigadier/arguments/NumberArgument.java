// Part of the Brigadier stand-in: the number parsing and range check that the number argument types share.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

abstract class NumberArgument<T extends Comparable<T>> implements ArgumentType<T> {
    private final String kind;
    private final Function<String, T> parser;
    private final T minimum;
    private final T maximum;

    NumberArgument(String kind, Function<String, T> parser, T minimum, T maximum) {
        this.kind = kind;
        this.parser = parser;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public T parse(String word) throws CommandSyntaxException {
        // Takes one whole word rather than Brigadier's string reader, and each error here carries
        // only a message, with no input or cursor attached.
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected " + kind.toLowerCase());
        }
        T value;
        try {
            value = word.matches("[0-9.-]+") ? parser.apply(word) : null;
        } catch (NumberFormatException exception) {
            value = null;
        }
        if (value == null) {
            throw new CommandSyntaxException("Invalid " + kind.toLowerCase() + " '" + word + "'");
        }
        if (value.compareTo(minimum) < 0) {
            throw new CommandSyntaxException(kind + " must not be less than " + minimum + ", found " + value);
        }
        if (value.compareTo(maximum) > 0) {
            throw new CommandSyntaxException(kind + " must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
