package com.syratec.inf.acct.interfaces;

/**
 * A billing account does not allow the operation (call, charge).
 */
public class AccountException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The subclasses give the reason: insufficient funds, invalid number, missing PSTN rate.
     */
    public AccountException(String msg) {
        super(msg);
    }
}
