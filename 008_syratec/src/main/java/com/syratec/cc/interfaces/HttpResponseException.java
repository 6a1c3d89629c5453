package com.syratec.cc.interfaces;

import java.io.IOException;

/**
 * An HTTP request got an error status; the status code is kept for the caller.
 */
public class HttpResponseException extends IOException {

    private final int statusCode;

    /**
     * Being an IOException, it is also caught by any handler for I/O failures.
     */
    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
