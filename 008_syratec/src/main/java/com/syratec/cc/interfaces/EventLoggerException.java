package com.syratec.cc.interfaces;

/**
 * Failure of the remote event log service (client not available or request failed).
 */
public class EventLoggerException extends Exception {

    /**
     * Used when the client is not available rather than when a request fails.
     */
    public EventLoggerException() {
        super("Event logger service is not available");
    }

    public EventLoggerException(String message) {
        super(message);
    }

    public EventLoggerException(String message, Throwable cause) {
        super(message, cause);
    }
}
