/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls.
 */
package org.mrcp4j;

/**
 * The state of a request told in a response or event (RFC 6787).
 */
public enum MrcpRequestState {
    PENDING,
    IN_PROGRESS,
    COMPLETE;

    @Override
    public String toString() {
        return name().replace('_', '-');
    }

    public static MrcpRequestState fromString(String s) {
        for (MrcpRequestState r : values()) {
            if (r.toString().equalsIgnoreCase(s)) {
                return r;
            }
        }
        throw new IllegalArgumentException("Unknown request state " + s);
    }
}
