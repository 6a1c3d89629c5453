/*
 * Checked exception for a server that cannot serve a request now; callers must catch or declare
 * it.
 */
package com.syratec.ws.exceptions;

/**
 * The server cannot serve the request now.
 */
public class ServiceUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(String message) {
        super(message);
    }

    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
