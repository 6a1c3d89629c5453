package com.syratec.telecom;

/**
 * A call progress tone description that cannot be read.
 */
public class CallProgressToneDescriptionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CallProgressToneDescriptionException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the error that made the description unreadable stays in the stack trace.
     */
    public CallProgressToneDescriptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
