// Stand-in for Minecraft's item display context, named only in the renderer's reflective item look-up.
package net.minecraft;

public enum class_811 {
    field_4317
}
