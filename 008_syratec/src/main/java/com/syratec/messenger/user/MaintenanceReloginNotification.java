/*
 * Builds a type 9 maintenance message for the recipient given as selector, or a broadcast when
 * selector is null. It adds a boolean isReloginForced property on top of the host-type body.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class MaintenanceReloginNotification {
	private static final int MSG_TYPE = 9;

	private MaintenanceReloginNotification() {}
	
	static class Message extends com.syratec.messenger.user.MaintenanceNotification.Message {
		private final boolean forced;
		
		/**
		 * The selector becomes the recipient value in the base class.
		 */
		Message(String selector, boolean forced, MaintenanceHostType state) {
			super(selector, MSG_TYPE, state);
			this.forced = forced;
		}
		
		@Override
		protected void updateMessage(ObjectMessage message) throws JMSException {
			super.updateMessage(message);
			message.setBooleanProperty("isReloginForced", forced);
		}
		
	}
}
