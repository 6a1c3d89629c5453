/*
 * Serves PSTN channels through a JBoss Remoting transporter server that exposes this controller at
 * the given locator. Voice operations come from the TsVoiceCtrlImpl base. Network-interface
 * operations are delegated to an inner NetIntfImpl built on TsNetInterfaceCtrlImpl with the same
 * registry and notifier. Both halves resolve channels through the one registeredChannels map,
 * which addChannel fills, and an unknown id makes getRegisteredChannel throw
 * IllegalArgumentException.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.CallData;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.PstnChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;
import org.jboss.remoting.transporter.TransporterServer;

public class TsPstnCtrlImpl extends TsVoiceCtrlImpl implements PstnChannelsController {
	private static final Logger log_s = Logger.getLogger(TsPstnCtrlImpl.class);

	@Override
	protected Logger getLogger() {
		return log_s;
	}

	private final NetIntfImpl netIntfImpl;
	private final TransporterServer server;

	public TsPstnCtrlImpl(String locator, TsChannelRegistry registry, ListenerInvoker notifier) throws Exception {
		super(registry, notifier);
		if (log.isDebugEnabled()) {
			log.debug("Starting TS PSTN controller with locator " + locator);
		}
		// The server is created with this object as its target, so remote calls reach the
		// controller's public methods; stop shuts it down.
		server = TransporterServer.createTransporterServer(locator, this);
		netIntfImpl = new NetIntfImpl(registry, notifier);
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		// The inner controller is a separate TsChannelCtrlImpl instance with its own base state,
		// so both it and this object's superclass are told the host went down.
		netIntfImpl.notifyHostDown(hostname, type);
		super.notifyHostDown(hostname, type);
	}

	public void stop() {
		server.stop();
	}

	@Override
	public PstnChannel getRegisteredChannel(Long id) {
		PstnChannel chan = registeredChannels.get(id);
		if (log.isTraceEnabled()) {
			log.trace(String.format("getRegisteredChannel(%d)=%s", id, chan));
		}
		if (chan == null) {
			throw new IllegalArgumentException("No channel with id" + id);
		}
		return chan;
	}

	/**
	 * Returns false and keeps the existing channel when the id is already registered. The channel
	 * must be in the map before enableNetworkListener runs, because that call looks the channel up
	 * again through getRegisteredChannel and would throw otherwise.
	 */
	public boolean addChannel(Long id, PstnChannel chan) {
		if (registeredChannels.get(id) != null) {
			return false;
		}
		registeredChannels.put(id, chan);
		enableNetworkListener(id, true);
		addChannelListener(id);
		return true;
	}

	public PstnChannel removeChannel(Long id) {
		// Returns the removed channel, or null if the id was not registered.
		return registeredChannels.remove(id);
	}

	@Override
	public boolean isFarEndConnected(Long id) {
		if (log.isDebugEnabled()) {
			String msg = String.format("isFarEndConnected(self=%s)", getDesc(id));
			log.debug(msg);
		}
		PstnChannel channel = getRegisteredChannel(id);
		return channel.isFarEndConnected();
	}

	@Override
	public String getBillingGroup(Long id) {
		PstnChannel channel = getRegisteredChannel(id);
		return channel.getBillingGroup();
	}

	@Override
	public int acceptIncomingCall(Long id) {
		return netIntfImpl.acceptIncomingCall(id);
	}

	public void enableNetworkListener(Long id, boolean enable) {
		netIntfImpl.enableNetworkListener(id, enable);
	}

	@Override
	public String getANI(Long id) {
		return netIntfImpl.getANI(id);
	}

	@Override
	public String getDNIS(Long id) {
		return netIntfImpl.getDNIS(id);
	}

	@Override
	public int hangUp(Long id) {
		return netIntfImpl.hangUp(id);
	}

	@Override
	public boolean hasConnection(Long id) {
		return netIntfImpl.hasConnection(id);
	}

	@Override
	public CallData dial(Long id, String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
		return netIntfImpl.dial(id, number, ani, analyze, analyzeLevel, callId, timeoutMS);
	}

	@Override
	public int dialAsync(Long chanId, Long opId, DialParams params, Long pairedChanId) {
		return netIntfImpl.dialAsync(chanId, opId, params, pairedChanId);
	}

	/**
	 * Reuses the network-interface logic. Its logger and its channel lookup both forward to the
	 * enclosing controller.
	 */
	private class NetIntfImpl extends TsNetInterfaceCtrlImpl {

		@Override
		protected Logger getLogger() {
			return TsPstnCtrlImpl.this.getLogger();
		}

		public NetIntfImpl(TsChannelRegistry registry, ListenerInvoker notifier) {
			super(registry, notifier);
		}

		@Override
		protected NetworkInterfaceChannel getRegisteredChannel(Long id) {
			return TsPstnCtrlImpl.this.getRegisteredChannel(id);
		}
	}

	private final Map<Long, PstnChannel> registeredChannels = new ConcurrentHashMap<Long, PstnChannel>();
}
