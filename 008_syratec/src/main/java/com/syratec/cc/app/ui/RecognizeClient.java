/*
 * Drives one speech recognition request on a call. It opens a recognizer channel on the TTS/ASR
 * service, bridges the RTP leg into recognize mode, and can play a queue of prompt media through
 * per-type handlers before it reports the outcome to a RecognizerListener. Every input becomes a
 * Msg for onMessage: the caller's start and stop, the recognizer channel callbacks, and the media
 * handler results. onMessage holds recgLock and passes the Msg to the singleton RecgState for the
 * current state, and the Type it returns becomes the new state. While media is playing, a result
 * or stop is saved in the recg* fields and sent only after the media handler reports its result.
 * When the channel is still open, closeRecgChannel releases handlers, channel, RTP leg and
 * license; after OnClosed, only the leg and license are released.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppState;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsOutOfLicenseException;
import com.syratec.util.ListenerEventProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class RecognizeClient
        extends ThirdPartyServiceClient<RecognizerChannel, RecognizeClient.RecgState.Type>
        implements RecognizerChannelListener, MediaResultListener {

    private static final String RCSID = "$Id: $";

    /**
     * Marker for no result. It serves as the empty value and completion cause on stop, on channel
     * loss and on reset, and sendRecgComplete's log line compares against it by identity.
     */
    private static final String defaultResult = null;
    private static final SecureValue defaultSecureResult =
            SecureValue.create(false, defaultResult);

    /**
     * State singletons shared by all instances and filled once in the static block. They hold no
     * per-client data and receive the client as ctx on every call.
     */
    private static final Map<RecgState.Type, RecgState> states = new ConcurrentHashMap<>();
    /**
     * One cached handler per media type, so repeated items of the same type reuse it. It is
     * touched only under recgLock, and closeRecgChannel closes every entry.
     */
    private final Map<MediaParams.Type, RecognizeMediaHandler> mediaHandlers = new HashMap<>();

    /**
     * Held across each whole transition in onMessage, so caller requests, recognizer callbacks and
     * media results are handled one at a time.
     */
    private final ReentrantPriorityLock recgLock =
            new ReentrantPriorityLock(2055);
    /**
     * Handler for the item now playing. It is non-null in RECG_MEDIA, because that state is
     * entered only after startNextMedia returned true.
     */
    private RecognizeMediaHandler mediaHandler = null;
    private RecognizerListener recgListener = null;
    /**
     * recgResult, completionCause and recgCause keep an outcome that arrived while media was
     * playing. startRecognize resets them for each run.
     */
    private SecureValue recgResult = defaultSecureResult;
    private String completionCause = defaultResult;
    private ResultCause recgCause = ResultCause.OK();
    /**
     * Set only on failure; when non-null, sendSavedRecgResult sends it instead of the saved
     * result.
     */
    private String recgResultFailed = null;
    /**
     * Pending prompt media. One item is polled per media result, so the queue length decides how
     * often RECG_MEDIA loops.
     */
    private Queue<MediaParams> mediaQueue = null;
    private RecognizeParams recgParams = null;

    private enum Msg {
        START_RECG,
        STOP_RECG,
        MEDIA_RESULT,
        RECG_COMPLETE,
        RECG_FAILED,
        RECG_STARTED,
        RECG_CLOSED
    }

    public RecognizeClient(final Long domainID,
                           final TtsClientService ttsService,
                           final AppTCall tCall,
                           final IvrMediaLeg ivrLeg,
                           final Executor executor,
                           final String logID,
                           final TtsAsrLicenseManager ttsAsrLicenseManager) {
        super(domainID, ttsService, tCall, ivrLeg, executor, logID, ttsAsrLicenseManager);
        // New clients start IDLE, the only state that accepts START_RECG.
        setState(RecgState.Type.IDLE);
    }

    private RtpChannel getRtpChannel() {
        return getRtpLeg().getChannel();
    }

    private void saveRecgResult(final SecureValue recgResult, final String completionCause, final ResultCause recgCause) {
        this.recgResult = recgResult;
        this.completionCause = completionCause;
        this.recgCause = recgCause;
    }

    private void saveRecgFailed(final String completionCause) {
        this.recgResultFailed = completionCause;
    }

    private void sendRecgComplete(final SecureValue recgResult, final String completionCause, final ResultCause recgCause) {
        // Logs only whether the result is the null default or a real value; the value itself is
        // masked.
        getLog().info(" - Sending recognize result: {}",
                (SecureValue.extract(recgResult) == defaultResult) ? "defaultResult" : "*****");
        recgListener.onRecognizeResult(recgResult, completionCause, recgCause);
    }

    private void sendRecgFailed(final String completionCause) {
        getLog().info(" - Sending recognize failed {}", completionCause);
        recgListener.onRecognizeFailed(completionCause);
    }

    /**
     * Posts the failure on the executor instead of calling the listener on the current thread.
     * Both callers run inside onMessage while holding recgLock.
     */
    private void sendRecgFailedAsync(final String completionCause) {
        getExecutor().execute(() -> {
            getLog().info(" - Sending recognize failed async {}", completionCause);
            recgListener.onRecognizeFailed(completionCause);
        });
    }

    /**
     * Delivers what a waiting state stored. A saved failure takes precedence; otherwise the three
     * result fields are sent as they stand.
     */
    private void sendSavedRecgResult() {
        if (recgResultFailed != null) {
            sendRecgFailed(this.recgResultFailed);
        } else {
            sendRecgComplete(this.recgResult, this.completionCause, this.recgCause);
        }
    }

    private void saveInitialData(final RecognizerListener listener, final RecognizeParams recgParams) {
        // Every later notification goes through this ListenerEventProxy wrapper built with the
        // executor, not to the raw listener.
        this.recgListener = ListenerEventProxy.create(listener, RecognizerListener.class, getExecutor());
        this.recgParams = recgParams;
        // startNextMedia later polls items from the queue obtained here.
        this.mediaQueue = recgParams.getMedia();
    }

    /**
     * Acquires the ASR license first, then prepares the RTP leg and opens the channel. If any step
     * throws TtsException, IDLE_State.onStartRecg releases what was taken.
     */
    private void initialize(final Queue<MediaParams> params) throws TtsException {
        acquireAsrLicense();
        try {
            getRtpLeg().bridge(ChannelMediaLeg.BridgeMode.IDLE);
        } catch (final CallProcessingException ex) {
            throw new TtsException("Could not start recognize:" + ex.getMessage());
        }

        // setChannel must come before the getChannel calls below and before the channel check in
        // IDLE_State.releaseResources.
        setChannel(getTTSService().OpenRecg(getDomainID(), getRtpChannel(), recgParams.isSecure(), getLicense().isPaid()));
        // Registers this object for the On* callbacks, which become RECG_* messages.
        getChannel().setListener(this, false);

        final String[] contentIds = recgParams.getContentIds();
        final String[] grammars = recgParams.getGrammars();
        // contentIds and grammars are paired by index, so grammars needs at least as many entries
        // as contentIds. For example, ids {a, b} define a with grammars[0] and b with grammars[1].
        for (int i = 0; i < contentIds.length; i++) {
            getChannel().DefineGrammer(contentIds[i], grammars[i]);
        }

        getChannel().setMrcpHeaders(recgParams.getMrcpHeaders());

        // With no prompt media, the IVR leg is set idle if it is allocated, before the RTP leg
        // switches to RECOGNIZE.
        if (params.size() == 0) {
            getIvrLeg().bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
        }
        getRtpLeg().bridge(ChannelMediaLeg.BridgeMode.RECOGNIZE);
    }

    private void startRecognize() throws TtsException {
        // Clears any outcome saved by a previous run, so sendSavedRecgResult cannot deliver stale
        // data.
        recgResult = defaultSecureResult;
        completionCause = defaultResult;
        recgCause = ResultCause.OK();
        recgResultFailed = null;

        // A fresh array holding the content ids in order, passed to recognize.
        final String[] params = new String[recgParams.getContentIds().length];
        int idx = 0;
        for (final String contentId : recgParams.getContentIds()) {
            params[idx++] = contentId;
        }

        // peek leaves the item queued, so startNextMedia later polls and plays this same item.
        // PLAY or TTS first gives DELAYED_MEDIA, any other first type such as GET_DIGITS gives
        // MEDIA, and an empty queue gives NO_MEDIA.
        final MediaParams first = mediaQueue.peek();
        RecognizerChannel.RecognizeMode mode = RecognizerChannel.RecognizeMode.NO_MEDIA;
        if (first != null) {
            if (MediaParams.Type.TTS.equals(first.getType())
                    || MediaParams.Type.PLAY.equals(first.getType())) {
                mode = RecognizerChannel.RecognizeMode.DELAYED_MEDIA;
            } else {
                mode = RecognizerChannel.RecognizeMode.MEDIA;
            }
        }
        getChannel().recognize(params, mode);
    }

    /**
     * Runs setup in order and picks the first state: RECG_MEDIA if a media item started, otherwise
     * RECG with input timers running. Example: with queue [PLAY, TTS], the play handler starts and
     * RECG_MEDIA is returned. Each media result then polls the next item until the empty queue
     * leads to RECG.
     */
    private RecgState.Type startRecg(final RecognizerListener listener, final RecognizeParams recgParams) throws TtsException {
        getLog().debug(" - Start recognize with parameters: {}", recgParams);
        saveInitialData(listener, recgParams);
        initialize(mediaQueue);
        startRecognize();

        boolean nextMedia = false;
        try {
            nextMedia = startNextMedia();
        } catch (RecognizeMediaException rme) {
            // Only an out-of-license cause aborts the request, closing the channel and reporting
            // failure. Any other start failure leaves nextMedia false, so recognition goes on
            // without media.
            if (rme.getCause() instanceof TtsOutOfLicenseException) {
                closeRecgChannel();
                sendRecgFailedAsync(ResultCause.outOfLicense().toString());
                return RecgState.Type.IDLE;
            }
        }
        if (nextMedia) {
            return RecgState.Type.RECG_MEDIA;
        }

        // Input timers start only when no media is playing. In the media states they start on the
        // move to RECG.
        startInputTimers();
        return RecgState.Type.RECG;
    }

    /**
     * Takes the next media from the queue. It returns false when the queue is empty or no handler
     * could be created, so the caller moves on to plain recognition. mediaHandler is null in the
     * empty case and when the media type has no handler.
     */
    private boolean startNextMedia() throws RecognizeMediaException {
        // poll removes the item even if no handler is made for it, so a failed item is not
        // retried.
        final MediaParams nextParams = mediaQueue.poll();
        if (nextParams == null) {
            mediaHandler = null;
            return false;
        }

        try {
            mediaHandler = createMediaHandler(nextParams);
        } catch (final TtsException ex) {
            getLog().debug(" - Exception on create media handler", ex);
            return false;
        }
        if (mediaHandler == null) {
            return false;
        }

        try {
            mediaHandler.start(nextParams);
            getLog().debug(" - Start next media handler: {}", mediaHandler);
            return true;
        } catch (RecognizeMediaException ex) {
            getLog().error(" - Exception on start next media", ex);
            // Rethrown so callers can check the cause for an out-of-license error.
            throw ex;
        }
    }

    /**
     * Returns the cached handler for the type, or builds and caches one. PLAY, TTS and GET_DIGITS
     * are built, and any other type yields null without caching. A TTS handler gets its own
     * TTSClient built from this client's domain, service, call, executor, log id and license
     * manager.
     */
    private RecognizeMediaHandler createMediaHandler(final MediaParams params) throws TtsException {
        RecognizeMediaHandler handler = null;
        handler = mediaHandlers.get(params.getType());
        if (handler != null) return handler;

        switch (params.getType()) {
            case PLAY:
                handler = new RecognizePlayHandler(this, getIvrLeg(), getLog());
                break;
            case TTS:
                final TTSClient ttsClient = new TTSClient(getDomainID(), getTTSService(),
                        getAppTCall(), getExecutor(), getLogID(), getTtsAsrLicenseManager());
                handler = new RecognizeTTSHandler(this, getIvrLeg(), ttsClient,
                        getExecutor(), getLog());
                break;
            case GET_DIGITS:
                handler = new RecognizePauseHandler(this, getIvrLeg(), getExecutor(), getLog());
                break;
        }
        if (handler != null) {
            mediaHandlers.put(params.getType(), handler);
        }
        return handler;
    }

    /**
     * The states map has an entry for every RecgState.Type, so the lookup finds a handler.
     */
    private RecgState getStateHandler() { return states.get(getState()); }

    /**
     * Args are cast by position for each message; for example, RECG_COMPLETE expects a
     * SecureValue, then a String. setState runs only if the state handler returns normally, so an
     * exception leaves the state unchanged.
     */
    private void onMessage(final Msg msg, final Object... args)
            throws TtsException, IncorrectRecognizeStateException {
        try {
            recgLock.lock();
            getLog().debug(" - process msg {} in state {}", msg, getState());
            RecgState.Type next = null;
            switch (msg) {
                case START_RECG:
                    next = getStateHandler().onStartRecg(this, (RecognizerListener) args[0],
                            (RecognizeParams) args[1]);
                    break;
                case STOP_RECG:
                    next = getStateHandler().onStopRecg(this);
                    break;
                case MEDIA_RESULT:
                    next = getStateHandler().onMediaResult(this, (ResultCause) args[0]);
                    break;
                case RECG_COMPLETE:
                    next = getStateHandler().onRecgComplete(this, (SecureValue) args[0], (String) args[1]);
                    break;
                case RECG_FAILED:
                    next = getStateHandler().onRecgFailed(this, (String) args[0]);
                    break;
                case RECG_STARTED:
                    next = getStateHandler().onRecgStarted(this, (Integer) args[0]);
                    break;
                case RECG_CLOSED:
                    next = getStateHandler().onRecgClosed(this, (Integer) args[0]);
                    break;
            }
            setState(next);
        } finally {
            recgLock.unlock();
        }
    }

    /**
     * For callbacks that cannot throw: a TtsException, or a message the current state rejects, is
     * logged as a warning and dropped.
     */
    private void onMessageEx(final Msg msg, final Object... args) {
        try {
            onMessage(msg, args);
        } catch (final TtsException ex) {
            getLog().warn(" - TtsException on processing msg {}", msg);
        } catch (final IncorrectRecognizeStateException ex) {
            getLog().warn(" - Incorect state exception on processing msg ", msg);
        }
    }

    /**
     * If the current state rejects the start, the caller gets a TtsException with the state
     * exception as cause. Setup TtsExceptions pass through after the IDLE state has released
     * resources.
     */
    public void onStartRecg(final RecognizerListener listener, final RecognizeParams recgParams)
            throws TtsException {
        try {
            onMessage(Msg.START_RECG, listener, recgParams);
        } catch (final IncorrectRecognizeStateException ex) {
            throw new TtsException("Could not start recognize - invalid state", ex);
        }
    }

    public void onStopRecg() {
        onMessageEx(Msg.STOP_RECG);
    }

    @Override
    public void onMediaResult(final ResultCause cause) {
        onMessageEx(Msg.MEDIA_RESULT, cause);
    }

    @Override
    public void OnRecognitionComplete(final SecureValue result, final String completionCause) {
        onMessageEx(Msg.RECG_COMPLETE, result, completionCause);
    }

    @Override
    public void OnRecognitionFailed(final String completionCause) {
        onMessageEx(Msg.RECG_FAILED, completionCause);
    }

    @Override
    public void OnStartOfTheInput(final int inputType) {
        onMessageEx(Msg.RECG_STARTED, Integer.valueOf(inputType));
    }

    @Override
    public void OnClosed(final int reason) {
        onMessageEx(Msg.RECG_CLOSED, Integer.valueOf(reason));
    }

    /**
     * Called only from RECG_MEDIA, where a handler is always set.
     */
    private void stopMediaHandler() {
        mediaHandler.stop();
    }

    static class IncorrectRecognizeStateException extends Exception {

        IncorrectRecognizeStateException(final String msg) {
            super(msg);
        }

        IncorrectRecognizeStateException(final String msg, final Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Every event method throws IncorrectRecognizeStateException by default, so each state
     * overrides only the events it accepts.
     */
    static abstract class RecgState extends AppState<RecgState.Type> {
        public static enum Type { IDLE, RECG, RECG_MEDIA,
            WAIT_MEDIA_RESULT, WAIT_MEDIA_RESULT_CLOSE, WAIT_MEDIA_RESULT_STARTED };

        RecgState(final Type type) { super(type); }

        public Type onStartRecg(final RecognizeClient ctx, final RecognizerListener listener,
                                final RecognizeParams recgParams)
                throws TtsException, IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onStartRecg");
        }

        public Type onStopRecg(final RecognizeClient ctx)
                throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onStopRecg");
        }

        public Type onRecgStarted(final RecognizeClient ctx, final int inputType)
                throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onRecgStarted");
        }

        public Type onRecgComplete(final RecognizeClient ctx, final SecureValue result,
                                   final String completionCause) throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onRecgComplete");
        }

        public Type onRecgFailed(final RecognizeClient ctx, final String completionCause)
                throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onRecgFailed");
        }

        public Type onRecgClosed(final RecognizeClient ctx, final int reason)
                throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onRecgClosed");
        }

        public Type onMediaResult(final RecognizeClient ctx, final ResultCause cause)
                throws IncorrectRecognizeStateException {
            throw new IncorrectRecognizeStateException("onMediaResult");
        }
    }

    /**
     * Closes every cached media handler, then the channel, the RTP leg and the license.
     */
    private void closeRecgChannel() {
        for (final RecognizeMediaHandler h : mediaHandlers.values()) {
            h.close();
        }
        getTTSService().Close(getChannel());
        releaseRtpLeg();
        releaseLicense();
    }

    /**
     * A timer start failure is logged and ignored; the state still moves to RECG.
     */
    private void startInputTimers() {
        try {
            getChannel().StartInputTimers();
        } catch (final TtsException ex) {
            getLog().error(" - Exception in startInputTimers", ex);
        }
    }

    static {
        // Registers one instance per Type, which getStateHandler relies on.
        states.put(RecgState.Type.IDLE, new IDLE_State());
        states.put(RecgState.Type.RECG, new RECG_State());
        states.put(RecgState.Type.RECG_MEDIA, new RECG_MEDIA_State());
        states.put(RecgState.Type.WAIT_MEDIA_RESULT, new WAIT_MEDIA_RESULT_State());
        states.put(RecgState.Type.WAIT_MEDIA_RESULT_STARTED, new WAIT_MEDIA_RESULT_STARTED_State());
        states.put(RecgState.Type.WAIT_MEDIA_RESULT_CLOSE, new WAIT_MEDIA_RESULT_CLOSE_State());
    }

    /**
     * No request is running: a start is accepted, and a stop only releases the license.
     */
    static class IDLE_State extends RecgState {

        IDLE_State() { super(Type.IDLE); }

        /**
         * Undoes a failed start: a full close if the channel was opened, otherwise only the leg
         * and license.
         */
        private void releaseResources(final RecognizeClient ctx) {
            if (ctx.getChannel() != null) {
                ctx.closeRecgChannel();
            } else {
                ctx.releaseRtpLeg();
                ctx.releaseLicense();
            }
        }

        @Override
        public Type onStartRecg(final RecognizeClient ctx, final RecognizerListener listener,
                                final RecognizeParams recgParams) throws TtsException {
            try {
                return ctx.startRecg(listener, recgParams);
            } catch (final TtsException ex) {
                releaseResources(ctx);
                throw ex;
            }
        }

        @Override
        public Type onStopRecg(final RecognizeClient ctx) {
            ctx.releaseLicense();
            return getType();
        }
    }

    /**
     * Recognition with no media playing: each outcome releases resources, notifies the listener at
     * once and returns to IDLE.
     */
    protected static class RECG_State extends RecgState {

        RECG_State() { super(Type.RECG); }

        @Override
        public Type onRecgStarted(final RecognizeClient ctx, final int inputType) {
            return getType();
        }

        @Override
        public Type onRecgComplete(final RecognizeClient ctx, final SecureValue recgResult, final String completionCause) {
            ctx.closeRecgChannel();
            ctx.sendRecgComplete(recgResult, completionCause, ResultCause.OK());
            return Type.IDLE;
        }

        @Override
        public Type onRecgFailed(final RecognizeClient ctx, final String complectionCause) {
            ctx.closeRecgChannel();
            ctx.sendRecgFailed(complectionCause);
            return Type.IDLE;
        }

        @Override
        public Type onStopRecg(final RecognizeClient ctx) {
            ctx.closeRecgChannel();
            // A stop is reported as a result with the default value and the intercept cause, not
            // as a failure.
            ctx.sendRecgComplete(defaultSecureResult, defaultResult, ResultCause.intercept());
            return Type.IDLE;
        }

        /**
         * OnClosed already reports the channel closed, so Close is not called; the listener gets a
         * hardwareError result.
         */
        @Override
        public Type onRecgClosed(final RecognizeClient ctx, int reason) {
            ctx.releaseRtpLeg();
            ctx.releaseLicense();
            ctx.sendRecgComplete(defaultSecureResult, defaultResult, ResultCause.hardwareError());
            return Type.IDLE;
        }
    }

    /**
     * Recognition while a media item plays: outcomes are saved and the media stopped, and delivery
     * waits for the handler's media result.
     */
    private static class RECG_MEDIA_State extends RecgState {

        RECG_MEDIA_State() { super(Type.RECG_MEDIA); }

        @Override
        public Type onMediaResult(final RecognizeClient ctx, final ResultCause cause) {
            // The finished item's cause is not inspected. The next queued item starts, or, when
            // none is left, the timers start and the state becomes RECG.
            boolean nextMedia = false;
            try {
                nextMedia = ctx.startNextMedia();
            } catch (RecognizeMediaException rme) {
                if (rme.getCause() != null && rme.getCause() instanceof TtsOutOfLicenseException) {
                    ctx.closeRecgChannel();
                    ctx.sendRecgFailedAsync(ResultCause.outOfLicense().toString());
                    return Type.IDLE;
                }
            }
            if (nextMedia) {
                return getType();
            }

            ctx.startInputTimers();
            return Type.RECG;
        }

        @Override
        public Type onRecgStarted(final RecognizeClient ctx, final int inputType) {
            // Input began during the prompt, so the media is stopped, and timers wait until its
            // result arrives.
            ctx.stopMediaHandler();
            return Type.WAIT_MEDIA_RESULT_STARTED;
        }

        @Override
        public Type onRecgComplete(final RecognizeClient ctx, final SecureValue recgResult, final String completionCause) {
            ctx.saveRecgResult(recgResult, completionCause, ResultCause.OK());
            ctx.stopMediaHandler();
            return Type.WAIT_MEDIA_RESULT;
        }

        @Override
        public Type onRecgFailed(final RecognizeClient ctx, final String completionCause) {
            ctx.saveRecgFailed(completionCause);
            ctx.stopMediaHandler();
            return Type.WAIT_MEDIA_RESULT;
        }

        @Override
        public Type onStopRecg(final RecognizeClient ctx) {
            // Releases everything now but keeps the intercept result until the stopped handler
            // reports back.
            ctx.saveRecgResult(defaultSecureResult, defaultResult, ResultCause.intercept());
            ctx.stopMediaHandler();
            ctx.closeRecgChannel();
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }

        @Override
        public Type onRecgClosed(final RecognizeClient ctx, int reason) {
            ctx.stopMediaHandler();
            ctx.releaseRtpLeg();
            ctx.releaseLicense();
            ctx.saveRecgResult(defaultSecureResult, defaultResult, ResultCause.hardwareError());
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }
    }

    /**
     * An outcome is saved and the media was stopped; the next media result closes the channel and
     * delivers the outcome.
     */
    private static class WAIT_MEDIA_RESULT_State extends RecgState {

        WAIT_MEDIA_RESULT_State() { super(Type.WAIT_MEDIA_RESULT); }

        @Override
        public Type onMediaResult(final RecognizeClient ctx, final ResultCause cause) {
            ctx.closeRecgChannel();
            ctx.sendSavedRecgResult();
            return Type.IDLE;
        }

        @Override
        public Type onStopRecg(final RecognizeClient ctx) {
            // The saved outcome is kept and not replaced by an intercept result.
            ctx.closeRecgChannel();
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }

        @Override
        public Type onRecgClosed(final RecognizeClient ctx, int reason) {
            ctx.releaseRtpLeg();
            ctx.releaseLicense();
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }
    }

    /**
     * Input has started and the media is stopping; recognition keeps running until an outcome
     * arrives.
     */
    private static class WAIT_MEDIA_RESULT_STARTED_State extends RecgState {

        WAIT_MEDIA_RESULT_STARTED_State() { super(Type.WAIT_MEDIA_RESULT_STARTED); }

        @Override
        public Type onMediaResult(final RecognizeClient ctx, final ResultCause cause) {
            // The media ended before any outcome, so recognition continues with timers running.
            ctx.startInputTimers();
            return Type.RECG;
        }

        @Override
        public Type onRecgComplete(final RecognizeClient ctx, final SecureValue recgResult, final String completionCause) {
            ctx.saveRecgResult(recgResult, completionCause, ResultCause.OK());
            return Type.WAIT_MEDIA_RESULT;
        }

        @Override
        public Type onRecgFailed(final RecognizeClient ctx, final String completionCause) {
            ctx.saveRecgFailed(completionCause);
            return Type.WAIT_MEDIA_RESULT;
        }

        @Override
        public Type onStopRecg(final RecognizeClient ctx) {
            ctx.saveRecgResult(defaultSecureResult, defaultResult, ResultCause.intercept());
            ctx.closeRecgChannel();
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }

        @Override
        public Type onRecgClosed(final RecognizeClient ctx, int reason) {
            ctx.releaseRtpLeg();
            ctx.releaseLicense();
            return Type.WAIT_MEDIA_RESULT_CLOSE;
        }
    }

    /**
     * Channel resources are already released; only the media result is awaited before the saved
     * outcome is sent.
     */
    private static class WAIT_MEDIA_RESULT_CLOSE_State extends RecgState {

        WAIT_MEDIA_RESULT_CLOSE_State() { super(Type.WAIT_MEDIA_RESULT_CLOSE); }

        @Override
        public Type onMediaResult(final RecognizeClient ctx, final ResultCause cause) {
            ctx.sendSavedRecgResult();
            return Type.IDLE;
        }
    }

}
