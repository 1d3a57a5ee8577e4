// Stand-in for Minecraft's registry: ids of the entries the stand-in game holds.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public final class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    /** Registers one new entry under minecraft:path for each path. */
    class_2378(Supplier<T> factory, String... paths) {
        for (String path : paths) {
            entries.put(class_2960.method_60655("minecraft", path), factory.get());
        }
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }

    public class_2960 method_10221(T entry) {
        return entries.entrySet().stream().filter(e -> e.getValue() == entry).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
