package com.syratec.telecom.asterisk.ami;

/**
 * An event the manager sends ("Event: Name" and its fields).
 */
public class AMIEvent extends AMIMessage {

    public String getName() {
        return get("event");
    }

    /** The value of the key as a number, or null when it is missing or not a number. */
    public Integer getAsInt(String key) {
        String v = get(key);
        if (v == null) {
            return null;
        }
        try {
            // " 42 " gives 42. "4.2" or a value past the int range gives null.
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
