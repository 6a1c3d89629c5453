package com.syratec.ws.ivr.exceptions;

/**
 * A debug session could not be set up.
 */
public class CreationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public CreationFailedException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause, so its stack trace stays attached.
     */
    public CreationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
