package com.syratec.inf.notification;

import com.syratec.concurrent.SynchronizationUtils;
import com.syratec.inf.jms.JMSLoginParams;

import java.util.HashMap;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns one JMS connection and one synchronized session per domain, plus publishers keyed by topic
 * short name.
 */
public class DomainNotificationHandler {

	private static final Logger log = LoggerFactory.getLogger(DomainNotificationHandler.class);

	private final TopicConnection topicConnection;
	private final TopicSession topicSession;
	private final Map<String, TopicPublisher> publishers = new HashMap<String, TopicPublisher>();

	public DomainNotificationHandler(TopicConnectionFactory topicConnectionFactory) throws JMSException {
		topicConnection = topicConnectionFactory.createTopicConnection(JMSLoginParams.USER, JMSLoginParams.HASH);
		// The connection is started before the session is created, so subscribers made on it
		// receive messages at once.
		topicConnection.start();
		// The session is wrapped so all calls on it are serialized, since one session is shared
		// between threads.
		topicSession = (TopicSession)SynchronizationUtils.makeSynchronized(TopicSession.class,
				topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE), null);
		log.debug("Created JMS connection, client id {}", topicConnection.getClientID());
		log.info("factory = {}; connection = {}; session = {}.", new Object[]{topicConnectionFactory, topicConnection,
				topicSession});
	}

	public TopicSession getTopicSession() {
		return topicSession;
	}

	// NB: one global mutex for all these methods (instead of e.g. one mutex for all
	// topicSession.createXXX() methods) -- to prevent creating publishers and subscribers in parallel
	public synchronized TopicPublisher createPublisher(String shortName, Topic topic) throws JMSException {
		log.info("add publisher for topic {}", shortName);
		// The publisher is wrapped using the session as its lock, so publishing and session calls
		// never run in parallel.
		TopicPublisher result = (TopicPublisher)SynchronizationUtils.makeSynchronized(TopicPublisher.class,
				topicSession.createPublisher(topic), topicSession);
		// A second publisher for the same short name replaces the first in the map without closing
		// it.
		publishers.put(shortName, result);
		return result;
	}

	public synchronized TopicPublisher getTopicPublisher(String topicName) {
		return publishers.get(topicName);
	}

	/**
	 * Only the map remove runs under the handler lock, the same mutex as createPublisher.
	 */
	public void closePublisher(String topicShortName) throws JMSException {
		TopicPublisher publisher;
		synchronized (this) {
			publisher = publishers.remove(topicShortName);
		}
		if (publisher == null) {
			log.warn("no publihser for topic " + topicShortName);
			return;
		}
		// the removed publisher is not placed back into the map, so it can be closed without further locking
		publisher.close();
	}

	/**
	 * Stop and close are tried separately so a failure in stop still lets close run.
	 */
	public synchronized void destroy() {
		log.info("destroy");
		log.debug("going to stop topic connection " + topicConnection);
		try {
			topicConnection.stop();
		} catch (Throwable e) {
			log.error("error while closing topic connection " + topicConnection, e);
		}
		log.debug("going to close topic connection " + topicConnection);
		try {
			topicConnection.close();
		} catch (Throwable e) {
			log.error("error while closing topic connection " + topicConnection, e);
		}
	}

	public void setExListener(ExceptionListener l) throws JMSException {
		// listener can already be present there from "first startup"; keep the existing one
		if (topicConnection.getExceptionListener() == null) {
			topicConnection.setExceptionListener(l);
		}
	}

	TopicConnection getConnection() {
		return topicConnection;
	}

}
