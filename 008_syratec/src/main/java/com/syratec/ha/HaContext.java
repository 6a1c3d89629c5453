/*
 * Holds what HA code shares about the local node. Host, data center and provider identity, entity
 * homes, HA status and global config sit in final fields fixed at construction; collaborators are
 * wired in later through setters. Each getter returns null until its setter has run, and the
 * setter fields are plain references with no synchronization, so wiring has to finish before other
 * threads read them. The two short constructors leave every identity field null or 0, so only the
 * executor, or nothing, is usable. getNextReqNumber hands out request numbers from an atomic
 * counter.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperationLocalHome;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.HaLmManager;
import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocalHome;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ServiceUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HaContext {

	public final HostLocal thisHost;
	public final Long thisHostId;
	public final String thisHostName;

	/**
	 * Read-only copy made in the full constructor; null with the short constructors.
	 */
	public final Set<HostRole> thisHostRoles;

	public final String thisDataCenterName;
	/**
	 * Primitive, so it reads 0 rather than null when a short constructor is used; thisProviderId
	 * behaves the same.
	 */
	public final long thisDataCenterId;

	public final ProviderLocal thisProvider;
	public final long thisProviderId;
	public final HAOperationLocalHome operationHome;

	public final HaGlobalConfig globalConf;
	
	public final DomainLocalHome domainHome;
	public final DomainHostLocalHome domainHostHome;
	public final HostLocalHome hostHome;

	public final HAStatusLocal haStatusLocal;


	private final ThreadFactory threadFactory;

	private final ExecutorService executor;

	/**
	 * Shared across threads; getNextReqNumber returns 0 on its first call.
	 */
	private final AtomicInteger requestNumber = new AtomicInteger(0);

	private HaOperationNotifier haNotifier;

	private HaRequestDispatcher dispatcher;

	private HaCsiManager csiManager;

	private HaComponentRegistry componentRegistry;

	private HaDeployer deployer;

	private DbReplicationWaiterInterface dbReplicationWaiter;

	private HaSiManager serviceInstanceManager;

	private MgrSiManager mgrSiManager;

	private Timer timer;

	private SwitchoverStateNotifier switchoverStateNotifier;

	private MaintenanceProcessor maintenanceProcessor;

	private MgrStateStorage mgrStateStorage;

	private MgrStateProvider mgrStateProvider;

	private MGRController mgrController;

	private DomainHaOpCreator domainHaOpCreator;

	private FreedomHandler freedomHandler;

	private SatNotifier satNotifier;

	private HaLmManager haLmManager;

	/**
	 * Resolved once, when the context is constructed.
	 */
	private ServiceUtil serviceUtil = ServiceUtil.get();

	/**
	 * Leaves every field null or 0, the executor and thread factory included.
	 */
	public HaContext() {
		threadFactory = null;
		executor = null;
		
		thisHost = null;
		thisHostId = null;
		thisHostName = null;
		thisHostRoles = null;
		
		thisDataCenterName = null;
		thisDataCenterId = 0;
		
		operationHome = null;
		globalConf = null;
		
		domainHome = null;
		domainHostHome = null;
		hostHome = null;
		
		haStatusLocal = null;
		
		thisProvider = null;
		thisProviderId = 0;
	}
	
	/**
	 * Only the executor is set; identity fields stay null or 0, so host-based calls such as
	 * getThisDataCenter fail.
	 */
	public HaContext(ExecutorService executor) {
		threadFactory = null;
		this.executor = executor;
		
		thisHost = null;
		thisHostId = null;
		thisHostName = null;
		thisHostRoles = null;
		
		thisDataCenterName = null;
		thisDataCenterId = 0;
		
		operationHome = null;
		globalConf = null;
		
		domainHome = null;
		domainHostHome = null;
		hostHome = null;
		
		haStatusLocal = null;
		
		thisProvider = null;
		thisProviderId = 0;
	}
	
	/**
	 * The only constructor that sets the thread factory and the host, data center and provider
	 * fields.
	 */
	public HaContext(ThreadFactory factory, ExecutorService executor, 
			HostLocal thisHost, Long thisHostId, String thisHostName, Collection<HostRole> thisHostRoles, 
			String thisDcName, long thisDcId, 
			HAOperationLocalHome operationHome,
			HaGlobalConfig conf,
			DomainLocalHome domainLocalHome, DomainHostLocalHome domainHostLocalHome, HostLocalHome hostLocalHome,
			HAStatusLocal haStatusLocal,
			ProviderLocal thisProvider,
			long thisProviderId) {
		this.threadFactory = factory;
		this.executor = executor;
		
		this.thisHost = thisHost;
		this.thisHostId = thisHostId;
		this.thisHostName = thisHostName;
		// Copies the roles into a HashSet, dropping duplicates, so later changes to the caller's
		// collection are not seen; a null collection throws NullPointerException.
		this.thisHostRoles = Collections.unmodifiableSet(new HashSet<HostRole>(thisHostRoles));
		
		this.thisDataCenterName = thisDcName;
		this.thisDataCenterId = thisDcId;
		
		this.operationHome = operationHome;
		this.globalConf = conf;
		
		this.domainHome = domainLocalHome;
		this.domainHostHome = domainHostLocalHome;
		this.hostHome = hostLocalHome;
		
		this.haStatusLocal = haStatusLocal;
		
		this.thisProvider = thisProvider;
		this.thisProviderId = thisProviderId;
	}

	/**
	 * Null unless the full constructor was used.
	 */
	public ThreadFactory getThreadFactory() {
		return threadFactory;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void setHaOperationNotifier(HaOperationNotifier haNotifier) {
		this.haNotifier = haNotifier;
	}

	public HaOperationNotifier getHaOperationNotifier() {
		return haNotifier;
	}

	public void setRequestDispatcher(HaRequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public HaRequestDispatcher getRequestDispatcher() {
		return dispatcher;
	}

	public void setCsiManager(HaCsiManager csiManager) {
		this.csiManager = csiManager;
	}

	public HaCsiManager getCsiManager() {
		return csiManager;
	}

	public void setComponentRegistry(HaComponentRegistry componentRegistry) {
		this.componentRegistry = componentRegistry;
	}

	public HaComponentRegistry getComponentRegistry() {
		return componentRegistry;
	}

	public void setDeployer(HaDeployer deployer) {
		this.deployer = deployer;
	}

	public HaDeployer getDeployer() {
		return deployer;
	}

	public void setServiceInstanceManager(HaSiManager serviceInstanceManager) {
		this.serviceInstanceManager = serviceInstanceManager;
	}

	public HaSiManager getSiManager() {
		return serviceInstanceManager;
	}

	public void setMgrSiManager(MgrSiManager mgrSiManager) {
		this.mgrSiManager = mgrSiManager;
	}

	public MgrSiManager getMgrSiManager() {
		return mgrSiManager;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setSwitchoverStateNotifier(SwitchoverStateNotifier notifier) {
		this.switchoverStateNotifier = notifier;
	}

	public SwitchoverStateNotifier getSwitchoverStateNotifier() {
		return switchoverStateNotifier;
	}

	public DataCenterLocal getThisDataCenter() {
		// Navigates host, then provider, then data center on every call; throws
		// NullPointerException when thisHost is null, as with the short constructors.
		return thisHost.getProvider().getDataCenter();
	}

	public void setMaintenanceProcessor(MaintenanceProcessor mp) {
		this.maintenanceProcessor = mp;
	}

	public MaintenanceProcessor getMaintenanceProcessor() {
		return maintenanceProcessor;
	}

	/**
	 * Package-private: only code in com.syratec.ha sets or reads the state storage and provider.
	 */
	void setMgrStateStorage(MgrStateStorage mss) {
		this.mgrStateStorage = mss;
	}

	MgrStateStorage getMgrStateStorage() {
		return mgrStateStorage;
	}

	void setMgrStateProvider(MgrStateProvider msp) {
		this.mgrStateProvider = msp;
	}

	MgrStateProvider getMgrStateProvider() {
		return mgrStateProvider;
	}

	public void setMgrController(MGRController controller) {
		mgrController = controller;
	}

	public MGRController getMgrController() {
		return mgrController;
	}

	public void setDomainHaOpCreator(DomainHaOpCreator creator) {
		this.domainHaOpCreator = creator;
	}

	public DomainHaOpCreator getDomainHaOpCreator() {
		return domainHaOpCreator;
	}

	public int getNextReqNumber() {
		// Each call returns a distinct number across threads, counting 0, 1, 2 and so on; after
		// Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
		return requestNumber.getAndIncrement();
	}

	public void setFreedomHandler(FreedomHandler freedomHandler) {
		this.freedomHandler = freedomHandler;
	}

	public FreedomHandler getFreedomHandler() {
		return freedomHandler;
	}

	public void setSatNotifier(SatNotifier satNotifier) {
		this.satNotifier = satNotifier;
	}

	public SatNotifier getSatNotifier() {
		return satNotifier;
	}

	public void setHaLmManager(HaLmManager haLmManager) {
		this.haLmManager = haLmManager;
	}

	public HaLmManager getHaLmManager() {
		return haLmManager;
	}

	public HAStatusLocal getHaStatusLocal() {
		return haStatusLocal;
	}

	public DomainLocalHome getDomainLocalHome() {
		return domainHome;
	}

	public HostLocalHome getHostHome() {
		return hostHome;
	}

	public HAOperationLocalHome getOperationHome() {
		return operationHome;
	}

	public Set<HostRole> getThisHostRoles() {
		// Returns the read-only set itself, so attempts to modify it throw
		// UnsupportedOperationException.
		return thisHostRoles;
	}

	public Long getThisHostId() {
		return thisHostId;
	}

	public String getThisHostName() {
		return thisHostName;
	}

	public DomainHostLocalHome getDomainHostHome() {
		return domainHostHome;
	}
	
	/**
	 * Returns {@code ServiceUtil.get()} unless replaced via {@link #setServiceUtil(ServiceUtil)}.
	 */
	public ServiceUtil getServiceUtil() {
		return serviceUtil;
	}
	
	public void setServiceUtil(ServiceUtil serviceUtil) {
		this.serviceUtil = serviceUtil;
	}

	public DbReplicationWaiterInterface getDbReplicationWaiter() {
		return dbReplicationWaiter;
	}

	public void setDbReplicationWaiter(DbReplicationWaiterInterface dbReplicationWaiter) {
		this.dbReplicationWaiter = dbReplicationWaiter;
	}
}
