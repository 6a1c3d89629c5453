/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens channels to MRCP servers.
 */
public class MrcpProvider {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Connects to the server's MRCP port for the channel the SDP answer named.
     *
     * @param protocol only "TCP/MRCPv2" is served
     */
    public MrcpChannel createChannel(String channelId, InetAddress host, int port, String protocol) throws IOException {
        if (!"TCP/MRCPv2".equalsIgnoreCase(protocol)) {
            throw new IOException("Unsupported MRCP transport " + protocol);
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        return new MrcpChannel(channelId, socket);
    }
}
