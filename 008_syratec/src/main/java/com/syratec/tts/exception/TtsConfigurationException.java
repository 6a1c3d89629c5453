package com.syratec.tts.exception;

/**
 * Exception thrown when configuration of tts system is not right
 * */
public class TtsConfigurationException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; it carries no message or cause unless one of the
     * other constructors is used.
     */
    public TtsConfigurationException() {
    }


    public TtsConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public TtsConfigurationException(String message) {
        super(message);
    }

    public TtsConfigurationException(Throwable cause) {
        super(cause);
    }
}
