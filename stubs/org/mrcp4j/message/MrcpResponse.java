/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.message;

import org.mrcp4j.MrcpRequestState;

/**
 * The response to a request: its status code (2xx success) and the request's state.
 */
public class MrcpResponse extends MrcpMessage {

    private final long requestID;
    private final short statusCode;
    private final MrcpRequestState requestState;

    public MrcpResponse(long requestID, short statusCode, MrcpRequestState requestState) {
        this.requestID = requestID;
        this.statusCode = statusCode;
        this.requestState = requestState;
    }

    public long getRequestID() {
        return requestID;
    }

    public short getStatusCode() {
        return statusCode;
    }

    @Override
    protected String startLineTail() {
        return requestID + " " + statusCode + " " + requestState;
    }
}
