package com.syratec.inf.interfaces;

/**
 * A contact field of the given name already exists.
 */
public class FieldAlreadyExistException extends InfException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is handed unchanged to InfException.
     */
    public FieldAlreadyExistException(String msg) {
        super(msg);
    }
}
