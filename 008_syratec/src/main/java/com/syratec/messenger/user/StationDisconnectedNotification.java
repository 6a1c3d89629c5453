/*
 * Type 10 notification whose only content is a to property naming the recipient; it has no body.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class StationDisconnectedNotification {
	public static final int MSG_TYPE = 10;
	
	static class Message extends UserBaseNotificationMessage{
		
		private final String to;

		public Message(String to) {
			super(MSG_TYPE);
			this.to = to;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			// The recipient is the message's sole property, so the type code alone has to identify
			// the event to the receiver.
			message.setStringProperty("to", to);
			return message;
		}		
	}
		
}
