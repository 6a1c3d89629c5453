package com.syratec.ws.management.cause;

/**
 * The session was closed on request (management console, end of the web service).
 */
public class SessionClosedForcibleCause extends SessionCloseCause {

    private static final long serialVersionUID = 1L;

    /**
     * Every forced close gets the same description, without detail of who asked.
     */
    public SessionClosedForcibleCause() {
        super("closed forcibly");
    }
}
