package com.syratec.cti.verint;

/**
 * The Verint integration cannot be set up or shut down.
 */
public class VerintException extends Exception {

    private static final long serialVersionUID = 1L;

    public VerintException(Throwable cause) {
        super(cause);
    }

    public VerintException(String message, Throwable cause) {
        super(message, cause);
    }
}
