package com.syratec.inf.notification;

/**
 * Receives notifications about the JMS server of a domain going down and coming back up.
 */
public interface JMSConnectionListener {
	
	/**
	 * Called with the id of the domain whose JMS server went down.
	 */
	void onServerDown(Long domainId);
	
	void onServerUp(Long domainId);
	
}
