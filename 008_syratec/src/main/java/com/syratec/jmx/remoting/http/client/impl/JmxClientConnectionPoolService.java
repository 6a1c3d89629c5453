/*
 * Exposes the shared JMX-over-HTTP client connection pool as an MBean, with two read-only
 * attributes for its idle-connection limit and keep-alive, an operation that reports connection
 * counts and an operation that evicts idle connections. Each method asks jmxClient for the shared
 * pool again on every call, so a client set through setJmxClient affects every later call. The
 * useSharedConnectionPool flag is read once at construction and only published; no shown method
 * consults it.
 */
package com.syratec.jmx.remoting.http.client.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.remoting.http.client.JmxClientAPI;
import com.syratec.jmx.remoting.http.client.JmxClientConnectionPool;
import com.syratec.service.annotations.VccService;

@VccService(name = JmxClientConnectionPoolService.SERVICE_NAME)
@MBean(objectName = JmxClientConnectionPoolService.OBJECT_NAME, description = "JMX Client Connection Pool statistics")
public class JmxClientConnectionPoolService {
    static final String SERVICE_NAME = "JmxClientConnectionPool";
    static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

    /**
     * Starts as the process-wide client instance; the package-private setJmxClient below is the
     * only way to replace it.
     */
    private JmxClientAPI jmxClient = JmxClientAPI.instance();

    @MBeanFieldAttribute
    final boolean useSharedConnectionPool = Boolean.getBoolean("com.syratec.jmx.remoting.http.client.useSharedConnectionPool");

    @MBeanAttribute
    public int getMaxIdleConnections() {
        return jmxClient.getSharedConnectionPool().getMaxIdleConnections();
    }

    @MBeanAttribute
    public long getKeepAliveDurationMs() {
        return jmxClient.getSharedConnectionPool().getKeepAliveDuration();
    }

    @MBeanOperation(description = "Show statistics for JMX Client Connection Pool", impactType = MBeanOperation.ImpactType.INFO)
    public String showStatistics() {
        JmxClientConnectionPool pool = jmxClient.getSharedConnectionPool();
        // Builds the JSON text by concatenation, e.g. 3 connections with 1 idle gives
        // {"connectionCount": 3, "idleConnectionCount": 1}.
        return "{\"connectionCount\": " + pool.getConnectionCount() +
                ", \"idleConnectionCount\": " + pool.getIdleConnectionCount() + "}";
    }

    @MBeanOperation(description = "Evict all idle connections from the pool", impactType = MBeanOperation.ImpactType.ACTION)
    public String evictIdleConnections() {
        jmxClient.getSharedConnectionPool().evictIdleConnections();
        return "Done";
    }

    void setJmxClient(JmxClientAPI jmxClient) {
        this.jmxClient = jmxClient;
    }
}
