package com.syratec.ws.ivr.debug;

/**
 * No update of the debug session came within the wait time.
 */
public class TimeoutResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is kept for the timeout.
     */
    public TimeoutResponseException(String message) {
        super(message);
    }
}
