package com.syratec.inf.interfaces;

/**
 * Entries of a contact's history could not be removed.
 */
public class CRMSessionsRemoveException extends InfException {

    /**
     * The message is passed on unchanged to InfException; no cause is kept.
     */
    private static final long serialVersionUID = 1L;

    public CRMSessionsRemoveException(String msg) {
        super(msg);
    }
}
