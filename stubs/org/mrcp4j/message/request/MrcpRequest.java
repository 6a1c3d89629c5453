/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.message.request;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.message.MrcpMessage;
import org.mrcp4j.message.header.MrcpHeaderName;

/**
 * A request sent on a channel.
 */
public class MrcpRequest extends MrcpMessage {

    private final MrcpMethodName method;
    private long requestID;

    public MrcpRequest(MrcpMethodName method, String channelId) {
        this.method = method;
        addHeader(MrcpHeaderName.CHANNEL_IDENTIFIER.createHeader(channelId));
    }

    public long getRequestID() {
        return requestID;
    }

    public void setRequestID(long requestID) {
        this.requestID = requestID;
    }

    /** The body, with its type and (when not empty) its Content-ID. */
    public void setContent(String contentType, String contentId, String content) {
        addHeader(MrcpHeaderName.CONTENT_TYPE.createHeader(contentType));
        if (contentId != null && !contentId.isEmpty()) {
            addHeader(MrcpHeaderName.CONTENT_ID.createHeader(contentId));
        }
        setContent(content);
    }

    @Override
    protected String startLineTail() {
        return method + " " + requestID;
    }
}
