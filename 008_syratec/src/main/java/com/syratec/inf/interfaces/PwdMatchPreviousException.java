package com.syratec.inf.interfaces;

/**
 * The new password equals one of the user's previous passwords.
 */
public class PwdMatchPreviousException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers changing a password must handle it.
     */
    public PwdMatchPreviousException(String msg) {
        super(msg);
    }
}
