/*
 * Drives all media on a call's IVR leg as a state machine: playback, digit collection, recording,
 * text-to-speech, speech recognition and music on hold. The current state selects a shared handler
 * from the static states map. Requests and operation results both arrive as AppUIMediaMsg objects
 * through onMessage, which holds mediaLock, lets the message call the matching handler method with
 * this instance as context, and stores the state it returns. Each start method wraps the caller's
 * listener, so every completion is fed into onMessageEx first and only then forwarded to the
 * caller. A queue of MediaParams can run as one packet: each result starts the next item, and
 * MediaListener finally reports a single cause.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.exceptions.IncorrectAppUIMediaStateException;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.RecordUtil;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.OperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsOutOfLicenseException;
import com.syratec.util.NASFile;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

public class AppUIMedia extends AppUIBase {

	/**
	 * One handler instance per state type, filled once by the static initializer and shared by
	 * every AppUIMedia; the handlers keep no per-call data and act on the ctx argument instead.
	 */
	private static final Map<AppUIMediaState.Type, AppUIMediaState> states
		= new ConcurrentHashMap<AppUIMediaState.Type, AppUIMediaState>();

	/**
	 * Serializes onMessage, so requests from callers and results arriving through the listener
	 * wrappers do not run the state machine at the same time.
	 */
	private final ReentrantPriorityLock mediaLock = new ReentrantPriorityLock(2052);
	private final CallCenterService ccs;
	private final org.slf4j.Logger log;
	private final IvrMediaLeg ivrLeg;
	private final Executor executor;
	private final String logID;
	/**
	 * Written only in onMessage while mediaLock is held, and only after the handler returned; a
	 * handler that throws leaves the state unchanged.
	 */
	private AppUIMediaState.Type curState = AppUIMediaState.Type.IDLE;
	/**
	 * Non-null while a TTS session is open; openTTS and closeTTS check it, so both may be called
	 * repeatedly.
	 */
	private TTSClient ttsClient = null;
	/**
	 * Replaced by each startRecg and used by stopRecognize; it is not cleared when recognition
	 * ends.
	 */
	private RecognizeClient recgClient = null;

	/**
	 * Remaining items of the running packet, or null outside packet mode; startMediaProcessing
	 * polls the first item and processNextMedia each later one.
	 */
	private Queue<MediaParams> mediaParams = null;

	//last hold requestor
	private AppTCall.MohPlayer holdRequestor;

	/**
	 * Sets a new role for IVR leg
	 * @param role role
	 */
	public void setIvrRole(IvrMediaLeg.IvrRole role) {
		ivrLeg.setIvrRole(role);
	}

	public AppUIMedia(CallCenterService ccs, Executor executor, AppTCall tCall, String logID) {
		super(tCall);
		this.ccs = ccs;
		this.executor = executor;
		this.log = PrefixLoggerFactory.getLogger(getClass().getName() + "." + ccs.getDomainId(), logID);
		this.logID = logID;

		// The IVR leg is created once per instance; states bridge, stop or release it, but the
		// final field is never replaced.
		this.ivrLeg = getAppTCall().createIvrLeg();

	}

	/**
	 * Returns the shared handler for curState; reads curState without taking mediaLock.
	 */
	AppUIMediaState getState(){
		return states.get(curState);
	}

	/**
	 * An IncorrectAppUIMediaStateException from a handler, such as the empty-queue error of
	 * startMediaProcessing, reaches the caller as IncorrectCallStateException naming the message
	 * type and current state; TtsException passes through unchanged.
	 */
	public void onMessage(AppUIMediaMsg msg) throws TtsException, IncorrectCallStateException{

		try {
			mediaLock.lock();

			log.info(" - process {} in state {}", msg.getType(), curState);
			AppUIMediaState handler = states.get(curState);
			// processMsg picks the handler method that matches the message type and returns the
			// next state.
			AppUIMediaState.Type nextState = msg.processMsg(handler, this);
			log.info(" - {}-->{}", curState, nextState);
			curState = nextState;

		} catch(IncorrectAppUIMediaStateException ex){
			log.warn(" - Exception ", ex);
			throw new IncorrectCallStateException("AppUIMedia: could not process " + msg.getType() + " in state " + curState);
		}
		finally {
			mediaLock.unlock();
		}
	}

	/**
	 * Used by the listener wrappers, which run inside operation callbacks and have no caller to
	 * rethrow to: failures are only logged, and the wrapper still forwards the result to its
	 * delegate.
	 */
	public void onMessageEx(AppUIMediaMsg msg) {
		try{
			onMessage(msg);
		} catch(TtsException ex){
			log.error(" - TTSException: ", ex);
		} catch(IncorrectCallStateException ex){
			log.error(" - IncorrectCallStateException: ", ex);
		}
	}

	/**
	 * An open session is reused. On any failure ttsClient is reset to null so a later call starts
	 * again, and non-TTS exceptions are wrapped in TtsException so callers handle one type.
	 */
	private void openTTS() throws TtsException {
		if (ttsClient != null) {
			log.info(" - TTS session already opened - don't open again");
			return;
		}

		try{
			ttsClient = new TTSClient(ccs.getDomainId(), ccs.getTtsClientService(), getAppTCall(), ivrLeg, executor, logID, ccs.getCallManager().getTtsAsrLicenseManager());
			ttsClient.onOpenTTS();

		} catch (TtsException ex){
			log.debug(" - Got tts exception", ex);
			ttsClient = null;
			throw ex;

		} catch(Exception ex){
			ttsClient = null;
			log.warn(" - Exception on open TTS session", ex);
			throw new TtsException("Could not open TTS", ex);
		}
	}

	/**
	 * Does nothing when no session is open, so stop handlers call it unconditionally.
	 */
	private void closeTTS(){
		log.debug(" - On close TTS: {}", ttsClient);
		if (ttsClient != null) {
			ttsClient.onCloseTTS();
			ttsClient = null;
		}
	}

	/**
	 * An open TTS session is closed before recognition starts. A new RecognizeClient is created
	 * for every start, and the listener is wrapped so completion reaches the state machine as a
	 * recognition-complete message.
	 */
	private void startRecg(RecognizerListener listener, RecognizeParams params) throws TtsException {
		if (ttsClient != null) {
			log.debug(" - TTSSession is open on start recognize. Force close it");
			closeTTS();
		}

		try{
			ivrLeg.bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
			recgClient = new RecognizeClient(ccs.getDomainId(), ccs.getTtsClientService(), getAppTCall(), ivrLeg, executor, logID, ccs.getCallManager().getTtsAsrLicenseManager());
			recgClient.onStartRecg(new RecgListener(listener), params);

		} catch (TtsException ex) {
			throw ex;

		} catch (Exception ex) {
			log.warn(" - Exception on start recognize ", ex);
			throw new TtsException("Exception on start recognize", ex);
		}

	}

	/**
	 * Listener given to every item of a packet. Per-item results are ignored until
	 * stopPacketProcessing stores a final cause; the next result callback then passes it to the
	 * MediaResultListener. This works because each wrapper runs onMessageEx, which may store the
	 * cause, before calling this listener.
	 */
	private static class MediaListener implements PlayOperationListener, DigitOperationListener, TTSCallListener {

		private MediaResultListener delegate;
		private ResultCause cause = null;
		void sendMediaResult(ResultCause cause){
			this.cause = cause;
		}

		MediaListener(MediaResultListener delegate){
			this.delegate = delegate;
		}

		private void checkSendMediaResult(){
			if(cause != null){
				delegate.onMediaResult(cause);
			}
		}

		@Override public void onPlayResult(Long playTime, ResultCause cause) {
			checkSendMediaResult();
		}

		/**
		 * The play and digit wrappers turn a network error into a hardware-error result, so the
		 * final cause still arrives through onPlayResult or onDigitResult.
		 */
		@Override public void onNetworkError() {}
		@Override public void onTransmissionEnded() {}


		@Override public void onDigitResult(SecureValue digits, ResultCause cause) {
			checkSendMediaResult();
		}

		@Override public void onSpeakComplete(ResultCause cause) {
			checkSendMediaResult();
		}
	}

	/**
	 * Base for the play, digit and record wrappers; forwards the two connection events to the
	 * caller's listener and skips them when the delegate is null.
	 */
	class Listener<L extends OperationListener> implements OperationListener {

		private L delegate;
		Listener(L delegate){
			this.delegate = delegate;
		}

		@Override public void onNetworkError() {
			if(delegate != null) delegate.onNetworkError();
		}

		@Override public void onTransmissionEnded() {
			if(delegate != null) delegate.onTransmissionEnded();
		}

		protected L getDelegate(){
			return delegate;
		}
	}

	private class PlayListener extends Listener<PlayOperationListener> implements PlayOperationListener {

		PlayListener(PlayOperationListener delegate) {
			super(delegate);
		}

		@Override
		public void onPlayResult(Long playTime, ResultCause cause) {
			log.debug(" - On play result({},{})", playTime, cause);
			onMessageEx(AppUIMediaMsg.playResultMsg(playTime, cause));
			getDelegate().onPlayResult(playTime, cause);
		}

		@Override
		public void onNetworkError() {
			// A network error is reported as a play of length 0 with a hardware-error cause, so
			// the state machine handles it like an ordinary result before the delegate hears that
			// transmission ended.
			onPlayResult(new Long(0), ResultCause.hardwareError());
			onTransmissionEnded();
		}
	}

	private class DigitListener extends Listener<DigitOperationListener> implements DigitOperationListener {

		DigitListener(DigitOperationListener delegate) {
			super(delegate);
		}

		@Override
		public void onDigitResult(SecureValue digits, ResultCause cause) {
			log.debug(" - onDigitResult({},{})", digits, cause);
			onMessageEx(AppUIMediaMsg.getDigitsResultMsg(digits, cause));
			getDelegate().onDigitResult(digits, cause);
		}

		@Override
		public void onNetworkError() {
			// Same pattern for digits: a placeholder digit value with a hardware-error cause goes
			// through the normal result path first.
			onDigitResult(SecureValue.create(false,""), ResultCause.hardwareError());
			onTransmissionEnded();
		}
	}

	private class RecordListener extends Listener<RecordOperationListener> implements RecordOperationListener {
		final NASFile file;
		RecordListener(RecordOperationListener delegate, NASFile file) {
			super(delegate);
			this.file = file;
		}

		@Override
		public void onRecordResult(RecordResultCause cause) {
			log.debug(" - onRecordResult({})", cause);
			// Add file object to cause if the client did not pass it
			RecordResultCause result = (cause.getFile() == null) ? new RecordResultCause(cause, file) : cause;
			onMessageEx(AppUIMediaMsg.recordResultMsg(result));
			getDelegate().onRecordResult(result);
		}

		@Override
		public void onNetworkError() {
			// A network error becomes a record result built from a fixed code, then
			// onTransmissionEnded.
			onRecordResult(new RecordResultCause(-2));
			onTransmissionEnded();
		}
	}

	private class TTSListener implements TTSCallListener {

		private TTSCallListener delegate;

		TTSListener(TTSCallListener delegate){
			this.delegate = delegate;
		}

		@Override
		public void onSpeakComplete(ResultCause cause) {
			log.debug(" - onTTSSpeakComplete({})", cause);
			// The state machine sees completion before the caller, so a packet's final cause is
			// already stored when the delegate is called.
			onMessageEx(AppUIMediaMsg.ttsSpeakComplete(cause));
			delegate.onSpeakComplete(cause);
		}
	}

	private class RecgListener implements RecognizerListener {

		private RecognizerListener delegate;

		RecgListener(RecognizerListener delegate){
			this.delegate = delegate;
		}

		@Override
		public void onRecognizeResult(SecureValue recgResult, String completionCause, ResultCause cause) {
			log.debug(" - onRecognizeResult({},{},{})", new Object[]{recgResult,completionCause,cause});
			onMessageEx(AppUIMediaMsg.recgCompleteMsg(cause));
			delegate.onRecognizeResult(recgResult, completionCause, cause);
		}

		@Override
		public void onRecognizeFailed(String completionCause) {
			// A failed recognition reaches the state machine as a completion with a hardware-error
			// cause, while the caller still receives onRecognizeFailed with the original
			// completion cause.
			onMessageEx(AppUIMediaMsg.recgCompleteMsg(ResultCause.hardwareError()));
			delegate.onRecognizeFailed(completionCause);
		}
	}

	/**
	 * Each start method sets the bridge mode its operation needs before issuing it on ivrLeg:
	 * DUPLEX for play and record, RECEIVE_OR_DUPLEX for plain digit collection, RECEIVE while
	 * music on hold plays.
	 */
	private void startPlay(PlayOperationListener listener, PlayParams params){
		log.debug(" - Start play with params {}", params);
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.DUPLEX);
		ivrLeg.play(new PlayListener(listener), params);
	}

	private void startGetDigits(DigitOperationListener listener, GetDigitParams params){
		log.debug(" - Start get digits with params {}", params);
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.RECEIVE_OR_DUPLEX);
		ivrLeg.getDigits(new DigitListener(listener), params);
	}

	private void startGetDigitsWithMOH(DigitOperationListener listener, GetDigitParams params) {
		log.debug(" - Start get digits MOH with params {}", params);
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.RECEIVE);
		ivrLeg.getDigits(new DigitListener(listener), params);
	}

	private void startRecord(RecordOperationListener listener, RecordingParams params) {
		log.debug(" - Start record with params {}", params);
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.DUPLEX);
		AppTCall tCall = getAppTCall();
		// The NAS file is resolved here from the requested base name and kept in the
		// RecordListener for the result.
		NASFile file = tCall.getNasFileForRecording(params.getBaseName(), null);
		RecordParams recParams = RecordUtil.getRecordParams(params, file);
		ivrLeg.record(new RecordListener(listener, file), recParams);
	}

	/**
	 * Needs an open session, because ttsClient is used without a check; both callers run openTTS
	 * first. When termination conditions apply, the leg is bridged RECEIVE; when they are ignored,
	 * it is set IDLE, and only if already allocated.
	 */
	private void speakTTS(TTSCallListener listener, TTSParams  params) throws TtsException {
		log.debug(" - Start speak TTS params {}", params);
		if(!params.isTermCondIgnored()) {
			ivrLeg.bridge(ChannelMediaLeg.BridgeMode.RECEIVE);
		}
		else {
			ivrLeg.bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
		}

		try{
			ttsClient.onSpeakTTS(new TTSListener(listener), params);
		} catch (TtsException ex) {
			throw ex;
		}
	}


	/**
	 * Does nothing without a session; SPEAK stays the state until speak completion arrives.
	 */
	private void stopTTS() throws TtsException{
		if(ttsClient != null) ttsClient.onStopTTS();
	}

	private void stopIvr(){
		ivrLeg.stop();
	}

	private void idleIvr(){
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.IDLE);
	}

	private void releaseIvr() {
		ivrLeg.release();
	}

	/**
	 * Keeps the holder returned by playMoh, which stopPlayMOH passes back; a later playMoh call
	 * overwrites it.
	 */
	private void playPureMOH(Object requestor){
		ivrLeg.bridgeIfAllocated(ChannelMediaLeg.BridgeMode.RECEIVE);
		this.holdRequestor = getAppTCall().playMoh(requestor);
	}

	private void stopPlayMOH() {
		getAppTCall().stopMoh(holdRequestor);
	}

	/**
	 * Called only from DIGITS while digit collection runs; unlike playPureMOH it bridges the leg
	 * unconditionally.
	 */
	private void playMOHWithDigits(Object requestor) {
		ivrLeg.bridge(ChannelMediaLeg.BridgeMode.RECEIVE);
		this.holdRequestor = getAppTCall().playMoh(requestor);
	}

	/**
	 * recgClient was set by the startRecg that led into RECG, the only state that calls this.
	 */
	private void stopRecognize(){
		recgClient.onStopRecg();
	}


	static{

		// Four wait states reuse STOPPING_State under their own type; WAIT_RECG_COMPLETE uses a
		// subclass that also handles recognition completion.
		states.put(AppUIMediaState.Type.IDLE, new AppUIMedia.IDLE_State());
		//play media state
		states.put(AppUIMediaState.Type.PLAY,  new AppUIMedia.PLAY_State());
		states.put(AppUIMediaState.Type.WAIT_PLAY_RESULT, new AppUIMedia.STOPPING_State(AppUIMediaState.Type.WAIT_PLAY_RESULT));

		//digits state
		states.put(AppUIMediaState.Type.DIGITS, new AppUIMedia.DIGITS_State());
		states.put(AppUIMediaState.Type.WAIT_DIGITS_RESULT, new AppUIMedia.STOPPING_State(AppUIMediaState.Type.WAIT_DIGITS_RESULT));

		//record state
		states.put(AppUIMediaState.Type.RECORD, new AppUIMedia.RECORD_State());
		states.put(AppUIMediaState.Type.WAIT_RECORD_RESULT, new AppUIMedia.STOPPING_State(AppUIMediaState.Type.WAIT_RECORD_RESULT));

		//moh state
		states.put(AppUIMediaState.Type.PLAY_MOH, new AppUIMedia.PLAY_MOH_State());
		states.put(AppUIMediaState.Type.PLAY_MOH_DIGITS, new AppUIMedia.PLAY_MOH_DIGITS_State());

		//tts state
		states.put(AppUIMediaState.Type.SPEAK, new AppUIMedia.SPEAK_State());
		states.put(AppUIMediaState.Type.WAIT_SPEAK_COMPLETE, new AppUIMedia.STOPPING_State(AppUIMediaState.Type.WAIT_SPEAK_COMPLETE));

		//recg state
		states.put(AppUIMediaState.Type.RECG, new AppUIMedia.RECG_State());
		states.put(AppUIMediaState.Type.WAIT_RECG_COMPLETE, new AppUIMedia.WAIT_RECG_COMPLETE_State());

	}

	/**
	 * Listener and queue are set before the first item starts, because processParams passes
	 * mediaListener on. If starting throws, the finally clears both, so isPacketProcessing is
	 * false and onMessage keeps the old state. An empty queue is rejected.
	 */
	private AppUIMediaState.Type startMediaProcessing(MediaResultListener listener, Queue<MediaParams> params) throws TtsException,IncorrectAppUIMediaStateException {
		log.debug(" - Play media: {}", params);
		mediaParams = params;
		mediaListener = new MediaListener(listener);

		MediaParams media = mediaParams.poll();
		if(media != null){
			boolean started = false;
			try{
				AppUIMediaState.Type next = processParams(media);
				started = true;
				return next;
			} finally {
				if(!started){
					mediaListener = null;
					mediaParams = null;
				}
			}
		}
		else {
			throw new IncorrectAppUIMediaStateException("Queue of media params is empty");
		}
	}


	/**
	 * Packets accept only PLAY, GET_DIGITS and TTS items; any other type throws. A TTS item opens
	 * the session first, reusing one that is already open.
	 */
	private AppUIMediaState.Type processParams(MediaParams media) throws TtsException, IncorrectAppUIMediaStateException {
		switch(media.getType()){
			case PLAY:
				startPlay(mediaListener, (PlayParams)media);
				return AppUIMediaState.Type.PLAY;
			case GET_DIGITS:
				startGetDigits(mediaListener, (GetDigitParams)media);
				return AppUIMediaState.Type.DIGITS;
			case TTS:
				openTTS();
				speakTTS(mediaListener, (TTSParams)media);
				return AppUIMediaState.Type.SPEAK;
			default: throw new IncorrectAppUIMediaStateException("Could not process media by " + media.getType() + " in packet mode");
		}
	}

	/**
	 * Result codes 0 and 4 let a packet continue; every other code ends it, e.g. code 3 after the
	 * first of three items stops the packet and reports 3.
	 */
	private static boolean isTerminationCause(ResultCause cause){
		return cause.getCause() != 0 && cause.getCause() != 4;
	}


	/**
	 * Example with queue [play, TTS]: a play result with code 0 polls the TTS item, opens TTS,
	 * starts speaking and returns SPEAK; its completion with code 0 finds the queue empty, so that
	 * cause is reported and the state becomes IDLE. The next item is polled before the cause is
	 * checked. A failure to start it ends the packet with outOfLicense, ttsError or hardwareError.
	 */
	private AppUIMediaState.Type processNextMedia(ResultCause cause){
		MediaParams media = mediaParams.poll();
		if( ! isTerminationCause(cause) && media != null ){
			try{
				return processParams(media);
			} catch(TtsOutOfLicenseException ex) {
				log.warn(" - TtsOutOfLicenceException on start play next media "  + media, ex);
				stopPacketProcessing(ResultCause.outOfLicense());
			} catch(TtsException ex){
				log.warn(" - TtsException on start play next media "  + media, ex);
				stopPacketProcessing(ResultCause.ttsError());
			} catch(Exception ex){
				log.warn(" - Exception on start play next media "  + media, ex);
				stopPacketProcessing(ResultCause.hardwareError());
			}

			return AppUIMediaState.Type.IDLE;
		}
		else {
			stopPacketProcessing(cause);
			return AppUIMediaState.Type.IDLE;
		}
	}

	/**
	 * Outside packet mode this does nothing. Otherwise it only stores the cause; MediaListener
	 * delivers it when the wrapper of the current operation forwards its result right after
	 * onMessageEx returns. Clearing both fields ends packet mode.
	 */
	private void stopPacketProcessing(ResultCause cause){
		log.debug(" - Stop packet processing with cause {}", cause);
		if(mediaListener != null){
			mediaListener.sendMediaResult(cause);
			mediaListener = null;
			mediaParams = null;
		}
	}

	private boolean isPacketProcessing(){
		return (mediaListener != null);
	}


	/**
	 * Set when a packet starts; cleared by stopPacketProcessing or a failed first start.
	 * isPacketProcessing tests only this field.
	 */
	private MediaListener mediaListener = null;
	/**
	 * Starts every kind of operation; opening or closing TTS keeps the state IDLE.
	 */
	static class IDLE_State extends AppUIMediaState {

		IDLE_State() {
			super(AppUIMediaState.Type.IDLE);
		}

		@Override public AppUIMediaState.Type onPlayMedia(AppUIMedia ctx, MediaResultListener listener, Queue<MediaParams> params) throws TtsException, IncorrectAppUIMediaStateException {
			return ctx.startMediaProcessing(listener, params);
		}

		@Override public AppUIMediaState.Type onPlay(AppUIMedia ctx, PlayOperationListener listener, PlayParams params) {
			ctx.startPlay(listener, params);
			return AppUIMediaState.Type.PLAY;
		}

		@Override public AppUIMediaState.Type onGetDigits(AppUIMedia ctx, DigitOperationListener listener, GetDigitParams params) {
			ctx.startGetDigits(listener, params);
			return AppUIMediaState.Type.DIGITS;
		}

		@Override public AppUIMediaState.Type onRecord(AppUIMedia ctx, RecordOperationListener listener, RecordingParams params) {
			ctx.startRecord(listener, params);
			return AppUIMediaState.Type.RECORD;
		}

		@Override public AppUIMediaState.Type onOpenTTS(AppUIMedia ctx) throws TtsException {
			ctx.openTTS();
			return getType();
		}

		@Override public AppUIMediaState.Type onSpeakTTS(AppUIMedia ctx, TTSCallListener listener, TTSParams params) throws TtsException {
			ctx.openTTS();
			ctx.speakTTS(listener, params);
			return AppUIMediaState.Type.SPEAK;
		}

		@Override public AppUIMediaState.Type onStartRecg(AppUIMedia ctx, RecognizerListener listener, RecognizeParams params) throws TtsException{
			ctx.startRecg(listener, params);
			return AppUIMediaState.Type.RECG;
		}

		/**
		 * Stop in IDLE closes TTS and releases the IVR leg, which a normal completion leaves
		 * allocated.
		 */
		@Override public AppUIMediaState.Type onStop(AppUIMedia ctx) {
			ctx.closeTTS();
			ctx.releaseIvr();
			return getType();
		}

		@Override public AppUIMediaState.Type onCloseTTS(AppUIMedia ctx) {
			ctx.closeTTS();
			return getType();
		}

		@Override public AppUIMediaState.Type onPlayMOH(AppUIMedia ctx, Object requestor) {
			ctx.playPureMOH(requestor);
			return AppUIMediaState.Type.PLAY_MOH;
		}
	}

	/**
	 * Shared base for PLAY, DIGITS, RECORD and SPEAK.
	 */
	static abstract class MediaState extends AppUIMediaState {

		MediaState(AppUIMediaState.Type type) {
			super(type);
		}


		/**
		 * Outside packet mode a result just returns to IDLE without releasing the leg; inside it
		 * the next item may start.
		 */
		protected AppUIMediaState.Type processResult(AppUIMedia ctx, ResultCause cause){
			if(ctx.isPacketProcessing()){
				return ctx.processNextMedia(cause);
			}
			else{
				return AppUIMediaState.Type.IDLE;
			}
		}

		/**
		 * Stop closes any TTS session, stops the running IVR operation and idles the bridge. The
		 * operation's result still arrives later, so the subclass names the wait state that
		 * receives it.
		 */
		@Override public AppUIMediaState.Type onStop(AppUIMedia ctx) {
			ctx.closeTTS();
			ctx.stopIvr();
			ctx.idleIvr();
			return onStopEx();
		}

		protected abstract AppUIMediaState.Type onStopEx();

	}



	/**
	 * Wait state after a stop: any result releases the IVR leg, ends a running packet with that
	 * cause and returns to IDLE; further stops are ignored.
	 */
	static class STOPPING_State extends AppUIMediaState {

		STOPPING_State(AppUIMediaState.Type type) {
			super(type);
		}

		@Override public AppUIMediaState.Type onPlayResult(AppUIMedia ctx, Long playTime, ResultCause cause) {
			return processResult(ctx, cause);
		}

		@Override public AppUIMediaState.Type onRecordResult(AppUIMedia ctx, ResultCause cause) {
			return processResult(ctx, cause);
		}

		@Override public AppUIMediaState.Type onDigitResult(AppUIMedia ctx, SecureValue digits, ResultCause cause) {
			return processResult(ctx, cause);
		}

		@Override public AppUIMediaState.Type onSpeakComplete(AppUIMedia ctx, ResultCause cause) {
			return processResult(ctx, cause);
		}

		private AppUIMediaState.Type processResult(AppUIMedia ctx, ResultCause cause){
			ctx.releaseIvr();
			ctx.stopPacketProcessing(cause);
			return AppUIMediaState.Type.IDLE;
		}

		@Override public AppUIMediaState.Type onStop(AppUIMedia ctx){
			return getType();
		}
	}

	static class PLAY_State extends MediaState {

		PLAY_State() {
			super(AppUIMediaState.Type.PLAY);
		}

		@Override public AppUIMediaState.Type onPlayResult(AppUIMedia ctx, Long playTime, ResultCause cause) {
			return processResult(ctx, cause);
		}

		@Override protected AppUIMediaState.Type onStopEx() {
			return AppUIMediaState.Type.WAIT_PLAY_RESULT;
		}
	}

	static class DIGITS_State extends MediaState{

		DIGITS_State() {
			super(AppUIMediaState.Type.DIGITS);
		}

		@Override public AppUIMediaState.Type onDigitResult(AppUIMedia ctx, SecureValue digits, ResultCause cause) {
			return processResult(ctx, cause);
		}

		/**
		 * Music on hold started during digit collection moves to PLAY_MOH_DIGITS while the digit
		 * operation keeps running.
		 */
		@Override public AppUIMediaState.Type onPlayMOH(AppUIMedia ctx, Object requestor) {
			ctx.playMOHWithDigits(requestor);
			return AppUIMediaState.Type.PLAY_MOH_DIGITS;
		}

		@Override public AppUIMediaState.Type onStopEx() {
			return Type.WAIT_DIGITS_RESULT;
		}
	}



	static class RECORD_State extends MediaState{
		RECORD_State() {
			super(Type.RECORD);
		}

		@Override public Type onRecordResult(AppUIMedia ctx, ResultCause cause) {
			return processResult(ctx, cause);
		}

		@Override protected Type onStopEx() {
			return Type.WAIT_RECORD_RESULT;
		}
	}



	//------ MOH media processing ---------
	static class PLAY_MOH_State extends AppUIMediaState{

		PLAY_MOH_State() {
			super(Type.PLAY_MOH);
		}

		/**
		 * Digits during hold use a RECEIVE bridge and move to PLAY_MOH_DIGITS.
		 */
		@Override public Type onGetDigits(AppUIMedia ctx, DigitOperationListener listener, GetDigitParams params) {
			ctx.startGetDigitsWithMOH(listener, params);
			return Type.PLAY_MOH_DIGITS;
		}

		/**
		 * Ends hold: stops the music and releases the leg.
		 */
		@Override public Type onStop(AppUIMedia ctx) {
			ctx.stopPlayMOH();
			ctx.releaseIvr();
			return AppUIMediaState.Type.IDLE;
		}
	}

	static class PLAY_MOH_DIGITS_State extends AppUIMediaState{

		PLAY_MOH_DIGITS_State() {
			super(AppUIMediaState.Type.PLAY_MOH_DIGITS);
		}

		/**
		 * Stop halts digits and music, then waits in WAIT_DIGITS_RESULT, whose result handler
		 * releases the leg.
		 */
		@Override public Type onStop(AppUIMedia ctx) {
			ctx.stopIvr();
			ctx.stopPlayMOH();
			ctx.idleIvr();
			return Type.WAIT_DIGITS_RESULT;
		}

		/**
		 * A digit result during hold returns to PLAY_MOH because the music keeps playing;
		 * stopPacketProcessing does nothing unless a packet runs.
		 */
		@Override public Type onDigitResult(AppUIMedia ctx, SecureValue digits, ResultCause cause) {
			ctx.stopPacketProcessing(cause);
			return Type.PLAY_MOH;
		}
	}



	static class SPEAK_State extends MediaState {

		SPEAK_State() {
			super(AppUIMediaState.Type.SPEAK);
		}

		/**
		 * Closing or stopping TTS while speaking keeps SPEAK; the state changes only when speak
		 * completion arrives.
		 */
		@Override public AppUIMediaState.Type onCloseTTS(AppUIMedia ctx) {
			ctx.closeTTS();
			return getType();
		}

		@Override public Type onStopTTS(AppUIMedia ctx) throws TtsException {
			ctx.stopTTS();
			return getType();
		}

		/**
		 * Unlike the other media states, stop here does not call stopIvr: it closes TTS and idles
		 * the bridge, then waits for speak completion.
		 */
		@Override public AppUIMediaState.Type onStop(AppUIMedia ctx) {
			ctx.closeTTS();
			ctx.idleIvr();
			return onStopEx();
		}

		@Override protected AppUIMediaState.Type onStopEx() {
			return Type.WAIT_SPEAK_COMPLETE;
		}

		/**
		 * The session closes before processResult, so a following TTS item in a packet opens a
		 * fresh one.
		 */
		@Override public Type onSpeakComplete(AppUIMedia ctx, ResultCause cause) {
			ctx.closeTTS();
			return processResult(ctx, cause);
		}
	}

	/**
	 * Not a MediaState: recognition never runs inside a packet and stop goes straight to its own
	 * wait state.
	 */
	static class RECG_State extends AppUIMediaState{

		RECG_State(){
			super(Type.RECG);
		}

		@Override public Type onStop(AppUIMedia ctx) {
			ctx.stopRecognize();
			ctx.idleIvr();
			return Type.WAIT_RECG_COMPLETE;
		}

		/**
		 * Normal completion returns to IDLE without releasing the leg or touching packet state.
		 */
		@Override public Type onRecgComplete(AppUIMedia ctx, ResultCause cause) {
			return Type.IDLE;
		}
	}

	/**
	 * Inherits the STOPPING_State handling of other results and of repeated stops; recognition
	 * completion also closes any TTS session and releases the leg.
	 */
	static class WAIT_RECG_COMPLETE_State extends STOPPING_State{

		WAIT_RECG_COMPLETE_State(){
			super(Type.WAIT_RECG_COMPLETE);
		}

		@Override public Type onRecgComplete(AppUIMedia ctx, ResultCause cause) {
			ctx.closeTTS();
			ctx.releaseIvr();
			return Type.IDLE;
		}
	}

	/**
	 * Empty: media state does not react to active-call changes or leg events and changes only
	 * through onMessage.
	 */
	@Override
	public void onChangeAcitveTCall() {
	}

	@Override
	public void onLegMessage(AppLegMsg.Type type) {
	}

	@Override
	public void onLegStateChanged(AppLegState.Type legState) {
	}

}
