/*
 * Base exception for failed telephony operations; SipException extends it, so catching this also
 * catches SIP failures.
 */
package com.syratec.telecom.interfaces;

/**
 * A telephony operation failed.
 */
public class TelecomException extends Exception {

    private static final long serialVersionUID = 1L;

    public TelecomException(String message) {
        super(message);
    }

    public TelecomException(String message, Throwable cause) {
        super(message, cause);
    }
}
