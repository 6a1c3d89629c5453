/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import java.nio.charset.StandardCharsets;

public class SnmpOctetString implements SnmpSyntax {

    public static final byte ASNTYPE = 0x04;

    private final byte[] value;

    public SnmpOctetString(byte[] value) {
        this.value = value.clone();
    }

    @Override
    public byte typeId() {
        return ASNTYPE;
    }

    @Override
    public String toString() {
        return new String(value, StandardCharsets.ISO_8859_1);
    }
}
