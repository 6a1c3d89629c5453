package com.syratec.telecom;

public class ConferenceChannelNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConferenceChannelNotFoundException(String message) {
        super(message);
    }

    public ConferenceChannelNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
