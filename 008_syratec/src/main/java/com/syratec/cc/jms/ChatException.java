package com.syratec.cc.jms;

/**
 * A chat operation failed (an unknown chat session or a messaging error).
 */
public class ChatException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every chat operation that throws it must declare it.
     */
    public ChatException(String message) {
        super(message);
    }
}
