/*
 * Unchecked exception that carries a message, a cause or both, so callers throw it without
 * declaring it.
 */
package com.syratec.telecom.registration.ts;

public class RegistrationConnectException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RegistrationConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public RegistrationConnectException(String message) {
        super(message);
    }

    public RegistrationConnectException(Throwable cause) {
        super(cause);
    }
    
}
