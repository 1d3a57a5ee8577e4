// Stand-in for the Minecraft game client: the world, local player, font, options and frame state the mod reads.
// The stand-in program in standin/ fills it in.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public class_1937 field_1687;
    public class_1657 field_1724;
    public final class_327 field_1772 = new class_327();
    public Object field_1765;
    public final class_315 field_1690 = new class_315();
    private final class_4599 buffers = new class_4599();
    private final class_9779 tickCounter = new class_9779();
    private final class_3300 resources = new class_3300();
    /** The stand-in game has no item models, so reflective look-ups on its item renderer find nothing. */
    private final Object itemRenderer = new Object();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_4599 method_22940() {
        return buffers;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public class_3300 method_1478() {
        return resources;
    }

    public Object method_1480() {
        return itemRenderer;
    }

    /** The stand-in runs everything on one thread, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
