// Stand-in for Minecraft's render system: the depth calls that the renderer makes by reflection. The stand-in
// game has no GPU, so they set nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void depthMask(boolean write) {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }
}
