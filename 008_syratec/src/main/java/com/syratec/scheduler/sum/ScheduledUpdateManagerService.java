/*
 * Runs the scheduled-update service on hosts with the sum role. It loads which SUM hosts serve
 * which domain hosts, then pulls due schedules from the database and drives each one through a
 * file stage and an import stage on thread pools. Startup runs initializeService, then
 * initSumHost, updateSumList, doActivate and haInit; HA callbacks then assign partitions to the
 * pooler executor. Each PoolerThread submits FileThread tasks to tasksExec, and those submit
 * ImportThread tasks to per-datasource importer pools. Real-time, CRM-id and immediate imports
 * enter the stages directly and park their ScheduleInfo in scheduleInfoStorage under an identifier
 * callers can poll; host maps share dhManagementLock, per-partition schedule state uses
 * SumObjectsCache locks.
 */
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
import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.util.StrUtils;
import com.syratec.util.ThreadPoolUtils;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import javax.naming.ServiceUnavailableException;
import com.syratec.scheduler.info.InfoProcessor;
import com.syratec.scheduler.info.TemplateUtils;
import com.syratec.util.JndiUtils;
import java.util.EnumSet;
import java.util.stream.Collectors;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEntityException;
import lombok.Data;
import com.syratec.util.FieldAppender;
import com.syratec.util.ObtainDataException;
import com.syratec.util.PriorityThread;
import com.syratec.util.SchedulerThread;
import java.util.SortedSet;
import java.util.TreeSet;
import lombok.Value;
import com.syratec.scheduler.sum.SumAppClasses.SumMapping;
import com.syratec.scheduler.sum.SumAppClasses.SumMappingField;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.util.FlagsUtil;
import java.io.File;
import java.util.concurrent.RejectedExecutionException;
import org.apache.commons.lang.StringUtils;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import com.syratec.inf.dc.SumResourceData;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.inf.SqlUtil;
import com.syratec.scheduler.ScheduleType;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicLong;
import com.syratec.ha.HaUtils;
import com.syratec.inf.interfaces.AbstractUploadFile;
import java.io.ObjectStreamException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;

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
    // Used both as the JMX object name of this service and as the component name handed to the HA
    // handle in haInit.
    public static final String OBJECT_NAME = "five9.scheduler:service=ScheduledUpdateManager";

    @Inject private Logger log;
    @Inject private HostDiscoveryService discoveryService;    // used to find and communicate to other SUM hosts
    // Performs the FTP downloads started by FileThread, and can switch off the partition's
    // download connection pool after a transfer that ran past its timeout.
    @Inject private FilesExchangeService filesExchangeService;

    // Classes used for internal task execution organization
    private PoolerExecutor<PoolerThread> poolerExec = null;
    // Pool for file-stage tasks. It and poolerExec are created by doActivate and set back to null
    // by doDeactivate, so code that reads them must expect null while the service is inactive.
    @SuppressWarnings("all")
    private SchedulerThreadPoolExecutor tasksExec = null;

    // Standard import pools keyed by datasource name, or "main" when the name is null, created
    // lazily by getOrCreateImporterExecutor. The map is synchronized for single calls, but
    // iterating its values still needs a synchronized block on the map, which the reports and
    // doDeactivate take; TreeMap keeps reports in datasource-name order.
    private final Map<String, SchedulerThreadPoolExecutor> standardImporterExecs = Collections.synchronizedMap(new TreeMap<>());
    // FastDisp import pools per datasource, sized by simultaneousFastDispImportThreads when first
    // created and reached through execFastDispImportTask.
    private final Map<String, SchedulerThreadPoolExecutor> fastDispImporterExecs = Collections.synchronizedMap(new TreeMap<>());
    // Immediate import pools per datasource, sized by simultaneousImmediateImportThreads; they
    // stay empty while executeImmediatesInCallerThread makes immediate imports start their own
    // thread.
    private final Map<String, SchedulerThreadPoolExecutor> immediateImporterExecs = Collections.synchronizedMap(new TreeMap<>());

    // In doDeactivate: IMMEDIATE blocks new files and imports and waits for nothing;
    // WAIT_CURRENT_IMPORT blocks both and waits for the import pools; WAIT_IMPORT_QUEUE blocks
    // files only and waits for the import pools; WAIT_CURRENT_FILES blocks files and waits for the
    // file and import pools; WAIT_FILES_QUEUE blocks nothing and waits for the file and import
    // pools.
    public enum DeactivationMode { IMMEDIATE, WAIT_CURRENT_IMPORT, WAIT_IMPORT_QUEUE, WAIT_CURRENT_FILES, WAIT_FILES_QUEUE };

    /* other data fields */
    private boolean isActive = false;
    // Filled from this host's record in initSumHost and compared with SUM host ids from the DB to
    // decide whether a partition is served here.
    private Long myHostId = null;
    // Starts as an empty string rather than null, so the equals calls in the cache loader and in
    // the host notifications work before initSumHost has run.
    private String myHostName = "";
    // Set at the start of initializeService; getServiceUptime subtracts it from the current time.
    private long myLaunchTime = 0;
    // Reset by both doActivate and doDeactivate, so getActivityUptime reports time since the last
    // change of activity state, whichever way it went.
    private long myActivationTime = 0;
    // Remote MBeans of SUM hosts keyed by host name, guarded by dhManagementLock. A key with a
    // null value is a host known but reported down; a missing key is a host this service has not
    // heard of.
    private final HashMap<String, ScheduledUpdateManagerServiceMBean> sumMbeans = new HashMap<>();
    // Every host id to host name from the last updateSumList; guarded by dhManagementLock.
    private final HashMap<Long, String> hostNames = new HashMap<>();
    // Domain host id to the name of its host; domain hosts without a host are left out by
    // updateSumList.
    private final HashMap<Long, String> domainHostNames = new HashMap<>();
    // Domain host id to the SUM host ids ranked for it. The LinkedHashSet keeps the order the rank
    // rows came back in, and PoolerThread walks that order, letting the first reachable SUM run
    // the partition.
    private final HashMap<Long, Set<Long>> dhSums = new HashMap<>();
    // partitions served by each SUM host, keyed by SUM host name
    private final LoadingCache<String, Set<Long>> sumServedPartitions;
    {
        // Instance initializer, so the cache exists before the constructor body. A TTL of zero or
        // less sets no expiry, and entries then change only through invalidateAll in doActivate
        // and doDeactivate.
        CacheBuilder<Object,Object> sumToSumCacheBuilder = CacheBuilder.newBuilder();
        long sumToSumCacheTTL = SumProperties.sumToSumCacheTTL.get();
        if (sumToSumCacheTTL > 0) {
            sumToSumCacheBuilder.expireAfterWrite(Duration.ofMillis(sumToSumCacheTTL));
        }
        // The loader answers for this host from its own pooler and asks other hosts through their
        // MBean with the configured timeout. A null answer makes the cache's getUnchecked throw
        // InvalidCacheLoadException, which canSumServeThisPartition turns into "serves nothing".
        sumServedPartitions = sumToSumCacheBuilder.
                build(new CacheLoader<String, Set<Long>>() {
                          @Override
                          public Set<Long> load(String sumName) {
                              if (sumName == null) {
                                  SumUtils.error("getSumServedPartitions(): passed sumName is null");
                                  return null;
                              }
                              // Local lookups go through getServedPartitions, which returns null
                              // while this SUM is inactive, so an inactive local SUM appears to
                              // serve no partition.
                              if (myHostName.equals(sumName)) {
                                  return getServedPartitions();
                              } else {
                                  // For a host marked down by notifyHostDown the stored MBean is
                                  // null; CommunicationUtils receives it as it is.
                                  ScheduledUpdateManagerServiceMBean sum = sumMbeanByName(sumName);
                                  return CommunicationUtils.getSumServedPartitions(sum, sumName, SumProperties.sumToSumConnectionTimeout.get());
                              }
                          }
                      }
                );
    }

    // These four are built in initSumHost, each from the ones before it, and stay null until that
    // method has run.
    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
    private CoreHostInteraction coreHostInteraction = null;
    private InteractionRegulator interactionRegulator = null;
    private SumObjectsCache sumObjectsCache;

    // Holds the ScheduleInfo of real-time, CRM-id and immediate imports under the string
    // identifier returned to the caller; wsIsScheduleRunning and wsGetScheduleResult read it, and
    // doDeactivate empties it.
    private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();

    // Guards sumMbeans, hostNames, domainHostNames and dhSums; removeFromObjectsInfoCache also
    // takes its write lock while dropping a partition from the caches.
    private final CloseableReentrantReadWriteLock dhManagementLock = new CloseableReentrantReadWriteLock();
    // Both flags are raised inside doDeactivate according to the mode and lowered again in its
    // finally block; FileThread.process and ImportThread.process read them before starting work.
    private boolean blockNewFiles = false;
    private boolean blockNewImports = false;

    // Customer databases whose SUM procedures were already updated by updateStoredProcedures.
    // Emptied on deactivation, so the DDL is applied again after reactivation.
    private final Set<DBInfo> updatedDbList = Collections.synchronizedSet(new HashSet<>());
    // Loaded once in initializeService and applied by updateStoredProcedures to each customer
    // database before its first import.
    private String[] uploadDDLStatements;
    // Keeps every RealtimeUploader referenced from its construction until its execute finishes;
    // all access goes through uploadFileReferencesLock.
    private final Set<UploadFile> uploadFileReferences    = new HashSet<>();
    private final ReentrantLock uploadFileReferencesLock = new ReentrantLock();
    // Created in haInit and used to answer every HA callback; haFinalize sets it back to null.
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
        // Captured before anything else so the service uptime counts from the start of
        // initialization.
        myLaunchTime = System.currentTimeMillis();
        // Any failure in the steps below is logged as fatal and rethrown wrapped, so the container
        // sees the service start fail.
        try {
            SumUtils.info("%1$s service initialization. Version %2$s (%3$s @ %4$s_%5$s)",
                    SERVICE_NAME, Version.VERSION_ID, "09122021-dh01_nn-13.0.6", "20211209", "0946");
            // The DDL must be loaded before any import runs, because ImportThread applies it to
            // each customer database before importing.
            uploadDDLStatements = loadUploadDDLStatements();
            // initSumHost must come first: updateSumList compares the DB against myHostId and
            // myHostName and clears the info cache that initSumHost creates.
            initSumHost();
            updateSumList();

            // Activation comes before HA registration so that poolerExec already exists when the
            // first setCsiCallback arrives; if it does not, that callback answers ERR_TRY_AGAIN.
            doActivate();

            haInit();

            SumUtils.info("\n\n ===== %1$s v. %2$s has been started. =====\n", SERVICE_NAME, Version.VERSION_ID);
        } catch (Exception e) {
            SumUtils.fatal("\n\n ===== %1$s service failed to initialize =====\n", e, SERVICE_NAME);
            throw ExceptionUtils.wrap(e);
        }
    }

    private void haInit() throws AisException {
        // This object is registered for both CSI callbacks, so the HA manager assigns partitions
        // through setCsiCallback and withdraws them through removeCsiCallback.
        AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
        callbacks.setCsiCallback      = this;
        callbacks.removeCsiCallback   = this;

        haHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
        haHandle.getComponentRegistry().registerComponent();
    }

    private void haFinalize() {
        // A failure is only logged; the finally block drops the handle whether or not finalization
        // succeeded.
        try {
            haHandle.finalizeHandle();
        } catch (AisException e) {
            log.error("Exception while destroying HA handle() ", e);
        } finally {
            haHandle = null;
        }
    }

    private void initSumHost() throws HostDiscoveryException, FinderException, NamingException, CreateException {
        // Reads this host's identity, starts watching all SUM hosts and subscribes for their up
        // and down notifications, then builds the cache chain: info cache, core host interaction,
        // interaction regulator, SUM objects cache, each taking the one before.
        HostLocal host = EJBUtils.getThisHost(false);
        myHostName = host.getName();
        myHostId = host.getId();
        discoveryService.monitorAllSums();
        discoveryService.subscribeSUMServicesAll(this);
        vccObjectsInfoCache = new VccObjectsInfo.VccObjectsInfoCache();
        coreHostInteraction = new CoreHostInteraction(vccObjectsInfoCache);
        interactionRegulator = new InteractionRegulator(coreHostInteraction);
        sumObjectsCache = new SumObjectsCache(myHostId, interactionRegulator, vccObjectsInfoCache);
    }

    // Each of these accessors holds the read lock only for its lookup; the snapshot variants
    // return copies so callers can iterate or make remote calls without holding the lock.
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
            // Returns a copy in rank order, or an empty set for an unknown domain host, so callers
            // can test isEmpty without null checks and cannot change the shared map.
            Set<Long> list = dhSums.get(dhId);
            return (list == null) ? Collections.emptySet() : new LinkedHashSet<>(list);
        }
    }

    private static String objectCaption(Long id, String name) {
        // Puts the quoted name before the id, e.g. id 12 and name sum-a give "sum-a"/12; an
        // unknown name prints as null.
        return String.format("\"%2$s\"/%1$d", id, name);
    }

    private String hostCaption(Long id) {
        return objectCaption(id, hostNameById(id));
    }

    @SuppressWarnings("UnusedDeclaration")
    private List<String> hostCaptions(Collection<Long> ids) {
        List<String> result = new ArrayList<>(ids.size());
        // Holds the read lock across the loop so all captions come from one view of hostNames;
        // hostNameById takes the same read lock again inside.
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

        // Collects into temporary maps first, so the shared maps are replaced under the write lock
        // only after the DB read and the consistency checks succeed; if either fails the previous
        // configuration stays in place.
        final HashMap<Long, String> tmpHostNames     = new HashMap<>();
        final HashMap<Long, String> tmpDomainHostNames = new HashMap<>();
        final HashMap<Long, Set<Long>> tmpDhSums       = new HashMap<>();
        // All three finder calls run inside one TransactionPerformer call.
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
                // Domain hosts without a host are skipped with a warning, so they have no name in
                // domainHostNames.
                if (hostLocal == null) {
                    SumUtils.warn("Domain host with id %d has no host assigned. It has been ignored.", dhId);
                    continue;
                }
                String dhName = hostLocal.getName();
                tmpDomainHostNames.put(dhId, dhName);
            }
            Collection<SumHostRankLocal> shRankLocals = LocalHomes.getSumHostRankHome(false).findAll();
            for (SumHostRankLocal shRankLocal : shRankLocals) {
                // A rank row without a domain host is grouped under a null key, and one without a
                // SUM host adds null to its domain host's set.
                Long dhId = (shRankLocal.getDomainHost() == null) ? null : shRankLocal.getDomainHost().getId();
                Long sumId = (shRankLocal.getSumHost() == null) ? null : shRankLocal.getSumHost().getId();
                // Groups rank rows by domain host in row order; rows (dh 5, sum 7) and (dh 5, sum
                // 9) give 5 mapped to [7, 9].
                Set<Long> sumsForDh = tmpDhSums.get(dhId);
                if (sumsForDh == null) {
                    sumsForDh = new LinkedHashSet<>();
                    tmpDhSums.put(dhId, sumsForDh);
                }
                sumsForDh.add(sumId);
            }
        });
        boolean fatalError = false;
        String fatalMessage = "";
        // Both checks set fatalError; when the id is missing, the name check also fails against a
        // null name, and its message, written second, is the one kept.
        if (!tmpHostNames.containsKey(myHostId)) {
            fatalError = true;
            fatalMessage = String.format("This SUM host has id %d but no domain host with such id exists in DB.", myHostId);
        }
        String tmpHostName = tmpHostNames.get(myHostId);
        if (!myHostName.equals(tmpHostName)) {
            fatalError = true;
            fatalMessage = String.format("This SUM host has id %d and name \"%s\" but domain host with such id has name \"%s\".",
                    myHostId, myHostName, tmpHostName);
        }
        if (fatalError) {
            // During startup isActive is still false, so only an error is logged and
            // initializeService fails on the exception; on a later updateConfigCache the active
            // service first deactivates with WAIT_CURRENT_IMPORT.
            if (!isActive) {
                SumUtils.error(fatalMessage = fatalMessage + " It is strongly recommended to fix the problem in DB and call updateConfigCache() again.");
            } else {
                SumUtils.fatal(fatalMessage = fatalMessage + " SUM will be deactivated to prevent incorrect functioning.");
                doDeactivate(DeactivationMode.WAIT_CURRENT_IMPORT, SumProperties.approxImportExecutionTime.get());
            }
            throw new IllegalStateException(fatalMessage);
        }
        // The discovery call is made before taking the write lock, so readers are not blocked
        // while it runs.
        List<Pair<String, ScheduledUpdateManagerServiceMBean>> sumList = discoveryService.getSumMBeansAll();
        // Everything below is replaced under one write lock, so readers never see host names from
        // one reload and SUM rankings from another; the info cache is emptied so partition details
        // are fetched again on demand.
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
            vccObjectsInfoCache.clearCache();
            SumUtils.info("updateSumList() config: " + getDhConfig());
            // Connection status only, so logging the configuration makes no remote calls.
            SumUtils.info("updateSumList() status: " + getSumConnectionInfo(false));
        }
    }

    /**
     * Shuts down the SUM service instance: deactivates it and finalizes its HA handle.
     */
    @PreDestroy
    protected void destroyService() {
        // Deactivates waiting for the import pools up to approxImportExecutionTime before
        // releasing the HA handle; any exception is only logged so the shutdown message is still
        // written.
        SumUtils.info("Shutting down %1$s service", SERVICE_NAME);
        try {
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
            // Any load failure becomes an IllegalStateException, which makes initializeService
            // fail.
            return EJBUtils.loadUploadDDLStatements();
        } catch (Exception e) {
            SumUtils.error("Unable to load Upload DDL Statements", e);
            throw new IllegalStateException(e);
        }
    }

    // <editor-fold desc="utility methods to perform logging according to the expected organization and invoking service interface methods">
    private void logCall(Level level, String method, Object... params) {
        // The format uses only arguments two and three, so the class name passed first is not
        // printed; a call to foo with params {5, null} logs "Interface method called: foo([5,
        // null])", and no params give "foo()".
        SumUtils.log(level, "Interface method called: %2$s(%3$s)", getClass().getName(), method, params.length == 0 ? "" : Arrays.toString(params));
    }

    private void logInterfaceCall(String method, Object... params) {
        // Operations that change state log at INFO, while plain getters use logGetterCall at
        // TRACE.
        logCall(Level.INFO, method, params);
    }

    private void logGetterCall(String method, Object... params) {
        logCall(Level.TRACE, method, params);
    }

    private <T> T logAndReturn(String method, T result, Object... params) {
        // Logs at INFO using the result's toString and returns the result unchanged, so callers
        // can wrap their return expression in it.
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
        // SumProperties turns the suffix into the full property name and returns its value.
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
        // Each property is rendered by its toString, one per line; the leading newline keeps the
        // first property off the log line's prefix.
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
        // Settings read on each use change behaviour at once, while those read only at activation,
        // such as the file pool size and the pooler timing, need the service to be reactivated;
        // importer pool sizes are read when a pool is first created.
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
        // The limits are global settings; partitionId is only logged.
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
        // Can deactivate the service and throw if this host's record in the DB no longer matches
        // its id and name (see updateSumList).
        updateSumList();
        SumUtils.info("SUM service domain host config has been updated.");
    }

    @Override
    @MBeanOperation(
            description = "Reset SUM domain cache for particular domain.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void resetDomainCache(
            @MBeanParameter(name = "domainId", description = "id of the domain") long domainId
    ) {
        final String method = "resetDomainCache";
        Object[] params = {domainId};
        logInterfaceCall(method, params);

        try {
            // The domain is mapped to its partition first; the partition's cached info and objects
            // are then dropped under the DH write lock, and any runtime error is logged and
            // rethrown to the JMX caller.
            long partitionId = vccObjectsInfoCache.partitionIdByDomainId(domainId);
            removeFromObjectsInfoCache(partitionId);
            SumUtils.info("SUM service domain cache has been reset for domainId=%1d.", domainId);
        } catch (RuntimeException e) {
            SumUtils.error("Error updating SUM service domain cache", e);
            throw e;
        }
    }

    @Override
    @MBeanOperation(
            description = "Show whether SUM service is active.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Boolean isActive() {
        final String method = "isActive";
        Object[] params = {};
        logGetterCall(method, params);

        boolean result = isActive;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Whether SUM service is active.")
    public boolean isSumActive() {
        return this.isActive;
    }

    @Override
    @MBeanOperation(
            description = "Get all partitions served by this SUM service",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Set<Long> getServedPartitions() {
        final String method = "getServedPartitions";
        Object[] params = {};
        logGetterCall(method, params);

        // Returns null while inactive, which the served-partitions cache loader passes on for this
        // host.
        if(!isActive) {
            return null;
        } else {
            Set<Long> result = poolerExec.getServedPartitions();
            return logAndReturn(method, result, params);
        }
    }

    @MBeanAttribute(description = "All partitions served by this SUM service")
    public String getServedPartitionsString() {
        if(!isActive) {
            return null;
        } else {
            // Like getServedPartitions but as a string for the JMX attribute, and without logging.
            return poolerExec.getServedPartitions().toString();
        }
    }


    @MBeanOperation(
            description = "Activate SUM service. Has no effect if SUM is already activated." +
                    "IMPORTANT: currently deactivate()/activate() doesn't completely restore SUM state",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void activate() {
        final String method = "activate";
        Object[] params = {};
        logInterfaceCall(method, params);

        doActivate();
    }

    // Synchronized with doDeactivate so activation and teardown never interleave. Every executor
    // field must be null and the importer maps and objects cache empty, which doDeactivate's
    // finally block leaves; leftover state throws IllegalStateException rather than creating a
    // second set of pools.
    private synchronized void doActivate() {
        SumUtils.info("=== Activating SUM service");

        // A second activation is only logged, and the caller gets no error.
        if(isActive) {
            SumUtils.error("=== Attempt to wakeup SUM service that is already woked up. Ignoring.");
            return;
        }


        if(poolerExec != null) {
            String msg = "Pooler executor is already assigned before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if(tasksExec != null) {
            String msg = "File tasks executor is already assigned before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!standardImporterExecs.isEmpty()) {
            String msg = "Import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!fastDispImporterExecs.isEmpty()) {
            String msg = "Fast dispositions import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if (!immediateImporterExecs.isEmpty()) {
            String msg = "Immediate import tasks executors collection is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        if(!sumObjectsCache.isEmpty()) {
            String msg = "SUM objects cache is not empty before its initialization";
            SumUtils.error(msg);
            throw new IllegalStateException(msg);
        }

        // Answers cached before activation may be stale, so the served-partitions cache starts
        // empty.
        sumServedPartitions.invalidateAll();

        // create all needed executors
        final long poolerDelay = SumProperties.poolerStartDelay.get();
        // Delay, period and random-shift factor are read once here, so changing them needs
        // reactivation.
        final long poolerTiming = SumProperties.poolerTiming.get();
        final double poolerRandomShiftFactor = SumProperties.poolerStartRandomShiftFactor.get();

        // Pooler threads are named with the "sum-pooler" prefix and "-" as separator; PoolerThread
        // adds its datasource name as suffix.
        ThreadFactory threadFactory = new SchedulerThreadPoolExecutor.SchedulerThreadFactory("sum-pooler", "-");
        // PoolerExecutor builds PoolerThread instances through this factory, each given a
        // datasource name.
        final PoolerExecutor.PoolerFactory<PoolerThread> poolerFactory = ScheduledUpdateManagerService.PoolerThread::new;
        poolerExec = new PoolerExecutor<>(
                threadFactory,
                poolerFactory,
                vccObjectsInfoCache,
                poolerDelay,
                poolerTiming,
                poolerRandomShiftFactor
        );

        // The same size goes to both pool-size arguments, and it is read only here at activation.
        final int simultaneousFileThreads = SumProperties.simultaneousFileThreads.get();
        tasksExec = new SchedulerThreadPoolExecutor(
                simultaneousFileThreads,
                simultaneousFileThreads,
                "sum-file",
                "-"
        );

        // Set after every executor exists.
        isActive = true;
        myActivationTime = System.currentTimeMillis();

        SumUtils.info("=== Activation completed.");
    }


    @MBeanOperation(
            description = "Deactivate SUM service.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void deactivate(
            @MBeanParameter(
                    name = "mode",
                    description = "Deactivation mode"
            ) DeactivationMode mode,
            @MBeanParameter(
                    name = "timeout",
                    description = "Timeout (msec) for each thread pool group; &lt;br/&gt;" +
                            "null: use five9.sum.approxImportExecutionTime value"
            ) Long timeout
    ) {
        final String method = "deactivate";
        Object[] params = {mode, timeout};
        logInterfaceCall(method, params);

        // A null mode means WAIT_CURRENT_IMPORT and a null timeout means
        // approxImportExecutionTime, matching the string overload below.
        if(mode == null) {
            mode = DeactivationMode.WAIT_CURRENT_IMPORT;
        }

        if(timeout == null) {
            timeout = SumProperties.approxImportExecutionTime.get();
        }

        doDeactivate(mode, timeout);
    }

    @MBeanOperation(
            description = "Deactivate SUM service.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void deactivate(
            @MBeanParameter(
                    name = "mode",
                    description = "Deactivation mode (one of 'IMMEDIATE', 'WAIT_CURRENT_IMPORT', &lt;br/&gt;" +
                            "'WAIT_IMPORT_QUEUE', 'WAIT_CURRENT_FILES', 'WAIT_FILES_QUEUE'); &lt;br/&gt;" +
                            "null: use WAIT_CURRENT_IMPORT value"
            ) String mode,
            @MBeanParameter(
                    name = "timeout",
                    description = "Timeout (msec) wait for thread pools shutdown; &lt;br/&gt;" +
                            "null: use five9.sum.approxImportExecutionTime value"
            ) Long timeout
    ) {
        final String method = "deactivate";
        Object[] params = {mode, timeout};
        logInterfaceCall(method, params);

        // An empty or null string selects WAIT_CURRENT_IMPORT; anything else must match a constant
        // exactly, case included, or Enum.valueOf throws IllegalArgumentException.
        DeactivationMode dMode = StrUtils.isEmpty(mode) ?
                DeactivationMode.WAIT_CURRENT_IMPORT : Enum.valueOf(DeactivationMode.class, mode);
        if(timeout == null) {
            timeout = SumProperties.approxImportExecutionTime.get();
        }

        doDeactivate(dMode, timeout);
    }


    // Runs even when already inactive, so a teardown that failed earlier can be completed.
    private synchronized void doDeactivate(DeactivationMode mode, long timeout) {

        SumUtils.info("=== Deactivating SUM service using %s mode and %d timeout.", mode, timeout);

        if(!isActive) {
            SumUtils.warn("=== Attempt to shutdown SUM service that is already shut down. Will try to deactivate again.");
        }

        // we're deactivating, set according flag
        isActive = false;
        // Also reset here, so getActivityUptime after deactivation gives the time spent inactive.
        myActivationTime = System.currentTimeMillis();

        try {
            // Derives the flags from the mode; e.g. WAIT_IMPORT_QUEUE blocks new files, lets
            // queued imports run, and waits for the import pools but not the file pool.
            blockNewFiles = mode != DeactivationMode.WAIT_FILES_QUEUE;
            blockNewImports = mode == DeactivationMode.IMMEDIATE ||
                    mode == DeactivationMode.WAIT_CURRENT_IMPORT;
            final boolean waitForTasksExec = mode == DeactivationMode.WAIT_FILES_QUEUE ||
                    mode == DeactivationMode.WAIT_CURRENT_FILES;
            final boolean waitForImportExecs = mode != DeactivationMode.IMMEDIATE;


            // Pools that must drain are gathered and handed together to one shutdownAndWait call
            // with the given timeout.
            final Collection<ThreadPoolExecutor> execsToWait = new ArrayList<>();

            if (poolerExec == null) {
                SumUtils.warn("doDeactivate(): poolerExec is already null");
            } else {
                // The pooler stops at once in every mode, so no new schedules are picked up while
                // the other pools drain.
                ThreadPoolUtils.immediateShutdown(poolerExec, "Pooler", SumUtils.getLogger());
            }

            if (tasksExec == null) {
                SumUtils.warn("doDeactivate(): tasksExec is already null");
            } else {
                if (waitForTasksExec) {
                    execsToWait.add(tasksExec);
                } else {
                    ThreadPoolUtils.immediateShutdown(tasksExec, "Tasks", SumUtils.getLogger());
                }
            }

            // Values of a synchronized map must be traversed while holding the map's monitor,
            // hence the explicit block for each importer map.
            synchronized (standardImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(standardImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(standardImporterExecs.values(), "Importer", SumUtils.getLogger());
                }
            }

            synchronized (fastDispImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(fastDispImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(fastDispImporterExecs.values(), "FastDisp importer", SumUtils.getLogger());
                }
            }

            synchronized (immediateImporterExecs) {
                if (waitForImportExecs) {
                    execsToWait.addAll(immediateImporterExecs.values());
                } else {
                    ThreadPoolUtils.immediateShutdown(immediateImporterExecs.values(), "Immediate importer", SumUtils.getLogger());
                }
            }

            if (!execsToWait.isEmpty()) {
                ThreadPoolUtils.shutdownAndWait(execsToWait, "Executors", timeout, SumUtils.getLogger());
            }

            // clear all cached objects in all partitions
            sumObjectsCache.clearCache();

            // Identifiers given out earlier become unknown, so wsIsScheduleRunning and
            // wsGetScheduleResult answer null for them afterwards.
            scheduleInfoStorage.clear();

        } finally {
            // Runs even when a shutdown call throws, so the empty state that doActivate checks for
            // is restored; the block flags are lowered last.
            poolerExec = null;
            tasksExec = null;
            standardImporterExecs.clear();
            fastDispImporterExecs.clear();
            immediateImporterExecs.clear();
            uploadFileReferences.clear();
            updatedDbList.clear();

            // Drops served-partition answers gathered while active, including this host's own
            // entry.
            sumServedPartitions.invalidateAll();

            blockNewFiles = false;
            blockNewImports = false;

            SumUtils.info("=== Deactivation completed.");
        }
    }

    @MBeanOperation(
            description = "Show whether SUM plans to interrupt a schedule.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public boolean willInterruptSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to check"
            ) Long id
    ) {
        final String method = "willInterruptSchedule";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        // Null ids are rejected before any lock is taken.
        if (partitionId == null) {
            throw new IllegalArgumentException("willInterruptSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("willInterruptSchedule(): passed id is null");
        }

        // The partition read lock keeps this query consistent with writers such as
        // doInterruptSchedule and the pooler, which take the write lock.
        Lock lock = sumObjectsCache.readLock(partitionId);
        lock.lock();
        try {
            return sumObjectsCache.getSchedulesManager(partitionId).isScheduleMarkedToInterrupt(id);
        } finally {
            lock.unlock();
        }
    }


    @Override
    @MBeanOperation(
            description = "Show whether SUM executes a schedule.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public boolean isScheduleRunning(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to check"
            ) Long id
    ) {
        final String method = "isScheduleRunning";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        if (partitionId == null) {
            throw new IllegalArgumentException("isScheduleRunning(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("isScheduleRunning(): passed id is null");
        }

        // Same locking as willInterruptSchedule; the answer reflects the running mark kept by the
        // schedules manager.
        Lock lock = sumObjectsCache.readLock(partitionId);
        lock.lock();
        try {
            return sumObjectsCache.getSchedulesManager(partitionId).isScheduleMarkedRunning(id);
        } finally {
            lock.unlock();
        }
    }


    private synchronized boolean doAbortSchedule(
            Long partitionId,
            Long id,
            boolean ignoreStatus
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        // Null ids are rejected before any search.
        if (partitionId == null) {
            throw new IllegalArgumentException("abortSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("abortSchedule(): passed id is null");
        }

        // Searches the file pool and the partition's existing importer pools; a schedule that is
        // neither queued nor running there gives ScheduleNotQueuedException.
        ScheduleProcessingThread processingThread = findProcessingThread(partitionId, id);
        if (processingThread == null) {
            throw new ScheduleNotQueuedException(id);
        }
        // Unless ignoreStatus is set, the schedule's current status must allow cancellation.
        if (!ignoreStatus && !SumStatus.scheduleCanBeCanceled(processingThread.getSchedule().getStatus())) {
            throw new CantCancelScheduledUpdateException(id);
        }
        // The abort is done by the executor the thread was submitted to, so it works whichever
        // pool holds the task; its answer is the result.
        return (
                (SchedulerThreadPoolExecutor) processingThread.getExecutor()
        ).abort(processingThread);
    }

    @MBeanOperation(
            description = "Abort the schedule if running. Returns true if schedule is actually aborted",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean abortSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule id to abort"
            ) Long id,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force abort for import stage"
            ) Boolean ignoreStatus
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        final String method = "abortSchedule";
        Object[] params = {partitionId, id, ignoreStatus};
        logInterfaceCall(method, params);

        // Boolean.TRUE.equals makes a null ignoreStatus count as false.
        return logAndReturn(
                method,
                doAbortSchedule(partitionId, id, Boolean.TRUE.equals(ignoreStatus)),
                params
        );
    }


    @MBeanOperation(
            description = "Abort schedules if running",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> abortSchedules(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids",
                    description = "List of schedule IDs to abort"
            ) String ids,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force abort for import stage"
            ) Boolean ignoreStatus
    ) {
        final String method = "abortSchedules";
        Object[] params = {partitionId, ids, ignoreStatus};
        logInterfaceCall(method, params);

        // The id string is parsed into numbers and the abort is applied to each, giving a map from
        // id to a result string.
        Map<Long, String> results = SumUtils.doBatchOperation(
                SumUtils.getListOfNumbers(ids),
                id -> doAbortSchedule(partitionId, id, Boolean.TRUE.equals(ignoreStatus))
        );

        return logAndReturn(method, results, params);
    }


    private synchronized boolean doRemoveSchedule(
            Long partitionId,
            Long id,
            Boolean ignoreStatus
    ) {
        if (partitionId == null) {
            throw new IllegalArgumentException("removeSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("removeSchedule(): passed id is null");
        }
        // Negative ids belong to virtual schedules made by generateVirtualId for immediate
        // imports, which are never stored in the DB, so they are rejected.
        if (id < 0) {
            throw new IllegalArgumentException("removeSchedule(): unable to remove virtual schedule from DB (id "
                    + id + " is less than zero)");
        }
        // Removal is delegated to the core host interaction, with a null ignoreStatus counted as
        // false.
        return coreHostInteraction.removeSchedule(id, partitionId, Boolean.TRUE.equals(ignoreStatus), null);
    }

    @MBeanOperation(
            description = "Remove the schedule from DB. Returns true if schedule is successfully removed",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean removeSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to interrupt"
            ) Long id,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force running schedule removal"
            ) Boolean ignoreStatus
    ) {
        final String method = "removeSchedule";
        Object[] params = {partitionId, id, ignoreStatus};
        logInterfaceCall(method, params);

        // Logs the call, then the boolean from the core host interaction.
        return logAndReturn(
                method,
                doRemoveSchedule(partitionId, id, ignoreStatus),
                params
        );
    }

    @MBeanOperation(
            description = "Remove schedules from DB.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> removeSchedules(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids",
                    description = "List of schedule IDs to interrupt"
            ) String ids,
            @MBeanParameter(
                    name = "ignoreStatus",
                    description = "Force running schedule removal"
            ) Boolean ignoreStatus
    ) {
        final String method = "removeSchedules";
        Object[] params = {partitionId, ids, ignoreStatus};
        logInterfaceCall(method, params);

        // Same batch handling as abortSchedules, applying doRemoveSchedule to each parsed id.
        Map<Long, String> results = SumUtils.doBatchOperation(
                SumUtils.getListOfNumbers(ids),
                id -> doRemoveSchedule(partitionId, id, ignoreStatus)
        );

        return logAndReturn(method, results, params);
    }


    private synchronized boolean doInterruptSchedule(
            Long partitionId,
            Long id
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        if (partitionId == null) {
            throw new IllegalArgumentException("interruptSchedule(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("interruptSchedule(): passed id is null");
        }

        // The partition write lock keeps the running check, the status check and the mark
        // together.
        Lock lock = sumObjectsCache.writeLock(partitionId);
        lock.lock();
        try {
            SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);

            // Only schedules marked running on this SUM can be interrupted; others give
            // ScheduleNotQueuedException.
            if (!schedulesManager.isScheduleMarkedRunning(id)) {
                throw new ScheduleNotQueuedException(id);
            }

            if (!schedulesManager.getScheduleStatus(id).interruptible()) {
                throw new CantCancelScheduledUpdateException(id);
            }

            // The schedule is only marked here; no thread is stopped by this method, and
            // willInterruptSchedule reports the mark.
            schedulesManager.markScheduleToInterrupt(id);
        } finally {
            lock.unlock();
        }
        // Always true when no exception was thrown, which lets the method serve as a batch
        // operation.
        return true;
    }

    @Override
    @MBeanOperation(
            description = "Interrupt (if possible) a running schedule execution when its state is changed.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized void interruptSchedule(
            @MBeanParameter(
                    name = "partitionId",
                    description = "Partition ID schedule belongs to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "id",
                    description = "Schedule ID to interrupt"
            ) Long id
    ) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        final String method = "interruptSchedule";
        Object[] params = {partitionId, id};
        logInterfaceCall(method, params);

        // The single-schedule form throws the checked exceptions to the caller instead of
        // collecting them per id.
        doInterruptSchedule(partitionId, id);
    }

    // Simple check-flags for {@link #realtimeScheduleInitCheck}.
    private enum CheckFlags {
        // Ignore some mapping check and mapping conversion.
        IGNORE_MAPPING
    }

// <editor-fold defaultstate="collapsed" desc="Web-Service and JMX-Extension methods">
    /*
     * Web-Service and JMX-Extension methods
     */
    @MBeanOperation(
            description = "Interrupt (if possible) running schedules execution when their states are changed.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> interruptSchedules(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids", description = "List of schedule IDs to interrupt"
            ) String ids
    ) {
        final String method = "interruptSchedules";
        final Object[] params = new Object[]{
                partitionId, ids};
        logInterfaceCall(method, params);

        // Each parsed id is interrupted in turn, with the outcome per id collected in the result
        // map.
        final Map<Long, String> results
                = SumUtils.doBatchOperation(SumUtils.getListOfNumbers(ids), (id) -> doInterruptSchedule(partitionId, id));
        return logAndReturn(method, results, params);
    }

    @MBeanOperation(
            description = "Unblock specified lists, campaigns and CRM fields in database. Returns true if succeed",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean unblockListsCampaignsFields(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID"
            ) Long partitionId,
            @MBeanParameter(
                    name = "listIds", description = "Comma-separated call list IDs"
            ) String listIds,
            @MBeanParameter(
                    name = "campaignIds", description = "Comma-separated campaign IDs"
            ) String campaignIds,
            @MBeanParameter(
                    name = "crmFieldIds", description = "Comma-separated CRM field IDs"
            ) String crmFieldIds
    ) {
        final String method = "unblockListsCampaignsFields";
        final Object[] params = new Object[]{
                partitionId, listIds, campaignIds, crmFieldIds};
        logInterfaceCall(method, params);
        // All three lists are validated before the DB is touched, so a malformed list throws
        // IllegalArgumentException with nothing changed.
        checkListsOfNumbers(listIds, campaignIds, crmFieldIds);
        final DBInfo dbInfo = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo;
        boolean result;
        // CRM fields and resources are unmarked with false; &= does not short-circuit, so
        // resources are still unmarked when the CRM call reports failure, and the result is true
        // only if both succeed.
        result = CoreHostNotificator.markCrmFields(dbInfo, partitionId, crmFieldIds, false);
        result &= CoreHostNotificator.markResources(dbInfo, listIds, campaignIds, false);
        return result;
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule for execution. "
                    + "Returns interface to upload schedule tasks' data and to start schedule execution.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public UploadFile executeRealTimeSchedule(
            @MBeanParameter(
                    name = "schedule", description = "Schedule to execute"
            ) final SumAppClasses.SumSchedule schedule,
            @MBeanParameter(
                    name = "socketType", description = "Socket type"
            ) final String socketType
    ) throws RemoteException, ScheduleValidationException {
        final String method = "executeRealTimeSchedule";
        final Object[] params = new Object[]{schedule, socketType};
        logInterfaceCall(method, params);
        try {
            // Runs the full real-time check, mapping included, and returns an uploader; the caller
            // sends the data through it and then calls its execute to start the file and import
            // stages.
            return new RealtimeUploader(realtimeScheduleInitCheck(schedule), socketType);
        } catch (ScheduleCheckFailedException e) {
            SumUtils.error("Realtime schedule " + SumUtils.safeDebugName(schedule) +
                    " check failed: " + e.getMessage());
            // Check failures reach the remote caller as ScheduleValidationException carrying the
            // schedule id.
            throw new ScheduleValidationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule by IDs for List update execution. "
                    + "Returns import identifier.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String executeRealtimeListUpdate(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID"
            ) final long partitionId,
            @MBeanParameter(
                    name = "listId", description = "List ID to update"
            ) final long listId,
            @MBeanParameter(
                    name = "operation", description = "operation type ID"
            ) final ListUpdateOperation operation,
            @MBeanParameter(
                    name = "reportEmails", description = "Emails to send report to"
            ) final String reportEmails,
            @MBeanParameter(
                    name = "crmIds", description = "CRM IDs to import"
            ) final Collection<Long> crmIds
    ) throws ServiceUnavailableException, RemoteException, ScheduleCreationException,
            ScheduleInvalidCrmFieldException {
        final String method = "executeRealtimeListUpdate";
        final Object[] params = new Object[]{partitionId, listId, operation, reportEmails, crmIds};
        logInterfaceCall(method, params);

        // Builds a real-time call-list schedule for the partition with the given report emails.
        SumAppClasses.SumSchedule schedule = SumAppClasses.createCommonRealtimeSchedule(
                SumAppClasses.SumImportType.CALL_LIST, partitionId, "Realtime update", reportEmails, null, false);
        schedule.setPartitionId(partitionId);
        final SumAppClasses.SumTask task = schedule.getTask();
        task.setCallListId(listId);
        // ADD adds all records, CLEAN_THEN_ADD adds all after clearing the list, REMOVE deletes
        // all; a null operation throws NullPointerException at the switch, and other values throw
        // IllegalArgumentException.
        switch (operation) {
            case ADD:
                task.setListAddMode(SumAppClasses.ListAddMode.ALL);
                break;
            case CLEAN_THEN_ADD:
                task.setListAddMode(SumAppClasses.ListAddMode.ALL);
                task.setCleanBeforeImport(true);
                break;
            case REMOVE:
                task.setListDelMode(SumAppClasses.ListDelMode.ALL);
                break;
            default:
                throw new IllegalArgumentException("Unsupported operation number " + operation);
        }
        // The schedule is saved through the core host first and the returned copy is executed;
        // realtimeScheduleInitCheck rejects a schedule without an id.
        schedule = coreHostInteraction.createSchedule(schedule, schedule.getPartitionId());

        try {
            return doExecuteCrmIdsSchedule(schedule, crmIds);
        } catch (ScheduleCheckFailedException e) {
            // Check failures are reported as ScheduleCreationException, because here the schedule
            // was created by this call.
            throw new ScheduleCreationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule by IDs for execution. Returns import identifier.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String executeCrmIdsSchedule(
            @MBeanParameter(
                    name = "schedule", description = "Schedule to execute"
            ) final SumAppClasses.SumSchedule schedule,
            @MBeanParameter(
                    name = "crmIds", description = "CRM IDs to import"
            ) final Collection<Long> crmIds
    ) throws ScheduleValidationException {
        final String method = "executeCrmIdsSchedule";
        final Object[] params = new Object[]{schedule, crmIds};
        logInterfaceCall(method, params);
        try {
            return doExecuteCrmIdsSchedule(schedule, crmIds);
        } catch (ScheduleCheckFailedException e) {
            // Check failures reach the caller as ScheduleValidationException with the schedule id.
            throw new ScheduleValidationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    // Imports records by CRM id, so the mapping check is skipped and there is no download: the
    // file stage is marked, size estimates are filled in directly and the import is queued on the
    // standard pool.
    private String doExecuteCrmIdsSchedule(final SumAppClasses.SumSchedule schedule,
                                           final Collection<Long> crmIds) throws ScheduleCheckFailedException {
        final ScheduleInfo data;
        try {
            data = realtimeScheduleInitCheck(schedule, CheckFlags.IGNORE_MAPPING);
        } catch (ScheduleCheckFailedException e) {
            SumUtils.error("Realtime schedule " + SumUtils.safeDebugName(schedule) +
                    " check failed: " + e.getMessage());
            throw e;
        }

        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());

        ImportThread imp = null; // prepare for possible finalization
        try {
            // file stage
            schedulesManager.newStage(data, SumStatus.FILE_PROCESS);
            // Tells the import processor to load records by id instead of from a file.
            data.importById = true;
            data.crmIds = new ArrayList<>(crmIds);

            // create approximate sizes using configured characteristics
            data.task.setSkipLines(0);
            // The mapping fields are cleared, since records are selected by id rather than by file
            // columns.
            data.task.getAuxEntity().getFieldsList().clear();
            data.fileSuccess = true;
            // Record count is the number of ids; e.g. 500 ids with an average field length of 20
            // give a file size of 10000. The cast to long keeps the product from overflowing int.
            data.approxRecordsCount = crmIds.size();
            final int avgFieldLength = SumProperties.importFastAverageFieldValueLength.get();
            data.fileSize = (long) data.approxRecordsCount * avgFieldLength;
            SumUtils.info("%s import records count is exactly %d",
                    schedule.debugName(), data.approxRecordsCount);

            // import
            imp = new ImportThread(data,
                    SumProperties.importPriorityRealtime.get());
            SumUtils.info("File task for real-time 'CRM IDs' schedule %1$s completed. Adding import task.",
                    schedule.debugName());
            // IMPORT_WAIT is set before submission, so the schedule shows as waiting while it sits
            // in the pool queue.
            schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
            // The identifier is stored and returned whatever execImportTask reports; on rejection
            // execImportTask has already given the schedule its final stage.
            execImportTask(imp);
            return scheduleInfoStorage.add(data);
        } catch (ScheduleCancelledException e) {
            SumUtils.info("Schedule %1$s is cancelled by user", schedule.debugName());
            schedulesManager.finalStage(data.rd.cancelled());
        } catch (ScheduleInterruptedException e) {
            // Whether imp was built tells which stage failed: after it, the failure counts as an
            // internal import error; before it, as a file error.
            if (imp != null) {
                SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
                schedulesManager.finalStage(data.rd.internalImportError(e));
            } else {
                SumUtils.error("Schedule %1$s is interrupted on file stage", data.schedule.debugName());
                schedulesManager.finalStage(data.rd.fileError(e));
            }
        } catch (Exception e) {
            SumUtils.error("Unexpected exception", e);
            schedulesManager.finalStage(data.rd.internalError(e));
        }
        // Every failure path ends here, so the caller gets null instead of an identifier.
        return null;
    }

    @Override
    @MBeanOperation(
            description = "Checks whether identified schedule is running. Returns NULL if identifier is unknown.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Boolean wsIsScheduleRunning(
            @MBeanParameter(
                    name = "identifier", description = "Schedule result identifier"
            ) String identifier
    ) {
        final String method = "wsIsScheduleRunning";
        final Object[] params = new Object[]{identifier};
        logGetterCall(method, params);

        // Unknown identifiers, including ones dropped by deactivation or by executeImmediateTask,
        // give null.
        final ScheduleInfo info = scheduleInfoStorage.get(identifier);
        Boolean result;
        if (info == null) {
            result = null;
        } else {
            // Any status other than INACTIVE counts as running.
            result = info.schedule.getStatus() != SumStatus.INACTIVE.code();
        }
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanOperation(
            description = "Returns import result for identified schedule. Returns NULL if identifier is unknown.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public ImportResult wsGetScheduleResult(
            @MBeanParameter(
                    name = "identifier", description = "Schedule result identifier"
            ) String identifier
    ) {
        final String method = "wsGetScheduleResult";
        final Object[] params = new Object[]{identifier};
        logGetterCall(method, params);
        // The storage returns null for an unknown identifier.
        ImportResult result = scheduleInfoStorage.getImportResult(identifier);
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanOperation(
            description = "Creates a new call list.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void createList(
            @MBeanParameter(name = "domainId", description = "Domain Id") final long domainId,
            @MBeanParameter(description = "Call list name") final String listName
    ) throws ServiceUnavailableException, RemoteException, NameUniquenessException, CreateException {
        final String method = "createList";
        final Object[] params = new Object[]{
                domainId, listName};
        logInterfaceCall(method, params);
        // The domain id is mapped to its partition before the list is created there.
        coreHostInteraction.createList(listName, vccObjectsInfoCache.partitionIdByDomainId(domainId));
    }

    @MBeanOperation(
            description = "Returns a string of all reports/schedules stored",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showAllResults(
            @MBeanParameter(
                    name = "full", description = "Whether to show detailed info"
            ) final boolean full
    ) {
        final String method = "showAllResults";
        final Object[] params = new Object[]{full};
        logGetterCall(method, params);
        // The full form uses the storage's toString, the short form its toShortString.
        String result = full ? scheduleInfoStorage.toString() : scheduleInfoStorage.toShortString();
        return logAndReturn(method, result, params);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Services' helper methods">
    /*
     * Services' helper methods
     */
    /** Determines the SUMs serving the partition through the partition's domain host. */
    private Set<Long> getSumsForPartition(final long partitionId) {
        final VccObjectsInfo vccObjectsInfo;
        // Any failure to resolve the partition yields an empty set, which callers treat as "no SUM
        // serves it" and skip recovery or execution.
        try {
            vccObjectsInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
        } catch (Exception e) {
            SumUtils.error("Can't determine domain host for partition #%1$d.", partitionId);
            return Collections.emptySet();
        }
        final long dhId = vccObjectsInfo.domainHostId;
        final Set<Long> sumsForPartition = dhSumsById(dhId);
        SumUtils.debug("Hosts info for partition #%1$d: %2$s, sums: %3$s",
                partitionId, vccObjectsInfo, sumsForPartition);
        // An empty result is only warned about; the caller decides what to skip.
        if (sumsForPartition.isEmpty()) {
            SumUtils.warn("System configuration prevents partition #%1$d schedules "
                            + "to be processed by any SUM. "
                            + "Core host %2$s has no SUMs assigned. Please verify it's correct.",
                    partitionId, domainHostCaption(dhId));
        }
        return sumsForPartition;
    }

    private boolean canSumServeThisPartition(final String sumName, final Long partitionId) {
        if (sumName == null) {
            // can't identify SUM service.
            return false;
        }

        Set<Long> partitionsServedByForeignSum;
        try {
            // getUnchecked loads the entry on first use or after expiry, asking a remote SUM
            // through its MBean.
            partitionsServedByForeignSum = sumServedPartitions.getUnchecked(sumName);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // The loader yields null for a SUM that is down or inactive.
            partitionsServedByForeignSum = null;
        }
        // A null name, a failed load, or a set that lacks the partition all give false.
        return ((null != partitionsServedByForeignSum) && partitionsServedByForeignSum.contains(partitionId));
    }

    /**
     * This method checks if SUM is foreign. It's foreign if exists and differs from existing service's id.
     *
     * <p>If this remote SUM can serve input partition (see {@link #sumServedPartitions})
     * then it's useless to call for its data here.</p>
     *
     * @param sumId      SUM id =  domain host id.
     * @param sumName    SUM name.
     * @param partitionId Partition to which schedule belongs to.
     *
     * @return Whether the SUM is foreign and serves the input partition.
     */
    private boolean isSumForeignAndServeThisPartition(final long sumId,
                                                      final String sumName,
                                                      final Long partitionId) {
        if (sumName == null) {
            // Only a known name gets past this point; the id is printed as its absolute value
            // because processor ids can be negative.
            SumUtils.error("Unknown SUM (domain host) id %1$d.", Math.abs(sumId));
            return false;
        }
        // Only a positive id other than this host's counts as foreign; e.g. processor 7 while this
        // host is 3 is foreign and is then checked against SUM 7's served partitions, while
        // processor -7 is not foreign and gives false.
        final boolean isSumForeign = (sumId > 0) && !myHostId.equals(sumId);
        if (isSumForeign) {
            return canSumServeThisPartition(sumName, partitionId);
        }
        return false;
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Recover routines">
    /*
     * Recover routines
     */
    /**
     * Accepts filter to not recover schedules which are currently processed on local SUM.
     *
     * @param releaseResources Whether resources of the schedules to recover should be released.
     */
    private void doRecoverSchedules(final long partitionId, final boolean releaseResources) {
        // Prefix for every log line of this run, e.g. "Recover(42): ".
        final String logPrefix = "Recover(" + partitionId + "): ";

        // A partition with no SUM configured is not recovered at all.
        final Set<Long> sumsForPartition = getSumsForPartition(partitionId);
        if (sumsForPartition.isEmpty()) {
            return;
        }
        // Check whether this SUM can serve input partition's schedules
        final boolean canServeThisPartition = sumsForPartition.contains(myHostId);

        // If this SUM can't process schedule and appropriate flag is specified - check schedules assigned to other SUMs.
        if (!canServeThisPartition) {
            // When this SUM is not among the partition's SUMs it carries on only if
            // recoverSchedulesForUnattendedPartition is set.
            if (!SumProperties.recoverSchedulesForUnattendedPartition.get()) {
                SumUtils.info(logPrefix + "Partition #%1$d schedules can't be processed by this SUM."
                        + " Their processors are: %2$s. Ignored", partitionId, hostCaptions(sumsForPartition));
                return;
            }

            SumUtils.info(logPrefix + "Partition #%1$d schedules can't be processed by this SUM."
                            + " Their processors are: %2$s. Going to check schedules marked as processed by this SUM host",
                    partitionId, hostCaptions(sumsForPartition));
        }

        final ArrayList<SumAppClasses.SumSchedule> schedulesToRecover = new ArrayList<>();
        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
        // Read once per call rather than per schedule.
        final boolean checkScheduleThreadExistsOnRecovery = SumProperties.checkScheduleThreadExistsOnRecovery.get();

        // useful every loop iteration
        final Map<Long, String> hostNamesById = getAllHostNamesById();

        // prevent schedules operation with schedules purging
        final Lock lock = sumObjectsCache.writeLock(partitionId);
        // The write lock is held over both DB reads and the recovery stage, so the pooler, which
        // takes the same lock before starting schedules, cannot start one of these schedules in
        // between.
        lock.lock();
        try {
            // Both DB queries run in one transaction.
            TransactionPerformer.perform(() -> {
                        // -- add to pending recovery
                        SumUtils.trace(logPrefix + "getting running schedules from DB");
                        Collection<SumAppClasses.SumSchedule> schedules
                                = SumDBUtils.instance().getRunningSchedules(partitionId);
                        if (!schedules.isEmpty()) {
                            SumUtils.debug(logPrefix + "%1$d running schedules found", schedules.size());
                        } else {
                            SumUtils.debug(logPrefix + "no running schedules found");
                        }

                        for (SumAppClasses.SumSchedule schedule : schedules) {
                            // A schedule marked running here is skipped if its processing thread
                            // exists, or without looking when checkScheduleThreadExistsOnRecovery
                            // is off; a running mark without a thread is treated as stale and the
                            // schedule is recovered.
                            if (schedulesManager.isScheduleMarkedRunning(schedule.getId())) {
                                if (!checkScheduleThreadExistsOnRecovery
                                    || findProcessingThread(partitionId, schedule.getId()) != null) {
                                    SumUtils.debug(logPrefix + "schedule %1$s (status=%2$d) is being processed now"
                                            + " on this SUM. Skipping.", schedule.debugName(), schedule.getStatus());
                                    continue;
                                }
                                SumUtils.warn(logPrefix + "schedule %1$s (status=%2$d) is being processed now"
                                        + " on this SUM but it has no processing thread, so it is added for recovery",
                                        schedule.debugName(), schedule.getStatus());
                            }

                            final long sumId = schedule.getProcessorId();
                            // Processor 0 means no processor and gives a null name, which
                            // isSumForeignAndServeThisPartition logs as unknown and answers false,
                            // so such schedules are recovered; other ids are looked up by absolute
                            // value.
                            final String sumName = sumId == 0 ? null : hostNamesById.get(Math.abs(sumId));
                            // Schedules whose processor is another SUM that currently serves this
                            // partition are left to that SUM.
                            if (isSumForeignAndServeThisPartition(sumId, sumName, partitionId)) {
                                SumUtils.debug(logPrefix + "schedule %1$s (status=%2$d) recovery skipped: it's being processed now on SUM %3$s",
                                        schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                                continue;
                            }

                            SumUtils.info(logPrefix + "schedule %1$s (status=%2$d) launched on SUM %3$s is added for recovery",
                                    schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                            // Schedules that pass both checks are collected and recovered together
                            // under the same lock.
                            schedulesToRecover.add(schedule);
                        }
                        // -- add to recover
                        SumUtils.trace(logPrefix + "getting previously processed schedules from DB");
                        // Second pass: previously processed schedules, added for deletion.
                        schedules = SumDBUtils.instance().getProcessedSchedules(partitionId);
                        if (!schedules.isEmpty()) {
                            SumUtils.debug(logPrefix + "%1$d previously processed schedules found", schedules.size());
                        } else {
                            SumUtils.debug(logPrefix + "no previously processed schedules found");
                        }

                        for (SumAppClasses.SumSchedule schedule : schedules) {
                            // Schedules with no type, or whose type is visible in the UI and
                            // scheduled, are left alone.
                            if (schedule.getType() == null || schedule.getType().isUIVisibleAndScheduled()) {
                                continue;
                            }
                            // check sum existance
                            final long sumId = Math.abs(schedule.getProcessorId());
                            final String sumName = hostNamesById.get(sumId);
                            // An unknown processor only gives a warning; the schedule is still
                            // added.
                            if (sumName == null) {
                                SumUtils.warn(logPrefix + "unknown SUM (domain host) id %1$d.", sumId);
                            }
                            SumUtils.info(logPrefix + "schedule schedule %s (status=%d) previously processed"
                                            + " on SUM %s is added for recovery (deletion)",
                                    schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                            schedulesToRecover.add(schedule);
                        }
                    }
            );

            if (schedulesToRecover.isEmpty()) {
                SumUtils.info(logPrefix + "no schedules to recover found");
            } else {
                SumUtils.info(logPrefix + "trying to recover %1$d schedules", schedulesToRecover.size());

                // For each schedule, collects the CRM field types of mapped columns that are not
                // number fields and has a CoreHostNotificator mark the task's resources for
                // recovery.
                if (releaseResources) {
                    try {
                        final VccObjectsInfo vccObjectInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
                        final List<SumImportUtils.DbMapEntry> dbMapping
                                = SumImportUtils.obtainDbMapping(vccObjectInfo.dbInfo, partitionId);

                        for (SumAppClasses.SumSchedule schedule : schedulesToRecover) {
                            final SumAppClasses.SumTask task = schedule.getTask();
                            final SumAppClasses.SumMapping mapping = task.getAuxEntity();
                            ArrayList<SumImportUtils.ColumnInfo> columns = new ArrayList<>();
                            SumImportUtils.getMappingInfo(dbMapping, mapping.getFieldsList(), columns);

                            final ArrayList<Integer> usedCrmFields = new ArrayList<>(columns.size());
                            for (final SumImportUtils.ColumnInfo columnInfo : columns) {
                                if (!columnInfo.isNumberField
                                        && (columnInfo.crmFieldName != null)) {
                                    usedCrmFields.add(columnInfo.crmFieldType);
                                }
                            }
                            // Create notificator.
                            final CoreHostNotificator notificator = new CoreHostNotificator(vccObjectInfo.dbInfo,
                                    partitionId, task, usedCrmFields, true);
                            notificator.allToRecover();
                        }
                    } catch (SQLException e) {
                        SumUtils.info(logPrefix + "no schedules to recover found");
                    }
                }
                // The schedules manager performs the recovery of all collected schedules at once.
                schedulesManager.recoveryStage(schedulesToRecover);
                SumUtils.debug(logPrefix + "schedules recovery complete");
            }
        } catch (Exception e) {
            // Any other failure is only logged; the finally block still releases the partition
            // lock.
            SumUtils.error(logPrefix + "unexpected exception", e);
        } finally {
            lock.unlock();
        }
    }

    // ======================================================================
    // Implementation of ScheduledUpdateManagerServiceMBean

    @Override
    @MBeanOperation(
            description = "Find and recover abnormally interrupted schedules.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void recoverSchedules(
            @MBeanParameter(name = "partitionId", description = "Partition ID to recover schedules for")
            Long partitionId,
            @MBeanParameter(name = "releaseResources", description = "Try to release locked DB resources")
            Boolean releaseResources) {
        final String method = "recoverSchedules";
        logInterfaceCall(method, partitionId, releaseResources);

        if (partitionId == null) {
            throw new IllegalArgumentException(method + "(): passed partitionId is null");
        }
        // A null releaseResources counts as false.
        doRecoverSchedules(partitionId, Boolean.TRUE.equals(releaseResources));
    }

    @Override
    @MBeanOperation(
            description = "Drop SUM temporary tables for specific CustomerDB those are older than specified interval. " +
                    "Returns number of dropped tables (-1 if error)",
            impactType = MBeanOperation.ImpactType.ACTION)
    public int cleanupTempTables(
            @MBeanParameter(name = "dsName", description = "Datasource name to cleanup tables for")
            String dsName,
            @MBeanParameter(name = "dbName", description = "Database name to cleanup tables for")
            String dbName,
            @MBeanParameter(name = "hoursToKeepAlive",
                    description = "How many hours should pass from the moment of table creation to delete it")
            Integer hoursToKeepAlive) {

        final String method = "cleanupTempTables";
        final Object[] params = {dsName, dbName, hoursToKeepAlive};
        logInterfaceCall(method, params);

        if (dsName == null) {
            throw new IllegalArgumentException(method + "(): passed dsName is null");
        }
        if (dbName == null) {
            throw new IllegalArgumentException(method + "(): passed dbName is null");
        }
        // Null or zero falls back to tempTablesHoursToKeepAlive; e.g. 0 with the property at 24
        // drops tables created more than 24 hours ago. A negative value throws.
        if (hoursToKeepAlive == null || hoursToKeepAlive == 0) {
            hoursToKeepAlive = SumProperties.tempTablesHoursToKeepAlive.get();
        }
        if (hoursToKeepAlive < 0) {
            throw new IllegalArgumentException(method + "(): passed hoursToKeepAlive is not positive");
        }

        // Works on the named datasource and database directly, not through a partition.
        int result = SumDBUtils.cleanupTempTables(new DBInfo(dsName, dbName), hoursToKeepAlive);
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanAttribute(description = "Show SUM thread pools state")
    public synchronized String getThreadPoolsState() {
        final String method = "getThreadPoolsState";
        Object[] params = {};
        logGetterCall(method, params);

        // Same text as obtainThreadPoolsState, with call and result logged.
        String result = obtainThreadPoolsState();
        return logAndReturn(method, result, params);
    }

    // Reports the file pool, then each standard, FastDisp and immediate pool in datasource-name
    // order; each map is locked while its entries are read.
    public synchronized String obtainThreadPoolsState() {
        final StringBuilder sb = new StringBuilder();

        sb.append("File tasks pool: ");
        sb.append(tasksExec == null ? "[not initialized]" : ThreadPoolUtils.getPoolStatus(tasksExec));

        synchronized (standardImporterExecs) {
            if (standardImporterExecs.isEmpty()) {
                sb.append("\n").append("[No import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : standardImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }

        synchronized (fastDispImporterExecs) {
            if (fastDispImporterExecs.isEmpty()) {
                sb.append("\n").append("[No import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : fastDispImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" FastDisp import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }

        synchronized (immediateImporterExecs) {
            if (immediateImporterExecs.isEmpty()) {
                sb.append("\n").append("[No immediate import pool created]");
            } else {
                for (Map.Entry<String, SchedulerThreadPoolExecutor> entry : immediateImporterExecs.entrySet()) {
                    sb.append("\nDS ").append(entry.getKey()).append(" immediate import pool: ");
                    sb.append(ThreadPoolUtils.getPoolStatus(entry.getValue()));
                }
            }
        }
        return sb.toString();
    }

    @Override
    @MBeanOperation(description = "Get information about imports in advanced way")
    public synchronized String getImportsInfo(
            @MBeanParameter(
                    name = "source",
                    description = "{*|&lt;partitionId&gt;|&lt;datasourceName&gt;}:[download,db,immediate,fastdisp]")
            String source,
            @MBeanParameter(
                    name = "filter",
                    description = "Boolean SpEL expression to collect matching imports: field &gt; 100")
            String filter,
            @MBeanParameter(
                    name = "order",
                    description = "Collection of comparable types expression to sort results: {field1, field2}")
            String order,
            @MBeanParameter(
                    name = "format",
                    description = "String expression to format results: caption=%field%")
            String format) {
        final String method = "getImportsInfo";
        Object[] params = new Object[]{source, filter, order, format};
        logGetterCall(method, params);

        String result;
        try {
            // Turns the %-delimited format template into an expression for InfoProcessor, using
            // the quote, parenthesis and concatenation strings given here; APPEND_DELIMITER sets
            // how an unmatched delimiter is treated.
            String formattedFormat = TemplateUtils.invertTemplates(format, '%', "'", "'", "(", ")", " + ",
                    TemplateUtils.UnmatchedDelimiterBehavior.APPEND_DELIMITER);

            InfoSource infoSource = parseSource(source);
            InfoProcessor<ImportInfo> infoProcessor =
                    new InfoProcessor<>(filter, order, formattedFormat);
            // The expressions are tried against a sample ImportInfo, so a bad filter, order or
            // format fails before any pools are read.
            infoProcessor.testExpressions(ImportInfoFactory.getSampleInfo());

            Collection<ImportInfo> importInfos;
            // Partition 0 returns sample data: 2 to the power of each selected pool type's
            // ordinal, summed; "0:download,db" gives 1+2 = 3 copies and "0:*" gives 15.
            final boolean returnSampleData = (infoSource.getScopeType() == ScopeType.PARTITION) &&
                    (infoSource.getPartitionId() == 0);
            if (returnSampleData) {
                // partition 0 returns copies of a sample ImportInfo:
                // 2^ordinal copies for each selected PoolType
                int samplesCount = 0;
                for (PoolType poolType : infoSource.getPoolTypes())
                    samplesCount += (1 << poolType.ordinal());
                importInfos = Collections.nCopies(samplesCount, ImportInfoFactory.getSampleInfo());
            } else {
                importInfos = prepareImportInfos(infoSource);
            }

            // The selected and formatted entries are joined with an empty separator.
            result = SumUtils.commaString(infoProcessor.selectAndFormat(importInfos), "", false);
        } catch (RuntimeException e) {
            // With jmxImportsShowErrorInResult set, a runtime error becomes an "ERROR: ..."
            // result; otherwise it reaches the JMX caller.
            if (SumProperties.jmxImportsShowErrorInResult.get()) {
                result = "ERROR: " + e.toString();
            } else {
                throw e;
            }
        }
        return logAndReturn(method, result, params);
    }

    enum ImportCancelOperation {
        /**
         * force is passed as ignoreStatus to the abort or remove; INTERRUPT does not use it.
         */
        INTERRUPT(false), ABORT(false), FORCE_ABORT(true), REMOVE(false), FORCE_REMOVE(true);

        final boolean force;

        ImportCancelOperation(boolean force) {
            this.force = force;
        }
    }

    @Override
    @MBeanOperation(description = "Cancel imports in advanced way")
    public synchronized Map<Long, String> cancelImports(
            @MBeanParameter(
                    name = "source",
                    description = "&lt;partitionId&gt;:[download,db,immediate,fastdisp]")
            String source,
            @MBeanParameter(
                    name = "filter",
                    description = "Boolean SpEL expression to collect matching imports: field &gt; 100")
            String filter,
            @MBeanParameter(
                    name = "operation",
                    description = "{INTERRUPT|ABORT|FORCE_ABORT|REMOVE|FORCE_REMOVE}")
            String operationStr) {
        final String method = "cancelImports";
        Object[] params = new Object[]{source, filter, operationStr};
        logGetterCall(method, params);

        Map<Long, String> result;
        try {
            // A filter is required: a blank one throws before anything is selected.
            if (StrUtils.isBlank(filter))
                throw new IllegalArgumentException("filter must be explicitly specified");
            if (StrUtils.isBlank(operationStr))
                throw new IllegalArgumentException("operation is not specified");

            // The operation name is upper-cased first, so "force_abort" selects FORCE_ABORT;
            // unknown names throw IllegalArgumentException.
            ImportCancelOperation operation = Enum.valueOf(ImportCancelOperation.class, operationStr.toUpperCase());

            InfoSource infoSource = parseSource(source);
            // Only a numeric partition scope is accepted, because the batch operations need a
            // partition id.
            if (infoSource.getScopeType() != ScopeType.PARTITION)
                throw new IllegalArgumentException("source scope to cancel imports must be partitionId");

            InfoProcessor<ImportInfo> infoProcessor =
                    new InfoProcessor<>(filter, null, null);
            infoProcessor.testExpressions(ImportInfoFactory.getSampleInfo());

            Collection<ImportInfo> importInfos = prepareImportInfos(infoSource);
            // Filters the imports found in the scope, then collects their schedule ids for the
            // batch operation.
            importInfos = infoProcessor.select(importInfos);
            List<Long> importIds = importInfos.stream().map(i -> i.schedule.id).collect(Collectors.toList());

            switch (operation) {
                case INTERRUPT:
                    result = SumUtils.doBatchOperation(importIds, id -> doInterruptSchedule(infoSource.getPartitionId(), id));
                    break;
                case ABORT:
                case FORCE_ABORT:
                    result = SumUtils.doBatchOperation(importIds, id -> doAbortSchedule(infoSource.getPartitionId(), id, operation.force));
                    break;
                case REMOVE:
                case FORCE_REMOVE:
                    result = SumUtils.doBatchOperation(importIds, id -> doRemoveSchedule(infoSource.getPartitionId(), id, operation.force));
                    break;
                default:
                    result = null;
            }
        } catch (RuntimeException e) {
            // Errors are returned under key 0 when jmxImportsShowErrorInResult is set.
            if (SumProperties.jmxImportsShowErrorInResult.get()) {
                result = new HashMap<>();
                result.put(0L, "ERROR: " + e.toString());
            } else {
                throw e;
            }
        }
        return logAndReturn(method, result, params);
    }

    // Resolves the scope's datasource, picks the pools to read, gathers their running and queued
    // schedules, narrows them to the scope and converts each to an ImportInfo.
    private final Collection<ImportInfo> prepareImportInfos(InfoSource infoSource) {
        String dsName;
        switch (infoSource.getScopeType()) {
            case DATASOURCE:
                try {
                    dsName = infoSource.datasourceName;
                    // A named datasource is checked by a JNDI lookup of java:/ plus its name; a
                    // failed lookup gives NoSuchEntityException.
                    JndiUtils.lookup("java:/" + dsName);
                    break;
                } catch (NamingException e) {
                    throw new NoSuchEntityException("Unknown datasource name " + infoSource.datasourceName);
                }
            case PARTITION:
                try {
                    // An EJBException while resolving the partition is reported as an unknown
                    // partition.
                    dsName = vccObjectsInfoCache.getInfoByPartition(infoSource.partitionId).dbInfo.dsName;
                } catch (EJBException e) {
                    throw new NoSuchEntityException("Unknown partition id " + infoSource.partitionId);
                }
                break;
            default:
                dsName = null;
        }
        // Only the EVERYWHERE scope leaves dsName null and reads every pool.
        Collection<SchedulerThreadPoolExecutor> threadPoolsToLookup =
                (dsName == null) ?
                        getAllThreadPools(infoSource.getPoolTypes()) :
                        getThreadPoolsForDS(dsName, infoSource.getPoolTypes());

        Collection<ScheduleAndThreadInfo> collectedScheduleInfos = new ArrayList<>();
        // Each pool contributes its running schedules first, then its queued ones.
        threadPoolsToLookup.forEach(pool -> collectedScheduleInfos.addAll(getThreadPoolSchedules(pool)));

        switch (infoSource.getScopeType()) {
            case DATASOURCE:
                // The file pool is shared by all datasources, so its entries are filtered by the
                // datasource of each schedule's partition.
                collectedScheduleInfos.removeIf(stInfo -> !infoSource.datasourceName.equals(
                        vccObjectsInfoCache.getInfoByPartition(stInfo.getScheduleInfo().partitionId).dbInfo.dsName));
                break;
            case PARTITION:
                // Keeps only entries of the requested partition.
                collectedScheduleInfos.removeIf(i -> infoSource.partitionId != i.getScheduleInfo().partitionId);
                break;
        }
        // Conversion runs as a parallel stream, so the info cache is called from several threads
        // at once.
        return collectedScheduleInfos.parallelStream()
                .map(stInfo -> ImportInfoFactory.createImportInfo(stInfo.scheduleInfo, stInfo.threadInfo,
                        vccObjectsInfoCache.getInfoByPartition(stInfo.scheduleInfo.partitionId))
                )
                .collect(Collectors.toList());
    }

    private enum ScopeType {EVERYWHERE, PARTITION, DATASOURCE}

    // The ordinal sets each type's weight in the partition-0 sample count: DOWNLOAD 1, DB 2,
    // IMMEDIATE 4, FASTDISP 8. DOWNLOAD reads the file pool, DB the standard pools, IMMEDIATE and
    // FASTDISP their own pools.
    private enum PoolType {DOWNLOAD, DB, IMMEDIATE, FASTDISP}

    // Lombok generates getters and setters; the defaults remain for scopes that do not set a
    // partition or datasource.
    @Data
    private static class InfoSource {
        ScopeType scopeType;
        String datasourceName = "";
        long partitionId = 0L;
        EnumSet<PoolType> poolTypes;
    }

    private static InfoSource parseSource(String source) {
        if (source == null) throw new NullPointerException("source");
        if (StrUtils.isBlank(source)) throw new IllegalArgumentException("source is empty");

        // Expects "scope:pools"; "42:db,fastdisp" is partition 42, "*:*" every pool everywhere. A
        // datasource name containing a colon splits into more parts and is rejected, and "x:" is
        // rejected because split drops the empty trailing part.
        String[] pair = source.split(":");
        if (pair.length != 2)
            throw new IllegalArgumentException("source is \"" + source + "\"");

        InfoSource result = new InfoSource();
        String scope = pair[0].trim();
        if ("*".equals(scope)) {
            result.setScopeType(ScopeType.EVERYWHERE);
        } else {
            try {
                // Any scope that is not "*" and does not parse as a long is taken as a datasource
                // name.
                long partitionId = Long.valueOf(scope);
                result.setPartitionId(partitionId);
                result.setScopeType(ScopeType.PARTITION);
            } catch (NumberFormatException e) {
                result.setDatasourceName(scope);
                result.setScopeType(ScopeType.DATASOURCE);
            }
        }
        EnumSet<PoolType> poolTypes;
        try {
            String poolTypesString = pair[1].trim().toUpperCase();
            if ("*".equals(poolTypesString)) {
                poolTypes = EnumSet.allOf(PoolType.class);
            } else if ("+".equals(poolTypesString)) {
                poolTypes = EnumSet.of(PoolType.DOWNLOAD, PoolType.DB, PoolType.FASTDISP);
            } else if ("I".equals(poolTypesString)) {
                poolTypes = EnumSet.of(PoolType.DB, PoolType.FASTDISP);
            } else {
                // Otherwise a comma list of pool names, trimmed and upper-cased; an unknown name
                // makes valueOf throw, and the catch below rethrows it with the source context.
                poolTypes = EnumSet.copyOf(Arrays.asList(poolTypesString.split(",")).stream()
                        .map(String::trim).map(PoolType::valueOf).collect(Collectors.toList()));
            }
            result.setPoolTypes(poolTypes);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(
                    "source: invalid PoolType value \"" + e.getMessage() + "\"", e);
        }
        if (poolTypes.isEmpty())
            throw new IllegalArgumentException("source: no PoolType specified");
        return result;
    }

    private Collection<SchedulerThreadPoolExecutor> getThreadPoolsForDS(String dsName, EnumSet<PoolType> poolTypes) {
        Collection<SchedulerThreadPoolExecutor> threadPools = new ArrayList<>();
        SchedulerThreadPoolExecutor exec;
        // The file pool is not per datasource, so it is included whenever DOWNLOAD is asked for
        // and it exists.
        if (poolTypes.contains(PoolType.DOWNLOAD) && (tasksExec != null))
            threadPools.add(tasksExec);
        if (poolTypes.contains(PoolType.DB)) {
            // Importer pools not yet created for the datasource are left out.
            exec = standardImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        if (poolTypes.contains(PoolType.FASTDISP)) {
            exec = fastDispImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        if (poolTypes.contains(PoolType.IMMEDIATE)) {
            exec = immediateImporterExecs.get(dsName);
            if (exec != null)
                threadPools.add(exec);
        }
        return threadPools;
    }

    private Collection<SchedulerThreadPoolExecutor> getAllThreadPools(EnumSet<PoolType> poolTypes) {
        Collection<SchedulerThreadPoolExecutor> threadPools = new ArrayList<>();
        // Same selection as getThreadPoolsForDS but over every datasource, each map locked while
        // its values are copied.
        if (poolTypes.contains(PoolType.DOWNLOAD) && (tasksExec != null))
            threadPools.add(tasksExec);
        if (poolTypes.contains(PoolType.DB)) {
            synchronized (standardImporterExecs) {
                threadPools.addAll(standardImporterExecs.values());
            }
        }
        if (poolTypes.contains(PoolType.FASTDISP)) {
            synchronized (fastDispImporterExecs) {
                threadPools.addAll(fastDispImporterExecs.values());
            }
        }
        if (poolTypes.contains(PoolType.IMMEDIATE)) {
            synchronized (immediateImporterExecs) {
                threadPools.addAll(immediateImporterExecs.values());
            }
        }
        return threadPools;
    }

    // Base for FileThread and ImportThread that adds the state line used by the pool reports;
    // getThreadPoolStateInfo casts every queued and running thread to this type.
    abstract private class SumScheduleProcessingThread extends ScheduleProcessingThread {
        public SumScheduleProcessingThread(ScheduleInfo scheduleInfo, double taskPriority) {
            super(scheduleInfo, taskPriority);
        }

        public SumScheduleProcessingThread(ScheduleInfo scheduleInfo) {
            super(scheduleInfo);
        }

        public String getStateString(boolean showTimeStats) {
            ScheduleInfo info = getScheduleInfo();
            SumAppClasses.SumSchedule schedule = getSchedule();
            // Gives e.g. "[partition name]schedule: tasks: STATUS", with time statistics appended
            // when requested.
            return String.format("[%2$s]%1$s: %3$s: %4$s%5$s",
                    schedule.debugName(),
                    vccObjectsInfoCache.getInfoByPartition(schedule.getPartitionId()).partitionName,
                    info.getTasksCaptions(true, true),
                    SumStatus.getByCode(schedule.getStatus()),
                    showTimeStats ? info.timeStats : ""
            );
        }
    }

    @Value
    private static class ScheduleAndThreadInfo {
        private final ScheduleInfo scheduleInfo;
        private final ThreadInfo threadInfo;
    }

    private static synchronized Collection<ScheduleAndThreadInfo> getThreadPoolSchedules(SchedulerThreadPoolExecutor exec) {
        // Static and synchronized, so calls lock the class; running threads come with their
        // worker's details, queued ones with null thread info.
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        Map<PriorityThread, SchedulerThread> runningThreads = exec.getRunningThreads();
        Collection<ScheduleAndThreadInfo> runningInfos = new ArrayList<ScheduleAndThreadInfo>();
        for (Map.Entry<PriorityThread, SchedulerThread> entry : runningThreads.entrySet()) {
            ScheduleProcessingThread spt = (ScheduleProcessingThread) entry.getKey();
            runningInfos.add(new ScheduleAndThreadInfo(spt.getScheduleInfo(), ImportInfoFactory.createThreadInfo(spt, entry.getValue())));
        }
        for (PriorityThread thread : queuedThreads) {
            ScheduleProcessingThread spt = (ScheduleProcessingThread) thread;
            runningInfos.add(new ScheduleAndThreadInfo(spt.getScheduleInfo(), ImportInfoFactory.createThreadInfo(spt, null)));
        }
        return runningInfos;
    }

    @MBeanOperation(description = "Show running schedules and schedules to interrupt")
    public String getSchedulesState(@MBeanParameter(
            name = "partitionId",
            description = "Partition ID schedule belongs to") Long partitionId) {
        final String method = "getSchedulesState";
        final Object[] params = new Object[]{partitionId};
        logGetterCall(method, params);
        // Reads the schedules manager without taking the partition lock.
        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
        final String result = String.format("Running: %1$s%nInterrupting: %2$s",
                schedulesManager.getRunningStatus(),
                schedulesManager.getInterruptedStatus());
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show extended info about running schedules", impactType = MBeanOperation.ImpactType.INFO)
    public synchronized String getExtendedSchedulesState() {
        final String method = "getExtendedSchedulesState";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        // Detailed pool view without time statistics; getSchedulesTimeStats gives the same view
        // with them.
        final String result = getThreadPoolsStateInfo(false);
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show time statistics for running schedules", impactType = MBeanOperation.ImpactType.INFO)
    public synchronized String getSchedulesTimeStats() {
        final String method = "getSchedulesTimeStats";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getThreadPoolsStateInfo(true);
        return logAndReturn(method, result, params);
    }

    private synchronized String getThreadPoolsStateInfo(boolean showTimeStats) {
        StringBuilder sb = new StringBuilder();
        // Order of output: file pool, then standard, FastDisp and immediate pools, one line each.
        if (tasksExec != null) {
            sb.append(getThreadPoolStateInfo(tasksExec, showTimeStats));
            sb.append("\n");
        }
        synchronized (standardImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : standardImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }
        synchronized (fastDispImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : fastDispImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }
        synchronized (immediateImporterExecs) {
            for (SchedulerThreadPoolExecutor exec : immediateImporterExecs.values()) {
                sb.append(getThreadPoolStateInfo(exec, showTimeStats));
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    private static synchronized String getThreadPoolStateInfo(SchedulerThreadPoolExecutor exec, boolean showTimeStats) {
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        Map<PriorityThread, SchedulerThread> runningThreads = exec.getRunningThreads();
        // Running threads are sorted by their text, so their order does not depend on the map's
        // iteration order.
        SortedSet<String> sortedRunningThreads = new TreeSet<String>();
        for (Map.Entry<PriorityThread, SchedulerThread> entry : runningThreads.entrySet()) {
            sortedRunningThreads.add(String.format("[%1$s-%2$s]",
                    entry.getValue().getBaseName(),
                    ((SumScheduleProcessingThread) entry.getKey()).getStateString(showTimeStats)
            ));
        }
        FieldAppender runningText = new FieldAppender(" ", "", "", "");
        for (String string : sortedRunningThreads) {
            runningText.appendValue(string);
        }
        FieldAppender queuedText = new FieldAppender(" -> ", "", "", "");
        for (PriorityThread thread : queuedThreads) {
            queuedText.appendValue(String.format("[%1$s]",
                    ((SumScheduleProcessingThread) thread).getStateString(showTimeStats)
            ));
        }
        // Gives the pool prefix, running+queued counts, then running entries separated by spaces
        // and queued ones in queue order joined by " -> ", e.g. "sum-import-DS1 (2+1) {... #####
        // ...}".
        return String.format("%1$s (%2$s+%3$s) {%4$s}",
                exec.getThreadNamePrefix(),
                runningThreads.size(),
                queuedThreads.length,
                SumUtils.commaString(Arrays.asList(runningText.toString(), queuedText.toString()), " ##### ", null));
    }

    @MBeanOperation(description = "Show schedule info", impactType = MBeanOperation.ImpactType.INFO)
    public String showScheduleInfo(@MBeanParameter(
            name = "partitionId",
            description = "Partition ID schedule belongs to") Long partitionId,
                                   @MBeanParameter(
                                           name = "id",
                                           description = "Schedule ID to get info for") Long id) {
        final String method = "showScheduleInfo";
        final Object[] params = new Object[]{partitionId, id};
        logGetterCall(method, params);
        if (partitionId == null) {
            throw new IllegalArgumentException("showScheduleInfo(): passed partitionId is null");
        }
        if (id == null) {
            throw new IllegalArgumentException("showScheduleInfo(): passed id is null");
        }
        String result;
        try {
            SumAppClasses.SumSchedule schedule = SumDBUtils.instance().getSchedule(partitionId, id);
            // A missing schedule and a failed DB read both end in the "No schedule" text.
            if (schedule == null) {
                throw new ObtainDataException("schedule is null");
            }
            result = getScheduleState(schedule);
        } catch (ObtainDataException e) {
            result = String.format("No schedule for id %1$d found.", id);
        }
        return logAndReturn(method, result, params);
    }

    private String getScheduleState(SumAppClasses.SumSchedule schedule) {
        Long partitionId = schedule.getPartitionId();
        VccObjectsInfo vccInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
        // A processor id of zero or less reads as not processed; a positive one is shown as a host
        // caption.
        return String.format("%1$s: %2$s (%3$s)%nSchedule info: %4$s%nVccObjectsInfo: %5$s%nSUM processors: %6$s%nDB recipient: %7$s",
                schedule.debugName(),
                SumStatus.getByCode(schedule.getStatus()),
                schedule.getProcessorId() <= 0
                        ? "isn't processed"
                        : "being processed on " + hostCaption(schedule.getProcessorId()),
                schedule,
                vccInfo,
                hostCaptions(dhSumsById(vccInfo.domainHostId)),
                sumObjectsCache.getTaskObjectNamesCache(partitionId).getTasksObjectsCaptions(schedule, true, false)
        );
    }

    private ScheduleProcessingThread findProcessingThread(long partitionId, long scheduleId) {
        // Searches the file pool, then the partition's standard, FastDisp and immediate pools;
        // createIfNotExists is false, so the lookup never creates a pool, and an import started on
        // its own thread is in no pool to be found.
        ScheduleProcessingThread result = findProcessingThread(tasksExec, scheduleId);
        if (result != null) {
            return result;
        }
        result = findProcessingThread(getStandardImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        result = findProcessingThread(getFastDispImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        result = findProcessingThread(getImmediateImporterExecutor(partitionId, false), scheduleId);
        if (result != null) {
            return result;
        }
        return null;
    }

    private static ScheduleProcessingThread findProcessingThread(SchedulerThreadPoolExecutor exec, long scheduleId) {
        if (exec == null) {
            return null;
        }
        // Queued threads are searched before running ones, and the first thread with a matching
        // schedule id wins.
        PriorityThread[] queuedThreads = exec.getQueuedThreads();
        for (PriorityThread t : queuedThreads) {
            if (((ScheduleProcessingThread) t).getSchedule().getId() == scheduleId) {
                return (ScheduleProcessingThread) t;
            }
        }
        Set<PriorityThread> runningThreads = exec.getRunningThreads().keySet();
        for (PriorityThread t : runningThreads) {
            if (((ScheduleProcessingThread) t).getSchedule().getId() == scheduleId) {
                return (ScheduleProcessingThread) t;
            }
        }
        return null;
    }

    @MBeanAttribute(description = "Show currently used DomainHost config")
    public String getDhConfig() {
        final String method = "getDhConfig";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result;
        // Reads all four maps under one read lock for a consistent picture.
        try (AutoUnlock unused = dhManagementLock.autoReadLock()) {
            result = String.format("DH names: %1$s%nHosts names: %2$s%nSUMs: %3$s%nDH SUMs: %4$s",
                    domainHostNames,
                    hostNames,
                    sumMbeans.keySet(),
                    dhSums);
        }
        return logAndReturn(method, result, params);
    }

    // if checkActivity is false then get only connection status
    private String getSumConnectionInfo(boolean checkActivity) {
        // Only checkActivity true contacts other hosts; the snapshot lets those remote calls run
        // without holding the lock.
        Long connectionTimeout = SumProperties.sumToSumConnectionTimeout.get();
        FieldAppender f = new FieldAppender(" ", ":", "", "");

        for (Map.Entry<String, ScheduledUpdateManagerServiceMBean> entry : sumMbeansSnapshot().entrySet()) {
            final String hostName = entry.getKey();
            String hostStatus;

            // The local host is reported in upper case from its own state; others in lower case,
            // as down for a null MBean, as up when only connection is asked, or as active,
            // inactive or error from a remote query.
            if (myHostName.equalsIgnoreCase(hostName)) {
                // status for the local host comes from its own state, whether or not its MBean is present
                hostStatus = !checkActivity ? "UP" : (isActive ? "ACTIVE" : "INACTIVE");
            } else if (entry.getValue() == null) {
                // if MBean is null then statuses for both connection and activity should be equal to "down"
                hostStatus = "down";
            } else if (!checkActivity) {
                // checking connection status by presence of MBean
                hostStatus = "up";
            } else {
                // checking activity status
                try {
                    boolean hostIsActive = CommunicationUtils.sumIsActive(entry.getValue(), entry.getKey(), connectionTimeout);
                    hostStatus = hostIsActive ? "active" : "inactive";
                } catch (Exception e) {
                    // Any failure of the remote query is shown as "error" rather than thrown.
                    hostStatus = "error";
                }
            }

            f.append(hostName, hostStatus);
        }

        return f.toString();
    }

    @MBeanAttribute(description = "Show currently known connection status of all known SUM services")
    public String getSumConnectionStatus() {
        final String method = "getSumConnectionStatus";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getSumConnectionInfo(false);
        return logAndReturn(method, result, params);
    }

    @MBeanOperation(description = "Show currently known activity status of all known SUM services")
    public String getSumActivityStatus() {
        final String method = "getSumActivityStatus";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = getSumConnectionInfo(true);
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get this host name")
    public String getHostName() {
        final String method = "getHostName";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final String result = myHostName;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get this host ID")
    public Long getHostID() {
        final String method = "getHostID";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        final Long result = myHostId;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get SUM service uptime (in msec)")
    public Long getServiceUptime() {
        final String method = "getServiceUptime";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        // Milliseconds since initializeService began.
        final Long result = System.currentTimeMillis() - myLaunchTime;
        return logAndReturn(method, result, params);
    }

    @MBeanAttribute(description = "Get SUM activity uptime (in msec)")
    public Long getActivityUptime() {
        final String method = "getActivityUptime";
        final Object[] params = new Object[]{};
        logGetterCall(method, params);
        // Milliseconds since the last activation or deactivation.
        final Long result = System.currentTimeMillis() - myActivationTime;
        return logAndReturn(method, result, params);
    }

    enum InfoCacheType {
        INFO_BY_PARTITION,
        INFO_BY_DOMAIN,
        DOMAIN_TO_PARTITION,
        ALL
    }

    @MBeanOperation(description = "Show running schedules and schedules to interrupt",
            impactType = MBeanOperation.ImpactType.INFO)
    public String dumpInfoCache(@MBeanParameter(
            name = "infoCacheType",
            description = "Cache type to dump: INFO_BY_PARTITION, INFO_BY_DOMAIN, DOMAIN_TO_PARTITION, ALL") String infoCacheTypeStr) {
        final String method = "dumpInfoCache";
        final Object[] params = new Object[]{infoCacheTypeStr};
        logGetterCall(method, params);
        // A blank name selects ALL, which prints each section under a header; a single type prints
        // without one, and an invalid name throws IllegalArgumentException from valueOf.
        final InfoCacheType infoCacheType = StrUtils.isBlank(infoCacheTypeStr) ? InfoCacheType.ALL : InfoCacheType.valueOf(infoCacheTypeStr);
        final StringBuilder sb = new StringBuilder();
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append(InfoCacheType.INFO_BY_PARTITION).append(": ");
        }
        if (infoCacheType == InfoCacheType.INFO_BY_PARTITION || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpCacheByPartition());
        }
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append("\n").append(InfoCacheType.INFO_BY_DOMAIN).append(": ");
        }
        if (infoCacheType == InfoCacheType.INFO_BY_DOMAIN || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpCacheByDomain());
        }
        if (infoCacheType == InfoCacheType.ALL) {
            sb.append("\n").append(InfoCacheType.DOMAIN_TO_PARTITION).append(": ");
        }
        if (infoCacheType == InfoCacheType.DOMAIN_TO_PARTITION || infoCacheType == InfoCacheType.ALL) {
            sb.append(vccObjectsInfoCache.dumpDomainPartitionMap());
        }
        return sb.toString();
    }

	@Override
	public void notifyHostUp(String hostname, long type) {
		// Notifications for this host are ignored; for others the discovery list is read again
		// under the write lock and the matching entry replaces the stored MBean.
		if(StringUtils.isEmpty(hostname)) throw new IllegalArgumentException("hostname is empty");
		
		if(myHostName.equals(hostname)) {
			SumUtils.debug("notifyHostUp() received for this SUM host (%s)", myHostName);
			return;
		}
		
		try(AutoUnlock l = dhManagementLock.autoWriteLock()){
			List<Pair<String, ScheduledUpdateManagerServiceMBean>> sumList = discoveryService.getSumMBeansAll();
			for(Pair<String, ScheduledUpdateManagerServiceMBean> p : sumList) {

				if(!hostname.equals(p.first)) continue;

				// wasKnown tells an unknown host from a known one, wasActive a stored MBean from a
				// null one; they give the old status in the log.
				boolean wasKnown = sumMbeans.containsKey(hostname);				
				boolean wasActive = (sumMbeans.get(hostname) != null);
				
				if(!wasKnown) {
					SumUtils.warn("SUM host %1$s was not known before notifyHostUp() for this host. "
							+ "Probably configuration was changed but me (SUM service) wasn't resynchronized. "
							+ "Adding the host to the SUMs list. Old SUMs MBean status: %2$s", 
							hostname, getSumConnectionInfo(false));
				}

				// A null reference is still stored, so the host counts as known but down.
				if(p.second == null) {
					SumUtils.fatal("Serious failure occured:");
					SumUtils.error("notifyHostUp() received for SUM host %1$s but its interface reference "
							+ "is null. It is treated as DOWN. Incorrect primary-backup SUM functioning is possible.",
							hostname);
				}

				sumMbeans.put(hostname, p.second);
				// E.g. a host previously marked down logs old status "down", one never seen before
				// "unknown".
				String oldStatus = !wasKnown ? "unknown" : wasActive ? "up" : "down";
				SumUtils.info("notifyHostUp() received for SUM %1$s (old status is %2$s). SUMs MBean status: %3$s",
						hostname, oldStatus, getSumConnectionInfo(false));
				
				return;
			}
			
			// Hosts missing from discovery's own list are not added.
			SumUtils.warn("Unknown SUM host - '%1$s'. Probably configuration was changed but me (SUM service) wasn't resynchronized."
					+ " Ignoring.", hostname);
		}
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		// Notifications for this host are ignored, as in notifyHostUp.
		if(StringUtils.isEmpty(hostname)) throw new IllegalArgumentException("hostname is empty");
		
		if(myHostName.equals(hostname)) {
			SumUtils.debug("notifyHostDown() received for this SUM host (%s)", myHostName);
			return;
		}
		
		//TODO.MEDIUM Should we ignore DOWN notifications for UP SUM instead (and vice versa)? Race conditions?
		try(AutoUnlock l = dhManagementLock.autoWriteLock()){
			
			// The key is kept with a null MBean, so the host stays known but reports down; unknown
			// hosts are not added.
			if(sumMbeans.containsKey(hostname)){
				boolean wasActive = (sumMbeans.get(hostname) != null);
				sumMbeans.put(hostname, null);
				String oldStatus = wasActive ? "up" : "down";
				SumUtils.info("notifyHostDown() received for SUM %1$s (old status is %2$s). SUMs MBean status: %3$s",
						hostname, oldStatus, getSumConnectionInfo(false));
				return;
			}
			
			SumUtils.warn("Unknown SUM host - '%1$s'. Probably configuration was changed but me (SUM service) wasn't resynchronized."
					+ " Ignoring.", hostname);
		}	
	}
	
	// Pooler for one datasource that holds the partitions it serves here. PoolerExecutor adds and
	// removes partitions through the Pooler methods and invokes run repeatedly; each run scans the
	// partitions, may recover schedules, decides whether this SUM runs each partition and queues
	// due schedules.
	private class PoolerThread extends Thread implements PoolerExecutor.Pooler {
		/**
		 * Counts invocations of run; the first run and every Nth run trigger recovery and
		 * temporary-table drops.
		 */
		private int runNumber = 0;
		private final String dsName;
				
		/**
		 * Pooler methods are called from other threads than run, so the partition set has its own
		 * lock.
		 */
		private final CloseableReentrantReadWriteLock partitionsLock = new CloseableReentrantReadWriteLock();
		private final Set<Long> partitions = new HashSet<>();
		
		public PoolerThread(String dsName) {
			this.dsName = dsName;
		}

		@Override
		public boolean addPartition(Long partitionId) {
			try(AutoUnlock l = partitionsLock.autoWriteLock()) {
				return partitions.add(partitionId);
			}
		}

		@Override
		public boolean removePartition(Long partitionId) {
			try(AutoUnlock l = partitionsLock.autoWriteLock()) {
				return partitions.remove(partitionId);
			}
		}

		@Override
		public boolean hasPartitions() {
			// Read under the read lock.
			try(AutoUnlock l = partitionsLock.autoReadLock()) {
				return !partitions.isEmpty();
			}
		}

		@Override
		public String dsName() {
			return dsName;
		}
		
		@Override
		public void run() {
			SumUtils.setSumLogger(getClass());
			
			// run expects to execute on a SchedulerThread; the datasource suffix makes log lines
			// show which pooler they come from.
			SchedulerThread currentThread = (SchedulerThread) Thread.currentThread();
			currentThread.setNameSuffix(dsName);
			
			runNumber++;
			long timestamp = System.currentTimeMillis();
			
			SortedSet<Long> partitionIds = null;
			
			try(AutoUnlock l = partitionsLock.autoReadLock()) {
				// Works on a sorted copy, so partitions are handled in ascending id order and
				// changes during the run take effect on the next run.
				partitionIds = new TreeSet<>(partitions);
			}
			
			// runNumber has already been incremented, so a run with no partitions still counts for
			// the ratios.
			if(partitionIds.isEmpty()) {
				log.warn("No partitions to serve (pooler should have been removed)");
				return;
			}
			
			if(!isActive) {
				SumUtils.error("SUM is not active");
				return;
			}
			
			// Database names are added at the top of each partition's iteration, so partitions
			// skipped later still have their temporary tables dropped.
			Set<String> dbNames = new HashSet<>(); // All DBs to cleanup temp tables
			Map<Long, String> hostNamesById = getAllHostNamesById();
			
			SumUtils.info("Start for partitions %s (run #%d)", partitionIds, runNumber);
			partitionsLoop:
			for(Long partitionId : partitionIds) {
				try {
					DBInfo dbInfo = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo;
					if(dbInfo != null) dbNames.add(dbInfo.dbName);

					// Recovery runs on the first run if poolerRecoversSchedulesOnFirstRun is set,
					// and every ratio-th run; ratio 10 recovers on runs 10, 20, 30, and 0 or less
					// disables the periodic case.
					boolean shouldRecoverSchedules = (runNumber == 1 && SumProperties.poolerRecoversSchedulesOnFirstRun.get());
					int ratio = SumProperties.poolerRecoverSchedulesRatio.get();
					shouldRecoverSchedules |= (ratio > 0) && (runNumber % ratio == 0);

					if(shouldRecoverSchedules) {
						doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
					}

					Set<Long> sumsForPartition = getSumsForPartition(partitionId);
					if(sumsForPartition.isEmpty()) continue;

					// At least one SUM (with highest priority) must be running. If this SUM is not one of those highest 
					// priority SUMs then this SUM skips running schedules for this partition.
					boolean prioritySumFound = false;

					// SUMs are tried in rank order. The first that is this host, or a remote SUM
					// whose served set holds the partition, decides; e.g. ranking [7, 3] on host 3
					// skips the partition if SUM 7 serves it, and runs it here if 7 is down or
					// does not.
					for(Long sumId : sumsForPartition) {
						String sumName = hostNamesById.get(sumId);
						boolean itsMe = myHostId.equals(sumId);

						if(itsMe || canSumServeThisPartition(sumName, partitionId))	{
							prioritySumFound = true;
							if(!itsMe) {
								SumUtils.info("Skipping partition #%1$d schedules execution because it should be processed on "
										+ "active SUM server %2$s with higher priority", 
										partitionId, objectCaption(sumId, sumName));
								continue partitionsLoop;
							}
							break;
						} else {
							SumUtils.info("Priority SUM server %2$s for partition #%1$d is unavailable or not active.", 
									partitionId, objectCaption(sumId, sumName));
						}
					}

					// No ranked SUM is this host or serving, so the partition is skipped.
					if(!prioritySumFound) {
						SumUtils.warn("No running and active SUM server found for partition #%1$d", partitionId);
						continue;
					}
					
					SumUtils.trace("Getting schedules from DB for partition #" + partitionId);
					// Asks the DB for the partition's schedules due as of now.
					Collection<SumSchedule> schedules = SumDBUtils.instance().getSchedulesForTimeAndStatus(partitionId,
							System.currentTimeMillis(), 0L);

					if(schedules.isEmpty()) {
						SumUtils.debug("No schedules to execute found for partition #" + partitionId);
						continue;
					}
					
					SumUtils.debug("%d schedule(s) to execute found for partition #" + partitionId, schedules.size());
						
					int skippedSchedules = 0;
					SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
					// The write lock is the same one recovery and interruption take, so schedules
					// are not started while those run on this partition.
					Lock lock = sumObjectsCache.writeLock(partitionId); // Lock for running schedules on this partition
					lock.lock();
					try {
						// Each candidate is skipped if already marked running here or if
						// shouldRunASchedule, in scheduled mode, now rejects it; the others go to
						// executeSchedule.
						for(SumSchedule s : schedules) {
							//NB: we are under a lock which prevents concurrent execution of this schedule
							if(schedulesManager.isScheduleMarkedRunning(s.getId())) {
								SumUtils.warn("Schedule %s is selected to execute but it's already running on this SUM server", s.debugName());
								skippedSchedules++;
								continue;
							}
							
							//schedules list may be changed from the moment of DB query, so check again
							if(!shouldRunASchedule(s, false)) {
								skippedSchedules++;
								continue;
							}
							
							executeSchedule(s);
						}
					} finally {
						lock.unlock();
					}
					
					if(skippedSchedules > 0) {
						SumUtils.info("Execution skipped for %1$d of %2$d schedule(s).", skippedSchedules, schedules.size());
					}
				} catch(Exception t){
					SumUtils.error("Unexpected exception for partition #" + partitionId, t);						
				}
			}// partitionIds iteration
			
			// Temporary tables are dropped on the first run if tempTablesCleanupOnStartup is set
			// and every ratio-th run, for each database seen in this run under the pooler's
			// datasource.
			boolean shouldCleanupTempTables = (runNumber == 1 && SumProperties.tempTablesCleanupOnStartup.get());
			
			int ratio = SumProperties.poolerTempTablesCleanupRatio.get(); 
			shouldCleanupTempTables |= (ratio > 0) && (runNumber % ratio == 0); 
			
			if(shouldCleanupTempTables) {
				SumUtils.info("Executing temporary tables cleanup for %d databases", dbNames.size());
				int hoursToKeepAlive = SumProperties.tempTablesHoursToKeepAlive.get();
				for(String dbName : dbNames) {
					try {
						SumDBUtils.cleanupTempTables(new DBInfo(dsName, dbName), hoursToKeepAlive);
					} catch(Exception t){
						SumUtils.error("Unexpected exception for DB " + dbName, t);						
					}
				}
			}
			
			// Logs the run number and its duration in milliseconds.
			SumUtils.debug("End (run #%d for %d msec)", runNumber, System.currentTimeMillis() - timestamp);
		}// run()
		
		private void executeSchedule(SumSchedule s) {
			Long partitionId = s.getPartitionId();
			// Builds the processing state, checks it, sets DOWNLOAD_WAIT and submits a FileThread
			// to the file pool.
			ScheduleInfo scheduleInfo = new ScheduleInfo(s, sumObjectsCache.getTaskObjectNamesCache(partitionId));
			SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
			
			try {
				SumUtils.info("Starting execution of schedule " + getScheduleState(s));
				
				checkSchedule(scheduleInfo);
				
				FileThread task = new FileThread(scheduleInfo);
				schedulesManager.newStage(scheduleInfo, SumStatus.DOWNLOAD_WAIT);
				SumUtils.info("Adding file task for schedule %1$s", task.getSchedule().debugName());
				tasksExec.execute(task);
			} catch(ScheduleCancelledException e) {
				SumUtils.info("Schedule %1$s is cancelled by user", s.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.cancelled());
			} catch(ScheduleCheckFailedException e) {
				SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), scheduleInfo.schedule.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.configError(e));					
			} catch(ScheduleInterruptedException e) {
				SumUtils.error("Schedule %1$s is interrupted on submitting file task stage", s.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.internalImportError(e));
			} catch(RejectedExecutionException e) {
				SumUtils.error("Schedule %1$s file task execution rejected (%2$s)", s.debugName(), e.getMessage());
				schedulesManager.finalStage(scheduleInfo.rd.internalRejectedExecution(e));
			} catch(Exception e) {
				// Other exceptions are only logged; the schedule gets no final stage here.
				SumUtils.error("Unexpected exception executing tasks. Ready-to-execute schedules (if any) may fall to incorrect state.", e);
			}			
		}// executeSchedule()
		
	}//PoolerThread class
	
	private boolean isPartitionDisabled(long partitionId){
		VccObjectsInfo info = vccObjectsInfoCache.getInfoByPartition(partitionId);
		// Uses FlagsUtil.isSet on the cached partition flags with argument 0 as the disabled test;
		// a failing info lookup propagates.
		return FlagsUtil.isSet(info.partitionFlags, 0);
	}
	
	private boolean shouldRunASchedule(SumSchedule schedule, boolean isLocal){
		// A disabled partition, a disabled schedule or a missing type always rejects.
		if(isPartitionDisabled(schedule.getPartitionId())){
			SumUtils.debug("Won't run the schedule %s: it's partition (#%d) is disabled",
					schedule.debugName(), schedule.getPartitionId()); 
			return false;
		}
			
		if(!schedule.getEnabled()){
			SumUtils.debug("Won't run the schedule %s: it is disabled", schedule.debugName());
			return false;
		}

		if(schedule.getType() == null){
			SumUtils.debug("Won't run the schedule %s: it's type is null", schedule.debugName());
			return false;
		}

		// isLocal true is the real-time path and needs a real-time type; false is the pooler path
		// and needs a scheduled type.
		if(isLocal && !schedule.getType().isRealtime()){
			SumUtils.debug("Won't run the schedule %s: it must be real-time", schedule.debugName());
			return false;
		}

		if(!isLocal && !schedule.getType().isScheduled()){
			SumUtils.debug("Won't run the schedule %s: it must be scheduled", schedule.debugName());
			return false;
		}
		
		return true;
	}
	
	private void checkSchedule(ScheduleInfo scheduleInfo, CheckFlags...checkFlags)
			throws ScheduleCheckFailedException {
		// TODO.HIGH checkSchedule() method should check everything that is necessary to guarantee 
		// that if all checks are passed without errors then task will start execution. 
		// As now method checks a small subset of many things.
		
		// TODO.MEDIUM checkSchedule() method should also check the whole chain of objects:
		// schedule, task, file (local files cache), processing file using that mapping, 
		// target object cache (and mapping it to field names)
		
		// TODO.MEDIUM cache check status of a task/mapping for short periods of time (seconds), 
		// but check it on task execution.
		
		if(isPartitionDisabled(scheduleInfo.schedule.getPartitionId()))
			throw new ScheduleCheckFailedException(null, "Partition #%d is disabled", 
					scheduleInfo.schedule.getPartitionId());
				
		// After the partition check, IGNORE_MAPPING ends the checks, so CRM-id imports skip the
		// key-field count.
		List<CheckFlags> checkFlagsList = Arrays.asList(checkFlags);
		
		if(checkFlagsList.contains(CheckFlags.IGNORE_MAPPING)) return;
		
		int maxNumKeys = SumProperties.maxKeyFieldsCount.get();
		int numKeys = 0;
		
		for(SumMappingField f : scheduleInfo.task.getAuxEntity().getFieldsList()){
			if(f.isKey()) numKeys++;
		}
		
		// Counts key fields in the mapping: none fails, and more than maxKeyFieldsCount fails,
		// e.g. 6 keys with a maximum of 5.
		if(numKeys == 0){
			throw new ScheduleCheckFailedException(scheduleInfo, "Task should have at least one key field selected");
		}

		if(numKeys > maxNumKeys){
			throw new ScheduleCheckFailedException(scheduleInfo,
					"Task has %1$d key fields selected that is greater than maximal allowed value (%2$d)",
					numKeys, maxNumKeys);
		}		
	}
	

	/**
	 * Processes file located at {@link ScheduleInfo#localFileName}. 
	 * Sets {@link ScheduleInfo#fileSuccess} flag. Fills {@link ScheduleInfo#fileSize}, 
	 * {@link ScheduleInfo#approxRecordsCount} fields.
	 */
	private static void processTaskFile(ScheduleInfo p){
		// TODO.HIGH Deal with zero or single field definitions: writing to DB without fields 
		// does not make sense
		p.fileSuccess = true;
		// fileSuccess is set before measuring, so a runtime failure here only logs and leaves the
		// estimates unchanged. Estimate is size / (fields × average length): 1000000 bytes, 10
		// fields, 20 chars give 5000 records; a missing file has length 0, and zero fields throw
		// ArithmeticException, which the catch logs.
		try {
			long l = new File(p.localFileName).length();
			int fieldsCount = p.task.getAuxEntity().getFieldsList().size();
			int avgLength = SumProperties.importFastAverageFieldValueLength.get();
			p.fileSize = l;
			p.approxRecordsCount = (int)(l / (fieldsCount * avgLength));
			
			SumUtils.info("%s import records count is roughtly %d (%d / (%d * %d)",
					p.schedule.debugName(),
					p.approxRecordsCount, l, fieldsCount, avgLength);
		} catch(RuntimeException e){
			SumUtils.error("Unable to retrieve file %s (%s) size for schedule %s",
					p.localFileName, p.task.getFileName(), p.schedule.debugName());
		}		
	}

    /**
     * File downloading thread class
     */
    private class FileThread extends SumScheduleProcessingThread {

        /**
         * Both start at 1 in process and are used as monitors: onFinish decrements and notifies
         * them, letting process wait first for the download and then for file processing.
         */
        private AtomicInteger downloadCounter;
        private AtomicInteger processCounter;

        public FileThread(final ScheduleInfo scheduleInfo) {
            super(scheduleInfo);
        }

        /**
         * Its constructor starts the transfer and onFinish is called when the transfer ends,
         * possibly on another thread.
         */
        @SuppressWarnings("serial")
        private class TransferCallbackImpl implements TransferCallback {

            private final ScheduleInfo info;
            private final String remoteFileName;
            private final String localFileName;
            private final long downloadingTimeout;
            private final long downloadStartTs;

            public TransferCallbackImpl(final ScheduleInfo info) {
                // Timeout and start time are taken at construction so onFinish can tell whether
                // the transfer ended by timing out.
                downloadingTimeout = SumProperties.downloadingTimeout.get();
                this.info = info;
                downloadStartTs = System.currentTimeMillis();
                final SumAppClasses.SumTask task = info.task;
                final SumAppClasses.SumSchedule schedule = getSchedule();
                final Long partitionId = schedule.getPartitionId();
                // With the literal host "sum.tmp" the file is read from the temp dir, and
                // onFinish(OK) runs synchronously inside this constructor, so the counters must
                // exist before the callback is built.
                if (StringUtils.equals("sum.tmp", schedule.getFtCredentials().getHost())) {
                    remoteFileName = "sum.tmp/" + task.getFileName();
                    localFileName = SumProperties.tempDir.get() + task.getFileName();
                    try {
                        this.onFinish(TransferStatus.OK, "");  // The file is already in the temp dir: no transfer needed.
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // Otherwise the remote name is downloaded to a local name built for the
                    // schedule, limited by the timeout and maxFtpFileSize.
                    remoteFileName = task.getFileName();
                    localFileName = SumUtils.formLocalFileName(remoteFileName, schedule);
                    final long maxFileSize = SumProperties.maxFtpFileSize.get();
                    SumUtils.info(
                            "Initiating FTP download for partition %1$d (task %8$s of schedule %7$s): file %2$s from %4$s to %3$s with timeout %5$g sec and maximal file size %6$d bytes",
                            partitionId, remoteFileName, localFileName, schedule.getFtCredentials(), downloadingTimeout / 1000.0, maxFileSize, schedule.debugName(), info.schedule.debugName());
                    // The callback is passed while still being constructed; every field onFinish
                    // reads is assigned above this call.
                    filesExchangeService.download(partitionId, remoteFileName, localFileName, schedule.getFtCredentials(), downloadingTimeout, this, maxFileSize);
                }
            }

            @Override
            public void onFinish(final TransferStatus status, final String statusText) throws RemoteException {
                // The local name is recorded even for a failed transfer.
                info.localFileName = localFileName;

                try {
                    // The inner finally lowers downloadCounter on every path, including the
                    // failure return, so process does not wait forever; the outer finally does the
                    // same for processCounter.
                    try {
                        if (status == TransferStatus.OK) {
                            SumUtils.info("File '%1$s' for task %5$s of schedule %4$s downloaded successfully. (Status: '%2$s'; Message: '%3$s')", remoteFileName, status.toString(), statusText,
                                    getSchedule().debugName(), info.schedule.debugName());
                        } else {
                            SumUtils.warn("Error downloading file '%1$s' for task %5$s of schedule %4$s: Status: '%2$s'; Message: '%3$s'", remoteFileName, status.toString(), statusText,
                                    getSchedule().debugName(), info.schedule.debugName());
                            info.fileFailMsg = String.format("unable to download the file %1$s: %2$s%3$s", info.task.getFileName(), status.getMessage(),
                                    StringUtils.isBlank(statusText) ? "" : " (" + statusText + ")");
                            // A failure after the whole timeout has passed switches off the
                            // partition's download connection pool.
                            if (System.currentTimeMillis() - downloadStartTs >= downloadingTimeout) {
                                SumUtils.error("DE26854 may be reproduced. Timeout downloading remoteFileName='%1$s', localFileName='%2$s' for task %3$s of schedule %4$s", remoteFileName, localFileName,
                                        info.schedule.debugName(), getSchedule().debugName());
                                final Long partitionId = getSchedule().getPartitionId();
                                filesExchangeService.disableConnectionPoolForDownload(partitionId);
                            }
                            // On failure processTaskFile is skipped, so the file size and record
                            // estimate are not filled, and process reads fileSuccess and
                            // fileFailMsg.
                            return;
                        }

                    } finally {
                        synchronized (downloadCounter) {
                            downloadCounter.decrementAndGet();
                            downloadCounter.notifyAll();
                        }
                    }

                    // With one transfer per schedule the counter is already zero here; the wait
                    // matters only if more transfers share it.
                    try { // wait until all downloads are finished
                        synchronized (downloadCounter) {
                            while (downloadCounter.get() > 0) {
                                downloadCounter.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and file processing still goes ahead.
                        Thread.currentThread().interrupt();
                    }

                    processTaskFile(info);
                } finally {
                    synchronized (processCounter) {
                        processCounter.decrementAndGet();
                        processCounter.notifyAll();
                    }
                }

            }
        }

        @Override
        public void process() {
            final ScheduleInfo scheduleInfo = getScheduleInfo();
            final SumAppClasses.SumSchedule schedule = getSchedule();
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());
            try {
                // While file tasks are blocked the task returns without giving the schedule a
                // final stage.
                if (blockNewFiles) {
                    SumUtils.warn("File processing tasks are blocked: schedule %1$s tasks are deleted.", schedule.debugName());
                    return;
                }
                SumUtils.info("Starting files processing task for schedule %1$s: %2$s", schedule.debugName(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                schedulesManager.newStage(scheduleInfo, SumStatus.DOWNLOAD);

                try {
                    // One transfer per schedule, so both counters start at 1, and they must be
                    // created before TransferCallbackImpl, whose constructor may call onFinish at
                    // once.
                    final int activeTaskCount = 1;
                    downloadCounter = new AtomicInteger(activeTaskCount);
                    processCounter = new AtomicInteger(activeTaskCount);
                    SumUtils.debug("Going to download a file for schedule %s", schedule.debugName());

                    new TransferCallbackImpl(scheduleInfo);
                    // Waits until onFinish has lowered the download counter, then marks
                    // FILE_PROCESS and waits for the processing counter.
                    synchronized (downloadCounter) {
                        while (downloadCounter.get() > 0) {
                            downloadCounter.wait();
                        }
                    }

                    schedulesManager.newStage(scheduleInfo, SumStatus.FILE_PROCESS);
                    SumUtils.debug("Going to process a file for schedule %s", schedule.debugName());

                    synchronized (processCounter) {
                        while (processCounter.get() > 0) {
                            processCounter.wait();
                        }
                    }

                } catch (final InterruptedException e) {
                    // An interrupted wait ends the schedule as an interrupted execution and
                    // restores the flag.
                    SumUtils.error("Schedule %1$s downloading thread interrupted", schedule.debugName());
                    schedulesManager.finalStage(scheduleInfo.rd.internalInterruptedExecution(e));
                    Thread.currentThread().interrupt();
                    return;
                }

                // A failed download or processing step turns into a ScheduleInterruptedException,
                // handled below as a file error.
                if (!scheduleInfo.fileSuccess) {
                    SumUtils.error("Schedule %1$s execution aborted due to file downloading/processing error (see above logs for a reason).", schedule.debugName());
                    throw new ScheduleInterruptedException(scheduleInfo, scheduleInfo.fileFailMsg);
                }

                SumUtils.info("File task for schedule %1$s completed", schedule.debugName());
                SumUtils.debug("Initializing import thread for schedule %1$s", schedule.debugName());
                // The import keeps the file task's priority.
                final ImportThread imp = new ImportThread(scheduleInfo, this.getTaskPriority());
                SumUtils.info("Adding import task for schedule %1$s.", schedule.debugName());
                schedulesManager.newStage(scheduleInfo, SumStatus.IMPORT_WAIT);
                // The standard import pool of the partition's datasource takes it; a rejection is
                // given its final stage inside execImportTask.
                execImportTask(imp);

            } catch (final ScheduleCancelledException e) {
                // Each failure type gets its own final result: cancelled, file error, or internal
                // file error.
                SumUtils.info("Schedule %1$s is cancelled by user", this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.cancelled());
            } catch (final ScheduleInterruptedException e) {
                SumUtils.error("Schedule %1$s is interrupted on file stage", this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.fileError(e));
            } catch (final Exception e) {
                SumUtils.error("Unexpected exception on schedule %1$s download", e, this.getSchedule().debugName());
                schedulesManager.finalStage(getScheduleInfo().rd.internalFileError(e));
            } finally {
                SumUtils.debug("Finished files processing task for schedule %1$s", this.getSchedule().debugName());
            }

        }

    }

    private static SchedulerThreadPoolExecutor getOrCreateImporterExecutor(
            final Map<String, SchedulerThreadPoolExecutor> execs,
            final String dsName, final boolean createIfNotExists, final IntSupplier poolSizeSupplier, final String newNamePrefix) {
        // A null datasource name uses the key "main". The unlocked read is repeated under the
        // map's monitor, so two callers cannot create two pools for one key; pool threads are
        // named by prefix plus key, e.g. "sum-import-DS1".
        final String key = dsName != null ? dsName : "main";
        SchedulerThreadPoolExecutor result = execs.get(key);
        if (result == null && createIfNotExists) {
            synchronized (execs) {
                result = execs.get(key);
                if (result == null) {
                    // The size is asked for only when a pool is created, so later property changes
                    // do not resize existing pools.
                    final int newPoolSize = poolSizeSupplier.getAsInt();
                    result = new SchedulerThreadPoolExecutor(newPoolSize, newPoolSize, newNamePrefix + key, "-");
                    execs.put(key, result);
                }
            }
        }
        return result;
    }

    private SchedulerThreadPoolExecutor getStandardImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        final String dsName = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName;
        // A dedicated per-datasource size wins if it parses as an integer, e.g. DS1 set to "4"
        // gives 4 threads; an unparsable value is logged and the global simultaneousImportThreads
        // is used.
        final IntSupplier poolSizeSupplier = () -> {
            final String dedicatedPoolSize = SumProperties.simultaneousImportThreadsForDS.get().get(dsName);
            if (dedicatedPoolSize != null) {
                try {
                    return Integer.valueOf(dedicatedPoolSize);
                } catch (final NumberFormatException e) {
                    SumUtils.error("Invalid pool size setting for datasource %s: \"%s\"", dsName, dedicatedPoolSize);
                }
            }
            return SumProperties.simultaneousImportThreads.get();
        };
        return getOrCreateImporterExecutor(standardImporterExecs, dsName, createIfNotExists, poolSizeSupplier, "sum-import-");
    }

    private SchedulerThreadPoolExecutor getFastDispImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        // FastDisp pools use one global size for every datasource.
        return getOrCreateImporterExecutor(fastDispImporterExecs, vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName, createIfNotExists, SumProperties.simultaneousFastDispImportThreads::get,
                "sum-fastdisp-");
    }

    private SchedulerThreadPoolExecutor getImmediateImporterExecutor(final long partitionId, final boolean createIfNotExists) {
        // Immediate pools use one global size for every datasource.
        return getOrCreateImporterExecutor(immediateImporterExecs, vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo.dsName, createIfNotExists,
                SumProperties.simultaneousImmediateImportThreads::get, "sum-immediate-");
    }

    // Returns false after giving the schedule its final stage itself, so callers must not finalize
    // it again.
    private boolean execImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            final SchedulerThreadPoolExecutor importerExec = getStandardImporterExecutor(partitionId, true);
            importerExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    // Same as execImportTask but on the FastDisp pool of the partition's datasource.
    private boolean execFastDispImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            final ThreadPoolExecutor importerExec = getFastDispImporterExecutor(partitionId, true);
            importerExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s FastDisp import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    private boolean execImmediateImportTask(final ImportThread imp) {
        final Long partitionId = imp.getSchedule().getPartitionId();
        try {
            // With executeImmediatesInCallerThread set, the import thread is started directly
            // instead of going to a pool, so no pool queues it or limits it.
            if (SumProperties.executeImmediatesInCallerThread.get()) {
                SumUtils.debug("Starting separate immediate schedule's %s import", imp.getSchedule().debugName());
                imp.start();
                return true;
            }
            final ThreadPoolExecutor immediateImporterExec = getImmediateImporterExecutor(partitionId, true);
            immediateImporterExec.execute(imp);
            return true;
        } catch (final RejectedExecutionException e) {
            SumUtils.error("Schedule %1$s immediate import execution rejected. Schedule is cancelled (%2$s).", imp.getSchedule().debugName(), e.getMessage());
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalRejectedExecution(e));
        } catch (final Exception e) {
            SumUtils.error("Unexpected exception", e);
            final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
            schedulesManager.finalStage(imp.getScheduleInfo().rd.internalError(e));
        }
        return false;
    }

    /**
     * Import stage thread class
     */
    class ImportThread extends SumScheduleProcessingThread {

        /**
         * Creation time of this copy; re-executed copies use it to work out how long to sleep.
         */
        private final long creationTime = System.currentTimeMillis();
        /**
         * 1 for the first attempt; createACopy increments it for each re-execution.
         */
        private final int executionCounter;
        private final SumPropertiesClasses.ImportReexecutionReason reexecutionReason;

        public ImportThread(final ScheduleInfo scheduleInfo, final double taskPriority) {
            this(scheduleInfo, taskPriority, null, 1);
        }

        public ImportThread(final ScheduleInfo scheduleInfo, final double taskPriority, final SumPropertiesClasses.ImportReexecutionReason reexecutionReason, final int executionCounter) {
            super(scheduleInfo, taskPriority);
            this.executionCounter = executionCounter;
            this.reexecutionReason = reexecutionReason;
        }

        public int getExecutionCounter() {
            return executionCounter;
        }

        public SumPropertiesClasses.ImportReexecutionReason getReexecutionReason() {
            return reexecutionReason;
        }

        private boolean executionAllowed(final ScheduleInfo info) {
            // The partition is checked first; only for call-list tasks is the list also checked.
            boolean suspended = interactionRegulator.partitionSuspended(info.partitionId);

            if (suspended) {
                SumUtils.info("partition #%d is suspended", info.partitionId);
            }

            if (!suspended) {
                if (info.task.getType() == SumAppClasses.SumImportType.CALL_LIST) {
                    suspended = interactionRegulator.listSuspended(info.task.getCallListId());
                }

                if (suspended) {
                    SumUtils.info("list #%d is suspended", info.task.getCallListId());
                }
            }

            return !suspended;
        }

        private double calculateNewThreadPriority(final SumPropertiesClasses.ImportReexecutionReason reexecReason) {
            // Adds importTaskPriorityDelta when the reason is listed in
            // importChangeTaskPriorityReasons, e.g. 100 plus a delta of 10 gives 110; otherwise
            // the priority stays.
            final boolean changePriority = SumProperties.importChangeTaskPriorityReasons.get().contains(reexecReason);
            if (changePriority) {
                return this.getTaskPriority() + SumProperties.importTaskPriorityDelta.get();
            }
            return this.getTaskPriority();
        }

        /**
         * Creates a copy of this import thread for re-execution, with a recalculated task priority
         * and an incremented execution counter.
         */
        protected ImportThread createACopy(final SumPropertiesClasses.ImportReexecutionReason reexecReason) {
            // The copy shares this thread's ScheduleInfo, so batch progress and statistics carry
            // over.
            return new ImportThread(this.getScheduleInfo(), this.calculateNewThreadPriority(reexecReason), reexecReason, this.executionCounter + 1);
        }

        ImportThread(ScheduleInfo scheduleInfo, double taskPriority, int executionCounter,
                SumPropertiesClasses.ImportReexecutionReason reexecutionReason) {
            super(scheduleInfo, taskPriority);
            this.executionCounter = executionCounter;
            this.reexecutionReason = reexecutionReason;
        }

        @Override
        public void process() {
            ScheduleInfo info = getScheduleInfo();
            SumAppClasses.SumSchedule schedule = getSchedule();
            // A schedule without a partition throws at once, before any stage is set.
            if (schedule.getPartitionId() == null) {
                throw new IllegalArgumentException("Schedule partitionId is null");
            }
            long partitionId = schedule.getPartitionId();
            SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);

            // Copies re-executed because of suspension or the parallel limit wait until
            // importReexecSleepTime has passed since creation; with 5000 ms and pickup after 1200
            // ms, they sleep 3800 ms, and a copy queued longer does not sleep. The wait holds a
            // pool worker.
            if (SumPropertiesClasses.ImportReexecutionReason.staticIn(reexecutionReason,
                    SumPropertiesClasses.ImportReexecutionReason.SUSPENDED,
                    SumPropertiesClasses.ImportReexecutionReason.PARALLEL_LIMIT)) {
                // Lets go to sleep for sometime if schedule was suspended (because of suspended objects)
                // or hasn't started due to parallel imports limit.
                long timeToSleepFor = SumProperties.importReexecSleepTime.get() - (System.currentTimeMillis() - creationTime);
                if (timeToSleepFor > 0) {
                    SumUtils.debug("Sleep schedule %s import thread for %d milliseconds (recent reexecution)",
                            schedule.debugName(), timeToSleepFor);
                    // After an interrupt the flag is kept and the import still goes ahead.
                    try {
                        sleep(timeToSleepFor);
                    } catch (InterruptedException e) {
                        // keep the interrupt status
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Set when another attempt was queued; it only changes the closing log line.
            boolean restart = false;
            String logBatchLines = info.isFirstTimeBatch() ? "" : " from line " + (info.batchImportedLinesCount + 1);
            try {
                try {
                    // While imports are blocked the schedule is abandoned.
                    if (blockNewImports) {
                        SumUtils.warn("Import tasks are blocked: schedule %s will be abandoned", schedule.debugName());
                        schedulesManager.finalStage(info.rd.abandoned());
                        return;
                    }

                    // A suspended partition or list either requeues the import with SUSPENDED, if
                    // requeueTaskIfSuspended is set, or abandons it.
                    if (!executionAllowed(info)) {
                        if (SumProperties.requeueTaskIfSuspended.get()) {
                            SumUtils.info(
                                    "Schedule %s import processing is not allowed (suspended objects): "
                                            + "schedule will be restarted with thread priority %f",
                                    schedule.debugName(),
                                    calculateNewThreadPriority(SumPropertiesClasses.ImportReexecutionReason.SUSPENDED)
                            );
                            reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.SUSPENDED);
                            restart = true;
                        } else {
                            SumUtils.warn("Schedule %s import processing is not allowed (suspended objects): task will be abandoned", schedule.debugName());
                            schedulesManager.finalStage(info.rd.abandoned());
                        }
                        return;
                    }

                    // If this SUM no longer serves the partition, the import is abandoned unless
                    // processPendingTaskForUnattendedPartition is set.
                    if (!SumProperties.processPendingTaskForUnattendedPartition.get() && !canServePartition(partitionId)) {
                        SumUtils.warn("This SUM host no more serve for partition %d: schedule %s tasks will be abandoned", partitionId, schedule.debugName());
                        schedulesManager.finalStage(info.rd.abandoned());
                        return;
                    }

                    if (executionCounter == 1) {
                        SumUtils.info("Starting import for schedule %s%s with priority %f and number %d: %s",
                                schedule.debugName(), logBatchLines, getTaskPriority(), getTaskNumber(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                    } else {
                        SumUtils.info("Starting %d import attempt for schedule %s%s with priority %f and number %d: %s",
                                executionCounter, schedule.debugName(), logBatchLines, getTaskPriority(),
                                getTaskNumber(), ThreadPoolUtils.getPoolStatus(getExecutor()));
                    }

                    VccObjectsInfo vccObjectInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
                    // The first attempt stores the partition's DBInfo; later batches compare it
                    // with the current one and follow importBatchChangedDatabaseHandling when it
                    // differs.
                    if (info.dbInfo == null) {
                        info.dbInfo = vccObjectInfo.dbInfo;
                    } else if (!info.dbInfo.equals(vccObjectInfo.dbInfo)) {
                        // Database info for partition has been changed (possible reasons: GR, MM, etc.)
                        String fmtStr = "Schedule %s DBInfo has been changed: previous %s: new: %s. (Possible reasons: GR, MM, etc.)";
                        SumPropertiesClasses.ChangedDatabaseHandlingMode cdhMode = SumProperties.importBatchChangedDatabaseHandling.get();
                        switch (cdhMode) {
                            case USE_OLD:
                                SumUtils.warn(fmtStr + " Will use the previous one to prevent data inconsistency and replication crashes.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                // USE_OLD keeps info.dbInfo; the copy built with the previous
                                // DBInfo serves the log line below.
                                vccObjectInfo = new VccObjectsInfo(info.dbInfo, vccObjectInfo.partitionId, vccObjectInfo.partitionName, vccObjectInfo.domainId, vccObjectInfo.domainName, vccObjectInfo.domainHostId, vccObjectInfo.domainHostName, vccObjectInfo.partitionFlags);
                                break;
                            case USE_NEW:
                                SumUtils.warn(fmtStr + " Will use the new one.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                info.dbInfo = vccObjectInfo.dbInfo;
                                break;
                            case ABORT:
                                SumUtils.warn(fmtStr + " Task will be abandoned.", schedule.debugName(), info.dbInfo, vccObjectInfo.dbInfo);
                                schedulesManager.finalStage(info.rd.abandoned());
                                return;
                            default:
                                throw ExceptionUtils.unknownEnumValue(cdhMode);
                        }
                    }
                    SumUtils.info("VccObjectsInfo for schedule %1$s: %2$s; DB recipient: %3$s", schedule.debugName(), vccObjectInfo, info.getTasksCaptions(true, false));

                    schedulesManager.newStage(info, SumStatus.IMPORT_PREPARE);

                    // Too many active imports delays this one; e.g. a limit of 2 with 2 active
                    // imports found requeues it with PARALLEL_LIMIT.
                    Map<Long, SumStatus> prioritizedActiveImports = SumDBUtils.getPrioritizedActiveImports(schedule, info.dbInfo);
                    int simultaneousImportsAllowed = SumProperties.simultaneousImportThreadsPerPartition.get();
                    if (simultaneousImportsAllowed <= prioritizedActiveImports.size()) {
                        SumUtils.info(
                                "Delaying schedule %s import: %d simultaneous imports per partition are allowed,"
                                        + " now there are %d active imports: %s",
                                schedule.debugName(),
                                simultaneousImportsAllowed,
                                prioritizedActiveImports.size(),
                                prioritizedActiveImports
                        );
                        reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.PARALLEL_LIMIT);
                        restart = true;
                        return;
                    }

                    // A failed database state check marks the schedule failed and ends it with an
                    // import error.
                    CustomerDbChecker dbChecker = new CustomerDbChecker(info.dbInfo);
                    try {
                        dbChecker.checkDbState(info.task.getType(), info.getImportObjectIds());
                    } catch (CustomerDbChecker.DbCheckException e) {
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        SumUtils.error("Error preparing import for %1$s: DB state check failure", e, schedule.debugName());
                        throw new ScheduleInterruptedException(info, "error preparing import");
                    }

                    // Applies the SUM procedures to the database once; a failure throws
                    // DbUpdateFailedException, which the outer catch turns into an internal import
                    // error.
                    updateStoredProcedures(info.dbInfo);

                    // The handling mode is chosen on the first attempt and kept for later batches.
                    if (info.importHandling == null) {
                        // set only on first stage of import
                        info.importHandling = chooseImportHandling(info.schedule.getType(), info.task, info.approxRecordsCount);
                    }

                    SumImportProcessor importProcessor = new SumImportProcessor(info, schedule.getUserId(), schedule.getType().isScheduled());

                    schedulesManager.newStage(info, SumStatus.IMPORT);

                    // execute processing
                    SumUtils.debug("Starting %1$s import processing", info.schedule.debugName());

                    // The notificator is told whether handling is JAVA; allStarted and allEnded
                    // bracket the import even when it fails.
                    CoreHostNotificator notificator = new CoreHostNotificator(
                            info.dbInfo, partitionId, info.task, importProcessor.getUsedCrmTypes(), info.importHandling == ScheduleInfo.ImportHandling.JAVA
                    );

                    try {
                        notificator.allStarted();

                        // Only the first batch creates the temp table and loads data, by id or
                        // from the file; later batches work on what was loaded. Disposition
                        // imports also receive the partition's disposition names.
                        if (info.isFirstTimeBatch()) {
                            info.timeStats.taskStart("IMPORT@load");

                            importProcessor.createTempTable();

                            if (info.importById) {
                                importProcessor.loadIdData();
                            } else {
                                Set<String> dispNames;
                                if (info.task.getType() == SumAppClasses.SumImportType.DISPOSITIONS) {
                                    dispNames = sumObjectsCache.getDispositionNames(partitionId);
                                } else {
                                    dispNames = new HashSet<>();
                                }
                                importProcessor.loadData(dispNames, sumObjectsCache.getCrmFieldInfos(partitionId));
                            }

                            info.timeStats.taskEnd("IMPORT@load");
                        }

                        SumUtils.ImportResults results = importProcessor.execute(info.timeStats);

                        // No result means the task has no target objects, which ends the schedule
                        // as interrupted.
                        if (results.isEmpty()) {
                            throw new ScheduleInterruptedException(info, "task for file '%1$s' has no associated objects to import data to", info.task.getFileName());
                        }

                        boolean hasErrors = false;
                        StringBuilder executionResults = new StringBuilder();
                        ImportResult lastImportResult = null;
                        // Keeps the first result of the most severe state: ERROR or SKIPPED over
                        // HAS_PROBLEMS over ALL_OK; [ALL_OK a, HAS_PROBLEMS b, ERROR c, ERROR d]
                        // keeps c.
                        for (ImportResult result : results.values()) {
                            if (lastImportResult == null) {
                                lastImportResult = result;
                            }
                            String objectName = info.getObjectCaption(false, false);
                            String msg = "";
                            switch (result.state) {
                                case ALL_OK:
                                    msg = "import completed without DB import warnings";
                                    break;
                                case HAS_PROBLEMS:
                                    info.hasImportWarnings = true;
                                    msg = "import completed with DB import warnings";
                                    if (ImportResult.ImportState.ALL_OK == lastImportResult.state) {
                                        lastImportResult = result;
                                    }
                                    break;
                                case ERROR:
                                case SKIPPED:
                                    hasErrors = true;
                                    msg = result.message;
                                    String errorMsgFormat = ImportResult.ImportState.ERROR == result.state
                                            ? "Error importing %1$s to %2$s: %3$s"
                                            : "%1$s hasn't been imported to %2$s: %3$s";
                                    SumUtils.error(errorMsgFormat, info.schedule.debugName(), objectName, msg);
                                    if (ImportResult.ImportState.ALL_OK == lastImportResult.state || ImportResult.ImportState.HAS_PROBLEMS == lastImportResult.state) {
                                        lastImportResult = result;
                                    }
                                    break;
                                default:
                                    throw ExceptionUtils.unknownEnumValue(result.state);
                            }
                            executionResults.append(String.format("%1$s %2$s", objectName, msg));
                        }
                        // store results
                        if (hasErrors) {
                            // Any error fails the schedule; otherwise it is COMPLETED when every
                            // batch is done and PARTIALLY_COMPLETED when more remain.
                            info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        } else {
                            info.scheduleState = info.isBatchImportCompleted() ? ScheduleInfo.ScheduleState.COMPLETED : ScheduleInfo.ScheduleState.PARTIALLY_COMPLETED;
                        }
                        // Errors give IMPORT_ERROR; warnings from this or any earlier batch give
                        // SUCCESS; otherwise EXCELLENT.
                        SumResourceData.Result rdResult;
                        if (hasErrors) {
                            rdResult = SumResourceData.Result.IMPORT_ERROR;
                        } else if (info.hasImportWarnings) {
                            rdResult = SumResourceData.Result.SUCCESS;
                        } else {
                            rdResult = SumResourceData.Result.EXCELLENT;
                        }
                        info.status = new SumResourceData(rdResult, executionResults.toString());
                        // Statistics gathered by an earlier batch are copied into the new result
                        // when it lacks them.
                        if (info.importResult != null && info.importResult.areNecessaryStatsCollected && !lastImportResult.areNecessaryStatsCollected) {
                            lastImportResult.copyStatsFrom(info.importResult);
                        }
                        info.importResult = lastImportResult;

                    } catch (ScheduleInterruptedException e) {
                        // Import failures mark the schedule failed; other exceptions are wrapped
                        // into ScheduleInterruptedException with a message naming the file.
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        throw e;
                    } catch (SumImportUtils.SumImportException e) {
                        SumUtils.error("error loading data", e, new Object[0]);
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        String msg = e.getMessage();
                        throw new ScheduleInterruptedException(info, StrUtils.isEmpty(msg) ? "error loading data" : msg);
                    } catch (Exception e) {
                        SumUtils.error("Error executing import %1$s", e, info.schedule.debugName());
                        info.scheduleState = ScheduleInfo.ScheduleState.FAILURE;
                        throw new ScheduleInterruptedException(info, "error importing data from file '%1$s'. Process stopped", info.task.getFileName());
                    } finally {
                        // Runs on every path, matching allStarted above.
                        notificator.allEnded();
                    }

                    // Completed and failed both count as finished; only PARTIALLY_COMPLETED leads
                    // to another batch.
                    boolean allImported = (ScheduleInfo.ScheduleState.COMPLETED == info.scheduleState) || (ScheduleInfo.ScheduleState.FAILURE == info.scheduleState);
                    boolean isFailure = ScheduleInfo.ScheduleState.FAILURE == info.scheduleState;
                    SumImportProcessor.ResultIds resultIds = importProcessor.getResultIds();
                    // On success the core host is told the added, updated and deleted ids; the
                    // list id is 0 for imports that are not call-list imports.
                    if (!isFailure && resultIds != null) {
                        long listId = info.task.getType() == SumAppClasses.SumImportType.CALL_LIST ? info.task.getCallListId() : 0L;
                        info.timeStats.taskStart("FINAL@notifyCs");
                        notificator.extraCrmRecordsNotification(listId, resultIds.added, resultIds.updated, resultIds.deleted);
                        info.timeStats.taskEnd("FINAL@notifyCs");
                    }

                    // E.g. a success with warnings gives "successfully with DB import issues".
                    String errorsMsg = !isFailure ? "successfully" : "internal import failure";
                    if (!isFailure) {
                        errorsMsg += !info.hasImportWarnings ? " without DB import issues" : " with DB import issues";
                    }
                    if (allImported) {
                        SumUtils.info(
                                "Import for schedule %1$s is completed %2$s (is batch: %3$b, lines: %4$d).",
                                schedule.debugName(),
                                errorsMsg,
                                info.isMultiBatch,
                                info.loadResult.linesCount
                        );

                        // A finished schedule gets its final stage as success or import error.
                        schedulesManager.finalStage(
                                !isFailure
                                        ? info.rd.success(errorsMsg, info.hasImportWarnings)
                                        : info.rd.importError(errorsMsg)
                        );
                    } else {
                        SumUtils.info(
                                "Import for schedule %1$s is completed PARTIALLY %2$s (is batch: %3$b, batch progress: %4$d/%5$d). Going to re-queue not completed tasks",
                                schedule.debugName(),
                                errorsMsg,
                                info.isMultiBatch,
                                info.batchImportedLinesCount,
                                info.loadResult.linesCount
                        );
                        // Remaining lines are handled by a copy queued with reason BATCH.
                        reexec(schedulesManager, SumPropertiesClasses.ImportReexecutionReason.BATCH);
                        restart = true;
                    }
                } catch (ScheduleCancelledException e) {
                    // Each exception type gives its own final result: cancelled, import error or
                    // internal import error.
                    SumUtils.info("Schedule %1$s is cancelled by user", getSchedule().debugName());
                    // do not process further
                    schedulesManager.finalStage(info.rd.cancelled());
                } catch (ScheduleInterruptedException e) {
                    SumUtils.error("Schedule %1$s is interrupted on import stage", e, getSchedule().debugName());
                    schedulesManager.finalStage(info.rd.importError(e));
                } catch (Exception e) {
                    SumUtils.error("Unexpected exception on schedule %1$s import", e, getSchedule().debugName());
                    schedulesManager.finalStage(info.rd.internalImportError(e));
                }
            } finally {
                // Logs whether another attempt is expected.
                if (!restart) {
                    SumUtils.info("Finished import for schedule %1$s%2$s", getSchedule().debugName(), logBatchLines);
                } else {
                    SumUtils.info(
                            "Finished %3$d import attempt for schedule %1$s%2$s. Another one is expected.",
                            getSchedule().debugName(), logBatchLines, executionCounter);
                }
            }
        }

		private void reexec(SchedulesManager schedulesManager, SumPropertiesClasses.ImportReexecutionReason reexecReason) 
		throws ScheduleInterruptedException {
			// Marks IMPORT_WAIT and submits a copy with the counter incremented to the standard
			// pool, whichever pool ran this thread.
			schedulesManager.newStage(getScheduleInfo(), SumStatus.IMPORT_WAIT);
			execImportTask(createACopy(reexecReason));
		}
		
		private boolean canServePartition(long partitionId) {
			// True only if this host is among the SUMs configured for the partition's domain host.
			Set<Long> sumsForPartition = getSumsForPartition(partitionId);
			return sumsForPartition.contains(myHostId);
		}
		
		
		private ScheduleInfo.ImportHandling chooseImportHandling(ScheduleType scheduleType, SumAppClasses.SumTask task, Integer recordsCount) { 
			// STANDARD_DB is chosen when the count is unknown, when fast imports are limited to
			// ImmediateWS schedules and this is another type, when the count is above
			// importFastTableMaxRecords, or for DNC tasks.
			if (recordsCount == null) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (SumProperties.importFastImmediatesOnly.get() && scheduleType != ScheduleType.ImmediateWS) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (recordsCount > SumProperties.importFastTableMaxRecords.get()) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (task.getType() == SumAppClasses.SumImportType.DNC) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			
			// Any of the listed all-records modes also forces STANDARD_DB; e.g. an immediate task
			// of 50 records without those modes gets JAVA.
			boolean javaHandlingAllowed = true;
			javaHandlingAllowed = javaHandlingAllowed && task.getCrmDelMode() != SumAppClasses.CrmDelMode.ALL && task.getCrmDelMode() != SumAppClasses.CrmDelMode.EXCEPT_FIRST;
			javaHandlingAllowed = javaHandlingAllowed && task.getCrmUpdMode() != SumAppClasses.CrmUpdMode.ALL;
			javaHandlingAllowed = javaHandlingAllowed && task.getListAddMode() != SumAppClasses.ListAddMode.ALL;
			javaHandlingAllowed = javaHandlingAllowed && task.getListDelMode() != SumAppClasses.ListDelMode.EXCEPT_FIRST;
			javaHandlingAllowed = javaHandlingAllowed && task.getDispUpdMode() != SumAppClasses.DispUpdMode.ALL;
			
			return javaHandlingAllowed ? ScheduleInfo.ImportHandling.JAVA : ScheduleInfo.ImportHandling.STANDARD_DB;
		}
		
		
		private void updateStoredProcedures(DBInfo dbInfo) 
		throws DbUpdateFailedException {
			// A null DBInfo is logged as the main DB; the set contains check works for null too.
			String dbiName = dbInfo == null ? "Main DB" : dbInfo.toLogString();
			
			// this works for local DB when dbInfo == null
			if (updatedDbList.contains(dbInfo)) {
				SumUtils.debug("SUM SQL procedures in " + dbiName + " already updated");
				return;
			}
			
			// The connection is closed in the finally block whether or not the update succeeded.
			Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
			try {
				SumUtils.info("Updating SUM SQL procedures in " + dbiName + "...");
				EJBUtils.updateDDLStatements(conn, uploadDDLStatements);
				SumUtils.info("SUM SQL procedures in " + dbiName + " have been successfully updated.");
			}
			catch (Exception e) {
				SumUtils.error("Unable to update SUM SQL procedures in " + dbiName, e, new Object[0]);
				throw new DbUpdateFailedException(dbInfo, e);
			}
			finally {
				SqlUtil.close(conn);
			}
			
			// Only a successful update is recorded, so a failed database is tried again on its
			// next import.
			updatedDbList.add(dbInfo);
		}
    } 
	
	
	private static class DbUpdateFailedException extends Exception {

		/**
		 * Checked exception whose message names the database, or the main DB when dbInfo is null.
		 */
		public DbUpdateFailedException(DBInfo dbInfo, Throwable cause) {
			super("Unable to update " + (dbInfo == null ? "Main DB" : dbInfo.toLogString()), cause);
		}
	}
	
	
	
	/**
	 * Give the command to suspend/unsuspend particular lists for update processing
	 * @param listId id of the call list to be suspended/unsuspended
	 * @param suspended true to suspend and false to unsuspend
	 * @return true if the requested state is currently assigned for the list
	 */
	@MBeanOperation(description="add or remove call list id to the list of suspended for update", impactType=MBeanOperation.ImpactType.ACTION)
	public boolean setSuspendList(@MBeanParameter(name="listId", description="id of the call list to be suspended/unsuspended") long listId, 
			@MBeanParameter(name="suspended", description="true to suspend and false to unsuspend") boolean suspended) 
	{
		// Not logged as an interface call; only the regulator's answer is logged.
		String method = "setSuspendList"; Object[] params = new Object[] {listId, suspended};
		
		return logAndReturn(
				"setSuspendList", 
				interactionRegulator.regulateList(listId, suspended), 
				params);
	}

	/**
	 * Returns a list of call lists which are currently suspended for update processing
	 * @return set of call list IDs
	 */
	@MBeanOperation(description="returns a list of suspended, for update, call lists ids", impactType=MBeanOperation.ImpactType.INFO)
	public Set getSuspendedLists() {
		// Returns the regulator's set of list ids, logged on the way out.
		String method = "getSuspendedLists"; Object[] params = new Object[] {};
		
		return logAndReturn(
				"getSuspendedLists", 
				interactionRegulator.getSuspendedLists(), 
				params);
	}
	
	
	/**
	 * Give the commend for particular sub-domain to suspend/unsuspend processing of the following:
	 * <ul>
	 * <li>(JMS triggered) schedules (no matter what type they are - timed or delta or real-time)
	 * <li>real-time imports
	 * <li>status notifications from Scheduler Task class
	 * </ul>
	 * 
	 * Note that the implementation of the task is also dependent on other properties
	 * 
	 * @param domainId id of the domain
	 * @param suspended true to suspend operations and false otherwise
	 * @return true if the requested state is currently assigned for the domain
	 */
	@Override
	@MBeanOperation(description="suspends/unsuspends particular domains (partitions) for processing their call list or status notification", impactType=MBeanOperation.ImpactType.ACTION)
	public boolean setSuspendDomain(@MBeanParameter(name="domainId", description="id of the domain") long domainId, 
			@MBeanParameter(name="suspended", description="true to suspend operations and false otherwise") boolean suspended) 
	{
		String method = "setSuspendDomain";
		
		// The domain is mapped to its partition, which is what the regulator suspends.
		long partitionId = vccObjectsInfoCache.partitionIdByDomainId(domainId);
		
		Object[] params = new Object[] {domainId, partitionId, suspended}; 
		
		boolean result = interactionRegulator.regulatePartition(partitionId, suspended);
		
		// Recovery runs for suspension when suspendDomainRecoversSchedules is set and for
		// unsuspension when unsuspendDomainRecoversSchedules is set; && binds tighter than ||.
		if (suspended && SumProperties.suspendDomainRecoversSchedules.get() ||
				!suspended && SumProperties.unsuspendDomainRecoversSchedules.get()) {
			doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
		}

		return logAndReturn(
				"setSuspendDomain", 
				result, 
				params);
	}
	
	@Override
	@MBeanOperation(description="Execute immediate (AKA one-line) task asynchronously", impactType=MBeanOperation.ImpactType.ACTION)
	public String executeAsyncImmediateTask(
			@MBeanParameter(name="partitionId", description="target partition ID") 			Long partitionId,
			@MBeanParameter(name="userId", description="target user ID") 					Long userId,  
			@MBeanParameter(name="task", description="Task to execute") 					SumAppClasses.SumTask task, 
			@MBeanParameter(name="importData", description="Data to import") 				String[][] importData)
	throws IncorrectImportDataException, InternalImportException 
	{
		String method = "executeAsyncImmediateTask";
		// A new negative virtual id per call; the schedule name is built from the ImmediateWS type
		// and that id.
		long scheduleId = generateVirtualId();
		String scheduleName = ScheduleType.ImmediateWS + "/" + scheduleId;
		// The full parameters, import data included, go to the call log; the result log leaves the
		// data out.
		Object[] params = new Object[] {partitionId, userId, scheduleName, task, Arrays.deepToString(importData)};
		Object[] params2 = new Object[] {partitionId, userId, scheduleName, task};

		logInterfaceCall(method, params);

		ExecuteImmediateTaskResult result = null;
		
		// Returns the import identifier at once; the caller polls wsIsScheduleRunning and
		// wsGetScheduleResult, and the stored entry stays until deactivation.
		result = doExecuteImmediateTask(partitionId, userId, scheduleId, task, importData);
						
		return logAndReturn(method, result.importId, params2);
		
	}
	
	@Override
	@MBeanOperation(description="Execute immediate (AKA one-line) task", impactType=MBeanOperation.ImpactType.ACTION)
	public ImportResult executeImmediateTask(
			@MBeanParameter(name="partitionId", description="target partition ID") 			Long partitionId,
			@MBeanParameter(name="userId", description="target user ID") 					Long userId,  
			@MBeanParameter(name="task", description="Task to execute") 					SumAppClasses.SumTask task, 
			@MBeanParameter(name="importData", description="Data to import") 				String[][] importData)
	throws IncorrectImportDataException, InternalImportException, ImportCancelledException 
	{
		String method = "executeImmediateTask";
		// Same setup as the async form, but waits for the import and removes its stored result
		// afterwards.
		long scheduleId = generateVirtualId();
		String scheduleName = ScheduleType.ImmediateWS + "/" + scheduleId;
		Object[] params = new Object[] {partitionId, userId, scheduleName, task, Arrays.deepToString(importData)};
		Object[] params2 = new Object[] {partitionId, userId, scheduleName, task};

		logInterfaceCall(method, params);

		ExecuteImmediateTaskResult result = null;
		
		SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
		
		try {
			result = doExecuteImmediateTask(partitionId, userId, scheduleId, task, importData);
			
			// Polls every immediateScheduleRefreshTimeout while the status is not INACTIVE and
			// either the deadline has not passed or the import is in the IMPORT stage, so a
			// running import is waited for beyond the deadline.
			long sleepTimeout = SumProperties.immediateScheduleRefreshTimeout.get();
			long lastTimeToWait = System.currentTimeMillis() + SumProperties.immediateScheduleMaxTimeToWait.get();
			int waitNumber = 0;				
			
			while (result.schedule.getStatus() != SumStatus.INACTIVE.code() && 
					(System.currentTimeMillis() <= lastTimeToWait || result.schedule.getStatus() == SumStatus.IMPORT.code())) 
			{
				waitNumber++;
				SumUtils.debug("Wait for %d msec for immediate schedule %s import completion (#%d)", sleepTimeout, result.schedule.debugName(), waitNumber);
				waitForImmediateSchedule(sleepTimeout, false);
			}								
			
			// After the deadline a schedule still not INACTIVE, e.g. still in IMPORT_WAIT, is
			// marked for interruption and the caller gets ImportCancelledException.
			if (result.schedule.getStatus() != SumStatus.INACTIVE.code()) {
				SumUtils.warn("Import of immediate schedule %s is interrupted because timeout (%d msec) is exceeded", result.schedule.debugName(), SumProperties.immediateScheduleMaxTimeToWait.get());
				schedulesManager.markScheduleToInterrupt(result.schedule.getId());
				throw new ImportCancelledException("Import is interrupted because timeout is exceeded");
			}
			
			// The result is read from storage before the finally block removes it.
			ImportResult importResult = scheduleInfoStorage.getImportResult(result.importId);

			return logAndReturn(method, importResult, params2);
		}
		finally {
			// Removes the stored entry so synchronous results do not pile up; result is null only
			// if doExecuteImmediateTask threw.
			if (result != null) {
				scheduleInfoStorage.remove(result.importId);
			}
		}
	}
	

	// Pairs the virtual schedule with the identifier its ScheduleInfo is stored under.
	private static class ExecuteImmediateTaskResult {
		
		/** schedule to execute */
		public final SumAppClasses.SumSchedule schedule;
		
		/** import ID */
		public final String importId;
		
		public ExecuteImmediateTaskResult(SumAppClasses.SumSchedule schedule, String importId) {
			this.schedule = schedule;
			this.importId = importId;
		}
	}
	
	
	// Starts at 0 and counts down, so the first id is -1 and later ones -2, -3 and so on.
	private final AtomicLong virtualIdFactory = new AtomicLong(0);
	
	/*
	 * Returns a new negative ID for a virtual (immediate) schedule
	 */
	private long generateVirtualId() {
		return virtualIdFactory.decrementAndGet();
	}
	
	private ExecuteImmediateTaskResult doExecuteImmediateTask(long partitionId, Long userId, long scheduleId, SumAppClasses.SumTask task, String[][] importData)
	throws IncorrectImportDataException, InternalImportException 
	{
		// Refuses work while inactive, before anything is created.
		if (!isActive) {
			throw new IllegalStateException("SUM is not active");
		}
		
		// The schedule exists only in memory: negative id, no next run time, type ImmediateWS.
		SumAppClasses.SumSchedule schedule = new SumAppClasses.SumSchedule();
		schedule.setId(Long.valueOf(scheduleId));
		schedule.setTask(task);
		schedule.setName("Immediate update");
		schedule.setPartitionId(partitionId);
		schedule.setUserId(userId);
		schedule.setNextRunTime(null);
		schedule.setType(ScheduleType.ImmediateWS);
		
		String fastImportData = null;		
		
		try {			
			SumUtils.debug("Saving %s importData to the memory stream", schedule.debugName());
			// The rows become CSV text kept in memory; bad data gives IncorrectImportDataException
			// and any other failure InternalImportException.
			fastImportData = SumUtils.dataToCsv(importData);
		}
		catch (SharedUtils.DataExportException e) {
			SumUtils.error("unable to process the import data for %s: %s", e, schedule.debugName(), e);
			throw new IncorrectImportDataException("Unable to execute the " + schedule.debugName() + " import due to invalid import data: " + e.getMessage());
		}
		catch (Exception e) {
			SumUtils.error("unable to process the import data for %s: %s", e, schedule.debugName(), e);
			throw new InternalImportException("Unable to execute the " + schedule.debugName() + " import: internal error");
		}
		
		ScheduleInfo data = new ScheduleInfo(schedule, sumObjectsCache.getTaskObjectNamesCache(partitionId));
		data.fastImportData = fastImportData;
		data.fileSuccess = true;
		// One record per row; e.g. 3 rows with an average field length of 20 and 4 fields give a
		// file size of 240.
		data.approxRecordsCount = importData.length;
		
		int fieldsCount = task.getAuxEntity().getFieldsList().size();
		int avgFieldLength = SumProperties.importFastAverageFieldValueLength.get();
		data.fileSize = (long)data.approxRecordsCount * avgFieldLength * fieldsCount;
		
		SumUtils.info("%s import records count is exactly %d", schedule.debugName(), data.approxRecordsCount);
		
		SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
		
		try {
			// The full check runs, so the task needs between one and maxKeyFieldsCount key fields.
			checkSchedule(data);
			ImportThread imp = new ImportThread(data, 10000); // raised task priority for the immediate import
			
			schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
			
			SumPropertiesClasses.ImportExecType execType;
			
			// Disposition tasks use the configured importFastDispExecutionType; all other tasks
			// use IMMEDIATE.
			switch (task.getType()) {
				case DISPOSITIONS:
					execType = SumProperties.importFastDispExecutionType.get();
					break;
					
				default:
					execType = SumPropertiesClasses.ImportExecType.IMMEDIATE;
			}
			
			SumUtils.info("Adding %2$s import task for immediate schedule %1$s", schedule.debugName(), execType);

			// Each execution type has its own submit method; a false return means the schedule was
			// already finalized there, so only the exception is thrown here.
			switch (execType) {
				case STANDARD: 
					if (!execImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				case IMMEDIATE: 
					if (!execImmediateImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				case FAST_DISP:
					if (!execFastDispImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				default:
					throw new InternalImportException("Internal error");				
			}			
			
			// The data is written to a file only after submission, when
			// importFastDumpImportDataToFile is set.
			if (SumProperties.importFastDumpImportDataToFile.get()) {
				SumUtils.saveDataToFile(fastImportData, SumUtils.formLocalFileName("IMMEDIATE", schedule));				
			}
		}
		catch (InternalImportException e) {
			// Rethrown as is, so the generic catch below does not finalize the schedule a second
			// time.
			throw e;
		}
		catch (ScheduleCancelledException e) {
			SumUtils.error("Immediate schedule %1$s is cancelled but it's impossible", schedule.debugName());
			schedulesManager.finalStage(data.rd.cancelled());
			throw new InternalImportException("Internal error");
		}
		catch (ScheduleCheckFailedException e) {
			SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), schedule.debugName());
			schedulesManager.finalStage(data.rd.configError(e));
			throw new IncorrectImportDataException("Check is failed: " + e.getMessage());
		}
		catch (ScheduleInterruptedException e) {
			SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
			schedulesManager.finalStage(data.rd.internalImportError(e));
			throw new InternalImportException("Import is interrupted");
		}
		catch (Exception e) {
			SumUtils.error("Unexpected exception", e);
			schedulesManager.finalStage(data.rd.internalError(e));
			throw new InternalImportException("Internal error");
		}

		// Stored after submission, so the import may already have finished when the identifier is
		// returned.
		String importId = scheduleInfoStorage.add(data);
		
		return new ExecuteImmediateTaskResult(schedule, importId);
	}
	
	private static void waitForImmediateSchedule(long sleepTimeout, boolean silent) throws InternalImportException {
		try {
			// On interrupt the flag is restored; unless silent, InternalImportException is thrown.
			Thread.sleep(sleepTimeout);
		}
		catch (InterruptedException e) {
			SumUtils.warn("Immediate schedule %s import wait interrupted, aborting");
			Thread.currentThread().interrupt();
			if (!silent) {
				throw new InternalImportException("Internal error");
			}
		}		
	}
	
	private ScheduleInfo realtimeScheduleInitCheck(SumAppClasses.SumSchedule schedule, CheckFlags... checkFlags) 
	throws ScheduleCheckFailedException 
	{
		// Checks run in order: schedule present, id set, status INACTIVE, type set and real-time,
		// schedule allowed in local mode, service active; the first failure throws
		// ScheduleCheckFailedException.
		if (schedule == null) {
			throw new ScheduleCheckFailedException(null, "Schedule to execute is null");
		}
		if (schedule.getId() == null) {
			throw new ScheduleCheckFailedException(null, "Can't execute schedule %1$s with unassigned id (NULL)", schedule.debugName());
		}
		if (schedule.getStatus() != SumStatus.INACTIVE.code()) {
			throw new ScheduleCheckFailedException(null, "Can't execute schedule %1$s with active status (%2$s)", schedule.debugName(), schedule.getStatus()); 
		}
		if (schedule.getType() == null) {
			throw new ScheduleCheckFailedException(null, "Can't process schedule %1$s when it has no type assigned", schedule.debugName());
		}
		if (!schedule.getType().isRealtime()) {
			throw new ScheduleCheckFailedException(null, "Can't process schedule %1$s as real-time when it has %2$s type", schedule.debugName(), schedule.getType());
		}
		if (!shouldRunASchedule(schedule, true)) {
			throw new ScheduleCheckFailedException(null, "Schedule is disabled");
		}
		if (!isActive) {
			throw new ScheduleCheckFailedException(null, "SUM is not active");
		}
		
		ScheduleInfo result = new ScheduleInfo(schedule, sumObjectsCache.getTaskObjectNamesCache(schedule.getPartitionId()));
		
		// The partition and mapping checks come last, with checkFlags passed through.
		checkSchedule(result, checkFlags);
		
		return result;
	}
	
	protected void saveUploadFileReference(UploadFile uploadFile) {
		// Holds a reference from the uploader's construction until execute's finally removes it.
		uploadFileReferencesLock.lock();
		try {
			uploadFileReferences.add(uploadFile);
		}
		finally {
			uploadFileReferencesLock.unlock();
		}
	}

	protected void removeUploadFileReference(UploadFile uploadFile) {
		uploadFileReferencesLock.lock();
		try {
			uploadFileReferences.remove(uploadFile);
		}
		finally {
			uploadFileReferencesLock.unlock();
		}
	}
	
	// Shared logger for all uploaders, returned by getLogger.
	private static final Logger UPLOADER_JBOSS_LOGGER = Logger.getLogger(SumUtils.getLoggerString(RealtimeUploader.class));

  // Upload object for a real-time schedule. Its execute reads the file at the name
  // generateFilename returns as the schedule's local file, estimates its records and queues the
  // import on the standard pool.
  public class RealtimeUploader extends AbstractUploadFile {
    private static final long serialVersionUID = 2L;

    private final ScheduleInfo data;
    private final Long partitionId;
    private final String sumFilename;

    public RealtimeUploader(ScheduleInfo data, String socketType) throws RemoteException {
      super(socketType);
      this.data = data;
      this.partitionId = data.schedule.getPartitionId();
      // The file name is built from "REALTIME" and the schedule.
      this.sumFilename = SumUtils.formLocalFileName("REALTIME", data.schedule);
      // Registered while still being constructed; execute's finally removes the registration.
      saveUploadFileReference(this);// now we save the reference to this class
    }

    @Override
    protected Logger getLogger() {
      return UPLOADER_JBOSS_LOGGER;
    }

    @Override
    protected String generateFilename() {
      return sumFilename;
    }

    @Override
    protected Long getPartitionId() {
      return partitionId;
    }

    @Override
    public String execute() {
      // Refuses to run while inactive, before any stage is set.
      if (!isActive) throw new IllegalStateException("SUM is not active");
      SumAppClasses.SumSchedule schedule = data.schedule;
      SumUtils.info("Starting execution of schedule "
          + getScheduleState(schedule));
      ImportThread imp = null;
      SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());
      try {
        schedulesManager.newStage(data, SumStatus.FILE_PROCESS);
        data.localFileName = sumFilename;
        // Fills the size and record estimates from the uploaded file, as for a downloaded one.
        processTaskFile(data);
        if (!data.fileSuccess)
          throw new ScheduleInterruptedException(data, data.fileFailMsg);
        SumUtils.debug("Initializing import thread for real-time schedule %1$s", schedule.debugName());
        imp = new ImportThread(data, SumProperties.importPriorityRealtime.get());
        SumUtils.info("File task for real-time schedule %1$s completed. Adding import task.", schedule.debugName());
        schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
        // Returns the identifier whatever execImportTask reports; a rejected import was already
        // finalized there.
        execImportTask(imp);
        return scheduleInfoStorage.add(data);
      } catch (ScheduleCancelledException e) {
        SumUtils.info("Schedule %1$s is cancelled by user", schedule.debugName());
        schedulesManager.finalStage(data.rd.cancelled());
      } catch (ScheduleCheckFailedException e) {
        SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), schedule.debugName());
        schedulesManager.finalStage(data.rd.configError(e));
      } catch (ScheduleInterruptedException e) {
        if (imp != null) {
          SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
          schedulesManager.finalStage(data.rd.internalImportError(e));
        } else {
          SumUtils.error("Schedule %1$s is interrupted on file stage", data.schedule.debugName());
          schedulesManager.finalStage(data.rd.fileError(e));
        }
      } catch (Exception e) {
        SumUtils.error("Unexpected exception", e);
        schedulesManager.finalStage(data.rd.internalError(e));
      } finally {
        removeUploadFileReference(this);// once job done or failed, there is no need to keep the reference to this class.
      }

      // Every failure path returns null instead of an identifier.
      return null;
    }

    /**
     * Serializes this uploader as its remote stub instead of the object itself.
     */
    private Object writeReplace() throws ObjectStreamException {
      // Java serialization calls writeReplace, so what is sent is the remote stub and not this
      // object.
      return getRemoteStub();
    }
  }

  @Override
  public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
    String csiDescriptorString = ToStringBuilder.reflectionToString(csiDescriptor);
    SumUtils.info("setCsiCallback(%s, %s, %s, %s)", invocation, componentName, haState, csiDescriptorString);
    try {
      switch (haState) {
        case ACTIVE:
          // Copied once, so a concurrent deactivation that nulls the field cannot empty it between
          // the check and the use.
          final PoolerExecutor<PoolerThread> pooler = poolerExec;
          if (pooler == null) {
            SumUtils.error("SUM is not active; HA state %s for %s is not applied", haState, csiDescriptorString);
            // Without a pooler the HA manager is told to try again.
            haHandle.response(invocation, AisStatus.ERR_TRY_AGAIN);
            break;
          }
          // The CSI name gives the domain and then the partition; cached info is dropped so it is
          // reloaded before the pooler starts serving the partition, and recovery follows if
          // csiCallBackRecoversSchedules is set.
          long partitionId = partIdByCsiName(csiDescriptor.csiName);
          removeFromObjectsInfoCache(partitionId);
          pooler.servePartition(partitionId);
          if (SumProperties.csiCallBackRecoversSchedules.get()) {
            doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
          }
          haHandle.response(invocation, AisStatus.OK);
          break;
        default:
          // Only ACTIVE is handled; other states are answered with ERR_INVALID_PARAM.
          SumUtils.error("Unsupported HA state %s for %s", haState, csiDescriptorString);
          haHandle.response(invocation, AisStatus.ERR_INVALID_PARAM);
          break;
      }
    } catch (AisException e) {
      SumUtils.error("Exception handling setCsiCallback() for %s", csiDescriptorString, e);
    }
  }

  @Override
  public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
    SumUtils.info("removeCsiCallback(%s, %s, %s, %s)", invocation, componentName, csiName, csiFlags);
    try {
      // Optional recovery runs first while the pooler still serves the partition; then the
      // partition is unserved, its cache dropped and OK returned.
      long partitionId = partIdByCsiName(csiName);
      if (SumProperties.removeCsiCallBackRecoversSchedules.get()) {
        doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
      }
      final PoolerExecutor<PoolerThread> pooler = poolerExec;
      if (pooler != null) {
        pooler.unservePartition(partitionId);
      }
      removeFromObjectsInfoCache(partitionId);
      haHandle.response(invocation, AisStatus.OK);
    } catch (AisException e) {
      SumUtils.error("Exception handling removeCsiCallback() for %s", csiName, e);
    }
  }

  private long partIdByCsiName(String csiName) {
    // The domain id comes from the CSI name; a failed partition lookup is logged and rethrown.
    long domainId = HaUtils.getDomainIdFromCsiName(csiName);
    try {
      return vccObjectsInfoCache.partitionIdByDomainId(domainId);
    } catch (EJBException e) {
      SumUtils.error("Unable to obtain partition id for domain id %s: %s", csiName, e.toString());
      throw e;
    }
  }

  private void removeFromObjectsInfoCache(long partitionId) {
    // Drops the partition from both caches under the DH write lock, so readers of the DH maps do
    // not run during the removal.
    try (AutoUnlock unused = dhManagementLock.autoWriteLock()) {
      vccObjectsInfoCache.removeByPartition(partitionId);
      sumObjectsCache.clearPartitionObjects(partitionId);
    }
  }

  private static void checkListsOfNumbers(String... strings) {
    for (String string : strings) {
      // Blank or null strings pass; others must be lists of numbers, or IllegalArgumentException
      // names the bad string.
      if (!StrUtils.isBlank(string) && !SumUtils.isListOfNumbers(string))
        throw new IllegalArgumentException("Invalid list of numbers string \"" + string + "\"");
    }
  }
// </editor-fold>
// SumScheduleProcessingThread class

    // </editor-fold>

}
