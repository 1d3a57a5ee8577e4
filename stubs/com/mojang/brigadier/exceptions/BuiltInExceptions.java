// Stand-in for Brigadier's built-in error types.
package com.mojang.brigadier.exceptions;

/**
 * Imitates only three of Brigadier's many built-in error types.
 */
public class BuiltInExceptions {
    public DynamicCommandExceptionType readerInvalidDouble() {
        return new DynamicCommandExceptionType(value -> "Invalid double '" + value + "'");
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return new SimpleCommandExceptionType("Incorrect argument for command");
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return new SimpleCommandExceptionType("Unknown or incomplete command");
    }
}
