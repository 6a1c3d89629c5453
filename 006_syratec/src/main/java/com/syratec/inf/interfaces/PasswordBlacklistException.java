/*
 * Checked exception that carries a Reason code and the BlacklistedPasswordValue involved, so
 * handlers can branch on the kind of failure instead of parsing the message.
 */
package com.syratec.inf.interfaces;

/**
 * Mostly containment of reason
 */
public class PasswordBlacklistException extends Exception {

    public enum Reason {
        NOT_FOUND,
        FAILED_TO_REMOVE,
        FAILED_TO_CREATE,
        FAILED_TO_UPDATE,
        INVALID_VALUE,
        DUPLICATE_VALUE,
        SIZE_LIMIT
    }

    private static final long serialVersionUID = -1140379121618479994L;

    private final Reason reason;
    private final BlacklistedPasswordValue origin;

    public PasswordBlacklistException(String msg, Reason reason, BlacklistedPasswordValue origin, Throwable cause) {
        // Keeps the underlying failure as the cause so it shows in stack traces.
        super(msg, cause);
        this.reason = reason;
        this.origin = origin;
    }

    public PasswordBlacklistException(String msg, Reason reason, BlacklistedPasswordValue origin) {
        super(msg);
        this.reason = reason;
        this.origin = origin;
    }

    public PasswordBlacklistException(String msg) {
        // Reason and origin stay null here, so callers of getReason and getOrigin must handle
        // null.
        this(msg, null, null);
    }

    public Reason getReason() {
        return reason;
    }

    public BlacklistedPasswordValue getOrigin() {
        return origin;
    }

}
