/*
 * Sends a logger class name and level under type 7 with no to property. This differs from the type
 * 6 variant, which adds a recipient.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class SetLoggerLevelForAllUsersNotification {
	public static final int MSG_TYPE = 7;
	
	static class Message extends UserBaseNotificationMessage {
		
		private final String className;
		private final String level;

		public Message(String className, String level) {
			super(MSG_TYPE);
			this.className = className;
			this.level = level;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			// Neither value is checked here, so an unknown class name or level string is sent
			// exactly as given.
			message.setStringProperty("LOG_CLASS_NAME", className);
			message.setStringProperty("LOG_LEVEL", level);
			return message;
		}

	}	
}
