// Stand-in for Brigadier's argument type: here it parses one word (a greedy type: all the rest of the input).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }

    default void listSuggestions(SuggestionsBuilder builder) {
    }
}
