package com.syratec.inf.interfaces;

/**
 * A contact has no valid phone number.
 */
public class NoValidNumberException extends InfException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed; no constructor takes another text.
     */
    public NoValidNumberException() {
        super("The record has no valid phone number");
    }
}
