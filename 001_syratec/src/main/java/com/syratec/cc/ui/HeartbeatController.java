package com.syratec.cc.ui;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.HeartbeatConfig;
import com.syratec.util.ExceptionHandlerProxy;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
 * Checks that the server and the JMS connection are alive. Every interval it sends a heartbeat
 * (with a new transaction id) to the server, which answers with a ping message over JMS. A failed
 * heartbeat call means the server connection is broken; a ping not answered within the pong
 * timeout (when the server asks to wait for it) means the JMS connection is broken. Either is
 * reported once, and the checking stops.
 */
public class HeartbeatController {

    private static final Logger LOG = new Logger(HeartbeatController.class);

    /** Time between two heartbeats, in milliseconds (setting five9.heartbeat.interval.msec). */
    static final long INTERVAL_MSEC = Long.getLong("five9.heartbeat.interval.msec", 30000L);
    /** The pong timeout asked for locally (setting five9.heartbeat.pong.timeout.msec), if any. */
    private static final Long LOCAL_PONG_TIMEOUT_MSEC = Long.getLong("five9.heartbeat.pong.timeout.msec");

    private final HeartbeatClient client;
    /**
     * All fields below are guarded by this object's lock.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> heartbeats;
    private ScheduledFuture<?> pongTimeout;
    private String pendingTxId;
    private boolean broken;

    public HeartbeatController(HeartbeatClient client) {
        this.client = client;
    }

    /** Starts (again) sending heartbeats for the session. */
    public synchronized void start(CCUserSession session) {
        LOG.entering("start");
        // Any previous executor is stopped first, so a restart never leaves two beat threads
        // running.
        stop();
        // Cleared after stop, so a new session can report a broken connection again.
        broken = false;
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Heartbeat");
                // Daemon, so a leftover heartbeat thread does not keep the JVM alive.
                t.setDaemon(true);
                return t;
            }
        });
        // Fixed delay, not fixed rate: the next beat is timed from the end of the previous call,
        // so a slow server never queues up beats. The first beat goes out after one interval.
        heartbeats = executor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                beat();
            }
        }, INTERVAL_MSEC, INTERVAL_MSEC, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow drops pending beats and pong timeouts and interrupts a running task.
            executor.shutdownNow();
            executor = null;
        }
        heartbeats = null;
        pongTimeout = null;
        // With the pending id cleared, late answers and timeouts of the old heartbeat do nothing.
        pendingTxId = null;
    }

    /** The ping of the heartbeat with the transaction id arrived. */
    public synchronized void onHeartbeatAnswer(String txId) {
        // Only the answer to the outstanding heartbeat counts; stale or unknown ids are ignored.
        if (txId != null && txId.equals(pendingTxId)) {
            pendingTxId = null;
            if (pongTimeout != null) {
                // With false, a timeout task that is already running is not interrupted. It
                // rechecks pendingTxId under the lock and returns.
                pongTimeout.cancel(false);
                pongTimeout = null;
            }
        }
    }

    private void beat() {
        // The id is made outside the lock and only claimed if no heartbeat is pending.
        final String txId = UUID.randomUUID().toString();
        synchronized (this) {
            // A beat is skipped after stop, or while the previous ping is still awaited, so at
            // most one heartbeat is ever outstanding.
            if (executor == null || pendingTxId != null) {
                return;
            }
            pendingTxId = txId;
        }
        HeartbeatConfig config;
        try {
            // Sent without the lock, so a slow call does not block onHeartbeatAnswer, which may
            // arrive before this call returns.
            config = client.sendHeartbeat(txId);
        } catch (RemoteException e) {
            LOG.warn("heartbeat failed", e);
            vccBroken();
            return;
        } catch (RuntimeException e) {
            LOG.warn("heartbeat failed", e);
            vccBroken();
            return;
        }
        // A null answer is treated as a default config.
        if (config == null) {
            config = new HeartbeatConfig();
        }
        synchronized (this) {
            // When no pong is awaited, the heartbeat is settled at once, so the next beat can go
            // out.
            if (!config.getWaitForPong()) {
                pendingTxId = null;
                return;
            }
            // The ping may have arrived during the call, which clears pendingTxId, or the
            // controller may have stopped. In either case no timeout is set.
            if (executor != null && txId.equals(pendingTxId)) {
                pongTimeout = executor.schedule(new Runnable() {
                    public void run() {
                        synchronized (HeartbeatController.this) {
                            // Rechecked under the lock, because the answer may have come just as
                            // the timer fired.
                            if (!txId.equals(pendingTxId)) {
                                return;
                            }
                        }
                        // Reported outside the lock; markBroken takes the lock again.
                        LOG.warn("no ping for heartbeat " + txId);
                        jmsBroken();
                    }
                }, config.getPongTimeoutMSec(LOCAL_PONG_TIMEOUT_MSEC), TimeUnit.MILLISECONDS);
            }
        }
    }

    private void vccBroken() {
        // Only the first failure of either kind is reported, and markBroken also stops the
        // checking.
        if (markBroken()) {
            client.onVccConnectionBroken();
        }
    }

    private void jmsBroken() {
        if (markBroken()) {
            client.onJmsConnectionBroken();
        }
    }

    /**
     * Test-and-set under the lock, so concurrent failures are reported once.
     */
    private synchronized boolean markBroken() {
        if (broken) {
            return false;
        }
        broken = true;
        // The beats stop; start must be called again to resume checking.
        stop();
        return true;
    }

    /** Reports a failed call on the session (a lost server connection) as a broken connection. */
    public ExceptionHandlerProxy.ExceptionListener createRemoteExceptionListener() {
        return new ExceptionHandlerProxy.ExceptionListener() {
            public void exceptionThrown(Throwable e) {
                // Other exceptions are not connection failures and are ignored here.
                if (e instanceof RemoteException) {
                    LOG.warn("server call failed", e);
                    vccBroken();
                }
            }
        };
    }

    /** Reports a failure of the JMS connection of the session as a broken connection. */
    public ExceptionListener createJMSExceptionListener(final CCUserSession session) {
        return new ExceptionListener() {
            public void onException(JMSException e) {
                // Any JMS failure counts as a broken connection; there is no retry.
                LOG.warn("JMS connection of session " + session + " failed", e);
                jmsBroken();
            }
        };
    }
}
