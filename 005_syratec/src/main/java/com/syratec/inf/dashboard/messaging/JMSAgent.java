/*
 * Publishes to and subscribes on JMS topics over one shared topic connection per agent. start
 * picks or creates the send and receive executors, then spawns a thread that loops until the
 * connection, send session, registered subscribers and publisher are built. Outgoing objects pass
 * through send onto the send executor, which calls the subclass's sendImpl; sendImpl builds a
 * Message and hands it to sendMessage. Incoming messages reach handleReceivedMsg through execute
 * on the receive executor. A connection failure reported to onException tears everything down and
 * reconnects on a fresh thread, throttled by lastReconnect.
 */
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
 * The agent registers itself as the ExceptionListener of each connection it creates, so
 * provider-side failures come back to onException.
 */
public abstract class JMSAgent implements ExceptionListener {
	static final Logger log = Logger.getLogger(JMSAgent.class);
	private ExecutorService sendExecutor;
	/**
	 * True when start created the send executor itself. Only then does stop shut it down; an
	 * executor passed in by the caller is left running.
	 */
	private boolean ownSendExecutor;
	private ExecutorService receiveExecutor;
	private boolean ownReceiveExecutor;
	/**
	 * Read without the monitor by the connect loops and by subscriber listeners, hence volatile.
	 * stopped starts true until start is called.
	 */
	private volatile boolean connected;
	private volatile boolean stopped;
	
	protected String sendTopicName;
	protected Topic sendTopic = null;
	protected String jmsHost;

	private JmsProvider jmsProvider;
	private TopicConnection topicConnection;
	protected TopicSession sendTopicSession;
	private TopicPublisher publisher;
	/**
	 * Keyed by a caller-chosen or random id. Guarded by its own monitor because the connect thread
	 * re-initialises entries while callers add or remove them.
	 */
	private Map<String,JmsSubscriber> subscribers = new HashMap<String,JmsSubscriber>();
	
	/**
	 * Wall-clock millis of the latest connect attempt or success. reconnectJMS ignores requests
	 * made within three minutes of it; 0 means no attempt yet, so no throttling applies.
	 */
	long lastReconnect = 0L;

	public JMSAgent(String jmsHost, String sendTopicName) {
		this.jmsHost = jmsHost;
		this.sendTopicName = sendTopicName;
		this.stopped = true;
		this.connected = false;
	}

	public String getJmsHost() {
		return jmsHost;
	}

	public synchronized void start() throws Exception {
		start(true, true, null, null);
	}
	
	/**
	 * One worker thread over a bounded queue. With queueSize 100 and 100 tasks waiting,
	 * CallerRunsPolicy runs the 101st task on the submitting thread instead of rejecting it. Core
	 * and max sizes are both 1 and core timeout is not enabled, so the keep-alive never ends the
	 * single worker.
	 */
	public static ExecutorService createExecutor(int queueSize, int lifeTimeSeconds) {
		BlockingQueue<Runnable> linkedBlockingDeque = new LinkedBlockingDeque<Runnable>(queueSize);
		return new ThreadPoolExecutor(1, 1, lifeTimeSeconds, 
					TimeUnit.SECONDS, linkedBlockingDeque, new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * Read from system properties when each instance is built. Defaults are 100 tasks and 60 s for
	 * sending, 1000 tasks and 120 s for receiving.
	 */
	public final int SEND_QUEUE_SIZE = PropUtil.getSystemPropertyInt("five9.dashboard.jmsagent.sendqueue.size", 100);
	public final int SEND_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.jmsagent.sendqueue.timeout.seconds", 60);
	public final int RECEIVE_QUEUE_SIZE = PropUtil.getSystemPropertyInt("five9.dashboard.jmsagent.receivequeue.size", 1000);
	public final int RECEIVE_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.jmsagent.receivequeue.timeout.seconds", 120);
	
	protected ExecutorService createReceiveExecutor() {
		return createExecutor(RECEIVE_QUEUE_SIZE, RECEIVE_QUEUE_TIMEOUT);
	}

	protected ExecutorService createSendExecutor() {
		return createExecutor(SEND_QUEUE_SIZE, SEND_QUEUE_TIMEOUT);
	}

	/**
	 * Subclass hook, called under the monitor after the executors exist and before the connect
	 * thread starts.
	 */
	protected void startRequested() {
	}
	
	/**
	 * Returns at once if the agent is already started. Caller-supplied executors are used only
	 * when the agent holds none yet. With waitConnected, the caller polls with wait(1000), which
	 * frees the monitor for other threads; it returns once connected, or once stop sets stopped.
	 */
	public synchronized void start(boolean waitConnected, final boolean createTopics, 
			ExecutorService sendExec, ExecutorService receiveExec) throws Exception {
		if (!stopped) {
			log.debug("JMSAgent is already started");
			return;
		}
		this.stopped = false;
		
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
		
		this.connected = false;
		startRequested();
		// connect in a separate thread; a caller that waits for the connection releases the monitor while waiting
		new Thread(new Runnable() {
			@Override
			public void run() {
				establishConnection(createTopics);
			}
		}, "JMSAgentConnectThread-" + jmsHost + "-" + this.toString()).start();
		while (waitConnected && !connected && !stopped) {
			wait(1000);
		}
	}

	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Any failure becomes JMSDisconnectedException, so establishConnectionNoLock treats it as a
	 * retryable connect failure.
	 */
	private void initJMSServerConnection(boolean createTopics) throws JMSDisconnectedException {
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
	
	/**
	 * Set while a thread is inside establishConnectionNoLock. reconnectJMS reads it and skips
	 * reconnecting while a connect is underway.
	 */
	private boolean connectInProgress = false;
	private ReentrantLock connectLock = new ReentrantLock();
	
	/**
	 * Outer retry loop that waits up to 5 s for connectLock, so only one thread builds the
	 * connection at a time. The lock holder runs establishConnectionNoLock, which loops until
	 * connected or stopped. A thread that timed out sleeps 1 s and tries again, and leaves once it
	 * sees connected. The lock is released after each pass.
	 */
	private void establishConnection(boolean createTopics) {
		boolean gotLock = false;
		try {
			 while (!stopped) {
				try {
					if (connectLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
						gotLock = true;
					} else {
						log.debug("Timeout while trying to get connect lock");
					}
						// Checked even without the lock, so a waiting thread leaves once another
						// thread has connected.
						if (connected) {
							break;
						} else if (gotLock) {
							connectInProgress = true;
							long startTs = System.currentTimeMillis();
							try {
								establishConnectionNoLock(createTopics);
							} catch (Throwable e) {
								log.error("Exception while trying to establish connection to JMS host " + jmsHost, e);
							} finally {
								connectInProgress	 = false;
								long elapsed = (System.currentTimeMillis() - startTs);
								log.info("establishConnectionNoLock for host " + jmsHost + " took " + elapsed
										+ " ms  Status: connected=" + connected + " stopped=" + stopped);
							}
							// Reached without a connection when stop ran meanwhile or an error
							// escaped. After the 1 s pause the outer loop re-checks stopped.
							if (!connected) {
								log.debug("Waiting before JMS connection attempt retry - host " + jmsHost);
								Thread.sleep(1000);
							}
						} else {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
					} finally {
						if (gotLock) {
							try {
								connectLock.unlock();
							} catch (Throwable e) {
								log.error("exception while trying to release connection lock", e);
							} finally {
								gotLock = false;
							}
						}
					}
			}
		} finally {
			if (gotLock) {
				try {
					connectLock.unlock();
				} catch (Throwable e) {
					log.error("exception while trying to release connection lock", e);
				} finally {
					gotLock = false;
				}
			}
		}
	}
	
	/**
	 * Retries every 30 s until connected or stopped. Each attempt refreshes the provider and drops
	 * any previous connection, then builds the connection, send session, subscriber sessions and
	 * publisher before starting delivery. connected turns true only after the connection starts,
	 * so send refuses messages until the publisher exists. onJMSConnect runs on this thread when
	 * the loop ends, including after a stop.
	 */
	private void establishConnectionNoLock(boolean createTopics) {
		log.info("Establishing JMS connection to host " + jmsHost + "...");
		this.connected = false;
		while (!connected && !stopped) {
			try {
				lastReconnect = System.currentTimeMillis();
				initJMSServerConnection(createTopics);
				closeConnection();
				topicConnection = createTopicConnection();
				sendTopicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

				// init all added subscribers
				synchronized (subscribers) {
					for (JmsSubscriber s : subscribers.values()) {
						s.initTopicSubscriber();
					}
				}
				publisher = createTopicPublisher(sendTopicName);
				// start
				topicConnection.start();
				connected = true;
				lastReconnect = System.currentTimeMillis();
			} catch (NameNotFoundException e) {
				log.warn(e.getMessage());
			} catch (Exception e) {
				log.error("Exception", e);
			}
			if (!connected) {
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					log.error("Interrupted exception", e);
				}
			}
		}
		log.info("JMS connection for host " + jmsHost + " established successfully");
		log.debug("JMSAgent status : connected=" + connected + " stopped=" + stopped);
		onJMSConnect();
	}

	/**
	 * Marks the agent stopped first, so loops, listeners and send all see it. A no-op listener is
	 * swapped in so that closing the connection does not reach onException. Teardown then runs
	 * executors (up to 60 s each), publisher, subscribers (removed from the map), send session and
	 * connection.
	 */
	public synchronized void stop() {
		log.info("JMSAgent.stop() called for host "+jmsHost);
		if (stopped) {
			log.error("DataMessagingService is already stopped");
			return;
		}
		this.stopped = true;
		this.connected = false;

		try {
			if (topicConnection != null) {
				topicConnection.setExceptionListener(new EmptyExceptionListener());
			}
		} catch (JMSException e) {
			log.error("Failed to set empty exception listener for connection", e);
		}
		
		closeExecutors();
		closePublisher();
		closeSubscribers(true);
		closeSession();
		closeConnection();
	}

	private static class EmptyExceptionListener implements ExceptionListener {
		@Override
		public void onException(JMSException exc) {
			
		}
	}
	
	/**
	 * Lets queued tasks finish for up to 60 s, then interrupts whatever still runs. An interrupt
	 * during the wait goes straight to shutdownNow.
	 */
	public static void closeExecutor(ExecutorService es, String msg) {
		if (es != null) {
			log.info(msg);
			es.shutdown();
			try {
				es.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			es.shutdownNow();
		}
	}
	
	/**
	 * Shared executors are only forgotten, not shut down, so a later start creates or accepts new
	 * ones.
	 */
	private void closeExecutors() {
		if (ownSendExecutor)
			closeExecutor(sendExecutor, "Stopping send executor");
		sendExecutor = null;
		if (ownReceiveExecutor)
			closeExecutor(receiveExecutor, "Stopping receive executor");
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
	
	/**
	 * remove=false, used on reconnect, closes sessions but keeps entries so the next connect
	 * re-initialises them. remove=true, used on stop, also forgets them.
	 */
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

	/**
	 * Delivery stops before the close. A JMSException in either step is logged and the reference
	 * is still cleared.
	 */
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

	private synchronized TopicConnection createTopicConnection() throws JMSDisconnectedException {
		log.info("Trying to connect to JMS service on host " + jmsHost);
		try {
			TopicConnectionFactory connectionFactory = getConnectionFactory();
			TopicConnection topicConnection = connectionFactory.createTopicConnection(JMSLoginParams.USER,
					JMSLoginParams.HASH);
			topicConnection.setExceptionListener(this);
			return topicConnection;
		} catch (Exception e) {
			log.error("Exception: ", e);
			throw new JMSDisconnectedException(e);
		}
	}
	
	// Callback when the JMS connection fails
	public void onException(JMSException exc) {
		if (stopped) {
			log.error("Stop requested, ignoring JMS exception", exc);
			return;
		}
		log.warn("JMS connectivity broken sendTopic=" + sendTopicName, exc);
		reconnectJMS();
	}
	private ReentrantLock reconnectLock = new ReentrantLock();
	/**
	 * 3 * 60 * 1000 = 180000 ms must pass after lastReconnect.
	 */
	private static final int JMS_RECONNECT_MIN_INTERVAL_MINUTES = 3;
	/**
	 * Throttled twice: once before locking and again after taking reconnectLock, so among threads
	 * that see one failure together, only the first reconnects. Example: with lastReconnect at
	 * t=0, a request at t=120000 is ignored and one at t=200000 proceeds. A thread that cannot get
	 * the lock within 1 s gives up.
	 */
	private void reconnectJMS() {
		if (stopped) {
			log.error("Reconnect is called after JMSAgent.stop()");
			return;
		}
		if (lastReconnect > 0 
				&& (lastReconnect + JMS_RECONNECT_MIN_INTERVAL_MINUTES * 60 * 1000) > System.currentTimeMillis()) {
			log.debug("ignoring duplicate reconnect request for host " + jmsHost);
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
			if (gotLock) {
				if (lastReconnect > 0 
						&& (lastReconnect + JMS_RECONNECT_MIN_INTERVAL_MINUTES * 60 * 1000) > System.currentTimeMillis()) {
					log.debug("ignoring duplicate reconnect request for host " + jmsHost);
					return;
				}
				if (!connectInProgress) {
					// Stamped before teardown, so any further reconnect request during it falls
					// inside the throttle window.
					lastReconnect = System.currentTimeMillis();
					long startTs = System.currentTimeMillis();
					try {
						reconnectJMSNoLock();
					} catch (Throwable e) {
						log.error("Exception while trying to reconnect to JMS host " + jmsHost, e);
					} finally {
						long elapsed = (System.currentTimeMillis() - startTs);
						log.info("reconnectJMSNoLock for host " + jmsHost + " took " + elapsed + " ms");
					}
				} else {
					log.debug("ignoring reconnect request since connect for host " + jmsHost + " is in progress");
				}
			}
		} catch (InterruptedException e) {
		} finally {
			if (gotLock) {
				try {
					reconnectLock.unlock();
				} catch (Throwable e) {
					log.error("exception while trying to release reconnect lock", e);
				} finally {
					gotLock = false;
				}
			}
		}
	}

	/**
	 * Holds the agent monitor, so send and sendMessage cannot use the publisher while it closes.
	 * Subscriber entries stay registered for the next connect.
	 */
	private void disconnectJMSNoLock() {
		synchronized (this) {
			connected = false;
			closeSubscribers(false);
			closePublisher();
			closeSession();
			closeConnection();
		}
	}

	/**
	 * The reconnect lock is released as soon as teardown ends. onJMSDisconnect runs on the new
	 * thread before the connect loop, and its exceptions do not prevent the reconnect.
	 */
	private void reconnectJMSNoLock() {
		disconnectJMSNoLock();

		// Re-establish the connection (runs on a separate thread so the caller's monitor is not held)
		new Thread(new Runnable() {
					@Override
					public void run() {
						lastReconnect = System.currentTimeMillis();
						try {
							onJMSDisconnect();
						} catch(Exception e) {
						    log.warn("Exception in onJMSDisconnect handler", e);
						}
						establishConnection(true);
						lastReconnect = System.currentTimeMillis();
					}
				}).start();
	}
	
	/**
	 * Needs the provider set by initJMSServerConnection, so it works only after a connect attempt
	 * has looked the provider up.
	 */
	public Topic createTopic(String topicName) throws InfException {
		try {
			return jmsProvider.createTopic(PropUtil.getThisHostName(), topicName);
		} catch (Exception e) {
			throw new InfException("Can't create a topic " + topicName, e);
		}
	}
	
	/**
	 * Reuses sendTopic when it was created at connect time; otherwise it looks the topic up and
	 * throws NameNotFoundException on null. The defaults set here (non-persistent, priority 1, no
	 * expiry) are overridden by the values sendMessage passes to each publish.
	 */
	private TopicPublisher createTopicPublisher(String topicName) throws JMSException, InfException,
			NameNotFoundException {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to create a publisher for topic " + topicName);
		}
		TopicPublisher publisher;
		if (this.sendTopic == null) {
			try {
				this.sendTopic = jmsProvider.getTopic(PropUtil.getThisHostName(), topicName);
			} catch (Exception e) {
				throw new InfException("Can't get a topic " + topicName, e);
			}
			if (this.sendTopic == null) {
				throw new NameNotFoundException("Topic '" + topicName + "' does not exist");
			}
		}

		publisher = sendTopicSession.createPublisher(sendTopic);
		
		publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		publisher.setPriority(1);
		publisher.setTimeToLive(0);

		return publisher;
	}

	/**
	 * The random id is not returned, so only stop can remove this subscriber.
	 */
	public void createTopicSubscriber(String topicName, String selector) {
		JmsSubscriber ts = new JmsSubscriber(this, topicName, selector); 
		addTopicSubscriber(String.valueOf(UUID.randomUUID()), ts);
	}

	/**
	 * Initialises before registering. Without a connection the subscriber stays uninitialised
	 * until the next connect re-initialises all entries.
	 */
	public void addTopicSubscriber(String uuid, JmsSubscriber subscr) {
		subscr.initTopicSubscriber();
		synchronized (subscribers) {
			subscribers.put(uuid, subscr);
		}
	}
	
	/**
	 * Unknown ids are ignored.
	 */
	public void unsubscribe(String uuid) {
		synchronized (subscribers) {
			JmsSubscriber subscr = subscribers.remove(uuid);
			if (subscr != null) {
				subscr.close();
			}
		}
	}
	
	/**
	 * Takes the agent monitor and then the subscribers monitor before calling stop(). stop() and
	 * closeSubscribers take them again, which is allowed because it is the same thread.
	 */
	public synchronized void stopIfNoSubscribers() {
		synchronized (subscribers) {
			if (subscribers.size() == 0) {
				log.info("No subscibers left, requested to stop agent");
				stop();
			}
		}
	}
	
	private TopicConnectionFactory getConnectionFactory() throws JMSDisconnectedException {
		try {
			return jmsProvider.getTopicConnectionFactory(PropUtil.getThisHostName());
		} catch (Exception e) {
			throw new JMSDisconnectedException(e);
		}
	}
	
	/**
	 * Carries one outgoing object to the send executor thread, where the subclass turns it into a
	 * message.
	 */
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
	
	/**
	 * Drops the message with an error log when the agent is stopped or not connected, so messages
	 * sent during a reconnect are lost rather than queued. The monitor is held, so with a full
	 * queue the caller-runs policy executes sendImpl right here.
	 */
	public synchronized void send(Object msg) {
		if (stopped) {
			log.error("JMSAgent is stopped. Cannot send message " + msg);
			return;
		}
		if (!connected) {
			log.error("JMSAgent is not connected. Cannot send message " + msg);
			return;
		}
		sendExecutor.submit(new SendTask(msg));
	}
	
	/**
	 * Synchronized with teardown, so the publisher cannot close mid-publish. A JMSException
	 * triggers a throttled reconnect; other errors are only logged, and without a publisher the
	 * message is dropped.
	 */
	protected synchronized void sendMessage(Message m, int deliveryMode, int priority, int timeout) {
		try {
			if (publisher != null) {
				if (log.isTraceEnabled()) {
					log.trace("sendMessage: calling publisher.publish(" + m
									+ ") deliveryMode=" + deliveryMode 
									+ " priority=" + priority
									+ " timeout=" + timeout
									+ " topic=" + sendTopicName);
				}
				publisher.publish(m, deliveryMode, priority, timeout);
			} else {
				log.debug("sendMessage called while no publisher");
			}
		} catch (JMSException e) {
			log.error("Error while trying to send message " + m);
			reconnectJMS();
		} catch (Throwable e) {
			log.error("Exception while trying to send message " + m, e);
		}
	}
	
	/**
	 * Tasks are dropped when there is no receive executor, as after stop.
	 */
	public void execute(Runnable task) {
		if (receiveExecutor != null) {
			receiveExecutor.submit(task);
		}
	}

	/**
	 * Runs on the send executor thread, or on the sender's thread when the queue is full.
	 */
	abstract public void sendImpl(Object msg);
	
	/**
	 * Runs on the single receive worker, so messages are handled one at a time in arrival order,
	 * unless a full queue makes the listener thread run the task.
	 */
	abstract public void handleReceivedMsg(Message msg);
	
	public boolean stopped() {
		return stopped;
	}

	/**
	 * Override point called on the connect thread when each connect loop ends.
	 */
	public void onJMSConnect() {
		log.info("onJMSConnect");
	}
	
	/**
	 * Override point called before each reconnect loop; exceptions thrown here are logged.
	 */
	public void onJMSDisconnect() {
		log.info("onJMSDisconnect");
	}
}
