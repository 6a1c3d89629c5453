package com.syratec.telecom.sdp;

/**
 * An SDP text that cannot be read.
 */
public class SdpParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown by parse; the message quotes the part that failed.
     */
    public SdpParseException(String message) {
        super(message);
    }
}
