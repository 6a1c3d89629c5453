/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The listener for traps on a UDP port (of the local address, or of every address when that is
 * null): each v1 or v2 trap received is handed to the handler.
 */
public class SnmpTrapSession {

    private final SnmpTrapHandler handler;
    private final Snmp snmp;
    private volatile boolean closed;

    public SnmpTrapSession(SnmpTrapHandler handler, int port, InetAddress address) throws IOException {
        this.handler = handler;
        InetAddress local = address != null ? address : InetAddress.getByAddress(new byte[4]);
        this.snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(local, port)));
        snmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                received(event);
            }
        });
        snmp.listen();
    }

    private void received(CommandResponderEvent<?> event) {
        PDU pdu = event.getPDU();
        if (closed || !(event.getPeerAddress() instanceof UdpAddress)) {
            return;
        }
        UdpAddress from = (UdpAddress) event.getPeerAddress();
        SnmpOctetString community = new SnmpOctetString(event.getSecurityName());
        if (pdu.getType() == PDU.V1TRAP) {
            handler.snmpReceivedTrap(this, from.getInetAddress(), from.getPort(), community, new SnmpPduTrap((PDUv1) pdu));
        } else if (pdu.getType() == PDU.TRAP) {
            handler.snmpReceivedTrap(this, from.getInetAddress(), from.getPort(), community, new SnmpPduRequest(pdu));
        } else {
            return;
        }
        event.setProcessed(true);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        try {
            snmp.close();
        } catch (IOException e) {
            // the port is given up all the same
        }
    }
}
