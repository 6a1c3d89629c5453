/*
 * Unchecked exception for import failures, carrying a message and, optionally, the underlying
 * cause.
 */
package com.syratec.rr;

public class DomainImportException extends RuntimeException {
    private static final long serialVersionUID = -8585010936785160660L;

    public DomainImportException(String message, Throwable cause) {
        super(message, cause);
    }

    public DomainImportException(String message) {
        super(message);
    }
}
