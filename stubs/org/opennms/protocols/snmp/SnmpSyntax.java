/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

/**
 * An SNMP value.
 */
public interface SnmpSyntax {

    /** The ASN.1 type of the value. */
    byte typeId();
}
