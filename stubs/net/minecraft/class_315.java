// Stand-in for Minecraft's game options: the camera perspective.
package net.minecraft;

public final class class_315 {
    public class_5498 perspective = class_5498.FIRST_PERSON;

    public class_5498 method_31044() {
        return perspective;
    }
}
