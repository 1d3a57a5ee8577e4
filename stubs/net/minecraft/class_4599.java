// Stand-in for Minecraft's buffer storage: the frame's buffer source.
package net.minecraft;

public final class class_4599 {
    private final class_4597.class_4598 bufferSource = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return bufferSource;
    }
}
