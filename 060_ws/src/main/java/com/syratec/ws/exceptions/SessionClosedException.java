package com.syratec.ws.exceptions;

/**
 * The session of the user was closed (by an administrator, a failed ping or the end of the web service) and is not used any more.
 */
public class SessionClosedException extends Exception {

    /**
     * Checked. A session in this state is not used again.
     */
    private static final long serialVersionUID = 1L;

    public SessionClosedException(String message) {
        super(message);
    }

    public SessionClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
