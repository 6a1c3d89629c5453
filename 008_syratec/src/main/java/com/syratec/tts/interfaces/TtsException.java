/*
 * Base checked exception for a failed speech operation; each constructor only hands its message
 * and cause to Exception.
 */
package com.syratec.tts.interfaces;

/**
 * A speech (TTS or ASR) operation failed.
 */
public class TtsException extends Exception {

    private static final long serialVersionUID = 1L;

    public TtsException() {
        super();
    }

    public TtsException(String message) {
        super(message);
    }

    public TtsException(String message, Throwable cause) {
        super(message, cause);
    }
}
