package com.syratec.tts.interfaces;

/**
 * No speech licence is free for the channel asked for.
 */
public class TtsOutOfLicenseException extends TtsException {

    private static final long serialVersionUID = 1L;

    /**
     * A subclass, so callers can catch the licence case apart from other failures.
     */
    public TtsOutOfLicenseException(String message) {
        super(message);
    }
}
