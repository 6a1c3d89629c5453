package com.syratec.telecom.jsip;

/**
 * A failure of the SIP layer. When it ends the handling of a request, its status code (a SIP
 * response code, 500 by default) is the response sent back.
 */
public class JSipException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_STATUS = 500;

    private final int statusCode;

    public JSipException(String message) {
        this(message, DEFAULT_STATUS);
    }

    /**
     * statusCode is the SIP response code answered with, such as 404 or 503.
     */
    public JSipException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public JSipException(String message, Throwable cause) {
        super(message, cause);
        // A failure that wraps a cause always answers 500.
        this.statusCode = DEFAULT_STATUS;
    }

    /** The SIP response code to answer with. */
    public int getStatusCode() {
        return statusCode;
    }
}
