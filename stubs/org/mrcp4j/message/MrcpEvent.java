/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.message;

import org.mrcp4j.MrcpEventName;
import org.mrcp4j.MrcpRequestState;

/**
 * An event the server sends about a request in progress.
 */
public class MrcpEvent extends MrcpMessage {

    private final MrcpEventName eventName;
    private final String eventNameString;
    private final long requestID;
    private final MrcpRequestState requestState;

    public MrcpEvent(String eventNameString, long requestID, MrcpRequestState requestState) {
        this.eventNameString = eventNameString;
        this.eventName = MrcpEventName.fromString(eventNameString);
        this.requestID = requestID;
        this.requestState = requestState;
    }

    /** The event, or null for one not known here. */
    public MrcpEventName getEventName() {
        return eventName;
    }

    public long getRequestID() {
        return requestID;
    }

    public MrcpRequestState getRequestState() {
        return requestState;
    }

    @Override
    protected String startLineTail() {
        return eventNameString + " " + requestID + " " + requestState;
    }
}
