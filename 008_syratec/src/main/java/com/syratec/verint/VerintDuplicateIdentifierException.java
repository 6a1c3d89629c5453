package com.syratec.verint;

/**
 * A Verint identifier of a user is already taken by another user.
 */
public class VerintDuplicateIdentifierException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers must handle a taken identifier.
     */
    public VerintDuplicateIdentifierException(String message) {
        super(message);
    }
}
