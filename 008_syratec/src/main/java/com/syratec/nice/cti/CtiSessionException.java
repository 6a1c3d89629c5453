package com.syratec.nice.cti;

/**
 * A CTI session cannot be opened.
 */
public class CtiSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public CtiSessionException(Throwable cause) {
        // Wraps the failure that kept CtiSessionFactory.create from opening the session.
        super(cause);
    }
}
