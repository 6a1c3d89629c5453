package com.syratec.discovery;

/**
 * Told by the host discovery when a host it subscribed for comes up or goes down.
 */
public interface HostDiscoveryListener {

	/**
	 * @param type the host types the listener subscribed for on this host (bits of the discovery's
	 *        host types)
	 */
	void notifyHostUp(String hostname, long type);

	/**
	 * type means the same as in notifyHostUp.
	 */
	void notifyHostDown(String hostname, long type);
}
