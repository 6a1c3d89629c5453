package com.syratec.inf.acct.interfaces;

/**
 * The number cannot be billed: it is not a valid number.
 */
public class InvalidNumberException extends AccountException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends AccountException, so handlers for that exception also catch this one.
     */
    public InvalidNumberException(String msg) {
        super(msg);
    }
}
