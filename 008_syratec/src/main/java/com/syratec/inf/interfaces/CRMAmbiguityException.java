package com.syratec.inf.interfaces;

/**
 * More than one contact matches where one was expected.
 */
public class CRMAmbiguityException extends Exception {

    private static final long serialVersionUID = 1L;

    public CRMAmbiguityException() {
        // Fixed message; the matching records are not carried.
        super("More than one CRM record matches");
    }
}
