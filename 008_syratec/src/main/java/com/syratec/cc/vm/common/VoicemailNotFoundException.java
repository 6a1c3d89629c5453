package com.syratec.cc.vm.common;

/**
 * No voicemail has the given id.
 */
public class VoicemailNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the message is carried; no cause is kept.
     */
    public VoicemailNotFoundException(String message) {
        super(message);
    }
}
