/*
 * Holds a mutable table of default MRCP headers keyed by MrcpHeaderName, with every method
 * synchronized on the instance so reads and edits do not interleave. Readers receive copies,
 * either keyed by constant name or by the header type.
 */
package com.syratec.cc.conf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

public class MrcpHeaders {

    private final Map<MrcpHeaderName, String> headers = new HashMap<>();

    public synchronized Map<String, String> getDefaultMrcpHeadersAsStrings() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<MrcpHeaderName, String> entry : headers.entrySet()) {
            result.put(entry.getKey().name(), entry.getValue());
        }
        return result;
    }

    public synchronized Map<MrcpHeaderName, String> getDefaultMrcpHeaders() {
        // Copied before wrapping, so later edits to this object do not show through the returned
        // map.
        Map<MrcpHeaderName, String> headers = new HashMap<>(this.headers);
        return Collections.unmodifiableMap(headers);
    }

    public synchronized String addMrcpHeader(String headerName, String value) {
        // The name must match a MrcpHeaderName constant exactly; the previous value or null is
        // returned.
        MrcpHeaderName header = MrcpHeaderName.valueOf(headerName);
        return headers.put(header, value);
    }

    public synchronized String removeMrcpHeader(String headerName) {
        MrcpHeaderName header = MrcpHeaderName.valueOf(headerName);
        return headers.remove(header);
    }

    public synchronized void removeAll() {
        headers.clear();
    }

}
