package com.syratec.inf.interfaces;

/**
 * A database query (a contact lookup) was canceled because it ran too long.
 */
public class SQLTimeoutException extends InfException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is kept.
     */
    public SQLTimeoutException(String msg) {
        super(msg);
    }
}
