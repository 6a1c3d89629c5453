package com.syratec.cc.geo.hash;

/**
 * A hash of some data could not be computed.
 */
public class HashGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps a missing digest algorithm or a read failure of the stream.
     */
    public HashGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
