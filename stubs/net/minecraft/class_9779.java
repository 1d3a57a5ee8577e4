// Stand-in for Minecraft's render tick counter: the stand-in draws each frame at the end of the last tick.
package net.minecraft;

public final class class_9779 {
    public float method_60637(boolean ignoreFreeze) {
        return 1.0F;
    }
}
