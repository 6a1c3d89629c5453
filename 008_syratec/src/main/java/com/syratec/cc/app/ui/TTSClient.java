/*
 * Runs a text-to-speech channel for one call as a state machine. Public requests (open, speak,
 * stop, close) and the callbacks from the TTS channel and digit collection each become a message.
 * Each message is handled under one lock by the handler for the current state, and its return
 * value becomes the next state. A speak either plays on its own, or also collects digits on the
 * IVR leg; in that case both the speech end and the digit result must arrive, in either order,
 * before the listener gets a single result. That result is held in a shared field so whichever
 * event comes last can deliver it.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppState;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.tts.interfaces.TtsException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class TTSClient extends ThirdPartyServiceClient<TtsChannel, TTSClient.TTSState.Type> implements TtsChannelListener,
		DigitOperationListener {

	/**
	 * One stateless handler per state, shared by all clients; handlers get the client as ctx, so
	 * all per-call data lives on the client. All eight Type values have an entry, so getHandler
	 * finds a handler for any state set by setState.
	 */
	private final static Map<TTSState.Type, TTSState> states;

	static {
		Map<TTSState.Type, TTSState> init = new ConcurrentHashMap<TTSState.Type, TTSState>();
		init.put(TTSState.Type.IDLE, new IDLE_State());
		init.put(TTSState.Type.OPEN, new OPEN_State());
		init.put(TTSState.Type.SPEAK, new SPEAK_State());
		init.put(TTSState.Type.SPEAK_DIGITS, new SPEAK_DIGITS_State());
		init.put(TTSState.Type.WAIT_SPEAK_COMPLETE, new WAIT_SPEAK_COMPLETE_State());
		init.put(TTSState.Type.WAIT_DIGITS_RESULT, new WAIT_DIGITS_RESULT_State());
		init.put(TTSState.Type.STOPPING, new STOPPING_State());
		init.put(TTSState.Type.CLOSING, new CLOSING_State());
		states = init;
	}

	/**
	 * Copies max digits, termination digits and the clear-buffer flag from the speak params; the
	 * two -1 values and the final true are passed as they stand.
	 */
	private static GetDigitParams createDigitParams(TTSParams ttsParams) {
		return new GetDigitParams(ttsParams.getMaxDigits(), -1, -1,
				ttsParams.getTermDigits(), ttsParams.getClearDigitBuffer(), true);
	}

	/**
	 * Makes onMessage's read of the state, handler call and write of the next state one step, so a
	 * callback cannot interleave with a request.
	 */
	private final ReentrantPriorityLock ttsLock = new ReentrantPriorityLock(2060);

	/**
	 * Passes a null IVR leg, so speak requests on such a client need termination conditions
	 * ignored, because startDigitSpeak uses the IVR leg without a null check.
	 */
	public TTSClient(Long domainID,
			TtsClientService ttsService, AppTCall tCall,
			Executor executor, String logID, TtsAsrLicenseManager ttsAsrLicenseManager) {
		this(domainID, ttsService, tCall, null, executor, logID,ttsAsrLicenseManager);
	}

	public TTSClient(Long domainID,
			TtsClientService ttsService, AppTCall tCall,
			IvrMediaLeg ivrLeg, Executor executor, String logID, TtsAsrLicenseManager ttsAsrLicenseManager) {
		super(domainID, ttsService, tCall, ivrLeg, executor, logID, ttsAsrLicenseManager);
		// A new client has no channel and no license until OPEN_TTS or SPEAK_TTS arrives.
		setState(TTSState.Type.IDLE);
	}

	private void idleRtpLeg() {
		getRtpLeg().bridge(ChannelMediaLeg.BridgeMode.IDLE);
	}

	private ResultCause speakResult = ResultCause.OK(); // saved value for
														// RTPServer error from
														// speak complete event.
														// Use if on speaking
														// state of mixed leg
														// rtp client will
														// received digit result
														// before speak result
														// from tts client.

	private void saveSpeakResult(ResultCause cause) {
		// Handlers that must still wait for a second event store the cause here, and the state
		// that handles that event reports it through sendSavedResult.
		speakResult = cause;
	}

	private void sendSavedResult() {
		notifyListener(speakResult);
	}

	/**
	 * The listener is read into a local before posting, so the task reports to the listener set at
	 * notification time even if a later speak replaces the field. Delivery runs on the executor,
	 * off the caller's thread and outside ttsLock.
	 */
	private void notifyListener(final ResultCause cause) {
		getLog().debug(" - notify listener about result {} ", cause);
		final TTSCallListener listener = ttsListener;
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				listener.onSpeakComplete(cause);
			}
		});
	}

	private TTSCallListener ttsListener;

	/**
	 * Registers this client for channel events before speaking. Digit mode is chosen unless
	 * termination conditions are ignored, and the returned type becomes the next state.
	 */
	private TTSState.Type startSpeak(TTSCallListener listener,
			TTSParams ttsParams) {
		getLog().debug(" - start TTS speak with params {}", ttsParams);
		ttsListener = listener;
		getChannel().setListener(this, false);
		if (!ttsParams.isTermCondIgnored()) {
			return startDigitSpeak(ttsParams);
		} else {
			return startSimpleSpeak(ttsParams);
		}
	}

	/**
	 * The IVR leg, if any, is idled so that only the RTP leg carries the speech. If Speak fails,
	 * the channel, license and RTP leg are released and hardwareError is posted at once, leaving
	 * the client IDLE.
	 */
	private TTSState.Type startSimpleSpeak(TTSParams ttsParams) {
		if (getIvrLeg() != null) {
			getIvrLeg().bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
		}
		getRtpLeg().bridge(ChannelMediaLeg.BridgeMode.TRANSMIT_OR_DUPLEX);
		try {
			getChannel().Speak(ttsParams.getSpeach());
		} catch (TtsException ex) {
			getLog().error(" - Exception on start simple speak. Send hardware error", ex);
			closeTTSChannel();
			releaseRtpLeg();
			notifyListener(ResultCause.hardwareError());
			return TTSState.Type.IDLE;
		}
		return TTSState.Type.SPEAK;
	}

	/**
	 * Digit collection is armed with getDigits before Speak starts. If Speak throws, the channel
	 * is closed, hardwareError is saved and the IVR leg is stopped. The client then goes to
	 * CLOSING, whose digit-result handler releases the RTP leg and reports that saved error.
	 */
	private TTSState.Type startDigitSpeak(TTSParams ttsParams) {
		getIvrLeg().bridge(ChannelMediaLeg.BridgeMode.RECEIVE);
		getRtpLeg()
				.bridge(ChannelMediaLeg.BridgeMode.TRANSMIT_OR_DUPLEX);
		getIvrLeg().getDigits(this,
				createDigitParams(ttsParams));
		try {
			getChannel().Speak(ttsParams.getSpeach());
		} catch (TtsException ex) {
			getLog().error(" - Exception on start speak with termination digits. Wait ivr channel stop. ", ex);
			closeTTSChannel();
			saveSpeakResult(ResultCause
					.hardwareError());
			getIvrLeg().stop();
			return TTSState.Type.CLOSING;
		}
		return TTSState.Type.SPEAK_DIGITS;

	}

	/**
	 * The license is taken first because its paid flag is passed to Open. If the RTP leg has no
	 * channel, the TtsException reaches IDLE_State.onOpenTTS, which releases the license and RTP
	 * leg.
	 */
	private void openTTSChannel() throws TtsException {
		acquireTtsLicense();
		getRtpLeg().bridge(ChannelMediaLeg.BridgeMode.IDLE);
		if (getRtpLeg().getChannel() == null) {
			throw new TtsException("Could not get RTP channel to open TTS");
		}
		setChannel(getTTSService().Open(getDomainID(),
				getRtpLeg().getChannel(),
				getLicense().isPaid()));
	}

	/**
	 * Clears the channel and returns the license; the RTP leg is left for the caller to release.
	 */
	private void closeTTSChannel() {
		getTTSService().Close(getChannel());
		setChannel(null);
		releaseLicense();
	}

	public static class IncorrectTTSClientStateException extends Exception {

		public IncorrectTTSClientStateException(String msg) {
			super(msg);
		}

		public IncorrectTTSClientStateException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

	private enum Msg {
		OPEN_TTS, CLOSE_TTS, STOP_TTS, SPEAK_TTS, TTS_CLOSED, SPEAK_COMPLETE, SPEAK_FAILED, DIGITS_RESULT
	};

	/**
	 * The state changes only when the handler returns normally; on any exception the state is left
	 * as it was. Exceptions other than the two declared types, such as a ClassCastException from
	 * wrong args, are wrapped as TtsException.
	 */
	private void onMessage(Msg msg, Object... args) throws TtsException, IncorrectTTSClientStateException {
		TTSState.Type next = null;
		try {
			ttsLock.lock();
			getLog().debug(" - process {} in state {}", msg, getState());
			switch (msg) {
			case OPEN_TTS:
				next = getHandler().onOpenTTS(this);
				break;
			case STOP_TTS:
				next = getHandler().onStopTTS(this);
				break;
			case SPEAK_TTS:
				next = getHandler().onSpeakTTS(this,
						(TTSCallListener) args[0], (TTSParams) args[1]);
				break;
			case CLOSE_TTS:
				next = getHandler().onCloseTTS(this);
				break;
			case TTS_CLOSED:
				next = getHandler().onTTSClosed(this, (Integer) args[0]);
				break;
			case SPEAK_COMPLETE:
				next = getHandler().onSpeakComplete(this);
				break;
			case SPEAK_FAILED:
				next = getHandler().onSpeakFailed(this);
				break;
			case DIGITS_RESULT:
				next = getHandler().onDigitResult(this,
						(SecureValue) args[0], (ResultCause) args[1]);
				break;
			}
			setState(next);
		} catch (TtsException ex) {
			getLog().warn(" - TtsException on process msg " + msg, ex);
			throw ex;
		} catch (IncorrectTTSClientStateException ex) {
			getLog().warn(" - Incorrect state exception on process msg "
					+ msg, ex);
			throw ex;
		} catch (Throwable ex) {
			getLog().error(" - Unexpected exception on process msg " + msg, ex);
			throw new TtsException("Could not process message " + msg
					+ " in TTS Client", ex);
		} finally {
			ttsLock.unlock();
		}
	}

	/**
	 * Used for close and for asynchronous callbacks: the failure is already logged by onMessage
	 * and then dropped, so an event that the current state does not accept only causes a warning.
	 */
	private void onMessageEx(Msg msg, Object... args) {
		try {
			onMessage(msg, args);
		} catch (TtsException ex) {
		} catch (IncorrectTTSClientStateException ex) {
		}
	}

	private TTSState getHandler() {
		return states.get(getState());
	}

	/**
	 * By default each event throws IncorrectTTSClientStateException; each state overrides only the
	 * events it accepts.
	 */
	abstract static class TTSState extends AppState<TTSState.Type> {

		TTSState(Type type) {
			super(type);
		}

		static enum Type {
			IDLE, OPEN, SPEAK, SPEAK_DIGITS, WAIT_SPEAK_COMPLETE, WAIT_DIGITS_RESULT, STOPPING, CLOSING
		};

		Type onOpenTTS(TTSClient ctx) throws TtsException, IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onOpenTTS");
		}

		Type onSpeakTTS(TTSClient ctx, TTSCallListener listener, TTSParams ttsParams) throws TtsException, IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onSpeakTTS");
		}

		Type onCloseTTS(TTSClient ctx) throws IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onCloseTTS");
		}

		Type onSpeakComplete(TTSClient ctx) throws IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onSpeakComplete");
		}

		Type onSpeakFailed(TTSClient ctx) throws IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onSpeakFailed");
		}

		Type onStopTTS(TTSClient ctx) throws TtsException, IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onStopTTS");
		}

		Type onTTSClosed(TTSClient ctx, int reason) throws IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onTTSClosed");
		}

		Type onDigitResult(TTSClient ctx, SecureValue digits, ResultCause cause) throws IncorrectTTSClientStateException {
			throw new IncorrectTTSClientStateException("onDigitResult");
		}
	}

	/**
	 * No channel is open; OPEN_TTS or SPEAK_TTS opens one.
	 */
	static class IDLE_State extends TTSState {

		IDLE_State() {
			super(Type.IDLE);
		}

		@Override
		public Type onOpenTTS(TTSClient ctx) throws TtsException {
			try {
				ctx.openTTSChannel();
				return Type.OPEN;
			} catch (TtsException ex) {
				ctx.releaseLicense();
				ctx.releaseRtpLeg();
				throw ex;
			} catch (Exception ex) {
				ctx.releaseLicense();
				ctx.releaseRtpLeg();
				throw new TtsException("Could not open TTS", ex);
			}
		}

		@Override
		public Type onSpeakTTS(TTSClient ctx, TTSCallListener listener, TTSParams ttsParams) throws TtsException {
			// Opens first and ignores its OPEN result; startSpeak picks the real next state. If
			// opening throws, no speech is started.
			onOpenTTS(ctx);
			return ctx.startSpeak(listener, ttsParams);
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.getLog().info("Request CLOSE_TTS in INIT state. Do nothing");
			return getType();
		}
	}

	/**
	 * The channel is open and idle between speaks.
	 */
	static class OPEN_State extends TTSState {

		OPEN_State() {
			super(Type.OPEN);
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			return Type.IDLE;
		}

		@Override
		public Type onSpeakTTS(TTSClient ctx, TTSCallListener listener, TTSParams ttsParams) throws TtsException {
			return ctx.startSpeak(listener, ttsParams);
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			ctx.releaseRtpLeg();
			ctx.releaseLicense();
			return Type.IDLE;
		}
	}

	/**
	 * Speech without digit collection; completion, failure, close and channel loss each notify the
	 * listener once.
	 */
	static class SPEAK_State extends TTSState {

		SPEAK_State() {
			super(Type.SPEAK);
		}

		@Override
		public Type onSpeakComplete(TTSClient ctx) {
			ctx.idleRtpLeg();
			ctx.notifyListener(ResultCause.OK());
			return Type.OPEN;
		}

		@Override
		public Type onSpeakFailed(TTSClient ctx) {
			ctx.idleRtpLeg();
			ctx.notifyListener(ResultCause.hardwareError());
			return Type.OPEN;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) throws TtsException {
			// Saving intercept first makes the completion that follows Stop report intercept
			// instead of OK; a failure after Stop still reports hardwareError.
			ctx.saveSpeakResult(ResultCause.intercept());
			ctx.getChannel().Stop();
			return Type.WAIT_SPEAK_COMPLETE;
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			ctx.notifyListener(ResultCause.intercept());
			return Type.IDLE;
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			ctx.releaseRtpLeg();
			ctx.releaseLicense();
			ctx.notifyListener(ResultCause.hardwareError());
			return Type.IDLE;
		}
	}

	/**
	 * Speech has been asked to stop; the completion event reports the saved result.
	 */
	static class WAIT_SPEAK_COMPLETE_State extends TTSState {

		WAIT_SPEAK_COMPLETE_State() {
			super(Type.WAIT_SPEAK_COMPLETE);
		}

		@Override
		public Type onSpeakComplete(TTSClient ctx) {
			ctx.idleRtpLeg();
			ctx.sendSavedResult();
			return Type.OPEN;
		}

		@Override
		public Type onSpeakFailed(TTSClient ctx) {
			ctx.idleRtpLeg();
			ctx.notifyListener(ResultCause.hardwareError());
			return Type.OPEN;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) {
			return getType();
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			ctx.notifyListener(ResultCause.intercept());
			return Type.IDLE;
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			ctx.releaseRtpLeg();
			ctx.releaseLicense();
			ctx.notifyListener(ResultCause.hardwareError());
			return Type.IDLE;
		}
	}

	/**
	 * Speech and digit collection run together. Digits first: speech is stopped, the digit cause
	 * is saved, and WAIT_SPEAK_COMPLETE reports it when speech ends. Speech first: OK is saved,
	 * the IVR leg is stopped, and WAIT_DIGITS_RESULT reports OK when the digit result arrives.
	 */
	static class SPEAK_DIGITS_State extends TTSState {

		SPEAK_DIGITS_State() {
			super(Type.SPEAK_DIGITS);
		}

		@Override
		public Type onDigitResult(TTSClient ctx, SecureValue digits, ResultCause cause) {
			try {
				ctx.getChannel().Stop();
			} catch (TtsException ex) {
				ctx.getLog().error("- exception on stop TTS channel. Close it.", ex);
				ctx.closeTTSChannel();
				ctx.releaseRtpLeg();
				ctx.notifyListener(cause);
				return Type.IDLE;
			}
			ctx.saveSpeakResult(cause);
			return Type.WAIT_SPEAK_COMPLETE;
		}

		@Override
		public Type onSpeakComplete(TTSClient ctx) {
			processSpeakComplete(ctx, ResultCause.OK());
			return Type.WAIT_DIGITS_RESULT;
		}

		@Override
		public Type onSpeakFailed(TTSClient ctx) {
			processSpeakComplete(ctx, ResultCause.hardwareError());
			return Type.WAIT_DIGITS_RESULT;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) {
			// Intercept is saved and the IVR leg is stopped before speech is stopped, so STOPPING
			// waits for both the speech end and the digit result.
			processSpeakComplete(ctx, ResultCause.intercept());
			try {
				ctx.getChannel().Stop();
			} catch (TtsException ex) {
				ctx.getLog().error("- exception on stop TTS channel. Close it.", ex);
				ctx.closeTTSChannel();
				ctx.releaseRtpLeg();
				// With the channel closed, no speech event will come, so CLOSING waits only for
				// the digit result.
				return Type.CLOSING;
			}
			return Type.STOPPING;
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			processSpeakComplete(ctx, ResultCause.intercept());
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			return Type.CLOSING;
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			processSpeakComplete(ctx, ResultCause.hardwareError());
			ctx.releaseRtpLeg();
			ctx.releaseLicense();
			return Type.CLOSING;
		}

		/**
		 * Stopping the IVR leg leaves the digit result as the event the next state waits for.
		 */
		private void processSpeakComplete(TTSClient ctx, ResultCause cause) {
			ctx.saveSpeakResult(cause);
			ctx.getIvrLeg().stop();
		}
	}

	/**
	 * Speech has ended; the cause carried by the digit result is ignored and the saved one is
	 * reported.
	 */
	static class WAIT_DIGITS_RESULT_State extends TTSState {

		WAIT_DIGITS_RESULT_State() {
			super(Type.WAIT_DIGITS_RESULT);
		}

		@Override
		public Type onDigitResult(TTSClient ctx, SecureValue digits, ResultCause cause) {
			ctx.idleRtpLeg();
			ctx.sendSavedResult();
			return Type.OPEN;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) {
			return getType();
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.saveSpeakResult(ResultCause.intercept());
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			return Type.CLOSING;
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			ctx.releaseRtpLeg();
			ctx.releaseLicense();
			ctx.saveSpeakResult(ResultCause.hardwareError());
			return Type.CLOSING;
		}
	}

	/**
	 * Entered after a stop during digit mode with intercept already saved; whichever of the speech
	 * end and the digit result comes first moves the client to the state that waits for the other.
	 */
	static class STOPPING_State extends TTSState {

		STOPPING_State() {
			super(Type.STOPPING);
		}

		@Override
		public Type onDigitResult(TTSClient ctx, SecureValue digits, ResultCause cause) {
			return Type.WAIT_SPEAK_COMPLETE;
		}

		@Override
		public Type onSpeakComplete(TTSClient ctx) {
			return Type.WAIT_DIGITS_RESULT;
		}

		@Override
		public Type onSpeakFailed(TTSClient ctx) {
			// Only a speech failure replaces the saved intercept; a plain completion keeps it.
			ctx.saveSpeakResult(ResultCause.hardwareError());
			return Type.WAIT_DIGITS_RESULT;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) {
			return getType();
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			ctx.closeTTSChannel();
			ctx.releaseRtpLeg();
			return Type.CLOSING;
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			ctx.releaseLicense();
			return Type.CLOSING;
		}
	}

	/**
	 * The channel is closed and only the digit result is still expected; it frees the RTP leg,
	 * reports the saved result and returns to IDLE. Repeated stop, close and channel-closed events
	 * are absorbed.
	 */
	static class CLOSING_State extends TTSState {

		CLOSING_State() {
			super(Type.CLOSING);
		}

		@Override
		public Type onDigitResult(TTSClient ctx, SecureValue digits, ResultCause cause) {
			ctx.releaseRtpLeg();
			ctx.sendSavedResult();
			return Type.IDLE;
		}

		@Override
		public Type onStopTTS(TTSClient ctx) {
			return getType();
		}

		@Override
		public Type onCloseTTS(TTSClient ctx) {
			return getType();
		}

		@Override
		public Type onTTSClosed(TTSClient ctx, int reason) {
			return getType();
		}
	}

	/**
	 * Wraps the state exception so callers of the public requests see only TtsException.
	 */
	public void onOpenTTS() throws TtsException {
		try {
			onMessage(Msg.OPEN_TTS);
		} catch (IncorrectTTSClientStateException ex) {
			throw new TtsException("Could not open tts - incorrect state", ex);
		}
	}

	/**
	 * Never throws, even when closing in a state that rejects it.
	 */
	public void onCloseTTS() {
		onMessageEx(Msg.CLOSE_TTS);
	}

	public void onStopTTS() throws TtsException {
		try {
			onMessage(Msg.STOP_TTS);
		} catch (IncorrectTTSClientStateException ex) {
			throw new TtsException("Could not stop tts - invalid state", ex);
		}
	}

	public void onSpeakTTS(TTSCallListener listener, TTSParams ttsParams) throws TtsException {
		try {
			onMessage(Msg.SPEAK_TTS, listener, ttsParams);
		} catch (IncorrectTTSClientStateException ex) {
			throw new TtsException("Could not speak TTS - invalid state", ex);
		}
	}

	/**
	 * Markers need no action here.
	 */
	@Override
	public void OnSpeakMarker() {
	}

	@Override
	public void OnSpeakComplete() {
		onMessageEx(Msg.SPEAK_COMPLETE);
	}

	@Override
	public void OnSpeakFailed() {
		onMessageEx(Msg.SPEAK_FAILED);
	}

	@Override
	public void OnClosed(int reason) {
		onMessageEx(Msg.TTS_CLOSED, reason);
	}

	@Override
	public void onDigitResult(SecureValue digits, ResultCause cause) {
		onMessageEx(Msg.DIGITS_RESULT, digits, cause);
	}

	/**
	 * A network error on the digit side is handled as a digit result with empty digits and
	 * hardwareError, so it ends digit collection through the same path.
	 */
	@Override
	public void onNetworkError() {
		onDigitResult(SecureValue.create(false, ""), ResultCause.hardwareError());
	}

	/**
	 * Needs no action in any state.
	 */
	@Override
	public void onTransmissionEnded() {
	}

	@Override
	public String toString() {
		return "TTSClient {State:" + getState() + "}";
	}
}
