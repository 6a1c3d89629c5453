/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

/**
 * A request (GET 160, GETNEXT 161) or response PDU.
 */
public class SnmpPduRequest extends SnmpPduPacket {

    private int errorStatus;
    private int errorIndex;

    public SnmpPduRequest(int command, SnmpVarBind[] varBinds) {
        super(command, varBinds);
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getErrorIndex() {
        return errorIndex;
    }
}
