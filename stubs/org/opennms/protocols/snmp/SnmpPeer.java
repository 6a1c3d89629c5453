/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

import org.snmp4j.mp.SnmpConstants;

/**
 * The agent a session talks to: address, port, timeout (ms) and retries.
 */
public class SnmpPeer {

    private final InetAddress peer;
    private final SnmpParameters parameters = new SnmpParameters();
    private int port = SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;
    private int timeout = 8000;
    private int retries = 3;

    public SnmpPeer(InetAddress peer) {
        this.peer = peer;
    }

    public InetAddress getPeer() {
        return peer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public SnmpParameters getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return peer + ":" + port;
    }
}
