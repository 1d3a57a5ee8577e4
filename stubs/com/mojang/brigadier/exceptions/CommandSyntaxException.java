// Stand-in for Brigadier's syntax error: a message and, where known, the input and the place it failed at.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException withContext(String input, int cursor) {
        return new CommandSyntaxException(getRawMessage(), input, cursor);
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    public String getInput() {
        return input;
    }

    /** The message, then the last few characters typed before the error, as the chat shows them. */
    @Override
    public String getMessage() {
        if (input == null) {
            return getRawMessage();
        }
        return getRawMessage() + " at position " + cursor + ": ..." + input.substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]";
    }
}
