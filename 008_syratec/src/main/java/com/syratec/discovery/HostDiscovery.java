package com.syratec.discovery;

import com.syratec.inf.interfaces.HostDiscoveryException;

/**
 * Subscriptions to the host discovery for other parts of the server.
 */
public interface HostDiscovery {

	/**
	 * Subscribes the listener to the call server (CS) host of the given name.
	 */
	void subscribeCS(String hostname, HostDiscoveryListener requestor) throws HostDiscoveryException;
}
