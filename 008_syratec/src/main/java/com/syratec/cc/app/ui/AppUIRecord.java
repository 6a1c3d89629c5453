/*
 * Keeps a call's recording running, suspended or stopped as the call's leg moves through hold,
 * park, transfer, consult and conference, using a state machine of stateless handlers. Each entry
 * point (startRecord, stopRecord, onLegMessage, onLegStateChanged and the finish callback) looks
 * up the handler for the current state in the shared static map. That handler issues start, stop,
 * suspend or resume commands on the active AppTCall through the private helpers, and the state
 * type it returns is stored. Per-call data lives on the instance: the current state, the suspended
 * flag, the wrapped recording listener and the abandoned-call flag. A recording can start only
 * from INIT, because every other handler rejects startRecord, and a finish reported through the
 * current listener wrapper returns the machine to INIT from any state.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppState;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.telecom.RecordResultCause;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Recording state change during leg state change
 */
public class AppUIRecord extends AppUIBase {
    private final Logger log;
    /**
     * Recording parameters passed on each start; the hold and park handlers also read the on-hold
     * recording type from it.
     */
    private RecordInfo recInfo;

    /**
     * One stateless handler per state type, filled by the static block at the end of the class and
     * shared by every instance, so handlers keep no per-call data and act only through the ctx
     * argument.
     */
    private static final Map<RecordState.Type, RecordState> states = new ConcurrentHashMap<RecordState.Type, RecordState>();
    /**
     * Key into states; only setState writes it, and it starts at INIT, the only state whose
     * handler accepts startRecord.
     */
    private RecordState.Type state = RecordState.Type.INIT;
    /**
     * True while the recording is meant to be paused; onChangeAcitveTCall reads it to restart on
     * the new call in the same mode. The suspend and resume helpers set it before issuing the call
     * command, so it follows the intent even when that command fails.
     */
    private boolean suspended = false;
    /**
     * Wrapper around the caller's listener for the recording in progress, or null when there is
     * none; it is the handle passed to each call command and is compared by identity in
     * onRecordFinished.
     */
    private RecListener listener = null;
    /**
     * Set by setRecordAbandonedCall and nothing in this class clears it; when true, the transfer,
     * consult-complete and leave-conference paths continue in THIRD_PARTY_TRANSFER instead of
     * stopping.
     */
    private boolean record3rdPartyTransfer = false;

    public AppUIRecord(AppTCall tCall, RecordInfo recInfo, String logID) {
        super(tCall);
        this.recInfo = recInfo;
        this.log = PrefixLoggerFactory.getLogger(AppUIRecord.class, logID);
    }

    RecordState.Type getState() {
        return state;
    }

    /**
     * Replaces the parameters for later starts and, while a recording is active, also passes them
     * to the call together with the current wrapper.
     */
    public void setRecordInfo(RecordInfo recInfo) {
        this.recInfo = recInfo;
        if (listener != null) {
            getAppTCall().setRecordInfo(listener, recInfo);
        }
    }

    private RecordOnHoldType getRecordOnHoldType() {
        return recInfo.getRecordOnHoldType();
    }

    /**
     * Forwards recording callbacks to the caller's listener. Start and result callbacks always
     * pass through; once expired, finish callbacks are dropped, so a recording stopped while
     * moving to another call neither reaches the caller nor resets the state machine.
     */
    private class RecListener implements CallRecordingListener {
        CallRecordingListener original;
        volatile boolean expired = false;

        public RecListener(CallRecordingListener original) {
            this.original = original;
        }

        public CallRecordingListener getOriginal() {
            return original;
        }

        public void expire() {
            expired = true;
        }

        @Override
        public void onRecordStarted(RecordingValue cause) {
            original.onRecordStarted(cause);
        }

        @Override
        public void onRecordResult(RecordingValue cause, RecordResultCause rcr) {
            original.onRecordResult(cause, rcr);
        }

        @Override
        public void onRecordFinished() {
            // After forwarding, the outer class is told which wrapper finished, so the handler can
            // tell the current recording from a replaced one.
            if (!expired) {
                original.onRecordFinished();
                AppUIRecord.this.onRecordFinished(this);
            }
        }
    };

    private RecListener createRecordListener(CallRecordingListener original) {
        return new RecListener(original);
    }

    /**
     * A null listener keeps the existing wrapper, otherwise a new wrapper replaces it. suspended
     * is cleared only after the call accepts the start, so a thrown InvalidRecordingStateException
     * leaves the flag unchanged.
     */
    private void startRecordEx(CallRecordingListener listener)
            throws InvalidRecordingStateException {
        if (listener != null) this.listener = createRecordListener(listener);
        getAppTCall().startRecord(this.listener, recInfo);
        suspended = false;
    }

    /**
     * listener is cleared only after the stop succeeds; if the call throws, the wrapper stays and
     * the exception goes up through the handler to a caller that rethrows or logs it without
     * changing state.
     */
    private void stopRecordEx() throws InvalidRecordingStateException {
        getAppTCall().stopRecord(listener);
        listener = null;
    }

    /**
     * Failures are logged, not thrown, so a handler that suspends always moves to its next state.
     */
    private void suspendRecordEx() {
        try {
            suspended = true;
            getAppTCall().suspendRecord(listener);
        } catch (InvalidRecordingStateException ex) {
            log.error(" - Exception on supsend recording: ", ex);
        }
    }

    /**
     * Always wraps a fresh listener. Unlike startRecordEx, failures are only logged, and suspended
     * becomes true only if the call accepted the suspended start.
     */
    private void startSuspendRecord(CallRecordingListener listener) {
        this.listener = createRecordListener(listener);
        try {
            getAppTCall().startSuspendedRecord(this.listener, recInfo);
            suspended = true;
        } catch (InvalidRecordingStateException ex) {
            log.error(" - Exception on start supsend recording: ", ex);
        }
    }

    private void resumeRecordEx() {
        try {
            suspended = false;
            getAppTCall().resumeRecord(listener);
        } catch (InvalidRecordingStateException ex) {
            log.error(" - Exception on resume recording ", ex);
        }
    }

    /**
     * Resumes through the call's on-hold variant; WAIT_HOLD and WAIT_PARK use it for on-hold type
     * NETWORK, while AGENT uses resumeRecordEx.
     */
    private void resumeRecordOnHoldChannel() {
        try {
            suspended = false;
            getAppTCall().resumeRecordOnHold(listener);
        } catch (InvalidRecordingStateException ex) {
            log.error(" - Exception on resume recording ", ex);
        }
    }

    /**
     * Calls stopRecordOnRemoveAllLegs before resuming the current wrapper; each handler that
     * returns THIRD_PARTY_TRANSFER goes through here.
     */
    private void resumeRecord3rdPartyTransfer() {
        try {
            suspended = false;
            getAppTCall().stopRecordOnRemoveAllLegs();
            getAppTCall().resumeRecord(listener);
        } catch (InvalidRecordingStateException ex) {
            log.error(" - Exception on resume record 3rd party transfer", ex);
        }
    }

    /**
     * Never null, since the static block registers a handler for every RecordState.Type.
     */
    private RecordState getCurHandler() {
        return states.get(state);
    }

    /**
     * Outside INIT the handler throws InvalidRecordingStateException and setState is skipped, so
     * the state stays as it was; in INIT, legState picks the first state.
     */
    public void startRecord(CallRecordingListener listener, AppLegState.Type legState) throws InvalidRecordingStateException {
        log.debug(" - Start recording request in leg state {} and recState {}", legState, state);
        setState(getCurHandler().startRecord(this, listener, legState));
    }

    /**
     * In INIT this only logs a warning, in THIRD_PARTY_TRANSFER it is ignored, and elsewhere it
     * stops through stopRecordEx and returns to INIT.
     */
    public void stopRecord() throws InvalidRecordingStateException {
        log.debug(" - Stop recording request in recState {}", state);
        setState(getCurHandler().stopRecord(this));
    }

    /**
     * Bypasses the state machine: the state is unchanged and the current wrapper goes to the call
     * as it is, null if no recording is active.
     */
    public void restartRecord() throws InvalidRecordingStateException {
        log.debug(" - Restart recording request in recState {}", state);
        getAppTCall().restartRecord(listener);
    }

    @Override
    public void onLegMessage(AppLegMsg.Type type) {
        log.debug(" - onLegMessage {} in recState {}", type, state);
        // Handler errors are logged rather than rethrown, and the state then stays unchanged
        // because setState is not reached.
        try {
            setState(getCurHandler().onLegMessage(this, type));
        } catch (InvalidRecordingStateException ex) {
            log.warn(" - Exception on pressing leg message " + type, ex);
        }
    }

    /**
     * Moves an active recording to another call. The old wrapper is expired first so its finish
     * callback is dropped, the recording is stopped on the old call, the call is switched, and a
     * new wrapper around the same caller listener restarts it. The state type is not changed, and
     * if the stop throws, the call is not switched.
     */
    @Override
    public void onChangeAcitveTCall(AppTCall tCall, AppLegState.Type legState) {
        log.debug(" - onChangeAcitveTCall in recState {}", state);
        if (getAppTCall() != tCall) {
            if (listener != null) {
                try {
                    CallRecordingListener original = listener.getOriginal();
                    listener.expire();
                    stopRecordEx();
                    setAppTCall(tCall);

                    // suspended still holds its value from before the stop, because stopRecordEx
                    // does not touch it, so a paused recording restarts paused.
                    if (suspended) {
                        startSuspendRecord(original);
                    } else {
                        startRecordEx(original);
                    }
                } catch (InvalidRecordingStateException ex) {
                    log.error("onChangeAcitveTCall", ex);
                }
            } else {
                setAppTCall(tCall);
            }
        }
    }

    @Override
    public void onChangeAcitveTCall() {
    }

    @Override
    public void onLegStateChanged(AppLegState.Type legState) {
        log.debug(" - onLegStateChanged legState {} in recState {}", legState, state);
        try {
            // Same rule as onLegMessage: a failing command is logged and the state kept.
            setState(getCurHandler().onLegStateChanged(this, legState));
        } catch (InvalidRecordingStateException ex) {
            log.warn(" - Exception onLegStateChanged - " + legState, ex);
        }
    }

    /**
     * Called by RecListener for a wrapper that has not expired; the base handler resets to INIT
     * only when that wrapper is still the current one.
     */
    void onRecordFinished(CallRecordingListener listener) {
        log.debug(" - On record finished");
        setState(getCurHandler().onRecordFinished(this, listener));
    }

    private void setState(RecordState.Type nextState) {
        log.debug(" - {}-->{}", state, nextState);
        state = nextState;
    }

    /**
     * Makes later transfer, consult-complete and leave-conference events keep recording in
     * THIRD_PARTY_TRANSFER rather than stopping it.
     */
    public void setRecordAbandonedCall() {
        record3rdPartyTransfer = true;
    }

    boolean recordAbandonedCall() {
        return record3rdPartyTransfer;
    }

    /**
     * Base handler: startRecord and stopRecord throw unless overridden, and leg messages and leg
     * state changes keep the current state. No subclass overrides onRecordFinished, so its rule
     * holds in every state.
     */
    abstract static class RecordState extends AppState<RecordState.Type> {

        enum Type {
            INIT,
            CONNECTED,
            WAIT_HOLD,

            CONFERENCE,
            WAIT_CONFERENCE,
            CONFERENCE_HOLD,
            CONFERENCE_EXT,

            WAIT_CONSULT,
            WAIT_CONSULT_HOLD,
            CONSULT,
            WAIT_CONSULT_REJECT,
            WAIT_TRANSFER_ACK,
            WAIT_CONSULT_COMPLETED,
            THIRD_PARTY_TRANSFER,
            WAIT_LEAVE_CONFERENCE,
            HOLD,
            ACTIVE_HOLD,
            ACTIVE_PARK,
            WAIT_PARK,
            HOLDING
        }

        protected RecordState(Type type) {
            super(type);
        }

        Type startRecord(AppUIRecord ctx, CallRecordingListener listener, AppLegState.Type legState)
                throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("startRecording");
        }

        Type stopRecord(AppUIRecord ctx) throws InvalidRecordingStateException {
            throw new InvalidRecordingStateException("stopRecording");
        }

        Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            return getType();
        }

        Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            return ctx.getState();
        }

        Type onRecordFinished(AppUIRecord ctx, CallRecordingListener listener) {
            // Identity comparison: a wrapper that is no longer ctx.listener cannot reset the
            // recording that replaced it, and the state is kept.
            if (ctx.listener == listener) {
                ctx.listener = null;
                return Type.INIT;
            } else {
                return getType();
            }
        }
    }

    /**
     * Shared handling for active states: stopRecord stops and returns to INIT, SUSPEND_IND
     * suspends and waits in WAIT_HOLD, and DISC_IND stops. Subclasses handle their own messages
     * first and pass the rest here.
     */
    private static abstract class BaseRecordState extends RecordState {

        protected BaseRecordState(RecordState.Type type) {
            super(type);
        }

        @Override
        RecordState.Type stopRecord(AppUIRecord ctx) throws InvalidRecordingStateException {
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case SUSPEND_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_HOLD;
                case DISC_IND:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
            }
            // Any other message, including values the switch does not list, keeps the state.
            return getType();
        }
    }

    private void stopStoppedRecording() {
        log.warn(" - Stop recording when recording already stopped. State={}", state);
    }

    /**
     * Initial state
     */
    private static class INIT_State extends RecordState {

        INIT_State() {
            super(Type.INIT);
        }

        /**
         * A stop with nothing recording is logged as a warning instead of being rejected.
         */
        @Override
        RecordState.Type stopRecord(AppUIRecord ctx) throws InvalidRecordingStateException {
            ctx.stopStoppedRecording();
            return getType();
        }

        /**
         * Leg state picks the first state: HOLD starts suspended into HOLD; CONFERENCE,
         * CONFERENCE_HOLD or CONFERNECE_SECURE record unsuspended into CONFERENCE, so leg
         * CONFERENCE_HOLD still records; anything else goes to CONNECTED. A failing startRecordEx
         * throws and INIT stays, while a failing suspended start is only logged and HOLD is still
         * returned.
         */
        @Override
        RecordState.Type startRecord(AppUIRecord ctx, CallRecordingListener listener, AppLegState.Type state)
                throws InvalidRecordingStateException {
            if (state == AppLegState.Type.HOLD) {
                ctx.startSuspendRecord(listener);
                return RecordState.Type.HOLD;
            }
            ctx.startRecordEx(listener);
            if (state != AppLegState.Type.CONFERENCE && state != AppLegState.Type.CONFERENCE_HOLD
                    && state != AppLegState.Type.CONFERNECE_SECURE) {
                return RecordState.Type.CONNECTED;
            }
            return RecordState.Type.CONFERENCE;
        }

        /**
         * Leg messages are ignored while nothing is recorded.
         */
        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) {
            return ctx.getState();
        }

    }

    /**
     * Recording runs; most call events pause it and move to a waiting state that decides, on the
     * next leg state, whether to resume or stop.
     */
    private static class CONNECTED_State extends BaseRecordState {

        CONNECTED_State() {
            super(Type.CONNECTED);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case TRANSFER_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_TRANSFER_ACK;
                case PARK_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_PARK;
                case DISC_REQ:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONSULT_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_CONSULT;
                // A conference request leaves the recording running while WAIT_CONFERENCE waits
                // for the leg state.
                case CONF_REQ:
                    return RecordState.Type.WAIT_CONFERENCE;
                case HOLD_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_HOLD;
                // HOLD_REQ and HOLD_IND both suspend but lead apart: HOLDING resumes only on leg
                // CONNECTED, while WAIT_HOLD applies the on-hold recording type.
                case HOLD_REQ:
                    ctx.suspendRecordEx();
                    return RecordState.Type.HOLDING;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            // Leg states other than these keep CONNECTED without touching the recording.
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONFERENCE:
                case CONFERNECE_SECURE:
                    return RecordState.Type.CONFERENCE;
                default:
                    return ctx.getState();
            }
        }

    }

    /**
     * Recording is suspended and the next leg state decides whether hold is recorded. Example: leg
     * HOLD with type NETWORK resumes on the on-hold channel into ACTIVE_HOLD, NONE stays suspended
     * in HOLD, and a type other than AGENT, NONE or NETWORK stops. Each inner case returns, and
     * any leg state other than HOLD or CONFERENCE_HOLD stops the recording.
     */
    private static class WAIT_HOLD_State extends BaseRecordState {

        WAIT_HOLD_State() {
            super(Type.WAIT_HOLD);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONFERENCE_HOLD:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONFERENCE_HOLD;
                case HOLD:
                    switch (ctx.getRecordOnHoldType()) {
                        case AGENT:
                            ctx.resumeRecordEx();
                            return RecordState.Type.ACTIVE_HOLD;
                        case NONE:
                            return RecordState.Type.HOLD;
                        case NETWORK:
                            ctx.resumeRecordOnHoldChannel();
                            return RecordState.Type.ACTIVE_HOLD;
                        default:
                            ctx.stopRecordEx();
                            return RecordState.Type.INIT;
                    }
            }
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

    }

    /**
     * Only leg PARK with on-hold type NETWORK keeps recording, resumed on the on-hold channel into
     * ACTIVE_PARK; PARK with another type falls through to the default and, like every other leg
     * state, stops the recording.
     */
    private static class WAIT_PARK_State extends BaseRecordState {

        WAIT_PARK_State() {
            super(Type.WAIT_PARK);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case PARK:
                    if (ctx.getRecordOnHoldType() == RecordOnHoldType.NETWORK) {
                        ctx.resumeRecordOnHoldChannel();
                        return RecordState.Type.ACTIVE_PARK;
                    }
                default:
                    break;
            }
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

    }

    /**
     * Recording is suspended or was started suspended, so moves to other waiting states skip
     * suspendRecordEx, except PARK_IND. Only leg CONNECTED resumes; any other leg state stops.
     */
    private static class HOLD_State extends BaseRecordState {

        protected HOLD_State() {
            super(Type.HOLD);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case SUSPEND_IND:
                    return RecordState.Type.WAIT_HOLD;
                case TRANSFER_IND:
                    return RecordState.Type.WAIT_TRANSFER_ACK;
                case PARK_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_PARK;
                case DISC_REQ:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONSULT_IND:
                    return RecordState.Type.WAIT_CONSULT;
                // UNHOLD_IND alone keeps HOLD; resuming waits for the CONNECTED leg state.
                case UNHOLD_IND:
                    return RecordState.Type.HOLD;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONNECTED:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONNECTED;
                default:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
            }
        }

    }

    /**
     * Entered from CONNECTED on HOLD_REQ with the recording suspended; messages use the base
     * handling, leg HOLDING keeps waiting, CONNECTED resumes, and any other leg state stops.
     */
    private static class HOLDING_State extends BaseRecordState {

        protected HOLDING_State() {
            super(Type.HOLDING);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONNECTED:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONNECTED;
                case HOLDING:
                    return ctx.getState();
                default:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
            }
        }

    }

    /**
     * Hold is being recorded. Each listed message except DISC_REQ suspends before moving on; for
     * example UNHOLD_IND suspends into HOLD, and the following CONNECTED leg state resumes into
     * CONNECTED. A leg state change arriving here directly stops the recording.
     */
    private static class ACTIVE_HOLD_State extends BaseRecordState {

        protected ACTIVE_HOLD_State() {
            super(Type.ACTIVE_HOLD);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case SUSPEND_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_HOLD;
                case TRANSFER_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_TRANSFER_ACK;
                case PARK_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_PARK;
                case DISC_REQ:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONSULT_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_CONSULT;
                case UNHOLD_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.HOLD;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

    }

    /**
     * Any leg message or leg state change ends a recorded park by stopping and returning to INIT.
     */
    private static class ACTIVE_PARK_State extends BaseRecordState {

        protected ACTIVE_PARK_State() {
            super(Type.ACTIVE_PARK);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }

    }

    /**
     * Entered from WAIT_HOLD with the recording already resumed, so these moves issue no recording
     * commands; other leg states keep this state and messages use the base handling.
     */
    private static class CONFERENCE_HOLD_State extends BaseRecordState {

        CONFERENCE_HOLD_State() {
            super(Type.CONFERENCE_HOLD);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONFERENCE:
                    return RecordState.Type.CONFERENCE_EXT;
                case CONNECTED:
                    return RecordState.Type.CONNECTED;

            }
            return ctx.getState();
        }
    }

    /**
     * Reached from CONFERENCE_HOLD on leg CONFERENCE; HOLD_IND suspends into WAIT_HOLD, and leg
     * CONNECTED moves to CONNECTED with the recording left running.
     */
    private static class CONFERENCE_EXT_State extends BaseRecordState {

        CONFERENCE_EXT_State() {
            super(Type.CONFERENCE_EXT);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case HOLD_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_HOLD;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONNECTED:
                    return RecordState.Type.CONNECTED;
            }
            return ctx.getState();
        }
    }

    /**
     * Conference is recorded. A disconnect request or conference disconnect keeps recording while
     * WAIT_CONFERENCE waits for the outcome, leaving the conference suspends first, and only leg
     * DISCONNECTED stops.
     */
    private static class CONFERENCE_State extends BaseRecordState {

        CONFERENCE_State() {
            super(Type.CONFERENCE);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case DISC_REQ:
                case CONF_DISC_IND:
                    return RecordState.Type.WAIT_CONFERENCE;
                case CONF_LEAVE_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_LEAVE_CONFERENCE;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;

            }
            return ctx.getState();
        }

    }

    /**
     * Recording is left running; the leg state picks CONFERENCE, CONNECTED or a stop on
     * DISCONNECTED, and other leg states keep waiting.
     */
    private static class WAIT_CONFERENCE_State extends BaseRecordState {

        WAIT_CONFERENCE_State() {
            super(Type.WAIT_CONFERENCE);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONFERENCE:
                case CONFERNECE_SECURE:
                    return RecordState.Type.CONFERENCE;
                case CONNECTED:
                    return RecordState.Type.CONNECTED;
            }
            return ctx.getState();
        }

    }

    /**
     * Recording is suspended while the consult is set up. CONNECT_IND_ACK resumes into CONSULT,
     * CONSULT_COMPLETE_IND waits still suspended; legs CONFERENCE, CONNECTED and CONSULT_HOLD
     * resume, HOLD stays suspended, DISCONNECTED stops.
     */
    private static class WAIT_CONSULT_State extends BaseRecordState {

        WAIT_CONSULT_State() {
            super(Type.WAIT_CONSULT);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case CONNECT_IND_ACK:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONSULT;
                case CONSULT_COMPLETE_IND:
                    return RecordState.Type.WAIT_CONSULT_COMPLETED;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONFERENCE:
                case CONFERNECE_SECURE:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONFERENCE;
                case HOLD:
                    return RecordState.Type.HOLD;
                case CONNECTED:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONNECTED;
                case CONSULT_HOLD:
                    ctx.resumeRecordEx();
                    return RecordState.Type.WAIT_CONSULT_HOLD;

            }
            return ctx.getState();
        }
    }

    /**
     * Consult is recorded; rejection, a disconnect request or completion suspend and wait for the
     * leg state.
     */
    private static class CONSULT_State extends BaseRecordState {

        CONSULT_State() {
            super(Type.CONSULT);
        }

        /**
         * Lets WaitConsultHoldState reuse this message handling under its own type.
         */
        public CONSULT_State(Type type) {
            super(type);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case DISC_REQ:
                case CONSULT_REJ:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_CONSULT_REJECT;
                case CONSULT_COMPLETE_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_CONSULT_COMPLETED;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case CONFERENCE:
                case CONFERNECE_SECURE:
                    return RecordState.Type.CONFERENCE;
                case HOLD:
                    ctx.suspendRecordEx();
                    return RecordState.Type.HOLD;
                // Both commands are issued, suspend first and then resume, before CONNECTED is
                // returned.
                case CONNECTED:
                    ctx.suspendRecordEx();
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONNECTED;
            }
            return ctx.getState();
        }

    }

    /**
     * Reached from WAIT_CONSULT on leg CONSULT_HOLD with the recording resumed, so CONNECT_IND_ACK
     * moves to CONSULT without another resume; unlisted messages go to CONSULT_State and then the
     * base. Its leg-state handling replaces CONSULT_State's entirely: only CONSULT moves, and
     * every other leg state, DISCONNECTED included, keeps this state.
     */
    private static class WaitConsultHoldState extends CONSULT_State {

        WaitConsultHoldState() {
            super(Type.WAIT_CONSULT_HOLD);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case HOLD_IND:
                    ctx.suspendRecordEx();
                    return RecordState.Type.WAIT_CONSULT;
                case CONNECT_IND_ACK:
                    return RecordState.Type.CONSULT;
                default:
                    return super.onLegMessage(ctx, type);
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case CONSULT:
                    return RecordState.Type.CONSULT;
            }
            return ctx.getState();
        }

    }

    /**
     * Recording is suspended after a rejection; leg CONNECTED or CONSULT_CONNECTED resumes into
     * CONNECTED, HOLD stays suspended in HOLD, DISCONNECTED stops, and others keep waiting.
     */
    private static class WAIT_CONSULT_REJ_State extends BaseRecordState {

        WAIT_CONSULT_REJ_State() {
            super(Type.WAIT_CONSULT_REJECT);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                case HOLD:
                    return RecordState.Type.HOLD;
                case CONNECTED:
                case CONSULT_CONNECTED:
                    ctx.resumeRecordEx();
                    return RecordState.Type.CONNECTED;
            }
            return ctx.getState();
        }
    }

    /**
     * Recording is suspended while a transfer is pending. The default returns getType() instead of
     * delegating, so SUSPEND_IND and DISC_IND are ignored here.
     */
    private static class WAIT_TRANSFER_ACK_State extends BaseRecordState {

        WAIT_TRANSFER_ACK_State() {
            super(Type.WAIT_TRANSFER_ACK);
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            switch (type) {
                case DISC_REQ:
                case TRANSFER_IND_REJ:
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
                // With the abandoned-call flag set the recording continues in
                // THIRD_PARTY_TRANSFER; without it the acknowledged transfer ends the recording.
                case TRANSFER_IND_ACK:
                    if (ctx.recordAbandonedCall()) {
                        ctx.resumeRecord3rdPartyTransfer();
                        return RecordState.Type.THIRD_PARTY_TRANSFER;
                    } else {
                        ctx.stopRecordEx();
                        return RecordState.Type.INIT;
                    }
                default:
                    return getType();
            }
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                // Leg TRANSFER stops only without the flag; with the flag it leaves the switch and
                // keeps waiting for TRANSFER_IND_ACK.
                case TRANSFER:
                    if (!ctx.recordAbandonedCall()) {
                        ctx.stopRecordEx();
                        return RecordState.Type.INIT;
                    }
            }
            return ctx.getState();
        }

    }

    /**
     * Only leg DISCONNECTED with the flag set continues into THIRD_PARTY_TRANSFER; DISCONNECTED
     * without the flag falls out of the switch and, like any other leg state, stops the recording.
     */
    private static class WAIT_CONSULT_COMPLETED_State extends BaseRecordState {

        WAIT_CONSULT_COMPLETED_State() {
            super(Type.WAIT_CONSULT_COMPLETED);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                    if (ctx.recordAbandonedCall()) {
                        ctx.resumeRecord3rdPartyTransfer();
                        return RecordState.Type.THIRD_PARTY_TRANSFER;
                    }
            }
            ctx.stopRecordEx();
            return RecordState.Type.INIT;
        }
    }

    /**
     * stopRecord and leg messages are ignored, leg state changes keep the inherited default and
     * startRecord throws, so the only way back to INIT is a finish reported by the current
     * wrapper.
     */
    private static class THIRD_PARTY_TRANSFER_State extends BaseRecordState {

        THIRD_PARTY_TRANSFER_State() {
            super(Type.THIRD_PARTY_TRANSFER);
        }

        @Override
        RecordState.Type stopRecord(AppUIRecord ctx) throws InvalidRecordingStateException {
            return getType();
        }

        @Override
        RecordState.Type onLegMessage(AppUIRecord ctx, AppLegMsg.Type type) throws InvalidRecordingStateException {
            return getType();
        }

    }

    /**
     * Recording is suspended after CONF_LEAVE_IND. DISCONNECTED or CONFERENCE_ABANDON continues
     * into THIRD_PARTY_TRANSFER when the flag is set and stops otherwise; other leg states keep
     * waiting.
     */
    private static class WAIT_LEAVE_CONFERENCE_State extends BaseRecordState {

        WAIT_LEAVE_CONFERENCE_State() {
            super(Type.WAIT_LEAVE_CONFERENCE);
        }

        @Override
        RecordState.Type onLegStateChanged(AppUIRecord ctx, AppLegState.Type state) throws InvalidRecordingStateException {
            switch (state) {
                case DISCONNECTED:
                case CONFERENCE_ABANDON:
                    if (ctx.recordAbandonedCall()) {
                        ctx.resumeRecord3rdPartyTransfer();
                        return RecordState.Type.THIRD_PARTY_TRANSFER;
                    }
                    ctx.stopRecordEx();
                    return RecordState.Type.INIT;
            }
            return getType();
        }

    }

    static {
        // Registers one handler per RecordState.Type; a type without an entry would make
        // getCurHandler return null. Static initializers run in textual order, so the states map
        // already exists when this block runs.
        states.put(RecordState.Type.INIT, new INIT_State());
        states.put(RecordState.Type.CONNECTED, new CONNECTED_State());
        states.put(RecordState.Type.WAIT_TRANSFER_ACK, new WAIT_TRANSFER_ACK_State());
        states.put(RecordState.Type.THIRD_PARTY_TRANSFER, new THIRD_PARTY_TRANSFER_State());
        states.put(RecordState.Type.WAIT_HOLD, new WAIT_HOLD_State());
        states.put(RecordState.Type.HOLD, new HOLD_State());
        states.put(RecordState.Type.ACTIVE_HOLD, new ACTIVE_HOLD_State());
        states.put(RecordState.Type.ACTIVE_PARK, new ACTIVE_PARK_State());
        states.put(RecordState.Type.WAIT_PARK, new WAIT_PARK_State());
        states.put(RecordState.Type.HOLDING, new HOLDING_State());
        states.put(RecordState.Type.CONFERENCE, new CONFERENCE_State());
        states.put(RecordState.Type.CONFERENCE_HOLD, new CONFERENCE_HOLD_State());
        states.put(RecordState.Type.CONFERENCE_EXT, new CONFERENCE_EXT_State());
        states.put(RecordState.Type.CONSULT, new CONSULT_State());
        states.put(RecordState.Type.WAIT_CONFERENCE, new WAIT_CONFERENCE_State());
        states.put(RecordState.Type.WAIT_CONSULT, new WAIT_CONSULT_State());
        states.put(RecordState.Type.WAIT_CONSULT_HOLD, new WaitConsultHoldState());
        states.put(RecordState.Type.WAIT_CONSULT_REJECT, new WAIT_CONSULT_REJ_State());
        states.put(RecordState.Type.WAIT_CONSULT_COMPLETED, new WAIT_CONSULT_COMPLETED_State());
        states.put(RecordState.Type.WAIT_LEAVE_CONFERENCE, new WAIT_LEAVE_CONFERENCE_State());
    }

}
