/*
 * Gets and sets a flag for PSTN round-robin.
 */
package com.syratec.telecom.registration.core;

public interface VirtualChannelsManager {
	
	public void setPstnRoundRobin(boolean b);

	public boolean isPstnRoundRobin();
	
}
