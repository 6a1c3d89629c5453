package com.syratec.telecom.sipproviders.impl;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

/**
 * The outbound INVITE as an outbound AMP script sees it ("message"): the script adds the SIP
 * headers the call should carry, and AmpProcessorImpl returns them in the order added.
 */
public class OutboundMessage {

    /** Header name to values, in the order the script added them. */
    public final Multimap<String, String> headers = MultimapBuilder.linkedHashKeys().arrayListValues().build();

    /** Adds a value of the header (a header may be given several times). */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Sets the header to this one value. */
    public void setHeader(String name, String value) {
        // Removing first drops the name from the key order, so a set header moves to the end of
        // the list.
        headers.removeAll(name);
        headers.put(name, value);
    }

    public void removeHeader(String name) {
        headers.removeAll(name);
    }

    /**
     * Names are matched exactly: "Contact" and "contact" are different headers.
     */
    public boolean hasHeader(String name) {
        return headers.containsKey(name);
    }

    @Override
    public String toString() {
        return "OutboundMessage" + headers;
    }
}
