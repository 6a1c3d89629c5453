package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiNotificationListener;
import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionException;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.EnumSet;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Wrapper over the {@link CtiSession} instance to provide a CTI notification queue per session.
 * Only one notification is sent at a time. Other notifications are queued until its outcome is reported.
 */
public final class SerializingSession implements CtiSession, CtiSessionListener, CtiNotificationListener {
    private final CtiSessionListener ctiSessionListener;
    private final Executor executor;
    private final Queue<Notification> queue;
    private CtiSession wrappedSession;

    /**
     * One queued send: the caller's text, package and listener, kept until the wrapped session
     * reports its outcome.
     */
    static final class Notification {
        private final String message;
        private final ImmPackage immPackage;
        private final CtiNotificationListener listener;

        public Notification(final String message, final ImmPackage immPackage, final CtiNotificationListener listener) {
            this.message = message;
            this.immPackage = immPackage;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public ImmPackage getImmPackage() {
            return immPackage;
        }

        public CtiNotificationListener getListener() {
            return listener;
        }
    }

    SerializingSession(final CtiSessionListener ctiSessionListener, final Executor executor) {
        this.ctiSessionListener = Preconditions.checkNotNull(ctiSessionListener);
        this.executor = Preconditions.checkNotNull(executor);
        this.queue = Lists.newLinkedList();
    }

    /**
     * Must run before any other call, because every send and terminate uses the wrapped session.
     * This object is passed as the session listener so that lifecycle and notification callbacks
     * come back through it.
     */
    synchronized void create(final EnumSet<ImmPackage> supportedImmPackages,
                             final CtiSessionFactory sessionFactory,
                             final String tag,
                             final String niceCtiHost,
                             final boolean niceLinkViaSipProxy) throws CtiSessionException {
        this.wrappedSession = sessionFactory.create(
                niceCtiHost,
                niceLinkViaSipProxy,
                this,
                supportedImmPackages,
                tag);
    }

    @Override
    public synchronized void sendNotification(final String message, final ImmPackage immPackage, final CtiNotificationListener listener) {
        // The head of the queue is the notification in flight. Only an empty queue sends at once;
        // otherwise the new entry waits until success or failure on the head sends the next one.
        if (queue.isEmpty()) {
            queue.add(new Notification(message, immPackage, listener));
            wrappedSession.sendNotification(message, immPackage, this);
        } else {
            queue.add(new Notification(message, immPackage, listener));
        }
    }

    @Override
    public synchronized void terminate() {
        wrappedSession.terminate();
    }

    /**
     * Session lifecycle callbacks are passed straight through. Only notifications go through the
     * queue.
     */
    @Override
    public void onSessionEstablished() {
        ctiSessionListener.onSessionEstablished();
    }

    @Override
    public void onRemoteDisconnect() {
        ctiSessionListener.onRemoteDisconnect();
    }

    @Override
    public void onSessionFailed() {
        ctiSessionListener.onSessionFailed();
    }

    @Override
    public void onSubscribe(ImmPackage immPackage) {
        ctiSessionListener.onSubscribe(immPackage);
    }

    @Override
    public void onUnsubscribe(ImmPackage immPackage) {
        ctiSessionListener.onUnsubscribe(immPackage);
    }

    /**
     * Success removes the head, tells its own listener, and then sends the new head if one is
     * waiting. An empty queue means no notification is in flight, so a late callback is ignored.
     */
    @Override
    public synchronized void onNotificationSuccess() {
        if (this.queue.isEmpty()) {
            return;
        }
        final Notification processedNotification = queue.poll();
        processedNotification.getListener().onNotificationSuccess();
        sendNextIfWaiting();
    }

    /**
     * Failure removes the head, tells its own listener, and then sends the new head if one is
     * waiting.
     */
    @Override
    public synchronized void onNotificationFailure() {
        if (this.queue.isEmpty()) {
            return;
        }
        final Notification processedNotification = queue.poll();
        processedNotification.getListener().onNotificationFailure();
        sendNextIfWaiting();
    }

    private void sendNextIfWaiting() {
        if (!queue.isEmpty()) {
            // The next send is handed to the executor so that it does not start from inside the
            // wrapped session's success or failure callback. It takes this lock again because the
            // queue may have changed before the task runs.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (SerializingSession.this) {
                        final Notification nextNotification = queue.peek();
                        wrappedSession.sendNotification(
                                nextNotification.getMessage(),
                                nextNotification.getImmPackage(),
                                SerializingSession.this);
                    }
                }
            });
        }
    }
}
