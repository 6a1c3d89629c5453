/*
 * Builds the agent-topic JMS message that carries one serializable object. The message type is
 * fixed at construction, and build accepts only type 100; any other type throws
 * NotificationException when the message is built, not when it is constructed.
 */
package com.syratec.inf.notification.messages;

import com.syratec.cc.jms.AgentTopic;
import com.syratec.inf.notification.NotificationException;
import com.syratec.inf.notification.NotificationMessage;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class AgentInfoMessage extends NotificationMessage implements AgentTopic {
	private static final String RCSID = "$Id$";
	
	// attributes
	private final Serializable obj;


	public AgentInfoMessage(int type, Serializable obj) {
		super(type, "agent");
		this.obj = obj;
	}

	@Override
	public Message build(TopicSession session) throws JMSException {
		ObjectMessage msg = session.createObjectMessage();
		// Type 100 is the only case, so super.build runs only for it; for any other type the
		// exception is thrown before the shared build step is reached.
		switch (messageType) {
		case 100:
			msg.setObject(obj);
			break;
		default:
			throw new NotificationException("AgentInfoMessage.build incorrect messageType=" + messageType);
		}
		super.build(msg);
		return msg;
	}

	private static final Logger log = Logger.getLogger(AgentInfoMessage.class);
	@Override
	public Logger getLog() {
		return log;
	}
}
