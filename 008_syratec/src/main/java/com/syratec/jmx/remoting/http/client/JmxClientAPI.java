/*
 * Exposes a remote MBean server as a local MBeanServerConnection proxy. Each proxied call becomes
 * a JmxCommand, is serialized with Java serialization, and is POSTed over OkHttp to the service's
 * root URL. The JmxResult that comes back is then either returned or rethrown. Connections come
 * from a fresh pool per connect, or from one shared pool when a system property asks for it.
 */
package com.syratec.jmx.remoting.http.client;

import com.syratec.jmx.remoting.http.impl.JmxCommand;
import com.syratec.jmx.remoting.http.impl.JmxResult;
import com.syratec.jmx.remoting.http.impl.JmxSerializer;
import com.syratec.jmx.remoting.http.impl.serializers.JmxJavaSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The client of JMX over HTTP: an MBeanServerConnection whose calls go as JmxCommand objects to
 * the JmxRemoteService of a server, which makes them on its platform MBean server.
 */
public class JmxClientAPI {

	/**
	 * Prefix of the system properties read here, for example "...useSharedConnectionPool".
	 */
	static final String PROPERTY_PREFIX = "com.syratec.jmx.remoting.http.client.";

	private static final JmxClientAPI INSTANCE = new JmxClientAPI();

	private final JmxSerializer serializer = new JmxJavaSerializer();
	/**
	 * Defaults are 5 idle connections kept for 5 minutes (300000 ms), unless the two system
	 * properties override them.
	 */
	private final JmxClientConnectionPool sharedConnectionPool = new JmxClientConnectionPool(
			Integer.getInteger(PROPERTY_PREFIX + "maxIdleConnections", 5),
			Long.getLong(PROPERTY_PREFIX + "keepAliveDurationMs", TimeUnit.MINUTES.toMillis(5)));

	public static JmxClientAPI instance() {
		return INSTANCE;
	}

	/** The pool that the connections share when the property ...useSharedConnectionPool is true. */
	public JmxClientConnectionPool getSharedConnectionPool() {
		return sharedConnectionPool;
	}

	/**
	 * @return the MBean server of the JMX-over-HTTP service at host:port; a call waits at most
	 *         timeoutSecs seconds for its answer
	 */
	public MBeanServerConnection connect(String host, int port, int timeoutSecs) {
		// The property is read on each connect, so it affects only connections made afterwards.
		ConnectionPool pool = Boolean.getBoolean(PROPERTY_PREFIX + "useSharedConnectionPool")
				? sharedConnectionPool.getPool() : new ConnectionPool();
		// callTimeout bounds the whole call, from connecting to reading the answer.
		OkHttpClient client = new OkHttpClient.Builder().connectionPool(pool)
				.callTimeout(timeoutSecs, TimeUnit.SECONDS).build();
		String url = "http://" + host + ":" + port + "/";
		MediaType type = MediaType.get(serializer.getHttpContentType());
		return (MBeanServerConnection) Proxy.newProxyInstance(MBeanServerConnection.class.getClassLoader(),
				new Class<?>[] {MBeanServerConnection.class}, (proxy, method, args) -> {
					// equals, hashCode and toString are answered locally by identity, with no HTTP
					// request.
					if (method.getDeclaringClass() == Object.class) {
						switch (method.getName()) {
						case "equals":
							return proxy == args[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						default:
							return "MBeanServerConnection[" + url + "]";
						}
					}
					// The signature is the declared parameter types, for example getAttribute
					// gives ["javax.management.ObjectName", "java.lang.String"].
					Class<?>[] types = method.getParameterTypes();
					String[] signature = new String[types.length];
					for (int i = 0; i < types.length; i++) {
						signature[i] = types[i].getName();
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					serializer.serialize(new JmxCommand(method.getName(), args, signature), body);
					Request request = new Request.Builder().url(url).post(RequestBody.create(type, body.toByteArray())).build();
					JmxResult result;
					try (Response response = client.newCall(request).execute()) {
						// Any status other than 200, or a missing body, fails the call before
						// anything is deserialized.
						if (response.code() != 200 || response.body() == null) {
							throw new IOException("JMX over HTTP at " + url + " answered " + response.code());
						}
						try (InputStream in = response.body().byteStream()) {
							result = (JmxResult) serializer.deserialize(in);
						}
					}
					if (!result.isSuccess()) {
						// The exception thrown on the server is rethrown here to the caller.
						throw (Throwable) result.getValue();
					}
					return result.getValue();
				});
	}
}
