/*
 * Binds one notification service and one domain id, then forwards each interface call to that
 * service, adding the domain id where the call takes one. setNotificationParameters must run
 * first. Until then publishMessage silently does nothing, while every other forwarding call
 * dereferences the null service. The topic lookup, sync, connection factories and isConnected
 * ignore the domain id and act on the service as a whole.
 */
package com.syratec.inf.notification;

import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.JMSDisconnectedException;

import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.jboss.logging.Logger;

/**
 * PublishingServiceWrapper delegates all operations to a NotificationService for one domain.
 * 
 *
 */
public class PublishingServiceWrapper implements PublishingService {

	/**
	 * All three fields stay null until setNotificationParameters is called.
	 */
	private NotificationService ns = null;
	private Long domainId = null;
	private Logger log = null;

	@Override
	public synchronized void setNotificationParameters(NotificationService ns, Long domainId, Logger log) {
		this.ns = ns;
		this.domainId = domainId;
		this.log = log;
	}
	
	@Override
	public Long getDomainId() {
		return domainId;
	}

	/**
	 * Message just silently thrown away while the notification service or domain is not set.
	 */
	@Override
	public void publishMessage(NotificationMessage msg) {
		try {
			// Both checks are needed, because a service without a domain id cannot route the
			// message.
			if(ns != null && domainId != null)
				ns.publishMessage(domainId, msg);
		} catch (Throwable e) {
			// Any Throwable from publishing is logged here rather than rethrown, so a publish
			// failure does not reach the caller.
			log.error("Can not publish message", e);
		}
	}

	@Override
	public String createRealTopicName(String topic) {
		return ns.createRealTopicName(domainId, topic);
	}
	
	@Override
	public Topic getTopic(String topicName) throws InfException {
		// Unlike createRealTopicName, this lookup passes no domain id.
		return ns.getTopic(topicName);
	}
	
	@Override
	public TopicSession getTopicSession() {
		return ns.getTopicSession(domainId);
	}

	@Override
	public void sync() throws Exception {
		ns.sync();
	}
	
	@Override
	public TopicSubscriber createSubscriber(String topicName, String selector, MessageListener msgLstnr, JMSConnectionListener errListener) {
		return ns.createSubscriber(domainId, topicName, selector, msgLstnr, errListener);
	}

	@Override
	public void removeErrorListener(JMSConnectionListener l) {
		ns.removeErrorListener(domainId, l);
	}

	@Override
	public TopicConnectionFactory getConnectionFactory() throws JMSDisconnectedException {
		// The service may throw JMSDisconnectedException here while it is not connected, and that
		// exception is passed straight on to the caller.
		return ns.getConnectionFactoryToClient();
	}

	@Override
	public TopicConnectionFactory getSecureConnectionFactory() throws JMSDisconnectedException {
		return ns.getSecureConnectionFactoryToClient();
	}

	@Override
	public boolean isConnected() {
		return ns.isConnected();
	}
}
