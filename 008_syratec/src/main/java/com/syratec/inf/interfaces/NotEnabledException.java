package com.syratec.inf.interfaces;

/**
 * The object is not enabled for the operation.
 */
public class NotEnabledException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The caller's text is the whole message; nothing else is carried.
     */
    public NotEnabledException(String msg) {
        super(msg);
    }
}
