package com.syratec.ws.management;

import com.syratec.ws.management.cause.SessionCloseCause;
import com.syratec.ws.management.cause.SessionPingFailedCause;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Pings a server session at a fixed delay; the first failure stops the pings and is reported to the
 * listener with the owner of the session.
 *
 * @param <T> the owner reported to the listener
 */
public class PingThread<T> implements Runnable {

    /** Told when the pinged session failed. */
    public interface Listener<T> {
        void onFailure(T holder, SessionCloseCause cause);
    }

    /** The ping itself. */
    public interface Pinger {
        void ping() throws Exception;
    }

    private final T owner;
    private final Pinger pinger;
    private final Listener<T> listener;
    private volatile ScheduledFuture<?> future;

    public PingThread(T owner, Pinger pinger, Listener<T> listener) {
        this.owner = owner;
        this.pinger = pinger;
        this.listener = listener;
    }

    public PingThread<T> start(ScheduledExecutorService executor, long periodMillis) {
        // Fixed delay, not rate: a slow ping pushes the next one back instead of piling up. The
        // first ping waits a full period.
        future = executor.scheduleWithFixedDelay(this, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        ScheduledFuture<?> f = future;
        if (f != null) {
            // false: a ping already running finishes instead of being interrupted.
            f.cancel(false);
        }
    }

    @Override
    public void run() {
        try {
            pinger.ping();
        } catch (Exception e) {
            // Cancelled before reporting, so the failure is reported once and no later ping runs
            // while the listener acts on it.
            stop();
            listener.onFailure(owner, new SessionPingFailedCause(e));
        }
    }
}
