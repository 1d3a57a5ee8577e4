// Stand-in for Minecraft's resource manager: it holds the item texture of each registered item, nothing else.
package net.minecraft;

import java.util.Optional;

public final class class_3300 {
    public Optional<class_2960> method_14486(class_2960 id) {
        String path = id.method_12832();
        boolean itemTexture = path.startsWith("textures/item/") && path.endsWith(".png")
                && class_7923.field_41178.method_17966(class_2960.method_60655(id.method_12836(),
                        path.substring("textures/item/".length(), path.length() - ".png".length()))).isPresent();
        return itemTexture ? Optional.of(id) : Optional.empty();
    }
}
