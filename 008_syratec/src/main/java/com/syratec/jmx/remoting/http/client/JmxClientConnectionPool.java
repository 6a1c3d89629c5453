package com.syratec.jmx.remoting.http.client;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

/**
 * The HTTP connections that JMX-over-HTTP clients keep open to the servers.
 */
public class JmxClientConnectionPool {

	private final int maxIdleConnections;
	private final long keepAliveDurationMs;
	private final ConnectionPool pool;

	public JmxClientConnectionPool(int maxIdleConnections, long keepAliveDurationMs) {
		this.maxIdleConnections = maxIdleConnections;
		this.keepAliveDurationMs = keepAliveDurationMs;
		// OkHttp closes idle connections beyond the maximum, or idle longer than the keep-alive.
		this.pool = new ConnectionPool(maxIdleConnections, keepAliveDurationMs, TimeUnit.MILLISECONDS);
	}

	public int getMaxIdleConnections() {
		return maxIdleConnections;
	}

	/** @return how long an idle connection is kept, in milliseconds */
	public long getKeepAliveDuration() {
		return keepAliveDurationMs;
	}

	public int getConnectionCount() {
		// Counts connections both in use and idle.
		return pool.connectionCount();
	}

	public int getIdleConnectionCount() {
		return pool.idleConnectionCount();
	}

	public void evictIdleConnections() {
		// Closes only idle connections; those in use stay open.
		pool.evictAll();
	}

	ConnectionPool getPool() {
		return pool;
	}
}
