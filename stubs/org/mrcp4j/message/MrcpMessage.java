/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.message;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mrcp4j.message.header.MrcpHeader;
import org.mrcp4j.message.header.MrcpHeaderName;

/**
 * An MRCP message: a start line, headers and an optional body.
 */
public abstract class MrcpMessage {

    public static final String CRLF = "\r\n";
    public static final String VERSION = "MRCP/2.0";

    private final Map<MrcpHeaderName, MrcpHeader> headers = new LinkedHashMap<MrcpHeaderName, MrcpHeader>();
    private String content;

    public MrcpHeader getHeader(MrcpHeaderName name) {
        return headers.get(name);
    }

    public void addHeader(MrcpHeader header) {
        headers.put(header.getHeaderName(), header);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The start line after the version and length. */
    protected abstract String startLineTail();

    /** The message as sent: the length counts the whole message, start line included. */
    @Override
    public String toString() {
        StringBuilder rest = new StringBuilder();
        for (MrcpHeader h : headers.values()) {
            if (h.getHeaderName() != MrcpHeaderName.CONTENT_LENGTH) {
                rest.append(h).append(CRLF);
            }
        }
        byte[] body = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        if (body.length > 0) {
            rest.append(MrcpHeaderName.CONTENT_LENGTH).append(": ").append(body.length).append(CRLF);
        }
        rest.append(CRLF);
        if (content != null) {
            rest.append(content);
        }
        String tail = " " + startLineTail() + CRLF + rest;
        int tailLength = tail.getBytes(StandardCharsets.UTF_8).length;
        // The length is part of what it counts: grow it until it counts its own digits.
        int length = VERSION.length() + 1 + tailLength;
        while (VERSION.length() + 1 + String.valueOf(length).length() + tailLength != length) {
            length = VERSION.length() + 1 + String.valueOf(length).length() + tailLength;
        }
        return VERSION + " " + length + tail;
    }
}
