// Stand-in for Minecraft's resource id (namespace:path), written from the mod's callers.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = method_12829(namespace + ":" + path);
        if (id == null) {
            // The game throws InvalidIdentifierException, not this type.
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
        return id;
    }

    /** Parses "namespace:path" ("minecraft" when no namespace is given); null when invalid. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        // A leading colon gives null here; the game reads ":x" as minecraft:x.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new class_2960(namespace, path) : null;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
