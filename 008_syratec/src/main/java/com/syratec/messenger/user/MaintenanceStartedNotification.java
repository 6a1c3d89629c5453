/*
 * Broadcast maintenance message of type 110 whose object body is the given host type, with no
 * recipient property.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

public class MaintenanceStartedNotification {
	public static final int MSG_TYPE = 110;

	private MaintenanceStartedNotification() {}
	
	public static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		public Message(MaintenanceHostType state) {
			super(MSG_TYPE, state);
		}
	}
}
