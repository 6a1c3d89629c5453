/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

public class SnmpParameters {

    private int version;
    private String readCommunity;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setReadCommunity(String readCommunity) {
        this.readCommunity = readCommunity;
    }
}
