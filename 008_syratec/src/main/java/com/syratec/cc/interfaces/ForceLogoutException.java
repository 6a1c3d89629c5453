package com.syratec.cc.interfaces;

/**
 * A forced logout failed. The reason is 0 when no matching session was found and 1 when the
 * server failed while logging the session out.
 */
public class ForceLogoutException extends Exception {

    /**
     * getReason() returns one of these two values.
     */
    public static final int REASON_NOT_FOUND = 0;
    public static final int REASON_SERVER_ERROR = 1;

    private final int reason;

    /**
     * Private, so the reason always matches its message through the two factories.
     */
    private ForceLogoutException(String message, int reason, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public static ForceLogoutException notFound() {
        return new ForceLogoutException("No session found to log out", REASON_NOT_FOUND, null);
    }

    public static ForceLogoutException serverError(Throwable cause) {
        // The cause's toString() becomes part of the message; a null cause prints as "null".
        return new ForceLogoutException("Server error while logging out: " + cause, REASON_SERVER_ERROR, cause);
    }

    public int getReason() {
        return reason;
    }
}
