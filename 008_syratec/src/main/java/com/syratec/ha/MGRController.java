/*
 * Keeps one switchover manager per domain id in a concurrent map, wrapped with the global
 * maintenance manager. Primary managers are created lazily on lookup, and maintenance managers are
 * created on request against a given primary host; stop removes and shuts them down. All of them
 * share one executor set (state, notify and a one-thread timer) built from JSON config, or no
 * executors at all if that build fails. A shared listener hands a domain's manager to the resource
 * updater when a switchover starts on the primary host. mgrCmd turns a text command into calls on
 * these managers, and SCHEDULE also drives the peer host over JMX.
 */
package com.syratec.ha;

import com.syratec.concurrent.BoundedThreadPoolExecutor;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.maintenance.MswExectors;
import com.syratec.inf.maintenance.RemoteCallsManager;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.SwitchoverManagerImpl;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.jmx.MBeanUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.naming.NamingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MGRController {
	private static final Logger log = LoggerFactory.getLogger(MGRController.class);

	/**
	 * Keyed by domain id. Entries are added by startMaintenanceSwitchoverManager and by lazy
	 * lookup, and are removed only by stopSwitchoverManager.
	 */
	final Map<Long, SwitchoverManagerWrapper> managers = new ConcurrentHashMap<Long, SwitchoverManagerWrapper>();
	SwitchoverManagerWrapper mmSwitchoverWrapper = null;
	Set<SwitchoverListener> swListeners = Collections.synchronizedSet(new HashSet<SwitchoverListener>());
	Map<ResourceListener, List<ResourceType>> resListeners = new ConcurrentHashMap<ResourceListener, List<ResourceType>>();
	/**
	 * Stays null if the host lookup in the constructor failed; it is then passed as the local host
	 * to every manager created here.
	 */
	final String thisHost;
	/**
	 * The same port is used for this host and for the peer when a maintenance manager is created.
	 */
	static final int THIS_PORT = 1966;
	MgrResourceUpdater satUpdater;

	public MGRController(DCComProvider dccomProvider, ScheduledExecutorService scheduler) {
		// The updater is built before the executors, so it exists even when createExecutors leaves
		// mmExecutors null.
		satUpdater = new MgrResourceUpdater(dccomProvider, scheduler, LocalHomes.getHostHome(false), null);
		createExecutors();

		String host = null;
		try {
			// A failure here is only logged, so construction still succeeds with a null host name.
			host = EJBUtils.getThisHost(false).getName();
		} catch (Exception e) {
			log.error("MGRController init", e);
		}
		thisHost = host;
	}

	RemoteCallsManager remoteCallsManager = null;
	MswExectors mmExecutors;

	/**
	 * Fetched on the first call and reused after that.
	 */
	protected RemoteCallsManager getRemoteCallsManager() {
		if (remoteCallsManager == null) {
			remoteCallsManager = MaintenanceUtils.getRemoteCallsManager();
		}
		return remoteCallsManager;
	}

	/**
	 * Reads corePoolSize, maxPoolSize and keepAliveTime (in seconds) from obj; a missing key
	 * throws JSONException. With the default "state" block this gives core 0, max 25 and
	 * keep-alive 300 s. Any task failure that reaches afterExecute is logged rather than dropped.
	 */
	ExecutorService createExecutor(JSONObject obj, ThreadFactory tFactory) throws JSONException {
		return new BoundedThreadPoolExecutor(obj.getInt("corePoolSize"), obj.getInt("maxPoolSize"),
		    obj.getLong("keepAliveTime"), TimeUnit.SECONDS, tFactory) {
			@Override
			protected void afterExecute(Runnable task, Throwable t) {
				if (t != null) {
					log.error("MgrSw Exception", t);
				}
			}
		};
	}

	private final static String EXEC_PARAM = "com.syratec.ha.mgr.exec.sharedExecutor";
	/**
	 * Used only when neither the system property nor the config store gives a value.
	 */
	private final static String DEFAULT_EXEC_PARAMS = "{\"disabled\":false, "
	    + "\"state\":{\"corePoolSize\":0,\"maxPoolSize\":25,\"keepAliveTime\":300}," +
	    "\"notify\":{\"corePoolSize\":0,\"maxPoolSize\":25,\"keepAliveTime\":300}}";

	/**
	 * The system property wins; the config-store value is passed as its fallback, and the built-in
	 * default comes last. Any parse error, missing key or "disabled":true leaves mmExecutors null.
	 */
	private void createExecutors() {
		String config = null;
		try {
			config = PropUtil.getSystemPropertyString(EXEC_PARAM,
			    LocalHomes.getVccConfigHome(false).getPropertyValue(EXEC_PARAM));
			if (config == null) // neither system property nor config value is set
				config = DEFAULT_EXEC_PARAMS; // default config is used
			JSONObject obj = new JSONObject(new JSONTokener(config));
			// Throwing here sends "disabled" through the same catch as a parse error, so both end
			// with null executors.
			if (obj.getBoolean("disabled")) throw new HaConfigException("MGR shared executor is disabled");
			mmExecutors = new MswExectors(
			    createExecutor(obj.getJSONObject("state"), F9ThreadFactoryFactory.newThreadFactory("MgrSwManager")),
			    createExecutor(obj.getJSONObject("notify"), F9ThreadFactoryFactory.newThreadFactory("MgrSwNotify")),
			    Executors.newScheduledThreadPool(1, F9ThreadFactoryFactory.newThreadFactory("MgrSwTimer")));
		} catch (Exception e) {
			log.warn("error" + config, e);
			// Managers created while this is null receive null executors.
			mmExecutors = null;
			return;
		}
		log.info("createExecutors " + config);
	}

	private static SwitchoverManager getSwManager() {
		return MaintenanceUtils.getMaintenanceManager();
	}
	/**
	 * With no helper, the controller's shared listener is attached and the migration type is
	 * MGR_MIGRATION.
	 */
	public SwitchoverManager startMaintenanceSwitchoverManager(Long domainId, String primaryHost) {
		return startMaintenanceSwitchoverManager(domainId, primaryHost, null);
	}

	/**
	 * Creates a manager for this host against primaryHost on the same port. It replaces any
	 * existing map entry for the domain without shutting that entry down. With a helper, the
	 * helper receives both switchover and resource events and the migration type becomes
	 * LOCAL_MIGRATION.
	 */
	public SwitchoverManager startMaintenanceSwitchoverManager(Long domainId, String primaryHost,
	    SwitchoverListenerHelper mgrListener) {
		SwitchoverManagerImpl manager = SwitchoverManagerImpl.createMaintenance(domainId, thisHost, THIS_PORT, primaryHost, THIS_PORT,
		    getRemoteCallsManager(), mmExecutors);
		SwitchoverManagerWrapper wrapper = new SwitchoverManagerWrapper(domainId, manager, getSwManager());
		// Stored before start so that lookups made while the manager runs already find it.
		managers.put(domainId, wrapper);
		DomainMigrationMsg.MigrationType type = DomainMigrationMsg.MigrationType.MGR_MIGRATION;
		if (mgrListener != null) {
			manager.addSwitchoverListener(mgrListener);
			manager.addResourceListener(mgrListener);
			type = DomainMigrationMsg.MigrationType.LOCAL_MIGRATION;
		} else {
			manager.addSwitchoverListener(listener);
		}

		manager.start(type);
		log.debug("created " + manager);
		return manager;
	}

	/**
	 * Shuts down the manager and stops resource updates for its domain; it does not touch the
	 * managers map.
	 */
	private void disconnect(SwitchoverManagerWrapper manager) {
		if (manager != null) {
			manager.getImpl().shutdown();
			satUpdater.removeSwMgrForUpdate(manager.getDomainId());
		}
	}
	/**
	 * The entry stays in the map, so later lookups return this shut-down manager rather than
	 * creating a new one.
	 */
	public void disconnectSwitchoverManager(Long domainId) {
		log.debug("disconnectSwitchoverManager domainId=" + domainId);
		disconnect(managers.get(domainId));
	}

	public void stopSwitchoverManager(Long domainId) {
		log.debug("stopSwitchoverManager domainId=" + domainId);
		// Removing first means the next lazy lookup for this domain creates a fresh primary
		// manager.
		SwitchoverManagerWrapper manager = managers.remove(domainId);
		if (manager != null) {
			manager.getImpl().removeSwitchoverListener(listener);
			disconnect(manager);
		}
	}

	/**
	 * Creates a primary manager if none exists, so this never returns a missing-manager result.
	 */
	public SwitchoverManager getMgrSwitchoverManager(Long domainId) {
		return getSwitchoverWrapperEx(domainId, true).getImpl();
	}

	public SwitchoverManager getSwitchoverWrapper(Long domainId) {
		return getSwitchoverWrapperEx(domainId, true);
	}

	/**
	 * Never creates a manager; returns empty when the domain has no entry.
	 */
	public Optional<SwitchoverManager> getMgrSwitchoverManagerIfExists(Long domainId) {
		return Optional.ofNullable(getSwitchoverWrapperEx(domainId, false)).map(smw -> smw.getImpl());
	}

	public Optional<SwitchoverManager> getSwitchoverManagerWrapperIfExists(Long domainId) {
		return Optional.ofNullable(getSwitchoverWrapperEx(domainId, false));
	}

	/**
	 * Without isLazy this is a plain map read and may return null. With isLazy, a miss is
	 * re-checked under the map lock so that two callers cannot both create a primary manager for
	 * the same domain.
	 */
	private SwitchoverManagerWrapper getSwitchoverWrapperEx(Long domainId, boolean isLazy) {
		SwitchoverManagerWrapper wrap = managers.get(domainId);
		if (wrap == null && isLazy) {
			synchronized (managers) {
				wrap = managers.get(domainId);
				if (wrap != null) return wrap;
				SwitchoverManager mgr = SwitchoverManagerImpl.createPrimary(domainId, thisHost, THIS_PORT, getRemoteCallsManager(),
				    mmExecutors);
				// Lazily created primaries also get the shared listener, so their switchover start
				// reaches the updater.
				mgr.addSwitchoverListener(listener);
				wrap = new SwitchoverManagerWrapper(domainId, mgr, getSwManager());
				managers.put(domainId, wrap);
				log.debug("createSwitchoverWrapper " + wrap);
				return wrap;
			}
		}
		return wrap;
	}

	public boolean isSwitchoverInitiated(Long domainId) {
		// A null id asks the global maintenance manager; an unknown domain id answers false.
		if (domainId == null) {
			return getSwManager().isInitiated();
		} else {
			SwitchoverManagerWrapper mgr = managers.get(domainId);
			if (mgr != null) {
				return mgr.getImpl().isInitiated();
			}
			return false;
		}
	}

	/**
	 * Shared by every manager created without its own helper; stopSwitchoverManager detaches it
	 * again.
	 */
	SwitchoverListener listener = new SwitchoverListenerHelper() {
		@Override
		public void onSwitchoverStarted(SwitchoverContext ctx) {
			// Only the primary side, and only while the domain is still mapped, is registered for
			// resource updates.
			if (ctx.isPrimaryHost()) {
				SwitchoverManagerWrapper mgr = managers.get(ctx.getDomainId());
				if (mgr != null) satUpdater.addSwMgrForUpdate(ctx.getDomainId(), mgr.getImpl());
			}
		}
	};

	/**
	 * Points both the domain host and the telephony host of the domain at the peer's host record.
	 * Any failure, including an unknown domain or peer, is only logged.
	 */
	static void tmpUpdateDb(Long domainId, String peer) {
		try {
			DomainLocal dh = LocalHomes.getDomainHome(true).findById(domainId);
			DomainHostLocal peerHost = LocalHomes.getDomainHostHome(true).findByHostName(peer);
			log.info("updating domain " + dh.getName());
			dh.setDomainHost(peerHost);
			dh.setTelephonyHost(peerHost);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

	}
	/**
	 * Commands are matched after upper-casing, so "schedule" selects SCHEDULE; an unknown name
	 * makes valueOf throw IllegalArgumentException.
	 */
	public enum MgrCmd {
		INIT_MNT,
		STOP,
		SHOW,
		SCHEDULE,
		CANCEL,
		FORCE_STOP,
		REMOTE,
		TEST_REMOTE,
		STOP_MNT,
		SHUTDOWN,
		REINIT_EXECUTOR,
		SHOW_EXECUTOR
	}

	/**
	 * Starts a new plain thread for each call; SCHEDULE uses it so that manager.stop runs outside
	 * the cancel callback.
	 */
	static void async(Runnable cmd) {
		Thread th = new Thread(cmd);
		th.start();
	}

	/**
	 * Stays null until the REMOTE command has run; TEST_REMOTE calls through it.
	 */
	public ResourceListener remot = null;

	/**
	 * peerHost is read by INIT_MNT and SCHEDULE, while sec and maxSwitchoverTimeMins are read only
	 * by SCHEDULE. Every command that calls getMgrSwitchoverManager creates a primary manager if
	 * the domain has none. Commands that break out of the switch return "Ok".
	 */
	public String mgrCmd(String command, Long domainId, String peerHost, int sec, int maxSwitchoverTimeMins)
	    throws IllegalArgumentException, InstanceNotFoundException, MBeanException, ReflectionException, IOException,
	    NamingException, FinderException {
		MgrCmd cmd = MgrCmd.valueOf(command.toUpperCase());
		switch (cmd) {
		case REMOTE:
			// Registers this controller under the name "vasa", then builds a ResourceListener
			// proxy under that same name.
			getMgrSwitchoverManager(domainId).registerRemoteCallHandler("vasa", this);
			remot = getMgrSwitchoverManager(domainId).<ResourceListener>createRemoteServiceProxy("vasa", ResourceListener.class);
			break;
		case TEST_REMOTE:
			ResourceMigrationMode ret = remot.onResourceMovedIn(null, null);
			log.debug("MGR trace remote return " + ret);
			break;
		case SHUTDOWN:
			getMgrSwitchoverManager(domainId).shutdown();
			break;
		case INIT_MNT:
			SwitchoverManager mgr = startMaintenanceSwitchoverManager(domainId, peerHost);
			mgr.addSwitchoverListener(new SwitchoverListenerHelper() {
				@Override
				public void onSwitchoverAllNotified(SwitchoverContext ctx) {
					log.debug("onSwitchoverAllNotified");
				}
			});
			break;
		case STOP:
			// Unlike STOP_MNT, this keeps the map entry, so later commands reuse the stopped
			// manager.
			getMgrSwitchoverManager(domainId).stop();
			break;
		case STOP_MNT:
			stopSwitchoverManager(domainId);
			break;
		case CANCEL:
			getMgrSwitchoverManager(domainId).cancelSwitchover();
			break;
		case FORCE_STOP:
			// Ends the switchover at once through completeSwitchover.
			getMgrSwitchoverManager(domainId).completeSwitchover();
			break;
		case SHOW:
			return getMgrSwitchoverManager(domainId).toString();
		case SCHEDULE: {
			// The order of steps matters. The local manager is started and given its
			// database-update listener first; then the peer is asked to start a maintenance
			// manager; the completion listeners are added only after the connection succeeds;
			// scheduling comes last.
			final SwitchoverManager manager = getMgrSwitchoverManager(domainId);
			manager.start(DomainMigrationMsg.MigrationType.MGR_MIGRATION);
			((SwitchoverManagerImpl) manager).addPrioritySwitchoverListener(new SwitchoverListenerHelper() {
				@Override
				public void onSwitchoverStarted(SwitchoverContext ctx) {
					if (ctx.isPrimaryHost() && ctx.getDomainId() != null) {
						tmpUpdateDb(ctx.getDomainId(), ctx.getPeer());
					}
				}
			});
			HaManagerServiceMBean haSrvMBean = MBeanUtils.getInterface(peerHost,
			    "five9.ha:service=HaManager",
			    HaManagerServiceMBean.class);
			// Starts a maintenance manager on the peer with this host as its primary; the zeros
			// are not used by INIT_MNT.
			haSrvMBean.mgrCmd("INIT_MNT", domainId, thisHost, 0, 0);
			// If the connection is not made, the local manager stays started and mapped, but
			// nothing is scheduled.
			if (manager.waitForConnect(10)) {
				manager.addSwitchoverListener(new SwitchoverListenerHelper() {
					@Override
					public void onSwitchoverCompleted(SwitchoverContext ctx) {
						log.debug("onSwitchoverCompleted");
						// Completion removes the manager, so the next command for this domain
						// starts from a fresh primary.
						stopSwitchoverManager(ctx.getDomainId());
					}

					@Override
					public void onSwitchoverAllNotified(SwitchoverContext ctx) {
						log.debug("onSwitchoverAllNotified");
					}

					@Override
					public void onSwitchoverCanceled(SwitchoverContext ctx) {
						async(new Runnable() {
							@Override
							public void run() {
								manager.stop();
							}
						});
					}
				});
				manager.scheduleSwitchover(sec, maxSwitchoverTimeMins);
			} else return "Failed: Connect timeout";
			return "Ok";
		}
		case REINIT_EXECUTOR:
			createExecutors();
			return "Ok";
		case SHOW_EXECUTOR:
			// Returns the text "null" when the executors could not be created.
			return "" + mmExecutors;
		default:
			return "No such command";
		}
		return "Ok";
	}

	/**
	 * Stops only the updater and the shared executors; the managers in the map are not shut down
	 * here.
	 */
	public void shutdown() {
		satUpdater.shutdown();
		if (mmExecutors != null) {
			mmExecutors.getStateExecutor().shutdown();
			mmExecutors.getNotifyExecutor().shutdown();
			mmExecutors.getScheduler().shutdown();
		}
	}

	/**
	 * True for any mapped entry, including one that has been disconnected but not stopped.
	 */
	public boolean isSwitchoverManagerStarted(Long domainId) {
		return managers.get(domainId) != null;
	}

}
// vim: ts=2 ai
