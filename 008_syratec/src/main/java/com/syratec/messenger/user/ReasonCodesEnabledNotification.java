/*
 * Sends whether reason codes are enabled as a single boolean property under type 3, with no to
 * property and no body.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class ReasonCodesEnabledNotification {
	public static final int MSG_TYPE = 3;
	
	static class Message extends UserBaseNotificationMessage {
		
		private final boolean reasonCodesEnabled;

		public Message(boolean reasonCodesEnabled) {
			super(MSG_TYPE);
			this.reasonCodesEnabled = reasonCodesEnabled;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message msg = session.createMessage();
			// The property name REASON_CODES_STATE is the key receivers must look up.
			msg.setBooleanProperty("REASON_CODES_STATE", reasonCodesEnabled);
			return msg;
		}

	}	
}
