package com.syratec.telecom.interfaces;

public class InvalidIdException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidIdException(String message) {
        super(message);
    }

    public InvalidIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
