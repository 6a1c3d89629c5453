/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.message.header;

/**
 * A header of an MRCP message.
 */
public class MrcpHeader {

    private final MrcpHeaderName name;
    private final String value;

    MrcpHeader(MrcpHeaderName name, String value) {
        this.name = name;
        this.value = value;
    }

    public MrcpHeaderName getHeaderName() {
        return name;
    }

    public String getValueString() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
