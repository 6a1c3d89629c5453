/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;

/**
 * An SNMP v1 trap PDU.
 */
public class SnmpPduTrap implements SnmpSyntax {

    private final PDUv1 pdu;
    private final SnmpVarBind[] varBinds;

    /** The trap SNMP4J received. */
    SnmpPduTrap(PDUv1 pdu) {
        this.pdu = pdu;
        this.varBinds = SnmpVarBind.of(pdu);
    }

    public Object getAgentAddress() {
        return pdu.getAgentAddress();
    }

    public SnmpObjectId getEnterprise() {
        return new SnmpObjectId(pdu.getEnterprise().toDottedString());
    }

    public int getGeneric() {
        return pdu.getGenericTrap();
    }

    public int getSpecific() {
        return pdu.getSpecificTrap();
    }

    public long getTimeStamp() {
        return pdu.getTimestamp();
    }

    public int getLength() {
        return varBinds.length;
    }

    public SnmpVarBind getVarBindAt(int i) {
        return varBinds[i];
    }

    @Override
    public byte typeId() {
        return (byte) PDU.V1TRAP;
    }
}
