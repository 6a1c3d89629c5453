/*
 * Runs one IVR media channel on an MCL media server through a finite state machine. It covers file
 * play, digit collection, recording, music on hold, tones, text-to-speech, speech recognition and
 * AI sessions. Each public entry point takes the channel lock, asks the current state's handler
 * for the next state and sets it. Media-server events arrive through the listener that subscribe()
 * registers, or as DTMF from bridged PSTN channels, and reach the FSM as MCL_EVENT. Operations run
 * on a media provider bound to either a bridged PSTN call or the conference, and results go to
 * listeners on the executor. A stop moves to WAIT_STOP, where onStopTask decides when the stop is
 * complete, and entering INIT runs clean().
 */
package com.syratec.mcl;

import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.concurrent.SyncResultListener;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.api.MclListener;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DetectionSummary;
import com.syratec.telecom.DigitBuffer;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.NASFile;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.syratec.util.interfaces.NASAccessException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.ejb.FinderException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jboss.logging.Logger;
import org.mrcp4j.message.header.MrcpHeaderName;

public class MclIvrChannel extends MclIvrChannelExtra implements MclChannel, MclChannelListener, MclContext, NetworkListener {
    private static final Logger log = Logger.getLogger(MclIvrChannel.class);

    /**
     * Timeouts are read from system properties once, at class load, and are used as millisecond
     * delays for scheduleEvent or getResult. WAIT_STOP bounds the wait for a stop confirmation
     * from the media server, and WAIT_RECORD_STOP bounds the wait for the event that ends a
     * recording.
     */
    private static final int WAIT_STOP = PropUtil.getSystemPropertyInt("com.syratec.mcl.waitStopTimeout", 4000);
    private static final int WAIT_RECORD_STOP = PropUtil.getSystemPropertyInt("com.syratec.mcl.waitRecordStopTimeout", 60000);
    /**
     * GET_INFO_TIMEOUT bounds the wait for file info in playEx. FILE_DURATION_EXTRA_TIME is added
     * to a file's duration to form the MAX_TIME guard. PLAY_TIMEOUT is used as the duration when
     * no positive duration can be read.
     */
    private static final int GET_INFO_TIMEOUT = PropUtil.getSystemPropertyInt("com.syratec.mcl.mediaInfoRetriveTimeout", 5000);
    private static final int FILE_DURATION_EXTRA_TIME = PropUtil.getSystemPropertyInt("com.syratec.mcl.fileDurationExtraTime", 3000);
    private static final int PLAY_TIMEOUT = PropUtil.getSystemPropertyInt("com.syratec.mcl.fileDurationDefaultTime", 900000);

    /**
     * TONE_END_TIMEOUT is how long recordEx waits for the tone played before recording.
     * REC_MAX_INITIAL_SILENCE is sent as the initial silence limit only when the record request
     * has a positive max silence; otherwise -1 is sent.
     */
    private static final int TONE_END_TIMEOUT = PropUtil.getSystemPropertyInt("com.syratec.mcl.tonePlayTimeout", 500);
    private static final int REC_MAX_INITIAL_SILENCE = PropUtil.getSystemPropertyInt("com.syratec.mcl.recMaxInitialSilence", 10000);

    /**
     * Read from the config manager at construction. A value of zero makes invokeMediaLocked run
     * media operations directly, with no media lock.
     */
    private final int mediaLockTimeout;

    final MclApi api;
    final DigitBuffer digitBuffer;
    final ExecutorService executor;
    final MediaFileInfoCache mediaCache;
    /**
     * Every public entry point takes this lock through lock(). Because it is reentrant, stop() can
     * call onEvent while already holding it.
     */
    Lock lock = new ReentrantLock();
    /**
     * PSTN channels bridged to this channel. retriveMediaChannel picks the media call from this
     * set, and playMusicOnHold returns INACTIVE_MOH while the set is empty.
     */
    final Set<MclPstnChannel> pstns = new HashSet<>();
    /**
     * Provider for the current operation, bound to the eventId subscription that was active when
     * it was obtained. It is null while idle and is reset by clean().
     */
    MclApi.MclMediaProvider mp = null;

    /**
     * mediaStartedTime is stamped when PLAY, PAUSE or RECORD is entered. mediaDuration sums the
     * time spent in PLAY and PAUSE, so that resumePlay can compute the remaining time; for
     * recordings it holds the recorded length used in results.
     */
    long mediaStartedTime = 0;
    long mediaDuration = 0;

    PlayOperationListener playListener = null;
    PlayParams playParams = null;

    /**
     * eventId identifies the current MclListener registration, and events that carry any other id
     * are dropped. callId and channel name the PSTN call that was chosen as media.
     */
    String eventId = null;
    String callId = null;
    MclPstnChannel channel = null;
    MediaFileInfoCache.MediaFileInfo fileInfo;
    /**
     * When recoveryEventID is set, subscribe registers under that id, and startRecording sends no
     * new record request. recFileNames is forwarded with the record request.
     */
    String recoveryEventID;
    Set<String> recFileNames;
    final Long recNasId;
    TtsChannelListener ttsListener;

    RecordOperationListener recListener = null;
    RecordParams recParams = null;
    /**
     * Set just before the state becomes WAIT_STOP. For each event in that state it returns OK to
     * finish in INIT, or IGNORE to keep waiting.
     */
    ChanTask onStopTask;

    RecognizerChannelListener recognizerListener;
    boolean notifyOnRecgClose = false;
    /**
     * grammars and recgHeaders are built up before recognize() and are sent by startRecognizeEx.
     * clean() replaces both with new empty collections.
     */
    List<Pair<String, String>> grammars = new LinkedList<>();
    Map<MrcpHeaderName, String> recgHeaders = new HashMap<>();
    /**
     * When set, playEx and speakEx hand their media to this recognizing channel through
     * resumeRecognize instead of playing it themselves. It is set by the peer's
     * RecognizeDelayedState.bridge.
     */
    MclIvrChannel recgChannel;
    RecognizerChannel.RecognizeMode recgMode;
    /**
     * Sum of three MRCP timeout headers, computed in recognize(). It is used as the MAX_TIME delay
     * during recognition.
     */
    int recognitionTimeout;

    Consumer<AiTransferResult> aiListener;
    AiTransferParams aiParams;

    /**
     * Callback that runs without the channel lock. It receives every MCL event before the lock is
     * taken, and it is also called by clean() and waitMediaUnlocked(). invokeMediaLocked installs
     * it to release the media lock. It is volatile because listener threads read it outside the
     * lock.
     */
    volatile ChanTask nonLockedMclEventListener;

    private Long userId;
    private boolean secure;

    /**
     * set of events for this object.
     */
    enum Event {
        /**
         * MCL_EVENT carries a media-server message. WAIT_STOP_TIMEOUT, MAX_TIME and MAX_SILENCE
         * are timer events. STOP, PAUSE and RESUME come from callers, CHANNEL_CONNECT comes from a
         * bridged PSTN channel, and WAIT_MEDIA_LOCK is only passed to nonLockedMclEventListener.
         */
        MCL_EVENT, PLAY, MAX_SILENCE, WAIT_STOP_TIMEOUT, MAX_TIME, STOP, PAUSE, RESUME, HANGUP, CHANNEL_CONNECT, WAIT_MEDIA_LOCK
    }

    final MclChannelType type;
    /**
     * Starts in INIT, calls back into this channel as its context, and runs scheduled events on
     * the channel service's event timer.
     */
    final MclFsm<MclIvrChannel, Event, MclJsonObject, StateHandler> fsm;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean getSecure() {
        return secure;
    }

    /**
     * Outcome of helper steps. In WAIT_STOP, OK ends the stop in INIT, IGNORE keeps waiting, and
     * ERROR falls through to the base handler, which logs and keeps the state.
     */
    enum Result {
        OK, IGNORE, ERROR;

        boolean isOk() {
            return this.equals(OK);
        }
    }

    /**
     * The FSM is created first, in INIT. The media lock timeout and the NAS id are read once,
     * here.
     */
    public MclIvrChannel(MclChannelService cs, ExecutorService executor, MclChannelType type) {
        fsm = new MclFsm<>(State.INIT, this, executor, Event.class, cs.getEventTimer());
        this.api = cs.getApi();
        this.mediaCache = cs.getMediaCache();
        this.digitBuffer = new DigitBuffer("digit_buffer");
        this.executor = executor;
        this.type = type;
        this.mediaLockTimeout = api.getMclService().getConfigMgr().getMclMediaLockTimeout();
        recNasId = cs.getRecordingManager().getNASId();
    }

    // ----------------------------- STATE IMPLEMENTATION -----------------------------------//

    private enum State implements MclState<MclIvrChannel, Event, MclJsonObject, StateHandler> {
        /**
         * Each constant wraps its own handler instance. The constructor writes the constant back
         * into handler.state, so the base handler's methods can return "stay in the current
         * state".
         */
        INIT(new InitState()), PLAY(new PlayState()), WAIT_STOP(new WaitStop()), DIGIT(new DigitState()),
        PAUSE(new PlayPausedSate()), RECORD(new RecordSate()), INACTIVE_RECORD(new InactiveRecordSate()),
        MOH(new MusicOnHold()), INACTIVE_MOH(new InactiveMusicOnHold()), WAIT_VCC_STOP_RECORD(
                new WaitVccStopRecording()),
        WAIT_VCC_STOP_RECORD_WITH_DATA(new WaitVccStopRecordingWithData()), WAIT_REC_TONE_END(new WaitForRecordToneEnd()),
        PLAY_TONE(new PlayToneState()), PLAY_TTS(new PlayTts()), RECG(new RecognizeState()),
        RECG_DELAYED(new RecognizeDelayedState()), AI_PROCESSING(new AIProcessingState());

        final StateHandler handler;

        State(StateHandler handler) {
            this.handler = handler;
            handler.state = this;
        }

        @Override
        public void onEnter(MclIvrChannel ctx) {
            handler.onEnter(ctx);
        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            handler.onLeave(ctx);
        }

        @Override
        public MclState<MclIvrChannel, Event, MclJsonObject, StateHandler> onEvent(MclIvrChannel ctx, Event event,
                MclJsonObject obj) {
            // Logs every event, using the object's log form, before delegating to the handler.
            ctx.debug("onEvent: " + event + " " + (obj != null ? obj.getLog() : "null"));
            return handler.onEvent(ctx, event, obj);
        }

        @Override
        public StateHandler getHandler() {
            return handler;
        }
    }

    /**
     * Base handler. Any operation that a state does not override is logged as an error and keeps
     * the current state. bridge records a PSTN peer, and onCallDropped hangs up the media provider
     * when one exists. Each subclass overrides only what its state accepts.
     */
    public static class StateHandler {
        State state;

        State play(MclIvrChannel ctx, PlayOperationListener listener, PlayParams params) {
            ctx.error("Could not process play");
            return state;
        }

        State getDigits(MclIvrChannel ctx, DigitOperationListener listener, GetDigitParams params) {
            ctx.error("Could not process getDigit");
            return state;
        }

        State record(MclIvrChannel ctx, RecordOperationListener listener, RecordParams params) {
            ctx.error("Could not process record");
            return state;
        }

        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            ctx.error("Could not process " + event + " " + obj);
            return state;
        }

        public State startPlayTone(MclIvrChannel ctx, String type) {
            ctx.error("Could not process playTone");
            return state;
        }

        public State stopPlayTone(MclIvrChannel ctx) {
            ctx.error("Could not process stopPlayTone");
            return state;
        }

        public State speak(MclIvrChannel ctx, SecureValue speech) {
            ctx.error("Could not process speak");
            return state;
        }

        public State bridge(MclIvrChannel ctx, MclChannel bridgeTo) {
            ctx.bridgeEx(bridgeTo);
            return state;
        }

        public State onCallDropped(MclIvrChannel ctx) {
            if (ctx.mp != null) {
                ctx.mp.hangup();
            }
            return state;
        }

        public State breakBridge(MclIvrChannel ctx, MclChannel bridgeTo) {
            return state;
        }

        public State recg(MclIvrChannel ctx, RecognizerChannel.RecognizeMode mode, String playEventId, SecureValue ssml, String filename) {
            ctx.error("Could not process recg");
            return state;
        }

        public State playAI(MclIvrChannel ctx) {
            ctx.error("Could not process playAI");
            return state;
        }

        public void onEnter(MclIvrChannel ctx) {

        }

        public void onLeave(MclIvrChannel ctx) {

        }
    }

    /**
     * MOH was requested, but either no PSTN call was bridged or the chosen call was not yet
     * connected. A new bridge or CHANNEL_CONNECT retries playMusicOnHold, and STOP goes straight
     * to INIT.
     */
    static class InactiveMusicOnHold extends StateHandler {

        @Override
        public State bridge(MclIvrChannel ctx, MclChannel bridgeTo) {
            // The base bridge runs first, so the new PSTN peer is in pstns before the retry. Any
            // held media lock is waited out, and the old subscription is dropped, before
            // playMusicOnHold subscribes again.
            super.bridge(ctx, bridgeTo);
            ctx.waitMediaUnlocked();
            ctx.unsubscribe();
            return ctx.playMusicOnHold();
        }

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            if (event.equals(Event.STOP)) {
                return State.INIT;
            }
            if (event == Event.CHANNEL_CONNECT) {
                return ctx.playMusicOnHold();
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * MOH is playing. STOP sends a stop under the media lock and waits in WAIT_STOP until MOH_STOP
     * arrives or WAIT_STOP elapses. A late MOH_START is absorbed.
     */
    static class MusicOnHold extends StateHandler {

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            if (event.equals(Event.STOP)) {
                ctx.invokeMediaLocked(() -> ctx.mp.stop());
                ctx.fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, WAIT_STOP);
                ctx.onStopTask = (e, o) -> {
                    if (e.equals(Event.WAIT_STOP_TIMEOUT) || (e.equals(Event.MCL_EVENT) && o.getName().equals(MclApi.MclCallStatus.MOH_STOP))) {
                        return Result.OK;
                    }
                    return Result.IGNORE;
                };
                return State.WAIT_STOP;
            }
            if (Event.MCL_EVENT.equals(event) && obj != null && MclApi.MclCallStatus.MOH_START.equals(obj.getName())) {
                return state;
            }

            return super.onEvent(ctx, event, obj);
        }

        /**
         * MOH stops and becomes inactive only outside a conference, and only when the removed PSTN
         * call is the one carrying the hold. Removing any other peer keeps MOH playing. The caller
         * removes the peer from pstns after this returns.
         */
        @Override
        public State breakBridge(MclIvrChannel ctx, MclChannel bridgeTo) {
            if (bridgeTo.isPstn() && ctx.conference == null) {
                if (ctx.channel != null && ctx.channel.getCallId().equals(bridgeTo.getCallId())) {
                    ctx.invokeMediaLocked(() -> ctx.mp.stop());
                    return State.INACTIVE_MOH;
                }
            }
            return State.MOH;
        }
    }

    /**
     * Idle state: entering it resets all per-operation data through clean(). Each operation starts
     * here and returns its next state; on failure the handler cleans and stays in INIT.
     */
    static class InitState extends StateHandler {
        @Override
        public void onEnter(MclIvrChannel ctx) {
            ctx.clean();
        }

        @Override
        public State startPlayTone(MclIvrChannel ctx, String type) {
            // startPlayToneEx fails only when no media provider can be obtained.
            if (!ctx.startPlayToneEx(type).isOk()) {
                ctx.clean();
                return state;
            }
            return State.PLAY_TONE;
        }

        @Override
        State play(MclIvrChannel ctx, PlayOperationListener listener, PlayParams params) {
            return ctx.playEx(listener, params);
        }

        @Override
        State getDigits(MclIvrChannel ctx, DigitOperationListener listener, GetDigitParams params) {

            // getDigitsEx returns IGNORE when the digits already buffered meet the termination
            // condition and the result has already been sent. That case also cleans and stays in
            // INIT.
            switch (ctx.getDigitsEx(listener, params)) {
            case OK:
                return State.DIGIT;
            default:
                ctx.clean();
                return state;
            }
        }

        @Override
        State record(MclIvrChannel ctx, RecordOperationListener listener, RecordParams params) {
            return ctx.recordEx(listener, params);
        }

        @Override
        public State speak(MclIvrChannel ctx, SecureValue speech) {
            if (ctx.speakEx(speech).isOk()) {
                return State.PLAY_TTS;
            } else {
                ctx.clean();
                return state;
            }
        }

        @Override
        public State recg(MclIvrChannel ctx, RecognizerChannel.RecognizeMode mode, String playEventId, SecureValue ssml, String filename) {

            // Delayed mode waits without media. Recognition starts later, when the peer's play or
            // speak calls resumeRecognize on this channel while it is in RECG_DELAYED.
            if (RecognizerChannel.RecognizeMode.DELAYED_MEDIA.equals(mode)) {
                return State.RECG_DELAYED;
            }

            // subscribe() runs before getMediaProvider so that the provider is bound to the new
            // eventId.
            ctx.subscribe();
            ctx.mp = ctx.getMediaProvider();
            if (ctx.startRecognizeEx(playEventId, ssml, filename)) {
                return State.RECG;
            }
            // The listener is captured before clean() nulls the field, because the failure
            // callback runs later on the executor.
            RecognizerChannelListener _rcgL = ctx.recognizerListener;
            ctx.executor.execute(() -> {
                _rcgL.OnRecognitionFailed(null);
            });
            ctx.clean();
            return state;
        }

        /**
         * Conferences are refused. Every failure cleans first and then throws MclException, which
         * playAI turns into an AI_ERROR result. MAX_TIME is the AI max duration multiplied by
         * 1000; for example, 60 arms a 60000 delay.
         */
        @Override
        public State playAI(MclIvrChannel ctx) {
            if (ctx.conference != null) {
                ctx.clean();
                throw new MclException("Could not provide AI for conference");
            }
            ctx.subscribe();
            ctx.mp = ctx.getMediaProvider();
            if (ctx.mp == null) {
                ctx.clean();
                throw new MclException("Could not get media provider");
            } else {

                if (!ctx.mp.playAI(ctx.aiParams).isOk()) {
                    ctx.clean();
                    throw new MclException("Could not request AI");
                }
                ctx.fsm.scheduleEvent(Event.MAX_TIME, null, ctx.aiParams.getMaxDuration() * 1000L);
                return State.AI_PROCESSING;
            }
        }
    }

    /**
     * Sends the recognition request with the current headers and grammars. MAX_TIME is armed here
     * only in NO_MEDIA mode; in the other modes StartInputTimers arms it. Returns false when there
     * is no provider or the request is not OK.
     */
    private boolean startRecognizeEx(String playEventId, SecureValue ssml, String filename) {
        if (mp != null && mp.recgStart(recgHeaders, grammars, playEventId, ssml, filename, getSecure()).isOk()) {
            if (recgMode.equals(RecognizerChannel.RecognizeMode.NO_MEDIA)) {
                fsm.scheduleEvent(Event.MAX_TIME, null, recognitionTimeout);
            }
            return true;
        }
        return false;
    }

    /**
     * Start playing MOH on the media channel of the PSTN channels bridged to this media bridge.
     * If there is no connected channel to play to, waits for the channel to connect.
     * @return next state: either MOH or INACTIVE_MOH
     */
    private State playMusicOnHold() {
    	// With no bridged PSTN call there is nothing to play to, so the method waits in
    	// INACTIVE_MOH for a bridge.
    	if (pstns.isEmpty()) {
    		return State.INACTIVE_MOH;
    	}
        eventId = subscribe();
        mp = getMediaProvider();
        // Either no provider was found or the chosen call is not yet connected. The method
        // registers for CHANNEL_CONNECT on the call and drops the subscription;
        // InactiveMusicOnHold retries when that event arrives.
        if (mp == null || (channel != null && !channel.isConnected())) {
            //wait for bridge to be established or stopped
            channel.subscribe(MclChannelListener.MclChannelEvent.CHANNEL_CONNECT, this);
            unsubscribe();
            return State.INACTIVE_MOH;
        }
        // Once the hold can start, the CHANNEL_CONNECT registration left by an earlier attempt is
        // removed.
        if (channel != null) {
            channel.unsubscribe(MclChannelListener.MclChannelEvent.CHANNEL_CONNECT, this);
        }
        
        // The file name is normalised through NASFile. The hold request is sent under the media
        // lock, which is released by MOH_START or MOH_STOP carrying this eventId.
        invokeMediaLocked(() -> mp.hold(new NASFile(playParams.getFilename()).toString()));

        return State.MOH;
    }

    /**
     * Stop handler for TTS. A WAIT_STOP timeout or any TTS end event (break, success or error)
     * reports completion and ends in INIT. All other events are ignored.
     */
    Result onStopTTS(Event event, MclJsonObject obj) {
        switch (event) {
        case WAIT_STOP_TIMEOUT:
            sendTTSComplete();
            return Result.OK;
        case MCL_EVENT:
            switch (obj.getName()) {
            case TTS_BREAK:
            case TTS_SUCCESS:
            case TTS_ERROR:
                sendTTSComplete();
                return Result.OK;
            default:
                return Result.IGNORE;
            }
        default:
            break;
        }
        return Result.IGNORE;
    }

    /**
     * Called only from PlayTts on STOP, while the provider is connected. The timer makes sure
     * WAIT_STOP ends even if no TTS event arrives.
     */
    public void stopTTS() {
        mp.stop();
        fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, WAIT_STOP);
        onStopTask = this::onStopTTS;
    }

    /**
     * Reports OK as soon as a provider exists, so the caller moves to PLAY_TONE.
     */
    public Result startPlayToneEx(String type) {
        subscribe();
        mp = getMediaProvider();
        if (mp == null) {
            unsubscribe();
            return Result.ERROR;
        }
        mp.playTone(type);
        return Result.OK;
    }

    public Result stopPlayToneEx() {
        // The subscription is dropped before the stop, so no further events for the tone reach the
        // FSM.
        unsubscribe();
        if (mp == null) {
            return Result.ERROR;
        }
        mp.stop();
        return Result.OK;
    }

    /**
     * Stop handler for file play. The given cause goes to the play listener when PLAYBACK_STOPPED
     * arrives or the wait elapses. STOP passes -1 with WAIT_STOP, and MAX_TIME passes 4 with half
     * of WAIT_STOP.
     */
    public void stopPlay(int cause, long waitStopTimeout) {
        invokeMediaLocked(() -> mp.stop());
        fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, waitStopTimeout);
        onStopTask = new ChanTask() {
            @Override
            public Result invoke(Event event, MclJsonObject obj) {
                if (event.equals(Event.WAIT_STOP_TIMEOUT) || (event.equals(Event.MCL_EVENT)
                        && obj.getName().equals(MclApi.MclCallStatus.PLAYBACK_STOPPED))) {
                    sendPlayNotify(new ResultCause(cause));
                    return Result.OK;
                }
                return Result.IGNORE;
            }
        };
    }

    /**
     * Checks the termination condition on the newest digit. When it is met, the digits up to
     * term.first are reported with cause term.second; they stay in the buffer when waitDigits is
     * set and are cut otherwise. Otherwise each digit restarts the MAX_SILENCE timer, and any
     * active provider is stopped and detached so that detectSilence can start a new measurement.
     */
    Result processDigit() {
        Pair<Integer, Integer> term = digitBuffer.checkTermCondOnLastDigit(digParams.getMaxDigits(),
                digParams.getTermDigits());
        if (term != null) {
            setDigitsBuff(digParams.isWaitDigits() ? digitBuffer.get(term.first) : digitBuffer.getAndCut(term.first));
            sendDigitsNotify(term.second);
            return Result.OK;
        }
        if (digParams.getMaxSilence() != -1) {
            fsm.cancelEvent(Event.MAX_SILENCE);
            fsm.scheduleEvent(Event.MAX_SILENCE, null, digParams.getMaxSilence());
            if (mp != null) {
                mp.stop();
                unsubscribe();
                if (channel != null) {
                    channel.unsetMedia(this);
                    channel.removeListener(this);
                }
                detectSilence();
            }
        }
        return Result.IGNORE;
    }

    /**
     * Runs only after setRealSilenceDetection and with a positive max silence. The overall limit
     * is maxTime when it is positive, and otherwise maxSilence plus 20000; for example, 5000 gives
     * 25000.
     */
    void detectSilence() {
        if (realSilenceDetection && digParams.getMaxSilence() > 0) {
            subscribe();
            mp = getMediaProvider(null);
            // The provider is fetched again because processDigit has just released the previous
            // one.
            if (mp != null) {
                mp.detectSilence(digParams.getMaxSilence(),
                        digParams.getMaxTime() > 0 ? digParams.getMaxTime() : digParams.getMaxSilence() + 20000, false);
            }
        }
    }

    /**
     * A termination digit during play stops the file under the media lock and moves to WAIT_STOP.
     * The cause term.second is reported when PLAYBACK_STOPPED arrives or the wait elapses.
     */
    Result processDigitWhilePlay() {
        Pair<Integer, Integer> term = digitBuffer.checkTermCondOnLastDigit(playParams.getMaxDigits(),
                playParams.getTermDigits());
        if (term != null) {
            invokeMediaLocked(() -> mp.stop());
            fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, WAIT_STOP);
            onStopTask = new ChanTask() {
                @Override
                public Result invoke(Event event, MclJsonObject obj) {
                    if (event.equals(Event.WAIT_STOP_TIMEOUT) || (event.equals(Event.MCL_EVENT)
                            && obj.getName().equals(MclApi.MclCallStatus.PLAYBACK_STOPPED))) {
                        sendPlayNotify(new ResultCause(term.second));
                        return Result.OK;
                    }
                    return Result.IGNORE;
                }
            };
            return Result.OK;
        }
        return Result.IGNORE;
    }

    /**
     * The listener is told at once that the play ended with OK, while the media stays paused on
     * the server. A later RESUME continues play under the same state machine.
     */
    void pausePlay() {
        mp.pausePlay();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playListener.onPlayResult(10L, ResultCause.OK());
                playListener.onTransmissionEnded();
            }
        });
    }

    /**
     * The remaining time is the file duration, minus mediaDuration, plus the extra time. For
     * example, 30000 - 12000 + 3000 arms a 21000 guard. When the result is not positive, no
     * MAX_TIME is armed.
     */
    void resumePlay() {
        mp.resumePlay();
        long timeout = fileInfo.getDuration() - mediaDuration + FILE_DURATION_EXTRA_TIME;
        if (timeout > 0) {
            fsm.scheduleEvent(Event.MAX_TIME, null, timeout);
        }
    }

    /**
     * Inherits PlayState, including its timing hooks and its STOP, MAX_TIME and MCL event
     * handling. Leaving PLAY already cancelled MAX_TIME, so RESUME re-arms it through resumePlay.
     */
    static class PlayPausedSate extends PlayState {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case RESUME:
                ctx.resumePlay();
                return State.PLAY;
            default:
                return super.onEvent(ctx, event, obj);
            }
        }
    }

    /**
     * The listener is captured into a local, so that clean() clearing ttsListener afterwards does
     * not affect the queued callback.
     */
    void sendTTSComplete() {
        TtsChannelListener l = ttsListener;
        if (l != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    l.OnSpeakComplete();
                }
            });
        }
    }

    void sendTTSfailed() {
        TtsChannelListener l = ttsListener;
        if (l != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    l.OnSpeakFailed();
                }
            });
        }

    }

    /**
     * TTS_BREAK or TTS_SUCCESS reports completion and returns to INIT. A TTS_ERROR whose call
     * status is "hangup" hangs up and stays; any other error reports failure. DTMF is ignored.
     * STOP waits for confirmation only while the provider is connected.
     */
    static class PlayTts extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case MCL_EVENT:
                switch (obj.getName()) {
                case TTS_BREAK:
                case TTS_SUCCESS:
                    ctx.sendTTSComplete();
                    return State.INIT;
                case TTS_ERROR:
                    if ("hangup".equals(obj.getCallStatus())) {
                        ctx.mp.hangup();
                    } else {
                        ctx.sendTTSfailed();
                        return State.INIT;
                    }
                    return state;
                case DTMF:
                    return state;
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                if (ctx.mp.isConnected()) {
                    ctx.stopTTS();
                    return State.WAIT_STOP;
                } else {
                    ctx.sendTTSComplete();
                    return State.INIT;
                }
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * Immutable value; Lombok generates the constructor, getters, equals, hashCode and toString.
     */
    @RequiredArgsConstructor
	@Getter
	@EqualsAndHashCode
    @ToString
    private static final class AiResult implements AiTransferResult {
        private final ResultCode resultCode;
        private final String resultData;
    }

    /**
     * Hands the result to the executor instead of calling the listener inline on the caller's
     * thread.
     */
    public <T> void accept(final Consumer<T> listener, final T result) {
		final Consumer<T> _listener = listener;
	    executor.execute(()->_listener.accept(result));
	}

    /**
     * AI_STOP ends the session as AI_DISCONNECTED and passes the SIP headers string along.
     * MAX_TIME stops the media and waits in WAIT_STOP for AI_STOP or the timeout. A dropped call
     * reports AI_DISCONNECTED with "{}".
     */
    static class AIProcessingState extends StateHandler {

    	@Override
    	public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
    		switch (event) {
    		case MCL_EVENT:
    			switch (obj.getName()) {
    			case AI_STOP:
    				ctx.accept(ctx.aiListener, new AiResult(AiTransferResult.ResultCode.AI_DISCONNECTED, obj.getSipHeadersStr()));
    				return State.INIT;
    			case AI_START:
    				return state;
    			default:
    				return super.onEvent(ctx, event, obj);
    			}
    		case MAX_TIME:
    			ctx.mp.stop();
    			ctx.fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, WAIT_STOP);
    			ctx.onStopTask = (e, o) -> {
    				switch (e) {
    				case WAIT_STOP_TIMEOUT:
    					ctx.accept(ctx.aiListener, new AiResult(AiTransferResult.ResultCode.AI_DISCONNECTED, "{}"));
    					return Result.OK;
    				case MCL_EVENT:
    					if (MclApi.MclCallStatus.AI_STOP.equals(o.getName())) {
    						ctx.accept(ctx.aiListener, new AiResult(AiTransferResult.ResultCode.AI_DISCONNECTED, o.getSipHeadersStr()));
    						return Result.OK;
    					}
    				// An MCL event other than AI_STOP falls through to this branch and is ignored.
    				default:
    					break;
    				}
    				return Result.IGNORE;
    			};
    			return State.WAIT_STOP;
    		default:
    			break;
    		}
    		return super.onEvent(ctx, event, obj);
    	}

    	@Override
    	public State onCallDropped(MclIvrChannel ctx) {
    		super.onCallDropped(ctx);
    		ctx.accept(ctx.aiListener, new AiResult(AiTransferResult.ResultCode.AI_DISCONNECTED, "{}"));
    		return State.INIT;
    	}

    }

    /**
     * Recognition is armed but has no media yet. STOP reports failure to the recognizer listener
     * and returns to INIT.
     */
    static class RecognizeDelayedState extends StateHandler {

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            if (Event.STOP.equals(event)) {
                RecognizerChannelListener _rcgL = ctx.recognizerListener;
                ctx.executor.execute(() -> {
                    _rcgL.OnRecognitionFailed(null);
                });
                return State.INIT;
            }

            return super.onEvent(ctx, event, obj);
        }

        @Override
        public State recg(MclIvrChannel ctx, RecognizerChannel.RecognizeMode mode, String playEventId, SecureValue ssml, String filename) {

            // Called through resumeRecognize, with the peer's eventId and the text or file that
            // the peer is about to play.
            ctx.subscribe();
            ctx.mp = ctx.getMediaProvider();
            if (ctx.startRecognizeEx(playEventId, ssml, filename)) {
                return State.RECG;
            }
            RecognizerChannelListener _rcgL = ctx.recognizerListener;
            ctx.executor.execute(() -> {
                _rcgL.OnRecognitionFailed(null);
            });
            return State.INIT;
        }

        @Override
        public State bridge(MclIvrChannel ctx, MclChannel bridgeTo) {

            // Bridging to another IVR channel makes that channel hand its next play or speak to
            // this one as the recognizer.
            if (bridgeTo instanceof MclIvrChannel) {
                ((MclIvrChannel) bridgeTo).setRecgChannel(ctx);
            }

            return super.bridge(ctx, bridgeTo);
        }
    }

    /**
     * Speech events map to listener calls: BEGIN_SPEAKING signals start of input, DETECTED_SPEECH
     * delivers the result, and CLOSED reports failure. STOP stops the media without notifying;
     * MAX_TIME stops and reports failure.
     */
    static class RecognizeState extends StateHandler {

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case MCL_EVENT:
                switch (obj.getName()) {
                case DTMF:
                    return state;
                case DETECTED_SPEECH:
                    RecognizerChannelListener _rcgL = ctx.recognizerListener;
                    switch (obj.getSpeechType()) {
                    case BEGIN_SPEAKING:
                        ctx.executor.execute(() -> {
                            _rcgL.OnStartOfTheInput(1);
                        });
                        return state;
                    case DETECTED_SPEECH:
                        String asr;
                        // When the first token of the cause is non-zero, for example "2 ...", no
                        // text is delivered; the cause is passed on in either case.
                        if (getCompletionCode(obj.getCause()) != 0) {
                            asr = null;
                        } else {
                            asr = obj.getAsrResult();
                        }
                        ctx.executor.execute(() -> {
                            _rcgL.OnRecognitionComplete(SecureValue.create(ctx.getSecure(), asr), obj.getCause());
                        });
                        return State.INIT;
                    case CLOSED:
                        ctx.executor.execute(() -> {
                            _rcgL.OnRecognitionFailed(null);
                        });
                        return State.INIT;
                    default:
                        return super.onEvent(ctx, event, obj);
                    }
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                ctx.mp.stop();
                return State.INIT;
            case MAX_TIME:
                RecognizerChannelListener rcgListener = ctx.recognizerListener;
                ctx.mp.stop();
                ctx.executor.execute(() -> {
                    rcgListener.OnRecognitionFailed(null);
                });
                return State.INIT;
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * A tone started with startPlayingTone is playing. STOP and stopPlayTone both return to INIT,
     * and stopPlayTone stays in this state when there is no provider.
     */
    static class PlayToneState extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case STOP:
                ctx.mp.stop();
                return State.INIT;
            default:
                return super.onEvent(ctx, event, obj);
            }
        }

        @Override
        public State stopPlayTone(MclIvrChannel ctx) {
            if (!ctx.stopPlayToneEx().isOk()) {
                return state;
            }
            return State.INIT;
        }
    }

    /**
     * PLAYBACK_STOPPED normally reports OK; with call status "hangup" it hangs up and stays.
     * PLAYBACK_FAIL reports a hardware error, and DTMF may end the play through
     * processDigitWhilePlay.
     */
    static class PlayState extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {

            switch (event) {
            case MCL_EVENT:
                switch (obj.getStatus()) {
                case DTMF:
                    if (ctx.processDigitWhilePlay().equals(Result.OK)) {
                        return State.WAIT_STOP;
                    }
                    return state;
                case PLAYBACK_START:
                    return State.PLAY;
                case PLAYBACK_STOPPED:
                    if ("hangup".equals(obj.getCallStatus())) {
                        ctx.mp.hangup();
                    } else {
                        ctx.sendPlayNotify(ResultCause.OK());
                        return State.INIT;
                    }
                    return state;
                case PLAYBACK_FAIL:
                    ctx.sendPlayNotify(ResultCause.hardwareError());
                    return State.INIT;
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                // While the call is connected, the method waits for PLAYBACK_STOPPED with cause
                // -1. Otherwise it reports intercept at once.
                if (ctx.mp.isConnected()) {
                    ctx.stopPlay(-1, WAIT_STOP);
                    return State.WAIT_STOP;
                } else {
                    ctx.sendPlayNotify(ResultCause.intercept());
                    return State.INIT;
                }
            case MAX_TIME:
                // The file outlasted its duration plus the extra time. The play stops with cause
                // 4, and the wait is half of WAIT_STOP (2000 with the default 4000).
                ctx.stopPlay(4, WAIT_STOP / 2);
                return State.WAIT_STOP;
            case PAUSE:
                ctx.pausePlay();
                return State.PAUSE;
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }

        @Override
        public void onEnter(MclIvrChannel ctx) {
            ctx.mediaStartedTime = System.currentTimeMillis();
        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            // Leaving PLAY cancels the duration guard and adds this stretch to mediaDuration.
            // PAUSE inherits the same hook.
            ctx.fsm.cancelEvent(Event.MAX_TIME);
            ctx.mediaDuration += System.currentTimeMillis() - ctx.mediaStartedTime;
        }
    }

    /**
     * onStopTask is armed before the stop is sent, so the RECORD_STOP that follows is caught in
     * WAIT_STOP.
     */
    Result stopRecording(int cause) {
        onStopRecording(cause, new DetectionSummary(1));
        mp.stop();
        return Result.OK;
    }

    /**
     * Entered when the recorder reports HANGUP. It waits up to 20000 for RECORD_STOP to learn the
     * recorded length. STOP or the timeout goes to WAIT_STOP with cause -1, which then waits up to
     * WAIT_RECORD_STOP.
     */
    static class WaitVccStopRecording extends StateHandler {
        @Override
        public void onEnter(MclIvrChannel ctx) {
            ctx.fsm.scheduleEvent(Event.MAX_TIME, null, 20000);
        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            ctx.fsm.cancelEvent(Event.MAX_TIME);
        }

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case MCL_EVENT:
                if (MclApi.MclCallStatus.RECORD_STOP.equals(obj.getStatus())) {
                    ctx.mediaDuration = obj.getRecordMs();
                    return State.WAIT_VCC_STOP_RECORD_WITH_DATA;
                }
                break;
            case STOP:
            case MAX_TIME:
                ctx.onStopRecording(-1, new DetectionSummary(1));
                return State.WAIT_STOP;
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * The length is known from RECORD_STOP. The result is sent, with cause -1 and that length,
     * only on STOP or after 20000.
     */
    static class WaitVccStopRecordingWithData extends StateHandler {
        @Override
        public void onEnter(MclIvrChannel ctx) {
            ctx.fsm.scheduleEvent(Event.MAX_TIME, null, 20000);
        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            ctx.fsm.cancelEvent(Event.MAX_TIME);
        }

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case STOP:
            case MAX_TIME:
                ctx.sendRecordNotify(new RecordResultCause(-1, new DetectionSummary(1), ctx.mediaDuration,
                        ctx.mediaDuration, ctx.recParams.getNASFile()));
                return State.INIT;
            default:
                return super.onEvent(ctx, event, obj);
            }
        }
    }

    /**
     * A null cause means the cause is derived from the duration. On timeout, mediaDuration is used
     * as the length; on RECORD_STOP, the reported recordMs is used. RECORD_DATA and every other
     * status are ignored.
     */
    public Result handleStopRecording(Event event, MclJsonObject obj, Integer cause, DetectionSummary ds) {
        switch (event) {
        case WAIT_STOP_TIMEOUT:
            sendRecordNotify(new RecordResultCause(
                    cause == null ? getRecordCauseByDuration(mediaDuration) : cause.intValue(), ds, mediaDuration,
                    mediaDuration, recParams.getNASFile()));
            return Result.OK;
        case MCL_EVENT:
            switch (obj.getStatus()) {
            case RECORD_STOP:
                long recordMs = obj.getRecordMs();
                sendRecordNotify(new RecordResultCause(
                        cause == null ? getRecordCauseByDuration(recordMs) : cause.intValue(), ds, recordMs,
                        recordMs, recParams.getNASFile()));
                return Result.OK;
            case RECORD_DATA:
            default:
                return Result.IGNORE;
            }
        case STOP:
        default:
            break;
        }
        return Result.IGNORE;
    }

    /**
     * WAIT_RECORD_STOP bounds the wait. The cause and detection summary are bound into the stop
     * handler now.
     */
    private void onStopRecording(Integer cause, DetectionSummary ds) {
        fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, WAIT_RECORD_STOP);
        onStopTask = (e, o) -> handleStopRecording(e, o, cause, ds);
    }

    /**
     * Ends the recording when the newest digit meets the record request's max-digit or term-digit
     * condition, reporting term.second as the cause.
     */
    Result dtmfWhileRecording() {
        Pair<Integer, Integer> term = digitBuffer.checkTermCondOnLastDigit(recParams.getMaxDigits(),
                recParams.getTermDigits());
        if (term != null) {
            stopRecording(term.second);
            return Result.OK;
        }
        return Result.IGNORE;
    }

    /**
     * Returns 4 when a max time is set and reached, else 3 when any max silence is set, else 0.
     * For example, a max time of 60000 and a duration of 60200 give 4; a max time of -1 and a max
     * silence of 5000 give 3.
     */
    private int getRecordCauseByDuration(long duration) {
        return (-1L != recParams.getMaxTime() && duration >= recParams.getMaxTime()) ? 4
                : (-1L != recParams.getMaxSilence() ? 3 : 0);
    }

    /**
     * The cause text must match an MclRecordCause name. An unknown name is logged, and the cause
     * is later derived from the duration. HANGUP waits for RECORD_STOP, INITIAL_MAX_SILENCE uses
     * an empty DetectionSummary, and any other cause reports 0.
     */
    private State processRecordData(String strCause, long recordMs) {
        MclApi.MclRecordCause mclRecordCause = null;
        try {
            mclRecordCause = MclApi.MclRecordCause.valueOf(strCause);
        } catch (Exception e) {
            log.warn("incorrect data on record stop" + e.getMessage());
        }
        mediaDuration = recordMs;
        if (mclRecordCause == null) {
            onStopRecording(null, new DetectionSummary(1));
            return State.WAIT_STOP;
        }
        int cause = 0;
        DetectionSummary ds = new DetectionSummary(1);
        switch (mclRecordCause) {
        case HANGUP:
            return State.WAIT_VCC_STOP_RECORD;
        case MAX_TIME:
            cause = 4;
            break;
        case INITIAL_MAX_SILENCE:
            cause = 3;
            ds = new DetectionSummary();
            break;
        case MAX_SILENCE:
            cause = 3;
            break;
        default:
            break;
        }
        onStopRecording(cause, ds);
        return State.WAIT_STOP;
    }

    /**
     * A record was requested but could not start: there was no PSTN media, the file could not be
     * created, or there was no call id. A PSTN bridge retries recordEx, and STOP reports -1 with
     * zero length.
     */
    static class InactiveRecordSate extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case STOP:
                ctx.sendRecordNotify(
                        new RecordResultCause(-1, new DetectionSummary(), 0, 0, ctx.recParams.getNASFile()));
                return State.INIT;
            default:
                return super.onEvent(ctx, event, obj);
            }
        }

        @Override
        public State bridge(MclIvrChannel ctx, MclChannel bridgeTo) {
            super.bridge(ctx, bridgeTo);
            return bridgeTo.isPstn() ? ctx.recordEx(ctx.recListener, ctx.recParams) : state;
        }

    }

    /**
     * Recording is running. RECORD_FAIL reports -2, RECORD_STOP reports a cause derived from its
     * length, RECORD_DATA is decoded by processRecordData, and STOP stops with cause -1.
     */
    static class RecordSate extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case MCL_EVENT:
                switch (obj.getStatus()) {
                case DTMF:
                    if (ctx.dtmfWhileRecording().isOk()) {
                        return State.WAIT_STOP;
                    }
                    return state;
                case RECORD_START:
                    return state;
                case RECORD_DATA:
                    return ctx.processRecordData(obj.getCause(), obj.getRecordMs());
                case RECORD_FAIL:
                    ctx.sendRecordNotify(new RecordResultCause(-2, new DetectionSummary(), obj.getRecordMs(),
                            obj.getRecordMs(), ctx.recParams.getNASFile()));
                    return State.INIT;
                case RECORD_STOP:
                    long duartion = obj.getRecordMs();
                    ctx.sendRecordNotify(
                            new RecordResultCause(ctx.getRecordCauseByDuration(duartion), new DetectionSummary(1),
                                    duartion, duartion, ctx.recParams.getNASFile()));
                    return State.INIT;
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                ctx.stopRecording(-1);
                return State.WAIT_STOP;
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }

        @Override
        public void onEnter(MclIvrChannel ctx) {
            ctx.mediaStartedTime = System.currentTimeMillis();
        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            // Only fills mediaDuration when processRecordData or a wait state has not already set
            // it.
            if (ctx.mediaDuration == 0) {
                ctx.mediaDuration = System.currentTimeMillis() - ctx.mediaStartedTime;
            }
        }
    }

    /**
     * The tone before recording is playing. Recording starts on PLAYBACK_STOPPED or after
     * TONE_END_TIMEOUT, whichever comes first, and the timer is cancelled so that it cannot start
     * recording a second time. DTMF or STOP during the tone ends the request with zero length.
     */
    static class WaitForRecordToneEnd extends StateHandler {
        private static State continueRecording(MclIvrChannel ctx) {
            ctx.fsm.cancelEvent(Event.WAIT_STOP_TIMEOUT);
            if (ctx.startRecording().isOk()) {
                return State.RECORD;
            }
            // No record request could be sent, so the recording reports -2.
            ctx.sendRecordNotify(-2);
            return State.INIT;
        }

        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case WAIT_STOP_TIMEOUT:
                return continueRecording(ctx);
            case MCL_EVENT:
                switch (obj.getStatus()) {
                case PLAYBACK_START:
                    return state;
                case PLAYBACK_STOPPED:
                    return continueRecording(ctx);
                case DTMF:
                    Pair<Integer, Integer> term = ctx.digitBuffer.checkTermCondOnLastDigit(ctx.recParams.getMaxDigits(),
                            ctx.recParams.getTermDigits());
                    if (term != null) {
                        ctx.fsm.cancelEvent(Event.WAIT_STOP_TIMEOUT);
                        ctx.sendRecordNotify(new RecordResultCause(term.second, new DetectionSummary(), 0, 0,
                                ctx.recParams.getNASFile()));
                        return State.INIT;
                    }
                    return state;
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                ctx.fsm.cancelEvent(Event.WAIT_STOP_TIMEOUT);
                ctx.sendRecordNotify(new RecordResultCause(-1, new DetectionSummary(), 0, 0,
                        ctx.recParams.getNASFile()));
                return State.INIT;
            default:
                break;
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * Every event goes to onStopTask, including MCL events from the media server and the
     * WAIT_STOP_TIMEOUT timer. A timeout is also logged, because no confirmation arrived in time.
     */
    static class WaitStop extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            if (event.equals(Event.WAIT_STOP_TIMEOUT)) {
                ctx.error("There is no evnent from mcl on stop request");
            }
            Result result = ctx.onStopTask.invoke(event, obj);
            if (result.isOk()) {
                return State.INIT;
            } else if (result.equals(Result.IGNORE)) {
                return state;
            }
            return super.onEvent(ctx, event, obj);
        }
    }

    /**
     * Collecting digits. A terminating digit or detected silence ends the request, and so do STOP
     * (cause -1), MAX_TIME (4) and MAX_SILENCE (3). Each end sets the reported digits from the
     * buffer, keeping them there when waitDigits is set.
     */
    static class DigitState extends StateHandler {
        @Override
        public State onEvent(MclIvrChannel ctx, Event event, MclJsonObject obj) {
            switch (event) {
            case MCL_EVENT:
                switch (obj.getStatus()) {
                case DTMF:
                    if (ctx.processDigit().equals(Result.OK)) {
                        return State.INIT;
                    }
                    return state;
                case DETECTED_SILENCE:
                    ctx.setDigitsBuff(ctx.digParams.isWaitDigits() ? ctx.digitBuffer.get() : ctx.digitBuffer.getAndCut());
                    // The silence cause from the media server is translated by MclPstnChannel.
                    ctx.sendDigitsNotify(MclPstnChannel.getResultBySilenceCause(obj.getCause()));
                    return State.INIT;
                default:
                    return super.onEvent(ctx, event, obj);
                }
            case STOP:
                ctx.setDigitsBuff(ctx.digParams.isWaitDigits() ? ctx.digitBuffer.get() : ctx.digitBuffer.getAndCut());
                ctx.sendDigitsNotify(-1);
                return State.INIT;
            case MAX_TIME:
                ctx.setDigitsBuff(ctx.digParams.isWaitDigits() ? ctx.digitBuffer.get() : ctx.digitBuffer.getAndCut());
                ctx.sendDigitsNotify(4);
                return State.INIT;
            case MAX_SILENCE:
                ctx.setDigitsBuff(ctx.digParams.isWaitDigits() ? ctx.digitBuffer.get() : ctx.digitBuffer.getAndCut());
                ctx.sendDigitsNotify(3);
                return State.INIT;
            default:
                return super.onEvent(ctx, event, obj);
            }

        }

        @Override
        public void onLeave(MclIvrChannel ctx) {
            // Stops the silence detection started by detectSilence, if any.
            if (ctx.mp != null) {
                ctx.mp.stop();
            }
        }
    }

    // --------------------HELPERS--------------------//

    @Override
    public Lock lock() {
        // Waits up to 30 seconds. A timeout or an interrupt becomes an unchecked MclException, so
        // callers never reach their try block without the lock. The returned lock is unlocked in
        // the callers' finally blocks.
        try {
            if (!lock.tryLock(30, TimeUnit.SECONDS)) {
                throw new Exception("Lock wait timeout: " + lock);
            }
        } catch (Throwable e) {
            log.error("Could not lock: " + getDesc(), e);
            throw new MclException("Could not lock:" + getDesc(), e);
        }
        return lock;
    }

    String getDesc() {
        // Identity hash plus the current state, used as a prefix in all logs.
        return "IVR#" + System.identityHashCode(this) + " " + fsm.getState();
    }

    void debug(String str) {
        log.debug(getDesc() + " " + str);
    }

    void error(String str) {
        log.error(getDesc() + " " + str);
    }

    @Override
    public void onChannelEvent(MclChannelEvent event, MclJsonObject obj) {
        Lock lck = lock();
        try {
            // DTMF is appended to the digit buffer before the FSM is called, so the termination
            // checks on the last digit see it.
            if (MclChannelEvent.DTMF.equals(event)) {
                digitBuffer.append(obj.getDtmf());
                fsm.onAsyncEvent(Event.MCL_EVENT, obj);
            } else if (event == MclChannelEvent.CHANNEL_CONNECT) {
                fsm.onAsyncEvent(Event.CHANNEL_CONNECT, null);
            } else {
                error("unsupported event" + event);
            }
        } finally {
            lck.unlock();
        }
    }

    /**
     * Drops the subscription and cancels all timers. The listener is captured before clean() runs,
     * and then both callbacks are queued on the executor.
     */
    void sendRecordNotify(RecordResultCause cause) {
        debug("sendRecNotify" + cause);
        if (eventId != null) {
            api.removeMclListener(eventId);
        }
        eventId = null;
        fsm.cancelAllEvents();
        RecordOperationListener _recListener = recListener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (_recListener != null) {
                    _recListener.onRecordResult(cause);
                    _recListener.onTransmissionEnded();
                }
            }
        });
        clean();
    }

    void sendRecordNotify(int cause) {
        sendRecordNotify(new RecordResultCause(cause));
    }

    /**
     * Only queues the callbacks; callers clean or return INIT. The reported position is always 0.
     */
    void sendPlayNotify(ResultCause cause) {
        debug("sendPlayNotify " + cause);
        PlayOperationListener _playListener = playListener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (_playListener != null) {
                    _playListener.onPlayResult(0L, cause);
                    _playListener.onTransmissionEnded();
                }
            }
        });
    }

    MclApi.MclMediaProvider getMediaProvider() {
        return getMediaProvider(null);
    }

    /**
     * A conference takes precedence and clears channel. Otherwise a bridged PSTN call is chosen
     * and marked as media; null is returned when none is bridged.
     */
    MclApi.MclMediaProvider getMediaProvider(Long userId) {
        if (conference != null) {
            channel = null;
            return api.getConferenceMediaProvider(conference.getId(), eventId);
        }
        MclPstnChannel chan = getMediaChannel(userId);
        if (chan == null) {
            return null;
        }
        return api.getChannelMediaProvider(chan.getCallId(), eventId);
    }

    /**
     * Prefers the PSTN call whose user id matches, taking the last match. Otherwise it takes the
     * call with the lowest count from setMediaChannel(this, false), stopping at the first zero;
     * counts 2, 1, 3 choose the second call. It returns null when pstns is empty.
     */
    MclPstnChannel retriveMediaChannel(Long userId) {
        MclPstnChannel media = null;
        if (userId != null) {
        	for (MclPstnChannel chan : pstns) {
        		if (userId.equals(chan.getUserId())) {
        			media = chan;
        		}
        	}
        }

        if (media == null) {
	        int min = Integer.MAX_VALUE;
	        for (MclPstnChannel chan : pstns) {
	            int count = chan.setMediaChannel(this, false);
	            if (count == 0) {
	                media = chan;
	                break;
	            }
	            if (count < min) {
	                media = chan;
	                min = count;
	            }
	        }
        }
        return media;
    }

    MclPstnChannel getMediaChannel(Long userId) {
        MclPstnChannel media = retriveMediaChannel(userId);
        if (media != null) {
            // Marks the chosen call as media for this channel, registers as a HIGH priority
            // listener on it, and records its call id and channel.
            media.setMediaChannel(this, true);
            media.addListener(MclIvrChannel.this, MclPstnChannel.NotificationPriority.HIGH);
            callId = media.getCallId();
            channel = media;
            return media;
        } else {
            error("Could not get media call");
            return null;
        }
    }

    StateHandler getHandler() {
        return fsm.getState().getHandler();
    }

    // -----------------------------INTERFACE IMPLEMENTATION-------------------------------//

    /*
     * *******************************************************************************************
     * MediaFile
     * ******************************************************************************
     * ************
     */

    /**
     * Starts playing a media file.
     *
     */
    @Override
    public void play(PlayOperationListener listener, PlayParams params) {
        debug("play " + params);
        Lock lck = lock();
        try {
            fsm.setState(getHandler().play(this, listener, params));
        } finally {
            lck.unlock();
        }
    }

    void unsubscribe() {
        if (eventId != null) {
            api.removeMclListener(eventId);
            eventId = null;
        }
    }

    /**
     * Register new MclListener
     *
     * @return id
     */
    String subscribe() {
        // Events go first to nonLockedMclEventListener, whatever their id, so the media lock can
        // be released without waiting for the channel lock. Under the lock, events from earlier
        // subscriptions are then dropped.
        MclListener listener = new MclListener() {
            @Override
            public void onMclEvent(String url, MclJsonObject obj) {
                Optional.ofNullable(nonLockedMclEventListener).ifPresent(l -> l.invoke(Event.MCL_EVENT, obj));
                Lock lck = lock();
                try {
                    if (!obj.getEventId().equals(eventId)) {
                        debug("ignore event " + obj.getEventId());
                        return;
                    }
                    fsm.onAsyncEvent(Event.MCL_EVENT, obj);
                } finally {
                    lck.unlock();
                }

            }
        };
        // A recovery id reattaches to an existing subscription on the media server instead of
        // creating a new one.
        if (recoveryEventID == null) {
            eventId = api.addMclListener(listener);
        } else {
            eventId = api.addMclListener(listener, recoveryEventID);
        }
        return eventId;
    }

    /**
     * MOH channels hand off to playMusicOnHold. Digits already buffered that meet the termination
     * condition end the play at once. Otherwise the method subscribes, gets a provider, requests
     * file info, plays, and arms MAX_TIME.
     */
    public State playEx(PlayOperationListener listener, PlayParams params) {
        playListener = listener;
        playParams = params;

        if (MclChannelType.MOH.equals(type)) {
            return playMusicOnHold();
        }

        Pair<Integer, Integer> term = digitBuffer.checkTermCond(playParams.getMaxDigits(), playParams.getTermDigits(),
                playParams.getClearDigitBuffer());
        if (term != null) {
            sendPlayNotify(new ResultCause(term.second));
            clean();
            return State.INIT;
        }
        subscribe();
        mp = getMediaProvider(userId);
        if (mp == null) {
            sendPlayNotify(ResultCause.hardwareError());
            clean();
            return State.INIT;
        }

        String filename = new NASFile(params.getFilename()).toString();
        // Requested before the play command is sent, so the file info lookup runs alongside the
        // play request.
        SyncResultListener<MediaFileInfoCache.MediaFileInfo> infoSync = mediaCache.getFileInfo(filename);
        boolean isOk = true;
        MclClient.Result result = null;
        // A bridged recognizer plays the file itself through resumeRecognize. This channel only
        // records the request under the media lock.
        if (recgChannel != null) {
            if (recgChannel.resumeRecognize(eventId, null, filename)) {
                invokeMediaLocked(() -> {
                    mp.playFileRequested(filename);
                    return null;
                });
            } else {
                isOk = false;
            }
        } else {
            // An error in this result stops the play, as a failed resumeRecognize does.
            result = invokeMediaLocked(
                    () -> mp.playFile(filename, conference == null && type == MclChannelType.BRIDGE_PLAYER));
            isOk = result.isOk();
        }
        if (!isOk) {
            error("Could not play: " + result);
            sendPlayNotify(ResultCause.hardwareError());
            clean();
            return State.INIT;
        }

        try {
            fileInfo = infoSync.getResult(GET_INFO_TIMEOUT);
            // A missing or non-positive duration falls back to PLAY_TIMEOUT. A 20000 file arms
            // MAX_TIME at 23000; the defaults give 903000 when there is no info.
            if (fileInfo == null || fileInfo.getDuration() <= 0) {
                throw new Exception("Could not get file info:" + fileInfo);
            }
        } catch (Exception e) {
            fileInfo = new MediaFileInfoCache.MediaFileInfo(PLAY_TIMEOUT, null);
            log.error(e.getMessage(), e);
        }
        fsm.scheduleEvent(Event.MAX_TIME, null, fileInfo.getDuration() + FILE_DURATION_EXTRA_TIME);
        return State.PLAY;
    }

    /**
     * Blocks until any media lock held by this channel is released, bounded by mediaLockTimeout.
     */
    private void waitMediaUnlocked() {
    	Optional.ofNullable(nonLockedMclEventListener).ifPresent(l -> l.invoke(Event.WAIT_MEDIA_LOCK, null));
    }

    /**
     * Runs a media operation holding the media lock of the channel or conference;
     * the lock is released when the matching playback/MOH start or stop event arrives.
     */
    private MclClient.Result invokeMediaLocked(Supplier<MclClient.Result> mediaOp) {
        // Takes the channel's media lock, or the conference's when there is no channel. Any
        // listener from a previous operation is called with null first, which releases the lock it
        // held. The new listener releases this lock on the playback or MOH statuses that carry
        // this eventId, and clean() releases it when called with null.
        if (mediaLockTimeout == 0) {
            return mediaOp.get();
        }
        MclMediaLock mediaLock = Optional.ofNullable(channel)
                .map(MclPstnChannel::getMediaLock)
                .orElse(Optional.ofNullable(conference)
                        .map(MclConference::getMediaLock)
                        .orElse(null));
        if (mediaLock == null) {
            error("no media to lock");
            return new MclClient.Result(new Exception());
        }
        // Captured now so that events from a later subscription cannot release this lock.
        String evId = eventId;
        Object mediaSync = mediaLock.lock(mediaLockTimeout);
        Optional.ofNullable(nonLockedMclEventListener).ifPresent(l -> l.invoke(null, null));
        nonLockedMclEventListener = (event, obj) -> {
        	if (event == null) {
            	mediaLock.unlock(mediaSync);
            	return Result.OK;
            }
            if (event == Event.WAIT_MEDIA_LOCK) {
            	mediaLock.waitUnlocked(mediaLockTimeout);
            	return Result.OK;
            }
            if (!evId.equals(obj.getEventId())) {
                return Result.OK;
            }
            switch (obj.getStatus()) {
            case PLAYBACK_START:
            case PLAYBACK_STOPPED:
            case PLAYBACK_FAIL:
            case MOH_STOP:
            case MOH_START:
                mediaLock.unlock(mediaSync);
            }
            return Result.OK;
        };
        MclClient.Result ret = mediaOp.get();
        // The lock's timer starts only after the media request has been sent.
        mediaLock.startTimer();
        return ret;
    }

    public void stopPlayTone() {
        // Stops the tone by event id and call id, then drops the subscription.
        api.stopPlayTone(eventId, callId);
        unsubscribe();
    }

    /**
     * Play progress tone
     *
     * @param tone         - tone to play
     * @return 0 in case of success, other in case of fail
     */
    @Override
    public int playTone(Tone tone, boolean toInternalSide) {
        // The tone's two frequencies and duration are passed with both dcb values at 0;
        // toInternalSide is not used.
        return playTone(tone.frequency1, tone.frequency2, 0, 0, tone.duration);
    }

    /**
     * Play progress tone
     *
     * @param freq1 - frequency 1 of tone
     * @param freq2 - frequency 2 of tone
     * @param duration - duration of the tone in milliseconds
     * @return 0 in case of success, other in case of fail
     */
    @Override
    public int playTone(int freq1, int freq2, int dcb1, int dcb2, int duration) {
        // Synchronous. It registers its own listener, plays the tone, and blocks while holding the
        // channel lock until PLAYBACK_STOPPED or for duration + 2000. It returns -1 only when
        // there is no provider.
        debug("playTone " + freq1 + " " + freq2 + " " + duration);

        Lock lck = lock();
        try {
            SyncResultListener<Boolean> syncTone = new SyncResultListener<>();

            eventId = api.addMclListener(new MclListener() {
                @Override
                public void onMclEvent(String url, MclJsonObject obj) {
                    if (obj.getName().equals(MclApi.MclCallStatus.PLAYBACK_STOPPED)) {
                        syncTone.notifyResult(true);
                    }
                }
            });

            mp = getMediaProvider();
            if (mp != null) {
                mp.playTone(freq1, freq2, dcb1, dcb2, duration);
            } else {
                return -1;
            }
            Boolean res = syncTone.getResult(duration + 2000);
            if (res == null) {
                error("There is no PLAYBACK_STOPPED event for 2 secconds");
            }
            unsubscribe();
        } catch (InterruptedException e) {
            // interrupted while waiting for the end of the tone
        } finally {
            lck.unlock();
        }
        return 0;
    }

    /*
     * *******************************************************************************************
     * MediaFile
     * ******************************************************************************
     * ************
     */

    /*
     * *******************************************************************************************
     * Record
     * **********************************************************************************
     * **********
     */

    /**
     * Starts recording of a media file. The result is reported to the given listener.
     *
     */
    @Override
    public void record(RecordOperationListener listener, RecordParams params) {
        // The handler returns the state chosen by recordEx, or keeps the state when recording is
        // not accepted.
        Lock lck = lock();
        try {
            fsm.setState(getHandler().record(this, listener, params));
        } finally {
            lck.unlock();
        }
    }

    /**
     * A CAMPAIGN channel in a conference records the conference; any other channel records the
     * PSTN call of the request's user. Missing media or a file failure leaves it in
     * INACTIVE_RECORD. Unless disabled, a short tone plays first and recording waits in
     * WAIT_REC_TONE_END.
     */
    public State recordEx(RecordOperationListener listener, RecordParams params) {
        recListener = listener;
        recParams = params;
        Pair<Integer, Integer> term = digitBuffer.checkTermCond(params.getMaxDigits(), params.getTermDigits(),
                params.getClearDigitBuffer());
        if (term != null) {
            sendRecordNotify(term.second);
            clean();
            return State.INIT;
        }

        if (type == MclChannelType.CAMPAIGN && conference != null) {
            try {
                updateRecordingParams(conference.getConfRegion());
            } catch (NASAccessException e) {
                return State.INACTIVE_RECORD;
            }
            eventId = subscribe();
            mp = api.getConferenceMediaProvider(conference.getId(), eventId);
        } else {
            MclPstnChannel ch = getMediaChannel(params.getUserId());
            if (ch == null) {
                return State.INACTIVE_RECORD;
            }
            callId = ch.getCallId();
            try {
                updateRecordingParams(ch.getRegion());
            } catch (NASAccessException e) {
                return State.INACTIVE_RECORD;
            }
            if (StrUtils.isEmpty(callId)) {
                return State.INACTIVE_RECORD;
            }
            eventId = subscribe();
            mp = api.getChannelMediaProvider(callId, eventId);
        }

        // Reached only when the provider lookup itself returned null. The request reports -2.
        if (mp == null) {
            sendRecordNotify(-2);
            return State.INIT;
        }

        if (!recParams.isDisabledVmTone()) {
            mp.playTone(500, 0, 0, 0, 200L);
            fsm.scheduleEvent(Event.WAIT_STOP_TIMEOUT, null, TONE_END_TIMEOUT);
            return State.WAIT_REC_TONE_END;
        }

        if (startRecording().isOk()) {
            return State.RECORD;
        } else {
            sendRecordNotify(-2);
            clean();
            return State.INIT;
        }
    }

    /**
     * Creates the recording file for the domain, NAS id, user, base name and region id, and stores
     * it in recParams. Every failure is logged and rethrown as NASAccessException.
     */
    private void updateRecordingParams(String region) throws NASAccessException {
        try {
            NASFile file = api.getMclService().getMediaFileService().createRecordingFile(api.getDomainId(), recNasId,
                    recParams.getUserId(), recParams.getBaseName(),
                    api.getMclService().getConfigMgr().getRegionIdByName(region));

            recParams.setNASFile(file);
            return;
        } catch (NASAccessException e) {
            log.error("Error creating file", e);
        } catch (FinderException e) {
            log.error("Error accessing MediaFileService", e);
        }
        throw new NASAccessException("File error");
    }

    /**
     * With a recovery id the recording is treated as already running. Max time is divided by 1000,
     * so 60000 becomes 60. The G711 flag is set only for RECORD_PLAY_CODEC.
     */
    private Result startRecording() {
        if (recoveryEventID == null) {
            MclClient.Result result = mp.record(
                    new MclApi.MclRecordParams(recParams.getFilename())
                            .setSuppressDtmf(recParams.getSuppressDtmf())
                            .setRecMaxSilence(recParams.getMaxSilence())
                            .setRecMaxTime(recParams.getMaxTime() / 1000L)
                            .setMaxInitialSilence(recParams.getMaxSilence() > 0 ? REC_MAX_INITIAL_SILENCE : -1L)
                            .setRecFileName(recFileNames)
                            .setRecordInG711(recParams.getCodecType() == RecordParams.RecordCodecType.RECORD_PLAY_CODEC)
                            .setStereoRecording(recParams.isStereoRecording()));
            return result.isOk() ? Result.OK : Result.ERROR;
        }
        return Result.OK;
    }

    /*
     * *******************************************************************************************
     * Record
     * **********************************************************************************
     * **********
     */

    /*
     * *******************************************************************************************
     * getDigit
     * **********************************************************************************
     * **********
     */

    private String digits = "";

    /**
     * Returns the digit string from the last report, which sendDigitsNotify delivers; this is not
     * the live digitBuffer.
     */
    protected String getDigitsBuff() {
        return digits;
    }

    protected void setDigitsBuff(String digits) {
        this.digits = digits;
    }

    DigitOperationListener digListener = null;
    GetDigitParams digParams = null;

    /**
     * This resets the channel to idle. Timers are cancelled and the subscription is removed before
     * the listeners are cleared, so no late event can reach a cleared listener. A held media lock
     * is released through the non-locked listener. recgHeaders and grammars are reset to empty
     * collections.
     */
    void clean() {
        // pstns, conference, digitBuffer, digits and type survive clean(). Bridges persist, and
        // digits typed during one operation can end the next one through checkTermCond.
        fsm.cancelAllEvents();
        unsubscribe();
        if (channel != null) {
            channel.unsetMedia(this);
            channel.removeListener(this);
        }
        digListener = null;
        digParams = null;
        playListener = null;
        playParams = null;
        recParams = null;
        recListener = null;
        callId = null;
        eventId = null;
        mp = null;
        ttsListener = null;
        recoveryEventID = null;
        recFileNames = null;
        recognizerListener = null;
        recgChannel = null;
        recgMode = null;
        recgHeaders = new HashMap<>();
        grammars = new LinkedList<>();
        mediaDuration = 0L;
        Optional.ofNullable(nonLockedMclEventListener).ifPresent(l -> l.invoke(null, null));
        nonLockedMclEventListener = null;
    }

    /**
     * Fields are captured into locals because clean() usually follows. The secure flag comes from
     * the request parameters.
     */
    void sendDigitsNotify(int cause) {
        DigitOperationListener _digListener = digListener;
        GetDigitParams _digParams = digParams;
        String _digits = digits;
        if (_digListener != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    debug("sendDigitsNotify " + cause + " digListener = " + _digListener);
                    _digListener.onDigitResult(SecureValue.create(_digParams.isSecure(), _digits), new ResultCause(cause));
                    _digListener.onTransmissionEnded();
                }
            });
        }
    }

    /**
     * When the buffer already meets the condition, the result is sent and IGNORE is returned.
     * MAX_SILENCE is armed only with a max silence, no max digits and a non-empty last digit
     * string. MAX_TIME is armed unless it is -1 or Integer.MAX_VALUE.
     */
    public Result getDigitsEx(DigitOperationListener listener, GetDigitParams params) {
        digListener = listener;
        digParams = params;
        Pair<Integer, Integer> term = digitBuffer.checkTermCond(params.getMaxDigits(), params.getTermDigits(),
                params.getClearDigitBuffer());
        if (term != null) {
            setDigitsBuff(params.isWaitDigits() ? digitBuffer.get(term.first) : digitBuffer.getAndCut(term.first));
            sendDigitsNotify(term.second);
            return Result.IGNORE;
        }
        if (digParams.getMaxSilence() != -1 && !getDigitsBuff().isEmpty() && digParams.getMaxDigits() == -1) {
            fsm.scheduleEvent(Event.MAX_SILENCE, null, digParams.getMaxSilence());
        }
        if (digParams.getMaxTime() != -1 && digParams.getMaxTime() != Integer.MAX_VALUE) {
            fsm.scheduleEvent(Event.MAX_TIME, null, digParams.getMaxTime());
        }
        detectSilence();
        return Result.OK;
    }

    @Override
    public void getDigits(DigitOperationListener listener, GetDigitParams params) {
        Lock lck = lock();
        try {
            // DigitState is entered only when getDigitsEx returns OK.
            fsm.setState(getHandler().getDigits(this, listener, params));
        } finally {
            lck.unlock();
        }

    }

    /*
     * *******************************************************************************************
     * getDigit
     * ****************************************************************************************
     * *********
     */

    /*
     * *******************************************************************************************
     * MclChannel
     * *********************************************************************************
     * ***********
     */

    @Override
    public String getChannelName() {
        return getDesc();
    }

    /**
     * Only PSTN peers are kept, and duplicates collapse in the set. Each peer delivers its DTMF to
     * onChannelEvent. A non-PSTN peer returns -1 without change.
     */
    public int bridgeEx(MclChannel bridgeTo) {
        if (bridgeTo.isPstn()) {
            pstns.add((MclPstnChannel) bridgeTo);
            bridgeTo.subscribe(MclChannelEvent.DTMF, MclIvrChannel.this);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Bridges a mclChannel to this channel.
     * 
     * @param bridgeTo - The channel to bridge.
     * @return 0
     */
    @Override
    public int bridge(MclChannel bridgeTo) {
        // The result of the handler's bridge is not passed on, so this method returns 0 in every
        // case.
        Lock lck = lock();
        debug("bridge " + bridgeTo);
        try {
            fsm.setState(getHandler().bridge(this, bridgeTo));
        } finally {
            lck.unlock();
        }
        return 0;
    }

    /**
     * Not supported for a {@link Channel}; only logs the call.
     * 
     * @return 0
     */
    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        debug("bridge ");
        return 0;
    }

    /**
     * Not supported for a {@link Channel}; logs an error.
     * 
     * @return -1
     */
    @Override
    public int breakBridge(Channel breakFrom) {
        error("breakBridge");
        return -1;
    }

    /**
     * Not supported for a {@link Channel}; only logs the call.
     * 
     * @return 0
     */
    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        debug("breakBridge ");
        return 0;
    }

    /**
     * Does nothing but log the call.
     * 
     * @return 0
     */
    @Override
    public int reset() {
        debug("reset ");
        return 0;
    }

    /*
     * *******************************************************************************************
     * FSM
     * ************************************************************************************
     * ********
     */

    public void onEvent(Event event, MclJsonObject obj) {
        Lock lck = lock();
        try {
            fsm.setState(fsm.getState().onEvent(this, event, obj));
        } finally {
            lck.unlock();
        }
    }

    // --------------------------------------------Public shared interface----------------------------------------

    @Override
    public int stop() {
        // What STOP does depends on the state; in INIT the base handler only logs it.
        Lock lck = lock();
        try {
            onEvent(Event.STOP, null);
        } finally {
            lck.unlock();
        }
        return 0;
    }

    @Override
    public MclChannelType getType() {
        return type;
    }

    @Override
    public int breakBridge(MclChannel breakFrom) {
        debug("breakBridge " + breakFrom);
        Lock lck = lock();
        try {
            // The handler runs before the peer is removed, so MusicOnHold can still compare it
            // with the current media call.
            fsm.setState(getHandler().breakBridge(this, breakFrom));
            if (breakFrom.isPstn()) {
                pstns.remove(breakFrom);
                breakFrom.unsubscribe(MclChannelListener.MclChannelEvent.DTMF, this);
            }

        } finally {
            lck.unlock();
        }
        return 0;
    }

    @Override
    public int setBridge(MclChannel bridgeTo) {
        return 0;
    }

    @Override
    public String getCallId() {
        return null;
    }

    void pause() {
        debug("pause");
        onEvent(Event.PAUSE, null);
    }

    void resume() {
        debug("resume");
        onEvent(Event.RESUME, null);
    }

    /*
     * *******************************************************************************************
     * FSM
     * ************************************************************************************
     * ********
     */

    @Override
    public boolean isPstn() {
        return false;
    }

    MclConference conference = null;

    @Override
    public void jumpToConference(MclConference conf) {
        // Sets the conference without taking the lock, unlike setConference.
        conference = conf;
    }

    @Override
    public void removeFromConference(String confId) {
        // Once the conference is cleared, the next getMediaProvider picks a PSTN call.
        Lock lck = lock();
        try {
        	conference = null;
        } finally {
            lck.unlock();
        }
    }

    @Override
    public int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration) {
        // The tones, side and duration are not used; the RINGING tone is always requested, and no
        // lock is taken.
        fsm.setState(getHandler().startPlayTone(this, "RINGING"));
        return 0;
    }

    @Override
    public int stopPlayingTone() {
        fsm.setState(getHandler().stopPlayTone(this));
        return 0;
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {

    }

    @Override
    public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
        return null;
    }

    @Override
    public String toString() {
        return getDesc();
    }

    @Override
    public void onCallDropped(NetworkEvent event, CallData data) {
        Lock lck = lock();
        debug("on media call dropped");
        try {
        fsm.setState(getHandler().onCallDropped(this));
        } finally {
            lck.unlock();
        }
    }

    @Override
    public void setConference(MclConference conf) {
        Lock lck = lock();
        try {
            conference = conf;
        } finally {
            lck.unlock();
        }
    }

    /**
     * Strips an XML declaration: everything up to and including the first "?>" is removed when it
     * is found after index 0, so "<?xml?><speak/>" becomes "<speak/>". Without a provider, a
     * bridged recognizer is stopped too. With a recognizer, the text goes through resumeRecognize.
     */
    public Result speakEx(SecureValue speech) {
        final String endOfXml = "?>";
        String value = speech.getValue();
        int startOfSpeak = value.indexOf(endOfXml);
        if (startOfSpeak > 0) {
            value = value.substring(startOfSpeak + endOfXml.length());
        }
        subscribe();
        mp = getMediaProvider();
        if (mp == null) {
            if (recgChannel != null) {
                recgChannel.stop();
            }
            sendTTSfailed();
            return Result.ERROR;
        }
        SecureValue newValue = SecureValue.create(speech.isSecure(), value);
        if (recgChannel != null) {
            if (recgChannel.resumeRecognize(eventId, newValue, null)) {
                // The recognizer speaks the text; this channel only marks that TTS was requested.
                mp.ttsRequested();
                return Result.OK;
            } else {
                sendTTSfailed();
                return Result.ERROR;
            }
        }

        if (mp.playTTS(newValue).isOk()) {
            return Result.OK;
        }
        sendTTSfailed();
        return Result.ERROR;
    }

    /* ---------------------------------TTS Request------------------------------ */

    @Override
    public void setListener(TtsChannelListener l) {
        Lock lck = lock();
        try {
        	ttsListener = l;
        } finally {
            lck.unlock();
        }
    }

    @Override
    public void setListener(TtsChannelListener l, boolean notifyOnClientClose) {
        Lock lck = lock();
        try {
        	ttsListener = l;
        } finally {
            lck.unlock();
        }
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void Speak(SecureValue speech) throws TtsException {
        debug("Speak " + speech);
        Lock lck = lock();
        try {
            fsm.setState(getHandler().speak(this, speech));
        } finally {
            lck.unlock();
        }
    }

    @Override
    public void Stop() throws TtsException {
        stop();
    }

    /* ---------------------------------Recognize Request------------------------------ */

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public void setListener(RecognizerChannelListener l) {
        // Recognizer listeners default to notifying on client close.
        setListener(l, true);
    }

    @Override
    public void setListener(RecognizerChannelListener l, boolean notifyOnClientClose) {
        Lock lck = lock();
        try {
        recognizerListener = l;
        notifyOnRecgClose = notifyOnClientClose;
        } finally {
            lck.unlock();
        }
    }

    @Override
    public void DefineGrammer(String contentId, String grammer) throws TtsException {
        grammars.add(new Pair<>(contentId, grammer));
    }

    @Override
    public void DefineGrammerBuiltin(String contentId) throws TtsException {
        // Not supported: each of these methods only logs an error with a stack trace.
        log.error("", new Exception());
    }

    @Override
    public void Recognize(String contentId, boolean startInputTimers) throws TtsException {
        log.error("", new Exception());
    }

    @Override
    public void Recognize(String[] contentIds, boolean startInputTimers) throws TtsException {
        log.error("", new Exception());
    }

    @Override
    public void Recognize(String contentId, String grammer, boolean startInputTimers) throws TtsException {
        log.error("", new Exception());
    }

    @Override
    public void Interpret(String grammer) throws TtsException {
        log.error("", new Exception());
    }

    @Override
    public void StartInputTimers() throws TtsException {
        Lock lck = lock();
        try {
            if (mp != null && !RecognizerChannel.RecognizeMode.NO_MEDIA.equals(recgMode)) {
                mp.recgStartInputTimers();
                fsm.scheduleEvent(Event.MAX_TIME, null, recognitionTimeout);
            }
        } finally {
            lck.unlock();
        }
    }

    @Override
    public Map<MrcpHeaderName, String> getMrcpHeaders() {
        log.error("", new Exception());
        return null;
    }

    @Override
    public void setMrcpHeaders(Map<MrcpHeaderName, String> headers) {
        Lock lck = lock();
        try {
            recgHeaders = headers;
        } finally {
            lck.unlock();
        }
    }

    /**
     * The timeout is the sum of three headers, with defaults of 1000 + 15000 + 5000 = 21000. A
     * non-numeric header throws NumberFormatException after the lock is released.
     * START_INPUT_TIMERS is "true" only for NO_MEDIA.
     */
    @Override
    public void recognize(String[] contentIds, RecognizerChannel.RecognizeMode mode) throws TtsException {
        debug("Recognize: " + Arrays.toString(contentIds));
        Lock lck = lock();
        try {
            recognitionTimeout = Integer
                    .valueOf(recgHeaders.getOrDefault(MrcpHeaderName.SPEECH_COMPLETE_TIMEOUT, "1000"))
                    + Integer.valueOf(recgHeaders.getOrDefault(MrcpHeaderName.RECOGNITION_TIMEOUT, "15000"))
                    + Integer.valueOf(recgHeaders.getOrDefault(MrcpHeaderName.NO_INPUT_TIMEOUT, "5000"));
            recgHeaders.put(MrcpHeaderName.START_INPUT_TIMERS,
                    String.valueOf(RecognizerChannel.RecognizeMode.NO_MEDIA.equals(mode)));
            recgHeaders.put(MrcpHeaderName.CANCEL_IF_QUEUE, "true");

            recgMode = mode;
            fsm.setState(getHandler().recg(this, mode, null, null, null));
        } finally {
            lck.unlock();
        }
    }

    boolean resumeRecognize(String playEventId, SecureValue ssml, String filename) {
        Lock lck = lock();
        try {
            debug("resumeRecognize: " + ssml + " " + filename);
            // The mode passed is null, so an INIT channel starts recognizing immediately rather
            // than delaying.
            fsm.setState(getHandler().recg(this, null, playEventId, ssml, filename));
            // Returns true whenever the resulting state is anything but INIT, including a state
            // that refused the call.
            return !fsm.getState().equals(State.INIT);
        } finally {
            lck.unlock();
        }
    }

    /* --------------------------------- Recognize Request------------------------------ */

    protected void setRecgChannel(MclIvrChannel chan) {
        Lock lck = lock();
        try {
            recgChannel = chan;
        } finally {
            lck.unlock();
        }
    }

    /**
     * Parses the first space-separated token as an integer: "2 error" gives 2. An empty, null or
     * non-numeric cause gives 0 and is logged at debug level.
     */
    private static int getCompletionCode(String cause) {
        int completionCode = 0;
        try {
            StringTokenizer tks = new StringTokenizer(cause.trim(), " ");
            if (tks.hasMoreTokens()) {
                completionCode = Integer.parseInt(tks.nextToken());
            }
        } catch (
        Exception e) {
            log.debug("Could not parse cause", e);
        }
        return completionCode;
    }

    /**
     * Callback that takes an FSM event and its object and returns a Result, used for onStopTask
     * and nonLockedMclEventListener.
     */
    interface ChanTask {
        public Result invoke(Event event, MclJsonObject obj);
    }

	/**
	 * MclException from the handler becomes an AI_ERROR result on the executor, and other
	 * exceptions propagate. The lock is released in finally, including on the early return.
	 */
	public void playAI(Consumer<AiTransferResult> listener, AiTransferParams params) {
		 Lock lck = lock();
         try {
             debug("playAI: " + params);
             aiListener = listener;
             aiParams = params;
             fsm.setState(getHandler().playAI(this));
         } catch (MclException e) {
        	log.warn("cannot process AI", e);
        	accept(listener, new AiResult(AiTransferResult.ResultCode.AI_ERROR, "{}"));
			return;
		 } finally {
             lck.unlock();
         }
	}

    /**
     * Once set, it is never cleared by this class; it enables the media-server silence detection
     * in detectSilence.
     */
    boolean realSilenceDetection = false;

    public void setRealSilenceDetection() {
        debug("setRealSilenceDetection");
        this.realSilenceDetection = true;
    }

}
