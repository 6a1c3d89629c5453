/*
 * Builds and tears down JBoss Remoting clients. createProxyClient wraps a transporter client in a
 * dynamic proxy whose handler is RemoteInvocationHandler. destroyRemotingClient unwraps that proxy
 * again before destroying the client. The locator helpers build the RMI URLs that are passed in.
 */
package com.syratec.telecom.registration;

import java.lang.reflect.Proxy;

import org.jboss.remoting.transporter.TransporterClient;
import org.slf4j.Logger;

public class RemotingUtils {

	public static class RemotingException extends Exception {
		public RemotingException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final static String CORE_REMOTING_PARAMS = "/?timeout=2000000000";
	private final static String TS_REMOTING_PARAMS = "/?timeout=2000000000";

	/**
	 * Any failure while creating the client or the proxy comes back as a RemotingException, with
	 * the original exception as its cause.
	 */
	@SuppressWarnings("unchecked")
	static public <TClient> TClient createProxyClient(String locator, Class<TClient> clazz
			, Logger log) throws
			RemotingException {
		try {
			Object client = TransporterClient.createTransporterClient(locator, clazz);
			return (TClient) Proxy.newProxyInstance(clazz.getClassLoader()
					, new Class[]{clazz}, new RemoteInvocationHandler(client, log));
		} catch (Exception e) {
			throw new RemotingException("Just can't", e);
		}
	}

	@SuppressWarnings("unchecked")
	static public void destroyRemotingClient(Object remote) {
		Object client = remote;
		// A null argument is ignored, so callers may pass a client that was never started.
		if (remote == null) return;
		// The transporter client, not the proxy, must reach destroyTransporterClient, so the
		// target is taken back out of a RemoteInvocationHandler.
		if (Proxy.isProxyClass(client.getClass())) {
			Object handler = Proxy.getInvocationHandler(client);
			if (handler instanceof RemoteInvocationHandler) {
				RemoteInvocationHandler rih = (RemoteInvocationHandler) handler;
				client = rih.getTarget();
			}
		}
		TransporterClient.destroyTransporterClient(client);
	}

	static public String locatorToTS(String host, int basePort, int portOffset) {
	   return "rmi://" + host + ":" + (basePort + portOffset) + TS_REMOTING_PARAMS;
	}

	static public String locatorToCS(String host, int basePort, int portOffset) {
		return "rmi://" + host + ":" + (basePort + portOffset) + CORE_REMOTING_PARAMS;
	}
}
