/*
 * Waits for the connection to return. Messages are logged and dropped, onConnected starts JMS for
 * the domains and moves to CONNECTED, and stop moves to STOPPED without cleanup.
 */
package com.syratec.inf.notification;

/**
 * Disconnected State
 * 
 *
 */
class DISCONNECTED_State extends ReconnectState {

	DISCONNECTED_State(NotificationService ns) {
		super("DISCONNECTED", ns);
	}

	/**
	 *
	 * @return CONNECTED state
	 */
	@Override
	ReconnectState onConnected() {
		ns().startJMSForDomains();
		return new CONNECTED_State(ns());
	}

	@Override
	ReconnectState onStop() {
		return new STOPPED_State(ns());
	}

	@Override
	ReconnectState onMessage(Long domainId, NotificationMessage msg) {
		ns().log.debug("Will not send message for domain " + domainId + " as JMS is disconnected");
		return this;
	}

}
