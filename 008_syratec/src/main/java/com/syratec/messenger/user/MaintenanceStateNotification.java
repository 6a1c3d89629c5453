/*
 * Turns a server maintenance state into a type 8 message for one recipient, or a broadcast when
 * selector is null. The host type is the body and the remaining time to start is a property.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceServerState;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class MaintenanceStateNotification {
	private static final int MSG_TYPE = 8;

	private MaintenanceStateNotification() {}
	
	static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		
		private final int timeout;
		
		Message(String selector, MaintenanceServerState state) {
			super(selector, MSG_TYPE, state.getHostType());
			// The remaining time is read once here, so the value sent is a snapshot taken at
			// construction. The state must not be null.
			timeout = state.getRemainingTimeToStart();
		}
		
		@Override
		protected void updateMessage(ObjectMessage message) throws JMSException {
			super.updateMessage(message);
			message.setIntProperty("mswTimeout", timeout);
		}
	}
	

}
