package com.syratec.ivr.variables;

/**
 * The operands of a function do not match its signature.
 */
public class FunctionArgsException extends VariableException {

    private static final long serialVersionUID = 1L;

    /**
     * It is a VariableException, so handlers of that type catch it too.
     */
    public FunctionArgsException(String message) {
        super(message);
    }

    public FunctionArgsException(String message, Throwable cause) {
        super(message, cause);
    }
}
