package com.syratec.cc.interfaces;

/**
 * Login refused because the user already has a session. The reason tells the client whether a
 * forced login may replace that session: it may for a plain duplicate, never while the old session
 * has an active call.
 */
public class DuplicateLoginException extends ServerLoginException {

    /** The user already has a session; a forced login replaces it. */
    public static final int REASON_DUPLICATED = 1;
    /** The existing session has an active call, so it cannot be replaced. */
    public static final int REASON_ACTIVE_CALL = 2;

    private final int reason;

    /**
     * The constructor is private, so the reason is always one of the two constants.
     */
    private DuplicateLoginException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public static DuplicateLoginException forDuplicated(String userName) {
        return new DuplicateLoginException("User " + userName + " is already logged in", REASON_DUPLICATED);
    }

    /**
     * The message names no user, unlike the one from forDuplicated.
     */
    public static DuplicateLoginException forActiveCall() {
        return new DuplicateLoginException("The existing session has an active call", REASON_ACTIVE_CALL);
    }

    public int getReason() {
        return reason;
    }
}
