package com.syratec.inf.acct.interfaces;

/**
 * The billing account has not enough funds for the call.
 */
public class InsufficientFundsException extends AccountException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends AccountException, so handlers for that exception also catch this one.
     */
    public InsufficientFundsException(String msg) {
        super(msg);
    }
}
