package com.syratec.cc.ui.login;

/** A login that ended without a session (the user cancelled it, or it was refused). */
public class LoginException extends Exception {

    /** Why the login ended, when it is not only the message or the cause that tells it. */
    public enum Cause {
        GENERAL,
        USER_CANCELED,
        SESSION_WITH_ACTIVE_CALL
    }

    private final Cause cause;

    /**
     * cause must not be null: its name becomes the message, e.g. "USER_CANCELED".
     */
    public LoginException(Cause cause) {
        super(cause.name());
        this.cause = cause;
    }

    /**
     * Both other constructors give GENERAL, so getExceptionCause() never returns null.
     */
    public LoginException(String message) {
        super(message);
        this.cause = Cause.GENERAL;
    }

    public LoginException(Throwable cause) {
        super(cause);
        this.cause = Cause.GENERAL;
    }

    public Cause getExceptionCause() {
        return cause;
    }
}
