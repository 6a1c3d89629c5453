/*
 * Plain checked exception with constructors for no detail, a message, a cause, or both; it adds no
 * state of its own.
 */
package com.syratec.logging.exceptions;

public class OperationLoggingException extends Exception {

    public OperationLoggingException() {
    }

    public OperationLoggingException(final String message) {
        super(message);
    }

    public OperationLoggingException(final Throwable cause) {
        super(cause);
    }

    public OperationLoggingException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
