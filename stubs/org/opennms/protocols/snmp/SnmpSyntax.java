/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

/**
 * An SNMP value.
 */
public interface SnmpSyntax {

    /** The ASN.1 type of the value. */
    byte typeId();
}
