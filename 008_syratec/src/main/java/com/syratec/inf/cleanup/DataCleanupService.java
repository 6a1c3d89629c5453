/*
 * Removes tenant data according to each domain's retention settings, for the domains the HA
 * framework assigns to this host. AMF set and remove callbacks add and drop entries in
 * servicedDomains. The scheduled or JMX-triggered runCleanup runs on a single-thread executor, and
 * cleanupState lets only one run start at a time. That run reloads settings from the database,
 * shuffles the domains whose schedule allows cleanup now, and submits one task per domain to the
 * worker pool. Each task takes a permit from its data source's semaphore and the domain's own
 * lock, runs one worker per DataRetentionType, and releases both in a finally block, while cancel
 * flags set on removal or shutdown are checked between steps.
 */
package com.syratec.inf.cleanup;

import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.time.SystemTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Service for removing customer data according to the tenants' retention settings.
 */
@VccService(name = DataCleanupService.SERVICE_NAME, roles = {"data-cleanup"}, haAware = true,
        dependsOn = {"EJB", "Persistence", "HAManager"})
@MBean(objectName = DataCleanupService.OBJECT_NAME,
        description = "Customer Data Cleanup Service.")
public class DataCleanupService implements SetCsiCallback, RemoveCsiCallback,
        DataCleanupServiceMBean, DataCleanupMonitor {

	// Also the key that both AMF callbacks pass to vccServiceManager.getStatus, so it must match
	// the name in the VccService annotation.
	public static final String SERVICE_NAME = "DataCleanup";
	// JMX name of this bean, also passed to HaServiceInitializer.initializeHandle when the AMF
	// handle is created.
	public final static String OBJECT_NAME = "five9.inf:service=DataCleanup";
	// System property read once in initializeService to seed serviceEnabled, defaulting to true;
	// the JMX attribute can change the flag later without touching the property.
	public static final String DATA_CLEANUP_SERVICE_CONTROL_VARIABLE_NAME = "com.syratec.inf.cleanup.enabled";

	// Default core and maximum size of the worker pool; since both are equal, at most this many
	// domain tasks run at once and the rest wait in the queue.
	public static final int    DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_DEFAULT = 500;
	// Default permit count of each per-data-source semaphore, that is, how many domains on the
	// same data source may be cleaned at the same time.
	public static final int    DATA_CLEANUP_SERVICE_DEFAULT_PARALLEL_CLEANUPS_PER_DB_HOST = 3;
	public static final int    DATA_CLEANUP_SERVICE_DEFAULT_THROTTLING_MIN_REPLICATION_DELAY = 10;
	// Keep-alive in seconds for idle worker threads above the core size.
	public static final int    DATA_CLEANUP_SERVICE_THREAD_POOL_TIME_TO_LIVE_SECONDS = 60;
	// Age limit handed to isUpdateTimeoutExpired before a task reuses cached settings; the
	// property name gives it in minutes.
	public static final int    DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_DEFAULT = 30;

	public static final String DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_NAME =  "com.syratec.inf.cleanup.threads";
	public static final String DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_NAME = "com.syratec.inf.cleanup.domain_settings_caching_minutes";
	public static final String DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST_NAME = "com.syratec.inf.cleanup.parallel_cleanups_per_db_host";
	public static final String DATA_CLEANUP_SERVICE_THROTTLING_MIN_REPLICATION_DELAY_NAME = "com.syratec.inf.cleanup.throttling_min_replication_delay";

	// These four values are resolved once at class load from system properties, so later property
	// changes are not seen by them.
	public static final int DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE =
			PropUtil.getSystemPropertyInt(DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_NAME,
					DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_DEFAULT);

	public static final int DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME =
			PropUtil.getSystemPropertyInt(DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_NAME,
					DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_DEFAULT);

	// Read by getDBSemaphore only when a data source's semaphore is first created.
	public static final int DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST =
			PropUtil.getSystemPropertyInt(DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST_NAME,
					DATA_CLEANUP_SERVICE_DEFAULT_PARALLEL_CLEANUPS_PER_DB_HOST);

	public static final int DATA_CLEANUP_SERVICE_THROTTLING_MIN_REPLICATION_DELAY =
			PropUtil.getSystemPropertyInt(DATA_CLEANUP_SERVICE_THROTTLING_MIN_REPLICATION_DELAY_NAME,
					DATA_CLEANUP_SERVICE_DEFAULT_THROTTLING_MIN_REPLICATION_DELAY);

	@Inject
	Logger log;

	@Inject
	VccServiceManager vccServiceManager;

	// Checked only by runCleanup; manual requests through requestCleanupForDomain do not look at
	// it.
	private boolean serviceEnabled = true;

	// Domains assigned to this host by AMF, keyed by domain ID; both scheduled runs and manual
	// requests take their domains from here.
	private final ConcurrentHashMap<Long, TenantCleanupState> servicedDomains = new ConcurrentHashMap<Long, TenantCleanupState>(3000);
	// Domains whose cleanup currently holds the DB semaphore permit; filled in
	// lockDomainForCleanup, cleared in unlockDomainForCleanup, and read by the two reporting
	// operations.
	private final ConcurrentHashMap<Long, TenantCleanupState> activeCleanups = new ConcurrentHashMap<Long, TenantCleanupState>(3000);
	// One semaphore per data source name, created lazily by getDBSemaphore; limits concurrent
	// domain cleanups on the same DB.
	private final ConcurrentHashMap<String, Semaphore> m_dataSourceSemaphores = new ConcurrentHashMap<>(300);

	// Created lazily by getAMFHandle with double-checked locking on amfHandleMonitor; volatile so
	// the unsynchronized first check sees a fully published handle.
	protected volatile AmfHandle amfHandle = null;
	protected final Object amfHandleMonitor = new Object();

	// Lifecycle of a service-wide cleanup run; the code here only moves between IDLE and STARTING.
	public enum CleanupServiceState
	{
		IDLE,
		STARTING,
		RUNNING,
		STOPPING,
		STOPPED
	}

	// Volatile for the unsynchronized getter; transitions are made under cleanupStateMonitor.
	protected volatile CleanupServiceState cleanupState = CleanupServiceState.IDLE;

	public CleanupServiceState getCleanupState(){
		return cleanupState;
	}
	public ExecutorService getMainServiceExecutor(){
		return mainServiceExecutor;
	}

	// single-threaded executor that serializes the start of cleanup runs
	protected ExecutorService 		mainServiceExecutor = Executors.newFixedThreadPool(1);
	// Fixed-size pool created in initializeService; runs per-domain tasks, manual requests and the
	// IDLE reset, and is null until initialization.
	protected ThreadPoolExecutor 	workerThreadPool;
	// Guards the IDLE check and the STARTING and IDLE transitions of cleanupState.
	protected final Object cleanupStateMonitor = new Object();

	@MBeanAttribute(description = "Is service enabled")
	public boolean getDataCleanupServiceEnabled() {
		return serviceEnabled;
	}

	@MBeanAttribute
	public void setDataCleanupServiceEnabled(boolean flgEnabled) {

		// Logs only on a real change, so setting the same value again is silent.
		if ( serviceEnabled != flgEnabled ) {
			serviceEnabled = flgEnabled;
			log.warn("DataCleanupService is " + (flgEnabled ? "enabled" : "disabled") + " using JMX console!");
		}
    }

	// Runs on mainServiceExecutor after runCleanup has set STARTING. Loading settings and
	// submitting the per-domain tasks happen on this thread; the IDLE reset is then queued on the
	// worker pool after all those submissions, and a new run can start once that reset task has
	// executed.
	void startCleanupInternal() {
		log.info("startCleanupInternal()");
		runCleanupForAllDomains();
		workerThreadPool.execute(() -> {
			synchronized (cleanupStateMonitor) {
				log.info("Switching cleanup state to IDLE");
				cleanupState = CleanupServiceState.IDLE;
			}
		});
	}

	// Returns at once because the work is handed to the single-threaded mainServiceExecutor, so
	// callers are not blocked and queued runs execute one after another; a run arriving while the
	// state is not IDLE is dropped inside its task.
	@VccSchedule(startDate = "2002-01-01 04:00:00", period = 30, unit = TimeUnit.MINUTES)
	@MBeanOperation(description = "Initiate cleanup for serviced domains", impactType = MBeanOperation.ImpactType.ACTION)
	public void runCleanup() {
		log.info("runCleanup");
		// The flag is checked at submit time only; disabling the service afterwards does not stop
		// a run already queued.
		if ( ! serviceEnabled ) {
			log.info( "Service is disabled via JMX console or property " + DATA_CLEANUP_SERVICE_CONTROL_VARIABLE_NAME );
			return;
		}

		mainServiceExecutor.execute(() -> {
			synchronized (cleanupStateMonitor)
			{
				// allow only one cleanup run at a time per service
				if (cleanupState != CleanupServiceState.IDLE) {
					log.warn("Cleanup is in progress. Skipping duplicate invocation of startCleanup()");
					return;
				}
				// Set before leaving the monitor, so a second queued task sees a non-IDLE state
				// and skips.
				cleanupState = CleanupServiceState.STARTING;
			}
			startCleanupInternal();
		});
	}

	// JMX wrapper that turns request exceptions into the returned message text instead of
	// propagating them.
	@MBeanOperation(description = "Run cleanup for partition", impactType = MBeanOperation.ImpactType.ACTION)
	public String runCleanupForDomain(@MBeanParameter(name = "domainId", description = "Tenant's domain ID") long domainId) {
		try {
			requestCleanupForDomain(domainId);
		} catch (CleanupRequestException e) {
			return e.getMessage();
		}
		return "Started cleanup for tenant " + domainId;
	}

	// Validates on the calling thread and throws at the first failing check, then queues the
	// cleanup with forceRunNow set to true, which skips the schedule window check in runCleanup.
	// Settings are re-read from the DB first, so a just-changed enable flag is honoured.
	@Override
	@MBeanOperation(description = "Run cleanup for partition", impactType = MBeanOperation.ImpactType.ACTION)
	public void requestCleanupForDomain(@MBeanParameter(name = "domainId", description = "Tenant's domain ID")
										long domainId)
		   						throws DomainIsNotServicedException, CleanupAlreadyInProgressException, CleanupDisabledForDomainException
	{
		log.info("runCleanup for tenant " + domainId);
		TenantCleanupState state = servicedDomains.get(domainId);
		if (state == null) {
			throw new DomainIsNotServicedException("Domain " + domainId + " is not serviced by this host.");
		}
		if (state.isRunning()) {
			throw new CleanupAlreadyInProgressException("Domain " + domainId + " already has active cleanup task in progress.");
		}
		try {
			// ensure that settings are not cached
			refreshSettings(state);
		} catch (SQLException e) {
			log.error(e);
			throw new DomainIsNotServicedException("Cannot load settings for Domain " + domainId);
		}
		if (!state.getSettings().isCleanupServiceEnabled()) {
			throw new CleanupDisabledForDomainException("Domain " + domainId + " cleanup is disabled by settings.");
		}
		workerThreadPool.execute(() -> {
			runCleanup(state, true);
		});
	}

	// Marks an empty group so the report never shows a blank list.
	private static void setToNoneIfEmpty(StringBuilder s) {
		if (s.length() == 0 )
			s.append("[None]");
	}

	@MBeanOperation(description = "Dumps serviced domains list", impactType = MBeanOperation.ImpactType.INFO)
	public String showServicedDomains() {
		StringBuilder res = new StringBuilder();
		res.append("showServicedDomains() :");
		StringBuilder activeList = new StringBuilder();
		StringBuilder enabledList = new StringBuilder();
		StringBuilder disabledList = new StringBuilder();
		StringBuilder unknownList = new StringBuilder();

		// Each domain goes into exactly one group and the first match wins: an active cleanup
		// comes before settings, and domains without loaded settings are listed as unknown before
		// the enabled flag is looked at.
		for (TenantCleanupState state : servicedDomains.values()) {
			if (activeCleanups.containsKey(state.getDomainId())) {
				activeList.append(state.getDomainId());
				activeList.append(" ");
			} else if (state.getSettings() == null) {
				unknownList.append(state.getDomainId());
				unknownList.append(" ");
			} else if (state.getSettings() != null && state.getSettings().isCleanupServiceEnabled()) {
				enabledList.append(state.getDomainId());
				enabledList.append(" ");
			}  else {
				disabledList.append(state.getDomainId());
				disabledList.append(" ");
			}
		}
		setToNoneIfEmpty(activeList);
		setToNoneIfEmpty(enabledList);
		setToNoneIfEmpty(disabledList);
		setToNoneIfEmpty(unknownList);

		res.append("\nCleanup in progress: ");
		res.append(activeList);
		res.append("\nVCC Cleanup Enabled: ");
		res.append(enabledList);
		res.append("\nVCC Cleanup Disabled: ");
		res.append(disabledList);
		res.append("\nUnknown status (cleanup settings not yet loaded): ");
		res.append(unknownList);
		return  res.toString();
	}

	int getServicedDomainsCount() {
		return servicedDomains.size();
	}

	@MBeanOperation(description = "Dumps active cleanups", impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveCleanups() {
		// The text per domain comes from TenantCleanupState.toString.
		return activeCleanups.values().toString();
	}

	// Synchronizing on the map makes the containsKey and put pair atomic with respect to
	// removeServicedDomain; returns false for a duplicate assignment so setCsiCallback can answer
	// ERR_EXIST.
	boolean addServicedDomain(long domainId) {
		synchronized (servicedDomains) {
			if (!servicedDomains.containsKey(domainId)) {
				log.info("Adding domain " + domainId + " to the list of serviced domains");
				TenantCleanupState domainState = new TenantCleanupState(domainId, this);
				servicedDomains.putIfAbsent(domainId, domainState);
				return true;
			} else {
				log.error("Domain " + domainId + " is already serviced");
				return false;
			}
		}
	}

	// Sets the cancel flag before removing, so a queued or running task for this domain stops at
	// its next check; the two-argument remove deletes only the same state object that was looked
	// up.
	boolean removeServicedDomain(long domainId) {
		synchronized (servicedDomains) {
			TenantCleanupState state = servicedDomains.get(domainId);
			if (state != null) {
				log.info("Removing domain " + domainId + " from the list of serviced domains");
				state.setCancelRequested(true);
				return servicedDomains.remove(domainId, state);
			} else {
				log.error("Domain " + domainId + " is not really serviced");
				return false;
			}
		}
	}

	TenantCleanupState getDomainState(long domainId) {
		return servicedDomains.get(domainId);
	}

	// AMF assignment callback. ACTIVE adds the domain parsed from the CSI name and answers OK, or
	// ERR_EXIST if it is already serviced. QUIESCING, QUIESCED, STANDBY and unknown states are
	// refused with ERR_NOT_SUPPORTED. Anything thrown, including a failed service status check,
	// leads to an ERR_FAILED_OPERATION answer.
	@Override
	public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {

		log.debug("HaState." + haState.name() + " requested for csi '" + csiDescriptor.csiName + "' (componentName='" + componentName
				+ "', invocation=" + invocation + ").");

		try {
			VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);

			// Both STARTING and STARTED are accepted, so domains can be assigned during startup;
			// any other status is turned into ERR_FAILED_OPERATION by the catch below.
			if (status != VccServiceStatus.STARTING && status != VccServiceStatus.STARTED) {
				throw new Exception("DataCleanup service must be started to service domains.");
			}

			long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
			switch (haState) {
				case ACTIVE:
					if (addServicedDomain(domainId))
						getAMFHandle().response(invocation, AisStatus.OK);
					else
						getAMFHandle().response(invocation, AisStatus.ERR_EXIST);
					break;
				case QUIESCING:
				case QUIESCED:
				case STANDBY:
					log.debug("Unsupported HaState." + haState.name() + " has been requested (componentName= '" + componentName
							+ "', invocation='" + invocation + "', csiName='" + csiDescriptor.csiName + "').");
					getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
					break;
				default:
					log.error("Unknown HaState has been requested: " + haState.name() + "(" + haState.getValue() + ")");
					getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
					break;
			}
		} catch (Throwable e) {
			try {
				getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION);
			} catch (Exception ex) {
				log.error("Couldn't send response back to AMF.");
			}
			log.error("*** EXCEPTION setCsiCallback ***", e);
		}
	}

	// Uses the same status gate as setCsiCallback; removal cancels the domain's work and answers
	// OK, or ERR_EXIST if the domain was not serviced here. The CSI flags are not inspected.
	@Override
	public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
		log.debug("removeCsiCallback requested for csi '" + csiName + "' (componentName='" + componentName
				+ "', invocation=" + invocation + ").");

		try {
			VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);
			if (status != VccServiceStatus.STARTING && status != VccServiceStatus.STARTED) {
				throw new Exception("DataCleanup service must be started to service domains.");
			}
			long domainId = HaUtils.getDomainIdFromCsiName(csiName);
			if (removeServicedDomain(domainId))
				getAMFHandle().response(invocation, AisStatus.OK );
			else
				getAMFHandle().response(invocation, AisStatus.ERR_EXIST);

		} catch (Throwable e) {
			try {
				getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION);
			} catch (Exception ex) {
				log.error("Couldn't send response back to AMF.");
			}
			log.error("*** EXCEPTION removeCsiCallback ***", e);
		}
	}

	// Creates the handle on first use and registers this object for both set and remove CSI
	// callbacks; the first call comes from amfRegister during initializeService.
	private AmfHandle getAMFHandle() throws AisLibraryException {
		if (null == amfHandle) {
			synchronized (amfHandleMonitor) {
				if (null == amfHandle) {
					AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
					callbacks.setCsiCallback = this;
					callbacks.removeCsiCallback = this;
					amfHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
				}
			}
		}
		return amfHandle;
	}

	// Wraps any registration failure in CleanupServiceException, which initializeService does not
	// catch, so initialization fails.
	protected void amfRegister() throws CleanupServiceException {
		try {
			getAMFHandle().getComponentRegistry().registerComponent();
		} catch (Exception e) {
			log.debug("Exception getting interface: " + e.getMessage());
			throw new CleanupServiceException("Exception while registering component: " + e.getMessage(), e);
		}
	}

	// Order matters here: serviceEnabled and the worker pool are set up before amfRegister,
	// because once registered AMF may call setCsiCallback, and later runs submit to
	// workerThreadPool.
	@PostConstruct
	void initializeService() throws Exception {
		log.info("initializeService()");

		serviceEnabled = PropUtil.getSystemPropertyBoolean( DATA_CLEANUP_SERVICE_CONTROL_VARIABLE_NAME, true, log );

		// Fixed pool with an unbounded queue, so extra tasks wait rather than being rejected;
		// DiscardPolicy only comes into play for tasks submitted after shutdown, which are then
		// silently dropped.
		workerThreadPool = new ThreadPoolExecutor(DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE,
				DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE,
				DATA_CLEANUP_SERVICE_THREAD_POOL_TIME_TO_LIVE_SECONDS,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardPolicy());
		dumpSettings();
		amfRegister();
	}

	// Logs each cleanup property with its default and current value; the values are re-read from
	// system properties rather than taken from the constants resolved at class load.
	void dumpSettings() {
		log.info( "DataCleanupService settings:" );
		dumpSetting( DATA_CLEANUP_SERVICE_CONTROL_VARIABLE_NAME, true );
		dumpSetting( DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_NAME, DATA_CLEANUP_SERVICE_THREAD_POOL_SIZE_DEFAULT );
		dumpSetting( DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_NAME, DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME_DEFAULT );
		dumpSetting( DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST_NAME, DATA_CLEANUP_SERVICE_DEFAULT_PARALLEL_CLEANUPS_PER_DB_HOST );
		dumpSetting( DATA_CLEANUP_SERVICE_THROTTLING_MIN_REPLICATION_DELAY_NAME, DATA_CLEANUP_SERVICE_DEFAULT_THROTTLING_MIN_REPLICATION_DELAY );
		dumpSetting( "com.syratec.inf.cleanup.delete_rows_limit", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_sessions_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_audit_events_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_callbacks_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_comments_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.crm_cleanup_max_crm_records_in_batch", 10000 );

		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_multichannel_audit_events_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.cdr_cleanup_max_multichannel_interactions_in_batch", 10000 );
		dumpSetting( "com.syratec.inf.cleanup.crm_cleanup_max_crm_records_in_batch", 10000 );

	}

	void dumpSetting( String name, int defValue ) {
		log.info( "setting variable:" + name + " default value:" + defValue + " currentValue:" + PropUtil.getSystemPropertyInt( name, defValue ) );
	}

	void dumpSetting( String name, boolean defValue ) {
		log.info( "setting variable:" + name + " default value:" + defValue + " currentValue:" + PropUtil.getSystemPropertyBoolean(name, defValue ) );
	}

	// Errors are logged, not thrown, so destroyService goes on to shut down the pools.
	protected void amfUnregister() {
		try {
			getAMFHandle().finalizeHandle();
		} catch (Exception e) {
			log.error("Cannot finalize AMF handle", e);
		}
	}

	// Shutdown sequence: finalize the AMF handle, flag every domain for cancel so running tasks
	// stop at their next check, stop accepting work, wait up to 60 seconds for the main executor
	// and 180 seconds for the workers, then force-stop both.
	@PreDestroy
	void destroyService() {
		log.info("destroyService()");
		amfUnregister();

		log.info("Shutting down service thread pools");

		// Tell domains that cancel is requested, then courteously shutdown the worker pool
		for (TenantCleanupState state : servicedDomains.values()) {
			state.setCancelRequested(true);
		}
		mainServiceExecutor.shutdown();
		workerThreadPool.shutdown();
		try {
			mainServiceExecutor.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.info("Exception while shutting down main thread", e);
			// Restores the interrupt status so callers can still see it.
			Thread.currentThread().interrupt();
		}
		try {
			workerThreadPool.awaitTermination(180, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.info("Exception while shutting down worker thread pool", e);
			Thread.currentThread().interrupt();
		}

		// kill thread pools if they are still running
		mainServiceExecutor.shutdownNow();
		workerThreadPool.shutdownNow();
	}

	// The single-domain form also passes that domain ID as the SQL filter, so only its rows are
	// read.
	void refreshSettings(TenantCleanupState domain) throws SQLException{
		List<TenantCleanupState> domains = new ArrayList<>();
		domains.add(domain);
		refreshSettings(domains, domain.getDomainId());
	}

	// A null filter reads settings rows for all domains, and only those in the list are then
	// updated.
	void refreshSettings(List<TenantCleanupState> domains) throws SQLException{
		refreshSettings(domains, null);
	}

	// Builds settings in three passes over one connection requested with readOnly true. Domain
	// rows create one builder per domain; retention and schedule rows are merged only into
	// existing builders, so rows for domains without a domain row are ignored. Every listed domain
	// ends with non-null settings, and domains that had no domain row get cleanup disabled.
	void refreshSettings(List<TenantCleanupState> domains,Long domainIdFilter) throws SQLException{
		Map<Long, DomainCleanupSettings.Builder> allSettings = new HashMap<>();

		// Domain settings
		try (Connection conn = getConnection(null, true)) {
			String domainSettingsSQL = DomainCleanupSettings.getReadDomainCleanupSettingsSQL(domainIdFilter);
			DBAccessor.executeQuery(conn, domainSettingsSQL, (rs) -> {
				DomainCleanupSettings.Builder builder = DomainCleanupSettings.builder();
				builder.readDomainSettingsRow(rs);
				// DBInfo is resolved per domain here, so getDBSemaphore can later find the data
				// source name in the cached settings.
				builder.setDBInfo(DBAccessor.getDBInfo(builder.getDomainId()));
				allSettings.put(builder.getDomainId(), builder);
			});

			// Retention period settings
			String domainRetentionSQL = DomainCleanupSettings.getReadRetentionSettingsSQL(domainIdFilter);
			DBAccessor.executeQuery(conn, domainRetentionSQL, (rs) -> {
				// Column 1 of the retention and schedule queries is the domain ID.
				long domainId = rs.getLong(1);
				DomainCleanupSettings.Builder builder = allSettings.get(domainId);
				if ( builder != null )
					builder.readRetentionSettingsRow(rs);
			});

			// Time schedule settings
			String domainScheduleSQL = DomainCleanupSettings.getReadScheduleSettingsSQL(domainIdFilter);
			DBAccessor.executeQuery(conn, domainScheduleSQL, (rs) -> {
				long domainId = rs.getLong(1);
				DomainCleanupSettings.Builder builder = allSettings.get(domainId);
				if ( builder != null )
					builder.readScheduleSettingsRow(rs);
			});
		}

		for( TenantCleanupState domain : domains ) {
			Long domainId = domain.getDomainId();
			DomainCleanupSettings.Builder builder = allSettings.get(domainId);
			// Example: for the list [7, 9] with a domain row only for 7, domain 9 gets built
			// settings with cleanupServiceEnabled false.
			if ( builder == null )
				builder = DomainCleanupSettings.builder()
						.setDomainId(domainId)
						.setCleanupServiceEnabled(false);
			domain.setSettings(builder.build());
		}
	}

	// Reloads settings for all serviced domains in one batch, keeps those whose schedule allows
	// cleanup now, and returns them in random order.
	List<TenantCleanupState> getDomainsToRunCleanupFor() throws SQLException {
		List<TenantCleanupState> domains = getAllServicedDomains();
		refreshSettings(domains);
		List<TenantCleanupState> enabledDomains = new ArrayList<>();
		for( TenantCleanupState state : domains ) {
			if ( state.getSettings().isCleanupEnabledForTime(SystemTime.asMillis()) )
				enabledDomains.add(state);
		}
		return shuffle(enabledDomains);
	}

	// Incremented on every shuffle and multiplied into the seed, so two shuffles in the same
	// millisecond get different seeds.
	private static volatile long shuffleK = 1;

	// randomize the order so that domains are not processed in the same sequence on every run
	static List<TenantCleanupState> shuffle(List<TenantCleanupState> domains) {
		// Works on a copy so the caller's list is left unchanged.
		List<TenantCleanupState> src = new ArrayList<>();
		src.addAll(domains);

		shuffleK++;
		Random rnd = new Random(SystemTime.asMillis() * shuffleK);

		List<TenantCleanupState> result = new ArrayList<>();
		// Draws a random remaining element each round; for [A, B, C] with draws 1, 0, 0 the result
		// is [B, A, C].
		while (!src.isEmpty()) {
			int index = rnd.nextInt(src.size());
			TenantCleanupState removed = src.remove(index);
			result.add(removed);
		}
		return result;
	}

	// Copy of the map's values, so domains added or removed later do not change a run already in
	// progress.
	List<TenantCleanupState> getAllServicedDomains() {
		List<TenantCleanupState> result = new ArrayList<>();
		result.addAll(servicedDomains.values());
		return result;
	}

	// Submits one task per selected domain and returns without waiting; if reading settings fails,
	// it logs the error and submits nothing.
	void runCleanupForAllDomains() {
		try {
			List<TenantCleanupState> domains = getDomainsToRunCleanupFor();
			for (TenantCleanupState domain : domains) {
				workerThreadPool.execute(() -> {
					runCleanup(domain, false);
				});
			}
		} catch (SQLException e) {
			log.error("Exception while getting list of domains for update", e);
		}
	}

	// Body of each per-domain task. Checks run in this order: cancel flag, settings refresh if
	// missing or stale, schedule window unless forced, then the DB semaphore and domain lock. The
	// running and cancel flags are cleared in the finally only after the lock was taken; early
	// returns before that leave the cancel flag as it is.
	void runCleanup(TenantCleanupState domain, boolean forceRunNow) {
		if (domain.isCancelRequested()) {
			log.info("Skipping cleanup for " + domain + " : cancel is requested");
			return;
		}

		// load settings if they are missing or invalidated by timeout
		if (domain.getSettings() == null
				|| domain.getSettings().isUpdateTimeoutExpired(DATA_CLEANUP_SERVICE_DOMAIN_SETTINGS_INVALIDATION_TIME)) {
			try {
				// A refresh failure is only logged, and the task continues with the settings it
				// already had.
				refreshSettings(domain);
			} catch (SQLException e) {
				log.error("Error while reading cleanup settings for domain " + domain.getDomainId(), e);
			}
		}

		// no need to lock first if the cleanup is disabled at current time
		log.info("Initiated cleanup for domain " + domain);
		// forceRunNow is true only for requestCleanupForDomain, which skips this schedule window.
		if (!forceRunNow && !domain.getSettings().isCleanupEnabledForTime(SystemTime.asMillis())) {
			log.info("Current time interval is disabled - skipping cleanup for domain " + domain);
			return;
		}

		if (!lockDomainForCleanup(domain)) {
			log.info("Domain cleanup is already locked by another host - skipping cleanup for domain " + domain);
			return;
		}

		try {
			// cancel may have been requested while waiting for the lock
			if (domain.isCancelRequested()) {
				log.info("Skipping cleanup for " + domain + " : cancel is requested");
				return;
			}
			domain.setRunning(true);
			runCleanupWorkers(domain, forceRunNow);
		} finally {
			domain.setRunning(false);
			domain.setCancelRequested(false);
			// Runs even if a worker throws, releasing the DB lock, the semaphore permit and the
			// activeCleanups entry.
			unlockDomainForCleanup(domain);
		}
		log.info("Finished cleanup for domain " + domain);
	}

	// Polls every 10 ms until no worker thread is busy; queued tasks that have not started are not
	// counted, and an interrupt ends the wait early.
	void waitUntilAllTasksCompleted() {
		try {
			do {
				Thread.sleep(10);
			} while (workerThreadPool.getActiveCount() != 0);
		} catch (InterruptedException e){
			Thread.currentThread().interrupt();
		}
	}

	// Runs the data types one after another on the calling thread, in DataRetentionType
	// declaration order. The cancel flag is checked before each type, so a cancel stops the domain
	// between types, not inside a running worker.
	void runCleanupWorkers(TenantCleanupState domain, boolean forceRunNow)
	{
		DBInfo dbInfo;
		try {
			// DBInfo is resolved again here instead of being taken from the cached settings.
			dbInfo = DBAccessor.getDBInfo(domain.getDomainId());
		} catch (SQLException e) {
			log.error("Cannot get DBInfo for domain " + domain + " : skipping cleanup", e);
			return;
		}

		// Stored on the domain state, which is handed to each worker created below.
		domain.setForceRunNow(forceRunNow);
		DomainCleanupSettings settings = domain.getSettings();
		for (DataRetentionType dataType : DataRetentionType.values()) {

			if (domain.isCancelRequested()) {
				log.info("Stopping cleanup due to cancel request for " + dataType + " - domain");
				return;
			}
			DataRetentionTypeSettingValue dataTypeSettings = settings.getPeriodSettingsForType(dataType);

			if ( !settings.isCleanupEnabledFor(dataType, SystemTime.asMillis(), forceRunNow) ) {
				log.debug("Skipping cleanup - due to settings - for " + dataType + " - domain " + domain.getDomainId() +
						"  settings=" + dataTypeSettings);
				continue;
			}

			DataCleanupWorker worker = DataCleanupWorkerFactory.createWorkerForType(dataTypeSettings, dbInfo, domain);
			// A null worker from the factory is skipped without logging.
			if (worker != null) {
				log.info("Executing cleanup for " + dataType + " - domain " + domain.getDomainId() +
						"  settings=" + dataTypeSettings);
				worker.performCleanup();
			}
		}
	}

	// Two-level lock: first a permit from the data source's semaphore, blocking until one is free,
	// then the domain's own lock through its loaded cleanup state. Returns true only with both
	// held; every path that returns false leaves the permit released.
	boolean lockDomainForCleanup(TenantCleanupState domain) {
		log.info("Locking cleanup for domain " + domain);

		Semaphore semaphore = getDBSemaphore(domain );
		log.debug("Waiting for semaphore for DB " + domain.getSettings().getDBInfo());
		long start = SystemTime.asMillis();

		try {
			// Blocks with no timeout; with 3 permits, a fourth domain on the same data source
			// waits here until one of the first three unlocks.
			semaphore.acquire();
		} catch (InterruptedException e) {
			log.debug("Failed to acquire semaphore for DB " + domain.getSettings().getDBInfo() + " due to interrupted exception");
			Thread.currentThread().interrupt();
			return false;
		}
		long elapsed = (SystemTime.asMillis() - start);
		log.debug("Aquired semaphore for DB " + domain.getSettings().getDBInfo() + " in " + elapsed + " millis.");
		// The domain is listed as active only once the DB lock is taken, so the map holds only
		// domains that currently hold the semaphore.
		try {
			TenantCleanupState.CleanupState state = domain.loadOrCreateCleanupState();
			// The lock is attempted only when the loaded state is not already locked.
			if (!state.isLocked() && domain.lock(state) ) {
				domain.setSemaphoreLocked(true);
				activeCleanups.put(domain.getDomainId(), domain);
				return true;
			} else {
				log.info("Domain " + domain + " cleanup is already being processed by other host");
				semaphore.release();
				return false;
			}
		} catch (SQLException e) {
			// treat this as "cleanup is locked" to prevent accidental destructive actions from multiple cleanup threads
			log.error("Exception while locking domain for cleanup");
			// Marks the permit as held so that unlockDomainForCleanup releases it while also
			// attempting the DB unlock.
			domain.setSemaphoreLocked(true);
			unlockDomainForCleanup(domain);
			return false;
		}
	}

	// Handles partial locks: the DB unlock is attempted and a failure is only logged, the permit
	// is released only while isSemaphoreLocked reports it held, so repeated calls do not release
	// it twice, and the activeCleanups entry is removed either way.
	void unlockDomainForCleanup(TenantCleanupState domain) {
		log.info("Unlocking cleanup for domain " + domain);
		try {
			domain.unlock();
		} catch (SQLException e) {
			log.error("Failed to unlock domain cleanup in DB", e);
		}
		if ( domain.isSemaphoreLocked() ) {
			log.debug("Releasing semaphore for DB " + domain.getSettings().getDBInfo());
			Semaphore semaphore = getDBSemaphore(domain);
			semaphore.release();
			domain.setSemaphoreLocked(false);
		}
		activeCleanups.remove(domain.getDomainId());
	}

	// Connection and replication-delay requests go straight to DBAccessor; refreshSettings passes
	// a null DBInfo through this method.
	@Override
	public Connection getConnection(DBInfo dbInfo, boolean readOnly) throws SQLException {
		return DBAccessor.getConnection(dbInfo, readOnly);
	}

	@Override
	public int getReplicationDelay(DBInfo dbInfo) throws SQLException {
		return DBAccessor.getReplicationDelay(dbInfo);
	}

	@Override
	public Logger getLog() {
		return log;
	}

	// Keyed by the data source name from the domain's settings, so domains on the same DB share
	// permits; computeIfAbsent creates one semaphore per name even under concurrent calls. The
	// settings and their DBInfo must already be loaded.
	Semaphore getDBSemaphore(TenantCleanupState domain)
	{
		String dsName = domain.getSettings().getDBInfo().getDsName();
		return m_dataSourceSemaphores.computeIfAbsent(
				dsName,
				k -> new Semaphore( DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST )
		);
	}
}
