/*
 * Acts as the core-side endpoint that a telephony server (TS) drives over JBoss Remoting: it
 * publishes itself through a TransporterServer and hands channel work to three typed controllers
 * for PSTN, media and conference-service channels. A three-state machine (FAR_DOWN, FAR_UP,
 * CONNECTED) behind a synchronized StateHolder gates assignment. A discovery host-up notice moves
 * FAR_DOWN to FAR_UP, assignToTs then starts the controllers against the TS host and base port,
 * and a TS_DN event stops them and drops every registration. Wrappers live in an id-keyed
 * registry, PSTN network listeners in a separate map read by the incoming-call and call-dropped
 * notifications, and asynchronous operation results reach handlers by request id. start must run
 * after construction, because it sets the discovery service and locator that later calls use.
 * getDescription renders this state as an HTML page.
 */
package com.syratec.telecom.registration.core;

import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.CoreBoardEventListener;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.core.clientwrappers.AsyncRspHandler;
import com.syratec.telecom.registration.core.clientwrappers.ChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.ConfServiceWrapper;
import com.syratec.telecom.registration.core.clientwrappers.CoreWrapper;
import com.syratec.telecom.registration.core.clientwrappers.MediaChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.PstnChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.VoiceChannelClientWrapper;
import com.syratec.telecom.registration.interfaces.CoreChannelOperations;
import com.syratec.telecom.registration.interfaces.CoreLocalChannelOperations;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.ControllerLocator;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.InvokerRegistry;
import org.jboss.remoting.transporter.TransporterServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RegistrationControllerImpl distributes work of channels registration to set of CoreRegistrations
 * Channels type controllers.
 * 
 */
public class RegistrationControllerImpl
		implements
		ListenersController, ChannelsStorage, HostDiscoveryListener, ConnectionManager, CoreChannelOperations,
		CoreLocalChannelOperations, ListenerInvoker, CoreBoardEventListener {

	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/registration/core/RegistrationControllerImpl.java#1 $";

	private static final Logger log = LoggerFactory.getLogger(RegistrationControllerImpl.class);

	/**
	 * Query-string parameters appended to the remoting locator; the system property, if set,
	 * replaces this default entirely rather than adding to it.
	 */
	private static final String DEF_REMOTING_SRV_PARAMS = "timeout=300000000";
	private static final String REMOTING_SRV_PARAMS = "/?"
			+ System.getProperty("com.syratec.cs_rmt_srv_params", DEF_REMOTING_SRV_PARAMS);

	/**
	 * Each controller gets this object twice, once per role it plays for them, and the instance
	 * registers for board shutdown events so onBoardEvent is called for every board STOP or
	 * GR_STOP.
	 */
	public RegistrationControllerImpl(ChannelService channelService) {
		channelsService = channelService;
		pstnCtrl = new CorePstnController(channelService, this, this);
		mediaCtrl = new CoreMediaController(channelService, this, this);
		confSrvCtrl = new CoreConfSrvController(channelService, this, this);
		channelService.addBoardShutdownListener(this);
	}

	/**
	 * Must be called once before remote traffic: it sets discoveryService, which
	 * subscribeToDiscovery and both reportConnection methods dereference, and builds the locator
	 * that startServer needs.
	 */
	public void start(int port, String subsystem) {
		discoveryService = ServiceUtil.getDiscoveryService();

		// Provisional wildcard locator; it is replaced below by the URI the remoting layer
		// actually registered, so getRemotingLocator reports a usable address.
		registryLocator = "rmi://0.0.0.0:" + port + "/" + subsystem;
		startServer();
		// Server paths are compared with their leading and trailing slash removed, so "/core/"
		// matches subsystem "core"; if several registered locators match, the last one wins.
		for (InvokerLocator l : InvokerRegistry.getRegisteredServerLocators()) {
			String path = l.getPath();
			if (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if (path.startsWith("/"))
				path = path.substring(1);
			if (subsystem.equals(path)) {
				registryLocator = l.getLocatorURI();
				if (log.isDebugEnabled()) {
					log.debug("Created RegistrationControllerImpl on " + registryLocator);
				}
			}
		}

		// Subscribing last means host-up notices, which drive FAR_DOWN to FAR_UP, can only arrive
		// once the server is listening.
		subscribeToDiscovery(channelsService.getTelephonyHostName());
	}

	/**
	 * Passing this as the target makes the remote interfaces implemented by this class callable by
	 * the TS; any creation failure is rethrown unchecked, so start fails as a whole.
	 */
	private void startServer() throws RuntimeInfException {
		String actualLocator = registryLocator + REMOTING_SRV_PARAMS;
		log.info("Starting channel remoting server at " + actualLocator);

		try {
			server = TransporterServer.createTransporterServer(actualLocator, this);
		} catch (Exception e) {
			throw new RuntimeInfException("Can't start remoting server.", e);
		}
	}

	/**
	 * Starts the PSTN controller at locator index 0, the media controller at index 2 and the
	 * conference controller on the base port; the connect counter only grows if all three start.
	 */
	private void startRemoteInterfaces(String tsHostName, int baseChanCtrlPort) {
		log.info("About to assign to " + tsHostName + " with base port " + baseChanCtrlPort);
		try {
			pstnCtrl.start(ControllerLocator.build(tsHostName, baseChanCtrlPort, 0));
			mediaCtrl.start(ControllerLocator.build(tsHostName, baseChanCtrlPort, 2));
			confSrvCtrl.start(tsHostName, baseChanCtrlPort);
			connectsNumber++;
		} catch (Exception e) {
			log.error("Can't start CoreServer!", e);
			// Stops all three controllers, including any that had not yet started, so a partial
			// start leaves nothing running; the wrapped exception then leaves the state machine
			// where it was.
			stopRemoteIntefaces();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean assignToTs(String tsHostName, int baseChanCtrlPort) {
		log.info("assigning to TS: " + tsHostName);
		try {
			this.state.processConnect(tsHostName, baseChanCtrlPort);
		} catch (BadState e) {
			return false;
		}
		return true;
	}

	/**
	 * Each wrapper is killed in its own try block, catching Throwable, so one failing wrapper does
	 * not stop the rest from being killed.
	 */
	private static void killWrappers(Collection<? extends CoreWrapper> victims){
		for(CoreWrapper wrapper : victims){
			try {
				wrapper.kill();
			} catch (Throwable e) {
				log.error("Hmmm.. Wrapper "+ wrapper +" doesn't want to die. ", e);
			}
		}
	}
	
	/**
	 * Same per-wrapper isolation as killWrappers; runs on its own thread from
	 * dropAllRegistrations, so slow remote notifications don't hold up the caller.
	 */
	private static void sendDisconnectNotifications(Collection<? extends CoreWrapper> victims){
		for(CoreWrapper wrapper : victims){
			try {
				if( log.isDebugEnabled()){
					log.debug("notifying "+wrapper+" about wrapper deactivation");
				}
				wrapper.notifyAboutDeath();
			} catch (Throwable e) {
				log.error("Hmmm.. Can't notify clients of "+wrapper+" about connection lost", e);
			}
		}
	}	
	
	/**
	 * Clears the typed controllers and the channel service first, then kills and notifies every
	 * registered wrapper, and finally empties the global registry and the network listener map.
	 */
	public void dropAllRegistrations() {
		log.info("Drop all regsistrations");
		pstnCtrl.dropAll();
		mediaCtrl.dropAll();
		confSrvCtrl.dropAll();
		channelsService.dropAllRegistrations();

		// The write lock excludes stopChanAllocCmn, which holds the read lock, so no
		// stop-allocation call runs while wrappers are being killed.
		Lock lock = unregLock.writeLock();
		try{
			lock.lock();
			killWrappers(registeredChannels.values());
			channelsService.resetHoldThreads();
			// A snapshot is needed because registeredChannels is cleared right after the lock is
			// released, while the notifier thread may still be running.
			final List<CoreWrapper> registeredWraps = new ArrayList<CoreWrapper>(registeredChannels.values());			
			Thread disconnectNotify = new Thread(new Runnable() {
				@Override
				public void run() {
					sendDisconnectNotifications(registeredWraps);
				}
			}, "Wrappers disconnect notifier");
			disconnectNotify.start();
		}finally{
			lock.unlock();
		}
		registeredChannels.clear();
		netListeners.clear();
	}

	public void launchPstnChannel(long id, String billingGroup, int boardId) {
		log.info("launchPstnChannel {} {}", id, billingGroup);
		// A null billing group is replaced with "default" before reaching the controller.
		pstnCtrl.launchChannel(id, checkBillingGroup(billingGroup), boardId);
	}

	public boolean releasePstnChannel(long id) {
		log.debug("releasePstnChannel {}", id);
		final boolean result = pstnCtrl.releasePstnChannel(id);
		log.debug("releasePstnChannel {} returned {}", id, result);
		return result;
	}

	public void stopPstnChannelAllocation(long id, int board) {
		log.info("stopPstnChannelAllocation {}", id);
		// Goes through the shared read-locked path so it cannot overlap dropAllRegistrations.
		stopChanAllocCmn(id, board, pstnCtrl);
	}

	public void stopPstnChannelNotification(long id, int board) {
		log.info("stopPstnChannelNotification " + id);
		// Stops allocation and then terminates the registered wrapper with this id, if one exists.
		stopChanNotifyCmn(id, board, pstnCtrl);
	}

	/**
	 * Maps null to "default" and returns any other value, including an empty string, unchanged.
	 */
	private static String checkBillingGroup(String group) {
		if (group == null) {
			return "default";
		}
		return group;
	}

	@Override
	public Long reservePstnChannel(String group) {
		if( log.isDebugEnabled()){
			log.debug("reservePstnChannel "+group);
		}
		// The controller's result is held as a primitive long and boxed again on return.
		final long result =  pstnCtrl.reservePstnChannel(checkBillingGroup(group));
		if( log.isDebugEnabled()){
			log.debug("reservePstnChannel "+group+" returned "+result);
		}
		return result;
	}

	public Collection<String> getRegisteredChannelsNames(String group) {
		// Delegates to the PSTN controller; media and conference channels are not included.
		return pstnCtrl.getLaunchedNames(group);
	}

	/**
	 * Finds the PSTN wrapper with the given ID.
	 * @param id
	 *            wrapper ID
	 * @return wrapper or <code>NULL</code> if not found
	 */
	public PstnChannel findPstnWrapper(long id) {
		return pstnCtrl.findWrapper(id);
	}

	public boolean releaseMediaChannel(long id) {
		log.debug("releaseMediaChannel {}", id);
		return mediaCtrl.releaseMediaChannel(id);
	}

	public Long reserveMediaChannel(int boardID, boolean strict, int caps) {
		// The arguments are passed through unchanged; how strict and caps narrow the choice is
		// decided by the media controller.
		return mediaCtrl.reserveMediaChannel(boardID, strict, caps);
	}

	/*************************************************************************************************
	 * conference services
	 ************************************************************************************************/

	@Override
	public void addConferenceService(long id, long chanId) {
		log.info("addConferenceService " + id + ", chanId=" + chanId);
		// Both this and removeConferenceService only log and delegate; ordering between add and
		// remove for the same id is left to the conference controller.
		confSrvCtrl.addConferenceService(id, chanId);
	}

	@Override
	public void removeConferenceService(long id, long chanId) {
		log.info("removeConferenceService " + id + ", chanId=" + chanId);
		confSrvCtrl.removeConferenceService(id, chanId);
	}

	/*************************************************************************************************
	 * network notifications
	 * 
	 * The listener of a dropped call is removed when the notification arrives.
	 ************************************************************************************************/

	public void onCallDropped(long chId, String ani, String dnis, CallData callData) {
		if (log.isDebugEnabled()) {
			final String msg = String.format("notification: onCallDropped(%d, %s, %s, %s)", chId, ani, dnis, callData
					.getCallID());
			log.debug(msg);
		}
		// The listener is removed only after the call ID matches. A drop for a different call
		// leaves the listener entry in place.
		final Pair<PstnChannelClientWrapper, Long> listenerEntry = netListeners.get(chId);
		if (listenerEntry == null) {
			log.warn("Can't find callDropped listener with id " + chId);
			return;
		}

		final PstnChannelClientWrapper pstnWrapper = listenerEntry.first;
		// A drop whose call ID differs from the wrapper's current call is ignored, so a late drop
		// for an earlier call cannot tear down a newer one on the same channel.
		if(!pstnWrapper.getCallId().equals(callData.getCallID())){
			log.info("No disconnect notification for {} and call {}", pstnWrapper, callData.getCallID());
			return;
		}
		// The two-argument remove deletes the entry only if it is still this exact pair, so a
		// listener set concurrently for the channel survives.
		netListeners.remove(chId, listenerEntry);
		
		
		// An unassigned wrapper only loses its listener entry. An assigned one is marked dropped
		// and unassigned before its client is told, so the callback sees the wrapper already free.
		if (pstnWrapper.isAssigned()) {
			pstnWrapper.setDroppedStatus();
			pstnWrapper.unassign();
			pstnWrapper.onCallDropped(new NetworkEvent(pstnWrapper, dnis, ani), callData);
		}
	}

	/**
	 * Returns one of three outcomes. REDIRECT to the peer core host when the wrapper exists but is
	 * busy, REJECTED when there is no wrapper or no listener, and otherwise whatever the listener
	 * answers.
	 */
	public IncomingNotificationResult onIncomingCall(long chId, String ani, String dnis, CallData callData) {
		if (log.isDebugEnabled()) {
			final String msg = String.format("notification: onIncomingCall(%d, %s, %s, %s)", chId, ani, dnis, callData);
			log.debug(msg);
		}

		PstnChannelAllocationResult channelRes = allocateWrapper(chId);
		ChannelClientWrapper channel = (ChannelClientWrapper) channelRes.channel();
		if (channel == null) {
			if (channelRes.hasInUse()) {
				log.info("can't allocate:  wrapper is busy for id " + chId);
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REDIRECT, MaintenanceUtils
						.getPeerCoreHost().getHostName(), callData.getCallID());
			} else {
				log.info("can't allocate:  no wrapper for id " + chId);
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, callData.getCallID());
			}
		}

		final Pair<PstnChannelClientWrapper, Long> listenerEntry = netListeners.get(chId);
		final NetworkListener listener = listenerEntry == null ? null : listenerEntry.first;
		if (listener == null) {
			log.warn("Can't find incCall listener with id " + chId);
			// The allocated wrapper is released before rejecting so it does not stay taken with no
			// call on it.
			releaseWrapper(channel);
			return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, callData.getCallID());
		}

		final IncomingNotificationResult ack = listener.onIncomingCall(new NetworkEvent(channel, channelRes.group(),
				dnis, ani), callData);
		// Only an accepted call records its call ID on the channel; any other answer frees the
		// wrapper again.
		if (ack.getCause() == IncomingCallAck.INCOMING_CALL_ACCEPTED) {
			channel.setCallId(callData.getCallID());
		} else {
			releaseWrapper(channel);
		}
		return ack;
	}

	/*************************************************************************************************
	 * NetworkListeners management
	 ************************************************************************************************/

	private PstnChannelAllocationResult allocateWrapper(long chanId) {
		// Returns a result carrying either the wrapper or the reason none was given (in use or
		// absent), which onIncomingCall uses to choose redirect versus reject.
		return pstnCtrl.getAttachedWrapper(chanId);
	}

	private void releaseWrapper(ChannelClientWrapper channel) {
		pstnCtrl.releaseWrapper(channel);
	}

	/*************************************************************************************************
	 * media channel registration
	 * 
	 ************************************************************************************************/

	public void launchMediaChannel(int board, int caps, long id) {
		log.info("launchMediaChannel " + id + " caps=" + caps + " boardId=" + board);
		// Note the parameter order differs from the controller call: board and caps come first
		// here, the id first there.
		mediaCtrl.launchChannel(id, board, caps);
	}

	public void stopMediaChannelAllocation(int board, long id) {
		log.info("stopMediaChannelAllocation " + id);
		// Unlike the PSTN variant, this calls the controller directly and does not take the
		// unregistration read lock.
		mediaCtrl.stopChannelAllocation(id, board);
	}

	public void stopMediaChannelNotification(int board, long id) {
		log.info("stopMediaChannelNotification " + id);
		// Shares the PSTN path: read-locked allocation stop, then terminate of the registered
		// wrapper.
		stopChanNotifyCmn(id, board, mediaCtrl);
	}

	/*************************************************************************************************
	 * operations registry
	 ************************************************************************************************/

	private static final AtomicLong nextRspId = new AtomicLong(1);

	/**
	 * Maps request id to the handler waiting on that asynchronous operation; entries stay until
	 * finishOperation or removeRspHandler takes them out.
	 */
	private Map<Long, AsyncRspHandler> rspHandlers = new ConcurrentHashMap<Long, AsyncRspHandler>();

	/**
	 * Example: the first two handlers added get ids 1 and 2; the id is handed back so the remote
	 * side can quote it in sendOpResult and finishOperation.
	 */
	public Long addRspHandler(AsyncRspHandler handler) {
		final long rqId = nextRspId.getAndIncrement();
		rspHandlers.put(rqId, handler);
		return rqId;
	}

	public AsyncRspHandler removeRspHandler(long rqId) {
		return rspHandlers.remove(rqId);
	}

	/**
	 * Removes the handler before calling onComplete, so a repeated finish for the same id only
	 * logs a warning; an exception from onComplete propagates to the caller.
	 */
	public void finishOperation(long rqId) {
		if (log.isDebugEnabled()) {
			log.debug("finishOperation rqId=" + rqId);
		}
		AsyncRspHandler handler = rspHandlers.remove(rqId);
		if (handler == null) {
			log.warn("No handler for request " + rqId);
			return;
		}

		handler.onComplete(rqId);
	}

	/**
	 * Looks the handler up without removing it, so any number of results may arrive before
	 * finishOperation; handler failures are logged and not passed back to the remote caller.
	 */
	public void sendOpResult(long rqId, Object[] params) {
		if (log.isDebugEnabled()) {
			log.debug("sendOpResult rqId=" + rqId);
		}

		AsyncRspHandler handler = rspHandlers.get(rqId);

		if (handler != null) {
			try {
				handler.onResponse(rqId, params);
			} catch (Throwable t) {
				log.error(String.format("Can't send operation response: rqId=%d", rqId), t);
			}
		} else {
			log.warn("cant find async operation handler rqId=" + rqId);
		}
	}

	/*************************************************************************************************
	 * Listener management implementation
	 ************************************************************************************************/

	public long setNetworkListener(long chId, PstnChannelClientWrapper listener) {
		netListeners.put(chId, new Pair<PstnChannelClientWrapper, Long>(listener, listener.getAssignmentId()));
		if (log.isDebugEnabled()) {
			log.debug("Network listeners for rId=" + chId + " updated. listener=" + listener);
		}
		return 1;
	}

	/**
	 * Removes unconditionally, unlike the call-ID-checked removal in onCallDropped, and returns
	 * null when nothing was registered.
	 */
	public NetworkListener removeNetworkListener(long chId) {
		log.info("Network listener for channel " + chId + " removed");
		Pair<PstnChannelClientWrapper, Long> lst = netListeners.remove(chId);
		return lst == null ? null : lst.first;
	}

	/*************************************************************************************************
	 * discovery service staff
	 ************************************************************************************************/

	public void notifyHostDown(String hostname, long type) {
	}

	/**
	 * In FAR_DOWN this moves to FAR_UP so assignToTs can succeed; in other states the event is
	 * logged and the state is kept, though a history entry is still recorded.
	 */
	public void notifyHostUp(String hostname, long type) {
		log.info("TS server \"" + hostname + "\" is UP now. Reregister channels.");
		this.state.processTSUp();
	}

	/**
	 * Called by a wrapper whose remote call failed; it reports the telephony host as down to
	 * discovery rather than changing the state machine directly.
	 */
	public void reportConnectionLost(CoreWrapper sender) {
		log.info("Oops. " + sender + " had a exception at remote call.");
		try {
			discoveryService.informHostDown(channelsService.getTelephonyHostName());
		} catch (HostDiscoveryException e) {
			log.error("Can not find TS host in discovery for " + sender);
		}
	}

	@Override
	public void reportConnectionPresent(CoreWrapper sender) {
		try {
			discoveryService.informHostUP(channelsService.getTelephonyHostName());
		} catch (HostDiscoveryException e) {
			log.error("Can not find TS host in discovery for " + sender);
		}
	}

	/**
	 * A failed subscription is only logged, so this instance then waits in FAR_DOWN for a host-up
	 * notice from discovery that this subscription did not set up.
	 */
	private void subscribeToDiscovery(String tsHost) {
		try {
			discoveryService.subscribeTSService(tsHost, this);
		} catch (HostDiscoveryException e) {
			log.error("Can not subscribe to TS", e);
		}
	}

	/*************************************************************************************************
	 * 
	 * Channels Storage Implementation
	 * 
	 ************************************************************************************************/
	public CoreWrapper addChannel(long id, CoreWrapper channel) {
		CoreWrapper result = registeredChannels.put(id, channel);
		channel.setConnectionManager(this);

		return result;
	}

	public CoreWrapper removeChannel(long id) {
		// Only the global registry is touched; typed controllers and listener maps keep their own
		// entries.
		return registeredChannels.remove(id);
	}

	/**
	 * Plain-text summary of the current state and the last assigned host and port; host and port
	 * keep their values after a TS_DN.
	 */
	public String getStateDescription() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("CurState: " + state);
		strBuilder.append("\nTsHost: " + assignedTsHost);
		strBuilder.append("\nTsBasePort: " + assignedTsBasePort);
		return strBuilder.toString();
	}

	public String getRemotingLocator() {
		return registryLocator;
	}

	/*************************************************************************************************
	 * class State members
	 ************************************************************************************************/

	private static abstract class CoreState {
		/**
		 * Processes the CONNECT event.
		 * 
		 * @throws BadState if the state is inappropriate for this action.
		 */
		public CoreState processConnect(String tsHostName, int baseChanCtrlPort) throws BadState {
			log.warn("wrong state for event: CONNECT");
			return this;
		}

		/**
		 * Processes the TS_UP event.
		 */
		public CoreState processTSUp() {
			log.warn("wrong state for event: TS_UP");
			return this;
		}

		/**
		 * Processes the TS_DN event.
		 */
		public CoreState processTSDown() {
			log.warn("wrong state for event: TS_DN");
			return this;
		}
	}

	/**
	 * Checked exception used only for a connect attempt in FAR_DOWN, which assignToTs turns into a
	 * false result.
	 */
	private static class BadState extends Exception {
		private static final long serialVersionUID = 1L;

		public BadState(String msg) {
			super(msg);
		}
	}

	/*
	 * ConnectedState
	 * 
	 * Class for the CONNECTED state.
	 * 
	 * This is the state where the CoreServer is assigned to a TS host and
	 * basePort.
	 * 
	 * Methods: processTSDown: stops remote interfaces, drops all registrations,
	 * transition to FAR_DOWN state. processConnect: throws RuntimeException
	 */

	private final CoreState CONNECTED_STATE = new ConnectedState();
	private final CoreState FAR_UP_STATE = new FarUpState();
	private final CoreState FAR_DOWN_STATE = new FarDownState();

	private class ConnectedState extends CoreState {
		/**
		 * Stops the controllers before dropping registrations so no new remote work starts while
		 * wrappers are being killed.
		 */
		public CoreState processTSDown() {
			stopRemoteIntefaces();
			dropAllRegistrations();
			return FAR_DOWN_STATE;
		}

		public CoreState processConnect(String tsHostName, int baseChanCtrlPort) {
			// Unchecked on purpose with respect to BadState: assignToTs does not catch it, so a
			// second assignment surfaces as an error rather than a false result.
			throw new RuntimeException("Can't assign to " + tsHostName + ". Already connected.");
		}

		public String toString() {
			return "CONNECTED";
		}

	}

	/**
	 * <p>
	 * Class for the FAR_UP state.
	 * 
	 * <p>
	 * This is the state where communication to the TS server is operational but not
	 * assigned to a particular host and basePort.
	 * 
	 * <p>
	 * Methods: processTSDown: transition to FAR_DOWN state. processConnect: starts
	 * remote interfaces, assigns hostname and basePort, transitions to CONNECTED state.
	 */
	private class FarUpState extends CoreState {
		public CoreState processTSDown() {
			return FAR_DOWN_STATE;
		}

		/**
		 * Host and port are recorded only after the controllers start; if startRemoteInterfaces
		 * throws, the exception leaves the holder in FAR_UP with the previous values.
		 */
		public CoreState processConnect(String tsHostName, int baseChanCtrlPort) {
			startRemoteInterfaces(tsHostName, baseChanCtrlPort);
			assignedTsHost = tsHostName;
			assignedTsBasePort = baseChanCtrlPort;
			return CONNECTED_STATE;
		}

		public String toString() {
			return "FAR_UP";
		}

	}

	/**
	 * 
	 * <p>
	 * Class for the FAR_DOWN state.
	 * 
	 * <p>
	 * This is the state where communication to the TS server is not
	 * operational.
	 * 
	 * <p>
	 * Methods: processConnect: throw new BadState. processTSUp: transition to
	 * FAR_UP state. processTSDown: stays in FAR_DOWN state.
	 */
	private class FarDownState extends CoreState {
		public CoreState processTSUp() {
			return FAR_UP_STATE;
		}

		public CoreState processConnect(String tsHostName, int baseChanCtrlPort) throws BadState {
			// Refuses assignment until discovery has reported the TS host up through notifyHostUp.
			throw new BadState("Can't assign to " + tsHostName + ". Waiting for discovery notification");
		}

		public String toString() {
			return "FAR_DOWN";
		}
	}

	/**
	 * Special class for keeping {@link CoreState} history
	 */
	public static final class StateHistory {
		/**
		 * Closes the active entry, archives it and opens a new one. The size check runs before the
		 * add, so the list can hold one entry more than HISTORY_SIZE before the oldest is dropped.
		 */
		public synchronized void startNew(String state) {
			if (current != null) {
				current.end();
				if (history.size() > HISTORY_SIZE) {
					history.remove(0);
				}
				totalChanges++;
				history.add(current);
			}
			current = new HistoryItem(state);
		}

		/**
		 * Emits one table row: the sequence number cell followed by the item's own cells.
		 */
		private static void appendItem(StringBuilder sb, long i, HistoryItem item) {
			sb.append("<tr><td>");
			sb.append(i);
			sb.append("</td>");
			sb.append(item.toHTMLTableRow());
			sb.append("</tr>");
		}

		/**
		 * The starting row number is derived from totalChanges and HISTORY_SIZE, and the
		 * still-active current entry is always the last row.
		 */
		public synchronized String toHTML() {
			final StringBuilder sb = new StringBuilder();
			sb.append("<table border='1'>");
			long i;
			// When at most HISTORY_SIZE changes have happened, numbering simply starts at 1.
			i = (totalChanges > HISTORY_SIZE) ? 
								(totalChanges - HISTORY_SIZE + 1) : 1;
			for (HistoryItem item : history) {
				appendItem(sb, i++, item);
			}
			appendItem(sb, i++, current);
			sb.append("</table>");
			return sb.toString();
		}
		
		public StateHistory() {}

		private static final int HISTORY_SIZE = 200;
		/**
		 * Counts archived entries over the whole lifetime, including ones later dropped from the
		 * list.
		 */
		private long totalChanges = 0;
		private HistoryItem current = null;
		private final List<HistoryItem> history = new LinkedList<HistoryItem>();

		private static class HistoryItem {
			public HistoryItem(String state) {
				from = new Date();
				this.state = state;
			}

			public void end() {
				to = new Date();
			}

			/**
			 * Durations use integer division, so 1999 ms shows as 1 sec; an open entry shows the
			 * time since it began.
			 */
			public String toHTMLTableRow() {
				if (to == null) {
					long secsAgo = (new Date().getTime() - from.getTime()) / 1000;
					return "<td>" + state + "</td><td>" + from + "</td><td>still active</td><td>"+ secsAgo+ " sec</td>";
				} else {
					long secsDuration = (to.getTime() - from.getTime()) / 1000;
					return "<td>" + state + "</td><td>" + from + "</td><td>" + to + "</td><td>" + secsDuration
							+ " sec</td>";
				}
			}

			private final Date from;
			private Date to = null;
			private final String state;
		}
	}

	/**
	 * class StateHolder
	 * 
	 * CoreState which delegates its actions to current state. Actually it's a pointer to current state
	 */
	private final class StateHolder extends CoreState {
		/**
		 * Opens the first history entry for FAR_DOWN, which the field initializers below have
		 * already set by the time this body runs.
		 */
		public StateHolder() {
			history.startNew(state.toString());
		}

		/**
		 * Every transition is recorded, even when the new state equals the old one; for example
		 * TS_UP while CONNECTED adds another CONNECTED entry.
		 */
		private void setNewState(CoreState state) {
			this.state = state;
			updateUptime(state.toString());
		}

		@Override
		public synchronized CoreState processConnect(String tsHostName, int baseChanCtrlPort) throws BadState {
			log.info("processConnect. state: " + state);
			setNewState(state.processConnect(tsHostName, baseChanCtrlPort));
			log.info("change state to: " + state);
			return this;
		}

		@Override
		public synchronized CoreState processTSUp() {
			log.info("processTSUp. state: " + state);
			setNewState(state.processTSUp());
			log.info("change state to: " + state);
			return this;
		}

		@Override
		public synchronized CoreState processTSDown() {
			log.info("processTSDown. state: " + state);
			setNewState(state.processTSDown());
			log.info("change state to: " + state);
			return this;
		}

		@Override
		public String toString() {
			return state.toString();
		}
		
		public String toHTML() {
			return history.toHTML();
		}

		private void updateUptime(String state) {
			history.startNew(state);
		}

		/**
		 * The delegate every event is forwarded to; starts in FAR_DOWN.
		 */
		private CoreState state = FAR_DOWN_STATE;
		private StateHistory history = new StateHistory();
	}

	/**
	 * All public event entry points go through this holder, which serializes them and logs each
	 * transition.
	 */
	private final StateHolder state = new StateHolder();

	/*************************************************************************************************
	 * Various fields members
	 ************************************************************************************************/

	private HostDiscoveryService discoveryService;

	/**
	 * Channel id to PSTN wrapper plus the assignment id it had at registration; read and removed
	 * by the network notifications.
	 */
	private ConcurrentHashMap<Long, Pair<PstnChannelClientWrapper, Long>> netListeners = new ConcurrentHashMap<Long, Pair<PstnChannelClientWrapper, Long>>();
	/**
	 * Same shape as netListeners but for generic channel listeners, filled by addChannelListener.
	 */
	private ConcurrentHashMap<Long, Pair<CoreWrapper, Long>> channelListeners = new ConcurrentHashMap<Long, Pair<CoreWrapper, Long>>();

	/**
	 * Global id-to-wrapper registry used for lookups, shutdown and board events; emptied by
	 * dropAllRegistrations.
	 */
	private Map<Long, CoreWrapper> registeredChannels = new ConcurrentHashMap<Long, CoreWrapper>();
	private final ChannelsService channelsService;

	private String assignedTsHost;
	private int assignedTsBasePort;
	/**
	 * Incremented only after all three controllers start successfully; shown on the description
	 * page.
	 */
	private int connectsNumber;

	private final CorePstnController pstnCtrl;
	private final CoreMediaController mediaCtrl;
	private final CoreConfSrvController confSrvCtrl;

	private TransporterServer server;
	private String registryLocator;
	/**
	 * The read side guards stop-allocation calls and the write side guards the wrapper kill in
	 * dropAllRegistrations.
	 */
	private final ReadWriteLock unregLock = new ReentrantReadWriteLock();
	
	/*************************************************************************************************
	 * private methods
	 ************************************************************************************************/

	private void stopRemoteIntefaces() {
		// Stops PSTN, media and conference controllers in that order.
		pstnCtrl.stop();
		mediaCtrl.stop();
		confSrvCtrl.stop();
	}

	/*************************************************************************************************
	 * ChannelStorage interface implementation
	 ************************************************************************************************/
	@Override
	public <TWrapper> TWrapper findChannel(long id, Class<TWrapper> clazz) {
		// Returns null both when no wrapper has the id and when the stored wrapper's class is not
		// clazz or a subtype of it.
		CoreWrapper wrap = findRegisteredChannel(id);
		if (wrap == null) {
			return null;
		}
		if (clazz.isAssignableFrom(wrap.getClass())) {
			return clazz.cast(wrap);
		} else {
			return null;
		}
	}

	public CoreWrapper findRegisteredChannel(long id) {
		return registeredChannels.get(id);
	}

	@Override
	public void onChannelShutdown(long chId, ChannelShutdownState shutdownState) {
		final CoreWrapper wrap = findRegisteredChannel(chId);
		log.debug("onChannelShutdown(" + shutdownState + ") regId=" + chId + " " + wrap);

		if (wrap != null) {
			if (wrap instanceof MediaChannelClientWrapper && shutdownState.equals(ChannelShutdownState.END)) {
				MediaChannelClientWrapper mChannel = (MediaChannelClientWrapper) wrap;
				channelsService.unregisterMediaChannel(mChannel.getBoardId(), mChannel.getCapabilities(), chId);
				mChannel.unassign();
			} else if (wrap instanceof ConfServiceWrapper && shutdownState.equals(ChannelShutdownState.END)) {
				ConfServiceWrapper conf = (ConfServiceWrapper) wrap;
				// The early return skips wrap.onChannelShutdown for conference wrappers on END.
				conf.removeConferenceChannel(conf.getRegId(), chId);
				return;
			}

			wrap.onChannelShutdown(shutdownState);
		}
	}

	/*************************************************************************************************
	 * ListenersController
	 ************************************************************************************************/

	@Override
	public long addChannelListener(long chId, CoreWrapper listener) {
		channelListeners.put(chId, new Pair<CoreWrapper, Long>(listener, listener.getAssignmentId()));
		log.debug("Listeners for rId=" + chId + " updated. listener=" + listener);
		return 1;
	}

	@Override
	public ChannelListener removeChannelListener(long chId, CoreWrapper listener) {
		log.info("Channel listener for channel " + chId + " removed");
		// Removes by channel id alone; the listener argument is not compared with the stored
		// entry.
		Pair<CoreWrapper, Long> lst = channelListeners.remove(chId);
		return lst == null ? null : lst.first;
	}

	@Override
	public boolean checkPstnChannelRemoved(String channelName) {
		// The result is inverted: true means the controller reports the channel as still present.
		boolean notRemoved = !pstnCtrl.checkChannelRemoved(channelName);
		if (log.isDebugEnabled()) {
			log.debug("Checking if pstn channel " + channelName + " is not removed : " + notRemoved);
		}
		return notRemoved;
	}

	/**
	 * Shuts down all voice channels of the given board ID
	 * 
	 * @param boardId
	 *            board ID
	 * @param type
	 *            board event type (STOP, GR_STOP)
	 */
	@Override
	public void onBoardEvent(int boardId, CoreBoardEventType type) {
		log.debug("onBoardEvent boardId=" + boardId + " type=" + type + " size=" + registeredChannels.size());
		// The PSTN controller sees every event type, including ones this method ignores below.
		pstnCtrl.onBoardEvent(boardId, type);
		ChannelShutdownState state;
		// STOP maps to END and GR_STOP to START; any other type returns after the PSTN controller
		// has been told.
		switch (type) {
		case STOP:
			state = ChannelShutdownState.END;
			break;
		case GR_STOP:
			state = ChannelShutdownState.START;
			break;
		default:
			state = null;
		}

		if (state == null) {
			return;
		}
		// Only voice wrappers on the given board are shut down, and each is routed through
		// onChannelShutdown by its own registration id.
		for (CoreWrapper chan : registeredChannels.values()) {
			if (chan instanceof VoiceChannelClientWrapper) {
				VoiceChannelClientWrapper vWrap = (VoiceChannelClientWrapper) chan;
				if (vWrap.getBoardId() == boardId) {
					// A wrapper still in the registry without a registration id is only logged,
					// since onChannelShutdown needs that id.
					if (chan.getRegId() != null) {
						onChannelShutdown(chan.getRegId(), state);
					} else {
						log.warn("Unasigned wrapper is still registered " + chan);
					}
				}
			}
		}
	}

	private void stopChanAllocCmn(long id, int boardId, CoreChannelsController ctrl) {
		// The read lock lets concurrent stops proceed together while keeping them out of
		// dropAllRegistrations.
		Lock lock = unregLock.readLock();
		lock.lock();
		try {
			ctrl.stopChannelAllocation(id, boardId);
		} finally {
			lock.unlock();
		}
	}

	private void stopChanNotifyCmn(long id, int board, CoreChannelsController ctrl) {
		// Allocation is stopped before termination; a missing wrapper is logged after the stop has
		// already been applied.
		stopChanAllocCmn(id, board, ctrl);
		final CoreWrapper wrap = findRegisteredChannel(id);
		if( wrap == null ){
			log.warn("no channel with id "+id);
			return;
		}
		wrap.terminate();
	}

	/*************************************************************************************************
	 * HTML description
	 ************************************************************************************************/

	void appendMapToSting(StringBuilder sb, Map<Long, ? extends Object> data) {
		sb.append("<table border='1'>");
		for (Map.Entry<Long, ? extends Object> entry : data.entrySet()) {
			sb.append("<tr><td>#").append(entry.getKey()).append("#</td><td>").append(entry.getValue()).append("</tr>");
		}
		sb.append("</table>");
	}

	@Override
	public String getDescription() {
		long t0 = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Connection details</h1>");
		sb.append("<h2>Parameters</h2><table border='1'><tr><td>Assigned host</td><td>"+ assignedTsHost);
		sb.append("</td></tr><tr><td>Assigned base port</td><td>"+assignedTsBasePort);
		sb.append("</td></tr><tr><td>Total connects</td><td>" + connectsNumber);
		sb.append("</td></tr></table>");
		sb.append("<h2> Connections history</h2>");
		sb.append(state.toHTML());

		sb.append("<br><h1>Listeners</h1><h2>Network</h2>");
		appendMapToSting(sb, netListeners);

		sb.append("<br>================================================================<br>");

		sb.append("<h1>Global registry</h1>");

		appendMapToSting(sb, registeredChannels);

		sb.append("<h1>Typed registries</h1>");
		sb.append("<h2>PSTN</h2>");
		pstnCtrl.getInfo(sb);

		sb.append("<h2>RTP</h2>");
		mediaCtrl.getInfo(sb);

		sb.append("<h2>Conference</h2>");
		sb.append(confSrvCtrl);

		sb.append("<br>==============================================================<br>");

		// Only the number of handlers still waiting is shown, not their ids.
		sb.append(rspHandlers.size());
		sb.append("<br>==============================================================<br>");

		long t1 = System.currentTimeMillis();
		sb.append("<i>Collected in " + (t1-t0) + " ms.</i>  ");
		return sb.toString();
	}
}
