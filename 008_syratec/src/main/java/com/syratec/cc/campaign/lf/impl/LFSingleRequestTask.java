/*
 * Runs one database task as a request through a small state machine. The normal path is CREATED,
 * IN_PROGRESS, RESULT_IS_READY, then COMPLETED on close; CANCELED and ERROR are the other final
 * states. Each transition is a compare-and-set on one AtomicReference, so racing execute, cancel
 * and close calls cannot both win the same move. The first move into a final state cancels and
 * closes the db task, sets the expiry to now and completes futureClosed. A successful execute
 * completes futureResult and sets the expiry to now plus the result timeout.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestState;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableSet;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * toString keeps only the id, timestamps, state and db task.
 */
@ToString(exclude = {"config", "futureResult", "futureClosed", "timeProvider", "resultAvailableTimeout", "attributes"})
public class LFSingleRequestTask<T> implements LFRequestTask<T> {
    private final ListFilteringConfig config;
    private final String requestId;
    @Getter
    private final long createdAtMs;
    private final AtomicReference<State> state = new AtomicReference<>(State.CREATED);
    // Stays -1 until execute succeeds or a final state is reached; volatile so other threads see
    // the latest write.
    @Getter
    private volatile long expiredAtMs = -1;
    private final CompletableFuture<T> futureResult = new CompletableFuture<>();
    private final CompletableFuture<Void> futureClosed = new CompletableFuture<>();

    private final LFBaseDbTask<T> dbTask;
    private final CurrentTimeProvider timeProvider;
    private final Duration resultAvailableTimeout;
    @Nonnull
    private final Set<Object> attributes;

    @Builder(builderClassName = "LFSingleRequestTaskBuilder")
    public LFSingleRequestTask(
            ListFilteringConfig config,
            String requestId,
            LFBaseDbTask<T> dbTask,
            CurrentTimeProvider timeProvider,
            Duration resultAvailableTimeout,
            Set<Object> attributes) {
        this.config = config;
        this.requestId = requestId;
        this.createdAtMs = timeProvider.currentTimeMillis();
        this.dbTask = dbTask;
        this.timeProvider = timeProvider;
        this.resultAvailableTimeout = resultAvailableTimeout;
        // Null becomes the empty set, so getAttributes never returns null; Guava's copyOf rejects
        // null elements.
        this.attributes = null == attributes ? Collections.emptySet() : ImmutableSet.copyOf(attributes);
    }

    @Override
    public RequestState generateRequestState() {
        return RequestState.builder()
                           .createdAtMs(createdAtMs)
                           .expiredAtMs(expiredAtMs)
                           .requestId(requestId)
                           .status(mapState(this.state.get()))
                           .build();
    }

    // A closed successful request still reports READY, because COMPLETED maps like
    // RESULT_IS_READY; ERROR falls to the default.
    private static RequestState.Status mapState(State state) {
        switch (state) {
            case CREATED:
            case IN_PROGRESS:
                return RequestState.Status.IN_PROGRESS;
            case RESULT_IS_READY:
            case COMPLETED:
                return RequestState.Status.READY;
            case CANCELED:
                return RequestState.Status.CANCELED;
            default:
                return RequestState.Status.ERROR;
        }
    }

    @Override
    public void cancel() {
        doCancel();
    }

    // Cancelling only works from CREATED or IN_PROGRESS. Two attempts cover a task moving between
    // those states in between. Once a result is ready it returns false, so a late cancel keeps the
    // result. Waiters on futureResult get a CancellationException.
    private boolean doCancel() {
        if (setStateConditionally(State.CREATED, State.CANCELED)
                || setStateConditionally(State.IN_PROGRESS, State.CANCELED)) {
            futureResult.cancel(true);
            return true;
        } else return false;
    }

    @Override
    public boolean isCancelled() {
        return state.get() == State.CANCELED;
    }

    @Override
    public boolean isReady() {
        return state.get() == State.RESULT_IS_READY;
    }

    @Override
    public boolean isEnded() {
        return state.get().isFinal();
    }

    @Override
    public T execute() {
        try {
            // Only the first call on a CREATED task runs the db task; repeat calls, or calls after
            // cancel, return null.
            if (!setStateConditionally(State.CREATED, State.IN_PROGRESS)) {
                return null;
            }

            T result = dbTask.execute();
            // If a cancel moved the state during the run, the result is dropped. If the db task
            // reports not completed, the state is RESULT_IS_READY with the future still open, and
            // the finally block turns that into ERROR.
            if (!setStateConditionally(State.IN_PROGRESS, State.RESULT_IS_READY)
                    || !dbTask.isCompleted()) {
                return null;
            }
            // A null result throws here after the state is already RESULT_IS_READY, so the catch
            // cannot move it to ERROR; the finally block does, with an IllegalStateException.
            Verify.verifyNotNull(result);
            // Example: a clock at 1000 ms and a 30 s timeout give expiredAtMs 31000.
            expiredAtMs = timeProvider.currentTimeMillis() + resultAvailableTimeout.toMillis();
            futureResult.complete(result);
            return result;
        } catch (Throwable e) {
            if (setStateConditionally(State.IN_PROGRESS, State.ERROR)) {
                futureResult.completeExceptionally(e);
            }
            throw e;
        } finally {
            // Any exit that leaves the future open in a non-final state is forced to ERROR, which
            // also runs cleanup.
            if (!futureResult.isDone() && !state.get().isFinal()) {
                setState(State.ERROR);
                futureResult.completeExceptionally(
                        new IllegalStateException(
                                "Execution doesn't complete " + requestId + " request"));
            }
        }
    }

    @Override
    public String getId() {
        return requestId;
    }

    @Override
    public void close() {
        // Pending tasks are cancelled and ready ones marked COMPLETED; the verify throws if
        // neither step leaves a final state.
        if (!doCancel()) {
            setStateConditionally(State.RESULT_IS_READY, State.COMPLETED);
        }
        Verify.verify(
                state.get().isFinal(), "Task is closed in not final state: " + state.get());
    }

    @Override
    @Nonnull
    public Set<Object> getAttributes() {
        return attributes;
    }

    private boolean setStateConditionally(State currState, State newState) {
        boolean success = state.compareAndSet(currState, newState);
        if (success) {
            onStateChanged(currState, newState);
        }
        return success;
    }

    // Overwrites any state, but cleanup still runs only if the old state was not final.
    private boolean setState(State newState) {
        State oldState = state.getAndSet(newState);
        onStateChanged(oldState, newState);
        return true;
    }

    // The nested finally blocks make the db task close and futureClosed complete even if cancel or
    // close throws. This also replaces the result expiry with the closing time.
    private void onStateChanged(State oldState, State newState) {
        if (!oldState.isFinal() && newState.isFinal()) {
            try {
                dbTask.cancel();
            } finally {
                try {
                    expiredAtMs = timeProvider.currentTimeMillis();
                    dbTask.close();
                } finally {
                    futureClosed.complete(null);
                }
            }
        }
    }

    @Override
    public CompletableFuture<T> getFutureResult() {
        return futureResult;
    }

    @Override
    public CompletableFuture<Void> getFutureClosed() {
        return futureClosed;
    }

    private enum State {
        CREATED(false),
        IN_PROGRESS(false),
        RESULT_IS_READY(false),
        CANCELED(true),
        ERROR(true),
        COMPLETED(true);

        private final boolean isFinal;

        State(boolean isFinal) {
            this.isFinal = isFinal;
        }

        public boolean isFinal() {
            return isFinal;
        }
    }
}
