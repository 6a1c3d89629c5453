package com.syratec.inf.interfaces;

/**
 * The audit log could not be read or written.
 */
public class AuditException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuditException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause, with its stack trace.
     */
    public AuditException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
