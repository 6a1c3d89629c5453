package com.syratec.inf.interfaces;

/**
 * No call of the given id is known.
 */
public class CallNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is passed on unchanged; no cause is kept.
     */
    public CallNotFoundException(String msg) {
        super(msg);
    }
}
