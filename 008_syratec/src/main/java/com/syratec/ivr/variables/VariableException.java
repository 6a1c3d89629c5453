package com.syratec.ivr.variables;

/**
 * Base checked exception of IVR variables: a missing variable, a failed conversion or a failed
 * function call.
 */
public class VariableException extends Exception {

    private static final long serialVersionUID = 1L;

    public VariableException(String message) {
        super(message);
    }

    public VariableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With no message of its own, the message becomes the cause's toString.
     */
    public VariableException(Throwable cause) {
        super(cause);
    }
}
