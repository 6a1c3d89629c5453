package com.syratec.cti.verint.datasources.impl;

/**
 * The HTTP connection settings of the Enterprise Manager clients: the most connections, the
 * connect and read timeouts and how long an idle connection is kept (ms).
 */
public class KeepAliveHttpClientPool {

    /**
     * All four values are kept as given. None is checked for zero or negative values.
     */
    private final int maxConnections;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final int keepAliveMs;

    public KeepAliveHttpClientPool(int maxConnections, int connectTimeoutMs, int readTimeoutMs, int keepAliveMs) {
        this.maxConnections = maxConnections;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.keepAliveMs = keepAliveMs;
    }

    @Override
    public String toString() {
        // Shown in the EM connection log line. All three times are in milliseconds.
        return "KeepAliveHttpClientPool[max=" + maxConnections + ", connect=" + connectTimeoutMs + "ms, read="
                + readTimeoutMs + "ms, keepAlive=" + keepAliveMs + "ms]";
    }
}
