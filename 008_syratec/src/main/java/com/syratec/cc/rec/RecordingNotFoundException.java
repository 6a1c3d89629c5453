package com.syratec.cc.rec;

/**
 * No recording has the given id.
 */
public class RecordingNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers that look up a recording by id must handle it.
     */
    public RecordingNotFoundException(String message) {
        super(message);
    }
}
