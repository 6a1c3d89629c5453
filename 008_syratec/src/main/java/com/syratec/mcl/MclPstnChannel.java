/*
 * Drives one telephone call leg through the MCL API as a state machine. Public calls such as dial,
 * acceptIncomingCall, onIncomingCall, hangUp and rejectIncomingCall take the channel lock and hand
 * an internal event to the current ChannelState's handler. MCL call events arrive through
 * mclDialEventHandler, which checks the call id and diverts DTMF before handing the rest to the
 * same handler. Each handler returns the next state, which is stored in fsm, and timers scheduled
 * on fsm come back later as events. Results reach the dial listener, answer listener, network
 * listeners and MclChannelListener subscribers on the executor. The same object also handles
 * bridging to another PSTN channel, conferences and tone playback.
 */
package com.syratec.mcl;

import static com.syratec.mcl.MclPstnChannel.ChannelState.*;

import com.syratec.concurrent.SyncResultListener;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.mcl.MclChannelListener.MclChannelEvent;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclApi.MclRejectCause;
import com.syratec.mcl.api.MclApi.MclSilenceCause;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.api.MclListener;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialEvent;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.jsip.impl.JSipImpl;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Multimap;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jboss.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public entry points take lock through lock() before touching the fsm or call fields, so MCL
 * callbacks and API calls on one channel run one at a time.
 */
public class MclPstnChannel extends MclPstnChannelExtra implements MclChannel, MclContext {
	final static Logger log = Logger.getLogger(MclPstnChannel.class);

	private static final String VERINT_DS_HEADER = "X-Verint-DataSourceName";
	private static final String DATA_SOURCE_HEADER = "verintDataSource";

	/**
	 * Reentrant, so a method holding it can call another locking method such as getCallId() from
	 * bridge().
	 */
	Lock lock = new ReentrantLock();
	final ExecutorService executor;
	final MclApi api;
	final MclChannelService cs;
	/**
	 * Passed to api.dial on the non-station path; the station constructor sets it to null.
	 */
	final String connectingCallID;
	String group;
	DialParams dialParams;
	DialOperationListener dialListener;
	/**
	 * Id under which MCL delivers this call's events. It is empty until the first constructor
	 * copies it from the JSON or dial() registers a listener. sendHangup does nothing while it is
	 * empty.
	 */
	String callEvenId = "";
	String callId = "";
	String confEventId = "";
	/**
	 * MCL_EVENT carries a JSON object into onMclEvent. The other events come from API calls or fsm
	 * timers and go to onVccEvent.
	 */
	enum Event {
		INTERNAL_DIAL_TIMEOUT,
		CALL_INIT_TIMEOUT,
		HANGUP,
		INBOUND_CALL,
		ANSWER,
		ANALYZE_TIMEOUT,
		MCL_EVENT
	}
	/**
	 * Timeouts in milliseconds, read from system properties with defaults. acceptIncomingCall
	 * waits twice CALL_INIT_TIMEOUT, which is 8000 ms by default.
	 */
	static int CALL_INIT_TIMEOUT = 		 PropUtil.getSystemPropertyInt("com.syratec.mcl.callInitTimeout", 4000);
	/**
	 * Added to the dial timeout for the outer timer, for example 60000 + 10000 = 70000 ms with the
	 * defaults.
	 */
	static int INTERNAL_DIAL_TIMEOUT_EXTRA = PropUtil.getSystemPropertyInt("com.syratec.mcl.callDialTimeoutExtra", 10000);
	/**
	 * Tone wait bound: playLoginTonesSync waits this plus 1000 ms, 2500 ms by default.
	 */
	static int LOGIN_TONES_DURATION = PropUtil.getSystemPropertyInt("com.syratec.mcl.loginTonesDuration", 1500);

	/**
	 * Non-null only for channels made by the station constructor. It switches dial() to
	 * connectUserStation and makes processAnswer skip answer-machine analysis.
	 */
	String stationId = null;
	final Long agentId;
	final MclFsm<MclPstnChannel, Event, MclJsonObject, PstnChannelState> fsm ;
	/**
	 * Volatile because getLocalAddress reads it without taking the lock.
	 */
	volatile InetSocketAddress localAddress = null;
	final String vccUrl;
	final Set<MclIvrChannel> ivrs = new HashSet<>();
	/**
	 * One listener set per event, created on the first subscribe for that event.
	 */
	final Map<MclChannelEvent, Collection<MclChannelListener>> mclListeners = new EnumMap<>(MclChannelEvent.class);

	/**
	 * Set by acceptIncomingCall. While it is non-null, the synchronous acceptIncomingCall returns
	 * 1 at once. Only releaseResources clears it.
	 */
	Consumer<Boolean> answerListener;
	String ani;
	String dnis;
	String region = "";


	/**
	 * Stays null unless rejectIncomingCall sets it; sendHangup passes it to api.hangup.
	 */
	MclRejectCause hangupCause = null;
	/**
	 * Builds an inbound channel from an MCL event in state INIT. The event handler is registered
	 * only when the JSON carries an event id; with an empty one, no MCL events reach this channel
	 * until dial() registers a listener.
	 */
	public MclPstnChannel(MclChannelService cs, MclApi mclApi, ExecutorService executor, MclJsonObject obj, String vccUrl) {
		fsm = new MclFsm<>(ChannelState.INIT, this, executor, Event.class, cs.getEventTimer());
		this.cs = cs;
		this.executor = executor;
		api = mclApi;
		this.ani = obj.getAni();
		this.dnis = obj.getDnis();
		this.group = obj.getGroupName();
		this.callEvenId = obj.getEventId();
		this.callId = obj.getCallId();
		this.region = obj.getRegion();
		connectingCallID = obj.getConnectingCallId();
		if (!callEvenId.isEmpty()) {
			api.addMclListener(mclDialEventHandler, callEvenId);
		}
		this.vccUrl = vccUrl;
		this.agentId = null;
		debug("channel created" + obj);
	}

	/**
	 * Builds a channel for connecting a user station. No MCL listener is registered here; dial()
	 * adds a permanent one.
	 */
	public MclPstnChannel(MclChannelService cs, MclApi mclApi, ExecutorService executor, String stationId, final Long agentId, String vccUrl) {
		fsm = new MclFsm<>(ChannelState.INIT, this, executor, Event.class, cs.getEventTimer());
		this.cs = cs;
		this.executor = executor;
		api = mclApi;
		this.group = null;
		this.stationId = stationId;
		this.vccUrl = vccUrl;
		this.connectingCallID = null;
		this.agentId = agentId;
	}

	void debug(String str) { log.debug(getDesc() + ": " + str); }

	/**
	 * Maps each DialEvent name to its code. The static block fills it once, for codes 0 down to
	 * -13.
	 */
	static final Map<String, Integer> dialEvents = new HashMap<>();
	static {
		for(int i = 0; i >= -13; i--) {
			dialEvents.put(DialEvent.eventToStr(i), i);
		}
	}
	/**
	 * Picks a dial event code for a hangup. A negative sip code throws inside the try, is logged,
	 * and falls back to looking up the MCL cause name. Zero returns -3. With a billing group, the
	 * provider's own mapping wins, and JSipImpl's generic mapping is used otherwise. With no
	 * group, the cause name is looked up. For example, sip code 486 with a group that has no
	 * override yields JSipImpl.statusCodeToDialEvent(486).
	 */
	private int dialEventBySipCode(int sipCode, String mclDialEventStr) {
		try {
			if (sipCode < 0) {
				throw new MclException("no sip code");
			} if (sipCode == 0) {
				return -3;
			}
			if (group != null) {
				Integer dialEvent = cs.getSipProviderStorage().getValue(group).getDialEventForSipCode(sipCode);
				if (dialEvent != null) {
					return dialEvent;
				}
				return JSipImpl.statusCodeToDialEvent(sipCode);
			}
		} catch (Exception ex) {
			log.warn("problems with sip code mapping", ex);
		}
		return getDialEvent(mclDialEventStr);
	}

	 /**
	  * An unknown or null name gives -10, because HashMap.get returns null for it.
	  */
	 static int getDialEvent(String event)
	{
		Integer evt = dialEvents.get(event);
		return evt == null ? -10 : evt;
	}

	/**
	 * Log prefix built from the identity hash and the current fsm state; toString and
	 * getChannelName reuse it.
	 */
	String getDesc() {
		return "PSTN#" + System.identityHashCode(this) + " " + fsm.getState();
	}

	void warn(String msg, Throwable cause) { log.warn(getDesc() + ": " +  msg, cause);}
	void warn(String msg) { log.warn(getDesc() + ": " + msg);}
	void error(String msg) { log.error(getDesc() + ": " + msg);}
	/**
	 * Logs the throwable without the channel description.
	 */
	void error(Throwable cause) { log.error("" , cause);}
	void error(String msg, Throwable cause) { log.error(getDesc() + ": " + msg, cause);}

	MclApi getApi() {
		return api;
	}

	/**
	 * Returns 1 when MCL accepts the stop request, and -1 otherwise.
	 */
	public int stop() {
		return api.stopMedia(callEvenId, callId).isOk() ? 1 : -1;
	}

	private static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Skipped while either id is empty, for example before MCL has reported a call id, since MCL
	 * needs both to find the call.
	 */
	void sendHangup() {
		if (!isEmpty(callId) && !isEmpty(callEvenId)) {
			api.hangup(callId, callEvenId, hangupCause);
		}
	}

	/**
	 * The timer is armed before the request is sent. WaitAnswerState cancels it on ANSWERED or
	 * CHANNEL_ANSWER; otherwise it fires and the call is hung up.
	 */
	MclClient.Result answer() {
		fsm.scheduleEvent(Event.CALL_INIT_TIMEOUT, null, CALL_INIT_TIMEOUT);
		return api.answer(callId, callEvenId, null);
	}

	/**
	 * Default handler behaviour shared by every state. Unhandled events are logged and the state
	 * is kept. MCL events are first offered to processChannelShutdown, so a shutdown notice is
	 * handled in any state that passes it to super. The state field points back at the owning
	 * ChannelState constant.
	 */
	static abstract  class  PstnChannelState {
		ChannelState state;

		public  ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			if (ctx.processChannelShutdown(obj)) {
				return state;
			}
			ctx.warn("could not process Mcl event " + obj.getEventId());
			return state;
		}

		public ChannelState dial(MclPstnChannel ctx, DialOperationListener listener, DialParams params) {
			ctx.warn("could not process dial ", new Exception());
			return state;
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			ctx.warn("could not process " + event, new Exception());
			return state;
		}

		public String getCallId(MclPstnChannel ctx) { return ctx.callId; }

		public void onLeave(MclPstnChannel ctx) {
		}

		public void onEnter(MclPstnChannel ctx) {

		}
		public boolean isConnected() {
			return false;
		}

		public boolean isActive() {
			return state.isActive();
		}
	}
	/**
	 * Each constant owns one handler instance, shared by every channel, so handlers keep no
	 * per-channel data and work only through ctx. INIT and DISCONNECTED are inactive and all
	 * others are active. onEvent sends MCL_EVENT to onMclEvent and any other event to onVccEvent.
	 */
	@VisibleForTesting
	enum ChannelState implements MclState<MclPstnChannel, Event, MclJsonObject, PstnChannelState> {
		INIT(new InitState(), false),
		WAIT_CALLID(new WaitCallIdState(), true),
		DIALING(new DialingState(), true),
		CONNECTED(new ConnectedState(), true),
		DISCONNECTED(new DisconnectedState(), false),
		WAIT_ANSWER(new WaitAnswerState(), true),
		WAIT_ANALYZE(new WaitAnalyzeState(), true),
		WAIT_SILENCE(new WaitSilenceState(), true),
		RECOVERED(new RecoveredState(), true);
		final PstnChannelState handler;
		final boolean active;

		public boolean isActive() {
			return active;
		}

		@Override
		public void onEnter(MclPstnChannel ctx) {
			handler.onEnter(ctx);
		}

		@Override
		public void onLeave(MclPstnChannel ctx) {
			handler.onLeave(ctx);
		}

		ChannelState(PstnChannelState handler, boolean active) {
			this.handler = handler;
			this.active = active;
			// The back-reference lets handlers return their own state through the inherited state
			// field.
			handler.state = this;
		}

		public MclState<MclPstnChannel, Event, MclJsonObject, PstnChannelState> onEvent(MclPstnChannel ctx, Event event, MclJsonObject obj) {
			ctx.debug("onEvent" +  event + " " + obj);
			if (Event.MCL_EVENT.equals(event)) {
				return handler.onMclEvent(ctx, obj);
			}
			return handler.onVccEvent(ctx, event);
		}

		public PstnChannelState getHandler() {
			return handler;
		}
	}

	/**
	 * Inbound channel before acceptance, and also the starting point for outbound dialing.
	 */
	static class InitState extends PstnChannelState {
		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case INBOUND_CALL:
				case ANSWER:
					// INBOUND_CALL and ANSWER both send the accept request. Success waits for the
					// answer; failure hangs up and throws.
					if (ctx.sendAccept().isOk()) {
						return WAIT_ANSWER;
					}
					ctx.sendHangup();
					// Throwing makes onEvent apply DISCONNECTED and return false, which
					// acceptIncomingCall turns into a false answer result.
					throw new MclPstnException("Could not accept", DISCONNECTED);
				case HANGUP:
					ctx.sendHangup();
					return DISCONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}

		/**
		 * Dialing starts only from INIT; most other states fall back to the logging default.
		 */
		public ChannelState dial(MclPstnChannel ctx, DialOperationListener listener, DialParams params) {
			return ctx.dialEx(listener, params);
		}

		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					return DISCONNECTED;
				case CHANNEL_PROGRESS:
					return state;
				default:
					return super.onMclEvent(ctx, obj);
			}
		}
	}
	/*
	Waits for last AMD event
	*/
	static class WaitAnalyzeState extends PstnChannelState {
		/**
		 * Entered from processAnswer while answer-machine detection runs; ANALYZE_TIMEOUT was
		 * scheduled there.
		 */
		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case HANGUP:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					ctx.sendHangup();
					// A local hangup reports -5 and ends transmission, then notifies the network
					// listeners.
					ctx.notifyAnalyzeResult(AnalyzeType.VOICE, -5, true);
					ctx.onCallDropped(null);
					return DISCONNECTED;
				// No detection verdict arrived in time: 0 is reported and the call counts as
				// connected.
				case ANALYZE_TIMEOUT:
					ctx.notifyAnalyzeResult(AnalyzeType.VOICE, 0, true);
					return CONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}

		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					ctx.notifyAnalyzeResult(AnalyzeType.VOICE, -10, true);
					ctx.onCallDropped(obj);
					return DISCONNECTED;
				// Maps the AMD result to a code: machine is 2, voice is 1, fax is 4, and anything
				// else is 0. For a machine with a positive AM tone wait, 2 is reported without
				// ending transmission and the channel waits for silence. For example, a wait of
				// 3000 arms ANALYZE_TIMEOUT for 3000 ms and enters WAIT_SILENCE.
				case DETECTED_SPEECH:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					int event = 0;
					if (obj.getAmdResult().equals("CONNECT_ANSWR_MACHN")) {
						event = 2;
						if (ctx.dialParams.getWaitTimeAMTone() > 0) {
							ctx.notifyAnalyzeResult(AnalyzeType.VOICE, event, false);
							ctx.fsm.scheduleEvent(Event.ANALYZE_TIMEOUT, null, ctx.dialParams.getWaitTimeAMTone());
							return WAIT_SILENCE;
						}
					} else if (obj.getAmdResult().equals("CONNECT_VOICE")) {
						event = 1;
					}  else if (obj.getAmdResult().equals("CONNECT_FAX")) {
						event = 4;
					}
					ctx.notifyAnalyzeResult(AnalyzeType.VOICE, event, true);
					return CONNECTED;
				default:
					return super.onMclEvent(ctx, obj);
			}
		}
	}

	/**
	 * After a machine answer, waits for the greeting to end. DETECTED_SILENCE maps its cause
	 * through getResultBySilenceCause, a timeout reports 4, and a hangup reports -1. Each result
	 * ends transmission.
	 */
	static class WaitSilenceState extends PstnChannelState {
		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case HANGUP:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					ctx.sendHangup();
					ctx.notifyAnalyzeResult(AnalyzeType.TONE, -1, true);
					ctx.onCallDropped(null);
					return DISCONNECTED;
				case ANALYZE_TIMEOUT:
					ctx.notifyAnalyzeResult(AnalyzeType.TONE, 4, true);
					return CONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}

		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					ctx.notifyAnalyzeResult(AnalyzeType.TONE, -1, true);
					ctx.onCallDropped(obj);
					return DISCONNECTED;
				case DETECTED_SILENCE:
					ctx.fsm.cancelEvent(Event.ANALYZE_TIMEOUT);
					ctx.notifyAnalyzeResult(AnalyzeType.TONE, getResultBySilenceCause(obj.getCause()), true);
					return CONNECTED;
				default:
					return super.onMclEvent(ctx, obj);
			}
		}
	}

	/**
	 * Inbound call accepted, waiting for MCL to confirm the answer.
	 */
	static class WaitAnswerState extends  PstnChannelState {
		public void onLeave(MclPstnChannel ctx) {
			ctx.setCallId(ctx.callId);
		}
		/**
		 * While waiting for the answer, this handler reports an empty call id.
		 */
		public String getCallId(MclPstnChannel ctx) {
			return "";
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				// A second ANSWER, for example after onIncomingCall already sent the accept, sends
				// the actual answer request and arms CALL_INIT_TIMEOUT.
				case INBOUND_CALL:
				case ANSWER:
					if (ctx.answer().isOk()) {
						return WAIT_ANSWER;
					}
					ctx.sendHangup();
					throw new MclPstnException("Could not answer", DISCONNECTED);
				case HANGUP:
					ctx.notifyAnswerResult(false);
					ctx.sendHangup();
					return DISCONNECTED;
				// MCL never confirmed the answer within CALL_INIT_TIMEOUT, so the answer listener
				// is told false and the call is hung up.
				case CALL_INIT_TIMEOUT:
					ctx.notifyAnswerResult(false);
					ctx.sendHangup();
					return DISCONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}

		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				// A remote hangup while answering. With no answer listener, notifyAnswerResult
				// treats it as a dropped call.
				case CHANNEL_HANGUP:
					ctx.notifyAnswerResult(false);
					return DISCONNECTED;
				case CHANNEL_PROGRESS:
					return state;
				case ANSWERED:
				case CHANNEL_ANSWER:
					ctx.fsm.cancelEvent(Event.CALL_INIT_TIMEOUT);
					ctx.notifyAnswerResult(true);
					return CONNECTED;
				default:
					return super.onMclEvent(ctx, obj);
				}
		}
	}

	/**
	 * A dial request was accepted and the channel waits for MCL to report the call id and its
	 * first status.
	 */
	static class WaitCallIdState extends   PstnChannelState {
		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			String callId = obj.getCallId();
			// Any event carrying a call id stores it and stops CALL_INIT_TIMEOUT.
			// INTERNAL_DIAL_TIMEOUT still bounds the whole dial.
			if (!callId.isEmpty()) {
				ctx.fsm.cancelEvent(Event.CALL_INIT_TIMEOUT);
				ctx.setCallId(callId);
			}
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					ctx.notifyDialResult(ctx.dialEventBySipCode(obj.getSipCode(), obj.getCause()), ResultCause.OK(), true);
					return DISCONNECTED;
				case CHANNEL_PROGRESS:
				case INIT:
				case RINGING:
					// Subscribers for CHANNEL_CREATE hear of the channel as soon as the call
					// exists, before it is answered.
					ctx.notifyChannelCreate();
					return DIALING;
				case CHANNEL_ANSWER:
					ctx.notifyChannelCreate();
					return  ctx.processAnswer(obj);
				case CHANNEL_CREATE:
					ctx.region = obj.getRegion();
					ctx.notifyChannelCreate();
					return DIALING;
			}
			return super.onMclEvent(ctx, obj);
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case HANGUP:
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					ctx.fsm.cancelEvent(Event.CALL_INIT_TIMEOUT);
					// A local hangup before the call is established reports -6 and clears the call
					// id, so later getCallId calls return empty.
					ctx.notifyDialResult(-6, ResultCause.intercept(), true);
					ctx.setCallId("");
					return DISCONNECTED;
				// Either timer means MCL never answered the request. The channel tries a hangup,
				// stops both timers and reports -7 with a hardware error.
				case CALL_INIT_TIMEOUT:
				case INTERNAL_DIAL_TIMEOUT:
					log.error("Timeout on waiting MCL responce");
					ctx.sendHangup();
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					ctx.fsm.cancelEvent(Event.CALL_INIT_TIMEOUT);
					ctx.notifyDialResult(-7, ResultCause.hardwareError(), true);
					ctx.setCallId("");
					return DISCONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}
	}

	/**
	 * Analysis time in milliseconds. Levels below 20 give 3500; otherwise it is level × 100, so
	 * level 50 gives 5000. It is sent to api.dial, and processAnswer adds 5000 to it for
	 * ANALYZE_TIMEOUT.
	 */
	private  int getAnalyzeTime() {
		if (dialParams.getAnalyzeLevel() < 20) {
			return 3500;
		}
		return dialParams.getAnalyzeLevel() * 100;
	}
	/**
	 * The answer listener runs on the executor, outside the channel lock. With no listener, a
	 * failed answer is handled as a dropped call and a successful one is only logged.
	 */
	public void notifyAnswerResult(final boolean answered) {
		if (answerListener == null) {
			if (!answered) { // someone could try to hangup
				onCallDropped(null);
			} else {
				error("answerListener is null");
			}
		} else {
			executor.execute(() -> {
				answerListener.accept(answered);
			});
		}
	}

	/**
	 * Runs on entering DISCONNECTED and at the end of onCallDropped. It releases a bridge this
	 * channel started.
	 */
	public void clean() {
		if (bridge != null) {
			bridge.clean();
		}
		bridge = null;
	}

	/**
	 * Handles the answer of an outbound call. It stops INTERNAL_DIAL_TIMEOUT and reads laddr as
	 * host:port. With analysis enabled on a non-station call, it reports success without ending
	 * transmission and waits for AMD up to the analysis time plus 5000 ms. Otherwise, the final
	 * dial result is reported and the channel connects.
	 */
	ChannelState processAnswer(MclJsonObject obj) {
		fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
		try {
			String laddr[] = obj.optString("laddr").split(":");
			localAddress = new InetSocketAddress(laddr[0], Integer.parseInt(laddr[1]));
		} catch (Exception ex) {
			// a missing or malformed local address is ignored
		}
		String gcid = obj.optString("gcid", null);
		String remoteAddress = obj.optString("remoteAddress", null);
		CallData callData = new CallData(0);
		callData.setGcid(gcid);
		callData.setRemoteAddress(remoteAddress);
		if (dialParams.isAnalyzeEnabled() && stationId == null) {
			notifyDialResult(callData,  ResultCause.OK(), false);
			fsm.scheduleEvent(Event.ANALYZE_TIMEOUT, null, getAnalyzeTime() + 5000);
			return WAIT_ANALYZE;
		} else {
			notifyDialResult(callData, ResultCause.OK(), true);
			return CONNECTED;
		}
	}
	/**
	 * The call id is known and the outbound call waits for an answer or a hangup.
	 */
	static class DialingState extends  PstnChannelState {
		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					// A remote hangup turns the SIP code, or failing that the cause name, into the
					// dial event.
					ctx.notifyDialResult(ctx.dialEventBySipCode(obj.getSipCode(), obj.getCause()), ResultCause.OK() , true);
					return DISCONNECTED;
				case CHANNEL_PROGRESS:
					return DIALING;
				case CHANNEL_ANSWER:
					return  ctx.processAnswer(obj);
				case CHANNEL_CREATE:
					ctx.region = obj.getRegion();
					return DIALING;
			}
			return super.onMclEvent(ctx, obj);
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case HANGUP:
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					// The result -6 is reported before the hangup request goes out.
					ctx.notifyDialResult(-6, ResultCause.intercept(), true);
					ctx.sendHangup();
					return DISCONNECTED;
				case INTERNAL_DIAL_TIMEOUT:
					ctx.fsm.cancelEvent(Event.INTERNAL_DIAL_TIMEOUT);
					ctx.sendHangup();
					ctx.notifyDialResult(-7, ResultCause.hardwareError(), true);
					return DISCONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}
	}

	/**
	 * Established call. A remote hangup and a local HANGUP both notify the network listeners; only
	 * the local one sends a hangup to MCL.
	 */
	static class ConnectedState extends PstnChannelState {
		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					ctx.onCallDropped(obj);
					return DISCONNECTED;
				case CHANNEL_PROGRESS:
					return state;
				case CHANNEL_CREATE:
					ctx.region = obj.getRegion();
					return state;
			}
			return super.onMclEvent(ctx, obj);
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
			case HANGUP:
				ctx.sendHangup();
				ctx.onCallDropped(null);
				return DISCONNECTED;
			default:
				return super.onVccEvent(ctx, event);
			}
		}

		public boolean isConnected() {
			return true;
		}

	}

	/**
	 * Behaves like CONNECTED, but dial requests are ignored; bridge() also returns 1 without
	 * bridging in this state.
	 */
	static class RecoveredState extends ConnectedState {
		public ChannelState dial(MclPstnChannel ctx, DialOperationListener listener, DialParams params) {
			ctx.debug("skip dialing on recovered channel");
			return state;
		}
	}

	/**
	 * Final state. Entering it stops every pending timer and releases any bridge. Further hangups
	 * are absorbed, and answer attempts throw so the caller sees a failure.
	 */
	static class DisconnectedState extends PstnChannelState {
		public void onEnter(MclPstnChannel ctx) {
			ctx.fsm.cancelAllEvents();
			ctx.clean();
		}

		public ChannelState onMclEvent(MclPstnChannel ctx, MclJsonObject obj) {
			switch (obj.getStatus()) {
				case CHANNEL_HANGUP:
					return DISCONNECTED;
			}
			return super.onMclEvent(ctx, obj);
		}

		public ChannelState onVccEvent(MclPstnChannel ctx, Event event) {
			switch (event) {
				case INBOUND_CALL:
				case ANSWER:
					throw new MclPstnException("Could not answer call is already disconnected", DISCONNECTED);
				case HANGUP:
					return DISCONNECTED;
				default:
					return super.onVccEvent(ctx, event);
			}
		}
	}


	/**
	 * Writes without locking; callers already hold the lock.
	 */
	void setCallId(String id) {
		callId = id;
	}


	public MclClient.Result sendAccept() {
		return api.acceptInboundCall(callEvenId, callId, vccUrl);
	}

	/**
	 * Starts an outbound dial. A non-positive timeout is replaced by 60000 ms, written back into
	 * the caller's DialParams. On success, CALL_INIT_TIMEOUT fires after the timeout and
	 * INTERNAL_DIAL_TIMEOUT after timeout plus extra, for example 60000 and 70000 ms. ani and dnis
	 * change only on success. On failure, -5 is reported and the channel disconnects.
	 */
	public ChannelState dialEx(DialOperationListener listener, DialParams params) {
		dialListener = listener;
		dialParams = params;
		if (dialParams.getTimeoutMS() <=0) {
			params.setTimeoutMS(60 * 1000);
		}
		if (dial().isOk()) {
			fsm.scheduleEvent(Event.CALL_INIT_TIMEOUT, null, params.getTimeoutMS());
			fsm.scheduleEvent(Event.INTERNAL_DIAL_TIMEOUT, null, params.getTimeoutMS() + INTERNAL_DIAL_TIMEOUT_EXTRA);
			ani = params.getAni();
			dnis = params.getNumber();
			return WAIT_CALLID;
		} else {
			// Notify about dial  error
			notifyDialResult(-5, ResultCause.hardwareError(), true);
			return DISCONNECTED;
		}
	}

	void notifyDialResult(int dialEvent, ResultCause cause, boolean transmissionEnded) {
		notifyDialResult(dialEvent, cause, transmissionEnded, -1);
	}

	/**
	 * Overloads without a SIP code pass -1.
	 */
	void notifyDialResult(int dialEvent, ResultCause cause, boolean transmissionEnded, int sipCode) {
		CallData data = new CallData(dialEvent);
		data.setSipCode(sipCode);
		notifyDialResult(data, cause, transmissionEnded);
	}

	/**
	 * Runs on the executor, and dialListener must already be set by dialEx. When transmission
	 * ends, onTransmissionEnded and the CHANNEL_CONNECT subscribers follow on the same task,
	 * whatever the dial event value.
	 */
	void notifyDialResult(CallData data, ResultCause cause, boolean transmissionEnded) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				dialListener.onDialResult(data, cause);
				if (transmissionEnded) {
					dialListener.onTransmissionEnded();
					notifyChannelConnected();
				}
			}
		});
	}

	/**
	 * callId is read when the task runs, not when it is queued.
	 */
	public void notifyAnalyzeResult(final AnalyzeType type, final int dialEvent, final boolean transmissionEnded) {
		executor.execute(() -> {
			dialListener.onAnalyzeResult(type, dialEvent, callId);
			if (transmissionEnded) {
				dialListener.onTransmissionEnded();
			}
		});
	}

	/**
	 * getListeners returns a copy, so a later subscribe or unsubscribe does not disturb the loop
	 * on the executor.
	 */
	public void notifyChannelCreate() {
		final Collection<MclChannelListener> list = getListeners(MclChannelEvent.CHANNEL_CREATE);
		if (!list.isEmpty()) {
			executor.execute(() -> {
				for(MclChannelListener l : list) {
					l.onChannelEvent(MclChannelEvent.CHANNEL_CREATE,  null);
				}
			});
		}
	}

	/**
	 * Calls listeners on the current thread; from notifyDialResult that is an executor thread.
	 */
	public void notifyChannelConnected() {
		final Collection<MclChannelListener> list =  getListeners(MclChannelEvent.CHANNEL_CONNECT);
		if (!list.isEmpty()) {
			for(MclChannelListener l : list) {
				l.onChannelEvent(MclChannelEvent.CHANNEL_CONNECT, null);
			}
		}
	}

	/**
	 * False in INIT and DISCONNECTED, and true in every other state.
	 */
	@Override
	public boolean isActive() {
		Lock lck = lock();
		try {
			debug("isActive");
			return getHandler().isActive();
		} finally {
			lck.unlock();
		}
	}

	@Override
	public boolean hasConnection() {
		Lock lck = lock();
		try {
			debug("hasConnection");
			return getHandler().isConnected();
		} finally {
			lck.unlock();
		}
	}



	/**
	 * Returns 1 if an answer is already pending, 0 if the listener gets true, and -1 otherwise.
	 * The lock is released before waiting, so the MCL handler can take it and deliver the answer.
	 * Any exception, including one from the wait, gives -1.
	 */
	public int acceptIncomingCall(Long partId)	{
		try {
			SyncResultListener<Boolean> sync;
			Lock lck = lock();
			try {
				if (answerListener != null) {
					return 1; // an answer is already in progress
				}
				sync= new SyncResultListener<Boolean>();
				acceptIncomingCall(partId, (result) -> {
					sync.notifyResult(result);
				});
			} finally {
				lck.unlock();
			}
			return sync.getResult(2 * CALL_INIT_TIMEOUT) ? 0 : -1;
		} catch (Exception e) {
			error("", e);
			return -1;
		}

	}

	/**
	 * Stores the listener, then fires ANSWER. If the handler threw MclPstnException or anything
	 * else went wrong, the listener is told false after the lock is released.
	 */
	public void acceptIncomingCall(Long partId, Consumer<Boolean> listener)	{
		Lock lck = lock();
		try {
			answerListener = listener;
			if (onEvent(Event.ANSWER, null)) {
				return;
			}
		} catch (Exception ex) {
			error("", ex);
		} finally {
			lck.unlock();
		}
		notifyAnswerResult(false);
	}

	/**
	 * Waits up to 30 seconds. A timeout or interrupt is logged and rethrown as MclException. It
	 * returns the same lock so callers unlock exactly what they acquired.
	 */
	public Lock lock() {
		try {
			if (!lock.tryLock(30, TimeUnit.SECONDS)) {
				throw new Exception("Lock wait timeout: " + lock);
			}
		} catch (Throwable e) {
			log.error("Could not lock: " + getDesc() , e);
			throw new MclException("Could not lock:" + getDesc(), e);
		}
		return lock;
	}



	@Override
	public String getCallId() {
		Lock lck = lock();
		try {
			return callId;
		} finally {
			lck.unlock();
		}
	}

	/**
	 * Caller holds the lock; the handler's returned state goes through setState, so DISCONNECTED
	 * also unregisters the MCL listener.
	 */
	void onMclCallEvent(MclJsonObject obj) {
		setState(getHandler().onMclEvent(this, obj));
	}

	/**
	 * Events are accepted while no call id is set yet or when the ids match. Events carrying DTMF
	 * go only to DTMF subscribers and never reach the state machine.
	 */
	private  MclListener mclDialEventHandler = new MclListener() {
		public void onMclEvent(String url, MclJsonObject obj) {
			String _callId = obj.getCallId();
			Lock lck = lock();
			debug("Process " + obj.getStatus());
			try {
				if (callId.isEmpty() || callId.equals(_callId)) {
					if (!processDtmfEx(obj)) {
						onMclCallEvent(obj);
					}
				} else {
					error("CallId is different");
				}
			} finally {
				lck.unlock();
			}
		}
	};

	void unsetMedia(MclIvrChannel chan) {
		Lock lck = lock();
		try {
			ivrs.remove(chan);
		} finally {
			lck.unlock();
		}

	}
	/**
	 * Returns the number of IVR channels before this call. With force, the channel is added, so
	 * the first forced call returns 0 and leaves one entry.
	 */
	int setMediaChannel(MclIvrChannel chan, boolean force) {
		int size = 0;
		Lock lck = lock();
		try {
			size = ivrs.size();
			if (force) {
				ivrs.add(chan);
			}
			return size;
		} finally {
			lck.unlock();
		}
	}

	/**
	 * Returns false when the event has no shutdown state. Otherwise it cancels any pending replay
	 * and snapshots chanListeners under their monitor. On the executor, it notifies them, then
	 * under the lock handles the state. START with a timeout replays a copy with timeout 0 after
	 * that many seconds, for example 30 gives 30000 ms; the copy has timeout 0 and is not
	 * scheduled again. END schedules a HANGUP after 2000 ms.
	 */
	boolean processChannelShutdown(final MclJsonObject obj) {
		final ChannelShutdownState state = obj.getShutdownState();
		if (state == null) {
			return false;
		}
		fsm.cancelEvent(Event.MCL_EVENT);
		synchronized (chanListeners) {
			final List<ChannelListener> listenersCopy = new LinkedList<>(chanListeners);
			executor.execute(new Runnable() {

				@Override
				public void run() {
					for(ChannelListener listener : listenersCopy) {
						listener.onChannelShutdown(state);
					}
					Lock lck = lock();
					try {
						switch (state) {
							case START:
								if (obj.getTimeout() > 0) {
									MclJsonObject object = null;
									try {
										object = new MclJsonObject(obj.toString());
										object.put("timeout", 0);
									} catch (JSONException e) {
										log.error("err", e);
									}
									fsm.scheduleEvent(Event.MCL_EVENT, object, obj.getTimeout() * 1000);
								}
								//	emit event once again with 0
								break;
							case END:
								fsm.scheduleEvent(Event.HANGUP, null, 2000);
								break;
							default:
								break;

						}
					} finally {
						lck.unlock();
					}
				}
			});
		}
		return true;
	}

	/**
	 * Any event carrying a DTMF digit counts as consumed, even with no subscribers, so it never
	 * changes state.
	 */
	boolean processDtmfEx(MclJsonObject obj) {
		final Character dtmf = obj.getDtmf();
		if(dtmf != null) {
			final Collection<MclChannelListener> _dtmfListeners =
					getListeners(MclChannelEvent.DTMF);
			if (!_dtmfListeners.isEmpty()) {
				executor.execute(new Runnable() {
					public void run() {
						for(MclChannelListener listener: _dtmfListeners) {
							listener.onChannelEvent(MclChannelEvent.DTMF, obj);
						}
					}
				});
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On DISCONNECTED, unregisters the MCL listener so no more events arrive for this call.
	 * Transitions made by onEvent call fsm.setState directly and do not pass through here.
	 */
	void setState(ChannelState state) {
		if (state == ChannelState.DISCONNECTED) {
			api.removeMclListener(callEvenId);
		}
		debug(fsm.getState() + " -> " + state);
		fsm.setState(state);
	}

	/**
	 * Sends the dial request. Provider info comes from the billing group, and tenant and
	 * participant ids come from the SBC info when present. The SIP header multimap is flattened,
	 * and a later value for a repeated name overwrites an earlier one.
	 */
	private MclClient.Result dial() {
		MclClient.Result result = null;
		final MclSipProvider info = api.getMclService().getProviderInfo(getBillingGroup());
		Long tenantId = null, participantId = null;
		if (dialParams.getSBCInfo() != null) {
			tenantId = dialParams.getSBCInfo().getTenantId();
			participantId = dialParams.getSBCInfo().getParticipantId();
		}
		Map<String, String> sipHeaders = new HashMap<>();
		for (Map.Entry<String, String> entry : dialParams.getSipHeaders().entries()) {
			sipHeaders.put(entry.getKey(), entry.getValue());
		}
		// Station path: a permanent listener supplies the event id. The first value of the data
		// source header, if any, is forwarded under DATA_SOURCE_HEADER.
		if (stationId != null) {
			callEvenId = api.addPermanentMclListener(mclDialEventHandler);
			String dataSourceName = Optional.ofNullable(dialParams.getSipHeaders())
					.filter(Predicate.not(Multimap::isEmpty))
					.filter(map -> map.containsKey(VERINT_DS_HEADER))
					.map(map -> map.get(VERINT_DS_HEADER))
					.map(Collection::iterator)
					.map(Iterator::next)
					.orElse(null);

			result = api.connectUserStation(
					stationId,
					callEvenId,
					info.getId(),
					dialParams.getAni(),
					dialParams.getTimeoutMS(),
					dialParams.getAgentId(),
					vccUrl,
					info.getUri(),
					tenantId, participantId,
					dialParams.getOtgName(),
					dataSourceName != null ? new Pair(DATA_SOURCE_HEADER, dataSourceName) : null
					);
		} else {
			// Regular path: a campaign id that is non-null and non-zero is translated by the
			// channel service, and any other uses the default campaign. The AMD type is null
			// without analysis, "fax" at level 1 and "voice" otherwise. The number is formatted by
			// the provider, and headers are sent only when some exist.
			callEvenId = api.addMclListener(mclDialEventHandler);
			String _userId  = "";
			if (dialParams.getCampaignId() != null && dialParams.getCampaignId() != 0) {
				_userId = cs.getMclCampaignId(dialParams.getCampaignId());
			} else {
				_userId = api.getDefaultCampaign();
			}
			String amdType = dialParams.isAnalyzeEnabled() ? (dialParams.getAnalyzeLevel() == 1 ? "fax" : "voice") : null;
			if(info.isInbScriptEnabled()) {
				sipHeaders.put("X-UUI", Boolean.toString(true));
			}

			result = api.dial(
					_userId,
					callEvenId,
					info.formatNumber(dialParams.getNumber()),
					dialParams.getAni(),
					dialParams.getTimeoutMS(),
					getBillingGroup(),
					tenantId,
					participantId,
					getAnalyzeTime(),
					dialParams.getWaitTimeAMTone(),
					amdType,
					info.getId(),
					info.getUri(),
					connectingCallID,
					sipHeaders.isEmpty() ? null : new MclJsonObject(sipHeaders),
							dialParams.getCallerIdName()
					);
		}
		return result;
	}

	@Override
	public String toString() {
		return getDesc();
	}

	/**
	 * Returns 1 whenever the handler ran without throwing, even if the dial failed and the state
	 * became DISCONNECTED, since that failure reaches the listener. Dialing from a state without a
	 * dial handler logs a warning, keeps the state and still returns 1. An exception gives -1.
	 */
	@Override
	public int dial(DialOperationListener listener, DialParams params) {
		Lock lck = lock();
		try {
			debug("dial " + params);
			setState(getHandler().dial(this, listener, params));
			return 1;
		} catch (Exception ex) {
			error("Error ", ex);
			return -1;
		} finally {
			lck.unlock();
		}

	}

	PstnChannelState getHandler() {
		return fsm.getState().getHandler();
	} 

	/**
	 * Carries the state the channel must enter when a handler refuses an event.
	 */
	public static class MclPstnException extends RuntimeException {
		final ChannelState state;
		public ChannelState getState() {
			return state;
		}

		public MclPstnException(String str, ChannelState state) {
			super(str);
			this.state = state;
		}
	}

	/**
	 * Caller holds the lock. MclPstnException is logged, its state applied, and false returned;
	 * other exceptions reach the caller.
	 */
	public boolean onEvent(Event event, MclJsonObject obj) {
		debug("process " + event);
		try {
			fsm.setState(getHandler().onVccEvent(this, event));
			return true;
		} catch (MclPstnException ex) {
			error(ex);
			fsm.setState(ex.getState());
			return false;
		}
	}

	@Override
	public String getChannelName() {
		return getDesc();
	}

	/**
	 * The cause is stored before HANGUP so sendHangup passes it to MCL. It always returns 0.
	 */
	public int rejectIncomingCall(MclRejectCause cause) {
		final Lock lck = lock();
		try {
			hangupCause = cause;
			onEvent(Event.HANGUP, null);
		} finally {
			lck.unlock();
		}
		return 0;
	}



	@Override
	public int hangUp() {
		final Lock lck = lock();
		try {
			onEvent(Event.HANGUP, null);
		} finally {
			lck.unlock();
		}
		return 0;
	}

	@Override
	public String getANI() {
		return ani;
	}

	/* Network stuff, the most part of them  do nothing here*/
	static enum NotificationPriority {
		HIGH,
		NORMAL
	}

	/**
	 * Both keys are filled by the instance initializer, so get never returns null.
	 */
	EnumMap<NotificationPriority, Set<NetworkListener>> listeners =
			new EnumMap<NotificationPriority, Set<NetworkListener>>(NotificationPriority.class);

	{

		listeners.put(NotificationPriority.HIGH, new HashSet<NetworkListener>());
		listeners.put(NotificationPriority.NORMAL, new HashSet<NetworkListener>());
	}
	/**
	 * bridged is the channel that bridged to this one through setBridge; bridge is the bridge this
	 * channel started.
	 */
	MclChannel bridged = null;
	Bridge bridge = null;
	/**
	 * Guarded by its own monitor, not by lock.
	 */
	List<ChannelListener> chanListeners = new LinkedList<>();
	MclMediaLock mediaLock = new MclMediaLock();

	/**
	 * Flattens a JSON object into string headers for the map version. It returns an empty map when
	 * there is no object or no billing group, or on any error.
	 */
	protected Map<String, String> doInboundAmpProcessing(String requestLine, JSONObject obj) {
		if (obj == null || StrUtils.isEmpty(this.getBillingGroup())) {
			return Collections.emptyMap();
		}

		try {
			Map<String, String> map = new HashMap<>();
			for (Object key : obj.keySet()) {
				final String header = key.toString();
				final String value = obj.get(header).toString();
				map.put(header, value);
			}

			return doInboundAmpProcessing(requestLine, map);

		} catch (Exception e) {
			error("exception during inbound AMP processing - no variables will be set", e);
			return Collections.emptyMap();
		}
	}

	@SuppressWarnings("unchecked")
	protected Map<String, String> doInboundAmpProcessing(String requestLine, Map<String, String> headers) {
		if (headers == null || headers.isEmpty() || StrUtils.isEmpty(this.getBillingGroup())) {
			return Collections.emptyMap();
		}

		try {
			final StringBuilder msg = new StringBuilder();
			msg.append(requestLine).append(System.lineSeparator());
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				msg.append(entry.getKey()).append(": ").append(entry.getValue()).append(System.lineSeparator());
			}

			final Map<String, String> vars = cs.getSipProviderStorage().doInboundAmpProcessing(this.getBillingGroup(), msg.toString());
			debug("inbound AMP processing done, vars=" + vars);
			return vars;

		} catch (Exception e) {
			error("exception during inbound AMP processing - no variables will be set", e);
			return Collections.emptyMap();
		}
	}

	/**
	 * Network listeners fire at most once: each set is emptied after being collected, so a second
	 * drop notifies nobody. clean() runs even when no listener was registered.
	 */
	void onCallDropped(final MclJsonObject obj) {
		debug("onCallDropped");
		CallData data = new CallData();
		// Captures the call id now, before the task runs.
		data.setCallID(callId);	final NetworkEvent event = new NetworkEvent(this, "", "");
		final List<NetworkListener> list = new ArrayList<>();
		for (NotificationPriority priority : NotificationPriority.values()) {
			final Set<NetworkListener> lsts = listeners.get(priority);
			for (NetworkListener listener : lsts) {
				list.add(listener);
			}
			lsts.clear();
		}
		if (!list.isEmpty()) {
			if (obj != null) {
				// Variables come only from the hangup event's SIP headers, under a fixed BYE
				// request line; a local drop passes null and sets none.
				event.setVars(doInboundAmpProcessing("BYE sip:caller@voice.example:5060 SIP/2.0", obj.getSipHeadersObj()));
			}

			executor.execute(() -> {
				for (NetworkListener listener : list) {
					debug("Notify " + listener);
					listener.onCallDropped(event, data);
				}
			});
		}
		clean();
	}

	@Override
	public void addListener(NetworkListener listener, NotificationPriority priority) {
		final Lock lck = lock();
		try {
			listeners.get(priority).add(listener);
		} finally {
			lck.unlock();
		}
	}

	@Override
	public void addListener(NetworkListener listener) {
		addListener(listener, NotificationPriority.NORMAL);
	}

	@Override
	public void removeListener(NetworkListener listener) {
		final Lock lck = lock();
		try {
			for (NotificationPriority priority : NotificationPriority.values()) {
				listeners.get(priority).remove(listener);
			}
		} finally {
			lck.unlock();
		}
	}

	/**
	 * Forces DISCONNECTED without taking the lock. It unregisters the MCL listener and clears
	 * answerListener, so a new acceptIncomingCall is not refused with 1.
	 */
	@Override
	public void releaseResources() {
		fsm.setState(ChannelState.DISCONNECTED);
		if (!callEvenId.isEmpty()) {
			api.removeMclListener(callEvenId);
		}
		answerListener = null;
	}

	public String	getBillingGroup() {
		return group;
	}

	/**
	 * The Channel overloads do not bridge. This one returns -1 and the others return 0.
	 */
	public int bridge(Channel bridgeTo) {
		error("bridge " + bridgeTo);
		return -1;
		// not implemented
	}

	public int bridge(Channel bridgeTo, boolean duplexFlag) {
		log.error("bridge 2");
		return 0;
	}

	public int breakBridge(Channel breakFrom, boolean duplexFlag) {
		return 0;
	}

	public int breakBridge(Channel breakFrom) {
		return 0;
	}

	public void onIncomingCall() {
		final Lock lck = lock();
		try {
			onEvent(Event.INBOUND_CALL, null);
		} finally {
			lck.unlock();
		}
	}

	@Override
	public MclChannelType getType() {
		return MclChannelType.PSTN;
	}

	/**
	 * On creation, it registers a listener that completes syncBridge with true on CHANNEL_BRIDGE,
	 * then asks MCL to bridge both call ids. clean() unregisters the listener and completes with
	 * false.
	 */
	private class Bridge {
		public Bridge(String callId, String bridgedCallId) {
			this.callId = callId;
			this.bridgedCallId = bridgedCallId;
			this.time = System.currentTimeMillis();
			eventId = api.addMclListener(new MclListener() {

				@Override
				public void onMclEvent(String url, MclJsonObject obj) {
					if (MclApi.MclCallStatus.CHANNEL_BRIDGE.equals(obj.getName())) {
						syncBridge.notifyResult(true);
					}

				}
			});
			api.bridge(eventId, callId, bridgedCallId);
		}

		public void clean() {
			api.removeMclListener(eventId);
			syncBridge.notifyResult(false);
		}

		/**
		 * Waits for the bridge confirmation until 2 seconds have passed since creation. For
		 * example, a bridge made 500 ms ago waits up to 1500 ms, and one older than 2000 ms does
		 * not wait. Then the bridge is broken and cleaned.
		 */
		void breakBridge() {
			try {
				if (syncBridge.getResult(0) == null) {
					int waitTime = 2000 - (int) (System.currentTimeMillis() - time);
					if (waitTime > 0) {
						if (syncBridge.getResult(waitTime) == null) {
							error("No CHANNEL_BRIDGE event within 2 seconds");
						}
					}
				}
			} catch (InterruptedException e) {
				error("", e);
			}
			api.breakBridge(eventId, callId, bridgedCallId);
			clean();
		}

		SyncResultListener<Boolean> syncBridge = new SyncResultListener<>();
		final String eventId;
		final String callId, bridgedCallId;
		final long time;
	}

	/**
	 * Returns 1 in RECOVERED without bridging. It returns 0 if a bridge already exists or the
	 * target is itself. It returns -1 if another channel bridged to this one, the target is not
	 * PSTN, or either call id is empty. Otherwise, the target records this channel and a Bridge is
	 * created. The target's getCallId and setBridge take its lock while this one is held.
	 */
	public int bridge(MclChannel bridgeTo) {
		final Lock lck = lock();
		try {
			if (fsm.getState().equals(ChannelState.RECOVERED)) {
				debug("skip bridge");
				return 1;
			}
			if (bridge != null || this.equals(bridgeTo)) {
				return 0;
			}
			if (bridged != null || !bridgeTo.isPstn()) {
				return -1;
			}
			String bridgedCallId = bridgeTo.getCallId();
			if (bridgedCallId.isEmpty() || getCallId().isEmpty()) {
				error("could not bridge");
				return -1;
			}
			bridgeTo.setBridge(this);
			bridge = new Bridge(getCallId(), bridgedCallId);
			return 0;
		} finally {
			lck.unlock();
		}

	}

	/**
	 * Returns 0 in every case. If breakFrom had bridged to this channel, the link is forgotten.
	 * Otherwise, a bridge this channel owns is broken with the confirmation wait when the other
	 * side is active, or only cleaned when it is not.
	 */
	@Override
	public int breakBridge(MclChannel breakFrom) {
		debug("break bridge " + breakFrom + " " + bridge);
		if (this.equals(breakFrom)) {
			return 0;
		}
		if (!breakFrom.isPstn()) {
			return 0;
		}
		// Asked before this channel's lock is taken, so the other channel's lock is not requested
		// while this one is held.
		boolean breakFromIsActive = breakFrom.isActive();
		final Lock lck = lock();
		try {
			if (breakFrom.equals(bridged)) {
				bridged = null;
				return 0;
			}
			else if (bridge != null) {
				if (breakFromIsActive) {
					bridge.breakBridge();
				} else {
					bridge.clean();
				}
				bridge = null;
			}
		} finally {
			lck.unlock();
		}
		return 0;
	}

	public int setBridge(MclChannel bridgeTo) {
		debug("setBridge " + bridgeTo);
		final Lock lck = lock();
		try {
			this.bridged = bridgeTo;
		} finally {
			lck.unlock();
		}
		return 0;
	}

	public boolean isPstn() {
		return true;
	}

	/**
	 * Stores the conference's event id, which removeFromConference uses later.
	 */
	public void jumpToConference(final MclConference conf) {
		confEventId = conf.getEventId();
		api.addToConference(confEventId, conf.getId(), Arrays.asList(getCallId()));
	}

	public void removeFromConference(String confId) {
		api.removeFromConference(confEventId, confId, getCallId());
	}

	/**
	 * Joining a conference drops bridge state in both directions; a null conference clears the
	 * event id.
	 */
	public void setConference(MclConference conf) {
		final Lock lck = lock();
		try {
			if (bridge != null) {
				bridge.clean();
			}
			bridge = null;
			bridged = null;
			confEventId =  (conf == null) ? null : conf.getEventId();
		} finally {
		lck.unlock();
		}
	}

	public void setGroup(String group) {
		final Lock lck = lock();
		try {
			this.group = group;
		} finally {
			lck.unlock();
		}
	}

	public Long getUserId() {
		return agentId;
	}
	public InetSocketAddress getLocalAddress() {
		return localAddress;
	}

	public void addChannelListener(ChannelListener listener) {
		synchronized (chanListeners) {
			chanListeners.add(listener);
		}
	}

	public void removeChannelListener(ChannelListener listener) {
		synchronized (chanListeners) {
			chanListeners.remove(listener);
		}
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Registers a temporary listener, starts the tone and waits up to the duration plus 1000 ms
	 * for PLAYBACK_STOPPED. The lock is held throughout, so this channel's MCL events wait too. It
	 * always returns 0.
	 */
	public int playTone(Tone tone, boolean toInternalSide) {
		debug("playTone " + tone);
		final Lock lck = lock();
		try {
			final  SyncResultListener<Boolean> syncTone = new SyncResultListener<Boolean>();
			final String eventId = api.addMclListener(new MclListener() {

				@Override
				public void onMclEvent(String url, MclJsonObject obj) {
					if (obj.getName().equals(MclApi.MclCallStatus.PLAYBACK_STOPPED)) {
						syncTone.notifyResult(true);
					}
				}
			});
			final MclApi.MclMediaProvider  mp = api.getChannelMediaProvider(callId, eventId);
			mp.playTone(tone.frequency1, tone.frequency2, 0, 0, tone.duration);
			if (syncTone.getResult(tone.duration + 1000) == null)  {
				error("There is no PLAYBACK_STOPPED event for 1 secconds");
			}
			api.removeMclListener(eventId);
		}  catch (InterruptedException e) {
			error(e);
		} finally {
			lck.unlock();
		}
		return 0;
	}

	/**
	 * Needs a call id. It waits up to LOGIN_TONES_DURATION plus 1000 ms for playback to stop,
	 * logging when the request fails or nothing arrives.
	 */
	public void playLoginTonesSync() {
		debug("playLoginTonesSync");
		final Lock lck = lock();
		try {
			if(StrUtils.isEmpty(callId)) {
				error("playLoginTonesSync: call is not connected");
				return;
			}
			final  SyncResultListener<Boolean> syncTone = new SyncResultListener<>();
			final String eventId = api.addMclListener((url, obj) -> {
				if (MclApi.MclCallStatus.PLAYBACK_STOPPED.equals(obj.getName())) {
					syncTone.notifyResult(true);
				}
			});
			final MclApi.MclMediaProvider  mp = api.getChannelMediaProvider(callId, eventId);
			if (!mp.playLoginTones().isOk() || syncTone.getResult(LOGIN_TONES_DURATION + 1000) == null) {
				error("playLoginTonesSync");
			}
			api.removeMclListener(eventId);
		}  catch (Exception e) {
			error(e);
		} finally {
			lck.unlock();
		}
	}

	/**
	 * Maps an empty or null call id to null.
	 */
	public String getSipCallId() {
		final String localCallId = getCallId();
		return (isEmpty(localCallId)) ? null : localCallId;
	}

	/**
	 * Only subscribes while no call id is set, and returns false once one exists.
	 */
	public boolean addChannelCreateListener(final MclChannelListener l) {
		final Lock lck = lock();
		try {
			if (StrUtils.isNotEmpty(callId)) {
				return false;
			}
			subscribe(MclChannelEvent.CHANNEL_CREATE, l);
		} finally {
			lck.unlock();
		}
		return true;
	}

	/**
	 * Returns a copy, or an empty list when nobody subscribed, so callers can iterate outside the
	 * lock.
	 */
	private Collection<MclChannelListener> getListeners(MclChannelEvent event) {
		final Collection<MclChannelListener> list = mclListeners.get(event);
		return list == null ? Collections.<MclChannelListener> emptyList() : new LinkedList<>(list);
	}

	/**
	 * Listener sets are HashSets, so subscribing the same listener twice keeps one entry.
	 */
	public void subscribe(MclChannelEvent event, MclChannelListener l) {
		final Lock lck = lock();
		try {
			Collection<MclChannelListener> list = mclListeners.get(event);
			if (list == null) {
				list = new HashSet<>();
				mclListeners.put(event, list);
			}
			list.add(l);
		} finally {
			lck.unlock();
		}
	}

	public void unsubscribe(MclChannelEvent event,
			MclChannelListener l) {
		final Lock lck = lock();
		try {
			Collection<MclChannelListener> list = mclListeners.get(event);
			if (list != null) {
				list.remove(l);
			}
		} finally {
			lck.unlock();
		}
	}

	/**
	 * CAUSE_MAX_SILENCE gives 3 and CAUSE_MAX_TIMEOUT gives 4. Any other constant, an unknown name
	 * or null throws inside the try, is logged and gives 3.
	 */
	static int getResultBySilenceCause(final String cause)
	{
		try {
			switch (MclSilenceCause.valueOf(cause)) {
			case CAUSE_MAX_SILENCE: return 3;
			case CAUSE_MAX_TIMEOUT: return 4;
			default: throw new  IllegalArgumentException();
			}
		} catch (Exception e) {
			log. warn("Invalid silence cause" + cause, e);
			return 3;
		}
	}

	public MclMediaLock getMediaLock() {
		return mediaLock;
	}

	public boolean isConnected() {
		Lock lck = lock();
		try {
			debug("isConnected");
			return getHandler().isConnected();
		} finally {
			lck.unlock();
		}
	}
}
