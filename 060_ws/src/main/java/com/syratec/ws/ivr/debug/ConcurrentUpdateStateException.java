package com.syratec.ws.ivr.debug;

/**
 * Two readers asked for the updates of one debug session at the same time.
 */
public class ConcurrentUpdateStateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so the second reader must handle it.
     */
    public ConcurrentUpdateStateException(String message) {
        super(message);
    }
}
