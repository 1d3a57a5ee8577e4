// Stand-in for Minecraft's entity: a named thing with a UUID, a place and a height.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final String name;
    private final float height;
    private double x;
    private double y;
    private double z;
    private boolean removed;

    public class_1297(UUID uuid, String name, float height) {
        this.uuid = uuid;
        this.name = name;
        this.height = height;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRemoved() {
        removed = true;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_17682() {
        return height;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /**
     * Returns the plain name; the game's display name adds team decoration, a hover event and a
     * UUID insertion.
     */
    public class_2561 method_5476() {
        return method_5477();
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }
}
