package com.syratec.inf.dashboard.messaging;

import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.jms.JmsProvider;
import com.syratec.jms.JmsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NameNotFoundException;

import org.jboss.logging.Logger;

/**
 * Basic class that holds information necessary for publishing a message onto
 * topic and receiving a message from topic.
 */
public abstract class JMSAgent implements ExceptionListener {
	static final Logger log = Logger.getLogger(JMSAgent.class);

	private ExecutorService sendExecutor;
	private boolean ownSendExecutor;
	private ExecutorService receiveExecutor;
	private boolean ownReceiveExecutor;
	private volatile boolean connected;
	private volatile boolean stopped;
	protected String sendTopicName; // name of the topic used for sending
									// messages
	protected Topic sendTopic = null; // sendTopicName destination in JMS
										// service provider
	protected String jmsHost; // DNS or IP address of JMS service host
	private JmsProvider jmsProvider; // handle to JMS service provider
	private TopicConnection topicConnection; // JMS topic connection
												// handle
	protected TopicSession sendTopicSession; // session on JMS topic connection
	private TopicPublisher publisher; // publisher for sendTopicName topic
	// list of subscribers to topics
	private Map<String, JmsSubscriber> subscribers = new HashMap<String, JmsSubscriber>();
	long lastReconnect = 0;

	public JMSAgent(String jmsHost, String sendTopicName) {
		this.jmsHost = jmsHost;
		this.sendTopicName = sendTopicName;
		stopped = true;
		connected = false;
	}

	public String getJmsHost() {
		return jmsHost;
	}

	public synchronized void start() throws Exception {
		start(true, true, null, null);
	}

	public static ExecutorService createExecutor(int queueSize,
			int lifeTimeSeconds) {
		BlockingQueue<Runnable> linkedBlockingDeque = new LinkedBlockingDeque<Runnable>(
				queueSize);
		// One thread, with the queue bounded at queueSize; once the queue is full,
		// CallerRunsPolicy runs the task on the submitting thread. For send(), which is
		// synchronized, that means the caller blocks inside the agent's monitor while sendImpl
		// runs. keepAlive only matters above the core size, so with 1/1 the single thread is kept
		// for the life of the executor.
		return new ThreadPoolExecutor(1, 1,
				lifeTimeSeconds, TimeUnit.SECONDS, linkedBlockingDeque,
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public final int SEND_QUEUE_SIZE = PropUtil.getSystemPropertyInt(
			"five9.dashboard.jmsagent.sendqueue.size", 100);
	public final int SEND_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt(
			"five9.dashboard.jmsagent.sendqueue.timeout.seconds", 60); // 1
																		// minute
	public final int RECEIVE_QUEUE_SIZE = PropUtil.getSystemPropertyInt(
			"five9.dashboard.jmsagent.receivequeue.size", 1000);
	public final int RECEIVE_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt(
			"five9.dashboard.jmsagent.receivequeue.timeout.seconds", 120);

	protected ExecutorService createReceiveExecutor() {
		return createExecutor(RECEIVE_QUEUE_SIZE, RECEIVE_QUEUE_TIMEOUT);
	}

	protected ExecutorService createSendExecutor() {
		return createExecutor(SEND_QUEUE_SIZE, SEND_QUEUE_TIMEOUT);
	}

	protected void startRequested() {
	};

	public synchronized void start(boolean waitConnected,
			final boolean createTopics, ExecutorService sendExec,
			ExecutorService receiveExec) throws Exception {

		if (!stopped) {
			log.debug("JMSAgent is already started");
			return;
		}
		stopped = false;

		if (sendExecutor == null) {
			if (sendExec == null) {
				sendExecutor = createSendExecutor();
				ownSendExecutor = true;
			} else {
				sendExecutor = sendExec;
				ownSendExecutor = false;
			}
		}

		if (receiveExecutor == null) {
			if (receiveExec == null) {
				receiveExecutor = createReceiveExecutor();
				ownReceiveExecutor = true;
			} else {
				receiveExecutor = receiveExec;
				ownReceiveExecutor = false;
			}
		}

		connected = false;
		startRequested();

		// connect in a separate thread; a caller that waits for the connection releases the monitor while waiting
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				establishConnection(createTopics);
			}

		}, "JMSAgentConnectThread-" + jmsHost + "-" + this.toString());
		t.start();
		while (waitConnected && !connected && !stopped) {
			wait(1000);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/***
	 * Obtain reference to JMS service provider instance running on the JMS
	 * host.
	 * 
	 * @param createTopics
	 *            whether to create the send topic
	 * @throws JMSDisconnectedException
	 */
	private void initJMSServerConnection(boolean createTopics)
			throws JMSDisconnectedException {
		try {
			jmsProvider = JmsUtils.getJmsProvider(jmsHost);
			if (createTopics) {
				sendTopic = createTopic(sendTopicName);
			}
		} catch (Exception e) {
			log.error("Cannot get JMS service provider from host " + jmsHost);
			throw new JMSDisconnectedException(e);
		}
	}

	public TopicConnection getTopicConnection() {
		return topicConnection;
	}

	private boolean connectInProgress = false;
	private ReentrantLock connectLock = new ReentrantLock();

	private void establishConnection(boolean createTopics) {
		boolean gotLock = false;

		while (!stopped) {
			try {

				// The lock serialises the start-time connect thread and reconnect paths. If it is
				// not obtained within 5 seconds, the connected flag is still checked so a waiter
				// can return once another thread has connected.
				if (connectLock.tryLock(5, TimeUnit.SECONDS)) {
					gotLock = true;
				} else {
					log.debug("Timeout while trying to get connect lock");
				}

				// This returns while still holding the lock when gotLock is true; the finally
				// block below releases it.
				if (connected) {
					return;
				}

				if (gotLock) {

					connectInProgress = true;
					long startTs = System.currentTimeMillis();
					try {
						establishConnectionNoLock(createTopics);
					} catch (Throwable e) {
						log.error(
								"Exception while trying to establish connection to JMS host "
										+ jmsHost, e);
					} finally {
						connectInProgress = false;
						long elapsed = System.currentTimeMillis() - startTs;
						log.info("establishConnectionNoLock for host "
								+ jmsHost + " took " + elapsed
								+ " ms  Status: connected=" + connected
								+ " stopped=" + stopped);
					}

					if (!connected) {
						log.debug("Waiting before JMS connection attempt retry - host "
								+ jmsHost);
						Thread.sleep(1000);
					}
				} else {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				// keep retrying until stopped
			} finally {
				if (gotLock) {
					try {
						connectLock.unlock();
					} catch (Throwable e) {
						log.error(
								"exception while trying to release connection lock",
								e);
					}
					gotLock = false;
				}
			}
		}
	}

	/***
	 * Establish connection and register publisher and subscribers.
	 * 
	 * @param createTopics
	 */
	private void establishConnectionNoLock(boolean createTopics) {

		log.info("Establishing JMS connection to host " + jmsHost + "...");
		// This inner loop retries every 30 seconds until connected or stopped. Because it runs
		// under connectLock, other connect attempts wait on the lock meanwhile.
		connected = false;
		while (!connected && !stopped) {
			try {
				lastReconnect = System.currentTimeMillis();
				// 1. attempt to get service provider instance
				initJMSServerConnection(createTopics);

				// 2. attempt to establish TCP-IP connection
				closeConnection();
				topicConnection = createTopicConnection();

				// 3. attempt to establish session to JMS server
				sendTopicSession = topicConnection.createTopicSession(false,
						Session.AUTO_ACKNOWLEDGE);

				// 4. init all registered topic subscribers
				synchronized (subscribers) {
					for (JmsSubscriber s : subscribers.values()) {
						s.initTopicSubscriber();
					}
				}

				// 5. create topic publisher for sending topic
				publisher = createTopicPublisher(sendTopicName);

				// 6. start message delivery over connection
				topicConnection.start();
				// connected is set only after topicConnection.start() succeeds, so send() rejects
				// messages until delivery is live.
				connected = true;
				lastReconnect = System.currentTimeMillis();

			} catch (NameNotFoundException e) {
				log.warn(e.getMessage());
			} catch (Exception e) {
				log.error("Exception", e);
			}

			if (!connected) {
				try {
					// set sleep time to 30 sec.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					log.error("Interrupted exception", e);
				}
			}
		}

		log.info("JMS connection for host " + jmsHost
				+ " established successfully");
		log.debug("JMSAgent status : connected=" + connected + " stopped="
				+ stopped);
		// onJMSConnect is called after the loop even when it ended because of stop(), not a
		// connection.
		onJMSConnect();
	}

	/***
	 * Shutdown JMS service connectivity, dispose all resources.
	 */
	synchronized public void stop() {

		log.info("JMSAgent.stop() called for host " + jmsHost);

		if (stopped) {
			log.error("DataMessagingService is already stopped");
			return;
		}

		stopped = true;
		connected = false;

		// remove exception listener before closing publisher and session to
		// prevent
		// spurious calls to onException()
		try {
			if (topicConnection != null) {
				topicConnection.setExceptionListener(new EmptyExceptionListener());
			}
		} catch (JMSException e) {
			log.error(
					"Failed to set empty exception listener for connection", e);
		}

		// Executors are shut down before the JMS objects so queued SendTasks can still publish.
		// closeExecutor waits up to 60 seconds for each owned executor.
		closeExecutors();
		closePublisher();
		closeSubscribers(true);
		closeSession();
		closeConnection();
	}

	/**
	 * empty exception listener for closing of JMS connection
	 */
	private static class EmptyExceptionListener implements ExceptionListener {

		public void onException(JMSException exc) {
		}
	}

	public static void closeExecutor(ExecutorService es, String msg) {
		if (es != null) {
			log.info(msg);
			es.shutdown();
			try {
				// After this wait, shutdownNow discards any tasks still queued. An interrupt
				// during the wait is ignored and shutdownNow still runs.
				es.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			es.shutdownNow();
		}
	}

	private void closeExecutors() {
		// Executors passed in by the caller are not shut down here, only dropped, so their owner
		// keeps control of them.
		if (ownSendExecutor) {
			closeExecutor(sendExecutor, "Stopping send executor");
		}
		sendExecutor = null;

		if (ownReceiveExecutor) {
			closeExecutor(receiveExecutor, "Stopping receive executor");
		}
		receiveExecutor = null;
	}

	private void closePublisher() {
		if (publisher != null) {
			log.info("Closing JMS publisher");
			try {
				publisher.close();
			} catch (JMSException e) {
				log.error("Exception while trying to close JMS publisher", e);
			}
			publisher = null;
		}
	}

	private void closeSubscribers(boolean remove) {
		synchronized (subscribers) {
			if (subscribers != null && !subscribers.isEmpty()) {
				log.info("Closing JMS subscribers");
				for (JmsSubscriber subscriber : subscribers.values()) {
					subscriber.close();
				}
			}
			if (remove) {
				subscribers.clear();
			}
		}
	}

	private void closeSession() {
		if (sendTopicSession != null) {
			try {
				sendTopicSession.close();
			} catch (JMSException e) {
				log.error("Exception while trying to close JMS session", e);
			}
			sendTopicSession = null;
		}
	}

	private void closeConnection() {
		if (topicConnection != null) {
			try {
				topicConnection.stop();
			} catch (JMSException e) {
				log.error("Exception while trying to stop JMS connection", e);
			}
			try {
				topicConnection.close();
			} catch (JMSException e) {
				log.error("Exception while trying to close JMS connection", e);
			}
			topicConnection = null;
		}
	}

	/**
	 * Attempt to initialize connection to JMS server.
	 * 
	 * @return TopicConnection instance or exception.
	 */
	synchronized private TopicConnection createTopicConnection()
			throws JMSDisconnectedException {
		log.info("Trying to connect to JMS service on host " + jmsHost);
		TopicConnection topicConnection;

		try {
			TopicConnectionFactory connectionFactory = getConnectionFactory();
			topicConnection = connectionFactory.createTopicConnection(
					JMSLoginParams.USER, JMSLoginParams.HASH);
			// Registering this object means any connection failure reaches onException, which
			// drives reconnectJMS.
			topicConnection.setExceptionListener(this);
			return topicConnection;
		} catch (Exception e) {
			log.error("Exception: ", e);
			throw new JMSDisconnectedException(e);
		}
	}

	/**
	 * Callback invoked by JMS service provider.
	 */
	public void onException(JMSException exc) {
		if (stopped) {
			log.error("Stop requested, ignoring JMS exception", exc);
			return;
		}
		log.warn("JMS connectivity broken sendTopic=" + sendTopicName, exc);
		reconnectJMS();
	}

	private ReentrantLock reconnectLock = new ReentrantLock();
	private static final int JMS_RECONNECT_MIN_INTERVAL_MINUTES = 3;

	private void reconnectJMS() {
		if (stopped) {
			log.error("Reconnect is called after JMSAgent.stop()");
			return;
		}

		// Requests within 3 minutes of the last connect or reconnect are dropped: 3 * 60 * 1000 =
		// 180000 ms. This check is repeated after taking the lock because another thread may have
		// reconnected while this one waited.
		if (lastReconnect > 0
				&& lastReconnect + JMS_RECONNECT_MIN_INTERVAL_MINUTES
						* 60 * 1000 > System.currentTimeMillis()) {
			log.debug("ignoring duplicate reconnect request for host "
					+ jmsHost);
			return;
		}

		log.info("Trying to reconnect to JMS service " + jmsHost);
		boolean gotLock = false;
		try {
			if (reconnectLock.tryLock(1000, TimeUnit.MILLISECONDS)) {
				gotLock = true;
			} else {
				log.debug("Timeout while trying to get reconnect lock - reconnect in progress");
			}

			if (!gotLock) {
				return;
			}

			if (lastReconnect > 0
					&& lastReconnect + JMS_RECONNECT_MIN_INTERVAL_MINUTES
							* 60 * 1000 > System.currentTimeMillis()) {
				log.debug("ignoring duplicate reconnect request for host "
						+ jmsHost);
				return;
			}

			// If establishConnection is still running, it will finish the connection itself, so no
			// second teardown is started.
			if (connectInProgress) {
				log.debug("ignoring reconnect request since connect for host "
						+ jmsHost + " is in progress");
				return;
			}
			// The timestamp is set before reconnecting so that exceptions raised by the teardown
			// itself are treated as duplicates and ignored.
			lastReconnect = System.currentTimeMillis();

			long startTs = System.currentTimeMillis();
			try {
				reconnectJMSNoLock();
			} catch (Throwable e) {
				log.error(
						"Exception while trying to reconnect to JMS host "
								+ jmsHost, e);
			} finally {
				long elapsed = System.currentTimeMillis() - startTs;
				log.info("reconnectJMSNoLock for host " + jmsHost + " took "
						+ elapsed + " ms");
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			if (gotLock) {
				try {
					reconnectLock.unlock();
				} catch (Throwable e) {
					log.error(
							"exception while trying to release reconnect lock",
							e);
				}
				gotLock = false;
			}
		}
	}

	private void disconnectJMSNoLock() {
		synchronized (this) {
			connected = false;

			closeSubscribers(false);
			closePublisher();
			closeSession();
			closeConnection();
		}
	}

	/* assume reconnectLock is taken */
	private void reconnectJMSNoLock() {

		// Subscribers are closed but kept registered, so establishConnection can initialise them
		// again on the new connection.
		disconnectJMSNoLock();
		// The disconnect handler and the reconnect loop run on a separate thread, so the caller's
		// monitor is not held while reconnecting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// lastReconnect is refreshed before and after the blocking connect loop to keep
				// the 3 minute suppression window starting from the latest activity.
				lastReconnect = System.currentTimeMillis();
				try {
					onJMSDisconnect();
				} catch (Exception e) {
					log.warn("Exception in onJMSDisconnect handler", e);
				}
				establishConnection(true);
				lastReconnect = System.currentTimeMillis();
			}

		}).start();

	}

	/**
	 * utilities //
	 **************************/
	public Topic createTopic(String topicName) throws InfException {
		try {
			return jmsProvider.createTopic(PropUtil.getThisHostName(),
					topicName);
		} catch (Exception e) {
			throw new InfException("Can't create a topic " + topicName, e);
		}
	}

	/**
	 * Attempt to open publishing channel for dashboard.
	 * 
	 * @param topicName
	 *            name of the publishing topic
	 * @return TopicPublisher instance
	 * @throws InfException
	 */
	private TopicPublisher createTopicPublisher(String topicName)
			throws JMSException, InfException, NameNotFoundException {
		TopicPublisher publisher;
		if (log.isDebugEnabled()) {
			log.debug("Attempting to create a publisher for topic " + topicName);
		}
		// The topic is looked up only when it was not created in initJMSServerConnection; a
		// missing topic raises NameNotFoundException, which the connect loop logs as a warning and
		// retries.
		if (sendTopic == null) {
			try {
				sendTopic = jmsProvider.getTopic(PropUtil.getThisHostName(),
						topicName);
			} catch (Exception e) {
				throw new InfException("Can't get a topic " + topicName, e);
			}
			if (sendTopic == null) {
				throw new NameNotFoundException("Topic '" + topicName
						+ "' does not exist");
			}
		}
		publisher = sendTopicSession.createPublisher(sendTopic);
		// Published messages are non-persistent, priority 1, with no expiry (a time-to-live of 0).
		publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		publisher.setPriority(1);
		publisher.setTimeToLive(0);

		return publisher;
	}

	/**
	 * Create a JMS subscription for given topic and register this subscriber.
	 * 
	 * @param topicName
	 *            name of the topic
	 */
	public void createTopicSubscriber(String topicName, String selector) {
		JmsSubscriber ts = new JmsSubscriber(this, topicName, selector);
		// generate subscriber name and register subscriber
		addTopicSubscriber(String.valueOf(UUID.randomUUID()), ts);
	}

	/**
	 * Register given subscriber under given name.
	 * 
	 * @param uuid
	 * @param subscr
	 */
	public void addTopicSubscriber(String uuid, JmsSubscriber subscr) {
		// The subscriber is initialised before it is added to the map, so initialisation does not
		// hold the subscribers lock.
		subscr.initTopicSubscriber();
		synchronized (subscribers) {
			subscribers.put(uuid, subscr);
		}
	}

	/**
	 * Dismiss given subscriber and remove it from list.
	 * 
	 * @param uuid
	 *            name of the subscriber
	 */
	public void unsubscribe(String uuid) {
		synchronized (subscribers) {
			JmsSubscriber subscr = subscribers.remove(uuid);
			if (subscr != null) {
				subscr.close();
			}
		}
	}

	public synchronized void stopIfNoSubscribers() {
		synchronized (subscribers) {
			// The agent monitor is taken before the subscribers lock, as in disconnectJMSNoLock.
			// stop() and closeSubscribers take them again, which Java allows because the locks
			// are reentrant.
			if (subscribers.size() == 0) {
				log.info("No subscibers left, requested to stop agent");
				stop();
			}
		}
	}

	/**
	 * Obtain topic connection factory from JMS service provider.
	 * 
	 * @return TopicConnectionFactory instance or exception
	 */
	private TopicConnectionFactory getConnectionFactory()
			throws JMSDisconnectedException {
		try {
			return jmsProvider
					.getTopicConnectionFactory(PropUtil.getThisHostName());
		} catch (Exception e) {
			throw new JMSDisconnectedException(e);
		}
	}

	/**
	 * Queue up message to be delivered to topic.
	 * 
	 * @param msg
	 *            Object message to be sent
	 */
	synchronized public void send(Object msg) {
		if (stopped) {
			log.error("JMSAgent is stopped. Cannot send message " + msg);
			return;
		}

		if (!connected) {
			log.error("JMSAgent is not connected. Cannot send message " + msg);
			return;
		}

		// If no send executor is set yet, this call fails. A full queue makes this caller run
		// sendImpl itself while holding the agent's monitor.
		sendExecutor.submit(new SendTask(msg));
	}

	private class SendTask implements Runnable {
		private Object msg;

		public SendTask(Object msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			if (log.isTraceEnabled()) {
				log.trace("SendTask.run(" + msg + ")");
			}
			sendImpl(msg);
		}

	}

	public abstract void sendImpl(Object msg);

	/***************
	 * Subscribers //
	 ******************/

	/**
	 * Messages received by subscribers are passed to this method. This method
	 * is normally called by JmsSubscriber. This method may be invoked on its
	 * own if some messages are received directly (not through subscribers).
	 * 
	 * @param m
	 *            received message
	 */
	public abstract void handleReceivedMsg(Message m);

	synchronized protected void sendMessage(Message m, int deliveryMode,
			int priority, int timeout) {
		try {
			if (publisher != null) {
				if (log.isTraceEnabled()) {
					log.trace("sendMessage: calling publisher.publish(" + m
							+ ") deliveryMode=" + deliveryMode + " priority="
							+ priority + " timeout=" + timeout + " topic="
							+ sendTopicName);
				}
				publisher.publish(m, deliveryMode, priority, timeout);
			} else {
				log.debug("sendMessage called while no publisher");
			}
		} catch (JMSException e) {
			// A JMS failure on publish starts a reconnect; the connect loop runs on its own thread.
			log.error("Error while trying to send message " + m);
			reconnectJMS();
		} catch (Throwable e) {
			log.error("Exception while trying to send message " + m, e);
		}
	}

	public void execute(Runnable task) {
		// Tasks are silently dropped once stop() has cleared the receive executor.
		if (receiveExecutor != null) {
			receiveExecutor.submit(task);
		}
	}

	public boolean stopped() {
		return stopped;
	}

	public void onJMSConnect() {
		log.info("onJMSConnect");
	}

	public void onJMSDisconnect() {
		log.info("onJMSDisconnect");
	}
}
