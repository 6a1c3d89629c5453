package com.syratec.inf.interfaces;

/**
 * The number is in the do-not-call list.
 */
public class DNCNumberException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; it does not say which number was found.
     */
    public DNCNumberException() {
        super("The number is in the DNC list");
    }
}
