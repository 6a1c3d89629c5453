/*
 * Keeps one CTI session to a host alive. It creates the session through the factory, waits between
 * attempts as the connection strategy says, and moves through IDLE, CONNECTING, CONNECTED and
 * SHUTDOWN, telling state listeners on each change. Session callbacks are queued through a small
 * ordering executor and then take the link's lock, so they act on state in arrival order.
 * Notifications are sent only while CONNECTED and are tracked until the session reports their
 * outcome. A failed notification on the current session, a remote disconnect or a failed live
 * session drops back to IDLE, reports each subscribed package as unsubscribed and starts a new
 * connect; after shutdown(), establish() and terminate() throw.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiConnectionState;
import com.syratec.nice.cti.CtiNotificationListener;
import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionException;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public final class SingleSessionLink implements CtiLink, CtiSessionListener {

    private final EnumSet<ImmPackage> supportedImmPackages;
    /**
     * Packages the session has reported as subscribed while CONNECTED; reset() reports each one as
     * unsubscribed and empties the set.
     */
    private final EnumSet<ImmPackage> subscribedImmPackages;
    private final CtiSessionFactory sessionFactory;
    private final String tag;
    private final String niceCtiHost;
    private final boolean niceLinkViaSipProxy;
    private final ScheduledExecutorService scheduler;
    /**
     * Guards the mutable state below. It must be reentrant because shutdown calls terminate, the
     * failure handler calls terminate and establish, and scheduleEstablishment may call
     * establishConnection, all while already holding it.
     */
    private final Lock lock;
    /**
     * Listeners for notifications sent but not yet answered; an answer for one no longer here, for
     * example after reset(), is logged as discarded.
     */
    private final Set<CtiNotificationListener> pendingNotifications;
    private final Logger logger;
    private final CtiConnectionStrategy ctiConnectionStrategy;
    private final CtiSessionListenerExecutor sessionListenerExecutor;
    /**
     * Session in use; it is null while IDLE and after a factory error, and only
     * establishConnection sets a new one.
     */
    private CtiSession ctiSession;
    private CtiConnectionState state;
    /**
     * Delayed establishConnection task; reset() cancels it without interrupting an attempt that is
     * already running.
     */
    private Future<?> taskEstablishFuture;
    /**
     * Retry task submitted after a factory error; reset() cancels it too.
     */
    private Future<?> scheduleEstablishmentFuture;
    /**
     * Counts creation attempts so each session gets its own tag, e.g. tag "link" gives "link.1",
     * then "link.2" on the next attempt.
     */
    private int ctiSessionIndex;
    private Set<CtiSubscriptionListener> ctiSubscriptionListeners;
    private Set<CtiConnectionStateListener> ctiConnectionStateListeners;

    // Queues session callbacks and runs them in arrival order on the wrapped executor
    private final class CtiSessionListenerExecutor implements Executor {
        private final Executor executor;
        private final BlockingDeque<Runnable> deque;

        public CtiSessionListenerExecutor(final Executor executor) {
            this.executor = executor;
            // At most 0x10 callbacks can wait here; putFirst blocks the calling session thread
            // while the deque is full.
            this.deque = new LinkedBlockingDeque<>(0x10);
        }

        @Override
        public void execute(final Runnable command) {
            try {
                // Commands go in at the front and each executor task takes one from the back, so
                // callbacks run oldest first, though the task that runs a command is not the one
                // queued with it.
                deque.putFirst(command);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Runnable currentTask = deque.pollLast();
                        if (currentTask != null) {
                            currentTask.run();
                        }
                    }
                });
            } catch (final InterruptedException e) {
                // An interrupt while waiting for room, or a task rejected once the scheduler is
                // shut down, drops the callback with only a log entry.
                logger.error("Unable to handle CTI session callback", e);
            } catch (final RejectedExecutionException e) {
                logger.error("Unable to handle CTI session callback", e);
            }
        }
    }

    /**
     * Remembers the session each notification was sent on, so an outcome that arrives after a
     * reconnect can be told apart from one for the current session.
     */
    private class NotificationListener implements CtiNotificationListener {

        private final String message;
        private final ImmPackage immPackage;
        private final CtiSession ctiSession;

        public NotificationListener(final String message, final ImmPackage immPackage, final CtiSession ctiSession) {
            this.message = message;
            this.immPackage = immPackage;
            this.ctiSession = ctiSession;
        }

        /**
         * Compares by identity with the session captured at send time; a null current session
         * after reset() never matches, because sends happen only while CONNECTED, when the session
         * is set.
         */
        public boolean processedBy(final CtiSession ctiSession) {
            return this.ctiSession == ctiSession;
        }

        @Override
        public void onNotificationSuccess() {
            // Both outcomes go to the link's own handlers, which move the work onto the scheduler.
            SingleSessionLink.this.onNotificationSuccess(this);
        }

        @Override
        public void onNotificationFailure() {
            SingleSessionLink.this.onNotificationFailure(this);
        }

        @Override
        public String toString() {
            return "NotificationListener(immPackage=" + this.immPackage + ", message=" + this.message + ')';
        }
    }

    public SingleSessionLink(final EnumSet<ImmPackage> supportedImmPackages,
                             final CtiSessionFactory sessionFactory,
                             final CtiConnectionStrategy ctiConnectionStrategy,
                             final String tag,
                             final String niceCtiHost,
                             final boolean niceLinkViaSipProxy,
                             final ScheduledExecutorService scheduler,
                             final Logger parentLogger) {
        Preconditions.checkArgument(!supportedImmPackages.isEmpty(), "At least one package should be supported");
        this.supportedImmPackages = supportedImmPackages;
        this.sessionFactory = Preconditions.checkNotNull(sessionFactory);
        this.tag = Preconditions.checkNotNull(tag);
        this.niceCtiHost = Preconditions.checkNotNull(niceCtiHost);
        this.niceLinkViaSipProxy = niceLinkViaSipProxy;
        this.scheduler = Preconditions.checkNotNull(scheduler);
        this.logger = Preconditions.checkNotNull(parentLogger);
        this.ctiConnectionStrategy = ctiConnectionStrategy;
        // Session callbacks run on the same scheduler that runs reconnect timers, through the
        // ordering executor.
        this.sessionListenerExecutor = new CtiSessionListenerExecutor(scheduler);
        this.subscribedImmPackages = EnumSet.noneOf(ImmPackage.class);
        this.lock = new ReentrantLock();
        this.pendingNotifications = Sets.newHashSet();
        this.ctiSubscriptionListeners = Sets.newHashSet();
        this.ctiConnectionStateListeners = Sets.newHashSet();
        this.state = CtiConnectionState.IDLE;
        this.taskEstablishFuture = null;
        this.ctiSessionIndex = 0;
    }

    /**
     * Binding works in any state, but establish() from IDLE requires at least one subscription
     * listener.
     */
    @Override
    public void bind(final CtiSubscriptionListener ctiSubscriptionListener) {
        Preconditions.checkNotNull(ctiSubscriptionListener);
        lock.lock();
        try {
            ctiSubscriptionListeners.add(ctiSubscriptionListener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public CtiConnectionState getState() {
        lock.lock();
        try {
            return state;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void establish() throws IllegalStateException {
        lock.lock();
        try {
            Preconditions.checkState(state != CtiConnectionState.SHUTDOWN);
            // Only IDLE moves on: it goes to CONNECTING and starts the first attempt, now or after
            // a wait; CONNECTING or CONNECTED just logs a warning.
            if (state == CtiConnectionState.IDLE) {
                Preconditions.checkState(!ctiSubscriptionListeners.isEmpty(), "No one CtiLinkListener is bound");
                updateState(CtiConnectionState.CONNECTING);
                scheduleEstablishment();
            } else {
                logger.warn("Unexpected establish(): state={}", state);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void terminate() throws IllegalStateException {
        lock.lock();
        try {
            Preconditions.checkState(state != CtiConnectionState.SHUTDOWN);
            // No session exists yet if no attempt has succeeded.
            if (ctiSession != null) {
                ctiSession.terminate();
            }
            // Clears the strategy's connection history before reset() returns the link to IDLE.
            ctiConnectionStrategy.reset();
            reset();
            logger.info("Link has been terminated");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void shutdown() {
        lock.lock();
        try {
            if (state != CtiConnectionState.SHUTDOWN) {
                // terminate runs before SHUTDOWN is set, because terminate throws once it is;
                // after scheduler.shutdown() new timers and queued callbacks are rejected.
                terminate();
                scheduler.shutdown();
                updateState(CtiConnectionState.SHUTDOWN);
                logger.info("Link has been shutdown");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void notify(final String message, final ImmPackage immPackage, final long affinity) {
        // A null message, or a package outside the supported set, throws before the lock; a null
        // package fails too, since EnumSet.contains(null) is false.
        Preconditions.checkNotNull(message);

        Preconditions.checkArgument(supportedImmPackages.contains(immPackage));
        lock.lock();
        try {
            if (state == CtiConnectionState.CONNECTED) {
                logger.trace("Dispatching notification:\n{}", message);
                // The pending set gets the listener before the send, so an outcome reported right
                // away still finds it: the outcome handler runs on the scheduler and waits for
                // this lock.
                final CtiNotificationListener ctiNotificationListener = new NotificationListener(message, immPackage, ctiSession);
                pendingNotifications.add(ctiNotificationListener);
                ctiSession.sendNotification(message, immPackage, ctiNotificationListener);
            } else {
                // Outside CONNECTED the notification is dropped; it is not kept for later.
                logger.warn("Notification ignored:\n{}", message);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public EnumSet<ImmPackage> getSupportedPackages() {
        // Returns a copy so callers cannot change the link's supported set.
        return EnumSet.copyOf(supportedImmPackages);
    }

    @Override
    public void bind(final CtiConnectionStateListener ctiConnectionStateListener) {
        Preconditions.checkNotNull(ctiConnectionStateListener);
        lock.lock();
        try {
            ctiConnectionStateListeners.add(ctiConnectionStateListener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setStatisticCollector(final CtiStatisticCollector ctiStatisticCollector) {
        Preconditions.checkNotNull(ctiStatisticCollector);
        // The collector binds itself to this link; this call takes no lock.
        ctiStatisticCollector.bind(this);
    }

    @Override
    public void onSubscribe(final ImmPackage immPackage) {
        // The check throws on the session's thread; the subscription itself is applied later, in
        // arrival order, under the lock.
        Preconditions.checkArgument(supportedImmPackages.contains(immPackage));
        sessionListenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // A subscription reported outside CONNECTED, for example after reset() has
                    // returned to IDLE, is ignored with a warning.
                    if (state == CtiConnectionState.CONNECTED) {
                        logger.info("Subscribing to {}", immPackage);
                        subscribedImmPackages.add(immPackage);
                        for (final CtiSubscriptionListener listener : ctiSubscriptionListeners) {
                            listener.onSubscribe(immPackage);
                        }
                    } else {
                        logger.warn("Unexpected onSubscribe(): state={}, immPackage={}", state, immPackage);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public void onUnsubscribe(final ImmPackage immPackage) {
        Preconditions.checkArgument(supportedImmPackages.contains(immPackage));
        sessionListenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (state == CtiConnectionState.CONNECTED) {
                        logger.info("Unsubscribed from {}", immPackage);
                        subscribedImmPackages.remove(immPackage);
                        for (final CtiSubscriptionListener listener : ctiSubscriptionListeners) {
                            listener.onUnsubscribe(immPackage);
                        }
                    } else {
                        logger.warn("Unexpected onUnsubscribe(): state={}, immPackage={}", state, immPackage);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public void onSessionEstablished() {
        sessionListenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // ctiSession is null after a factory error or after reset(), so a late
                    // callback then cannot move the link to CONNECTED.
                    if (state == CtiConnectionState.CONNECTING && ctiSession != null) {
                        logger.info("Session established");
                        updateState(CtiConnectionState.CONNECTED);
                        /*
                         * Forget everything regarding CTI connection history
                         */
                        ctiConnectionStrategy.reset();
                    } else {
                        logger.warn("Unexpected onSessionEstablished(): state={}, ctiSession={}", state, ctiSession);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public void onRemoteDisconnect() {
        sessionListenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (state == CtiConnectionState.CONNECTED) {
                        logger.info("Session terminated by the peer: state={}", state);
                        // reset() reports lost subscriptions and goes to IDLE; the new establish()
                        // runs as a separate scheduler task after this lock is released, and
                        // checks state itself.
                        reset();
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                establish();
                            }
                        });
                    } else {
                        logger.warn("Unexpected onRemoteDisconnect(): state={}", state);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public void onSessionFailed() {
        sessionListenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    logger.info("Session failed: state={}, ctiSession={}", state, ctiSession);
                    // While CONNECTING a failure simply tries again with the wait the strategy now
                    // gives, and the strategy is not reset; a failure on a live session is handled
                    // like a remote disconnect.
                    if (state == CtiConnectionState.CONNECTING) {
                        scheduleEstablishment();
                    } else if (state == CtiConnectionState.CONNECTED) {
                        reset();
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                establish();
                            }
                        });
                    } else {
                        logger.warn("Unexpected onSessionFailed(): state={}, ctiSession={}", state, ctiSession);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public String toString() {
        lock.lock();
        try {
            return new StringBuilder()
                    .append(getClass().getSimpleName())
                    .append('(')
                    .append("state=")
                    .append(state)
                    .append(", pendingNotifications=")
                    .append(pendingNotifications.size())
                    .append(", tag=")
                    .append(tag)
                    .append(", sessionIndex=")
                    .append(ctiSessionIndex)
                    .append(", subscribedImmPackages=")
                    .append(subscribedImmPackages)
                    .append(", niceCtiHost=")
                    .append(niceCtiHost)
                    .append(", niceLinkViaSipProxy=")
                    .append(niceLinkViaSipProxy)
                    .append(')')
                    .toString();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Callers hold the lock. It cancels pending attempts, logs each unanswered notification,
     * reports every subscribed package to every subscription listener, clears both sets, drops the
     * session and goes IDLE, which tells state listeners only if the state was not already IDLE.
     */
    private void reset() {
        resetFutureTask(taskEstablishFuture);
        resetFutureTask(scheduleEstablishmentFuture);
        for (final CtiNotificationListener flushedNotificationListener : pendingNotifications) {
            logger.warn("Notification flushed: {}", flushedNotificationListener);
        }

        for (final ImmPackage immPackage : subscribedImmPackages) {
            for (final CtiSubscriptionListener listener : ctiSubscriptionListeners) {
                listener.onUnsubscribe(immPackage);
            }
        }

        subscribedImmPackages.clear();
        pendingNotifications.clear();
        ctiSession = null;
        updateState(CtiConnectionState.IDLE);
    }

    private void resetFutureTask(Future<?> futureTask) {
        if (futureTask != null) {
            // cancel(false) stops a task that has not started but does not interrupt one that is
            // running.
            futureTask.cancel(false);
            futureTask = null;
        }
    }

    private void onNotificationSuccess(final CtiNotificationListener ctiNotificationListener) {
        // Outcome handling moves to the scheduler and takes the lock there, so the session's
        // reporting thread never waits on the link's lock.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // remove is false when reset() has already flushed this listener or an outcome
                    // was already handled; the log then says discarded.
                    if (pendingNotifications.remove(ctiNotificationListener)) {
                        logger.trace("Notification delivered: {}", ctiNotificationListener);
                    } else {
                        logger.info("Discarded notification delivered: {}", ctiNotificationListener);
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void onNotificationFailure(final CtiNotificationListener ctiNotificationListener) {
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (pendingNotifications.remove(ctiNotificationListener)) {
                        logger.info("Notification failed: {}", ctiNotificationListener);
                    } else {
                        logger.info("Discarded notification failed: {}", ctiNotificationListener);
                    }
                    // Reconnect only if the failed notification was sent through the current session
                    if (((NotificationListener) ctiNotificationListener).processedBy(ctiSession)) {
                        // terminate() ends the session, resets the strategy and returns to IDLE,
                        // which establish() needs before it can start CONNECTING again.
                        terminate();
                        establish();
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Runs on the scheduler after a wait, or directly from scheduleEstablishment; it acts only
     * while CONNECTING, so an attempt that fires after terminate just logs.
     */
    private void establishConnection() {
        lock.lock();
        try {
            if (state == CtiConnectionState.CONNECTING) {
                logger.debug("Establishing session: niceCtiHost={}", niceCtiHost);
                ctiSessionIndex++;
                // Cleared before create so a factory error leaves no session, which
                // onSessionEstablished checks for.
                ctiSession = null;
                // The link passes itself as listener; the session's callbacks return through
                // onSessionEstablished and the other handlers, each queued on the ordering
                // executor.
                ctiSession = sessionFactory.create(niceCtiHost, niceLinkViaSipProxy, this, supportedImmPackages, tag + '.' + ctiSessionIndex);
            } else {
                logger.warn("Unexpected establishConnection(): state={}", state);
            }
        } catch (final CtiSessionException e) {
            // After a factory error the retry is a separate task that calls scheduleEstablishment,
            // so the strategy gives the next wait; the future is kept so reset() can cancel it.
            scheduleEstablishmentFuture = scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    scheduleEstablishment();
                }
            });
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called from establish, after a failure while CONNECTING, and from the retry after a factory
     * error.
     */
    private void scheduleEstablishment() {
        lock.lock();
        try {
            if (state == CtiConnectionState.CONNECTING) {
                // The timeout is in seconds: 5 schedules the attempt 5 seconds later, while zero
                // or less connects at once on the current thread.
                final long nextConnectTimeout = ctiConnectionStrategy.getNextConnectionTimeout();
                if (nextConnectTimeout > 0L) {
                    taskEstablishFuture = scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            establishConnection();
                        }
                    }, nextConnectTimeout, TimeUnit.SECONDS);
                } else {
                    establishConnection();
                }
            } else {
                logger.warn("Unexpected scheduleEstablishment(): state={}", state);
            }
        } finally {
            lock.unlock();
        }
    }

    private void updateState(final CtiConnectionState state) {
        // Listeners hear only real changes, and are called under the lock on the thread that
        // changed the state.
        if (this.state != state) {
            this.state = state;
            for (final CtiConnectionStateListener listener : ctiConnectionStateListeners) {
                listener.onConnectionStateChanged(state);
            }
        }
    }
}
