/*
 * Carries the same LOG_CLASS_NAME and LOG_LEVEL properties as the all-users message, plus a to
 * property that addresses one recipient, under type 6.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

class SetLoggerLevelForUserNotification {
	private static final int MSG_TYPE = 6;
	
	static class Message extends UserBaseNotificationMessage {
		
		private final String to;
		private final String className;
		private final String level;

		public Message(String to, String className, String level) {
			super(MSG_TYPE);
			this.to = to;
			this.className = className;
			this.level = level;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			// The to property is set unconditionally; unlike the maintenance messages, there is no
			// broadcast path for a missing recipient.
			message.setStringProperty("to", to);
			message.setStringProperty("LOG_CLASS_NAME", className);
			message.setStringProperty("LOG_LEVEL", level);
			return message;
		}

	}	
}
