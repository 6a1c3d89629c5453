/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.client;

import org.mrcp4j.message.MrcpResponse;

/**
 * The server answered a request with a failure status (4xx or more).
 */
public class MrcpInvocationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient MrcpResponse response;

    public MrcpInvocationException(MrcpResponse response) {
        super("MRCP request failed with status " + response.getStatusCode());
        this.response = response;
    }

    public MrcpResponse getResponse() {
        return response;
    }
}
