/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls.
 */
package org.mrcp4j;

/**
 * MRCPv2 request methods (RFC 6787), written in the protocol as the name with '-' for '_'.
 */
public enum MrcpMethodName {
    SPEAK,
    STOP,
    PAUSE,
    RESUME,
    DEFINE_GRAMMAR,
    RECOGNIZE,
    START_INPUT_TIMERS;

    /** The name on the wire, e.g. DEFINE-GRAMMAR. */
    @Override
    public String toString() {
        return name().replace('_', '-');
    }
}
