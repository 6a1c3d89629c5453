/*
 * Builds the notification that tells one recipient whether a disposition reset task succeeded; it
 * is a JMS message that carries properties only and has no body.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class CampaignDispositionResetNotification {
	/**
	 * This public type code is passed to the base class when the message is constructed.
	 */
	public static final int MSG_TYPE = 11;
	
	public static class Message extends UserBaseNotificationMessage {
		
		private final String to;
		private final boolean success;

		public Message(String to, boolean success) {
			super(MSG_TYPE);
			this.to = to;
			this.success = success;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			message.setStringProperty("to", to);
			// The outcome goes out as a boolean property named TASK_SUCCESS, next to the to
			// property.
			message.setBooleanProperty("TASK_SUCCESS", success);
			return message;
		}

	}	
}
