package com.syratec.ivr.variables;

/**
 * A variable or function operand holds no value where one is needed.
 */
public class NullVariableException extends VariableException {

    /**
     * Kept fixed so serialized instances stay readable between builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only a message; there is no constructor taking a cause.
     */
    public NullVariableException(String message) {
        super(message);
    }
}
