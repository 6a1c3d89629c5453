package com.syratec.jmx;

import com.syratec.jmx.remoting.http.client.JmxClientAPI;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.JMX;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.security.auth.Subject;

/**
 * Reaches the MBeans of the servers through JMX over HTTP: each server's JmxRemoteService listens
 * at the port of the setting {@value #PORT_PROPERTY} (by default {@value #DEFAULT_PORT}).
 */
public class MBeanUtils {

	/**
	 * Read from the system properties on every connection, so a change applies to connections made
	 * after it.
	 */
	public static final String PORT_PROPERTY = "com.syratec.jmx.remoting.http.server.httpPort";
	public static final int DEFAULT_PORT = 8180;
	/**
	 * The wait of a call in seconds when the caller gives none.
	 */
	private static final int DEFAULT_TIMEOUT_SECS = 60;

	private static final MBeanUtils INSTANCE = new MBeanUtils();

	public static MBeanUtils get() {
		return INSTANCE;
	}

	public MBeanServer getMBeanServerThis() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	public static JMXConnector connectToJMXServer(String host) throws IOException {
		return connectToJMXServer(host, DEFAULT_TIMEOUT_SECS);
	}

	/** @return a connector to the JMX server of the host, whose calls wait at most timeoutSecs seconds */
	public static JMXConnector connectToJMXServer(String host, int timeoutSecs) throws IOException {
		// Nothing is sent here: the proxy only builds requests, so an unreachable host shows up at
		// the first call.
		return new HttpJmxConnector(host, connection(host, timeoutSecs));
	}

	/** @return a proxy of the MBean behind the connector */
	public static <T> T getInterface(JMXConnector connector, String objectName, Class<T> iface) throws IOException {
		// A malformed name throws IllegalArgumentException, not MalformedObjectNameException.
		return JMX.newMBeanProxy(connector.getMBeanServerConnection(), objectName(objectName), iface);
	}

	public static <T> T getInterface(String host, String objectName, Class<T> iface) {
		return getInterface(host, objectName, iface, DEFAULT_TIMEOUT_SECS);
	}

	public static <T> T getInterface(String host, ObjectName objectName, Class<T> iface) {
		// Takes a parsed name, so no IllegalArgumentException from parsing can come from here.
		return JMX.newMBeanProxy(connection(host, DEFAULT_TIMEOUT_SECS), objectName, iface);
	}

	/**
	 * @return a proxy of the MBean on the host, whose calls wait at most timeoutSecs seconds;
	 *         failures reach the caller unchecked
	 */
	public static <T> T getInterface(String host, String objectName, Class<T> iface, int timeoutSecs) {
		return JMX.newMBeanProxy(connection(host, timeoutSecs), objectName(objectName), iface);
	}

	/** Same as the static getInterface, on the instance (which tests can replace). */
	public <T> T getInterfaceThis(String host, String objectName, Class<T> iface, int timeoutSecs) {
		return getInterface(host, objectName, iface, timeoutSecs);
	}

	/** Calls an operation of an MBean on the host. */
	public static Object invoke(String host, String objectName, String operation, Object[] params, String[] signature)
			throws Exception {
		// Each call builds a new connection proxy, and without the shared pool property also a new
		// HTTP connection pool.
		return connection(host, DEFAULT_TIMEOUT_SECS).invoke(objectName(objectName), operation, params, signature);
	}

	private static MBeanServerConnection connection(String host, int timeoutSecs) {
		return JmxClientAPI.instance().connect(host, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT), timeoutSecs);
	}

	private static ObjectName objectName(String objectName) {
		try {
			return new ObjectName(objectName);
		} catch (MalformedObjectNameException e) {
			// Unchecked so that the overloads without a throws clause can pass it on.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** A JMX connector over the HTTP connection (which needs no connecting nor closing). */
	private static final class HttpJmxConnector implements JMXConnector {
		private final String host;
		private final MBeanServerConnection connection;

		HttpJmxConnector(String host, MBeanServerConnection connection) {
			this.host = host;
			this.connection = connection;
		}

		/**
		 * connect and close do nothing: every call is its own HTTP request, so nothing stays open
		 * between calls.
		 */
		@Override
		public void connect() {
		}

		@Override
		public void connect(Map<String, ?> env) {
		}

		@Override
		public MBeanServerConnection getMBeanServerConnection() {
			return connection;
		}

		@Override
		public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) {
			return connection;
		}

		@Override
		public void close() {
		}

		@Override
		public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
			// Listeners cannot be added, since connection notifications are never sent.
			throw new UnsupportedOperationException("JMX over HTTP sends no notifications");
		}

		@Override
		public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
			// No listener can ever have been added, so removing always fails.
			throw new ListenerNotFoundException();
		}

		@Override
		public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback)
				throws ListenerNotFoundException {
			throw new ListenerNotFoundException();
		}

		@Override
		public String getConnectionId() {
			// The id holds the host only, not the port.
			return "http://" + host;
		}
	}
}
