package com.syratec.ws.management;

/**
 * The user's session on the VCC server behind a web-service session.
 *
 * @param <S> type of the server session
 */
public interface VccSessionContext<S> {

    S getVccSession();

    long getDomainId();

    /** Checks the server session is alive; throws when it is not. */
    void ping() throws Exception;

    /**
     * SessionHolder calls this when it closes, or when making the session over it fails.
     */
    void close();
}
