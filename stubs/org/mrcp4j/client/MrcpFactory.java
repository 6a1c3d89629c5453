/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.client;

/**
 * Makes MRCP providers.
 */
public class MrcpFactory {

    public static MrcpFactory newInstance() {
        return new MrcpFactory();
    }

    public MrcpProvider createProvider() {
        return new MrcpProvider();
    }
}
