package com.syratec.inf.interfaces;

/**
 * Unchecked counterpart of {@link InfException}, for failures of the infrastructure (lookups,
 * configuration) that callers are not expected to handle.
 */
public class RuntimeInfException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RuntimeInfException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so the underlying failure shows in the stack trace.
     */
    public RuntimeInfException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
