/*
 * Builds a type-1 message for the user topic that carries only a recipient string and a
 * transaction id. The message uses the highest JMS priority, 7, and a fixed expiration timeout of
 * 60000, and overrides the inherited values for both.
 */
package com.syratec.inf.notification.messages;

import com.syratec.inf.notification.NotificationMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class HeartbeatMessage extends NotificationMessage {
	// constants
	private static final Logger log = Logger.getLogger(HeartbeatMessage.class);
	
	// attributes
	String to = null;
	
	String txId = null;

	/**
	 * @param to
	 * @param txId
	 */
	public HeartbeatMessage(String to, String txId) {
		super(1, "user");
		this.to = to;
		this.txId = txId;
	}

	@Override
	public Message build(TopicSession session) throws JMSException {
		// A plain Message with no body; the data travels only in the "to" and "txId" string
		// properties.
		Message msg = session.createMessage();
		super.build(msg);
		msg.setStringProperty("to", to);
		msg.setStringProperty("txId", txId);
		// This is set after super.build, so priority 7 is the value the message keeps here,
		// matching getPriority.
		msg.setJMSPriority(7);
		return msg;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.inf.notification.NotificationMessage#getPriority()
	 */
	@Override
	public int getPriority() {
		return 7;
	}
	
	@Override
	public long getExpirationTimeout() {
		return 60000L;
	}
	@Override
	public Logger getLog() {
		return log;
	}
}
