/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

/**
 * The listener for traps on a port; no trap arrives here.
 */
public class SnmpTrapSession {

    private final SnmpTrapHandler handler;
    private final int port;
    private final InetAddress address;
    private volatile boolean closed;

    public SnmpTrapSession(SnmpTrapHandler handler, int port, InetAddress address) {
        this.handler = handler;
        this.port = port;
        this.address = address;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
