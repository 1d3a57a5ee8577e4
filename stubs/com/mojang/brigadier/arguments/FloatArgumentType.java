// Stand-in for Brigadier's float argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * Lacks Brigadier's no-argument floatArg().
 */
public class FloatArgumentType extends NumberArgument<Float> {
    private FloatArgumentType(float minimum, float maximum) {
        super("Float", Float::parseFloat, minimum, maximum);
    }

    public static FloatArgumentType floatArg(float minimum) {
        return floatArg(minimum, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float minimum, float maximum) {
        return new FloatArgumentType(minimum, maximum);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }
}
