package com.syratec.inf.interfaces;

/**
 * A value given for a password policy entry is outside the entry's range (or empty for an entry
 * that must have one).
 */
public class PwdPolicyOutOfRangeValueException extends Exception {

    private static final long serialVersionUID = 1L;

    private final PwdPolicyEntry entry;

    public PwdPolicyOutOfRangeValueException(PwdPolicyEntry entry) {
        // The message names the entry by its enum name, for example MIN_LENGTH; the rejected value
        // itself is not kept.
        super("Value of password policy entry " + entry + " is out of range");
        this.entry = entry;
    }

    public PwdPolicyEntry getEntry() {
        return entry;
    }
}
