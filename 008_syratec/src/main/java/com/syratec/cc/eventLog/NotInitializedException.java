package com.syratec.cc.eventLog;

/**
 * The event logger is not (or no longer) running.
 */
public class NotInitializedException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so the logger's methods can throw it without declaring it.
     */
    public NotInitializedException(String message) {
        super(message);
    }
}
