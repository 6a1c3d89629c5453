/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. The gateways it talks to are devices: this stand-in sends
 * nothing on the network, so every request ends in a timeout and no trap arrives.
 */
package org.opennms.protocols.snmp;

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
        this.name = name;
        this.value = null;
    }

    public SnmpObjectId getName() {
        return name;
    }

    public SnmpSyntax getValue() {
        return value;
    }
}
