/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

/**
 * Told of the end of each request of a session.
 */
public interface SnmpHandler {

    void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu);

    void snmpInternalError(SnmpSession session, int err, SnmpSyntax pdu);

    void snmpTimeoutError(SnmpSession session, SnmpSyntax pdu);
}
