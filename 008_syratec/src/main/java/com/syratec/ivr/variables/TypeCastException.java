package com.syratec.ivr.variables;

/**
 * A value cannot be converted to another variable type.
 */
public class TypeCastException extends VariableException {

    private static final long serialVersionUID = 1L;

    public TypeCastException(String message) {
        super(message);
    }

    /**
     * The lower-level failure, such as a parse error, is kept as the cause.
     */
    public TypeCastException(String message, Throwable cause) {
        super(message, cause);
    }
}
