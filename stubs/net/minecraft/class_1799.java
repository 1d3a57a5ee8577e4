// Stand-in for Minecraft's item stack: an item and its data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);
    private final class_1792 item;
    private final Map<Object, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /**
     * Gives null for the empty stack, unlike Minecraft, which gives air.
     */
    public class_1792 method_7909() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(Object type, T value) {
        return (T) components.put(type, value);
    }
}
