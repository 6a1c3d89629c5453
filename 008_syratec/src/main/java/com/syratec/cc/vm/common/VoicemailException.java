package com.syratec.cc.vm.common;

/**
 * A voicemail operation cannot be done in the voicemail's current state.
 */
public class VoicemailException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the message is carried; no cause is kept.
     */
    public VoicemailException(String message) {
        super(message);
    }
}
