/*
 * Registers a TS host's telephony channels with a core host and keeps track of them by id. The
 * constructor builds a CoreGate and three channel controllers that share it. It then subscribes
 * the PSTN and media controllers to discovery of the core host and starts a RegFSMThread, which
 * does the remote registration in the background. A task enters through addRegistrationUnit: its
 * start adds the channel here and to its controller, and then the task is queued on the thread.
 * Tasks can be parked in a suspended map and resumed later, and two concurrent maps give lookups
 * from channel to id and from id to channel.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.discovery.HostDiscovery;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.registration.interfaces.channels.ControllerLocator;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class HostRegistrar implements TsChannelRegistry, HostDiscoveryListener {
	private static final String RCSID = "$Id: //mainstream/mainframe/construct/source/java/com/syratec/telecom/registration/ts/HostRegistrar.java#22 $";

	/**
	 * Order matters here. The CoreGate must exist before the controllers, which receive it, and
	 * the controllers must exist before the discovery subscription, which passes them as
	 * listeners. If the subscription fails, the controllers are stopped and the exception is
	 * rethrown, so no RegFSMThread is created. The thread is built last, and its constructor
	 * starts it at once.
	 */
	public HostRegistrar(String coreHost, String tsHost, int basePort) throws Exception {
		// For tsHost "ts1", base port 7000 and core "cs1" this gives "(ts1:7000)~=>(cs1)", which
		// getStatistics prints as its heading.
		connectionDescr = "("+tsHost+':'+basePort+")~=>("+coreHost+")";
		
		if(log.isDebugEnabled())
			log.debug("Starting host registrar: ("+tsHost+":"+basePort+") --> ("+coreHost+")");

		this.tsHost = tsHost;
		this.tsBasePort = basePort;

		coreGate = new CoreGate(coreHost, tsHost, basePort);
		startChannelCtrls(coreHost);

		try {
			subcribeCtrlsToDiscovery(coreHost);
		} catch(HostDiscoveryException e) {
			log.error("failed to subcribe to discvery", e);
			stopChannelsCtrl();	// it will stop started channel controllers
			throw e;
		}

		regThread = new RegFSMThread(coreGate);
	}
	private void stopChannelsCtrl() {
		pstnCtrl.stop();
		mediaCtrl.stop();
		confSrvCtrl.stop();
	}

	public static int portsPerHost() { 
		return TS_PORTS_PER_CORE; 
	}
	
	/**
	 * Each locator is built from this host, its base port and a per-controller offset: PSTN uses
	 * 0, media uses 2 and conference uses 3.
	 */
	private String getCtrlLocator(int portOffset) {
		return ControllerLocator.build(tsHost, tsBasePort, portOffset);
	}
	private void startChannelCtrls(String coreHost) throws Exception {
		pstnCtrl = new TsPstnCtrlImpl(getCtrlLocator(0), this, coreGate);
		mediaCtrl = new TsMediaCtrlImpl(getCtrlLocator(2), this, coreGate);
		confSrvCtrl = new TsConfSrvController(getCtrlLocator(3), this, coreGate);
	}

	private static HostDiscovery lookupForDiscovery() {
		return ServiceUtil.getDiscoveryService();
	}

	/**
	 * Only the PSTN and media controllers are passed to subscribeCS; the conference controller is
	 * not.
	 */
	private void subcribeCtrlsToDiscovery(String coreHost) throws HostDiscoveryException {
		if (log.isDebugEnabled())
			log.debug("subcribing for notification about CS host " + coreHost);
		HostDiscovery discovery = lookupForDiscovery();
		discovery.subscribeCS(coreHost, pstnCtrl);
		discovery.subscribeCS(coreHost, mediaCtrl);
	}

	/**
	 * start runs before queuing, so the channel is already in the local maps and in its controller
	 * when the thread first tries to register it. The returned id is the key later used for
	 * remove, suspend and resume.
	 */
	public Long addRegistrationUnit(RegistrationTask task) {
		task.start(this, coreGate);
		regThread.addRegTask(task);
		return task.getRegId();
	}
	
	/**
	 * The thread is checked first, and unregisterAndRemove also asks the core to undo the
	 * registration. A suspended task was already unregistered when it was suspended, so it is only
	 * taken out of the map. stop runs outside taskMutex and drops the channel from the local maps
	 * and from its controller.
	 */
	public boolean removeRegistrationUnit(Long id) { 
		RegistrationTask req;

		synchronized(taskMutex) {
			req = regThread.unregisterAndRemove(id);
			if(req != null) {
				if(log.isDebugEnabled())
					log.debug("Active task "+id+" is to be removed");
			} else {
				req = suspendedRegTasks.remove(id);
				if(req != null) {
					if(log.isDebugEnabled())
						log.debug("Suspened task "+id+" is to be removed");
				}
			}
		}

		if(req != null) {
			req.stop(this, coreGate);
			return true;
		}
		if(log.isDebugEnabled())
			log.debug("Task " + id + " not found.");
		return false;
	}
	/**
	 * This works only for channels added through addPstnChannel or addMediaChannel, because the id
	 * comes from registeredChannelsIds. It returns false when the channel is unknown or when the
	 * thread does not hold its task.
	 */
	public boolean suspendRegistration(Channel chan) {
		Long regId = findRegistrationId(chan);

		if(regId == null)
			return false;

		return suspendRegistration(regId);
	}
	/**
	 * The task is unregistered remotely and parked. Its channel stays in the local maps, which is
	 * what lets findSuspendedRegistration find it again by channel.
	 */
	private boolean suspendRegistration(Long id) {
		RegistrationTask req;

		synchronized(taskMutex) {
			req = regThread.unregisterAndRemove(id);
			if(req == null)
				return false;

			suspendedRegTasks.put(id, req);
		}

		return true;
	}
	/**
	 * The task is requeued through addRegTask, which moves the thread from ALL_REG back to REG so
	 * that the task is registered again.
	 */
	public boolean resumeRegistration(Long id) {
		RegistrationTask req;

		synchronized(taskMutex) {
			req = suspendedRegTasks.remove(id);
			if(req == null)
				return false;

			regThread.addRegTask(req);
		}

		return true;
	}

	/**
	 * Returns the id only when the channel is known and its task sits in the suspended map; a
	 * channel whose task is active gives null.
	 */
	public Long findSuspendedRegistration(Channel chan) {
		Long id = findRegistrationId(chan);

		if(id == null)
			return null;

		if(suspendedRegTasks.get(id) == null)
			return null;

		return id;
	}

	public boolean removeRegistrationUnit(Channel chan) {
		Long chanId = findRegistrationId(chan);

		if(chanId == null)
			return false;

		return removeRegistrationUnit(chanId);
	}
	@Override
	public Long findRegistrationId(Channel chan) {
		return registeredChannelsIds.get(chan);
	}
	@Override
	public Channel findChannel(Long id) {
		// The guard is needed because ConcurrentHashMap.get throws NullPointerException on a null
		// key.
		if(id == null)
			return null;

		return registeredChannels.get(id);
	}

	/**
	 * Any exception from the task, checked or unchecked, is wrapped in TelecomException. The task
	 * reaches the core through coreGate.
	 */
	public boolean releaseChannel(ReleaseTask rt) throws TelecomException {
		try {
			return rt.releaseChannel(coreGate);
		} catch(Exception e) {
			throw new TelecomException("Can't release channel ", e);
		}
	}

	/**
	 * Exceptions are wrapped the same way as in releaseChannel. The reserved id comes from the
	 * task's call on coreGate.
	 */
	public Long reserveChannel(ReserveTask rt) throws TelecomException {
		try {
			return rt.reserveChannel(coreGate);
		} catch(Exception e) {
			throw new TelecomException("Can't reserve channel ", e);
		}
	}
	
	public void onCoreUp() {
		regThread.onCoreUp();
	}
	/**
	 * The FSM is switched toward unregistering before the gate is disconnected.
	 */
	public void onCoreDown() {
		regThread.onCoreDown();
		coreGate.disconnect();
	}

	/**
	 * Only the controllers are subscribed to discovery, not this registrar, and both callbacks do
	 * nothing.
	 */
	@Override
	public void notifyHostUp(final String hostName, final long type) {}
	@Override
	public void notifyHostDown(final String hostName, final long type) {}

	@Override
	public boolean addPstnChannel(Long id, PstnChannel channel) {
		// Both values are checked because the concurrent maps reject null keys and values, so a
		// task whose id is null gets false and nothing is stored.
		if(channel == null || id == null)
			return false;

		addChannelLocal(id, channel);

		return pstnCtrl.addChannel(id, channel);
	}
	@Override
	public boolean addMediaChannel(Long id, MediaChannel channel) {
		addChannelLocal(id, channel);
		return mediaCtrl.addChannel(id, channel);
	}
	@Override
	public boolean addConfSrv(Long id, ConferenceService srv, ConferenceChannel channel) {
		return confSrvCtrl.addService(id, srv, channel);
	}
	@Override
	public PstnChannel findPstnChannel(Long id) {
		return pstnCtrl.getRegisteredChannel(id);
	}

	@Override
	public MediaChannel findMediaChannel(Long id) {
		return mediaCtrl.getRegisteredChannel(id);
	}
	@Override
	public ConferenceService findConfSrv(Long id) {
		return confSrvCtrl.getRegisteredService(id);
	}
	@Override
	public ConferenceService removeConfSrv(Long id, ConferenceChannel channel) {
		return confSrvCtrl.removeService(id, channel);
	}
	@Override
	public PstnChannel removePstnChannel(Long id) {
		// The controller removes first, and the channel it returns is the key for the local maps.
		// If it returns null, removeChannelLocal removes nothing.
		PstnChannel chan = pstnCtrl.removeChannel(id);
		removeChannelLocal(chan);

		return chan;
	}
	@Override
	public MediaChannel removeMediaChannel(Long id) {
		MediaChannel chan = mediaCtrl.removeChannel(id);
		removeChannelLocal(chan);

		return chan;
	}

	public String getStatistics() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append(connectionDescr);
		strBuilder.append(regThread.getStatistic());
		strBuilder.append("Suspended: \n");
		for(RegistrationTask task : suspendedRegTasks.values()) {
			strBuilder.append(task);
			strBuilder.append("\n");
		}

		strBuilder.append("===========================================\n\n");

		return strBuilder.toString();
	}

	/**
	 * Puts the entry in both directions so that findChannel and findRegistrationId agree for this
	 * id and channel.
	 */
	private void addChannelLocal(Long id, Channel channel) {
		registeredChannels.put(id, channel);
		registeredChannelsIds.put(channel, id);

		if(log.isDebugEnabled())
			log.debug("channel "+channel+" was registered with id "+id);
	}

	/**
	 * Finds the id by channel and then removes by id. A null or unknown channel leaves both maps
	 * unchanged and returns null.
	 */
	private Long removeChannelLocal(Channel chan) {
		Long id = chan == null ? null : registeredChannelsIds.remove(chan);
		if(id != null)
			registeredChannels.remove(id);

		if(log.isDebugEnabled())
			log.debug("channel "+chan+"("+id+") was removed from TS registry");
		return id;
	}

	private static final Logger log = Logger.getLogger(HostRegistrar.class);

	private static final int TS_PORTS_PER_CORE = 5;
	private final CoreGate coreGate;
	private final int tsBasePort;
	private final String tsHost;
	private final String connectionDescr;
	private TsPstnCtrlImpl  pstnCtrl;
	private TsMediaCtrlImpl mediaCtrl;
	private TsConfSrvController confSrvCtrl;

	private final RegFSMThread regThread;
	/**
	 * Held while a task moves between regThread and suspendedRegTasks, so remove, suspend and
	 * resume do not interleave those moves.
	 */
	private final Object taskMutex = new Object();
	private final Map<Long, RegistrationTask> suspendedRegTasks = new ConcurrentHashMap<Long, RegistrationTask>();

	/**
	 * Maps id to channel; registeredChannelsIds below maps channel to id, and addChannelLocal and
	 * removeChannelLocal keep the two in step.
	 */
	private final Map<Long, Channel> registeredChannels = new ConcurrentHashMap<Long, Channel>();
	private final Map<Channel, Long> registeredChannelsIds = new ConcurrentHashMap<Channel, Long>();

	/**
	 * Returns the shared ChannelRegistrar instance; it does not use this registrar's state.
	 */
	public static ChannelRegistrar boo() {
		return ChannelRegistrar.getInstance();
	}
}
