package com.syratec.ws.exceptions;

/**
 * The user already has a session with another client.
 */
public class UserAlreadyLoggedInException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller must handle or declare it.
     */
    public UserAlreadyLoggedInException(String message) {
        super(message);
    }

    public UserAlreadyLoggedInException(String message, Throwable cause) {
        super(message, cause);
    }
}
