package com.syratec.ws.provider;

import javax.servlet.http.HttpServletResponse;

/**
 * A failure of the provider look-up: the fault name (e.g. "ServerFault", "InvalidAccountFault")
 * names the kind of fault reported to the client, the message carries the internal error code, and
 * the HTTP status is the one to answer with (500 unless given).
 */
public class WsProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String faultName;
    private final int httpStatus;

    public WsProviderException(String faultName, String message) {
        // Answers with 500 (SC_INTERNAL_SERVER_ERROR) when no status is given.
        this(faultName, message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    /**
     * The status is kept as given, with no range check, so the caller must pass a real HTTP
     * status.
     */
    public WsProviderException(String faultName, String message, int httpStatus) {
        super(message);
        this.faultName = faultName;
        this.httpStatus = httpStatus;
    }

    public String getFaultName() {
        return faultName;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
