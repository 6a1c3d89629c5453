package com.syratec.cc.interfaces.freedom;

/**
 * Unchecked failure of the supervisor web service when a server-side service is not available.
 */
public class VccServiceException extends RuntimeException {

    /**
     * Carries only a message, never a cause.
     */
    public VccServiceException(String message) {
        super(message);
    }
}
