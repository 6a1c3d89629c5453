/*
 * Keeps one JMS subscription to the domain's stats_manager_subscription topic and turns its
 * messages into add and remove calls on a StatsSubscriptionControlListener, each with a uuid and a
 * StatsWindow. The subscription follows the JMS server's health for this domain: a down event
 * drops it, an up event recreates it, and repeated up events are ignored. topicSubscriber is
 * guarded by topicSubscriberLock, lastJmsState by this object's monitor. Once close() has run,
 * createSubscribers() does nothing.
 */
package com.syratec.inf.stats;

import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.inf.notification.JMSConnectionListener;
import com.syratec.inf.notification.PublishingService;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TopicSubscriber;

import org.jboss.logging.Logger;

public class StatsSubscriptionControlTopic implements JMSConnectionListener, MessageListener {

    /**
     * UNKNOWN at start lets the first up event subscribe; DOWN lets the next up event subscribe
     * again.
     */
    enum JMSState {
        UNKNOWN,
        UP,
        DOWN,
    }

    private final Logger log;
    private final Long domainId;
    private final PublishingService publisher;
    private final StatsSubscriptionControlListener listener;

    private boolean closed;

    /**
     * Serialises creation and teardown of topicSubscriber between createSubscribers, close and the
     * JMS up/down callbacks.
     */
    private final Lock topicSubscriberLock = new ReentrantLock();
    private TopicSubscriber topicSubscriber;

    private JMSState lastJmsState = JMSState.UNKNOWN;

    public StatsSubscriptionControlTopic(Long domainId, Logger log, PublishingService publishingService, StatsSubscriptionControlListener listener) {
        this.domainId = domainId;
        this.log = log;
        this.publisher = publishingService;
        this.listener = listener;
        log.debug("StatsSubscriptionControlTopic is created for domain " + domainId);
    }

    public void close() {
        unsubscribeFromTopics();
        publisher.removeErrorListener(this);
        closed = true;
    }

    /**
     * An existing subscriber is torn down first, so each instance holds at most one live
     * subscription; this object is passed for both listener arguments.
     */
    public void createSubscribers() {
        if (closed) {
            log.debug("createSubscribers() called after close()");
            return;
        }
        topicSubscriberLock.lock();
        try {
            log.debug("Attempting to createSubscribers");
            if (Objects.nonNull(topicSubscriber)) {
                log.error("Subscriber already exists. Attempt to call createSubscribers twice. Trying to unsubscribe before new subscription.");
                unsubscribeFromTopicsNoLock();
            }
            String topicName = publisher.createRealTopicName("stats_manager_subscription");
            log.info("Attempting to subscribe to topic " + topicName);
            topicSubscriber = publisher.createSubscriber(topicName, null, this, this);
        } finally {
            topicSubscriberLock.unlock();
        }
    }

    void unsubscribeFromTopics() {
        topicSubscriberLock.lock();
        try {
            unsubscribeFromTopicsNoLock();
        } finally {
            topicSubscriberLock.unlock();
        }
    }


    /**
     * This method unsubscribes from current topic subscriber. Before this method invocation 'topicSubscriberLock'
     * must be taken by the current thread.
     */
    private void unsubscribeFromTopicsNoLock() {
        // The message listener is detached, the subscriber closed and the error listener removed;
        // any failure is logged and the reference is cleared anyway, so a later createSubscribers
        // starts fresh.
        if (topicSubscriber != null) {
            log.debug("going to destroy subscriber " + topicSubscriber);
            try {
                topicSubscriber.setMessageListener(null);
                topicSubscriber.close();
                publisher.removeErrorListener(this);
            } catch (JMSException e) {
                log.error("JMS exception while destroying subscriber " + topicSubscriber, e);
            } catch (Throwable e) {
                log.error("error while destroying subscriber " + topicSubscriber, e);
            }
            topicSubscriber = null;
        }
    }

    @Override
    public void onServerDown(Long domainId) {
        // Events for other domains are ignored; the state becomes DOWN before unsubscribing so a
        // later up event resubscribes.
        if (!this.domainId.equals(domainId)) {
            return;
        }
        log.info("JMS server is down for domain " + domainId + ", unsubscribing topics");
        synchronized (this) {
            lastJmsState = JMSState.DOWN;
        }
        unsubscribeFromTopics();
    }

    @Override
    public void onServerUp(Long domainId){
        if (!this.domainId.equals(domainId)) {
            return;
        }
        log.info("JMS server is up for domain " + domainId + ", subscribing topics");
        synchronized (this) {
            // The check and set under the monitor let only the first of consecutive up events go
            // on to createSubscribers.
            if (lastJmsState == JMSState.UP) {
                log.debug("onServerUp: JMS state is already UP");
                return;
            }
            lastJmsState = JMSState.UP;
        }
        createSubscribers();
    }

    @Override
    public void onMessage(Message message) {
        byte action;
        String uuid;
        StatsWindow subscriber;

        // All five properties are read before acting; if reading any of them throws JMSException,
        // the error is logged and the message is dropped.
        try {
            action = message.getByteProperty("stats_manager_subscription_action");
            uuid = message.getStringProperty("stats_manager_subscription_uuid");
            int windowType = message.getIntProperty("window_type");
            int hourOffset = message.getIntProperty("hour_offset");
            int windowTime = message.getIntProperty("window_time");
            subscriber = new StatsWindow(windowType, hourOffset, windowTime);
        } catch (JMSException e) {
            log.error("Failed to unpack JMS message", e);
            return;
        }

        // 1 = add subscriber, 2 = remove subscriber
        if (action == 1) {
            log.info("onMessage: ADD_SUBSCRIBER uuid=" + uuid + " window=" + subscriber);
            listener.addStatsSubscriber(uuid, subscriber);
        } else if (action == 2) {
            log.info("onMessage: REMOVE_SUBSCRIBER uuid=" + uuid + " window=" + subscriber);
            listener.removeStatsSubscriber(uuid, subscriber);
        } else {
            // Actions other than 1 and 2 are logged and otherwise ignored.
            log.info("onMessage: unknown message " + message);
        }
    }
}
