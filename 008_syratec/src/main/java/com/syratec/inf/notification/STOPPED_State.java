/*
 * Terminal state: only stopped() is overridden, so every event is logged and ignored.
 */
package com.syratec.inf.notification;

/**
 * Stopped state
 * 
 *
 */
class STOPPED_State extends ReconnectState {

	public STOPPED_State(NotificationService ns) {
		super("STOPPED", ns);
	}
	
	@Override
	boolean stopped() {
		return true;
	}

}
