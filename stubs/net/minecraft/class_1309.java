// Stand-in for Minecraft's living entity: alive while it has health.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    private float health = 20.0F;

    public class_1309(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }

    public void kill() {
        health = 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }
}
