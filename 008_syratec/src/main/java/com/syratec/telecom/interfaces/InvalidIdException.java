package com.syratec.telecom.interfaces;

/**
 * An id that names no known constant.
 */
public class InvalidIdException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidIdException(String message) {
        super(message);
    }
}
