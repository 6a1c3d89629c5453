package com.syratec.ivr.common;

/**
 * A user PIN does not meet the PIN rules.
 */
public class InvalidUserPinException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidUserPinException() {
        // Fixed message only; it does not say which rule failed.
        super("Invalid user PIN");
    }
}
