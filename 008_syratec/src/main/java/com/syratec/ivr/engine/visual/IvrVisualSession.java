/*
 * Adapts a visual IVR channel to the engine's IvrSession contract. Identity, CDR, CRM and campaign
 * queries go straight to the wrapped VisualIvrSession. A prompt runs as follows: waitForInputAsync
 * registers one pending future in InputCntrl, submits the module's state or error, and returns a
 * future. onInput or onCancel completes that pending future, and the handler then returns the last
 * stored input or fails on cancellation. The session and InputCntrl share one ReentrantLock, so
 * listener swaps, input delivery and the pending-future bookkeeping are serialized.
 */
package com.syratec.ivr.engine.visual;

import com.syratec.cc.interaction.InteractionInputListener;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.helper.CheckedRunnable;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.engine.IvrSession;
import com.syratec.ivr.engine.MediaType;
import com.syratec.util.interfaces.Logger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Verify;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IvrVisualSession implements IvrSession, InteractionInputListener
{
    private final Logger log;
    private final VisualIvrSession visualIvrSession;
    private final InputCntrl inputCntrl;
    /**
     * Set only by onCancel and never cleared, so once a session is cancelled every later
     * checkAlive, postOutput and waitForInputAsync fails.
     */
    private volatile boolean hasCancelled;
    /**
     * Written under the lock before the pending future is completed, so the completion handler
     * reads the input that woke it.
     */
    private volatile VisualIvrInput inputResult;
    /** Interface that will route our interaction input events */
    private InteractionInputListener subListener;

    /**
     * Must be reentrant because onInput and onCancel hold it while calling InputCntrl methods that
     * lock it again.
     */
    private final Lock lock = new ReentrantLock();

    //~ Constructors

    /**
     * Constructor.
     *
     * @param visualIvrSession associated infrastructure visual ivr session
     * @param log tier logger
     *
     */
    public IvrVisualSession(VisualIvrSession visualIvrSession, Logger log)
    {
        this.visualIvrSession = visualIvrSession;
        this.log = log;
        // The controller gets checkAlive so that a new wait is refused once the session is
        // cancelled.
        inputCntrl = new InputCntrl(lock, this::checkAlive);
    }

    //~ Methods

    public VisualIvrSession getVisualIvrSession()
    {
        return visualIvrSession;
    }

    @Override
    public String getId()
    {
        return visualIvrSession.getId();
    }

    @Override
    public CDRParticipant getCdrParticipant()
    {
        return visualIvrSession.getCdrParticipant();
    }

    @Override
    public CDRSession getCdrSession()
    {
        return visualIvrSession.getCdrSession();
    }

    @Override
    public void setCrmId(Long crmId) {
        visualIvrSession.setCrmId(crmId);
    }

    @Override
    public MediaType getMediaType()
    {
        return visualIvrSession.getMediaType();
    }

    @Override
    public void checkAlive() throws CallerDisconnectedException
    {
        if (hasCancelled) {
            throw new CallerDisconnectedException("VisualIvrSession already cancelled by user");
        }
    }

    @Override
    public Long getDispositionedCampaignId()
    {
        return visualIvrSession.getDispositionedCampaignId();
    }

    //
    //////// InteractionInputListener implementation begin ////////
    //

    /** {@inheritDoc} */
    @Override
    public void onInput(VisualIvrInput input) {
        log.debug("onInput " + getId());
        lock.lock();
        try {
            inputResult = input;
            if (subListener != null) {
                log.debug("onInput subListener onInput " + getId());
                subListener.onInput(input);
            }
            // Completes the pending wait, if any; false means no waitForInputAsync was
            // outstanding, and the input is kept in inputResult but wakes no one.
            boolean expected = inputCntrl.onInput();
            if (!expected) {
                log.error("Unexpected onInput received, ignoring: " + input);
            }
        } finally {
            lock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel() {
        log.debug("onCancel " + getId());
        lock.lock();
        try {
            hasCancelled = true;
            if (subListener != null) {
                subListener.onCancel();
            }
            // Cancellation wakes the same pending future as real input; handleAsyncInputResult
            // tells them apart by calling checkAlive.
            boolean expected = inputCntrl.onInput();
            if (!expected) {
                log.debug("No waitForInput, ignoring");
            }
        } finally {
            lock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancelCallback()
    {
        lock.lock();
        try {
            if (subListener != null) {
                subListener.onCancelCallback();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the listener for the user interact events of a visual IVR.
     *
     * @param listener
     */
    public void setListener(InteractionInputListener listener) {
        lock.lock();
        try {
            subListener = listener;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the listener from this visual session.
     */
    public void removeListener() {
        lock.lock();
        try {
            subListener = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * errorInInput chooses between submitError and submitCurrentState for the same module, and the
     * session id is returned for the caller's log lines.
     */
    private String submitCurrentState(VisualIvrModule module, boolean errorInInput) {
        String sessionID = getId();
        log.info(sessionID + ":  Requesting visual session for input...");
        if (!errorInInput) {
            visualIvrSession.submitCurrentState(module);
        } else {
            visualIvrSession.submitError(module);
        }
        log.debug(sessionID + ": Input requested, waiting for result");
        return sessionID;
    }

    public CompletableFuture<VisualIvrInput> waitForInputAsync(VisualIvrModule module, boolean errorInInput, Executor callbackExecutor) {

        try {
            // Registering the pending future before submitting the state matters: input that
            // arrives right after the submit then finds a waiter instead of being logged as
            // unexpected.
            inputCntrl.expectNewInput();
        } catch (CallerDisconnectedException exc) {
            // A cancelled session yields an already failed future rather than a thrown exception.
            // A still pending wait instead makes Verify throw a VerifyException out of this
            // method.
            return CompletableFutureUtil.failedFuture(exc);
        }

        String sessionID = submitCurrentState(module, errorInInput);
        long startTimeMillis = System.currentTimeMillis();
        CompletableFuture<Void> resultFuture = doAwaitInputAsync();

        // The handler runs on callbackExecutor. whenComplete then clears the pending slot whether
        // the handler returned or threw, so the next prompt can register.
        return CompletableFutureUtil
            .completeAsync(resultFuture, callbackExecutor)
            .handle((ignored, throwable) -> handleAsyncInputResult(sessionID, startTimeMillis, throwable))
            .whenComplete((ignored, throwable) -> inputCntrl.onInputProcessed());
    }

    /**
     * Turns the raw completion into the caller's result: failures are unwrapped and rethrown
     * wrapped, and successes are timed and checked for cancellation.
     */
    private VisualIvrInput handleAsyncInputResult(String sessionID, long startTimeMillis, Throwable throwable) {

        if (throwable != null) {
            Throwable error = CompletableFutureUtil.unwrap(throwable);
            // An interrupt is rethrown as a RuntimeException with the interrupt as its cause,
            // keeping it separate from other failures that pass through unchanged.
            if (error instanceof InterruptedException) {
                log.error("Interrupted exception occurred, throwing RuntimeException");
                throw CompletableFutureUtil.wrap(new RuntimeException("Waiting for visual ivr input was interrupted", error));
            }
            throw CompletableFutureUtil.wrap(throwable);
        }

        long endTimeMillis = System.currentTimeMillis();
        // For example, a start at 10000 ms and a wake at 12500 ms logs 2500 ms.
        long elapsedMillis = endTimeMillis - startTimeMillis;
        log.debug(sessionID + ": Input received in " + elapsedMillis + " ms");

        // If the session was cancelled by the user when we are waiting for an input
        try {
            // Needed because onCancel completes the future normally; without this check a
            // cancelled wait would return the previous input.
            checkAlive();
        } catch (CallerDisconnectedException exc) {
            throw CompletableFutureUtil.wrap(exc);
        }

        log.debug(sessionID + ": Returning input result: " + inputResult);
        return inputResult;
    }

    @VisibleForTesting
    CompletableFuture<Void> doAwaitInputAsync() {
        // Kept as a separate method so tests can replace how the wait future is obtained.
        return inputCntrl.awaitInputAsync();
    }

    /**
     * Pushes a module to the channel without waiting for input; it throws first if the session was
     * cancelled.
     */
    public void postOutput(VisualIvrModule module) throws CallerDisconnectedException {
        checkAlive();
        visualIvrSession.submitCurrentState(module);
    }

    public int getCurrentPageIdx() {
        // Page tracking is not implemented; always the first page
        return 0;
    }

    private static final class InputCntrl {

        private final Lock lock;
        private final CheckedRunnable<CallerDisconnectedException> isAliveChecker;
        /**
         * At most one pending input at a time: set by expectNewInput and cleared by onInput or
         * onInputProcessed.
         */
        private CompletableFuture<Void> expectedInputFuture;

        public InputCntrl(Lock lock, CheckedRunnable<CallerDisconnectedException> isAliveChecker) {
            this.lock = lock;
            this.isAliveChecker = isAliveChecker;
        }

        public void expectNewInput() throws CallerDisconnectedException {
            lock.lock();
            try {
                isAliveChecker.run();
                // Guava's Verify throws VerifyException when a previous wait has not yet been
                // completed and cleared.
                Verify.verify(expectedInputFuture == null, "One unprocessed input already exists");
                expectedInputFuture = new CompletableFuture<>();
            } finally {
                lock.unlock();
            }
        }

        public void awaitInput() throws InterruptedException, ExecutionException {
            CompletableFuture<Void> inputFuture;

            lock.lock();
            try {
                if (expectedInputFuture != null) {
                    inputFuture = expectedInputFuture;
                } else {
                    inputFuture = CompletableFutureUtil.nullFuture();
                }
            } finally {
                lock.unlock();
            }
            // Blocks outside the lock so that onInput can take the lock and complete this same
            // future.
            inputFuture.get();
        }

        public CompletableFuture<Void> awaitInputAsync() {
            lock.lock();
            try {
                // The reference is returned under the lock, but callers wait on it after release.
                // When no wait is pending, the future comes from CompletableFutureUtil.nullFuture.
                if (expectedInputFuture != null) {
                    return expectedInputFuture;
                } else {
                    return CompletableFutureUtil.nullFuture();
                }
            } finally {
                lock.unlock();
            }
        }

        public void onInputProcessed() {
            lock.lock();
            try {
                expectedInputFuture = null;
            } finally {
                lock.unlock();
            }
        }

        public boolean onInput() {
            lock.lock();
            try {
                // With nothing pending, the event is reported as unexpected to the caller, and
                // nothing is completed.
                if (expectedInputFuture == null) {
                    return false;
                }
                // The future carries no value; waiters read the actual input from the session's
                // inputResult field.
                expectedInputFuture.complete(CompletableFutureUtil.nothing());
                expectedInputFuture = null;
                return true;
            } finally {
                lock.unlock();
            }
        }
    }
}
