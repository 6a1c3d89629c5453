/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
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
