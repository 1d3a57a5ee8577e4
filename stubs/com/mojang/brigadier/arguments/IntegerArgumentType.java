// Stand-in for Brigadier's integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * Lacks Brigadier's integer() and integer(min, max) overloads.
 */
public class IntegerArgumentType extends NumberArgument<Integer> {
    private IntegerArgumentType(int minimum) {
        super("Integer", Integer::parseInt, minimum, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int minimum) {
        return new IntegerArgumentType(minimum);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
