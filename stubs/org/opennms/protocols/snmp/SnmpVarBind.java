/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * A name (object identifier) with its value.
 */
public class SnmpVarBind {

    private final SnmpObjectId name;
    private final SnmpSyntax value;

    public SnmpVarBind(String name) {
        this(new SnmpObjectId(name));
    }

    public SnmpVarBind(SnmpObjectId name) {
        this(name, null);
    }

    private SnmpVarBind(SnmpObjectId name, SnmpSyntax value) {
        this.name = name;
        this.value = value;
    }

    /** The bindings of a PDU SNMP4J received. */
    static SnmpVarBind[] of(PDU pdu) {
        SnmpVarBind[] vbs = new SnmpVarBind[pdu.size()];
        for (int i = 0; i < vbs.length; i++) {
            VariableBinding vb = pdu.get(i);
            vbs[i] = new SnmpVarBind(new SnmpObjectId(vb.getOid().toDottedString()), value(vb.getVariable()));
        }
        return vbs;
    }

    private static SnmpSyntax value(final Variable v) {
        switch (v.getSyntax()) {
        case SMIConstants.SYNTAX_INTEGER:
            return new SnmpInt32(v.toInt());
        case SMIConstants.SYNTAX_OCTET_STRING:
            return new SnmpOctetString(((OctetString) v).getValue());
        case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
            return new SnmpObjectId(((OID) v).toDottedString());
        // Other types keep only typeId and toString here, unlike JoeSNMP, which has a class for
        // each, such as SnmpCounter32.
        default:
            // counters, gauges, time ticks (as numbers), addresses, null and the v2 exceptions
            // such as endOfMibView keep their ASN.1 type
            return new SnmpSyntax() {
                @Override
                public byte typeId() {
                    return (byte) v.getSyntax();
                }

                @Override
                public String toString() {
                    return v instanceof UnsignedInteger32 ? String.valueOf(v.toLong()) : v.toString();
                }
            };
        }
    }

    public SnmpObjectId getName() {
        return name;
    }

    public SnmpSyntax getValue() {
        return value;
    }
}
