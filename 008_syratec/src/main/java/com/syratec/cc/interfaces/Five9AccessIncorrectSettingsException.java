package com.syratec.cc.interfaces;

/**
 * Support access settings were refused. The code tells which check failed; an email that cannot
 * be used carries the parsing failure as its cause.
 */
public class Five9AccessIncorrectSettingsException extends Exception {

    public enum Cause {
        /** The access window must start before it ends. */
        DATETIME_FROM_BEFORE_TO,
        /** The notification email is missing or malformed. */
        INCORRECT_EMAIL
    }

    /**
     * Fixed at construction in both constructors; null is not rejected.
     */
    private final Cause code;

    public Five9AccessIncorrectSettingsException(Cause code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Used when a lower-level failure, such as an address parse error, should stay reachable
     * through getCause().
     */
    public Five9AccessIncorrectSettingsException(Cause code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Cause getCode() {
        return code;
    }
}
