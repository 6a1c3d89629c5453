package com.syratec.scheduler.sum;

import com.syratec.cc.Version;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.SumHostRankLocal;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.AutoUnlock;
import com.syratec.util.CloseableReentrantReadWriteLock;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.Pair;
import com.syratec.util.SchedulerThreadPoolExecutor;
import com.syratec.util.TransactionPerformer;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;
import org.apache.log4j.Level;
import org.jboss.logging.Logger;
import org.saforum.ais.AisException;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Middleware service for the "Scheduled Update Manager" (SUM).
 * <p></p>
 * Runs on {@code sum}-role hosts, keeps the domain host configuration and the list of other SUM hosts,
 * and exposes its configuration and management through JMX.
 */
@VccService(name = ScheduledUpdateManagerService.SERVICE_NAME,
        roles = "sum",                     // service can be started only on sum-role hosts
        haAware = true,                    // service implements HA interfaces
        dependsOn = {"EJB", "Discovery", "HAManager", "Persistence",
                     "Upload", "RecordingsUpload",
                     "FilesExchange"}    // specifies services which need to be started before SUM
)
@MBean(objectName = ScheduledUpdateManagerService.OBJECT_NAME, description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService implements ScheduledUpdateManagerServiceMBean,
                                                      HostDiscoveryListener,
                                                      SetCsiCallback, RemoveCsiCallback {

    private static final String RCSID = "$Id$";

    public static final String SERVICE_NAME = "ScheduledUpdateManager";
    public static final String OBJECT_NAME = "five9.scheduler:service=ScheduledUpdateManager";

    @Inject private Logger log;
    @Inject private HostDiscoveryService discoveryService;    // used to find and communicate to other SUM hosts
    @Inject private FilesExchangeService filesExchangeService;

    // Classes used for internal task execution organization
    private PoolerExecutor<PoolerThread> poolerExec = null;
    @SuppressWarnings("all")
    private SchedulerThreadPoolExecutor tasksExec = null;

    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs = Collections.synchronizedMap(new TreeMap<>());

    public enum DeactivationMode { IMMEDIATE, WAIT_CURRENT_IMPORT, WAIT_IMPORT_QUEUE, WAIT_CURRENT_FILES, WAIT_FILES_QUEUE };

    /* other data fields */
    private boolean isActive = false;
    private Long myHostId = null;
    private String myHostName = "";
    private long myLaunchTime = 0;
    private long myActivationTime = 0;
    private final HashMap<String, ScheduledUpdateManagerServiceMBean> sumMbeans = new HashMap<>();
    private final HashMap<Long, String> hostNames = new HashMap<>();
    private final HashMap<Long, String> domainHostNames = new HashMap<>();
    private final HashMap<Long, Set<Long>> dhSums = new HashMap<>();
    // partitions served by each SUM host, keyed by SUM host name
    private final LoadingCache<String, Set<Long>> sumServedPartitions;
    {
        CacheBuilder<Object,Object> sumToSumCacheBuilder = CacheBuilder.newBuilder();
        long sumToSumCacheTTL = SumProperties.sumToSumCacheTTL.get();
        // For example, a TTL of 60000 makes a SUM host's partition list reload from that host at
        // most once per minute.
        if (sumToSumCacheTTL > 0) {
            sumToSumCacheBuilder.expireAfterWrite(Duration.ofMillis(sumToSumCacheTTL));
        }
        sumServedPartitions = sumToSumCacheBuilder.
                build(new CacheLoader<String, Set<Long>>() {
                          @Override
                          public Set<Long> load(String sumName) {
                              if (sumName == null) {
                                  SumUtils.error("getSumServedPartitions(): passed sumName is null");
                                  // Guava's LoadingCache rejects null keys before the loader runs,
                                  // and a loader returning null makes get() throw
                                  // InvalidCacheLoadException; this branch only logs.
                                  return null;
                              }
                              // For this host the served partitions are computed locally instead
                              // of making a remote call to itself.
                              if (myHostName.equals(sumName)) {
                                  return getServedPartitions();
                              } else {
                                  // The MBean may be null if the SUM host is not in the list from
                                  // the last updateSumList(); CommunicationUtils gets it as is.
                                  ScheduledUpdateManagerServiceMBean sum = sumMbeanByName(sumName);
                                  return CommunicationUtils.getSumServedPartitions(sum, sumName, SumProperties.sumToSumConnectionTimeout.get());
                              }
                          }
                      }
                );
    }

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
    private CoreHostInteraction coreHostInteraction = null;
    private InteractionRegulator interactionRegulator = null;
    private SumObjectsCache sumObjectsCache;

    private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();

    private final CloseableReentrantReadWriteLock dhManagementLock = new CloseableReentrantReadWriteLock();
    private boolean blockNewFiles = false;
    private boolean blockNewImports = false;

    private final Set<DBInfo> updatedDbList = Collections.synchronizedSet(new HashSet<>());
    private String[] uploadDDLStatements;
    private final Set<UploadFile> uploadFileReferences    = new HashSet<>();
    private final ReentrantLock uploadFileReferencesLock = new ReentrantLock();
    private AmfHandle haHandle         = null;

    // <editor-fold desc="SUM service initialization, cleanup and HA initialization">
    /**
     * Default constructor for the Scheduled Update Manager (SUM) service.
     */
    public ScheduledUpdateManagerService() {
    }

    /**
     * Starts up the Scheduled Update Manager (SUM) service: loads the upload DDL statements, initializes this SUM host,
     * loads the domain host configuration, activates the service and registers it for HA.
     */
    @PostConstruct
    protected void initializeService() throws Exception {
        // The launch time is recorded before any step that can fail, so it is set even when
        // initialization throws.
        myLaunchTime = System.currentTimeMillis();
        try {
            SumUtils.info("%1$s service initialization. Version %2$s (%3$s @ %4$s_%5$s)",
                    SERVICE_NAME, Version.VERSION_ID, "09122021-dh01_nn-13.0.6", "20211209", "0946");
            // Order matters: DDL statements and host identity must exist before updateSumList()
            // compares myHostId and myHostName against DB, and the configuration must be loaded
            // before activation and HA registration.
            uploadDDLStatements = loadUploadDDLStatements();
            initSumHost();
            updateSumList();

            doActivate();

            haInit();

            SumUtils.info("\n\n ===== %1$s v. %2$s has been started. =====\n", SERVICE_NAME, Version.VERSION_ID);
        } catch (Exception e) {
            SumUtils.fatal("\n\n ===== %1$s service failed to initialize =====\n", e, SERVICE_NAME);
            // The exception is rethrown so the container treats the service as failed to start.
            throw ExceptionUtils.wrap(e);
        }
    }

    private void haInit() throws AisException {
        AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
        // This service handles both the set and remove CSI callbacks itself.
        callbacks.setCsiCallback      = this;
        callbacks.removeCsiCallback   = this;

        haHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
        haHandle.getComponentRegistry().registerComponent();
    }

    // haHandle is cleared even when finalization throws, so a second call hits a
    // NullPointerException; destroyService() catches it.
    private void haFinalize() {
        try {
            haHandle.finalizeHandle();
        } catch (AisException e) {
            log.error("Exception while destroying HA handle() ", e);
        } finally {
            haHandle = null;
        }
    }

    private void initSumHost() throws HostDiscoveryException, FinderException, NamingException, CreateException {
        // Host identity comes from this machine's host row and is fixed for the service lifetime;
        // updateSumList() later checks it against DB.
        HostLocal host = EJBUtils.getThisHost(false);
        myHostName = host.getName();
        myHostId = host.getId();
        // Discovery subscription starts before the caches are built, so discovery callbacks may
        // arrive before initSumHost() returns.
        discoveryService.monitorAllSums();
        discoveryService.subscribeSUMServicesAll(this);
        vccObjectsInfoCache = new VccObjectsInfo.VccObjectsInfoCache();
        coreHostInteraction = new CoreHostInteraction(vccObjectsInfoCache);
        interactionRegulator = new InteractionRegulator(coreHostInteraction);
        sumObjectsCache = new SumObjectsCache(myHostId, interactionRegulator, vccObjectsInfoCache);
    }

    // Accessors below read the shared maps under the read lock; snapshot variants return copies so
    // callers can iterate without holding the lock.
    private ScheduledUpdateManagerServiceMBean sumMbeanByName(String sumName) {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            return sumMbeans.get(sumName);
        }
    }

    private HashMap<String, ScheduledUpdateManagerServiceMBean> sumMbeansSnapshot() {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            return new HashMap<>(sumMbeans);
        }
    }

    private String hostNameById(Long dhId) {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            return hostNames.get(dhId);
        }
    }

    private HashMap<Long, String> getAllHostNamesById() {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            return new HashMap<>(hostNames);
        }
    }

    private String domainHostNameById(Long dhId) {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            return domainHostNames.get(dhId);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private Set<Long> dhSumsById(Long dhId) {
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            Set<Long> list = dhSums.get(dhId);
            // A copy is returned so callers cannot change dhSums; an unknown id gives an immutable
            // empty set.
            return (list == null) ? Collections.emptySet() : new LinkedHashSet<>(list);
        }
    }

    private static String objectCaption(Long id, String name) {
        // Arguments are swapped by position: objectCaption(5L, "host") gives "\"host\"/5".
        return String.format("\"%2$s\"/%1$d", id, name);
    }

    private String hostCaption(Long id) {
        return objectCaption(id, hostNameById(id));
    }

    @SuppressWarnings("UnusedDeclaration")
    private List<String> hostCaptions(Collection<Long> ids) {
        List<String> result = new ArrayList<>(ids.size());
        // The read lock is reentrant, so hostCaption() can take it again inside this loop.
        try (AutoUnlock readLock = dhManagementLock.autoReadLock()) {
            for (Long id : ids) {
                result.add(hostCaption(id));
            }
        }
        return result;
    }

    private String domainHostCaption(Long id) {
        return objectCaption(id, domainHostNameById(id));
    }

    /**
     * Reloads host names, domain host names and the domain host to SUM hosts mapping from DB,
     * checks that this SUM host is configured consistently and refreshes the list of SUM MBeans.
     */
    private synchronized void updateSumList() throws Exception {

        // All DB data is collected into local maps first and swapped in under the write lock
        // afterwards, so readers holding the read lock never see a half-loaded configuration.
        final HashMap<Long, String> tmpHostNames     = new HashMap<>();
        final HashMap<Long, String> tmpDomainHostNames = new HashMap<>();
        final HashMap<Long, Set<Long>> tmpDhSums       = new HashMap<>();
        // The three findAll() queries run inside one transaction so hosts, domain hosts and ranks
        // are read together.
        TransactionPerformer.performThrowing(() -> {
            Collection<HostLocal> hostLocals = LocalHomes.getHostHome(false).findAll();
            for (HostLocal hostLocal : hostLocals) {
                final Long hostId = hostLocal.getId();
                String hostName = hostLocal.getName();
                tmpHostNames.put(hostId, hostName);
            }
            Collection<DomainHostLocal> domainHostLocals = LocalHomes.getDomainHostHome(false).findAll();
            for (DomainHostLocal dhLocal : domainHostLocals) {
                Long dhId = dhLocal.getId();
                HostLocal hostLocal = dhLocal.getHost();
                // A domain host with no host row gets no name entry; domainHostCaption() then
                // shows a null name for its id.
                if (hostLocal == null) {
                    SumUtils.warn("Domain host with id %d has no host assigned. It has been ignored.", dhId);
                    continue;
                }
                String dhName = hostLocal.getName();
                tmpDomainHostNames.put(dhId, dhName);
            }
            Collection<SumHostRankLocal> shRankLocals = LocalHomes.getSumHostRankHome(false).findAll();
            for (SumHostRankLocal shRankLocal : shRankLocals) {
                // A rank row with no domain host or no SUM host is still kept, with a null key or
                // a null member, because HashMap and LinkedHashSet both accept null.
                Long dhId = (shRankLocal.getDomainHost() == null) ? null : shRankLocal.getDomainHost().getId();
                Long sumId = (shRankLocal.getSumHost() == null) ? null : shRankLocal.getSumHost().getId();
                Set<Long> sumsForDh = tmpDhSums.get(dhId);
                if (sumsForDh == null) {
                    // LinkedHashSet keeps the order the rank rows were returned in and drops
                    // duplicate SUM ids for the same domain host.
                    sumsForDh = new LinkedHashSet<>();
                    tmpDhSums.put(dhId, sumsForDh);
                }
                sumsForDh.add(sumId);
            }
        });
        boolean fatalError = false;
        String fatalMessage = "";
        if (!tmpHostNames.containsKey(myHostId)) {
            // Both identity checks run on every reload; when both fail, the name mismatch message
            // overwrites the missing-id message, so only the later one is reported.
            fatalError = true;
            fatalMessage = String.format("This SUM host has id %d but no domain host with such id exists in DB.", myHostId);
        }
        String tmpHostName = tmpHostNames.get(myHostId);
        // A missing id yields a null tmpHostName, so this check also fails then; equals() is
        // called on myHostName, which starts as "" and is set in initSumHost(), so it never throws
        // here.
        if (!myHostName.equals(tmpHostName)) {
            fatalError = true;
            fatalMessage = String.format("This SUM host has id %d and name \"%s\" but domain host with such id has name \"%s\".",
                    myHostId, myHostName, tmpHostName);
        }
        if (fatalError) {
            // Before activation the mismatch is only logged as an error and the exception stops
            // startup; once active, SUM is deactivated first, waiting for the current import, so
            // it stops serving partitions under a wrong identity.
            if (!isActive) {
                SumUtils.error(fatalMessage = fatalMessage + " It is strongly recommended to fix the problem in DB and call updateConfigCache() again.");
            } else {
                SumUtils.fatal(fatalMessage = fatalMessage + " SUM will be deactivated to prevent incorrect functioning.");
                doDeactivate(DeactivationMode.WAIT_CURRENT_IMPORT, SumProperties.approxImportExecutionTime.get());
            }
            // Throwing here leaves the previous host, domain host and SUM maps in place, because
            // the in-memory maps are replaced only after these checks pass.
            throw new IllegalStateException(fatalMessage);
        }
        // The MBean list is fetched from discovery before taking the write lock, so the remote
        // lookup does not block readers.
        List<Pair<String, ScheduledUpdateManagerServiceMBean>> sumList = discoveryService.getSumMBeansAll();
        try (AutoUnlock writeLock = dhManagementLock.autoWriteLock()) {
            sumMbeans.clear();
            for (Pair<String, ScheduledUpdateManagerServiceMBean> sumItem : sumList) {
                sumMbeans.put(sumItem.first, sumItem.second);
            }
            hostNames.clear();
            hostNames.putAll(tmpHostNames);
            domainHostNames.clear();
            domainHostNames.putAll(tmpDomainHostNames);
            dhSums.clear();
            dhSums.putAll(tmpDhSums);
            // The VCC objects cache is cleared while still holding the write lock, so it is
            // refilled only after the new host configuration is visible.
            vccObjectsInfoCache.clearCache();
            SumUtils.info("updateSumList() config: " + getDhConfig());
            SumUtils.info("updateSumList() status: " + getSumConnectionInfo(false));
        }
    }

    /**
     * Shuts down the SUM service instance: deactivates it and finalizes its HA handle.
     */
    @PreDestroy
    protected void destroyService() {
        SumUtils.info("Shutting down %1$s service", SERVICE_NAME);
        try {
            // Shutdown waits for the current import to finish, up to the approximate import
            // execution time, before releasing HA.
            doDeactivate(DeactivationMode.WAIT_CURRENT_IMPORT, SumProperties.approxImportExecutionTime.get());

            haFinalize();
        } catch (Exception e) {
            SumUtils.error("Error stopping %1$s service", e, SERVICE_NAME);
        }
        SumUtils.info("\n\n ===== %1$s service v. %2$s has been shut down. =====\n", SERVICE_NAME, Version.VERSION_ID);
    }
    // </editor-fold>

    private static String[] loadUploadDDLStatements() {
        try {
            return EJBUtils.loadUploadDDLStatements();
        } catch (Exception e) {
            SumUtils.error("Unable to load Upload DDL Statements", e);
            throw new IllegalStateException(e);
        }
    }

    // <editor-fold desc="utility methods to perform logging according to the expected organization and invoking service interface methods">
    private void logCall(Level level, String method, Object... params) {
        // Argument 1, the class name, is not used by the format string; only the method name and
        // parameters are printed.
        SumUtils.log(level, "Interface method called: %2$s(%3$s)", getClass().getName(), method, params.length == 0 ? "" : Arrays.toString(params));
    }

    private void logInterfaceCall(String method, Object... params) {
        logCall(Level.INFO, method, params);
    }

    private void logGetterCall(String method, Object... params) {
        logCall(Level.TRACE, method, params);
    }

    private <T> T logAndReturn(String method, T result, Object... params) {
        // As in logCall(), the class name argument is skipped; the format starts at %2$s.
        SumUtils.info("%2$s(%3$s) = %4$s", getClass().getName(), method, params.length == 0 ? "" : Arrays.toString(params), result);
        return result;
    }
    // </editor-fold>

    // <editor-fold desc="public methods related to exposing SUM configuration and management through JMX">
    /**
     * MBean method: Gets the value of the SUM property described by its name suffix.
     *
     * @param propertySuffix the suffix of the SUM property name; default prefix "five9.sum" is automatically applied
     * @return result of the call
     */
    @MBeanOperation(description = "Get SUM system property ('five9.sum.*propertySuffix*') value.", impactType = MBeanOperation.ImpactType.INFO)
    public String getSumProperty(@MBeanParameter(name = "propertySuffix", description = "Property name suffix") String propertySuffix) {
        final String method = "getSumProperty";
        final Object[] params = {propertySuffix};
        logGetterCall(method, params);
        String result = SumProperties.getSumProperty(propertySuffix);
        return logAndReturn(method, result, params);
    }

    /**
     * MBean method: Gets the value of the SUM property described by its name suffix and, if no property with such name
     * has been set, returns default value provided in the method call.
     *
     * @param propertySuffix the suffix of the SUM property name; default prefix "five9.sum" is automatically applied
     * @param defaultValue the value to be returned in case the corresponding SUM property has not been explicitly set
     * @return either the property value or the provided default value
     */
    @MBeanOperation(description = "Get SUM system property ('five9.sum.*propertySuffix*') value.", impactType = MBeanOperation.ImpactType.INFO)
    public String getSumProperty(@MBeanParameter(name = "propertySuffix", description = "Property name suffix") String propertySuffix,
                                 @MBeanParameter(name = "defaultValue", description = "Value to return if property is not configured") String defaultValue) {
        final String method = "getSumProperty";
        final Object[] params = {propertySuffix, defaultValue};
        logGetterCall(method, params);
        String result = SumProperties.getSumProperty(propertySuffix, defaultValue);
        return logAndReturn(method, result, params);
    }

    /**
     * MBean method: Lists SUM properties in a human readable format, one property on each line.
     *
     * @return result of the call
     */
    @MBeanOperation(description = "List all SUM properties in a human-readable format.", impactType = MBeanOperation.ImpactType.INFO)
    public String listSumProperties() {
        final String method = "listSumProperties";
        final Object[] params = {};
        logGetterCall(method, params);
        // One property per line; the leading newline added to the logged result puts the list
        // below the call text.
        String result = SumUtils.commaString(new ArrayList<Object>(SumProperties.sumProperties), "\n", null);
        return logAndReturn(method, "\n" + result, params);
    }

    /**
     * MBean method: Sets the value of the SUM property described by its name suffix.
     *
     * @param propertySuffix the suffix of the SUM property name; default prefix "five9.sum" is automatically applied
     * @param propertyValue the value to set
     */
    @MBeanOperation(description = "Set SUM system property ('five9.sum.*propertySuffix*') value.", impactType = MBeanOperation.ImpactType.ACTION)
    public void setSumProperty(@MBeanParameter(name = "propertySuffix", description = "Property name suffix") String propertySuffix,
                               @MBeanParameter(name = "propertyValue", description = "Value to set") String propertyValue) {
        final String method = "setSumProperty";
        final Object[] params = {propertySuffix, propertyValue};
        logInterfaceCall(method, params);
        SumProperties.setSumProperty(propertySuffix, propertyValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @MBeanOperation(description = "Get SUM UI properties.", impactType = MBeanOperation.ImpactType.INFO)
    public SumUiProperties getSumUiProperties(Long partitionId) {
        final String method = "getSumUiProperties";
        final Object[] params = {partitionId};
        logGetterCall(method, params);
        SumUiProperties result = new SumUiProperties();
        result.maxFtpFileSize = SumProperties.maxFtpFileSize.get();
        result.maxFtpLinesCount = SumProperties.maxFtpLinesCount.get();
        result.maxRealtimeLinesCount = SumProperties.maxRealtimeLinesCount.get();
        result.inputFileMaxLineLength = SumProperties.inputFileMaxLineLength.get();
        result.maxKeyFieldsCount = SumProperties.maxKeyFieldsCount.get();
        return logAndReturn(method, result, params);
    }

    /**
     * MBean method: updates SUM domain host configuration cache.
     */
    @MBeanOperation(description = "Update SUM domain host configuration cache.", impactType = MBeanOperation.ImpactType.ACTION)
    public void updateConfigCache() throws Exception {
        final String method = "updateConfigCache";
        final Object[] params = {};
        logInterfaceCall(method, params);
        // May throw IllegalStateException if this host's id or name no longer match DB; an active
        // SUM is then deactivated.
        updateSumList();
        SumUtils.info("SUM service domain host config has been updated.");
    }
    // </editor-fold>

}
