package com.syratec.cc.interfaces;

/**
 * The extension length range itself is invalid; the message names the broken bound.
 */
public class ExtensionIncorrectRangeException extends Exception {

    /**
     * Carries no bound values, only the message.
     */
    public ExtensionIncorrectRangeException(String message) {
        super(message);
    }
}
