/*
 * Unchecked exception for call-processing failures, with an optional cause, so callers need not
 * declare it.
 */
package com.syratec.cc;

public class CallProcessingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CallProcessingException(String string) {
        super(string);
    }

    public CallProcessingException(String string, Throwable throwable) {
        super(string, throwable);
    }
}
