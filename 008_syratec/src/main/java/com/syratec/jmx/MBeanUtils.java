package com.syratec.jmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Reaches the MBeans of the servers: those of this host in the platform MBean server, those of
 * other hosts through a JMX connector (RMI, at the port of the setting {@value #PORT_PROPERTY},
 * by default {@value #DEFAULT_PORT}; a server serves it when started with
 * {@code -Dcom.sun.management.jmxremote.port=PORT}).
 */
public class MBeanUtils {

	public static final String PORT_PROPERTY = "vcc.jmx.port";
	public static final int DEFAULT_PORT = 1099;
	private static final int DEFAULT_TIMEOUT_SECS = 30;

	private static final MBeanUtils INSTANCE = new MBeanUtils();
	private static final ExecutorService connectors = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "MBeanUtils.connect");
		t.setDaemon(true);
		return t;
	});

	public static MBeanUtils get() {
		return INSTANCE;
	}

	public MBeanServer getMBeanServerThis() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	public static JMXConnector connectToJMXServer(String host) throws IOException {
		return connectToJMXServer(host, DEFAULT_TIMEOUT_SECS);
	}

	/** Connects to the JMX server of the host, waiting at most timeoutSecs seconds. */
	public static JMXConnector connectToJMXServer(String host, int timeoutSecs) throws IOException {
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":"
				+ Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT) + "/jmxrmi");
		Future<JMXConnector> connecting = connectors.submit(() -> JMXConnectorFactory.connect(url));
		try {
			return connecting.get(timeoutSecs, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			connecting.cancel(true);
			throw new IOException("No JMX connection to " + url + " within " + timeoutSecs + " s");
		} catch (ExecutionException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while connecting to " + url, e);
		}
	}

	/** @return a proxy of the MBean behind the connector */
	public static <T> T getInterface(JMXConnector connector, String objectName, Class<T> iface) throws IOException {
		return JMX.newMBeanProxy(connector.getMBeanServerConnection(), objectName(objectName), iface);
	}

	public static <T> T getInterface(String host, String objectName, Class<T> iface) {
		return getInterface(host, objectName, iface, DEFAULT_TIMEOUT_SECS);
	}

	/**
	 * @return a proxy of the MBean on the host; each call connects to the host (waiting at most
	 *         timeoutSecs seconds), calls the MBean and closes the connection. Failures reach the
	 *         caller unchecked.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getInterface(String host, String objectName, Class<T> iface, int timeoutSecs) {
		ObjectName name = objectName(objectName);
		if (isThisHost(host)) {
			return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), name, iface);
		}
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return iface.getSimpleName() + "[" + host + ", " + name + "]";
				}
			}
			try (JMXConnector connector = connectToJMXServer(host, timeoutSecs)) {
				return method.invoke(JMX.newMBeanProxy(connector.getMBeanServerConnection(), name, iface), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** Calls an operation of an MBean on the host. */
	public static Object invoke(String host, String objectName, String operation, Object[] params, String[] signature)
			throws Exception {
		if (isThisHost(host)) {
			return ManagementFactory.getPlatformMBeanServer().invoke(objectName(objectName), operation, params, signature);
		}
		try (JMXConnector connector = connectToJMXServer(host)) {
			MBeanServerConnection connection = connector.getMBeanServerConnection();
			return connection.invoke(objectName(objectName), operation, params, signature);
		}
	}

	private static ObjectName objectName(String objectName) {
		try {
			return new ObjectName(objectName);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static boolean isThisHost(String host) {
		if (host.equals("localhost")) {
			return true;
		}
		try {
			InetAddress local = InetAddress.getLocalHost();
			return host.equalsIgnoreCase(local.getHostName()) || host.equalsIgnoreCase(local.getCanonicalHostName());
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
