package com.syratec.telecom.asterisk.ami;

/**
 * No response came to an action in time.
 */
public class AMITimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public AMITimeoutException(String message) {
        super(message);
    }
}
