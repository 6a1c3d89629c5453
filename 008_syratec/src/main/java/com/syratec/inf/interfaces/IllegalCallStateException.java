package com.syratec.inf.interfaces;

/**
 * The call is not in a state that allows the operation.
 */
public class IllegalCallStateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller of a call operation must handle it.
     */
    public IllegalCallStateException(String msg) {
        super(msg);
    }
}
