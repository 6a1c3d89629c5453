/*
 * Tracks one call's recording through a small state machine and reports its progress to a
 * CallRecordingListener. Each operation takes the record lock and replaces the current RecordState
 * with whatever that state returns; a state that does not allow the operation throws
 * InvalidRecordingStateException and the state stays as it was. Each recording attempt is run by
 * an IvrHandler, whose pending RecordingValue waits in the values map until the IVR channel
 * reports a result. Listener callbacks are handed to a SingleThreadExecutor over the given
 * executor instead of being run inside the state code.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.ui.RecordInfo;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.concurrent.SingleThreadExecutor;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.util.NASFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.jboss.logging.Logger;

public class AppTCallRecord {
    RecordInfo recInfo;
    final CallRecordingListener listener;
    /**
     * One entry per IvrHandler whose recording has started but has not reported a result yet;
     * STOPPED, SUSPEND and ERROR finish only when this map is empty.
     */
    final Map<IvrHandler, RecordingValue> values = new HashMap<IvrHandler, RecordingValue>();
    private final Lock lock = new ReentrantPriorityLock(2101);
    final Logger log;
    private final Executor executor;
    /**
     * Handler of the recording now in progress, or null when none runs; a replaced handler can
     * still have an entry in values.
     */
    IvrHandler ivrHandler = null;
    private RecordState state = new INIT_State();

    AppTCallRecord(Executor executor, RecordInfo recInfo, CallRecordingListener listener, Logger log) {
        this.executor = new SingleThreadExecutor(executor);
        this.recInfo = recInfo;
        this.listener = listener;
        this.log = log;
    }

    void setRecordInfo(RecordInfo info) {
        lock.lock();
        try {
            recInfo = info;

            // Rebuilds the current handler's value from the new info while keeping its creation
            // time, filename and NAS id, so the result sent later carries the new info.
            RecordingValue value = null;
            if (ivrHandler != null) {
                value = values.remove(ivrHandler);
            }
            if (value != null) {
                values.put(ivrHandler, recInfo.createRecordingValue(value.getCreated(), value.getFilename(), value.getLocalNasId()));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called under the lock, but the listener itself runs later on the executor.
     */
    private void sendResult(RecordingValue recValue, RecordResultCause cause) {
        log.info("Send recording value by " + recInfo.getRecID() + ", value is " + recValue);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRecordResult(recValue, cause);
            }
        });
    }

    void sendFinish() {
        log.info("Send recording " + recInfo.getRecID() + " is finished");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRecordFinished();
            }
        });
    }

    private void setState(RecordState nextState) {
        state = nextState;
    }

    /**
     * Only INIT and SUSPEND accept this; both start a new handler and move to ACTIVE.
     */
    void startRecord(AppTCall tCall) throws InvalidRecordingStateException {
        lock.lock();
        try {
            setState(state.startRecord(tCall));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only INIT accepts this; it enters SUSPEND without starting any channel recording.
     */
    public void startSuspendedRecord() throws InvalidRecordingStateException {
        lock.lock();

        try {
            setState(state.startSuspendedRecord());
        } finally {
            lock.unlock();
        }
    }

    /**
     * ACTIVE stops the channel and waits in STOPPED for its result; SUSPEND and ERROR finish at
     * once when nothing is pending; FINISHED ignores repeats.
     */
    void stopRecord() throws InvalidRecordingStateException {
        lock.lock();
        try {
            setState(state.stopRecord());
        } finally {
            lock.unlock();
        }
    }

    void suspendRecord() throws InvalidRecordingStateException {
        lock.lock();
        try {
            setState(state.suspendRecord());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called when a handler's channel reports a result. The handler's value is removed and sent
     * with the cause, then the state decides what that handler's end means. A rejected transition
     * is only logged, so no exception reaches the channel callback.
     */
    void onIvrHandlerResult(IvrHandler ivrHandler, RecordResultCause cause) {
        lock.lock();
        try {
            sendResult(values.remove(ivrHandler), cause);
            try {
                setState(state.onIvrHandlerFinished(ivrHandler));
            } catch (InvalidRecordingStateException ex) {
                log.warn("Exception on processing record result: ", ex);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The caller must hold the lock. If the handler's startRecord throws, ivrHandler already
     * points to the new handler, but values gets no entry for it.
     */
    void startRecording(AppTCall tCall) throws InvalidRecordingStateException {
        ivrHandler = new IvrHandler();
        values.put(ivrHandler, ivrHandler.startRecord(tCall, recInfo));
    }

    /**
     * Reached from a channel shutdown callback: ACTIVE swaps in a new handler, ERROR starts
     * afresh, and every other state throws.
     */
    void restartRecording(AppTCall tCall) throws InvalidRecordingStateException {
        lock.lock();
        try {
            setState(state.restartRecord(tCall));
        } finally {
            lock.unlock();
        }
    }


    /**
     * Each operation throws by default, so a subclass overrides only the transitions it allows.
     */
    private abstract class RecordState {

        RecordState restartRecord(AppTCall tCall) throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }

        RecordState startRecord(AppTCall tCall) throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }

        RecordState startSuspendedRecord() throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }

        RecordState stopRecord() throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }

        RecordState suspendRecord() throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }

        RecordState onIvrHandlerFinished(IvrHandler ivrHandler) throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("Invalid recording state");
        }
    }

    class INIT_State extends RecordState {
        @Override
        RecordState startRecord(AppTCall tCall) throws InvalidRecordingStateException {
            startRecording(tCall);
            return new ACTIVE_State();
        }

        @Override
        RecordState startSuspendedRecord() throws InvalidRecordingStateException {
            return new SUSPEND_State();
        }
    }

    /**
     * Entered when the current handler ends by itself while ACTIVE, or when a restart fails; no
     * recording is running.
     */
    class ERROR_State extends RecordState {

        @Override
        RecordState stopRecord() {
            if (values.isEmpty()) {
                sendFinish();
                return new FINISHED_State();
            } else {
                return new STOPPED_State();
            }
        }

        @Override
        RecordState suspendRecord() {
            // Drops the failed handler so that a later start creates a fresh one.
            ivrHandler = null;
            return new SUSPEND_State();
        }

        @Override
        RecordState onIvrHandlerFinished(IvrHandler handler) {
            return this;
        }

        @Override
        RecordState restartRecord(AppTCall tCall) throws InvalidRecordingStateException {
            ivrHandler = null;
            startRecording(tCall);
            return new ACTIVE_State();
        }
    }

    /**
     * A handler is recording; ivrHandler is non-null here.
     */
    class ACTIVE_State extends RecordState {

        @Override
        RecordState stopRecord() {
            ivrHandler.stopRecord();
            ivrHandler = null;
            return new STOPPED_State();
        }

        @Override
        RecordState suspendRecord() {
            ivrHandler.stopRecord();
            ivrHandler = null;
            return new SUSPEND_State();
        }

        @Override
        RecordState onIvrHandlerFinished(IvrHandler handler) {
            // A result from a handler that restartRecord replaced is expected and keeps ACTIVE;
            // only the current handler ending means the recording stopped unexpectedly.
            if (ivrHandler != handler) {
                return this;
            } else {
                return new ERROR_State();
            }
        }

        @Override
        RecordState restartRecord(AppTCall tCall) throws InvalidRecordingStateException {
            // The old handler is told to stop, but its value stays in values until its own result
            // arrives.
            ivrHandler.stopRecord();
            ivrHandler = null;
            try {
                startRecording(tCall);
            } catch (InvalidRecordingStateException e) {
                ivrHandler = null;
                // Needed because the throw skips the caller's setState; without it the state would
                // stay ACTIVE with no handler.
                setState(new ERROR_State());
                throw e;
            }
            return this;
        }
    }

    private class SUSPEND_State extends RecordState {

        @Override
        RecordState startRecord(AppTCall tCall) throws InvalidRecordingStateException {
            startRecording(tCall);
            return new ACTIVE_State();
        }

        @Override
        RecordState suspendRecord() {
            return this;
        }

        @Override
        RecordState stopRecord() {
            // Example: a suspend after one ACTIVE recording leaves that handler's entry until its
            // result comes, so stop moves to STOPPED; with no entries it finishes at once.
            if (values.size() == 0) {
                sendFinish();
                return new FINISHED_State();
            } else {
                return new STOPPED_State();
            }
        }

        @Override
        RecordState onIvrHandlerFinished(IvrHandler handler) {
            return this;
        }

    }

    final class STOPPED_State extends RecordState {

        @Override
        RecordState onIvrHandlerFinished(IvrHandler handler) {
            // Example: a restart left two entries; the first result leaves one and stays here, and
            // the second empties the map, sends finish and moves to FINISHED.
            if (values.size() == 0) {
                sendFinish();
                return new FINISHED_State();
            } else {
                return this;
            }
        }

    }

    /**
     * End state: a repeated stopRecord is a no-op, and any other operation throws.
     */
    class FINISHED_State extends RecordState {

        @Override
        RecordState stopRecord() {
            return this;
        }

    }

    private class IvrHandler implements RecordOperationListener {
        private IvrChannel recChannel = null;
        private Lock ivrLock = new ReentrantPriorityLock(2102);
        private AppTCall tCall = null;

        public IvrHandler() {
            super();
        }

        RecordingValue startRecord(AppTCall tCall, RecordInfo recInfo) throws InvalidRecordingStateException {
            RecordingValue value = null;
            // A null channel means nothing can be recorded; the exception leaves values untouched.
            recChannel = tCall.getIvrChannelForRecording();
            if (recChannel == null) {
                throw new InvalidRecordingStateException("Could not get IVR channel for recording");
            }
            NASFile nasFile = tCall.getNasFileForRecording(recInfo.getRecID(), recInfo.getAgentId());
            // Without a NAS file the value is still made, with a null filename and NAS id.
            if (nasFile != null) {
                value = recInfo.createRecordingValue(System.currentTimeMillis(), nasFile.getRelativePath(), nasFile.getNasId());
            } else {
                value = recInfo.createRecordingValue(System.currentTimeMillis(), null, null);
            }
            this.tCall = tCall;
            RecordParams recParams = recInfo.createRecordParams(nasFile);
            log.debug("Start recording with params: " + recParams);
            recChannel.addChannelListener(new ChannelListener() {

                @Override
                public void onChannelShutdown(ChannelShutdownState shutdownState) {
                    log.debug(tCall + " onChannelShutdown: " + shutdownState);
                    try {
                        switch (shutdownState) {
                            // Only these two shutdown states trigger a restart; any other state is
                            // ignored. restartRecording takes the record lock itself, and a
                            // failure goes to the call's error handling.
                            case RESOURCE_UNAVAILABLE:
                            case END:
                                restartRecording(tCall);
                                break;
                        }
                    } catch (InvalidRecordingStateException e) {
                        tCall.error("Error on restart record", e);
                    }
                }
            });

            recChannel.record(this, recParams);
            // Start is announced to the listener before startRecording puts this value into
            // values.
            onIvrHandlerRecordStart(value);
            return value;
        }

        /**
         * Only asks the channel to stop; the handler's entry leaves values when onRecordResult
         * follows.
         */
        void stopRecord() {
            ivrLock.lock();
            try {
                if (recChannel != null) {
                    recChannel.stop();
                }
            } finally {
                ivrLock.unlock();
            }
        }

        @Override
        public void onRecordResult(RecordResultCause cause) {
            ivrLock.lock();
            try {
                // Gives the channel back to the call once, then clears it so a later stopRecord
                // does nothing.
                if (tCall != null) {
                    if (recChannel != null) {
                        tCall.releaseIvrChannelForRecording(recChannel);
                    }
                }
                recChannel = null;
            } finally {
                ivrLock.unlock();
                // Runs after ivrLock is released, so the record lock is never taken while this
                // handler's lock is held.
                onIvrHandlerResult(this, cause);
            }
        }

        @Override
        public void onNetworkError() {
            // Handled as a result with cause code -2, so the same channel release and state
            // handling apply.
            onRecordResult(new RecordResultCause(-2));
        }

        @Override
        public void onTransmissionEnded() {
            // Dummy method
        }

    }

    /**
     * Like the other notifications, the listener runs on the executor, not on the caller's thread.
     */
    void onIvrHandlerRecordStart(RecordingValue value) {
        log.debug("Send recording started recId = " + recInfo + ". Value = " + value);
        executor.execute(() -> {
            listener.onRecordStarted(value);
        });
    }

}
