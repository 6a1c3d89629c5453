package com.syratec.inf.notification;

import com.syratec.inf.interfaces.PropUtil;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

import lombok.EqualsAndHashCode;

import org.jboss.logging.Logger;

@EqualsAndHashCode
public abstract class NotificationMessage {
	
	/**
	 * Read once at class load from a system property, defaulting to true.
	 */
	protected static final boolean compressLargeMessages = PropUtil.getSystemPropertyBoolean(
			"five9.objects.cache.compressLargeMessages", true);

	public static final String MSG_TYPE_PROPERTY = "type";
	
	/**
	 * Stored as the "type" int property on every built JMS message so subscribers can filter by
	 * selector.
	 */
	protected int messageType = 0;
	private String topicName = null;
	
	public NotificationMessage(int type, String topicName) {
		this.messageType = type;
		this.topicName = topicName;
	}
	
	protected void build(Message msg) throws JMSException {
		msg.setIntProperty(MSG_TYPE_PROPERTY, messageType);
	}

	public int getMessageType() {
		return messageType;
	}
	
	public String getTopicName() {
		return topicName;
	}
	
	/**
	 * Non-persistent by default: messages are lost if the broker restarts; subclasses may
	 * override.
	 */
	public int getDeliveryMode() {
		return DeliveryMode.NON_PERSISTENT;
	}
	
	// Message priority levels range from 0 (lowest priority) to 9 (highest). The JMS API defines ten levels of
	// priority value, with 0 as the lowest priority and 9 as the highest. Clients should consider priorities 0-4 as
	// gradations of normal priority and priorities 5-9 as gradations of expedited priority. Priority is set to
	// 4 by default.
	public int getPriority() {
		return Message.DEFAULT_PRIORITY;
	}
	
	// 1 hour. If we are trying to reach a client with the message it either a) was delivered to the client properly
	// or 2) it is already too late.
	public long getExpirationTimeout() {
		// 60 * 60 * 1000 = 3,600,000 ms.
		return 60 * 60 * 1000;
	}
	
	/**
	 * Subclasses create the message on the given session and should call build(Message) to set the
	 * type property.
	 */
	public abstract Message build(TopicSession session) throws JMSException;
	public abstract Logger getLog();

	
}
