package com.syratec.inf.dashboard.messaging;

import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.interfaces.PropUtil;

import java.util.concurrent.ExecutorService;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Low level messaging interface that knows how to send and receive messages.
 */
public class DashboardMessagingService extends JMSAgent {
	public static final String REQUESTS_TOPIC_NAME = "dashboard_requests";
	public static final String REPLIES_TOPIC_NAME = "dashboard_replies";

	public static final String STARTED = "started";
	public static final String STOPPED = "stopped";

	private DashboardMessageListener messageListener;

	/**
	 * The replies topic goes to the superclass, which presumably publishes on it; requests are
	 * subscribed to separately in start.
	 */
	public DashboardMessagingService(final String jmsHost, final DashboardMessageListener listener) {
		super(jmsHost, REPLIES_TOPIC_NAME);
		messageListener = listener;
	}

	/**
	 * Instance fields initialized from system properties, so each service reads them at
	 * construction; the defaults apply when a property is not set.
	 */
	public final int SEND_QUEUE_SIZE = 
			PropUtil.getSystemPropertyInt("five9.dashboard.messaging.sendqueue.size", 200);

	public final int SEND_QUEUE_TIMEOUT = 
			PropUtil.getSystemPropertyInt("five9.dashboard.messaging.sendqueue.timeout.seconds", 60);

	/**
	 * The receive queue is much larger and waits longer than the send queue, so bursts of incoming
	 * requests can be buffered.
	 */
	public final int RECEIVE_QUEUE_SIZE = 
			PropUtil.getSystemPropertyInt("five9.dashboard.messaging.receivequeue.size", 10000);

	public final int RECEIVE_QUEUE_TIMEOUT = 
			PropUtil.getSystemPropertyInt("five9.dashboard.messaging.receivequeue.timeout.seconds", 120);

	/**
	 * Creates a dedicated executor service for processing received messages.
	 */
	@Override
	protected ExecutorService createReceiveExecutor() {
		return createExecutor(RECEIVE_QUEUE_SIZE, RECEIVE_QUEUE_TIMEOUT);
	}

	@Override
	protected ExecutorService createSendExecutor() {
		return createExecutor(SEND_QUEUE_SIZE, SEND_QUEUE_TIMEOUT);
	}

	/**
	 * The subscriber must be registered before the agent starts so that requests are consumed once
	 * it is running.
	 */
	@Override
	public synchronized void start() throws Exception {
		//Add Topic Subscribers (Receivers)
		createTopicSubscriber(REQUESTS_TOPIC_NAME, null);
		
		//Start the Agent
		super.start(true, true, null, null);
	}

	/**
	 * Same as send, but performed immediately on the calling thread.
	 */
	public void sendSynchronous(Object msg){
		// A null message is silently ignored; a non-DashboardMessage makes the cast throw
		// ClassCastException, which is not caught here.
		if (msg != null) {
			try {
				DashboardMessage dm = (DashboardMessage) msg;
				sendMessage(dm.build(sendTopicSession), dm.getDeliveryMode(), dm.getPriority(), dm.getTimeout());
			} catch (JMSException e) {
				log.error("Failed to send message", e);
			}
		}
	}

	/**
	 * Consumes any incoming DashboardMessage message and passes it to the listener.
	 */
	@Override
	public void handleReceivedMsg(Message msg) {
		// A message that cannot be parsed is logged and dropped, never passed to the listener.
		DashboardMessage dm;

		try {
			dm = new DashboardMessage(msg);
		} catch (JMSException e) {
			log.error("Failed to handle received message", e);
			return;
		}

		// Call DashboardMessageListener
		messageListener.onDashboardMessageReceived(dm);
	}

	
	/**
	 * Low level consumes the incoming DashboardMessage and prepares it to be transmitted out.
	 */
	@Override
	public void sendImpl(Object msg) {
		// Unlike sendSynchronous, wrong types are logged and skipped instead of throwing.
		if(!(msg instanceof DashboardMessage)) {
			log.error("msg is not an instance of DashboardMessage: " + String.valueOf(msg));
			return;
		}

		DashboardMessage dm = (DashboardMessage) msg;
		try {
			sendMessage(dm.build(sendTopicSession), dm.getDeliveryMode(), dm.getPriority(), dm.getTimeout());
		} catch (JMSException e) {
			log.error("Failed to send message", e);
		}
	}
}
