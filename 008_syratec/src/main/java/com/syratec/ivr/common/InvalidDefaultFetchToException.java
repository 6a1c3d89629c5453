package com.syratec.ivr.common;

/**
 * Validation problem: the script's default fetch timeout is out of range.
 */
public class InvalidDefaultFetchToException extends ModuleDataException {

    private static final long serialVersionUID = 1L;

    public InvalidDefaultFetchToException() {
        // Sets no module name; the problem is in the script settings.
        super("Invalid default fetch timeout");
    }
}
