package com.syratec.cti.verint.ris;

public class ContactManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContactManagementException(String message) {
        super(message);
    }

    public ContactManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
