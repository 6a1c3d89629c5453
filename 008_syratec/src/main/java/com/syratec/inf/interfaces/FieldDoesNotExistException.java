package com.syratec.inf.interfaces;

/**
 * A contact field of the given name does not exist.
 */
public class FieldDoesNotExistException extends InfException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is handed unchanged to InfException.
     */
    public FieldDoesNotExistException(String msg) {
        super(msg);
    }
}
