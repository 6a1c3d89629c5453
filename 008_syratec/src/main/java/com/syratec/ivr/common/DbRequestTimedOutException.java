package com.syratec.ivr.common;

/**
 * A database request of a module timed out.
 */
public class DbRequestTimedOutException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Takes only a message; no cause is kept.
     */
    public DbRequestTimedOutException(String message) {
        super(message);
    }
}
