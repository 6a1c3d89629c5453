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
 * PublishingService is a main way for application to publish messages from JMS client side.
 * 
 * See comments in {@link NotificationService} for implementation details.
 * 
 * This interface defines all operations used on client classes NS communications.
 * 
 */
public interface PublishingService {
	
	/**
	 * Publishes the message for the domain of this service.
	 */
	void publishMessage(NotificationMessage msg);

	/**
	 * Binds this service to the notification service, domain and logger used by all other calls.
	 */
	void setNotificationParameters(NotificationService ns, Long domainId, Logger log);
	
	/**
	 * Should be used in cases when it is needed to know domain Id only. For all other cases don't use that method.
	 */
	Long getDomainId();

	/**
	 * Returns the real topic name for the domain of this service.
	 * 
	 * @param topicName -- logical topic name
	 */
	String createRealTopicName(String topicName) ;

	/**
	 * Returns topic for given topic name.
	 */
	Topic getTopic(String topicName) throws InfException;
	
	/**
	 * Returns the session of the bound domain, shared with other users of that domain.
	 */
	TopicSession getTopicSession();

	/**
	 * sync with DB all the necessary statuses of queues/topics and such
	 */
	public void sync() throws Exception;
	
	/**
	 * The error listener is told when the domain's JMS server goes down or comes back up.
	 */
	TopicSubscriber createSubscriber(String name, String selector, MessageListener msgLstnr, JMSConnectionListener errListener);

	/**
	 * Takes the listener out of the set for this service's domain only.
	 */
	void removeErrorListener(JMSConnectionListener l);

	/**
	 * Returns topic connection factory, ready to use on client for creating subscriber.
	 *
	 * @throws JMSDisconnectedException - typically raised during failover periods
	 */
	TopicConnectionFactory getConnectionFactory() throws JMSDisconnectedException;

	/**
	 * Returns TLS version of topic connection factory. This connection factory is ready to use on client for creating
	 * subscriber.
	 *
	 * @throws JMSDisconnectedException - typically raised during failover periods
	 */
	TopicConnectionFactory getSecureConnectionFactory() throws JMSDisconnectedException;

	/**
	 * True only while the notification service is in its connected state.
	 */
	boolean isConnected();

}
