/*
 * Builds supervisor-topic JMS object messages. The message type selects which property carries the
 * action code, or the campaign notification fields for type 5, or the two prioritization flags for
 * type 7. The three constructors fill separate groups of fields, so a given type needs the
 * constructor that fills the fields that type reads. build rejects any type other than 0 through
 * 5, 7 and 8.
 */
package com.syratec.inf.notification.messages;

import com.syratec.cc.jms.SupervisorTopic;
import com.syratec.inf.notification.NotificationException;
import com.syratec.inf.notification.NotificationMessage;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class SupervisorInfoMessage extends NotificationMessage implements SupervisorTopic {
	// constants
	private static final Logger log = Logger.getLogger(SupervisorInfoMessage.class);

	// attributes
	int action = 0;

	Serializable object = null;
	
	String notificationText = null;
	
	NotificationSource notificationSource = null;
	
	private long campaignId;
	
	boolean priorityPrioritization;
	
	boolean ratioPrioritization;
	
	/**
	 * @param text
	 * @param campaignId
	 * @return popup notification message for the campaign
	 */
	public static NotificationMessage createPopupNotificationMessage(String text, long campaignId) {
		// Type 5 with the source fixed to CAMPAIGN, so build can call name() on the source.
		// campaignId is set directly because no constructor takes it.
		SupervisorInfoMessage msg = new SupervisorInfoMessage(5, text, NotificationSource.CAMPAIGN);
		msg.campaignId = campaignId;
		return msg;
	}

	public SupervisorInfoMessage(int type, int action, Serializable object) {
		super(type, "supervisor");
		this.action = action;
		this.object = object;
	}

	/**
	 * Message with notification text and its source
	 * 
	 * @param type
	 * @param notificationText
	 * @param notificationSource
	 */
	public SupervisorInfoMessage(int type, String notificationText, NotificationSource notificationSource) {
		super(type, "supervisor");
		this.notificationText = notificationText;
		this.notificationSource = notificationSource;
	}

	public SupervisorInfoMessage(boolean priorityPrioritization, boolean ratioPrioritization) {
		super(7, "supervisor");
		this.priorityPrioritization = priorityPrioritization;
		this.ratioPrioritization = ratioPrioritization;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.notification.NotificationMessage#build(javax.jms.TopicSession)
	 */
	@Override
	public Message build(TopicSession session) throws JMSException {
		Message msg = null;

		// Every type gets an ObjectMessage, with a null object for messages made by the text or
		// flag constructors.
		ObjectMessage oMsg = session.createObjectMessage();
		oMsg.setObject(object);
		msg = oMsg;

		super.build(msg);
		// For types 0 through 4 the same action value goes under a different property name per
		// type. Example: type 2 with action 3 sets "agenttype" to 3.
		switch (messageType) {
		case 0:
			msg.setIntProperty("usertype", action);
			break;
		case 1:
			msg.setIntProperty("chattype", action);
			break;
		case 2:
			msg.setIntProperty("agenttype", action);
			break;
		case 3:
			msg.setIntProperty("acdtype", action);
			break;
		case 4:
			msg.setIntProperty("campaigntype", action);
			break;
		case 5:
			msg.setLongProperty("CAMPAIGN_ID", campaignId);
			msg.setStringProperty("notificationText", notificationText);
			// The source must not be null. Through the (type, text, source) constructor with type
			// 5 and a null source, this call throws a NullPointerException.
			msg.setStringProperty("notificationSource", notificationSource.name());
			break;
		case 7:
			msg.setBooleanProperty("obcPrioritizationRatio", ratioPrioritization);
			msg.setBooleanProperty("obcPrioritizationPriority", priorityPrioritization);
			break;
		case 8:
			// Type 8 carries only the object and the shared properties.
			break;
		default:
			// super.build has already run at this point, but the exception means no message is
			// returned.
			throw new NotificationException("SupervisorInfoMessage.build incorrect message type: " + messageType);
		}
		return msg;
	}
	@Override
	public Logger getLog() {
		return log;
	}
}
