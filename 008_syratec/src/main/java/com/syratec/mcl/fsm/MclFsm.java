/*
 * Drives a state machine built from MclState objects. onEvent passes an event to the current
 * state, and setState switches to whatever state that returns, running onLeave and onEnter only
 * when the state really changes. Timed events go from a java.util.Timer into the executor.
 * scheduledEvents keeps at most one pending task per event, so rescheduling replaces and cancels
 * the earlier task. A one-shot state waiter can be registered to receive the next distinct state.
 */
package com.syratec.mcl.fsm;

import com.syratec.concurrent.SyncResultListener;

import java.util.EnumMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;

public class MclFsm<Context extends MclContext, Event extends Enum<Event>, Data, Handler> {
    final Context ctx;
    MclState<Context, Event, Data, Handler> state;
    final ExecutorService executor;
    final Timer eventTimer;
    /**
     * Holds one pending task per event, and scheduled callbacks check this map to see whether they
     * are still current.
     */
    EnumMap<Event, TimerTask> scheduledEvents;

    public MclFsm(MclState<Context, Event, Data, Handler> initState, Context ctx, ExecutorService executor, Class<Event> eventType, Timer eventTimer) {
        this.ctx = ctx;
        this.state = initState;
        this.executor = executor;
        this.scheduledEvents = new EnumMap<>(eventType);
        this.eventTimer = eventTimer;
    }

    public MclState<Context, Event, Data, Handler> getState() {
        return state;
    }

    /**
     * A task already handed to the executor finds the map empty afterwards and does not fire.
     */
    public void cancelAllEvents() {
        for (TimerTask task : scheduledEvents.values()) {
            task.cancel();
        }
        scheduledEvents.clear();
    }


    /**
     * Set by getSateWaiter and cleared after its first notification. Only one waiter is held, so a
     * new call replaces the old one.
     */
    SyncResultListener<MclStateBase> syncStateWaiter = null;

    public SyncResultListener<MclStateBase> getSateWaiter() {
        syncStateWaiter = new SyncResultListener();
        return syncStateWaiter;
    }

    public void setState(MclState<Context, Event, Data, Handler> newState) {
        // The waiter hears of the new state before onLeave and onEnter run, and a move to an equal
        // state neither notifies nor runs hooks.
        if (syncStateWaiter != null && !this.state.equals(newState)) {
            syncStateWaiter.notifyResult(newState);
            syncStateWaiter = null;
        }
        if (!this.state.equals(newState)) this.state.onLeave(ctx);
        // The old state is kept so the equality check after the swap still compares against the
        // previous state.
        MclState<Context, Event, Data, Handler> oldState = this.state;
        this.state = newState;
        if (!oldState.equals(newState)) this.state.onEnter(ctx);
    }

    public void onEvent(Event event, Data data) {
        setState(state.onEvent(ctx, event, data));
    }

    public void onAsyncEvent(final Event event, final Data data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Lock lck = ctx.lock();
                try {
                    onEvent(event, data);
                } finally {
                    lck.unlock();
                }
            }
        });
    }

    public void scheduleEvent(final Event event, final Data data, long timeout) {
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final TimerTask me = this;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Lock lck = ctx.lock();
                        try {
                            // Removing the task and comparing it with me decides whether this
                            // firing is still current. If the event was rescheduled, the newer
                            // task is put back untouched, and if it was cancelled nothing is found
                            // and nothing fires.
                            TimerTask task = scheduledEvents.remove(event);
                            if (task == me) {
                                onEvent(event, data);
                            } else if (task != null)
                                scheduledEvents.put(event, task);
                        } finally {
                            lck.unlock();
                        }
                    }
                });
            }
        };
        // The replaced task is cancelled so only the newest schedule can fire. If the old timer
        // already ran, cancel has no effect, but its executor step finds a different task in the
        // map and skips the event.
        eventTimer.schedule(task, timeout);
        TimerTask oldTask = scheduledEvents.put(event, task);
        if (oldTask != null)
            oldTask.cancel();
    }

    public void cancelEvent(Event event) {
        TimerTask task = scheduledEvents.remove(event);
        if (task != null) {
            task.cancel();
        }
    }
}
