package com.syratec.telecom.registration.ts;

import com.syratec.jmx.MBeanUtils;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.ChannelServiceMBean;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.interfaces.ChannelOperations;
import com.syratec.telecom.registration.interfaces.CoreChannelOperations;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;

import org.jboss.remoting.CannotConnectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements client (TS) side of gateway for remote interfaces of Core server:
 * CoreChannelOperations and ListenerInvoker
 * It uses remoting framework to connect to tricky remote services for these
 * interfaces, completely hidding such complexities from both TS and CS side
 */
public class CoreGate implements ChannelOperations, ListenerInvoker {
	// use this for tracing moves of module to others
	private static final String RCSID = "$Id: //mainstream/mainframe/construct/source/java/com/syratec/telecom/registration/ts/CoreGate.java#30 $";

	/**
	 * Internal marker used only inside connect() to pick the message of the
	 * RegistrationConnectException it throws.
	 */
	@SuppressWarnings("serial")
	private static class ParallelDisconnect extends Exception {
	}

	@SuppressWarnings("serial")
	private static class WaitingForUs extends Exception {
	}

	/**
	 * Constructor
	 * 
	 * @param coreHost
	 *            name or ip of host with CS
	 */
	public CoreGate(final String coreHost, final String tsHost, final int tsBasePort) {
		this.coreHostName = coreHost;
		this.tsHostName = tsHost;
		this.tsBasePort = tsBasePort;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dropAllRegistrations() {
		log.debug("dropAllRegistrations()");
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.dropAllRegistrations();
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void launchPstnChannel(final long registerId, final String resGrp,
			final int tdmGtsRes) {
		log.debug("launchPstnChannel({})", registerId);
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.launchPstnChannel(registerId, resGrp, tdmGtsRes);
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void stopPstnChannelAllocation(final long registerId,
			final int tdmGtsRes) {
		log.info("stopPstnChannelAllocation(" + registerId + ")");
		// Teardown-style calls use no reconnect. When disconnected they only log and return,
		// instead of forcing a connection just to stop something.
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at PSTN channel suspend");
		} else
			try {
				remote.stopPstnChannelAllocation(registerId, tdmGtsRes);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}

	}

	/**
	 * {@inheritDoc}
	 */
	public void stopPstnChannelNotification(final long registerId,
			final int tdmGtsRes) {
		log.info("stopPstnChannelNotification {}", registerId);
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at PSTN channel remove");
		} else
			try {
				remote.stopPstnChannelNotification(registerId, tdmGtsRes);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
	}

	/**
	 * {@inheritDoc}
	 */
	public Long reservePstnChannel(final String resGrp) {
		log.info("reservePstnChannel(" + resGrp + ")");
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at PSTN channel reserve");
			return null;
		} else {
			try {
				return remote.reservePstnChannel(resGrp);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean releasePstnChannel(final long regId) {
		log.info("releasePstnChannel(" + regId + ")");
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at PSTN channel release");
			return false;
		} else {
			try {
				return remote.releasePstnChannel(regId);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
		}
	}

	/**
	 * Only a failure on the current proxy tears the connection down. A failure on a proxy already
	 * replaced by a reconnect is only logged, so a late error cannot drop a newer connection.
	 */
	private void processNetworkError(final ChannelOperations remote) {
		if (remote == remoteRegistrationCtrl) {
			reportAndDisconnect();
		} else {
			log
					.info("CS remote registration interface is out of date. No report.");
		}
	}

	private void processNetworkError(final ListenerInvoker remote) {
		if (remote == remoteNotificationCtrl) {
			reportAndDisconnect();
		} else {
			log
					.info("CS remote notification interface is out of date. No report.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addConferenceService(final long registerId, final long chId) {
		log.debug("addConferenceService({}, chan={})", registerId, chId);
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.addConferenceService(registerId, chId);
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeConferenceService(final long registerId, final long chId) {
		log.debug("removeConferenceService({}, chan={})", registerId, chId);
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at conference service remove");
		} else
			try {
				remote.removeConferenceService(registerId, chId);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onCallDropped(final long Id, final String ani, final String dnis,
			final CallData callData) {
		log.debug("onCallDropped({}, {})", Id, callData.getCallID());
		// Notifications never reconnect. When disconnected they are silently dropped.
		final ListenerInvoker remote = getListenersCtrl();
		if (remote == null)
			return;
		try {
			remote.onCallDropped(Id, ani, dnis, callData);
		} catch (CannotConnectException x) {
			log.warn("can't connect", x);
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IncomingNotificationResult onIncomingCall(final long Id, final String ani,
			final String dnis, final CallData callData) {
		if (log.isDebugEnabled())
			log.debug("onIncomingCall(" + Id + ")");
		final ListenerInvoker remote = getListenersCtrl();
		// Without a connection an incoming call is answered as rejected instead of throwing.
		if (remote == null) {
			return new IncomingNotificationResult(
					IncomingCallAck.INCOMING_CALL_REJECTED, callData.getCallID());
		}
		try {
			return remote.onIncomingCall(Id, ani, dnis, callData);
		} catch (CannotConnectException x) {
			log.warn("can't connect", x);
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void sendOpResult(final long requestId, final Object[] result) {
		log.debug("sendOpResult({})", requestId);
		final ListenerInvoker remote = getListenersCtrl();
		if (remote == null)
			return;
		try {
			remote.sendOpResult(requestId, result);
		} catch (CannotConnectException x) {
			log.warn("can't connect", x);
			processNetworkError(remote);
			throw x;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void finishOperation(final long requestId) {
		log.debug("finishOperation({})", requestId);
		final ListenerInvoker remote = getListenersCtrl();
		if (remote == null) {
			return;
		}
		try {
			remote.finishOperation(requestId);
		} catch (CannotConnectException x) {
			log.warn("can't connect", x);
			processNetworkError(remote);
			throw x;
		}
	}

	private CoreChannelOperations getRegCtrl() {
		return getRegCtrl(true);
	}

	/**
	 * If we are in connected state, it return reference to local aggregate
	 * invoker. If not, it triggers (or waits for) connection and then return
	 * reference.
	 */
	private CoreChannelOperations getRegCtrl(final boolean withReconnect) {
		// The connected check and the read of the proxy are made together under regMutex, so a
		// caller never sees the connected flag without the proxy that goes with it.
		synchronized (regMutex) {
			if (isConnected) {
				return remoteRegistrationCtrl;
			}
		}
		if (withReconnect) {
			// connect() either leaves remoteRegistrationCtrl set or throws
			// RegistrationConnectException, so with reconnect this never returns null without an
			// exception.
			connect();
			return remoteRegistrationCtrl;
		}
		return null;
	}

	/**
	 * Returns listeners reference intended for sending notification. If no
	 * connection, returns null!
	 */
	private ListenerInvoker getListenersCtrl() {
		if (!isConnected) {
			log.warn("Can't send notification while disconnected!");
			return null;
		}
		return remoteNotificationCtrl;
	}

	/**
	 * Repeatedly asks CS for the locator string which can be used to access
	 * its remote services.
	 * 
	 * @return string containing locator, or null if none was obtained
	 */
	private String waitForLocator() throws InterruptedException {
		// Makes up to 12 tries, 10 s apart, so about 2 minutes before giving up. The literal
		// string "null" is treated the same as no locator.
		for (int i = 0; i < 12; i++) {
			final String coreLocator = getCoreLocator();
			if (coreLocator != null && !coreLocator.equals("null"))
				return coreLocator;
			Thread.sleep(10000);
		}
		return null;
	}

	/**
	 * Logic here is very delicate. First, exception from connect can be two
	 * cases "normal termination" when we are already disconnected in parallel
	 * thread and can't connect. Or real problem. For this case we report
	 * another exception. Connect happens in critical section, so
	 * only one thread can perform it. Other (normal) threads will see it after
	 * exit from mutex. If something goes wrong - exception.
	 */
	private void connect() {
		log.info("About to connect to CoreServer " + coreHostName);
		String coreLocator = null;
		try {
			// After a failed attempt, waits 1 s before retrying so repeated callers do not hammer
			// CS.
			if (isFailedToConnect) {
				Thread.sleep(1000);
			}

			// The locator wait runs outside regMutex, so several threads may poll at once. Only
			// the first to enter the mutex builds the proxies.
			coreLocator = waitForLocator();
			log.info("CoreServer locator: " + coreLocator);

			synchronized (regMutex) {
				// Rechecked inside the mutex. A thread that waited here finds the connection made
				// by another thread and returns without building new proxies.
				if (!isConnected) {
					remoteRegistrationCtrl = RemotingUtils.createProxyClient(
							coreLocator, CoreChannelOperations.class, log);
					remoteNotificationCtrl = RemotingUtils.createProxyClient(
							coreLocator, ListenerInvoker.class, log);
					// A null proxy is treated as a disconnect racing in from another thread, not
					// as a connect error.
					if (remoteRegistrationCtrl == null) {
						disconnect();
						throw new ParallelDisconnect();
					}

					// CS must already know this TS host and port through discovery. A false result
					// means it is not ready yet, and the attempt counts as a failure.
					final boolean isAssigned = remoteRegistrationCtrl.assignToTs(
							tsHostName, tsBasePort);

					if (isAssigned) {
						isFailedToConnect = false;
						isConnected = true;
						failedTries = 0;
						return;
					} else {
						log
								.info("Core side hasn't received discovery notification about TS start");
						disconnect();
						throw new WaitingForUs();
					}
				} else {
					log.info("Connected in parallel.");
				}
			}
		} catch (ParallelDisconnect e) {
			throw new RegistrationConnectException(
					"Disconnected in parallel thread");
		} catch (WaitingForUs e) {
			throw new RegistrationConnectException("Our host isn't up");
		} catch (Exception e) {
			if (e instanceof RegistrationConnectException) {
				log.info("can't connect to CoreServer {} with locator {} : {}",
						new Object[] { coreHostName, coreLocator,
								e.getMessage() });
			} else {
				log.error("can't connect to CoreServer " + coreHostName
						+ " using locator " + coreLocator, e);
			}

			// Every failure except the two marker exceptions lands here, counts toward the reset
			// limit, and clears the proxies before rethrowing. The marker paths disconnect before
			// throwing and are not counted.
			isFailedToConnect = true;
			failedTries++;
			// With the default limit of 30, failures 1 to 29 only disconnect. From the 30th on,
			// reportAndDisconnect runs on every failure until a success sets failedTries back to
			// 0.
			if (failedTries < MAX_FAILED_CONNECTIONS_TO_RESET) {
				log.error("Tries before discovery reset: "
						+ (MAX_FAILED_CONNECTIONS_TO_RESET - failedTries));
				disconnect();
			} else {
				log.error("Have got " + MAX_FAILED_CONNECTIONS_TO_RESET
						+ " failrues. Probably states problem. Let's try to reset");
				reportAndDisconnect();
			}

			throw new RegistrationConnectException(e);
		}
	}

	/**
	 * Disconnects from CS. Destroys remoting clients and clears references
	 * to them.
	 */
	public void disconnect() {
		log.info("disconnect");
		synchronized (regMutex) {
			// Cleared first under the mutex so getRegCtrl and getListenersCtrl stop handing out
			// the proxies before they are destroyed.
			isConnected = false;

			RemotingUtils.destroyRemotingClient(remoteRegistrationCtrl);
			RemotingUtils.destroyRemotingClient(remoteNotificationCtrl);

			remoteRegistrationCtrl = null;
			remoteNotificationCtrl = null;
		}
	}

	/**
	 * Reports about failed call into CS and disconnects.
	 */
	private void reportAndDisconnect() {
		log.warn("failed to call CS");
		disconnect();
	}

	/**
	 * Generates base object name of Channel Service.
	 * 
	 * @return base object name
	 */
	private String getON() {
		return ChannelService.getObjectName(tsHostName);
	}

	/**
	 * Asks CS to generate and send us locator string. Returns null on failure.
	 */
	private String getCoreLocator() {
		String coreLocatorStr = null;
		try {
			final ChannelServiceMBean mbeanProxy = MBeanUtils
					.getInterface(coreHostName, getON(),
							ChannelServiceMBean.class);
			coreLocatorStr = mbeanProxy.getCSLocator();
		} catch (final Exception x) {
			log.warn("Can't obtain CS locator for host " + coreHostName, x);
		}
		return coreLocatorStr;
	}

	public Long reserveMediaChannel(final int tdmGtsDsp, final boolean nak2ack,
			final int audioCoder) {
		log.debug("reserveMediaChannel()");
		// Reservation does not reconnect. It returns null when disconnected.
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS");
			return null;
		} else
			try {
				return remote.reserveMediaChannel(tdmGtsDsp, nak2ack,
						audioCoder);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
	}

	public void launchMediaChannel(int tdmGtsDsp, int audioCoder, long registerId) {
		log.debug("launchMediaChannel({})", registerId);
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.launchMediaChannel(tdmGtsDsp, audioCoder, registerId);
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	public boolean releaseMediaChannel(final long registerId) {
		log.debug("releaseMediaChannel({})", registerId);
		final ChannelOperations remote = getRegCtrl(false);
		if (remote == null) {
			log.warn("Can't get connection to CS at RTP channel release");
			return false;
		} else
			try {
				return remote.releaseMediaChannel(registerId);
			} catch (CannotConnectException x) {
				processNetworkError(remote);
				throw x;
			}
	}

	public void stopMediaChannelAllocation(final int tdmGtsDsp,
			final long registerId) {
		log.debug("stopMediaChannelAllocation({})", registerId);
		// Unlike the PSTN stop calls, this triggers a reconnect and throws if none can be made.
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.stopMediaChannelAllocation(tdmGtsDsp, registerId);
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	public void stopMediaChannelNotification(final int tdmGtsDsp,
			final long registerId) {
		log.debug("stopMediaChannelNotification({})", registerId);
		final ChannelOperations remote = getRegCtrl();
		try {
			remote.stopMediaChannelNotification(tdmGtsDsp, registerId);
		} catch (CannotConnectException x) {
			processNetworkError(remote);
			throw x;
		}
	}

	@Override
	public String toString() {
		final StringBuilder res = new StringBuilder();
		res.append(tsHostName);
		res.append("->");
		res.append(coreHostName);
		res.append(" isConnected=");
		res.append(isConnected);
		res.append(" isFailedToConnect=");
		res.append(isFailedToConnect);
		return res.toString();
	}

	private final Object regMutex = new Object();
	private CoreChannelOperations remoteRegistrationCtrl;
	private ListenerInvoker remoteNotificationCtrl;
	private int failedTries = 0;
	private boolean isConnected = false;
	private boolean isFailedToConnect = false;
	private final String coreHostName;
	private final String tsHostName;
	private final int tsBasePort;

	private final static Logger log = LoggerFactory
			.getLogger(CoreGate.class);
	/**
	 * Read once from system property com.syratec.ts.max_conerr_to_reset. The default is 30.
	 */
	private final static int MAX_FAILED_CONNECTIONS_TO_RESET = Integer
			.getInteger("com.syratec.ts.max_conerr_to_reset", 30);

	public void onChannelShutdown(long chanId, ChannelShutdownState shutdownState) {
		log.debug("onChannelShutdown({},{})", chanId, shutdownState);
		final ListenerInvoker remote = getListenersCtrl();
		if (remote == null)
			return;
		try {
			remote.onChannelShutdown(chanId, shutdownState);
		} catch (CannotConnectException x) {
			log.warn("can't connect", x);
			processNetworkError(remote);
			throw x;
		}
	}
}
