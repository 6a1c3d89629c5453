/*
 * Stand-in for the SNMP library org.opennms.protocols.snmp (JoeSNMP): no registry serves it. Only
 * the members the project calls. It hands its requests and its trap port on to SNMP4J
 * (org.snmp4j), which speaks SNMP over UDP with the agents and the senders of traps.
 */
package org.opennms.protocols.snmp;

/**
 * An object identifier, e.g. .1.3.6.1.2.1.
 */
public class SnmpObjectId implements SnmpSyntax {

    public static final byte ASNTYPE = 0x06;

    private int[] ids;

    public SnmpObjectId(String oid) {
        String s = oid.startsWith(".") ? oid.substring(1) : oid;
        String[] parts = s.isEmpty() ? new String[0] : s.split("\\.");
        ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i]);
        }
    }

    public SnmpObjectId(SnmpObjectId other) {
        ids = other.ids.clone();
    }

    public int[] getIdentifiers() {
        return ids.clone();
    }

    public void setIdentifiers(int[] ids) {
        this.ids = ids.clone();
    }

    /** Negative, zero or positive as this identifier sorts before, at or after the other. */
    public int compare(SnmpObjectId other) {
        int n = Math.min(ids.length, other.ids.length);
        for (int i = 0; i < n; i++) {
            if (ids[i] != other.ids[i]) {
                return ids[i] < other.ids[i] ? -1 : 1;
            }
        }
        return Integer.compare(ids.length, other.ids.length);
    }

    @Override
    public byte typeId() {
        return ASNTYPE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append('.').append(id);
        }
        return sb.toString();
    }
}
