package com.syratec.ws.exceptions;

/**
 * Makes the {@link ServerException}s of the web services.
 */
public final class ServerExceptionFactory {

    public static final String INTERNAL_FAULT = "ServerFault";

    private ServerExceptionFactory() {
    }

    /** An internal error of the web service. */
    public static ServerException internalFault(String message) {
        // No cause is attached.
        return new ServerException(INTERNAL_FAULT, message, null);
    }
}
