package com.syratec.inf.interfaces;

/**
 * Another contact field already holds the content this field is to be mapped to.
 */
public class MappingAlreadyExistException extends InfException {

    private static final long serialVersionUID = 1L;

    /**
     * Uses a fixed message when no detail about the field is given.
     */
    public MappingAlreadyExistException() {
        super("Mapping already exists");
    }

    public MappingAlreadyExistException(String msg) {
        super(msg);
    }
}
