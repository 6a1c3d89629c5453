package com.syratec.telecom;

public class CallProgressToneDescriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallProgressToneDescriptionException(String message) {
        super(message);
    }

    public CallProgressToneDescriptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
