package com.syratec.cti.verint;

/**
 * A recording request (pause, resume) could not be sent to Verint.
 */
public class SessionRecordingException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionRecordingException(Throwable cause) {
        super(cause);
    }
}
