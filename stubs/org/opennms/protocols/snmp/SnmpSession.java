/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A session to an agent, on a UDP port of its own. A request sent goes to the peer; the response,
 * or a timeout once the peer's timeout has passed for each try, is told to the default handler.
 */
public class SnmpSession {

    private final SnmpPeer peer;
    private final Snmp snmp;
    private volatile SnmpHandler handler;
    private volatile boolean closed;

    public SnmpSession(SnmpPeer peer) throws IOException {
        this.peer = peer;
        this.snmp = new Snmp(new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public void setDefaultHandler(SnmpHandler handler) {
        this.handler = handler;
    }

    /** Sends the request (its command and the names of its bindings) with the peer's settings. */
    public void send(final SnmpPduPacket pdu) {
        SnmpParameters parms = peer.getParameters();
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(peer.getPeer(), peer.getPort()),
                new OctetString(parms.getReadCommunity()));
        target.setVersion(parms.getVersion());
        target.setTimeout(peer.getTimeout());
        target.setRetries(peer.getRetries());

        PDU request = parms.getVersion() == SnmpConstants.version1 ? new PDUv1() : new PDU();
        request.setType(pdu.getCommand());
        for (int i = 0; i < pdu.getLength(); i++) {
            request.add(new VariableBinding(new OID(pdu.getVarBindAt(i).getName().getIdentifiers())));
        }

        ResponseListener listener = new ResponseListener() {
            @Override
            public <A extends Address> void onResponse(ResponseEvent<A> event) {
                snmp.cancel(event.getRequest(), this);
                SnmpHandler h = handler;
                if (closed || h == null) {
                    return;
                }
                if (event.getError() != null) {
                    h.snmpInternalError(SnmpSession.this, -1, pdu);
                } else if (event.getResponse() == null) {
                    h.snmpTimeoutError(SnmpSession.this, pdu);
                } else {
                    // the response carries the id the caller gave its request
                    SnmpPduRequest response = new SnmpPduRequest(event.getResponse());
                    response.setRequestId(pdu.getRequestId());
                    h.snmpReceivedPdu(SnmpSession.this, response.getCommand(), response);
                }
            }
        };
        try {
            snmp.send(request, target, null, listener);
        } catch (IOException e) {
            SnmpHandler h = handler;
            if (h != null) {
                h.snmpInternalError(this, -1, pdu);
            }
        }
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
