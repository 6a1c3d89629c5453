/*
 * Passes each published state to the registered listeners on the calling thread. Every listener is
 * wrapped in a FilteredStateListener, which decides for each state whether to call the wrapped
 * listener. The wrapper's equality depends only on the wrapped listener, so removal can match an
 * entry by building a fresh wrapper.
 */
package com.syratec.cc.campaign.utils;

import com.google.common.base.Preconditions;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

/**
 * This class is intended to be used by any entity, which allows the user
 * to register state change listeners.<BR>
 * Offers methods for adding and removing synchronous and asynchronous listeners.<BR>
 */
public class StateNotificationControllerImpl<T> implements StateListener<T>, StateNotificationController<T> {

    /**
     * Copy-on-write lets listeners be added or removed while onStateChanged is iterating. Each
     * loop sees the snapshot taken when it started.
     */
    private final CopyOnWriteArrayList<StateListener<T>> stateListeners;
    private final Logger log;

    public StateNotificationControllerImpl(Logger rootLogger) {
        super();
        log = rootLogger;
        stateListeners = new CopyOnWriteArrayList<StateListener<T>>();
    }

    /**
     * {@inheritDoc}
     */
    public void addSyncCampaignsStateListener(StateListener<T> listener) {
        Preconditions.checkNotNull(listener);
        // Adding the same listener twice creates two entries, so it is then called twice for each
        // state.
        stateListeners.add(FilteredStateListener.create(listener));
    }

    /**
     * {@inheritDoc}
     */
    public void addSyncCampaignsStateListener(StateListener<T> listener,
                                                 Predicate<T> filter) {
        Preconditions.checkNotNull(listener);
        // A null filter is rejected by the FilteredStateListener constructor with
        // NullPointerException.
        stateListeners.add(FilteredStateListener.create(listener, filter));
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeSyncCampaignsStateListener(StateListener<T> listener) {
        Preconditions.checkNotNull(listener);
        // Only the first matching entry is removed, so a listener added twice stays registered
        // once.
        return stateListeners.remove(FilteredStateListener.create(listener));
    }

    /**
     * {@inheritDoc}
     */
    public void onStateChanged(T state) {
        // Listeners are called in the order they were registered.
        for (StateListener<T> listener : stateListeners) {
            try {
                // An Exception from one listener is logged and the loop goes on, so later
                // listeners still get the state. Errors are not caught and end the loop.
                listener.onStateChanged(state);
            } catch (Exception ex) {
                log.error("Unexpected exception occurred while sending state " +
                        state + " to " + listener, ex);
            }
        }
    }

    protected Logger getLog() {
        return log;
    }
}
