/*
 * Sends one recipient a switch to the primary domain host, with the reason as a string property.
 * The message has the same shape as the backup-host one; only the type code, 5, differs.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class SwitchedToPrimaryDomainHostNotification {
	private static final int MSG_TYPE = 5;
	
	public static class Message extends UserBaseNotificationMessage {
		
		private final String to;
		private final String reason;

		public Message(String to, String reason) {
			super(MSG_TYPE);
			this.to = to;
			this.reason = reason;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			message.setStringProperty("to", to);
			// The reason is passed through as free text with no check or default.
			message.setStringProperty("reason", reason);
			return message;
		}

	}	
}
