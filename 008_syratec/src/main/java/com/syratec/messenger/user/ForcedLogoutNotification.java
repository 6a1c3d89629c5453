/*
 * Packs a forced logout for one recipient into JMS properties: the target, the session id and an
 * integer reason code, under type code zero.
 */
package com.syratec.messenger.user;

import javax.jms.JMSException;
import javax.jms.TopicSession;

class ForcedLogoutNotification {
	private static final int MSG_TYPE = 0;
	
	static class Message extends UserBaseNotificationMessage {
		
		private final String to;
		private final String sessionId;
		private final int reasonCode;

		public Message(String to, String sessionId, int reasonCode) {
			super(MSG_TYPE);
			this.to = to;
			this.sessionId = sessionId;
			this.reasonCode = reasonCode;
		}

		@Override
		protected javax.jms.Message createMessage(TopicSession session) throws JMSException {
			javax.jms.Message message = session.createMessage();
			message.setStringProperty("to", to);
			message.setStringProperty("sessionId", sessionId);
			// The code is stored under the key reason, not reasonCode, so a receiver must read
			// that property name.
			message.setIntProperty("reason", reasonCode);
			return message;
		}

	}	
}
