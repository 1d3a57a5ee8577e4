// Stand-in for Brigadier's suggestions: the texts offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<String> getList() {
        return list;
    }
}
