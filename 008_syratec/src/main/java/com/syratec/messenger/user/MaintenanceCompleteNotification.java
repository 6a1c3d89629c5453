/*
 * Broadcast maintenance message of type 111; the host type is its object body and no recipient
 * property is set.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

public class MaintenanceCompleteNotification {
	public static final int MSG_TYPE = 111;
	
	static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		public Message(MaintenanceHostType state) {
			super(MSG_TYPE, state);
		}
	}
}
