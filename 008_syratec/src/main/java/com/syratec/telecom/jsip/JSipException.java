package com.syratec.telecom.jsip;

public class JSipException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSipException(String message) {
        super(message);
    }

    public JSipException(String message, Throwable cause) {
        super(message, cause);
    }
}
