package com.syratec.nice;

/**
 * The NICE integration cannot be set up.
 */
public class NiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NiceException(String message, Throwable cause) {
        // Keeps the cause, so the failure behind the setup shows in the stack trace.
        super(message, cause);
    }
}
