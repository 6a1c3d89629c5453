package com.syratec.inf.interfaces;

/**
 * Launching a user failed for an internal reason (database, lookup).
 */
public class UserLaunchInternalException extends UserLaunchException {

    private static final long serialVersionUID = 1L;

    public UserLaunchInternalException(String msg) {
        super(msg);
    }

    public UserLaunchInternalException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * The message is the prefix followed by the cause's message.
     */
    public UserLaunchInternalException(Throwable cause, String prefix) {
        // No separator is added between prefix and message. A null cause throws
        // NullPointerException here, and a cause with no message gives the prefix followed by
        // "null".
        super(prefix + cause.getMessage(), cause);
    }
}
