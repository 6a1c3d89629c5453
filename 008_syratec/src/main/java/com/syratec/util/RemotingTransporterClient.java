package com.syratec.util;

import org.jboss.remoting.transporter.TransporterClient;

/**
 * Typed access to JBoss Remoting transporter clients: proxies of an interface whose calls go to
 * the object a TransporterServer exposes at a locator URI (e.g. {@code socket://host:4446}).
 */
public final class RemotingTransporterClient {

	private RemotingTransporterClient() {
	}

	/** A proxy of the interface calling the server at the URI. */
	public static <T> T createTransporterClient(String locatorUri, Class<T> type) throws Exception {
		// A proxy can implement only interfaces, so a class is refused here before any connection
		// is made.
		if (!type.isInterface())
			throw new IllegalArgumentException(type + " is not an interface");
		// The cast checks the returned proxy against the requested type.
		return type.cast(TransporterClient.createTransporterClient(locatorUri, type));
	}

	/** Disconnects a proxy made by {@link #createTransporterClient}; null is ignored. */
	public static void destroyTransporterClient(Object client) {
		if (client != null)
			TransporterClient.destroyTransporterClient(client);
	}
}
