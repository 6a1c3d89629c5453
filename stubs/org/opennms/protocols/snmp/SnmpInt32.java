/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

public class SnmpInt32 implements SnmpSyntax {

    public static final byte ASNTYPE = 0x02;

    private final int value;

    public SnmpInt32(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public byte typeId() {
        return ASNTYPE;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
