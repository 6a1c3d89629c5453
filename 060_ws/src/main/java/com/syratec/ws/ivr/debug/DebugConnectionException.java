package com.syratec.ws.ivr.debug;

/**
 * The server reported an error of the debug session, or the session broke.
 */
public class DebugConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller must handle or declare it.
     */
    public DebugConnectionException(String message) {
        super(message);
    }
}
