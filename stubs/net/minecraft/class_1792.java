// Stand-in for Minecraft's item; the item registry knows its id.
package net.minecraft;

public final class class_1792 {
}
