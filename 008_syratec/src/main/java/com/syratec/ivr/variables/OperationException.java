package com.syratec.ivr.variables;

/**
 * A built-in function cannot be applied to its operands.
 */
public class OperationException extends VariableException {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }

    /**
     * The lower-level failure is kept as the cause for logs and stack traces.
     */
    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
