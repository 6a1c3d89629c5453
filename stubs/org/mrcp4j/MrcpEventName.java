/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls.
 */
package org.mrcp4j;

/**
 * MRCPv2 events (RFC 6787), written in the protocol as the name with '-' for '_'.
 */
public enum MrcpEventName {
    SPEAK_COMPLETE,
    SPEECH_MARKER,
    RECOGNITION_COMPLETE,
    START_OF_INPUT;

    @Override
    public String toString() {
        return name().replace('_', '-');
    }

    /** The event of a wire name, or null for an event not known here. */
    public static MrcpEventName fromString(String name) {
        for (MrcpEventName e : values()) {
            if (e.toString().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
