package com.syratec.ws.exceptions;

/**
 * A fault of the web service itself, reported to the client under its fault name.
 */
public class ServerException extends Exception {

    /**
     * Kept at 1 so serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String faultName;

    /**
     * The fault name is reported to the client as given.
     */
    public ServerException(String faultName, String message, Throwable cause) {
        super(message, cause);
        this.faultName = faultName;
    }

    public String getFaultName() {
        return faultName;
    }
}
