/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

/**
 * A PDU: its command, request id and variable bindings.
 */
public abstract class SnmpPduPacket implements SnmpSyntax {

    private final int command;
    private int requestId;
    private final SnmpVarBind[] varBinds;

    protected SnmpPduPacket(int command, SnmpVarBind[] varBinds) {
        this.command = command;
        this.varBinds = varBinds == null ? new SnmpVarBind[0] : varBinds.clone();
    }

    public int getCommand() {
        return command;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /** The number of variable bindings. */
    public int getLength() {
        return varBinds.length;
    }

    public SnmpVarBind getVarBindAt(int i) {
        return varBinds[i];
    }

    @Override
    public byte typeId() {
        return (byte) command;
    }
}
