/*
 * Checked exception IVRDebugSessionManager throws from getSession and removeSession when no
 * session is stored under the id.
 */
package com.syratec.ws.ivr.exceptions;

/**
 * No debug session has this id.
 */
public class NoSuchSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchSessionException(String message) {
        super(message);
    }

    public NoSuchSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
