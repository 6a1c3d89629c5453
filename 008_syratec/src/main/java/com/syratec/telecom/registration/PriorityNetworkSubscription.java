package com.syratec.telecom.registration;

import com.syratec.telecom.NetworkListener;

/**
 * Lets one caller hold a single listener for priority network drops; setting a new one replaces
 * the old.
 */
public interface PriorityNetworkSubscription {
	/**
	 * Sets a network listener that will be notified when a priority network is dropped.
	 * @param l a network listener.
	 * @return previously registered listener or null if there was none registered
	 */
	NetworkListener setPriorityDroppedListener(NetworkListener l);
	/**
	 * Clears the listener set through setPriorityDroppedListener.
	 */
	void removePriorityDroppedListener();
}
