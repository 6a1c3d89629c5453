package com.syratec.inf.interfaces;

/**
 * The call is no longer there to be handled (it ended or was taken).
 */
public class CallExpiredException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Always carries the fixed message "Call expired"; no cause is kept.
     */
    public CallExpiredException() {
        super("Call expired");
    }
}
