/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls.
 */
package org.mrcp4j.message.header;

/**
 * MRCPv2 header names (RFC 6787), written in the protocol in title case with '-' for '_'.
 */
public enum MrcpHeaderName {
    CHANNEL_IDENTIFIER,
    COMPLETION_CAUSE,
    CANCEL_IF_QUEUE,
    CONFIDENCE_THRESHOLD,
    SENSITIVITY_LEVEL,
    N_BEST_LIST_LENGTH,
    NO_INPUT_TIMEOUT,
    RECOGNITION_TIMEOUT,
    SPEECH_COMPLETE_TIMEOUT,
    SPEECH_INCOMPLETE_TIMEOUT,
    START_INPUT_TIMERS,
    INPUT_TYPE,
    CONTENT_TYPE,
    CONTENT_ID,
    CONTENT_LENGTH;

    /** The name on the wire, e.g. No-Input-Timeout. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : name().split("_")) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    public MrcpHeader createHeader(String value) {
        return new MrcpHeader(this, value);
    }

    /** The header of a wire name, any case; null for a header not known here. */
    public static MrcpHeaderName fromString(String name) {
        for (MrcpHeaderName h : values()) {
            if (h.toString().equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }
}
