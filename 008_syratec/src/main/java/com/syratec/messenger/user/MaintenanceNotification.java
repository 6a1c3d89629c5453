/*
 * Shared base for the maintenance notifications. Each one builds an ObjectMessage whose body is
 * the host type and sets a to property only when a recipient is given. Subclasses then add their
 * own properties by overriding updateMessage.
 */
package com.syratec.messenger.user;

import com.syratec.inf.interfaces.MaintenanceHostType;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

public abstract class MaintenanceNotification {
	abstract static class Message extends UserBaseNotificationMessage {
		
		private final String to;
		private final MaintenanceHostType state;
		
		Message(String to, int type, MaintenanceHostType state) {
			super(type);
			this.to = to;
			this.state = state;
		}
		
		Message(int type, MaintenanceHostType state) {
			// This form leaves the recipient null, so createMessage sends the message without a to
			// property.
			this(null, type, state);
		}
		
		/**
		 * Each override shown calls super first, so the host-type body is always set before any
		 * extra properties are added.
		 */
		protected void updateMessage(ObjectMessage message) throws JMSException {
			message.setObject(state);
		}
		
		@Override
		protected ObjectMessage createMessage(TopicSession session) throws JMSException {
			ObjectMessage message = session.createObjectMessage();
			// broadcast when no recipient is given
			if (to != null) {
				message.setStringProperty("to", to);
			}
			// This runs after the recipient check, so an override sees the to property already in
			// place.
			updateMessage(message);
			return message;
		}
	}
	

}
