// Stand-in for Brigadier's CommandSyntaxException: a checked error whose message is shown to the user.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}
