/*
 * Defines a type 107 notification whose JMS message adds no properties and no body of its own, so
 * it sets no recipient.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

class DomainHostSwitchoverNotification {
	private static final int MSG_TYPE = 107;
	
	static class Message extends UserBaseNotificationMessage {
		
		public Message() {
			super(MSG_TYPE);
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			return session.createMessage();
		}

	}	
}
