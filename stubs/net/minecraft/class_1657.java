// Stand-in for Minecraft's player (1.8 blocks tall); its UUID is the offline one made from its name.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1309 {
    public class_1657(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, 1.8F);
    }

    /** True when command feedback is shown to this player. */
    public boolean method_68878() {
        return true;
    }
}
