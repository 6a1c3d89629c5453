/*
 * Broadcast maintenance message of type 109 that carries only the host type as its object body and
 * has no recipient property.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

public class MaintenanceCancelNotification {
	public static final int MSG_TYPE = 109;

	private MaintenanceCancelNotification() {}
	
	static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		Message(MaintenanceHostType state) {
			super(MSG_TYPE, state);
		}
	}
}
