package com.syratec.inf.interfaces;

/**
 * A user could not be launched (logged in) from a ticket or a launch record.
 */
public class UserLaunchException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserLaunchException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so the underlying failure shows in the stack trace.
     */
    public UserLaunchException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
