package com.syratec.ws.management;

import com.syratec.ws.management.cause.SessionCloseCause;

/**
 * A user's web-service session, as handed to the web service's operations.
 */
public interface Session {

    /**
     * SessionHolder reports this id for the session it holds.
     */
    String getSessionId();

    /** Releases what the session holds on the web-service side. */
    void close(SessionCloseCause cause);
}
