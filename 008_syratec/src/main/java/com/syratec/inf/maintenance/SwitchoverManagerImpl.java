/*
 * Drives a per-domain switchover between a primary and a maintenance host as a state machine.
 * Public calls become events through sendEvent, which queues them on one executor; each event is
 * applied to the current state under a fair lock, and the state's result replaces it. A separate
 * handshake uses connectLock and connectCond to publish one connection result, wake waitForConnect
 * callers and run queued tasks once. After construction, call initAsPrimary or initAsMaintenance
 * before any method that reads state, since state stays null until then.
 */
package com.syratec.inf.maintenance;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.SingleThreadExecutor;
import com.syratec.ha.MigrInfo;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.distributed.ConnectionListener;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.util.DependencyResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSW - Maintenance SWitchover.
 *
 * A generic switchover engine between one primary host and one secondary (maintenance) host. It manages the flow and timing of switchover routines as well as the communication between the hosts. Switchover
 * routines are defined externally by implementing {@link SwitchoverListener} interface
 * <p>
 * The engine using the switchover manager passes the version of the program to it when the instance is initialized.
 *
 * */
public class SwitchoverManagerImpl implements SwitchoverManager, SwitchoverManagerInternal {
	/**
	 * Both loggers are replaced in initCommon with names that carry the domain id.
	 */
	private Logger         log       = LoggerFactory.getLogger(SwitchoverManagerImpl.class);
	private Logger         stateLog  = LoggerFactory.getLogger("com.syratec.inf.maintenance.SwitchoverState");
	private String         version;
	private String         thisLocator       = "";

	/**
	 * Epoch milliseconds of the earliest scheduled event, kept by updateScheduledTime and reported
	 * through getTimeToNextEvent.
	 */
	private long timeOfNextEvent;
	private final ExecutorService notifyExecutor;

	private final DistributedServicesManager distribManager;
	private final RemoteCallsManager remoteCallsManager;
	private final SwitchoverResourcesManager resourcesManager;

	/**
	 * Written only while connectLock is held. Each change of result also drains
	 * onConnectionResultTasks.
	 */
	private SwitchoverManager.WaitForConnectResult connectionResult = WaitForConnectResult.DISCONNECTED;

	private BiHostPeer peer; // NULL for primary
	/**
	 * Registered under remoteId by startServer. On the primary, completeSwitchover calls it
	 * directly instead of going through a stub.
	 */
	private final PrimaryHostPeer peerServer = new BiPeerImpl(this);

	// state could be modified from multiple thread, must be volatile
	private volatile SwitchoverManagerState state;

	/**
	 * Plain listeners, notified ahead of the dependency-ordered ones. Index 0 holds stateListener,
	 * added by the constructor.
	 */
	private final List<SwitchoverListener>        mswVIPListeners  = Collections.synchronizedList(new ArrayList<SwitchoverListener>());
	/**
	 * Listeners registered with a name and dependency names, returned in resolved order by
	 * resolve().
	 */
	private final DependencyResolver<SwitchoverListener> mswDepListeners = new DependencyResolver<SwitchoverListener>();

	private final Lock connectLock  = new ReentrantLock();
	private final Condition connectCond = connectLock.newCondition();

	/**
	 * Context from the last maintenance-host connection; it stays null until stateListener sees a
	 * connect.
	 */
	private SwitchoverContext lastNtfCtx = null;

	private final Long domainId;
	private final boolean sharedThreads;
	private final Executor eventProcessor;
	private final ScheduledExecutorService scheduler;
	private final SwitchoverManagerImplContext context;

	public static SwitchoverManagerImpl createPrimary(Long domainId, String thisHost, int thisPort, RemoteCallsManager remoteCallsManager, MswExectors executors) {
		SwitchoverManagerImpl result = new SwitchoverManagerImpl(domainId, true, remoteCallsManager, executors);
		// Builds the manager, starts its server and sets the primary init state, passing a fixed
		// version string as this host's version.
		result.initAsPrimary(thisHost, thisPort, "09122021-dh01_nn-13.0.6");
		return result;
	}

	public static SwitchoverManagerImpl createMaintenance(Long domainId, String thisHost, int serverPort, String primaryHost, int primaryPort, RemoteCallsManager remoteCallsManager, MswExectors executors) {
		SwitchoverManagerImpl result = new SwitchoverManagerImpl(domainId, false, remoteCallsManager, executors);
		result.initAsMaintenance(thisHost, serverPort, primaryHost, primaryPort, "09122021-dh01_nn-13.0.6");
		return result;
	}

	public SwitchoverManagerImpl(Long domainId, boolean primary, RemoteCallsManager remoteCallsManager, MswExectors executors) {
		this(domainId, primary, remoteCallsManager, executors, new SwitchoverManagerImplContextImpl());
	}

	/**
	 * Field initializers, including stateListener further down, run before this body, so
	 * stateListener is non-null when it is added. The remoteId value is shared by both hosts for
	 * the peer handler, e.g. domainId 7 gives "_manager_domainId=7".
	 */
	public SwitchoverManagerImpl(Long domainId, boolean primary, RemoteCallsManager remoteCallsManager, MswExectors executors, SwitchoverManagerImplContext context) {
		this.remoteCallsManager = remoteCallsManager;
		this.domainId = domainId;
		this.context = context;
		resourcesManager = context.createResoucesManager();
		remoteId = "_manager_domainId="+domainId;

		mswVIPListeners.add(stateListener);

		distribManager = new DistributedServicesManager(getDomain(), primary, remoteCallsManager);

		// With supplied executors, the pools are shared and thread names get tagged per event.
		// Otherwise the manager gets its own pools: 10 notify threads, one event thread and one
		// scheduler thread.
		sharedThreads = executors != null;
		if (sharedThreads) {
			notifyExecutor = executors.getNotifyExecutor();
			eventProcessor = new SingleThreadExecutor(executors.getStateExecutor());
			scheduler = executors.getScheduler();
		} else {
			F9ThreadFactory tf = F9ThreadFactoryFactory.newThreadFactory("SwitchoverManager."+domainId);
			notifyExecutor = Executors.newFixedThreadPool(10, tf);
			eventProcessor = Executors.newFixedThreadPool(1, tf);
			scheduler = Executors.newScheduledThreadPool(1, tf);

		}
	}

	@Override
	public String setThreadName(String name) {
		if (!sharedThreads) {
			return null;
		} else if (name==null) {
			String oldName = Thread.currentThread().getName();
			Thread.currentThread().setName(oldName+"."+domainId);
			return oldName;
		} else {
			Thread.currentThread().setName(name);
		}
		return null;
	}

	@Override
	public ExecutorService getNotifyExecutor() {
		return notifyExecutor;
	}

	@Override
	public List<SwitchoverListener> getSwitchoverListeners() {
		// A new list, so callers can iterate it without holding the synchronized list's lock.
		List<SwitchoverListener> result = new ArrayList<>(mswVIPListeners);
		result.addAll(mswDepListeners.resolve());
		return result;
	}

	public void addPrioritySwitchoverListener(SwitchoverListener listener) {
		// Inserts right after stateListener, so the connection handshake is always updated before
		// any priority listener runs.
		mswVIPListeners.add(1, listener);
	}
	
	@Override
	public boolean addSwitchoverListener(SwitchoverListener listener) {
		log.debug("addSwitchoverListener: domainId="+domainId + " "+listener);

		mswVIPListeners.add(listener);
		// Returns whether the current state is not a primary state, which requires init to have
		// set state.
		return !isPrimaryState();
	}

	@Override
	public boolean addSwitchoverListener(SwitchoverListener listener, String name, Set<String> dependsOn) {
		log.debug("addSwitchoverListener: domainId="+domainId + " "+listener);
		if (listener == null) {
			throw new IllegalArgumentException("NULL listener");
		}
		mswDepListeners.add(listener, name, dependsOn);
		return !isPrimaryState();
	}

	@Override
	public boolean removeSwitchoverListener(SwitchoverListener listener) {
		log.debug("removeSwitchoverListener: domainId="+domainId + " "+listener);
		// The dependency resolver is searched only when the listener was not in the plain list.
		return  mswVIPListeners.remove(listener)
		     || mswDepListeners.remove(listener, false);
	}

	// return client stub
	<T> T startRemotingPair(String id, Class<T> clazz, Object server) {
		// The handler is registered first. If creating the client fails, the handler is removed
		// again so no half-built pair is left, and the exception is rethrown.
		remoteCallsManager.registerRemoteCallHandler(id, server);
		try {
			return remoteCallsManager.createRemoteClient(id, clazz, getDomain());
		} catch (RuntimeException e) {
			log.error("can't create client stub.", e);
			remoteCallsManager.unregisterRemoteCallHandler(id);
			throw e;
		}
	}

	@Override
	public void initRemotingServices() {
		// The peer version comes from the current state's context. The distributed manager is
		// connected before the resources manager, which is handed it.
		distribManager.connect(getPeerVersion(), getDomain());
		resourcesManager.connect(distribManager, getDomain());
	}
	// SwitchoverResourceListener registration

	@ Override
	public boolean addResourceListener(ResourceListener listener) {
		log.info("add resource listener {}", listener);
		resourcesManager.addResourceListener(listener);
		return !isPrimaryState();
	}

	@Override
	public boolean addResourceListener(ResourceListener listener, ResourceType... types) {
		log.info("add resource listener {} for types {}", listener, types);
		resourcesManager.addResourceListener(listener, types);
		return !isPrimaryState();
	}

	@Override
	public boolean removeResourceListener(ResourceListener listener) {
		return resourcesManager.removeResourceListener(listener);
	}
	@Override
	public SwitchoverResourcesManager getResourcesMgr() {
		return resourcesManager;
	}

	@Override
	public DistributedServicesInternal getDisrtibutedServicesMgr() {
		return distribManager;
	}

	public RemoteCallsManager getRemoteCallsMgr() {
		return remoteCallsManager;
	}
	//------------------------------------------------------------------------

	@Override
	public void stopNetworkServices() {
		resourcesManager.disconnect();
		distribManager.disconnect();

		// Disconnects from the locator that the current state's context reports for the peer.
		getRemoteCallsMgr().disconnect(getPeerLocator(),getDomain());
	}

	@Override
	public void registerRemoteCallHandler(String id, Object handler) {
		remoteCallsManager.registerRemoteCallHandler(id, handler);
	}

	@Override
	public Object unregisterRemoteCallHandler(String id) {
		return remoteCallsManager.unregisterRemoteCallHandler(id);
	}

	// Client stub for service exported by remote host
	@Override
	public <T> T createRemoteServiceProxy(String id, Class<T> clazz) {
		return remoteCallsManager.createRemoteClient(id, clazz, getDomain());
	}

	@Override
	public <T> T registerSharedService(T service, Class<T> iface, String serviceId) {
		return distribManager.registerSharedService(service, iface, serviceId);
	}

	public void initAsPrimary(String thisHost, int thisPort, String thisVersion) {
		initCommon(true, thisHost, thisPort, thisVersion);
		PrimarySwitchoverContext ctx = context.createPrimaryContext(this);
		// The server is already running from initCommon when the primary state is created.
		this.state   = context.createPrimaryInitState(ctx);
	}

	private static String createLocator(String host, int port) {
		return "rmi://"+host+":"+port;
	}

	public void initAsMaintenance(String thisHost, int serverPort, String primaryHost, int primaryPort, String thisVersion) {
		initCommon(false, thisHost, serverPort, thisVersion);
		// The maintenance context is given the primary's locator, which it uses as its peer.
		MaintenanceSwitchoverContext ctx = new MaintenanceContextImpl(this, createLocator(primaryHost, primaryPort));
		state = new MaintenanceInitState(ctx);
	}

	private void initCommon(boolean primary, String thisHost, int thisPort, String thisVersion) {
		// Example: domainId 7 on a primary gives the logger name
		// "com.syratec.inf.maintenance.SwitchoverManagerImpl.7; Prim=true".
		log       = LoggerFactory.getLogger(SwitchoverManagerImpl.class.getName()+"."+domainId + "; Prim="+primary);
		stateLog = LoggerFactory.getLogger("com.syratec.inf.maintenance.SwitchoverState."+domainId);

		this.version    = thisVersion;
		thisLocator = createLocator(thisHost,thisPort);

		// Must follow the locator assignment, because startServer listens on thisLocator.
		startServer();
	}

	@Override
	public String getLocator() {
		return thisLocator;
	}

	public String getPeerLocator() {
		return state.context().getPeerLocator();
	}

	public String getPeerHost() {
		return state.context().getPeerHost();
	}

	public String getPeerVersion() {
		return state.context().getPeerVersion();
	}

	@Override
	public void start(DomainMigrationMsg.MigrationType type) {
		// Only queues the event, so the state change happens later on the event thread.
		sendEvent(SwitchoverManagerEvent.SELF_UP, type);
	}

	@Override
	public void stop()  {
		sendEvent(SwitchoverManagerEvent.SELF_DOWN_REQ);
	}

	@Override
	public void shutdown() {
		// Waiters and queued tasks see SHUTDOWN right away under connectLock, before the shutdown
		// event reaches the state machine.
		connectLock.lock();
		try {
			connectionResult = WaitForConnectResult.SHUTDOWN;
			connectCond.signalAll();
			handleOnConectionResultTasks(connectionResult);
		} finally {
			connectLock.unlock();
		}
		sendEvent(SwitchoverManagerEvent.MGR_SHUTDOWN_REQ);
	}

	/**
	 * Fair lock that serializes state transitions and gives showEventsQueue and getMigrInfo a view
	 * between transitions.
	 */
	private final Lock lock = new ReentrantLock(true);
	/**
	 * A text log of queued events. sendEvent appends to it and a successful transition removes the
	 * head.
	 */
	private final Queue<String> events = new LinkedBlockingQueue<String>(); // debugging
	private final String remoteId;

	public void sendEvent(SwitchoverManagerEvent event) {
		sendEvent(event, null);
	}

	@Override
	public void sendEvent(final SwitchoverManagerEvent event, final Object data) {
		// Example entry: "PEER_DOWN [null]".
		events.add(event.toString()+" ["+data+"]");
		eventProcessor.execute(new Runnable() {
			@Override
			public void run() {
				final String name = setThreadName(null);
				lock.lock();
				stateLog.info("EVENT: type={} state={} data={}",event ,state,data);
				try {
					SwitchoverManagerState newState = state.onEvent(event, data) ;

					// Reached only if onEvent returned normally, so an event whose handler throws
					// keeps its entry in the queue.
					events.poll(); // remove 1st event
					stateLog.info("TRANSITION: {} -> {} ", state, newState);
					// we assume (check, IMP) that onEnter not throw exception
					if (!state.getClass().equals(newState.getClass())) {
						state = newState;
						state.enter();
					}
				} finally {
					lock.unlock();
					// Restores the name that setThreadName(null) returned. With private threads
					// both calls do nothing.
					setThreadName(name);
				}
			}
		});
	}

	// to prevent race conditions it is the caller responsibility to make this whole operation synchronized
	@SuppressWarnings("FindBugsSynchronization") 
	private void updateScheduledTime(long secToNew) {
		// Keeps the earliest pending time. If the stored time is 60 s ahead, a 30 s event replaces
		// it and a 90 s event does not; a stored time already in the past is always replaced.
		long curTime = System.currentTimeMillis();
		long newEventTime = curTime+1000*secToNew;
		if (newEventTime < timeOfNextEvent || timeOfNextEvent < curTime) { // whether this new event is earlier or current value is obsolete
			timeOfNextEvent = newEventTime;
		}
	}

	@Override
	public void cancelEvent(ScheduledFuture<?> task) {
		// Passing true also interrupts the task if its run has started.
		task.cancel(true);	// to make sure timer thread not fire the event
		// A secToNew of -1 gives a time one second in the past, so getTimeToNextEvent reports 0
		// even if other scheduled events remain.
		updateScheduledTime(-1); // mark the next event time as already passed
	}

	@Override
	public ScheduledFuture<?> scheduleEvent(final SwitchoverManagerEvent event, long timeSec, final Object data) {
		// The timer thread only re-queues the event through sendEvent, so every transition still
		// runs on the event thread.
		updateScheduledTime(timeSec);
		return scheduler.schedule(new Runnable() {
			@Override
            public void run() {
                sendEvent(event, data);
            }
        },	timeSec, TimeUnit.SECONDS);

	}

	public void startServer() throws RuntimeInfException {
		// Starts listening at thisLocator and exposes peerServer under remoteId, the same id the
		// other host's connectToHost stub targets.
		remoteCallsManager.start(thisLocator);
		remoteCallsManager.registerRemoteCallHandler(remoteId, peerServer);
	}

	public void stopServer() {
		remoteCallsManager.stop();
	}

	private String getDomain() {
		// A null domainId maps to the shared domain name "host_mm".
		return domainId!=null ? String.valueOf(domainId) : "host_mm";
	}

	@Override
	public BiHostPeer connectToHost(String locator) {
		log.info("Connecting to "+locator);
		
		// A drop listener is attached only for a real domain id. It turns a dropped connection
		// into a queued PEER_DOWN event.
		remoteCallsManager.connect(locator, getDomain(), domainId==null ? 
				null : new ConnectionListener() {
					@Override
					public void onConnectionDropped() {
						log.error("peer down ", new Exception("peer down "));
						processPeerDown();
					}
				});
		// A stub for the peer's handler, registered under the same remoteId on the other host. It
		// is stored for completeSwitchover.
		peer = remoteCallsManager.createRemoteClient(remoteId, BiHostPeer.class, getDomain());
		return peer;
	}

	@Override
	public void startSwitchover() {
		// Schedules with zero delay, zero maximum time and no target farm.
		sendEvent(SwitchoverManagerEvent.SWITCHOVER_SCHED, new SwitchoverParams(0, 0, null));
	}

	@Override
	public void completeSwitchover() {
		connectLock.lock();
		try {
			if (!connectionResult.equals(WaitForConnectResult.CONNECTED)) {
				log.info(String.format("Ignore completeSwitchover request as not connected yet"));
				connectionResult = WaitForConnectResult.COMPLETED;
				connectCond.signalAll();
				handleOnConectionResultTasks(connectionResult);
				return;
			}
		} finally {
			connectLock.unlock();
		}
				
		if (isPrimaryState())
			peerServer.completeSwitchoverReq();
		else
			peer.completeSwitchoverReq();
	}

	@Override
	public void cancelSwitchover() {
		// Same pattern as completeSwitchover. Before a connection, the result becomes CANCELED;
		// after one, a SWITCHOVER_CANCEL event is queued.
		connectLock.lock();
		try {
			if (!connectionResult.equals(WaitForConnectResult.CONNECTED)	) {
				log.info(String.format("Ignore cancel request as not connected yet"));
				connectionResult = WaitForConnectResult.CANCELED;
				connectCond.signalAll();
				handleOnConectionResultTasks(connectionResult);
				return;
			}
		} finally {
			connectLock.unlock();
		}
		sendEvent(SwitchoverManagerEvent.SWITCHOVER_CANCEL);
	}

	@Override
	public void acceptResource(ResourceType type, Serializable id) {
		log.info(String.format("resource migrated. type=%s, id=%s", type, id));
		sendEvent(SwitchoverManagerEvent.RESOURCE_ACCEPTED, new ResourceDesc(type, id));
	}

	@Override
	public void releaseResource(ResourceType type, Serializable id) {
		log.info(String.format("release resource. type=%s, id=%s", type, id));
		ResourceDesc resDesc = new ResourceDesc(type, id);
		// The resources manager is told synchronously, before the event is queued for the state
		// machine.
		getResourcesMgr().resourceReleased(resDesc);
		sendEvent(SwitchoverManagerEvent.RESOURCE_RELEASED, resDesc);
	}

	public boolean isPrimaryState() {
		return state.isPrimary();
	}
	/**
	 * for debug only
	 */
	@Override
	public String toString() {
		return "domainId: " + domainId +
		       " CurState=" + state.toString() +
			   " resources=" + resourcesManager;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override public void scheduleSwitchover(int sec, int maxSwitchoverTimeMins) {
		sendEvent(SwitchoverManagerEvent.SWITCHOVER_SCHED, new SwitchoverParams(sec, maxSwitchoverTimeMins, null));
	}

	
	@Override
	public void scheduleSwitchover(int sec, int maxSwitchoverTimeMins, Long targetFarmId) {
		sendEvent(SwitchoverManagerEvent.SWITCHOVER_SCHED, 
				new SwitchoverParams(sec, maxSwitchoverTimeMins, targetFarmId));
	}

	public String getPendingResources() {
		return resourcesManager.getPendingResources();
	}

	public Set<String> getPendingResources(ResourceType type) {
		return resourcesManager.getPendingResources(type);
	}

	public void disconnect() {
		sendEvent(SwitchoverManagerEvent.SELF_DOWN_REQ);
	}

	public void reup() {
		sendEvent(SwitchoverManagerEvent.SELF_UP);
	}

	public String showDebugInternals() {
		StringBuilder sb = new StringBuilder();

		sb.append("remoting: ").append(remoteCallsManager);
		sb.append("\ndistributed: ").append(distribManager);

		sb.append("\nswitchover listeners:");
		synchronized(mswVIPListeners) {
			for (SwitchoverListener swl : mswVIPListeners) {
				sb.append("\n").append(swl);
			}
		}

		for (SwitchoverListener swl : mswDepListeners.resolve()) {
			sb.append("\n").append(swl);
		}

		sb.append("\n\n\nresource listeners:");

		for (ResourceListener rl : resourcesManager.getResourceListeners()) {
			sb.append("\n").append(rl).append(" - ").append(resourcesManager.getListenerTypes(rl));
		}

		sb.append("\n");
		return sb.toString();
	}

	public void processPeerDown() {
		sendEvent(SwitchoverManagerEvent.PEER_DOWN);
	}

	@Override
	public SwitchoverContext getCtx() {
		return lastNtfCtx;
	}

	@Override
	public boolean isInitiated() {
		// True once the current state reports a stage above 1.
		return state.getStage()>1;
	}

	@Override
	public MaintenanceStateInfo getStateInfo() {
		return getStateInfo(false);
	}
	@Override
	public MaintenanceStateInfo getStateInfo(boolean getAgents) {
		int agents = 0;
		if (getAgents) {
			agents = this.resourcesManager.count(ResourceType.AGENT);
		}

		// read the volatile state once
		SwitchoverManagerState state = this.state;
		// Uses the local copy so the type check and the cast see the same state. isPrimaryState()
		// below reads the field again.
		boolean maxSwitchoverTimerStarted = (state instanceof PrimarySwitchoverState) && ((PrimarySwitchoverState)state).isMaxSwitchoverTimerStarted();
		return new MaintenanceStateInfo(
				isPrimaryState(),
				state.getStage(),
				agents,
				getTimeToNextEvent(),
				maxSwitchoverTimerStarted,
				state.getMessages()
		);
	}
	
	@Override
	public long getTimeOfNextEvent() {
		return timeOfNextEvent;
	}


	/**
	 * @return sec to next event. 0 - the next event time has already passed
	 */
	public int getTimeToNextEvent() {
		// Example: an event 2500 ms ahead gives 2. Any past time gives 0.
		long result = timeOfNextEvent - System.currentTimeMillis();
		return (result >= 0) ? (int)(result/1000) : 0;
	}

	public String showEventsQueue() {
		StringBuilder sb = new StringBuilder();
		// The state lock stops a transition from polling the queue during the copy. Adds from
		// sendEvent can still appear, since LinkedBlockingQueue iteration is weakly consistent.
		lock.lock();
		try {
			for (String str : events) {
				sb.append(str).append("\n");
			}
		} finally {
			lock.unlock();
		}
		return sb.toString();
	}

	@Override
	public boolean waitForConnect(int timeoutSec) {
		connectLock.lock();
		try {
			// Fast path that skips waiting when already connected.
			if (connectionResult.equals(WaitForConnectResult.CONNECTED)) {
				return true;
			}
			// Waits once, for at most timeoutSec. A timeout, a spurious wakeup or a non-CONNECTED
			// result all return false.
			connectCond.await(timeoutSec, TimeUnit.SECONDS);
			return connectionResult.equals(WaitForConnectResult.CONNECTED);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and falls through to return false.
			Thread.currentThread().interrupt();
		} finally {
			connectLock.unlock();
		}

		return false;
	}

	@Override
	public Long getDomainId() {
		return domainId;
	}

	/**
	 * Always first in the plain listener list, so it sets the connection result before other
	 * listeners are notified.
	 */
	private final SwitchoverListener stateListener = new SwitchoverListenerHelper() {
			@Override
			public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
				connectLock.lock();
				try {
					connectionResult = WaitForConnectResult.CONNECTED;
					lastNtfCtx = ctx;
					connectCond.signalAll();
                                        // Signals waiters and runs queued tasks with CONNECTED
                                        // while still holding connectLock.
                                        handleOnConectionResultTasks(connectionResult);
				} finally {
					connectLock.unlock();
				}
				return true;
			}
			@Override
			public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {
				connectLock.lock();
				try {
					// Resets the result without signalling, so queued tasks keep waiting for the
					// next result.
					connectionResult = WaitForConnectResult.DISCONNECTED;
				} finally {
					connectLock.unlock();
				}
			}
	};

	/**
	 * Guarded by connectLock. Each task runs at most once, with the first result published after
	 * it was added.
	 */
	private Queue<Consumer<WaitForConnectResult>> onConnectionResultTasks = new LinkedList<>();

	@Override
	public void runOnConnectResult(Consumer<WaitForConnectResult> task) {
		connectLock.lock();
		try {
			// A task added while connected runs at once on this thread; otherwise it waits for the
			// next result.
			onConnectionResultTasks.add(task);
			if (connectionResult.equals(WaitForConnectResult.CONNECTED)) {
				handleOnConectionResultTasks(connectionResult);
			}
		} finally {
			connectLock.unlock();
		}
	}

	private void handleOnConectionResultTasks(WaitForConnectResult connectionResult) {
		// Tasks run on the caller's thread with connectLock held, then the queue is emptied.
		onConnectionResultTasks.forEach(t->t.accept(connectionResult));
		onConnectionResultTasks.clear();
	}

	@Override
	public MigrInfo getMigrInfo() {
		// The state lock makes the primary flag, migration type and peer host come from the same
		// state.
		lock.lock();
		try {
			final boolean isPrimary = state.isPrimary();
			final DomainMigrationMsg.MigrationType type = state.context().getMigrationType();
			final String peerHostName = state.context().getPeerHost();

			// Returns null until both the migration type and the peer host are known.
			if (type == null || peerHostName == null) {
				return null;
			}

			return new MigrInfo(isPrimary, type, peerHostName);
		} finally {
			lock.unlock();
		}
	}

}
