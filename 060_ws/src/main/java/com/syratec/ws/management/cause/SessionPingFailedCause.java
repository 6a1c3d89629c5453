package com.syratec.ws.management.cause;

/**
 * The server session stopped answering the periodic ping.
 */
public class SessionPingFailedCause extends SessionCloseCause {

    private static final long serialVersionUID = 1L;

    public SessionPingFailedCause(Throwable failure) {
        // Only the failure's toString is kept; the stack trace is lost.
        super("ping failed: " + failure);
    }
}
