package com.syratec.ivr.common;

/**
 * Validation problem: the script's default URL is not valid.
 */
public class InvalidDefaultUrlException extends ModuleDataException {

    private static final long serialVersionUID = 1L;

    public InvalidDefaultUrlException() {
        // Sets no module name; the problem is in the script settings.
        super("Invalid default URL");
    }
}
