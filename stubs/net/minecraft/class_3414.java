// Stand-in for Minecraft's sound event; the sound registry knows its id.
package net.minecraft;

public final class class_3414 {
}
