package com.syratec.telecom;

/**
 * No conference channel holds the conference asked for.
 */
public class ConferenceChannelNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, unlike the other exceptions here, so callers must handle a missing conference.
     */
    public ConferenceChannelNotFoundException(String message) {
        super(message);
    }
}
