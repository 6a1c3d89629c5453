/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A session to an agent. No agent is reached: a request sent ends, after the peer's timeout for
 * each try, with snmpTimeoutError to the default handler.
 */
public class SnmpSession {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SnmpSession-timer");
        t.setDaemon(true);
        return t;
    });

    private final SnmpPeer peer;
    private volatile SnmpHandler handler;
    private volatile boolean closed;

    public SnmpSession(SnmpPeer peer) {
        this.peer = peer;
    }

    public void setDefaultHandler(SnmpHandler handler) {
        this.handler = handler;
    }

    public void send(final SnmpPduPacket pdu) {
        long wait = (long) peer.getTimeout() * (peer.getRetries() + 1);
        TIMER.schedule(() -> {
            SnmpHandler h = handler;
            if (!closed && h != null) {
                h.snmpTimeoutError(this, pdu);
            }
        }, wait, TimeUnit.MILLISECONDS);
    }

    public void close() {
        closed = true;
    }
}
