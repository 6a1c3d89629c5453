/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

/**
 * An SNMP v1 trap PDU.
 */
public class SnmpPduTrap implements SnmpSyntax {

    private SnmpVarBind[] varBinds = new SnmpVarBind[0];

    public Object getAgentAddress() {
        return null;
    }

    public SnmpObjectId getEnterprise() {
        return null;
    }

    public int getGeneric() {
        return 0;
    }

    public int getSpecific() {
        return 0;
    }

    public long getTimeStamp() {
        return 0;
    }

    public int getLength() {
        return varBinds.length;
    }

    public SnmpVarBind getVarBindAt(int i) {
        return varBinds[i];
    }

    @Override
    public byte typeId() {
        return (byte) 0xa4;
    }
}
