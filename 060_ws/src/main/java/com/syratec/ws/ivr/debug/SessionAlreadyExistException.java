package com.syratec.ws.ivr.debug;

/**
 * A debug session with this id is already connected.
 */
public class SessionAlreadyExistException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay readable across rebuilds.
     */
    private static final long serialVersionUID = 1L;

    public SessionAlreadyExistException(String message) {
        super(message);
    }
}
