// Stand-in for Minecraft's render system: the depth state that the renderer sets by reflection. The stand-in
// game has no GPU, so the state is only kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean depthTest = true;
    private static boolean depthWrite = true;

    private RenderSystem() {
    }

    public static void depthMask(boolean write) {
        depthWrite = write;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }
}
