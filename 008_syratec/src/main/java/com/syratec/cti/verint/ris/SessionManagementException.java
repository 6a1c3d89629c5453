package com.syratec.cti.verint.ris;

public class SessionManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionManagementException(String message) {
        super(message);
    }

    public SessionManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
