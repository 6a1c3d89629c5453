/*
 * Handles events while JMS is connected: each handler does its work through the notification
 * service, then returns the state to use next. Returning this keeps CONNECTED; otherwise a new
 * DISCONNECTED or STOPPED instance is returned. Entering the state notifies all listeners that the
 * server is up.
 */
package com.syratec.inf.notification;

import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.JMSDisconnectedException;

import javax.jms.MessageListener;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;

/**
 * Connected state.
 * 
 *
 */
class CONNECTED_State extends ReconnectState {
	
	CONNECTED_State(NotificationService ns) {
		super("CONNECTED", ns);
	}

	@Override
	void onEnter() {
		ns().notifyUpAll();
	}

	/**
	 *
	 * @return DISCONNECTED state
	 */
	@Override
	ReconnectState onDisconnected() {
		ns().log.debug("onDisconnected() in state CONNECTED");
		// Domain JMS is disconnected before handing over to DISCONNECTED, whose onConnected starts
		// JMS for the domains again.
		ns().disconnectForDomains();
		return new DISCONNECTED_State(ns());
	}
	
	@Override
	ReconnectState onStop() {
		ns().log.debug("onStop() in state CONNECTED");
		NotificationService ns = ns();
		// Cleanup runs before STOPPED is returned, because STOPPED overrides no event handler and
		// only logs and ignores later events.
		ns.cleanup();
		return new STOPPED_State(ns());
	}

	@Override
	ReconnectState startDomain(Long id) {
		ns().log.debug("Starting domain " + id);
		// A failed start is logged and the domain is reinitialized instead; the state stays
		// CONNECTED either way.
		try {
			ns().startJMSForDomain(id);
		} catch (InfException e) {
			ns().log.error("Can not start domain {}", id, e);
			ns().reinitJMSImpl(id);
		}
		return this;
	}
	
	@Override
	ReconnectState reinitDomain(Long id) {
		ns().reinitJMSImpl(id);
		return this;
	}
	
	@Override
	ReconnectState onMessage(Long domainId, NotificationMessage msg) {
		ns().publishMessageImpl(domainId, msg);
		return this;
	}
	
	@Override
	TopicConnectionFactory getTopicFactory() throws JMSDisconnectedException {
		// Overrides the base default, which throws JMSDisconnectedException, so the factory is
		// only handed out in this state.
		return ns().getConnectionFactoryToClientImpl();
	}


	@Override
	TopicConnectionFactory getSecureTopicFactory() throws JMSDisconnectedException {
		return ns().getSecureConnectionFactoryToClientImpl();
	}

	@Override
	TopicSubscriber createSubscriber(Long domainId, String topicName, String selector, MessageListener msgLstnr) {
		return ns().createSubscriberImpl(domainId, topicName, selector, msgLstnr);
	}

	@Override
	boolean connected() {
		return true;
	}

}
