// Stand-in for Minecraft's custom model data component value.
package net.minecraft;

public final class class_9280 {
}
