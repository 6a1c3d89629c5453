package com.syratec.telecom.registration.core;

import com.syratec.telecom.registration.core.clientwrappers.CoreWrapper;

/**
 * interface which represents the abstraction for connection state manager.
 */
public interface ConnectionManager {

	/**
	 * callback method to be called when (perhaps) a connection is lost
	 * @param wrap a channel wrapper
	 */
	void reportConnectionLost(CoreWrapper wrap);

	/**
	 * reports a controller (carried on by a wrapper) that a connection seems to get up again
	 * @param wrap  a channel given wrapper
	 */
	void reportConnectionPresent(CoreWrapper wrap);
}
