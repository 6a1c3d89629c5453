package com.syratec.cti.verint;

public class VerintException extends Exception {

    private static final long serialVersionUID = 1L;

    public VerintException(String message) {
        super(message);
    }

    public VerintException(String message, Throwable cause) {
        super(message, cause);
    }
}
