/*
 * Subscribes to the TaskManager when built. A ringing call whose task info has a positive inbound
 * pause starts a repeating timer task, and each event that ends the ringing calls stop(). start()
 * and stop() are synchronized on the handler and share current, start and total with the timer
 * task. stop() clears current, so a second stop for the same run tells the listeners nothing.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the pause an incoming call gives the agent before it is connected: while the call rings,
 * the listeners hear how much of the pause has gone by, and when it is over or the call is
 * answered or gone, that it stopped.
 */
class InboundPauseHandler {

    private static final Logger LOG = new Logger(InboundPauseHandler.class);

    /** How often the listeners hear the progress, in milliseconds. */
    private static final long PERIOD = 100L;

    private final ListenersProxy<InboundPauseListener> listeners =
            ListenersProxy.createSwingProxy(InboundPauseListener.class, LOG.getImpl());
    /**
     * Daemon thread, so a pending pause never keeps the JVM from exiting; the one timer serves
     * every run.
     */
    private final Timer timer = new Timer("Inbound pause", true);
    private TimerTask current;
    private long start;
    private long total;

    InboundPauseHandler(TaskManager manager) {
        manager.addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerAdapter() {
            @Override
            public void incomingCallRingingStarted(CallTask task) {
                // A task without task info counts as a zero pause, and a zero or negative pause
                // starts nothing.
                int pause = task.getTaskInfo() == null ? 0 : task.getTaskInfo().getInboundPause();
                if (pause > 0) {
                    start(pause);
                }
            }

            @Override
            public void incomingCallRingingCanceled(CallTask task) {
                stop();
            }

            @Override
            public void callAnswering(CallTask task) {
                stop();
            }

            @Override
            public void callAutoAnswering(CallTask task) {
                stop();
            }

            @Override
            public void callConnected(CallTask task) {
                stop();
            }

            @Override
            public void callRejectedOrWithdrawn(CallTask task) {
                stop();
            }

            @Override
            public void callEnded(CallTask task) {
                stop();
            }
        }));
    }

    private synchronized void start(long pause) {
        // Ends any run still going, so a second ring replaces the first and its listeners hear
        // that it stopped.
        stop();
        start = System.currentTimeMillis();
        total = pause;
        current = new TimerTask() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - start;
                // Example: a 3000 ms pause reports updateProgress(1200, 3000) about 1200 ms in;
                // the first tick at or past 3000 ms stops the run instead.
                if (elapsed >= total) {
                    stop();
                } else {
                    listeners.proxy().updateProgress(elapsed, total);
                }
            }
        };
        timer.schedule(current, 0, PERIOD);
    }

    private synchronized void stop() {
        if (current != null) {
            current.cancel();
            current = null;
            // Capped at total: a tick landing 3050 ms into a 3000 ms pause reports
            // progressStopped(3000, 3000).
            listeners.proxy().progressStopped(Math.min(System.currentTimeMillis() - start, total), total);
        }
    }

    void addListener(InboundPauseListener listener) {
        listeners.addListener(listener);
    }

    void removeListener(InboundPauseListener listener) {
        listeners.removeListener(listener);
    }
}
