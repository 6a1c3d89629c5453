/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import org.snmp4j.PDU;

/**
 * A request (GET 160, GETNEXT 161) or response PDU.
 */
public class SnmpPduRequest extends SnmpPduPacket {

    private int errorStatus;
    private int errorIndex;

    public SnmpPduRequest(int command, SnmpVarBind[] varBinds) {
        super(command, varBinds);
    }

    /** The PDU SNMP4J received. */
    SnmpPduRequest(PDU pdu) {
        super(pdu.getType() & 0xff, SnmpVarBind.of(pdu));
        setRequestId(pdu.getRequestID().getValue());
        errorStatus = pdu.getErrorStatus();
        errorIndex = pdu.getErrorIndex();
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getErrorIndex() {
        return errorIndex;
    }
}
