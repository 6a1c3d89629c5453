/*
 * Holds one topic subscription for a JMSAgent: a topic, an optional message selector, and its own
 * receive session on the agent's shared connection. initTopicSubscriber builds the session and
 * listener once the agent has a connection, and the agent calls it again after each connect. The
 * listener queues each message on the agent's receive executor, which calls handleReceivedMsg.
 * close releases the subscriber and session, and initTopicSubscriber can follow it.
 */
package com.syratec.inf.dashboard.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.jboss.logging.Logger;

public class JmsSubscriber {
	private static final Logger log = Logger.getLogger(JmsSubscriber.class);
	private final JMSAgent jmsAgent;
	private TopicSubscriber topicSubscriber;
	private TopicSession rcvTopicSession;
	private final String receiveTopicName;
	private Topic receiveTopic;
	private final String selector;
	
	public JmsSubscriber(JMSAgent jmsAgent, String rcvTopicName, String selector) {
		this.jmsAgent = jmsAgent;
		this.receiveTopicName = rcvTopicName;
		this.selector = selector;
	}

	/**
	 * Does nothing while the agent has no connection. On failure the error is logged and
	 * topicSubscriber stays null; a session created before the failure is kept in rcvTopicSession
	 * for close.
	 */
	public void initTopicSubscriber() {
		TopicSubscriber subscr = null;
		log.info("createSubscriber(" + receiveTopicName + ")");
		if (jmsAgent.getTopicConnection() == null) {
			log.warn("Connection is not started yet, subscriber will be initialized later");
			return;
		}
		try {
			receiveTopic = jmsAgent.createTopic(receiveTopicName);
			rcvTopicSession = jmsAgent.getTopicConnection().createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			subscr = rcvTopicSession.createSubscriber(receiveTopic, selector, false);
			subscr.setMessageListener(new MessageListener() {
				@Override
				public void onMessage(final Message msg) {
					// Locking the agent orders dispatch against stop, so no task is queued once
					// stop has marked the agent stopped.
					synchronized (jmsAgent) {
						if (jmsAgent.stopped()) {
							log.error("Ignoring received message while stopping " + msg);
							return;
						}
						jmsAgent.execute(createReceiveTask(msg));
					}
				}
			});
		} catch (Exception e) {
			log.error("Failed to createSubscriber(" + receiveTopicName + ")", e);
		}
		this.topicSubscriber = subscr;
	}

	public Runnable createReceiveTask(final Message msg) {
		return new Runnable() {
			@Override
			public void run() {
				jmsAgent.handleReceivedMsg(msg);
			}
		};
	}
	
	@Override
	public int hashCode() {
		// Uses the same concatenated key as equals, so the two agree; a null selector concatenates
		// as the text null.
		return (receiveTopicName + selector).hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof JmsSubscriber)) {
			return false;
		}

		JmsSubscriber s = (JmsSubscriber)obj;
		return (receiveTopicName + selector).equals(s.receiveTopicName + s.selector);
	}
	
	@Override
	public String toString() {
		return String.format("[receiveTopic=%1$s, selector=%2$s]", receiveTopicName, selector);
	}
	
	/**
	 * Fields are nulled after closing, so a repeated call does nothing and a later
	 * initTopicSubscriber starts fresh.
	 */
	public void close() {
		if (topicSubscriber != null) {
			try {
				topicSubscriber.close();
			} catch (JMSException e) {
				log.error("Failed to close topic subscriber", e);
			}
			topicSubscriber = null;
		}
		
		if (rcvTopicSession != null) {
			try {
				rcvTopicSession.close();
			} catch (JMSException e) {
				log.error("Failed to close topic session", e);
			}
			rcvTopicSession = null;
		}
	}
}
