/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

/**
 * Told of the traps a trap session receives.
 */
public interface SnmpTrapHandler {

    void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent, int port, SnmpOctetString community,
            SnmpPduPacket pdu);

    void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent, int port, SnmpOctetString community,
            SnmpPduTrap pdu);

    void snmpTrapSessionError(SnmpTrapSession session, int error, Object ref);
}
