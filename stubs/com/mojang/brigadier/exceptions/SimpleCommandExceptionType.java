// Stand-in for Brigadier's error type with a fixed message.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
    private final String message;

    /**
     * Brigadier's constructor takes a Message, not a String.
     */
    public SimpleCommandExceptionType(String message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }

    public CommandSyntaxException createWithContext(String input, int cursor) {
        return new CommandSyntaxException(message, input, cursor);
    }
}
