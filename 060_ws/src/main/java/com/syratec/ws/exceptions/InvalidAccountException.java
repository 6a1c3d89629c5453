package com.syratec.ws.exceptions;

/**
 * The user's account is not valid on the server (unknown user, wrong password, disabled account).
 */
public class InvalidAccountException extends Exception {

    /**
     * Checked, so every caller must handle or declare it.
     */
    private static final long serialVersionUID = 1L;

    public InvalidAccountException(String message) {
        super(message);
    }

    public InvalidAccountException(String message, Throwable cause) {
        super(message, cause);
    }
}
