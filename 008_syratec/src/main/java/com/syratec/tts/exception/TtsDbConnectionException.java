package com.syratec.tts.exception;

/**
 * Exception thrown when connection to DB can not be established to read TTS configuration
 * */
public class TtsDbConnectionException extends TtsConfigurationException {

    /**
     * Subclass of the configuration exception, so a handler catching TtsConfigurationException
     * also catches DB connection failures.
     */
    public TtsDbConnectionException() {
    }

    public TtsDbConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TtsDbConnectionException(String message) {
        super(message);
    }

    public TtsDbConnectionException(Throwable cause) {
        super(cause);
    }
}
