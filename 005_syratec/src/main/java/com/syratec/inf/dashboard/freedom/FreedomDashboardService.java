/*
 * Runs as a container-managed service that opens a JMS topic publisher and a DashboardHosts bridge
 * and exposes one FreedomDashboardSessionImpl through fetchSession. startService opens JMS before
 * building the bridge and session, because the session takes the topic session and publisher;
 * stopService undoes these steps. While the service is started, a connection exception listener
 * rebuilds JMS and swaps the new session and publisher into the session.
 */
package com.syratec.inf.dashboard.freedom;

import com.syratec.inf.dashboard.websocket.DashboardHosts;
import com.syratec.inf.dashboard.websocket.WsJmsBridge;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.jms.JmsProvider;
import com.syratec.jms.JmsUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Used to start the forwarding of Freedom messages to client tier
 *
 */
@VccService(name = FreedomDashboardService.SERVICE_NAME, roles = "freedom-dashboard",
		dependsOn = {"EJB", "JMS"}
)
@MBean(objectName = FreedomDashboardService.OBJECT_NAME, description = "Freedom Dashboard Service.")
public class FreedomDashboardService implements FreedomDashboardProvider {
	public static final String SERVICE_NAME = "FreedomDashboard";
	public static final String OBJECT_NAME  = "five9.inf:service=FreedomDashboardService";

	@Inject
	private Logger log;

	public static final String SUBSCRIBE_TOPIC = "freedom_topic";
	public static final String TOKEN_ID = "tokenId";

	// Ids stored in the type int property of published messages: 0 stats, 1 dropped subscription,
	// 2 request acknowledgement.
	public enum MessageType {
		SUBCRIPTION_STATS(0),
		SUBCRIPTION_DROPPED(1),
		REQUEST_ACK(2);

		private int id;

		MessageType(int i) {
			id = i;
		}

		int getId() {
			return id;
		}

		/**
		 * Throws IllegalArgumentException for an id outside 0 to 2, for example byId(3).
		 */
		public static MessageType byId(int v) {
			for (MessageType t : values()) {
				if (v == t.id) return t;
			}
			throw new IllegalArgumentException();
		}
	}

	private WsJmsBridge dashboardHosts = null;

	private Topic topic;
	private TopicConnection topicConnection;
	private TopicSession topicSession;
	private TopicPublisher publisher;

	private boolean started;

	private FreedomDashboardSessionImpl session;


	public FreedomDashboardService() {
	}


	@PostConstruct
	private synchronized void startService() throws Exception {
		// started is set last, so the exception listener ignores failures until the session
		// exists.
		log.info("startService");
		initJms();
		dashboardHosts = new DashboardHosts(PropUtil.getThisHostName()); // instantiate
		dashboardHosts.start();
		session = new FreedomDashboardSessionImpl(dashboardHosts, topicSession, publisher);
		started = true;
	}

	@PreDestroy
	private synchronized void stopService() {
		log.info("stopService");
		// Clearing started first makes the listener ignore exceptions raised while the connection
		// is being closed.
		started = false;
		session = null;
		dashboardHosts.stop();
		dashboardHosts = null;
		closeJms();
	}

	@MBeanOperation
	public String getDashboardHosts() {
		// Returns an empty string while the service is stopped.
		return dashboardHosts != null ? dashboardHosts.getConnectors() : "";
	}

	// A failure is logged, the connection closed and the failure rethrown, so the service does not
	// start without JMS.
	@MBeanOperation
	public void initJms() {
		log.info("initJms ...");
		try {
			String hostName = PropUtil.getThisHostName();
			JmsProvider jmsProvider = JmsUtils.getJmsProvider(hostName);
			topic = jmsProvider.createTopic(hostName, SUBSCRIBE_TOPIC);

			log.info("setting up connection to " + SUBSCRIBE_TOPIC);
			TopicConnectionFactory topicConnectionFactory = jmsProvider.getTopicConnectionFactory(hostName);

			topicConnection = topicConnectionFactory.createTopicConnection(JMSLoginParams.USER, JMSLoginParams.HASH);
			topicSession = topicConnection.createTopicSession(false, Session.DUPS_OK_ACKNOWLEDGE);
			publisher = topicSession.createPublisher(topic);

			// On connection loss the connection is closed and rebuilt, and the session is given the
			// new topic session and publisher.
			topicConnection.setExceptionListener(new ExceptionListener() {
				@Override
				public void onException(JMSException exception) {
					if (!started) {
						log.info("Service is in stopped state. No need to restart JMS.");
						return;
					}
					log.info("JMS connectivity broken. Try to restore it.");
					closeJms();
					initJms();
					// The session is read once into a local because stopService may null the field
					// meanwhile. started is checked again since the service may have stopped
					// during the rebuild.
					FreedomDashboardSessionImpl current = session;
					if (started && current != null) {
						// Both fields are replaced under the session's monitor, so code locking
						// the same object never sees one new field and one old.
						synchronized (current) {
							current.topicSession = topicSession;
							current.topicPublisher = publisher;
						}
					}
				}
			});

			topicConnection.start();

			log.info("initJms OK");
		} catch (NamingException | JMSException e) {
			log.error("", e);
			closeJms();
			throw new IllegalStateException("JMS setup failed", e);
		}
	}

	@MBeanOperation
	public void closeJms() {
		log.info("closeJms");
		try {
			if (topicConnection != null) {
				topicConnection.close();
			}
		} catch (JMSException e) {
			log.error("closeJms", e);
		} finally {
			// These are cleared even when close fails. Closing the connection also closes its
			// sessions and publishers.
			topicSession = null;
			topicConnection = null;
		}
	}

	@Override
	@MBeanOperation
	public FreedomDashboardSession fetchSession() {
		log.trace("fetchSession");
		// Null before startService completes and after stopService.
		return session;
	}
}
