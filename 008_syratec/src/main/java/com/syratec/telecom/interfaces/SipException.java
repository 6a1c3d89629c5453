package com.syratec.telecom.interfaces;

/**
 * A SIP channel cannot be made or used; a kind of telephony failure (callers catch it as
 * TelecomException).
 */
public class SipException extends TelecomException {

    private static final long serialVersionUID = 1L;

    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
