package com.syratec.cti.verint;

public class SessionRecordingException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionRecordingException(String message) {
        super(message);
    }

    public SessionRecordingException(String message, Throwable cause) {
        super(message, cause);
    }
}
