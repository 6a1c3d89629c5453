/*
 * Base of the connection state machine. Each default event handler logs that the event is ignored
 * and returns this, so a subclass overrides only the events it reacts to, returning this or a new
 * state. Both topic-factory getters throw JMSDisconnectedException, and createSubscriber returns
 * null unless a subclass overrides it, as CONNECTED does.
 */
package com.syratec.inf.notification;

import com.syratec.inf.interfaces.JMSDisconnectedException;

import javax.jms.MessageListener;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;

/**
 * Base class for classes representing state and corresponding incoming events.
 * 
 *
 */
class ReconnectState {
	
	/**
	 * Used only to label the log messages of ignored events.
	 */
	private final String name;
	private final NotificationService ns;
	
	ReconnectState(String name, NotificationService ns) {
		this.name = name;
		this.ns = ns;
	}

	/**
	 * Empty by default; CONNECTED uses it to notify all listeners that the server is up.
	 */
	void onEnter() {
	}
	
	ReconnectState onConnected() {
		ns().log.debug("Ignoring \"Connected\" notification in state " + getName());
		return this;
	}

	ReconnectState onDisconnected() {
		ns().log.debug("Ignoring \"Disconnected\" notification in state " + getName());
		return this;
	}

	ReconnectState onMessage(Long domainId, NotificationMessage msg) {
		ns().log.debug("Ignoring new message for domain {" + domainId + "} in state " + getName());
		return this;
	}

	ReconnectState onStop() {
		ns().log.debug("Ignoring stop request in state " + getName());
		return this;
	}
	
	ReconnectState startDomain(Long id) {
		ns().log.debug("Ignoring \"Start domain (" + id + ")\" request in state " + getName());
		return this;
	}
	
	ReconnectState reinitDomain(Long id) {
		ns().log.debug("Ignoring \"Reinit domain (" + id + ")\" request in state " + getName());
		return this;
	}
	
	/**
	 * The default returns null rather than throwing, so callers get no subscriber in states that
	 * keep it.
	 */
	TopicSubscriber createSubscriber(Long domainId, String topicName, String selector, MessageListener msgLstnr) {
		ns().log.debug("Ignoring \"Create subscriber (" + domainId + ")\" request in state " + getName());
		return null;
	}

	String getName() {
		return name;
	}
	
	boolean stopped() {
		return false;
	}
	
	boolean connected() {
		return false;
	}

	/**
	 * Subclasses reach the shared service only through this accessor, because the field is
	 * private.
	 */
	NotificationService ns() {
		return ns;
	}

	/**
	 * Unlike the other defaults, this throws, so callers learn the factory is unavailable instead
	 * of getting null.
	 */
	TopicConnectionFactory getTopicFactory() throws JMSDisconnectedException {
		ns.log.debug("Ignoring \"Get topic factory\" request in state " + getName());
		throw new JMSDisconnectedException();
	}

	TopicConnectionFactory getSecureTopicFactory() throws JMSDisconnectedException {
		ns.log.debug("Ignoring \"Get secure topic factory\" request in state " + getName());
		throw new JMSDisconnectedException();
	}

}
