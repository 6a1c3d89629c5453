/*
 * Adds asynchronous listeners on top of the synchronous controller by registering an
 * AsyncStateListenerImpl as one of its own synchronous listeners. When onStateChanged runs, the
 * synchronous loop reaches that notifier, which passes the state to the executor. Asynchronous
 * listeners therefore run through the executor, while synchronous ones run on the caller's thread.
 */
package com.syratec.cc.campaign.utils;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

public class AsyncStateNotificationControllerImpl<T> extends StateNotificationControllerImpl<T> implements AsyncStateNotificationController<T> {
    private final AsyncStateListenerImpl<T> asyncStateNotifier;

    public AsyncStateNotificationControllerImpl(Logger log, Executor executor) {
        super(log);
        asyncStateNotifier = new AsyncStateListenerImpl<T>(log, executor);

        // This is registered in the constructor so that it is in place before any state is
        // published. Removing it would stop all asynchronous delivery.
        addSyncCampaignsStateListener(asyncStateNotifier);
    }

    @Override
    public void addAsyncCampaignsStateListener(StateListener<T> listener) {
        Preconditions.checkNotNull(listener);
        asyncStateNotifier.addListener(listener);
    }

    @Override
    public void addAsyncCampaignsStateListener(StateListener<T> asyncListener,
                                                 Predicate<T> filter) {
        Preconditions.checkNotNull(asyncListener);
        asyncStateNotifier.addListener(asyncListener, filter);
    }

    @Override
    public boolean removeAsyncCampaignsStateListener(StateListener<T> asyncListener) {
        Preconditions.checkNotNull(asyncListener);
        // Matching uses only the wrapped listener, so a listener added with a filter is removed
        // without passing that filter again.
        return asyncStateNotifier.removeListener(asyncListener);
    }

    protected AsyncStateListenerImpl<T> getAsyncStateNotifier() {
        return asyncStateNotifier;
    }
}
