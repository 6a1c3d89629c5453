package com.syratec.inf.interfaces;

/**
 * The call to which a transfer refers is not known.
 */
public class TransferedCallNotFound extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is kept.
     */
    public TransferedCallNotFound(String msg) {
        super(msg);
    }
}
