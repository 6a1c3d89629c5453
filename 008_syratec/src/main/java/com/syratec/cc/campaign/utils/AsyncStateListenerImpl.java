package com.syratec.cc.campaign.utils;

import com.google.common.base.Preconditions;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

/**
 * This implemntation of {@link com.syratec.cc.campaign.utils.StateListener}
 * Allows to notify specified listeners asynchronously.
 * The notification work behavior can be controlled by a custom implementation
 * of java.util.concurrent.Executor.
 * A single event always submitted to one thread only,no matter how many
 * listeners have which match the filter to receive this event.
 * Listeners are invoked inside this thread.
 * An unchecked exception thrown by a listener terminates listener's execution,
 * but execution screening by listener's queue continues.
 *
 * @param <T> A generic type of events.
 */
public class AsyncStateListenerImpl<T> implements StateListener<T> {
    // the sub logger name
    private static final String SUB_NAME = "AsyncNotifier";

    private final Logger logger;
    private final Executor singleThreadExecutor;

    /**
     * Copy-on-write lets run() iterate on the executor thread while listeners are added or
     * removed, without locking.
     */
    private final CopyOnWriteArrayList<FilteredStateListener<T>> listenes =
            new CopyOnWriteArrayList<FilteredStateListener<T>>();

    /**
     * One task per event: a single submission walks every registered listener in turn on the
     * executor's thread.
     */
    private final class StateNotificationWrapper implements Runnable {
        final T state;
        final StateListener<T> targetListener;

        public StateNotificationWrapper(T state,
                                        StateListener<T> targetListener) {
            this.state = state;
            this.targetListener = targetListener;
        }

        public void run() {
            try {
                for (FilteredStateListener<T> listener : listenes) {
                    try {
                        // Wrappers keep the original listener, and the target is matched by
                        // identity, so only its wrapper runs.
                        if (targetListener != null &&
                                targetListener != listener.getOriginalListener())
                            continue; // if target listener is set than call him only

                        listener.onStateChanged(state);
                    } catch (Exception ex) {
                        logger.error("Unexpected exception occurred while sending state " +
                                state + " to " + listener, ex);
                    }
                }
            } catch (Throwable e) {
                logger.error("Unexpected exception occurred", e);
            }
        }
    }

    protected AsyncStateListenerImpl(Logger rootLogger, Executor executor) {
        this.logger = Logger.getLogger(rootLogger.getName(),
                SUB_NAME);

        // The executor decides threading and ordering; events are only delivered in order if it
        // runs tasks one at a time.
        singleThreadExecutor = executor;
    }

    /**
     * Registers a new listener.
     * <B>Hint on memory leaks:</B>Currently, there is no mechanism for
     * deleting defunct listeners or even garbage collecting them;
     * This is not a good solution to register new listeners for abstract
     * and temporal entities. Please, do not register listeners for entities
     * like an using manager without explicitly removing them, or you can
     * accidentally prevent them from being properly garbage collected.
     *
     * @param newListener A new listener. Must not be null.
     */
    public void addListener(@org.jetbrains.annotations.NotNull StateListener<T> newListener) {
        Preconditions.checkNotNull(newListener);
        
        // A listener added twice gets two entries, so it is called twice per event.
        listenes.add(FilteredStateListener.create(newListener));
    }

    /**
     * Registers a new listener with a state filter specified.
     * <B>Hint on memory leaks:</B>Currently, there is no mechanism for
     * deleting defunct listeners or even garbage collecting them;
     * This is not a good solution to register new listeners for abstract
     * and temporal entities. Please, do not register listeners for entities
     * like an using manager without explicitly removing them, or you can
     * accidentally prevent them from being properly garbage collected.
     *
     * @param newListener A new listener. Must not be null.
     * @param filter      A filter for listened states. Listener will
     *                    receive only those states, for which a filter
     *                    returns "true" on evaluation.
     *                    Can be any non-null predicate.
     */
    public void addListener(@org.jetbrains.annotations.NotNull StateListener<T> newListener,
                            @org.jetbrains.annotations.NotNull Predicate<T> filter) {

        // A null filter is rejected by FilteredStateListener.create.
        listenes.add(FilteredStateListener.create(newListener, filter));
    }

    /**
     * Removes the specified listener. If specified listener is not added
     * by anybody, the call is no-op.
     *
     * @param listener A listener to remove. Must not be null.
     * @return True, if listener was in the list and was removed successfully,
     *         otherwise false.
     */
    public boolean removeListener(@org.jetbrains.annotations.NotNull StateListener<T> listener) {
        Preconditions.checkNotNull(listener);
        
        // Removal matches on the original listener, so the filter given at registration need not
        // be supplied; only the first matching entry is removed.
        return listenes.remove(FilteredStateListener.create(listener));
    }

    /**
     * Returns at once; listeners run later on the executor.
     */
    public void onStateChanged(T state) {
        singleThreadExecutor.execute(new StateNotificationWrapper(state, null));
    }

    /**
     * Submits a state notification to a background thread. This publicly exposed
     * method does the same as {@link #onStateChanged(Object)},
     * but sends a notification only to the specified targetListener.
     *
     * @param state          A state to submit.
     * @param targetListener A specific target listener. Where the state
     *                       will be send to. Must not be null.
     */
    public void submitStateNotification(T state,
                                        @org.jetbrains.annotations.NotNull StateListener<T> targetListener) {
        Preconditions.checkNotNull(targetListener);

        // If targetListener was never registered, the task runs but calls no one.
        singleThreadExecutor.execute(new StateNotificationWrapper(state,
                targetListener));
    }
}
