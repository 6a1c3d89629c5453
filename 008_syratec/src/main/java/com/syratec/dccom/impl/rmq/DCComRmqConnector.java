/*
 * Sends and receives Java-serialized messages between hosts and data centers through one durable
 * direct exchange on a RabbitMQ broker. reinitialize builds two links that share the exchange name
 * and key format: a PublisherLink that publishes with broker confirms and reconnects itself, and a
 * ConsumerLink that owns a per-host queue and relies on the client's automatic recovery. A routing
 * key names a data center and a host, either of which may be the wildcard `*`, and each consumer
 * queue is bound to every key that addresses its host. Incoming messages are acknowledged,
 * deserialized and handed to every registered listener on the delivery executor. Messages that
 * depend on replication first wait for it on their own thread.
 */
package com.syratec.dccom.impl.rmq;

import com.syratec.db.replication.ReplicationException;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComReplicationDependedMessage;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.MissedHeartbeatException;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.jboss.logging.Logger;

public class DCComRmqConnector implements DCComProvider {

    /**
     * Prefixes the exchange name, every queue name and every routing key.
     */
    private static final String ENTITY_PREFIX = "dccom.";
    /**
     * Declared as a durable "direct" exchange by both links. Direct exchanges route on an exact
     * key match, so `*` in a key is a literal part of the key and not a pattern.
     */
    private static final String EXCHANGE_NAME = ENTITY_PREFIX + "x";
    // Sentinel data center name, compared by reference and replaced with the local data center on publish
    private static final String LOCAL_DC = "<localDataCenterName>";

    private final Logger log;

    /**
     * Guarded by its own monitor. Delivery works on a copy taken under that monitor.
     */
    private final Collection<DCComMessageListener> messageListeners = new ArrayList<>();
    /**
     * Group names are copied into each ConsumerLink when it is constructed. add/removeFromGroup
     * therefore change bindings only after the next reinitialize.
     */
    private final Set<String> groups = new HashSet<>();

    private final ThreadGroup threadGroup;
    private final ThreadFactory threadFactory;
    private final ExecutorService deliveryExecutor;
    private final ExecutorService rmqExecutor;
    private final ScheduledExecutorService heartbeatExecutor;

    /**
     * Number of tries a publish gets before it gives up. With 3, the third failure throws. With 0
     * or 1, the first failure throws.
     */
    private int numPublishAttempts;
    /**
     * The volatile settings are read on every publish (timeout, persistence) or on every consumer
     * connect (queue expiry), so the setters take effect without a reinitialize.
     */
    private volatile long confirmationTimeoutMs;
    private volatile long queuesTimeoutMs;
    private volatile boolean persistMessages;

    /**
     * Both links are replaced together in reinitialize. Readers copy the field to a local before
     * using it.
     */
    private volatile PublisherLink publisher = null;
    private volatile ConsumerLink consumer = null;

    /**
     * Each reinitialize gets a fresh factory from here.
     */
    private volatile Supplier<ConnectionFactory> connectionFactorySup = ConnectionFactory::new;

    public DCComRmqConnector(Logger log,
                             ThreadGroup threadGroup,
                             ThreadFactory threadFactory,
                             ExecutorService deliveryExecutor,
                             ExecutorService rmqExecutor,
                             ScheduledExecutorService heartbeatExecutor) {
        this.log = log;
        this.threadGroup = threadGroup;
        this.threadFactory = threadFactory;
        this.deliveryExecutor = deliveryExecutor;
        this.rmqExecutor = rmqExecutor;
        this.heartbeatExecutor = heartbeatExecutor;
    }

    /**
     * Affects only links built by a later reinitialize.
     */
    void setConnectionFactorySup(Supplier<ConnectionFactory> connectionFactorySup) {
        this.connectionFactorySup = connectionFactorySup;
    }

    /**
     * True once both links exist, even if their connections failed. Their constructors swallow
     * connect errors and retry later.
     */
    public boolean isInitialized() {
        return publisher != null && consumer != null;
    }

    /**
     * Builds both new links, which try to connect in their constructors, before swapping them in.
     * The old links are closed only after the swap, so senders already see the new publisher and
     * the old consumer's close can compare itself with its successor.
     */
    public void reinitialize(String localDataCenterName,
                             String localHostName,
                             List<Address> addresses,
                             String username,
                             String password,
                             String vhost,
                             long confirmationTimeoutMs,
                             int connectionTimeoutMs,
                             int handshakeTimeoutMs,
                             int shutdownTimeoutMs,
                             int requestedHeartbeatSecs,
                             int networkRecoveryIntervalMs,
                             boolean enableAutomaticRecovery,
                             boolean enableTopologyRecovery,
                             int numPublishAttempts,
                             long queuesTimeoutMs,
                             boolean persistMessages,
                             boolean recreateQueues) throws Exception {
        log.debugf("reinitialize: localDataCenterName='%s', localHostName='%s', addresses=%s, username='%s', vhost='%s', confirmationTimeoutMs=%s, connectionTimeoutMs=%s, handshakeTimeoutMs=%s, shutdownTimeoutMs=%s, requestedHeartbeatSecs=%s, networkRecoveryIntervalMs=%s, enableAutomaticRecovery=%s, enableTopologyRecovery=%s, numPublishAttempts=%s, queuesTimeoutMs=%s, persistMessages=%s, recreateQueues=%s", localDataCenterName, localHostName, addresses, username, vhost, confirmationTimeoutMs, connectionTimeoutMs, handshakeTimeoutMs, shutdownTimeoutMs, requestedHeartbeatSecs, networkRecoveryIntervalMs, enableAutomaticRecovery, enableTopologyRecovery, numPublishAttempts, queuesTimeoutMs, persistMessages, recreateQueues);
        this.numPublishAttempts = numPublishAttempts;
        this.confirmationTimeoutMs = confirmationTimeoutMs;
        this.queuesTimeoutMs = queuesTimeoutMs;
        this.persistMessages = persistMessages;
        // Null credentials or vhost leave the factory defaults in place.
        ConnectionFactory consumerFactory = connectionFactorySup.get();

        if (username != null) {
            consumerFactory.setUsername(username);
        }
        if (password != null) {
            consumerFactory.setPassword(password);
        }
        if (vhost != null) {
            consumerFactory.setVirtualHost(vhost);
        }
        consumerFactory.setThreadFactory(threadFactory);
        consumerFactory.setSharedExecutor(rmqExecutor);
        consumerFactory.setHeartbeatExecutor(heartbeatExecutor);
        consumerFactory.setAutomaticRecoveryEnabled(enableAutomaticRecovery);
        consumerFactory.setConnectionTimeout(connectionTimeoutMs);
        consumerFactory.setHandshakeTimeout(handshakeTimeoutMs);
        consumerFactory.setShutdownTimeout(shutdownTimeoutMs);
        consumerFactory.setRequestedHeartbeat(requestedHeartbeatSecs);
        consumerFactory.setNetworkRecoveryInterval(networkRecoveryIntervalMs);
        consumerFactory.setTopologyRecoveryEnabled(enableTopologyRecovery);

        // The publisher gets the same settings but no automatic recovery. PublisherLink.publish
        // reconnects by itself after shutdownCompleted clears its connection.
        ConnectionFactory publisherFactory = consumerFactory.clone();
        publisherFactory.setAutomaticRecoveryEnabled(false);

        ConsumerLink consumer = new ConsumerLink(
                localDataCenterName,
                localHostName,
                groups,
                addresses,
                consumerFactory,
                recreateQueues
        );
        PublisherLink publisher = new PublisherLink(
                localDataCenterName,
                localHostName,
                addresses,
                publisherFactory
        );
        // Old references are captured before the fields change, so ConsumerLink.close of the old
        // link reads the new link from the consumer field.
        ConsumerLink oldConsumer = this.consumer;
        PublisherLink oldPublisher = this.publisher;
        this.consumer = consumer;
        this.publisher = publisher;
        if (oldPublisher != null) oldPublisher.close();
        if (oldConsumer != null) oldConsumer.close();
    }

    public long getConfirmationTimeoutMs() {
        return confirmationTimeoutMs;
    }

    public void setConfirmationTimeoutMs(long confirmationTimeoutMs) {
        this.confirmationTimeoutMs = confirmationTimeoutMs;
    }

    public long getQueuesTimeoutMs() {
        return queuesTimeoutMs;
    }

    public void setQueuesTimeoutMs(long queuesTimeoutMs) {
        this.queuesTimeoutMs = queuesTimeoutMs;
    }

    public boolean getPersistMessages() {
        return persistMessages;
    }

    public void setPersistMessages(boolean persistMessages) {
        this.persistMessages = persistMessages;
    }

    /**
     * Each link is closed before its field is cleared. While the old consumer closes, the consumer
     * field still refers to it, so it unbinds nothing and keeps its queue.
     */
    public void close() {
        if (publisher != null) {
            publisher.close();
            publisher = null;
        }
        if (consumer != null) {
            consumer.close();
            consumer = null;
        }
    }


    /**
     * Routing uses the target data center and host. The payload wrapper records the sender's
     * instead.
     */
    @Override
    public void sendMessage(String dataCenterName, String hostname, Serializable message) throws DCComException {
        log.tracef("Send message to data center '%s', host '%s': %s", dataCenterName, hostname, message);
        // This check sits outside the try, so a null message escapes as a plain
        // NullPointerException rather than a DCComException.
        if (message == null) {
            throw new NullPointerException();
        }
        try {
            // A local copy keeps the same link for the whole call if reinitialize swaps it. Before
            // any reinitialize it is null, and the resulting NullPointerException is wrapped below
            // as "Error sending message".
            PublisherLink publisher = this.publisher;
            publisher.publish(dataCenterName, hostname, message, confirmationTimeoutMs);
        } catch (DCComException e) {
            log.warn("Unable to send message to DC '" + dataCenterName + "', Host '" + hostname+ "'", e);
            throw e;
        } catch (Exception e) {
            log.warn("Unable to send message to DC '" + dataCenterName + "', Host '" + hostname+ "'", e);
            throw new DCComException("Error sending message", e);
        }
    }

    /**
     * Targets a host within the sender's own data center via the sentinel, which publish replaces
     * with the publisher's local name.
     */
    @Override
    public void sendMessage(String hostname, Serializable message) throws DCComException {
        sendMessage(LOCAL_DC, hostname, message);
    }

    @Override
    public void addListener(DCComMessageListener listener) {
        log.tracef("Add message listener class: %s, object: %s", listener.getClass().getName(), listener);
        synchronized (messageListeners) {
            messageListeners.add(listener);
        }
    }

    @Override
    public void removeListener(DCComMessageListener listener) {
        log.tracef("Remove message listener class: %s, object: %s", listener.getClass().getName(), listener);
        synchronized (messageListeners) {
            messageListeners.remove(listener);
        }
    }

    /**
     * The serialized wire format. The data center and host fields hold the sender's identity, and
     * message must be serializable throughout its object graph.
     */
    public static class Message implements Serializable {
        final String dataCenterName;
        final String hostname;
        final Serializable message;

        public Message(String dataCenterName, String hostname, Serializable message) {
            this.dataCenterName = dataCenterName;
            this.hostname = hostname;
            this.message = message;
        }

        @Override
        public String toString() {
            return "From: {" +
                    "Datacenter: " + dataCenterName +
                    ", Hostname: " + hostname +
                    "}, message: " + message;
        }
    }


    /**
     * One per published message. The callback thread sets the flags under the PublisherLink lock
     * and then counts the latch down once. The publishing thread reads them after the latch opens
     * and it has taken the lock again.
     */
    static class Confirmation {
        final CountDownLatch latch = new CountDownLatch(1);
        boolean confirmed = false;
        boolean shutdown = false;
        boolean tryRepublish = false;
    }


    /**
     * Gives each link a distinct id, used only in toString for logs.
     */
    final static AtomicInteger linkIdGenerator = new AtomicInteger();

    /**
     * Holds one connection and one channel. Subclasses reconnect by checking for conn == null.
     */
    class Link {
        final int id;
        final String localDataCenterName;
        final String localHostName;
        final ConnectionFactory factory;
        final String connectionName;
        final List<Address> addresses;
        Connection conn = null;
        Channel chan = null;

        Link(String localDataCenterName, String localHostName, List<Address> addresses, ConnectionFactory factory, String connectionName) {
            id = linkIdGenerator.incrementAndGet();
            this.localDataCenterName = localDataCenterName;
            this.localHostName = localHostName;
            this.factory = factory;
            this.connectionName = connectionName;
            this.addresses = addresses;
        }

        /**
         * Tries the listed addresses in the order given. If channel creation fails, the new
         * connection is closed and conn reset to null, so a later init will try again from
         * scratch.
         */
        void createConnection() throws Exception {
            log.debugf("%s: trying to create connection to %s", this, addresses);
            conn = factory.newConnection(addresses, connectionName);
            try {
                chan = conn.createChannel();
            } catch (Exception e) {
                conn.close();
                conn = null;
                throw e;
            }
            log.debugf("%s: created connection is %s", this, conn);
        }
    }

    /**
     * Publishes with publisher confirms. lock guards conn, chan, unconfirmed and closed against
     * the broker callbacks and close.
     */
    class PublisherLink extends Link implements ConfirmListener, ShutdownListener {
        final Lock lock = new ReentrantLock();
        /**
         * Maps the channel's publish sequence number to its waiter. Sorted so a multiple ack or
         * nack can release every entry up to a number.
         */
        final SortedMap<Long, Confirmation> unconfirmed = new TreeMap<>();
        /**
         * Set only by close. It makes any pending or later publish fail instead of reconnecting.
         */
        private boolean closed = false;

        PublisherLink(String localDataCenterName, String localHostName, List<Address> addresses, ConnectionFactory factory) {
            // Gets its own shuffled copy of the address list, so different publisher links may
            // start from different brokers.
            super(localDataCenterName, localHostName, shuffle(addresses), factory, "publisher@" + localHostName);
            try {
                init();
            } catch (Exception e) {
                log.debugf("%s: error when initializing: %s", this, e);
                log.tracef(e, "%s: exception", this);
            }
        }

        /**
         * Does nothing while a connection exists. Confirm mode and the exchange declaration must
         * succeed before the listeners are attached, otherwise the connection is closed and conn
         * stays null for the next attempt.
         */
        private void init() throws Exception {
            if (conn == null) {
                createConnection();
                try {
                    chan.confirmSelect();
                    chan.exchangeDeclare(EXCHANGE_NAME, "direct", true);
                } catch (Exception e) {
                    conn.close();
                    conn = null;
                    throw e;
                }
                chan.addConfirmListener(this);
                chan.addShutdownListener(this);
            }
        }

        void publish(String dataCenterName, String hostName, Serializable message, long confirmTimeoutMs) throws IOException, DCComException {
            // Only the LOCAL_DC constant itself is replaced. A different String with the same text
            // is routed as a literal data center name.
            if (dataCenterName == LOCAL_DC) dataCenterName = localDataCenterName;
            log.debugf("%s: publishing message '%s' to data center %s, host '%s'...", this, message, dataCenterName, hostName);
            // Serialized once outside the lock and retry loop, so every attempt sends the same
            // bytes.
            byte[] bytes = convertToBytes(new Message(localDataCenterName, localHostName, message));
            // Held for the whole loop except while waiting for the confirm, which allows only one
            // publish in flight per link.
            lock.lock();
            try {
                log.tracef("%s: publish %d bytes from data center '%s', host '%s' to data center '%s', host '%s'...", this, bytes.length, localDataCenterName, localHostName, dataCenterName, hostName);
                int attempt = 0;
                do {
                    try {
                        init();
                        // Registered under the sequence number before basicPublish, so an ack
                        // arriving immediately still finds its waiter.
                        Long confirmSeqNo = chan.getNextPublishSeqNo();
                        log.tracef("%s: confirmation seqNo=%s", this, confirmSeqNo);
                        final Confirmation c = new Confirmation();
                        unconfirmed.put(confirmSeqNo, c);
                        try {
                            String routingKey = createKey(dataCenterName, hostName);
                            chan.basicPublish(EXCHANGE_NAME, routingKey, false, persistMessages ? MessageProperties.PERSISTENT_BASIC : MessageProperties.BASIC, bytes);
                            // release the lock while waiting so confirmations and shutdown can be handled
                            lock.unlock();
                            try {
                                // A timeout throws, is caught below and counts as a failed
                                // attempt. The same bytes are then published again on the same
                                // connection, so the broker may receive a message twice.
                                if (!c.latch.await(confirmTimeoutMs, TimeUnit.MILLISECONDS)) {
                                    throw new TimeoutException("Wait for confirm ack timed out (" + confirmTimeoutMs+" ms)");
                                }
                            } catch (InterruptedException e) {
                                throw new IOException("Interrupted", e);
                            } finally {
                                lock.lock();
                            }
                        } catch (Exception e) {
                            // Reached with the lock held on every path: basicPublish fails before
                            // the unlock, and the finally above takes the lock again after the
                            // wait.
                            unconfirmed.remove(confirmSeqNo);
                            throw e;
                        }
                        // Set by shutdownCompleted or close. The next loop pass calls init, which
                        // reconnects because the shutdown cleared conn.
                        if (c.shutdown) {
                            // Example with numPublishAttempts = 2: the first shutdown makes
                            // attempt 1 and retries, and a second shutdown makes attempt 2 and
                            // throws.
                            if (closed || !c.tryRepublish || (++attempt) >= numPublishAttempts) {
                                throw new DCComException("Connection is closed");
                            }
                            log.debugf("%s: shutdown happened on channel, trying to reconnect and republish (%s attempt)", this, attempt);
                            continue;
                        }
                        // A nack from the broker lands here and is not retried.
                        if (!c.confirmed) {
                            throw new DCComException("Message is not confirmed by broker");
                        }
                        return;
                    } catch (DCComException e) {
                        throw e;
                    } catch (Exception e) {
                        // Transport errors, timeouts and interrupts come here and retry until
                        // attempts run out. Once close has run, none of them retry.
                        if (closed) {
                            throw new DCComException("Connection is closed");
                        }
                        attempt++;
                        if (attempt >= numPublishAttempts) {
                            throw new DCComException("Exception when publishing message", e);
                        }

                        log.debugf("%s: error when publishing message, trying to reconnect and republish (%s attempt): %s", this, attempt, e);
                        log.tracef(e, "%s: exception", this);
                    }
                } while (true);

            } finally {
                lock.unlock();
            }
        }

        /**
         * Invoked by the client on its own thread. Ack and nack share one path that differs only
         * in the confirmed flag.
         */
        public void handleAck(long seqNo, boolean multiple) throws IOException {
            handleConfirmations(seqNo, multiple, true);
        }

        public void handleNack(long seqNo, boolean multiple) throws IOException {
            handleConfirmations(seqNo, multiple, false);
        }

        private void handleConfirmations(long seqNo, boolean multiple, boolean confirmed) {
            log.tracef("%s: handle confirmation #%s, multiple=%s, confirmed=%s", this, seqNo, multiple, confirmed);
            lock.lock();
            try {
                if (multiple) {
                    // headMap(seqNo + 1) covers every key up to and including seqNo. With pending
                    // {5, 6, 7}, a multiple ack for 6 releases 5 and 6 and leaves 7.
                    SortedMap<Long, Confirmation> head = unconfirmed.headMap(seqNo + 1);
                    for (Confirmation c : head.values()) {
                        c.confirmed = confirmed;
                        c.latch.countDown();
                    }
                    // Clearing the view removes those entries from unconfirmed itself.
                    head.clear();
                } else {
                    // A number with no entry is ignored, for example one already removed after a
                    // timeout.
                    Confirmation c = unconfirmed.remove(seqNo);
                    if (c != null) {
                        c.confirmed = confirmed;
                        c.latch.countDown();
                    }
                }
            } finally {
                lock.unlock();
            }

        }

        /**
         * Clearing conn and chan makes the next publish reconnect through init.
         */
        @Override
        public void shutdownCompleted(ShutdownSignalException cause) {
            log.debugf("%s: connection is shutting down, reason: %s", this, cause);
            lock.lock();
            try {
                conn = null;
                chan = null;

                // Retry is allowed after a broker or network shutdown. After an
                // application-initiated close it is allowed only when the cause is a
                // MissedHeartbeatException. After close() it is never allowed.
                final boolean tryRepublish;
                if (closed) {
                    tryRepublish = false;
                } else if (cause.isInitiatedByApplication()) {
                    Object reason = cause.getCause();
                    tryRepublish = reason instanceof MissedHeartbeatException;
                } else {
                    tryRepublish = true;
                }

                // Every pending waiter is released. They republish themselves, if allowed, once
                // they take the lock again.
                for (Confirmation c : unconfirmed.values()) {
                    c.shutdown = true;
                    c.tryRepublish = tryRepublish;
                    c.latch.countDown();
                }
                unconfirmed.clear();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Marks the link closed and fails all pending publishes under the lock. The connection
         * itself is closed after the lock is released, and the shutdown callback this triggers
         * finds closed set and allows no republish.
         */
        void close() {
            log.debugf("%s: close", this);
            final Connection conn;
            lock.lock();
            try {
                closed = true;

                for (Confirmation c : unconfirmed.values()) {
                    c.shutdown = true;
                    c.tryRepublish = false;
                    c.latch.countDown();
                }
                unconfirmed.clear();

                conn = this.conn;
                this.conn = null;
                chan = null;
            } finally {
                lock.unlock();
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    log.warnf(e, "%s: exception when closing connection", this);
                }
            }
        }

        @Override
        public String toString() {
            return "Publisher[" + id + ", " + addresses + "]";
        }
    }

    /**
     * Owns this host's queue and receives from it. lock serializes init, which may run on the
     * background initializer thread, with close.
     */
    class ConsumerLink extends Link implements Consumer {
        private final Lock lock = new ReentrantLock();
        /**
         * A snapshot of the connector's groups at construction time.
         */
        private final Set<String> hostGroups;
        /**
         * Set by a successful init and cleared by close once the consumer is cancelled. Non-null
         * means the bindings and subscription exist.
         */
        String consumeTag = null;
        /**
         * Honoured on the first successful init only, so later reconnects reuse the queue.
         */
        private boolean recreateQueue;

        /**
         * Non-null only while the background retry thread runs. close interrupts it and waits for
         * it.
         */
        volatile Thread initializer = null;

        ConsumerLink(String localDataCenterName, String localHostName, Set<String> groups, List<Address> addresses, ConnectionFactory factory, boolean recreateQueue) {
            super(localDataCenterName, localHostName, addresses, factory, "consumer@" + localHostName);
            this.hostGroups = new HashSet<>(groups);
            this.recreateQueue = recreateQueue;
            try {
                init();
            } catch (Exception e) {
                log.debugf("%s: error when initializing: %s", this, e);
                log.tracef(e, "%s: exception", this);

                // keep retrying initialization in the background until it succeeds or the link is closed
                initializer = factory.getThreadFactory().newThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sleeps one network recovery interval before each try. An interrupt
                        // during the sleep, or one already set, ends the loop without connecting.
                        Thread.currentThread().setName(ConsumerLink.this.toString() + ".Initializer");
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(factory.getNetworkRecoveryInterval());
                            } catch (InterruptedException e) {
                                break;
                            }
                            try {
                                init();
                                break;
                            } catch (Exception e) {
                                log.debugf("%s: error when creating connection: %s", this, e);
                                log.tracef(e, "%s: exception", this);
                            }
                        }
                        // Reached after success or interruption, which tells close there is
                        // nothing left to stop.
                        initializer = null;
                    }
                });
                initializer.start();
            }

        }

        /**
         * close of the previous link compares its own groups against this set to decide which
         * bindings to drop.
         */
        public Set<String> getHostGroups() {
            return hostGroups;
        }

        /**
         * Idempotent while connected. It declares the exchange and queue, binds and subscribes,
         * and any failure closes the connection and leaves conn null for the next try.
         */
        private void init() throws Exception {
            lock.lock();
            try {
                if (conn == null) {
                    createConnection();
                    try {
                        chan.exchangeDeclare(EXCHANGE_NAME, "direct", true);
                        // One queue per host name, for example host h1 gives dccom."h1", so links
                        // for the same host share the queue across reinitializations.
                        String queueName = ENTITY_PREFIX + '"' + localHostName + '"';

                        // A positive value becomes the queue's x-expires argument, so the broker
                        // removes the queue after it has gone unused that long. Zero or less
                        // declares a queue that does not expire.
                        Map<String, Object> args = queuesTimeoutMs > 0 ? Collections.singletonMap("x-expires", queuesTimeoutMs) : null;

                        if (recreateQueue) {
                            chan.queueDelete(queueName);
                            recreateQueue = false;
                        }
                        // Durable, non-exclusive and not auto-deleted, so queued messages survive
                        // this connection closing.
                        AMQP.Queue.DeclareOk declOk = chan.queueDeclare(queueName, true, false, false, args);
                        log.debugf("%s: queue '%s' for this host has been successfully declared, message-count: %d", this, queueName, declOk.getMessageCount());

                        // The four bindings cover every key that can address this host. For dc1/h1
                        // they are dccom."dc1"."h1", dccom."dc1".*, dccom.*."h1" and dccom.*.*,
                        // the last one receiving broadcasts to all hosts.
                        chan.queueBind(queueName, EXCHANGE_NAME, createKey(localDataCenterName, localHostName));
                        chan.queueBind(queueName, EXCHANGE_NAME, createKey(localDataCenterName, null));
                        chan.queueBind(queueName, EXCHANGE_NAME, createKey(null, localHostName));
                        chan.queueBind(queueName, EXCHANGE_NAME, createKey(null, null));
                        // Each group is addressable within this data center and across all data
                        // centers.
                        for (String group : hostGroups) {
                            chan.queueBind(queueName, EXCHANGE_NAME, createKey(localDataCenterName, group));
                            chan.queueBind(queueName, EXCHANGE_NAME, createKey(null, group));
                        }

                        // Manual acknowledgement with a broker-generated tag. This link receives
                        // the deliveries through handleDelivery.
                        this.consumeTag = chan.basicConsume(queueName, false, "", false, false, null, this);
                        log.debugf("%s: init done, consumeTag: %s", this, consumeTag);
                    } catch (Exception e) {
                        // Close errors are swallowed so the original failure is the one rethrown.
                        try {
                            conn.close();
                        } catch (Exception ignore) {
                        }
                        conn = null;
                        throw e;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Copies the listeners under their monitor so listeners can be added or removed during
         * delivery. Each listener then gets a separate task, so listener order and threads depend
         * on the delivery executor.
         */
        private void deliveryMessage(final Message message) {
            Collection<DCComMessageListener> listeners;
            synchronized (messageListeners) {
                listeners = new ArrayList<>(messageListeners);
            }
            for (final DCComMessageListener listener : listeners) {
                deliveryExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any Throwable from a listener is logged, so one failing listener does
                        // not affect the others.
                        try {
                            listener.onDCComMessage(message.dataCenterName, message.hostname, message.message);
                        } catch (Throwable e) {
                            log.errorf(e, "%s: exception when invoking onDCComMessage on listener class: %s, object: %s", this, listener.getClass().getName(), listener);
                        }
                    }

                    @Override
                    public String toString() {
                        return listener.getClass().getSimpleName() + ".onDCComMessage(" + message.dataCenterName + ", " + message.hostname + ", " + message.message.getClass().getSimpleName() + ")";
                    }
                });
            }
        }

        /**
         * These consumer callbacks are intentionally empty. Reconnection is left to the factory's
         * automatic recovery and to the initializer thread.
         */
        @Override
        public void handleConsumeOk(String consumerTag) {
        }

        @Override
        public void handleCancelOk(String consumerTag) {
        }

        @Override
        public void handleCancel(String consumerTag) throws IOException {
        }

        @Override
        public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
        }

        @Override
        public void handleRecoverOk(String consumerTag) {
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] bytes) throws IOException {
            // Acknowledged before deserialization, so a message whose bytes fail to decode is
            // logged and dropped rather than redelivered.
            chan.basicAck(envelope.getDeliveryTag(), false);
            Message message;
            try {
                message = (Message) convertFromBytes(bytes);
            } catch (Exception e) {
                log.warnf(e, "%s: error when deserializing incoming message", this);
                return;
            }
            // Messages tied to a replication position wait on a new thread in the connector's
            // thread group, keeping the client's delivery thread free.
            if (message.message instanceof DCComReplicationDependedMessage) {
                log.debugf("%s: new incoming message: %s (replication depended)", this, message);
                final DCComReplicationDependedMessage msg = (DCComReplicationDependedMessage) message.message;
                Thread t = new Thread(threadGroup, "WaitReplicationPosition[MainDBRW->MainDBRO," + msg.getReplicationPosition() + "]") {
                    @Override
                    public void run() {
                        try {
                            msg.waitForReplication();
                        } catch (ReplicationException e) {
                            log.warn("Exception when waiting for replication position " + msg.getReplicationPosition(), e);
                        }
                        // Delivers even when waiting for replication failed, after logging the
                        // failure.
                        deliveryMessage(message);
                    }
                };
                t.start();
            } else {
                log.debugf("%s: new incoming message: %s", this, message);
                deliveryMessage(message);
            }
        }

        /**
         * Stops the background initializer first, waiting up to 10 seconds, so it cannot connect
         * after close. Then, under the lock, it cancels the subscription, drops bindings depending
         * on what changed in the successor link, and closes the connection.
         */
        void close() {
            log.debugf("%s: close, consumeTag: %s", this, consumeTag);
            Thread initializer = this.initializer;
            if (initializer != null) {
                initializer.interrupt();
                try {
                    initializer.join(10000);
                } catch (InterruptedException ignore) {
                }
            }
            lock.lock();
            try {
                Connection conn = this.conn;
                if (conn != null) {
                    // Bindings are cleaned up only if a subscription was established, since that
                    // implies init completed.
                    if (consumeTag != null) {
                        try {
                            chan.basicCancel(consumeTag);
                        } catch (IOException ignore) {
                        }
                        consumeTag = null;

                        // During reinitialize this is the replacement link. During the outer close
                        // it is still this link, so nothing differs and nothing is unbound.
                        ConsumerLink newConsumer = consumer;
                        String queueName = ENTITY_PREFIX + '"' + localHostName + '"';
                        if (newConsumer != null) {
                            boolean dcChanged = !Objects.equals(this.localDataCenterName, newConsumer.localDataCenterName);
                            boolean hostChanged = !Objects.equals(this.localHostName, newConsumer.localHostName);
                            // A different data center or host makes every binding that names the
                            // old data center stale.
                            if (dcChanged || hostChanged) {
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(this.localDataCenterName, this.localHostName));
                                } catch (IOException ignore) {
                                }
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(this.localDataCenterName, null));
                                } catch (IOException ignore) {
                                }
                                for (String group : hostGroups) {
                                    try {
                                        chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(this.localDataCenterName, group));
                                    } catch (IOException e) {
                                        log.info("queueUnbind(queue=" + queueName + ", exchange=" + EXCHANGE_NAME + ", routingKey=" + createKey(this.localDataCenterName, group) + ")", e);
                                    }
                                }
                            }
                            // A new host name means a new queue name. The old queue's remaining
                            // bindings are dropped and the queue is deleted even if it is in use
                            // or holds messages.
                            if (hostChanged) {
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(null, this.localHostName));
                                } catch (IOException ignore) {
                                }
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(null, null));
                                } catch (IOException ignore) {
                                }
                                for (String group : hostGroups) {
                                    try {
                                        chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(null, group));
                                    } catch (IOException e) {
                                        log.info("queueUnbind(queue=" + queueName + ", exchange=" + EXCHANGE_NAME + ", routingKey=" + createKey(null, group) + ")", e);
                                    }
                                }

                                try {
                                    chan.queueDeleteNoWait(queueName, false, false);
                                } catch (IOException e) {
                                }

                            }

                            // Groups present in the old snapshot but absent from the successor's
                            // lose both of their bindings. For old {a, b} and new {b}, only a is
                            // unbound.
                            Set<String> removedGroups = new HashSet<>(this.hostGroups);
                            removedGroups.removeAll(newConsumer.getHostGroups());
                            for (String group : removedGroups) {
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(this.localDataCenterName, group));
                                } catch (IOException e) {
                                    log.info("queueUnbind(queue=" + queueName + ", exchange=" + EXCHANGE_NAME + ", routingKey=" + createKey(this.localDataCenterName, group) + ")", e);
                                }
                                try {
                                    chan.queueUnbind(queueName, EXCHANGE_NAME, createKey(null, group));
                                } catch (IOException e) {
                                    log.info("queueUnbind(queue=" + queueName + ", exchange=" + EXCHANGE_NAME + ", routingKey=" + createKey(null, group) + ")", e);
                                }
                            }
                        } else {
                            // Without a successor link, this host's queue is deleted outright.
                            try {
                                chan.queueDeleteNoWait(queueName, false, false);
                            } catch (IOException e) {
                            }
                        }
                    }
                    // Close errors are only logged, and conn and chan are cleared either way.
                    try {
                        conn.close();
                    } catch (IOException e) {
                        log.warnf(e, "%s: exception when closing connection", this);
                    }
                    this.conn = null;
                    this.chan = null;
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public String toString() {
            return "Consumer[" + id + ", " + addresses + "]";
        }
    }


    /**
     * Builds a key from a quoted data center and host, where null or empty means `*`. ("dc1",
     * "h1") gives dccom."dc1"."h1", ("dc1", "") gives dccom."dc1".*, (null, "h1") gives
     * dccom.*."h1", and (null, null) gives dccom.*.*.
     */
    static String createKey(String dataCenterName, String hostName) {
        if (dataCenterName != null && dataCenterName.length() > 0) {
            if (hostName != null && hostName.length() > 0) {
                return ENTITY_PREFIX + '"' + dataCenterName + "\".\"" + hostName + '"';
            } else {
                return ENTITY_PREFIX + '"' + dataCenterName + "\".*";
            }
        } else {
            if (hostName != null && hostName.length() > 0) {
                return ENTITY_PREFIX + "*.\"" + hostName + '"';
            } else {
                return ENTITY_PREFIX + "*.*";
            }
        }
    }

    /**
     * Uses standard Java serialization. The same bytes are reused for every retry of a publish.
     */
    static byte[] convertToBytes(Serializable message) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bos))
        {
            out.writeObject(message);
            return bos.toByteArray();
        }
    }

    /**
     * Reads exactly one object. handleDelivery casts it to Message and drops anything that fails
     * to read or cast.
     */
    static Object convertFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
             ObjectInputStream in = new ObjectInputStream(bis))
        {
            return in.readObject();
        }
    }

    /**
     * Works on a copy, so the caller's list keeps its order.
     */
    static List<Address> shuffle(List<Address> addresses) {
        addresses = new ArrayList<>(addresses);
        Collections.shuffle(addresses);
        return addresses;
    }

    /**
     * Reaches the broker only through the next reinitialize, whose new ConsumerLink copies this
     * set.
     */
    @Override
    public void addToGroup(String group) {
        log.info("addToGroup(" + group + ")");
        groups.add(group);
    }

    /**
     * The binding for a removed group is dropped when the old consumer closes during the next
     * reinitialize.
     */
    @Override
    public void removeFromGroup(String group) {
        log.info("removeFromGroup(" + group + ")");
        groups.remove(group);
    }
}
