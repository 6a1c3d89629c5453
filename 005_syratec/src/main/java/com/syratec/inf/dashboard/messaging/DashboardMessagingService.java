/*
 * A JMS agent that subscribes to the requests topic, gives the replies topic name to JMSAgent, and
 * exchanges DashboardMessage objects. Each incoming JMS message is wrapped in a DashboardMessage
 * and passed to the listener. Each outgoing DashboardMessage is built on the send session and sent
 * with its own delivery mode, priority and timeout. The send and receive executors get their queue
 * sizes and timeouts from system properties.
 */
package com.syratec.inf.dashboard.messaging;

import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.interfaces.PropUtil;

import java.util.concurrent.ExecutorService;

import javax.jms.JMSException;
import javax.jms.Message;

public class DashboardMessagingService extends JMSAgent {


    public static final String REQUESTS_TOPIC_NAME = "dashboard_requests";
    public static final String REPLIES_TOPIC_NAME = "dashboard_replies";
    public static final String STARTED = "started";
    public static final String STOPPED = "stopped";
    private DashboardMessageListener messageListener;

    public DashboardMessagingService(String jmsHost, DashboardMessageListener listener) {
        super(jmsHost, REPLIES_TOPIC_NAME);
        this.messageListener = listener;
    }

    /**
     * These are read from system properties when the instance is created, with defaults of 200
     * messages and 60 seconds for sending and 10000 messages and 120 seconds for receiving.
     */
    public final int SEND_QUEUE_SIZE = PropUtil.getSystemPropertyInt("five9.dashboard.messaging.sendqueue.size", 200);
    public final int SEND_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.messaging.sendqueue.timeout.seconds", 60);
    public final int RECEIVE_QUEUE_SIZE = PropUtil.getSystemPropertyInt("five9.dashboard.messaging.receivequeue.size", 10000);
    public final int RECEIVE_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.messaging.receivequeue.timeout.seconds", 120);

    @Override
    protected ExecutorService createReceiveExecutor() {
        return createExecutor(RECEIVE_QUEUE_SIZE, RECEIVE_QUEUE_TIMEOUT);
    }

    @Override
    protected ExecutorService createSendExecutor() {
        return createExecutor(SEND_QUEUE_SIZE, SEND_QUEUE_TIMEOUT);
    }

    @Override
    public synchronized void start() throws Exception {
        // The subscriber on the requests topic is registered before the base agent is started.
        createTopicSubscriber(REQUESTS_TOPIC_NAME, null);
        super.start(true, true, null, null);
    }

    /**
     * A null message is ignored. Unlike sendImpl, a message that is not a DashboardMessage throws
     * ClassCastException here. A JMSException is only logged, so the caller is never told that
     * sending failed.
     */
    public void sendSynchronous(Object msg) {
        if (msg != null) {
            try {
                DashboardMessage dm = (DashboardMessage) msg;
                super.sendMessage(dm.build(sendTopicSession), dm.getDeliveryMode(), dm.getPriority(), dm.getTimeout());
            } catch (JMSException e) {
                log.error("Failed to send message", e);
            }
        }
    }

    @Override
    public void sendImpl(Object msg) {
        // Other objects are logged and dropped before the cast, so sendImpl never throws
        // ClassCastException.
        if (msg instanceof DashboardMessage == false) {
            log.error("msg is not an instance of DashboardMessage: " + String.valueOf(msg));
            return;
        }
        DashboardMessage dm = (DashboardMessage) msg;
        try {
            super.sendMessage(dm.build(sendTopicSession), dm.getDeliveryMode(), dm.getPriority(), dm.getTimeout());
        } catch (JMSException e) {
            log.error("Failed to send message", e);
        }
    }

    @Override
    public void handleReceivedMsg(Message msg) {
        DashboardMessage dm = null;
        try {
            // If the conversion fails, the message is logged and dropped, and the listener is not
            // called for it.
            dm = new DashboardMessage(msg);
        } catch (JMSException e) {
            log.error("Failed to handle received message", e);
            return;
        }
        messageListener.onDashboardMessageReceived(dm);
    }
}
