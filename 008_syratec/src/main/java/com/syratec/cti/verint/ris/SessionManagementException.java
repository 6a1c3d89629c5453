package com.syratec.cti.verint.ris;

/**
 * A RIS request could not be sent.
 */
public class SessionManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Async wrappers report it to the handler as a failure with value -1.
     */
    public SessionManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
