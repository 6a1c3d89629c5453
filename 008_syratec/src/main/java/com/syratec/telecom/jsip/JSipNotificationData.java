package com.syratec.telecom.jsip;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An out-of-dialog NOTIFY to send: the target SIP URI, the event package, and the body with its
 * content type (e.g. "application/simple-message-summary" for message waiting).
 */
public class JSipNotificationData implements Serializable {

    /**
     * Sent as a serialized object, so changing the fields changes the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final String target;
    private final String event;
    private final String contentType;
    private final String body;
    /**
     * getHeaders returns this map itself, so extra headers are added through it. Insertion order
     * is kept.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public JSipNotificationData(String target, String event, String contentType, String body) {
        this.target = target;
        this.event = event;
        this.contentType = contentType;
        this.body = body;
    }

    public String getTarget() {
        return target;
    }

    public String getEvent() {
        return event;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    /** Extra headers of the NOTIFY. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "NOTIFY " + event + " to " + target;
    }
}
