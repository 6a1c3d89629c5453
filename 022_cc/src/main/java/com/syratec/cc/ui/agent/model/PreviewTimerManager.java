/*
 * Keeps a deadline for the current preview, driven by preview events from every task the
 * connection's task manager hands to its subscriber. The start and stop methods write the volatile
 * state and endTime, and getTime derives the remaining time from them when asked. Listeners,
 * reached through the proxy from createSwingProxy, hear only when a countdown begins or leaves
 * RUNNING.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

/**
 * Counts down the time the agent has to preview a record: it starts when a preview with a timeout
 * comes (or is renewed) and stops when the call is dialed or the preview ends.
 */
public class PreviewTimerManager {

    private static final Logger LOG = new Logger(PreviewTimerManager.class);

    private final ListenersProxy<PreviewTimerListener> listeners =
            ListenersProxy.createSwingProxy(PreviewTimerListener.class, LOG.getImpl());
    /**
     * Stays DISABLED until a preview with a positive timeout arrives; only RUNNING makes getTime
     * non-zero.
     */
    private volatile PreviewTimerState state = PreviewTimerState.DISABLED;
    /**
     * The absolute end in epoch milliseconds; it is 0 whenever the timer is not running.
     */
    private volatile long endTime;

    public PreviewTimerManager(AgentConnection connection) {
        // A renewal restarts the countdown from now with the full timeout. Dialing or a call stops
        // it as STOPPED, while abandonment or the end of the preview stops it as DISABLED.
        connection.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskListenerAdapter() {
            @Override
            public void previewInitiated(PreviewTask task) {
                start(task);
            }

            @Override
            public void previewRenewed(PreviewTask task) {
                start(task);
            }

            @Override
            public void previewDialingStarted(PreviewTask task) {
                stop(PreviewTimerState.STOPPED);
            }

            @Override
            public void previewCallInitiated(PreviewTask task) {
                stop(PreviewTimerState.STOPPED);
            }

            @Override
            public void previewAbandoned(PreviewTask task) {
                stop(PreviewTimerState.DISABLED);
            }

            @Override
            public void previewEnded(PreviewTask task) {
                stop(PreviewTimerState.DISABLED);
            }
        }));
    }

    private void start(PreviewTask task) {
        // A missing task info counts as a timeout of 0, which disables the timer instead of
        // starting it.
        long timeout = task.getTaskInfo() == null ? 0 : task.getTaskInfo().getTimeout();
        if (timeout <= 0) {
            stop(PreviewTimerState.DISABLED);
            return;
        }
        // Example: a timeout of 30000 ms set at time T gives an endTime of T+30000, so getTime
        // returns 30000 minus the time elapsed since.
        endTime = System.currentTimeMillis() + timeout;
        state = PreviewTimerState.RUNNING;
        listeners.proxy().started(task, timeout);
    }

    private void stop(PreviewTimerState newState) {
        PreviewTimerState old = state;
        state = newState;
        endTime = 0;
        // Listeners hear stoppedOrDisabled only on leaving RUNNING, so stopping an idle timer, or
        // stopping twice, sends nothing.
        if (old == PreviewTimerState.RUNNING) {
            listeners.proxy().stoppedOrDisabled();
        }
    }

    public PreviewTimerState getState() {
        return state;
    }

    /** The time left, in milliseconds (0 when the timer does not run). */
    public long getTime() {
        // Clamped at 0, so a deadline that has passed gives 0 and never a negative value while the
        // state is still RUNNING.
        return state == PreviewTimerState.RUNNING ? Math.max(0, endTime - System.currentTimeMillis()) : 0;
    }

    public void addListener(PreviewTimerListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(PreviewTimerListener listener) {
        listeners.removeListener(listener);
    }
}
