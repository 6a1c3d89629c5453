/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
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
