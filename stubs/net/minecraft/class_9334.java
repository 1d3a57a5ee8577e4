// Stand-in for Minecraft's data component types: the custom-model-data key.
package net.minecraft;

public final class class_9334 {
    public static final Object field_49637 = "custom_model_data";

    private class_9334() {
    }
}
