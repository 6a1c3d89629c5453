package com.syratec.telecom.asterisk.ami;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A packet of the Asterisk Manager Interface: "Key: Value" lines ended by an empty line. Keys are
 * looked up in any case.
 */
public abstract class AMIMessage {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /** The value of the key, or null. */
    public String get(String key) {
        // Keys are stored lower-case, so "ActionID" and "actionid" find the same value. A repeated
        // key keeps the last value.
        return fields.get(key.toLowerCase());
    }

    void set(String key, String value) {
        fields.put(key.toLowerCase(), value);
    }

    Map<String, String> fields() {
        return fields;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + fields;
    }
}
