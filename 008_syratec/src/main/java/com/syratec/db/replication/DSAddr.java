package com.syratec.db.replication;

/**
 * Where a database server runs: its host name and port, as the server itself reports them. Two
 * data sources with equal addresses are the same server.
 */
public class DSAddr {

    private final String hostname;
    private final int port;

    public DSAddr(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DSAddr)) {
            return false;
        }
        DSAddr other = (DSAddr) obj;
        // Host names are compared as plain text, so two different names for one server give
        // unequal addresses. hostname may be null.
        return port == other.port && java.util.Objects.equals(hostname, other.hostname);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so DSAddr works as a map or set key.
        return java.util.Objects.hash(hostname, port);
    }

    @Override
    public String toString() {
        return hostname + ":" + port;
    }
}
