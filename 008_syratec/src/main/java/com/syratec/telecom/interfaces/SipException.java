package com.syratec.telecom.interfaces;

/**
 * A SIP channel cannot be made or used.
 */
public class SipException extends Exception {

    private static final long serialVersionUID = 1L;

    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
