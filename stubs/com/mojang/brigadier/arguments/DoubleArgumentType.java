// Stand-in for Brigadier's double argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * Lacks Brigadier's doubleArg(min, max); the maximum is always Double.MAX_VALUE.
 */
public class DoubleArgumentType extends NumberArgument<Double> {
    private DoubleArgumentType(double minimum) {
        super("Double", Double::parseDouble, minimum, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double minimum) {
        return new DoubleArgumentType(minimum);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
