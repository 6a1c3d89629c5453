package com.syratec.telecom;

/**
 * The telephony configuration cannot be read.
 */
public class ConfigurationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * No message of its own: Throwable then takes the cause's toString() as the message.
     */
    public ConfigurationRuntimeException(Throwable cause) {
        super(cause);
    }
}
