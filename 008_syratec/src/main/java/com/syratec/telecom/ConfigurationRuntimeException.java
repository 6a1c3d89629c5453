package com.syratec.telecom;

public class ConfigurationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationRuntimeException(String message) {
        super(message);
    }

    public ConfigurationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
