/*
 * A host name and port kept as one value, where equality and the hash both cover the two fields,
 * and toString gives "host:port".
 */
package com.syratec.tts;

import java.io.Serializable;
import java.util.Objects;

/**
 * A database node: host name and port; equal when both are.
 */
public class Host implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;

    public Host(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Host)) {
            return false;
        }
        Host other = (Host) o;
        // The host may be null: Objects.equals makes two null hosts equal when the ports match.
        return port == other.port && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
