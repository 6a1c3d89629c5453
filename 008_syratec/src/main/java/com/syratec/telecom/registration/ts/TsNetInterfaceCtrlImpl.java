/*
 * Adapts network-interface channel operations, addressed by registration id, onto
 * NetworkInterfaceChannel objects that subclasses look up through getRegisteredChannel.
 * Synchronous calls resolve the channel and return its result directly. dialAsync instead gives
 * the channel a listener that sends tagged responses under the request id and closes the request
 * when transmission ends. enableNetworkListener keeps at most one NetworkListenerStub per id in a
 * shared map, and each stub passes incoming and dropped calls to the notifier under that id.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.NetworkChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TsNetInterfaceCtrlImpl extends TsChannelCtrlImpl implements NetworkChannelsController {
	public TsNetInterfaceCtrlImpl(TsChannelRegistry registry, ListenerInvoker notifier) {
		super(registry, notifier);
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		super.notifyHostDown(hostname, type);
	}

	public void notifyHostUp(String hostname, long type) {
	}

	@Override
	public int acceptIncomingCall(Long id) {
		if (log.isDebugEnabled()) {
			String msg = String.format("acceptIncomingCall(self = %d)", id);
			log.debug(msg);

		}
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		return channel.acceptIncomingCall(null);
	}

	@Override
	public CallData dial(Long id, String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
		if (log.isDebugEnabled()) {
			String msg = String.format("dial(self=%s, numb=%s, ani=%s, anlz=%b, anlv=%d, callId=%s, tout=%d)", getDesc(id), number, ani, analyze,
			        analyzeLevel, callId, timeoutMS);
			log.debug(msg);
		}
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		CallData result = channel.dial(number, ani, analyze, analyzeLevel, callId, timeoutMS);
		// Records the call ID the channel returned against this registration id, so the id now
		// refers to the call just placed.
		setCallId(id, result.getCallID());
		return result;
	}

	@Override
	public int dialAsync(final Long chanId, final Long rqId, DialParams params, final Long pairedChanId) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("dialAsync(self=%d, opId=%d, params=%s, paired=%d)", chanId, rqId, params, pairedChanId));
		}
		NetworkInterfaceChannel channel = getRegisteredChannel(chanId);
		// A paired channel is optional. When an id is given it is looked up in the shared
		// registry, and if nothing is found only a warning is logged and the null lookup result is
		// still stored in params.
		if (pairedChanId != null) {
			Channel pairedChan = getRegistry().findChannel(pairedChanId);
			if (pairedChan == null) {
				log.warn("ACHTUNG! no channel with id " + pairedChanId);
			}
			params.setPairedChannel(pairedChan);
		}
		return channel.dial(new DialOperationListener() {

			@Override
			public void onDialResult(CallData data, ResultCause cause) {
				// Tag 1 marks a dial result and tag 2 an analyze result, so a receiver of several
				// responses for one rqId can tell them apart.
				int resType = 1;
				sendAsynRsp(rqId, resType, data, cause);
			}

			@Override
			public void onAnalyzeResult(AnalyzeType type, int analyzeResult, String callid) {
				int resType = 2;
				sendAsynRsp(rqId, resType, type, analyzeResult, callid);
			}

			@Override
			public void onNetworkError() {
				// not supposed to be called for TS controller
				log.warn("network error on TS net controller? No way!!");
			}

			@Override
			public void onTransmissionEnded() {
				// End of transmission closes the async request that every earlier response was
				// sent under.
				finishAsyncOp(rqId);
			}
		}, params);
	}

	/**
	 * Synchronized because this is the only code that touches networkListenersStubs, so the map
	 * update and the listener add or remove for one id happen as a unit. Enabling twice replaces
	 * the old stub rather than stacking a second listener, and disabling an id with no stub does
	 * nothing.
	 */
	public synchronized void enableNetworkListener(Long id, boolean enable) {
		if (log.isDebugEnabled()) {
			String msg = String.format("enableNetworkListener(self=%s, enable=%b)", getDesc(id), enable);
			log.debug(msg);
		}
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		if (enable) {
			NetworkListener cur = networkListenersStubs.remove(id);
			if (cur != null) {
				// bizarre
				log.warn("network listener is already set for id " + id);
				channel.removeListener(cur);
			}
			NetworkListenerStub stub = new NetworkListenerStub(id);
			// The entry was just removed under the lock, so put returns null here and the new stub
			// is always attached.
			if (networkListenersStubs.put(id, stub) == null) {
				channel.addListener(stub);
			}
		} else {
			NetworkListener mon = networkListenersStubs.remove(id);
			if (mon != null) {
				channel.removeListener(mon);
			}
		}
	}

	@Override
	public String getANI(Long id) {
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		return channel.getANI();
	}

	@Override
	public String getDNIS(Long id) {
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		return channel.getDNIS();
	}

	@Override
	public int hangUp(Long id) {
		if (log.isDebugEnabled()) {
			String msg = String.format("hangUp(self=%s)", getDesc(id));
			log.debug(msg);
		}
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		return channel.hangUp();
	}

	@Override
	public boolean hasConnection(Long id) {
		NetworkInterfaceChannel channel = getRegisteredChannel(id);
		return channel.hasConnection();
	}

	@Override
	protected abstract NetworkInterfaceChannel getRegisteredChannel(Long id);

	/**
	 * Carries the registration id it was created for, so its notifications go out under that id.
	 */
	private class NetworkListenerStub implements NetworkListener {
		private final Long channelRegId;

		public NetworkListenerStub(Long channelRegId) {
			this.channelRegId = channelRegId;
		}

		@Override
		public void onChannelShutdown(ChannelShutdownState shutdownState) {
			// Shutdown events are not handled by the stub and raise UnsupportedOperationException
			// to the caller.
			throw new UnsupportedOperationException();
		}

		@Override
		public void onCallDropped(NetworkEvent event, CallData data) {
			// Notifier failures are logged and swallowed so they do not propagate back into the
			// channel that raised the event.
			try {
				ListenerInvoker notifier = getNotifier();
				notifier.onCallDropped(channelRegId, event.getANI(), event.getDNIS(), data);
			} catch (Throwable e) {
				log.error("can't notify onCallDropped CoreHost", e);
			}
		}

		@Override
		public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
			// The call ID is stored against the registration id of the channel named in the event
			// before the notifier is asked how to answer.
			Long paramChanId = getRegistry().findRegistrationId(event.getChannel());
			setCallId(paramChanId, data.getCallID());
			try {
				ListenerInvoker notifier = getNotifier();
				return notifier.onIncomingCall(channelRegId, event.getANI(), event.getDNIS(), data);
			} catch (Throwable e) {
				log.error("can't notify onIncomingCall CoreHost", e);
				// If notifying fails, the call is reported as rejected with its call ID, so the
				// channel still gets an answer.
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
			}
		}
	}

	private Map<Long, NetworkListenerStub> networkListenersStubs = new ConcurrentHashMap<Long, NetworkListenerStub>();
}
