/*
 * Serves as the storage facade for NAS files on this host. Reads of files, prompts, recordings,
 * resources, transcripts and attachments go to a per-domain FileStorageManager, and replication
 * notifications become background tasks on one shared cached thread pool. Settings are read lazily
 * from VccConfigUtils into volatile fields and kept until refreshConfig1 clears them, which
 * happens at most once per configRefreshTimeout unless forced. NAS rows are cached from NASUtil,
 * remote NAS connections come from pools keyed by NAS id and interface, and file-service lookups
 * use per-domain REST client suppliers built from cloud service configuration. Long-running work
 * can be listed in the processes list for showProcesslist, and most remote entry points bump an
 * invocation counter reported through JMX.
 */
package com.syratec.storage.impl;

import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.cloudsvc.CloudServiceUnavailable;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.helper.CheckedSupplier;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.ivr.backup.impl.BackupCallbackImpl;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.services.file.api.rest.models.FileDownload;
import com.syratec.services.file.api.rest.models.FileInfo;
import com.syratec.services.file.api.rest.retrofit2.FileDetailsApi;
import com.syratec.services.file.api.rest.retrofit2.FileDownloadApi;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.NasType;
import com.syratec.storage.interfaces.FileServiceAttachment;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.storage.interfaces.FileStorageProcess;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;
import com.syratec.storage.interfaces.RecordingReplicationValue;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.VccConfigUtils;
import com.google.common.base.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

import retrofit2.Response;

/**
 * Service to store and retrieve files on network area storages.
 */
@VccService(name = FileStorageService.SERVICE_NAME, roles = {"ftp", "replicator"}, haAware = true, dependsOn = {"EJB", "HAManager", "Persistence"})
@MBean(objectName = FileStorageService.OBJECT_NAME, description = "Interface to store/retrive files from network area storages")
public class FileStorageService implements FileStorage {

    // Revision keyword, logged once by initializeService so the log shows which revision of this
    // class is running; nothing else in the class reads it.
    private static final String RCSID = "$Id$";

    // Used both as the @VccService name and to build OBJECT_NAME, so changing it renames the
    // service registration and the JMX object name together.
    public static final String SERVICE_NAME = "FileStorage";
    public static final String OBJECT_NAME = "five9.storage:service=" + SERVICE_NAME;
    // Path prefix handed to CloudServiceSupplierFactory for both the file-details and the
    // file-download REST clients in getFileServiceClients.
    private static final String FILE_SERVICE_PREFIX = "file-svc/";

    // Applied as both the connect and the read timeout of the HttpURLConnection in
    // getFileServiceFile, in milliseconds as those setters expect. The read timeout limits each
    // blocking read, not the whole download.
    private static final int FILE_SERVICE_DOWNLOAD_TIMEOUT = 30000;

    /**
     * JBoss Logger.
     */
    @Inject
    Logger log;

    /**
     * com.syratec.storage.impl.FileStorageService.databaseWatcherDomainRefreshDelayMs
     *
     * @see #getDatabaseWatcherDomainRefreshDelayMs()
     */
    public static final String DATABASE_WATCHER_DOMAIN_REFRESH_DELAY_MS_PROPERTY = "com.syratec.storage.impl.FileStorageService."
        + "databaseWatcherDomainRefreshDelayMs";

    // Default of one hour in milliseconds, used when the property is not set.
    public static final long DATABASE_WATCHER_DOMAIN_REFRESH_DELAY_MS_DEFAULT = 3600000L;

    // Null means the value has not been read yet. The getter fills it from configuration and
    // refreshConfig1 sets it back to null, so the next read picks up a changed property.
    private volatile Long databaseWatcherDomainRefreshDelayMs = null;

    /**
     * com.syratec.storage.impl.FileStorageService.databaseWatcherPortsPerThread
     *
     * @see #getDatabaseWatcherPortsPerThread()
     */
    public static final String DATABASE_WATCHER_PORTS_PER_THREAD_PROPERTY = "com.syratec.storage.impl.FileStorageService."
        + "databaseWatcherPortsPerThread";

    // Default used by getDatabaseWatcherPortsPerThread when the property is not set.
    public static final int DATABASE_WATCHER_PORTS_PER_THREAD_DEFAULT = 200;

    // refreshConfig1 does not reset this field, so once the getter has read it the value stays for
    // the life of this service instance.
    private volatile Integer databaseWatcherPortsPerThread = null;

    /**
     * com.syratec.storage.impl.FileStorageService.fileToCheckOnNas
     *
     * @see #getFileToCheckOnNas()
     */
    public static final String FILE_TO_CHECK_ON_NAS_PROPERTY = "com.syratec.storage.impl.FileStorageService.fileToCheckOnNas";

    // Default relative path that NAS connections built here receive as their check file, unless
    // the NAS carries the flag tested in isVerintNas.
    public static final String FILE_TO_CHECK_ON_NAS_PROPERTY_DEFAULT = "sys/1.wav";

    // Null means not yet read. The getter never stores null here, because it maps a missing value
    // to an empty string.
    private volatile String fileToCheckOnNas = null;

    /**
     * com.syratec.storage.impl.FileStorageService.fileToCheckOnVerintNas
     *
     * @see #getFileToCheckOnVerintNas()
     */
    public static final String FILE_TO_CHECK_ON_VERINT_NAS_PROPERTY = "com.syratec.storage.impl.FileStorageService.fileToCheckOnVerintNas";

    // Default is an empty string, so NASes carrying the flag tested in isVerintNas get an empty
    // check path unless the property is configured.
    public static final String FILE_TO_CHECK_ON_VERINT_NAS_PROPERTY_DEFAULT = "";

    private volatile String fileToCheckOnVerintNas = null;

    /**
     * com.syratec.storage.impl.FileStorageService.graceTimeoutMs
     *
     * @see #getGraceTimeoutMs()
     */
    public static final String GRACE_TIMEOUT_MS_PROPERTY = "com.syratec.storage.impl.FileStorageService.graceTimeoutMs";

    // Default of one hour in milliseconds, exposed through getGraceTimeoutMs as a JMX attribute
    // and re-read after each configuration refresh.
    public static final long GRACE_TIMEOUT_MS_DEFAULT = 3600000L;

    private volatile Long graceTimeoutMs = null;

    /**
     * com.syratec.storage.impl.FileStorageService.nasConnectionKeepAliveMs
     *
     * @see #getNasConnectionKeepAliveMs()
     */
    public static final String NAS_CONNECTION_KEEPALIVE_MS_PROPERTY = "com.syratec.storage.impl.FileStorageService.nasConnectionKeepAliveMs";

    // Passed to each NasConnectionPoolImpl when getConnectionPool creates it. Pools that already
    // exist keep the value they were built with, because refreshConfig1 does not rebuild pools.
    public static final long NAS_CONNECTION_KEEPALIVE_MS_DEFAULT = 20000L;

    private volatile Long nasConnectionKeepAliveMs = null;

    /**
     * com.syratec.storage.impl.FileStorageService.onFileSubmittedTransferAttempts
     *
     * @see #getOnFileSubmittedTransferAttempts()
     */
    public static final String ON_FILE_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY = "com.syratec.storage.impl.FileStorageService.onFileSubmittedTransferAttempts";

    // Default used when the property is unset. refreshConfig1 resets the cached value, so a
    // changed property is read again after the next refresh.
    public static final int ON_FILE_SUBMITTED_TRANSFER_ATTEMPTS_DEFAULT = 10000;

    private volatile Integer onFileSubmittedTransferAttempts = null;

    /**
     * com.syratec.storage.impl.FileStorageService.onFileReplicationMaxConcurrent
     *
     * @see #getOnFileReplicationMaxConcurrent()
     */
    public static final String ON_FILE_REPLICATION_MAX_CONCURRENT_PROPERTY = "com.syratec.storage.impl.FileStorageService.onFileReplicationMaxConcurrent";

    // Batch threshold in onFileReplication. A collection larger than this goes to a single
    // FileReplication1 task instead of one task per row.
    public static final int ON_FILE_REPLICATION_MAX_CONCURRENT_DEFAULT = 1000;

    private volatile Integer onFileReplicationMaxConcurrent = null;

    /**
     * com.syratec.storage.impl.FileStorageService.onRecordingSubmittedTransferAttempts
     *
     * @see #getOnRecordingSubmittedTransferAttempts()
     */
    public static final String ON_RECORDING_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY = "com.syratec.storage.impl.FileStorageService"
        + ".onRecordingSubmittedTransferAttempts";

    // Default used when the property is unset. Like the other attempt counts it is cached and
    // cleared by refreshConfig1.
    public static final int ON_RECORDING_SUBMITTED_TRANSFER_ATTEMPTS_DEFAULT = 100;

    private volatile Integer onRecordingSubmittedTransferAttempts = null;

    /**
     * com.syratec.storage.impl.FileStorageService.sleepBetweenTransferAttemptsMs * (number of hosts with role replicator)
     *
     * @see #getSleepBetweenTransferAttemptsMs()
     */
    public static final String SLEEP_BETWEEN_TRANSFER_ATTEMPTS_MS_PROPERTY = "com.syratec.storage.impl.FileStorageService.sleepBetweenTransferAttemptsMs";

    // Base delay in milliseconds. getSleepBetweenTransferAttemptsMs multiplies it by the number of
    // replicator hosts of this provider.
    public static final long SLEEP_BETWEEN_TRANSFER_ATTEMPTS_MS_DEFAULT = 60000L;

    private volatile Long sleepBetweenTransferAttemptsMs = null;

    /**
     * com.syratec.storage.FileStorageService.configRefreshTimeout
     *
     * @see #getConfigRefreshTimeout()
     */
    public static final String CONFIG_REFRESH_TIMEOUT_PROPERTY = "com.syratec.storage.FileStorageService.configRefreshTimeout";

    // One hour in milliseconds by default. It sets the minimum spacing between non-forced
    // refreshes in refreshConfig1, and getConnectionPool also pushes it into every pool it
    // returns.
    public static final long CONFIG_REFRESH_TIMEOUT_DEFAULT = 3600000L;

    private volatile Long configRefreshTimeout = null;

    // Earliest epoch-millisecond time at which a non-forced refreshConfig1 may run again. Starting
    // at 0 lets the first non-forced call refresh at once.
    private volatile long configRefreshTs = 0;

    // Set to true by refreshConfig1 for the length of a refresh and reset in its finally block, so
    // a refresh that throws does not block later ones.
    private final AtomicBoolean isConfigRefreshRunning = new AtomicBoolean(false);

    /**
     * com.syratec.storage.impl.FileStorageService.fixVoicemailsDE33043interval
     *
     * @see #isFixVoicemailsDE33043()
     */
    public static final String FIX_VOICEMAILS_DE33043_INTERVAL_PROPERTY = "com.syratec.storage.impl.FileStorageService.fixVoicemailsDE33043interval";

    public static final long FIX_VOICEMAILS_DE33043_INTERVAL_DEFAULT = 86400000L;

    // Cached interval for the voicemail fix, cleared by refreshConfig1 and also settable through
    // the setter further down. A positive value turns the fix on in the boolean test that reads
    // it.
    private Long fixVoicemailsDE33043interval = null;

    // Timeout handed to RemoteNasConnectionFactory for every remote NAS connection made by
    // testNasConnection and by the pools from getConnectionPool. It is also the one value
    // logVariables writes at startup.
    public static final String FTP_TIMEOUT_PROPERTY = "com.syratec.storage.impl.FileStorageService.ftpTimeout";

    public static final int FTP_TIMEOUT_DEFAULT = 27000;

    // setFtpTimeout can override this directly. Passing null there makes the next getFtpTimeout
    // read the property again.
    private volatile Integer ftpTimeout = null;

    /**
     * List of current processes,jobs
     */
    protected final List<FileStorageProcess> processes = new ArrayList<>();

    /**
     * Cached EJBUtils.getCurrentDataCenterId()
     */
    private volatile Long dataCenterId = null;

    // Set once in initializeService. getSleepBetweenTransferAttemptsMs uses it to count the
    // replicator hosts that belong to this provider.
    private volatile Long providerId = null;

    /**
     * FileStorageClient#getIsEnabledFor()
     */
    private volatile String isEnabledFor = null;

    /**
     * ExecutorService to run threads
     */
    private volatile ExecutorService executorService;

    /**
     * ThreadFactory for executorService
     */
    private volatile ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(FileStorageService.class.getSimpleName());

    /**
     * Database watcher, started on replicator hosts only
     */
    private volatile DatabaseWatcherProcess databaseWatcherProcess = null;

    /**
     * NAS connection pools by "nasId:nasInterface"
     */
    private volatile Map<String, NasConnectionPoolImpl> nasConnectionPools = new ConcurrentHashMap<>();

    /**
     * background task watching the connection pools
     */
    private volatile NasConnectionPoolWatcher nasConnectionPoolWatcher;

    // One FileStorageManager per domain id, created on first use by getFileStorageManager.
    // refreshConfig1 clears the whole map, so managers are rebuilt with fresh configuration on
    // their next use.
    private final Map<Long, FileStorageManager> fileStorageManagers = new ConcurrentHashMap<>();
    /**
     * Cached NASValue by nas id
     */
    private volatile HashMap<Long, NASValue> nasValues = null;

    /**
     * List of <NASValue> sorted order by id
     */
    private volatile ArrayList<NASValue> nasValuesList = null;

    // True only between the end of initializeService and the start of destroyService. ping and
    // getIsActive report it.
    private boolean isActive = false;
    // Kept across refreshes. Instead of dropping entries, refreshConfig1 calls reloadConfiguration
    // on each one.
    private final Map<Long, CloudServicesConfiguration> cloudServicesConfigurationMap = new ConcurrentHashMap<>();

    // Per-domain REST client suppliers. refreshConfig1 clears this map so the next file-service
    // call rebuilds them from the reloaded cloud configuration.
    private final Map<Long, FileServiceClients> fileServiceClients = new ConcurrentHashMap<>();

    // invocation counters per method

    private volatile long checkNasCount = 0;
    // Each counter is incremented as the first statement of its method, before any work, so calls
    // that fail or return nothing are still counted. showInvocationCount adds them up and
    // showCountsPerMethod1 lists them by name.
    private volatile long cutDTMFCount = 0;
    private volatile long deleteFileCount = 0;
    private volatile long deleteRecordingCount = 0;
    private volatile long deleteResourceCount = 0;
    private volatile long deleteAttachmentCount = 0;
    private volatile long getFileCount = 0;
    private volatile long getPromptCount = 0;
    private volatile long getRecordingCount = 0;
    private volatile long getResourceCount = 0;
    private volatile long getTranscriptCount = 0;
    private volatile long getOutboundAttachmentCount = 0;
    private volatile long getFileServiceFileInformationCount = 0;
    private volatile long getFileServiceFileCount = 0;
    private volatile long getAttachmentListCount = 0;
    private volatile long getAttachmentCount = 0;
    private volatile long onFileSubmittedCount = 0;
    private volatile long onFileReplicationCount = 0;
    private volatile long onRecordingSubmittedCount = 0;
    private volatile long onRecordingReplicationCount = 0;
    private volatile long onResourceSubmittedCount = 0;
    private volatile long onAttachmentSubmittedCount = 0;
    private volatile long pingCount = 0;
    private volatile long writeFileCount = 0;
    private volatile long writeRecordingCount = 0;
    private volatile long writeResourceCount = 0;
    private volatile long writeAttachmentCount = 0;
    private volatile long testNasConnectionCount = 0;
    private volatile long showNasConnectionPoolsCount = 0;
    private volatile long showProcesslistCount = 0;
    private volatile long fixVoicemailsCount = 0;
    private volatile long fillFileNasCount = 0;
    private volatile long checkFileNasCount = 0;
    private volatile long correctFileNasCount = 0;
    private volatile long fixFileNasCount = 0;
    private volatile long keepRecordingsInRegionChangedCount = 0;
    private volatile long testNASCount = 0;
    private volatile long importNasPrivateKeyCount = 0;
    private volatile long deleteEmptyFoldersCount = 0;
    private volatile long afterKeepRecordingsInRegionChangedCount = 0;
    private volatile long refreshConfigCount = 0;
    private volatile long syncCount = 0;
    private volatile long showCountsPerMethodCount = 0;
    private volatile long showInvocationCountCount = 0;

    // Runs once after injection. Order matters: the executor must exist before submit is used, and
    // isActive is set last so ping reports true only once the watchers are running. If any step
    // throws, isActive stays false.
    @PostConstruct
    private void initializeService() throws Exception {
        log.info("initializeService() entering, RCSID = " + RCSID);
        // Cached because isNASLocal compares each NAS's datacenter against it on every
        // local-connection decision.
        this.dataCenterId = EJBUtils.getCurrentDataCenterId();
        this.providerId = EJBUtils.getThisProviderId();
        // Cached thread pool, so threads are created on demand with no fixed upper bound. The
        // number of parallel replication tasks is shaped only by how callers submit, for example
        // by the batch threshold in onFileReplication.
        this.executorService = Executors.newCachedThreadPool(this.threadFactory);
        // The host record decides the role. Only replicator hosts start the database watcher;
        // every host starts the connection-pool watcher below.
        if (EJBUtils.getThisHostEx(false).hasRole(HostRole.REPLICATOR)) {
            this.databaseWatcherProcess = new DatabaseWatcherProcess(this);
            this.databaseWatcherProcess
                .setFTTaskBufferDBFileRequestBDCEnabled(Boolean.getBoolean("com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC.enabled"));
            submit(this.databaseWatcherProcess);
        }
        // The watcher receives the same map instance that getConnectionPool fills, so pools
        // created later are visible to it without any further registration.
        this.nasConnectionPoolWatcher = new NasConnectionPoolWatcher(this, this.nasConnectionPools);
        submit(this.nasConnectionPoolWatcher);
        // Calling getFtpTimeout here also caches the FTP timeout before the first request arrives.
        logVariables();
        this.isActive = true;
    }

    // Marks the service inactive first, so ping reports false during shutdown. It then cancels
    // both watchers with interruption and shuts the executor down. shutdown does not wait: tasks
    // already submitted still run, but new ones are refused.
    @PreDestroy
    private void destroyService() {
        log.info("destroyService() entering");
        this.isActive = false;
        if (this.databaseWatcherProcess != null) {
            this.databaseWatcherProcess.cancel(true);
        }
        if (this.nasConnectionPoolWatcher != null) {
            this.nasConnectionPoolWatcher.cancel(true);
        }
        // After this call any executor submit, for example from onFileReplication or submit, fails
        // with RejectedExecutionException.
        this.executorService.shutdown();
    }

    /**
     * com.syratec.storage.impl.FileStorageService.databaseWatcherDomainRefreshDelayMs
     *
     * @return com.syratec.storage.impl.FileStorageService.databaseWatcherDomainRefreshDelayMs
     */
    @MBeanAttribute(description = DATABASE_WATCHER_DOMAIN_REFRESH_DELAY_MS_PROPERTY)
    public long getDatabaseWatcherDomainRefreshDelayMs() {
        // The volatile field is copied into a local once, so a concurrent refreshConfig1 that sets
        // it to null cannot make this call return null. Two racing callers may both read the
        // property; the last write wins.
        Long value = this.databaseWatcherDomainRefreshDelayMs;
        if (value == null) {
            value = VccConfigUtils.getLongValue(
                DATABASE_WATCHER_DOMAIN_REFRESH_DELAY_MS_PROPERTY,
                DATABASE_WATCHER_DOMAIN_REFRESH_DELAY_MS_DEFAULT
            );
            this.databaseWatcherDomainRefreshDelayMs = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.databaseWatcherPortsPerThread
     *
     * @return com.syratec.storage.impl.FileStorageService.databaseWatcherPortsPerThread
     */
    @MBeanAttribute(description = DATABASE_WATCHER_PORTS_PER_THREAD_PROPERTY)
    public int getDatabaseWatcherPortsPerThread() {
        // Same lazy pattern as the other setting getters. The first read stores the boxed value
        // for later calls.
        Integer value = this.databaseWatcherPortsPerThread;
        if (value == null) {
            value = VccConfigUtils.getIntValue(DATABASE_WATCHER_PORTS_PER_THREAD_PROPERTY, DATABASE_WATCHER_PORTS_PER_THREAD_DEFAULT);
            this.databaseWatcherPortsPerThread = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.fileToCheckOnNas
     *
     * @return com.syratec.storage.impl.FileStorageService.fileToCheckOnNas
     */
    @MBeanAttribute(description = FILE_TO_CHECK_ON_NAS_PROPERTY)
    public String getFileToCheckOnNas() {
        String value = this.fileToCheckOnNas;
        if (value == null) {
            // orElse("") turns a null from configuration into an empty string. The cache therefore
            // never holds null, which would otherwise make every call read the property again.
            value = Optional.ofNullable(VccConfigUtils.getPropertyValue(FILE_TO_CHECK_ON_NAS_PROPERTY, FILE_TO_CHECK_ON_NAS_PROPERTY_DEFAULT))
                .orElse("");
            this.fileToCheckOnNas = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.fileToCheckOnVerintNas
     *
     * @return com.syratec.storage.impl.FileStorageService.fileToCheckOnVerintNas
     */
    @MBeanAttribute(description = FILE_TO_CHECK_ON_VERINT_NAS_PROPERTY)
    public String getFileToCheckOnVerintNas() {
        String value = this.fileToCheckOnVerintNas;
        if (value == null) {
            // Same null-to-empty mapping as for the general check file. Together with the empty
            // default, an unconfigured property yields "" for flagged NASes.
            value = Optional.ofNullable(VccConfigUtils.getPropertyValue(FILE_TO_CHECK_ON_VERINT_NAS_PROPERTY, FILE_TO_CHECK_ON_VERINT_NAS_PROPERTY_DEFAULT))
                .orElse("");
            this.fileToCheckOnVerintNas = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.graceTimeoutMs
     *
     * @return com.syratec.storage.impl.FileStorageService.graceTimeoutMs
     */
    @MBeanAttribute(description = GRACE_TIMEOUT_MS_PROPERTY)
    public long getGraceTimeoutMs() {
        Long value = this.graceTimeoutMs;
        if (value == null) {
            // Cached until refreshConfig1 clears it.
            value = VccConfigUtils.getLongValue(GRACE_TIMEOUT_MS_PROPERTY, GRACE_TIMEOUT_MS_DEFAULT);
            this.graceTimeoutMs = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.nasConnectionKeepAliveMs
     *
     * @return com.syratec.storage.impl.FileStorageService.nasConnectionKeepAliveMs
     */
    @MBeanAttribute(description = NAS_CONNECTION_KEEPALIVE_MS_PROPERTY)
    public long getNasConnectionKeepAliveMs() {
        Long value = this.nasConnectionKeepAliveMs;
        if (value == null) {
            // Read when a pool is created in getConnectionPool. A refreshed value affects only
            // pools created after the refresh.
            value = VccConfigUtils.getLongValue(NAS_CONNECTION_KEEPALIVE_MS_PROPERTY, NAS_CONNECTION_KEEPALIVE_MS_DEFAULT);
            this.nasConnectionKeepAliveMs = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.onFileReplicationMaxConcurrent
     *
     * @return com.syratec.storage.impl.FileStorageService.onFileReplicationMaxConcurrent
     */
    @MBeanAttribute(description = ON_FILE_REPLICATION_MAX_CONCURRENT_PROPERTY)
    public int getOnFileReplicationMaxConcurrent() {
        Integer value = this.onFileReplicationMaxConcurrent;
        if (value == null) {
            // Compared against the collection size in onFileReplication. With the default of 1000,
            // a batch of 1000 rows still gets one task per row, and 1001 rows go to one
            // FileReplication1 task.
            value = VccConfigUtils.getIntValue(ON_FILE_REPLICATION_MAX_CONCURRENT_PROPERTY, ON_FILE_REPLICATION_MAX_CONCURRENT_DEFAULT);
            this.onFileReplicationMaxConcurrent = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.onFileSubmittedTransferAttempts
     *
     * @return com.syratec.storage.impl.FileStorageService.onFileSubmittedTransferAttempts
     */
    @MBeanAttribute(description = ON_FILE_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY)
    public int getOnFileSubmittedTransferAttempts() {
        Integer value = this.onFileSubmittedTransferAttempts;
        if (value == null) {
            // Cached until refreshConfig1 clears it.
            value = VccConfigUtils.getIntValue(ON_FILE_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY, ON_FILE_SUBMITTED_TRANSFER_ATTEMPTS_DEFAULT);
            this.onFileSubmittedTransferAttempts = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.onRecordingSubmittedTransferAttempts
     *
     * @return com.syratec.storage.impl.FileStorageService.onRecordingSubmittedTransferAttempts
     */
    @MBeanAttribute(description = ON_RECORDING_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY)
    public int getOnRecordingSubmittedTransferAttempts() {
        Integer value = this.onRecordingSubmittedTransferAttempts;
        if (value == null) {
            // Cached until refreshConfig1 clears it.
            value = VccConfigUtils.getIntValue(ON_RECORDING_SUBMITTED_TRANSFER_ATTEMPTS_PROPERTY, ON_RECORDING_SUBMITTED_TRANSFER_ATTEMPTS_DEFAULT);
            this.onRecordingSubmittedTransferAttempts = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.impl.FileStorageService.sleepBetweenTransferAttemptsMs * (number of hosts with role replicator)
     *
     * @return com.syratec.storage.impl.FileStorageService.sleepBetweenTransferAttemptsMs * (number of hosts with role replicator)
     */
    @MBeanAttribute(description = SLEEP_BETWEEN_TRANSFER_ATTEMPTS_MS_PROPERTY + " * (number of hosts with role replicator)")
    public long getSleepBetweenTransferAttemptsMs() {
        Long value = this.sleepBetweenTransferAttemptsMs;
        if (value == null) {
            // Starts at 1 so that a failed host lookup still yields the plain configured delay.
            int hostCount = 1;
            try {
                // Counts host rows of this provider that have the replicator role. A
                // FinderException leaves hostCount at 1 and is only logged.
                hostCount = LocalHomes.getHostHome(false).findByProviderIdAndRoleId(this.providerId, HostRole.REPLICATOR.getDbPK()).size();
            } catch (FinderException fe) {
                this.log.warn("FinderException in getSleepBetweenTransferAttemptsMs", fe);
            }
            // An empty result would make the delay zero; clamping to 1 keeps at least the base
            // delay.
            if (hostCount <= 0) {
                hostCount = 1;
            }
            // Example: 3 replicator hosts with the default 60000 give 180000 ms. The product is
            // cached, so adding or removing hosts changes it only after refreshConfig1.
            value = hostCount
                * VccConfigUtils.getLongValue(SLEEP_BETWEEN_TRANSFER_ATTEMPTS_MS_PROPERTY, SLEEP_BETWEEN_TRANSFER_ATTEMPTS_MS_DEFAULT);
            this.sleepBetweenTransferAttemptsMs = value;
        }
        return value;
    }

    /**
     * com.syratec.storage.FileStorageService.configRefreshTimeout
     *
     * @return com.syratec.storage.FileStorageService.configRefreshTimeout
     */
    @MBeanAttribute(description = CONFIG_REFRESH_TIMEOUT_PROPERTY)
    public long getConfigRefreshTimeout() {
        Long value = this.configRefreshTimeout;
        if (value == null) {
            // Read again after each refresh, because refreshConfig1 nulls this field before
            // computing the next configRefreshTs from it.
            value = VccConfigUtils.getLongValue(CONFIG_REFRESH_TIMEOUT_PROPERTY, CONFIG_REFRESH_TIMEOUT_DEFAULT);
            this.configRefreshTimeout = value;
        }
        return value;
    }

    /**
     * Check if file or directory exists on remote NAS
     *
     * @param domainId     domain ID
     * @param nasId        nas_id
     * @param relativePath relative path from NAS root
     * @param mkdirs       true: create direcotry, false: check existance
     * @return true: file or directory exists, false: not exists or error
     */
    @Override
    @MBeanOperation(
        description = "Check if file or directory exists on remote NAS",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public boolean checkNas(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "nasId", description = "") final long nasId,
        @MBeanParameter(name = "relativePath", description = "") final String relativePath,
        @MBeanParameter(name = "mkdirs", description = "") final boolean mkdirs
    ) throws RemoteException {
        // The check runs on the caller's thread, not the executor. The process is listed in
        // processes for the length of the check so showProcesslist shows it while it runs.
        this.checkNasCount++;
        CheckNasProcessImpl checkNasProcessImpl = new CheckNasProcessImpl(this, domainId, nasId);
        add(checkNasProcessImpl);
        boolean result = checkNasProcessImpl.checkNas(relativePath, mkdirs);
        remove(checkNasProcessImpl);
        // The guard avoids paying for String.format when debug logging is off.
        if (this.log.isDebugEnabled()) {
            this.log.debug(String.format(
                "checkNas(domainId=%d, nasId=%d, relativePath=%s, mkdirs=%s) return %s",
                domainId, nasId, relativePath, mkdirs, result
            ));
        }
        return result;
    }

    /**
     * Delegate cutting of dtmf to WavFileOps
     *
     * @return result of WavFileOps.cutDTMF
     */
    @Override
    @MBeanOperation(
        description = "Invoke WavFileOps.cutDTMF",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public boolean cutDTMF(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "nasId", description = "") final long nasId,
        @MBeanParameter(name = "relativePath", description = "") final String relativePath
    ) throws RemoteException {
        // A new FileStorageWavFileOps is made for each call, and this work is counted but not
        // added to the processes list.
        this.cutDTMFCount++;
        return new FileStorageWavFileOps(this).cutDTMF(domainId, nasId, relativePath);
    }

    /**
     * Deleting files is not implemented here.
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @return always false
     */
    @Override
    public boolean deleteFile(
        final long domainId,
        final String relativePath
    ) throws FileNotFoundException, RemoteException {
        // Only the counter changes, so calls still appear in the totals of showInvocationCount and
        // showCountsPerMethod1.
        this.deleteFileCount++;
        return false;
    }

    /**
     * Deleting recordings is not implemented here.
     *
     * @param domainId    domain ID
     * @param recordingId recording ID without folder
     * @return always false
     */
    @Override
    public boolean deleteRecording(
        final long domainId,
        final long recordingId
    ) throws FileNotFoundException, RemoteException {
        // Counted like the other delete calls; no storage is touched.
        this.deleteRecordingCount++;
        return false;
    }

    /**
     * Deleting resources is not implemented here.
     *
     * @param domainId     domain ID
     * @param resourceType constants from Resource
     * @param resourceId   resource's base name without directory
     * @return always false
     */
    @Override
    public boolean deleteResource(
        final long domainId,
        final long resourceType,
        final long resourceId
    ) throws FileNotFoundException, RemoteException {
        // Counted only; resourceType and resourceId are not used.
        this.deleteResourceCount++;
        return false;
    }

    /**
     * Deleting attachments is not implemented here.
     *
     * @param domainId     domain ID
     * @param attachmentId attachment ID without folder
     * @return always false
     */
    @Override
    public boolean deleteAttachment(
        final long domainId,
        final long attachmentId
    ) throws FileNotFoundException, RemoteException {
        // Counted only; no NAS or database access happens here.
        this.deleteAttachmentCount++;
        return false;
    }

    /**
     * Get file from remote NAS
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a file from NAS.")
    public RemoteBlockFile getFile(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "relativePath", description = "") final String relativePath,
        @MBeanParameter(name = "socketType", description = "") final String socketType
    ) throws FileNotFoundException, RemoteException {
        // getFileStorageManager runs sync on the domain's manager before every delegation, so each
        // read sees that manager's current state.
        this.getFileCount++;
        return getFileStorageManager(domainId).getFile(relativePath, socketType);
    }

    /**
     * Get file InputStream from remote NAS
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @return stream to get file
     */
    public InputStream getFileInputStream(Long domainId, String relativePath) throws DatabaseException, FinderException, IOException {
        // Not counted, unlike getFile. The manager's stream is returned as is, so the caller is
        // the one who closes it.
        return getFileStorageManager(domainId).getFileInputStream(relativePath);
    }

    /**
     * Get prompt from remote NAS
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback, http: HttpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a prompt from NAS.")
    public RemoteBlockFile getPrompt(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "relativePath", description = "") final String relativePath,
        @MBeanParameter(name = "socketType", description = "") final String socketType
    ) throws IOException {
        // Delegates through the synced per-domain manager; IOException from the manager reaches
        // the caller unchanged.
        this.getPromptCount++;
        return getFileStorageManager(domainId).getPrompt(relativePath, socketType);
    }

    /**
     * Get recording from remote NAS
     *
     * @param domainId    domain ID
     * @param recordingId recording ID without folder
     * @param socketType  tcp: TcpFileCallback, udp: UdpFileCallback,
     *                    msrp: MsrpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a recording from NAS.")
    public RemoteBlockFile getRecording(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "recordingId", description = "") final long recordingId,
        @MBeanParameter(name = "socketType", description = "") final String socketType
    ) throws FileNotFoundException, RemoteException {
        // Delegates through the synced per-domain manager with the bare recording id.
        this.getRecordingCount++;
        return getFileStorageManager(domainId).getRecording(recordingId, socketType);
    }

    /**
     * Get recording InputStream
     *
     * @param domainId    domain ID
     * @param recordingId recording ID without folder
     * @return stream to get recording
     */
    public InputStream getRecordingInputStream(Long domainId, long recordingId) throws DatabaseException, FinderException, IOException {
        // Not counted. Opens the recording by id through the domain's manager.
        return getFileStorageManager(domainId).getRecordingInputStream(recordingId);
    }

    /**
     * Get recording InputStream
     *
     * @param domainId       domain ID
     * @param recordingValue recording
     * @return stream to get recording
     */
    public InputStream getRecordingInputStream(Long domainId, RecordingValue recordingValue) throws DatabaseException, FinderException, IOException {
        // Not counted. This overload hands the already loaded recording row to the manager instead
        // of its id.
        return getFileStorageManager(domainId).getRecordingInputStream(recordingValue);
    }

    /**
     * Get resource from remote NAS
     *
     * @param domainId     domain ID
     * @param resourceType i.e. image, css
     * @param resourceId   filename without directory
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a resource from NAS.")
    public RemoteBlockFile getResource(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "resourceType", description = "i.e. image, css") final String resourceType,
        @MBeanParameter(name = "resourceId", description = "filename without directory") final String resourceId,
        @MBeanParameter(name = "socketType", description = "") final String socketType
    ) throws RemoteException {
        this.getResourceCount++;
        // resourceType and resourceId are passed as strings here, unlike deleteResource and
        // writeResource, which take numbers.
        return getFileStorageManager(domainId).getResource(resourceType, resourceId, socketType);
    }

    /**
     * Get transcript from remote SCC NAS
     *
     * @param domainId     domain ID
     * @param transcriptId transcript Id
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback, http: HttpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a transcript from SCC NAS.")
    public RemoteBlockFile getTranscript(
        final long domainId,
        final String transcriptId,
        final String socketType
    ) throws FileNotFoundException, RemoteException {
        this.getTranscriptCount++;
        // Transcripts go through the same synced per-domain manager as the other reads.
        return getFileStorageManager(domainId).getTranscript(transcriptId, socketType);
    }

    /**
     * Get attachment connected with chat transcript from remote SCC NAS
     *
     * @param tenantId tenantId
     * @param fileName file Id
     * @param domainId domain ID
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get a transcript's attachments from SCC NAS.")
    public RemoteBlockFile getOutboundAttachment(final Long tenantId, final String fileName, final long domainId) throws RemoteException {
        this.getOutboundAttachmentCount++;
        // tenantId and fileName go to the manager; domainId only selects which manager handles the
        // call.
        return getFileStorageManager(domainId).getOutboundAttachment(tenantId, fileName);
    }

    /**
     * Get a list of files connected with chat transcript from remote SCC NAS
     *
     * @param sessionUuid session UUID
     * @param tenantId    tenantId
     * @param domainId    domain ID
     * @return list of attachments
     */
    @Override
    @MBeanOperation(description = "Get a list of attachments from SCC NAS.")
    public List<String> getAttachmentList(String sessionUuid, Long tenantId, long domainId) throws RemoteException {
        this.getAttachmentListCount++;
        // domainId both selects the manager and is passed on to it.
        return getFileStorageManager(domainId).getAttachmentList(sessionUuid, tenantId, domainId);
    }

    /**
     * Get attachment from remote NAS
     *
     * @param domainId     domain ID
     * @param attachmentId attachment ID without folder
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback, http: HttpFileCallback
     * @return connection details to download
     */
    @Override
    @MBeanOperation(description = "Get an attachment from NAS.")
    public RemoteBlockFile getAttachment(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "attachmentId", description = "") final long attachmentId,
        @MBeanParameter(name = "socketType", description = "") final String socketType
    ) throws FileNotFoundException, RemoteException {
        this.getAttachmentCount++;
        // Attachment reads use the same per-domain delegation as recordings.
        return getFileStorageManager(domainId).getAttachment(attachmentId, socketType);
    }

    /**
     * Submit the file_replication_queue rows of the relative path for transfer
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @throws RemoteException
     */
    @Override
    @MBeanOperation(description = "After new file submitted into file_replication_queue.")
    public void onFileSubmitted(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "relativePath", description = "") final String relativePath
    ) throws RemoteException {
        // refreshConfig1(false) returns at once unless configRefreshTs has passed. The queue rows
        // found for the path then follow the batch rules of onFileReplication; the count it
        // returns is dropped.
        this.onFileSubmittedCount++;
        try {
            refreshConfig1(false);
            onFileReplication(
                domainId,
                getFileStorageManager(domainId).getFileReplicationQueueTable().findByRelativePath(relativePath)
            );
        } catch (Exception e) {
            this.log.error("onFileSubmitted(" + domainId + ", " + relativePath + ") Exception ", e);
            // Only the message reaches the remote caller; the cause and its stack trace are in the
            // log line above.
            throw new RemoteException(e.getMessage());
        }
    }

    // Protected and non-final, so a subclass can supply a different batch task. onFileReplication
    // calls it only for batches above the concurrency threshold.
    protected FileReplication1 getFileReplication1(long domainId, Collection<ReplicationQueueItem> items) {
        return new FileReplication1(this, domainId, items);
    }

    /**
     * Submit files for transfer.
     *
     * @param domainId domain ID
     * @param items    list of rows fromDatabase
     * @return number of processes submitted, -1 if handed over to a single task
     */
    @Override
    @MBeanOperation(description = "After new rows submitted into file_replication_queue.")
    public int onFileReplication(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "c", description = "Collection") final Collection<ReplicationQueueItem> items
    ) throws RemoteException {
        // The same counter is shared with the single-id overload below.
        this.onFileReplicationCount++;
        if (items != null && !items.isEmpty()) {
            // Example with the default threshold of 1000: 1500 rows go to one FileReplication1
            // task and the method returns -1, while 5 rows give 5 tasks and return 5.
            if (items.size() > getOnFileReplicationMaxConcurrent()) {
                // too many items: one FileReplication1 task handles them all
                this.executorService.submit(getFileReplication1(domainId, items));
                return -1;
            } else {
                // one process per item
                int count = 0;
                for (ReplicationQueueItem file : items) {
                    // Each row gets its own FileReplicationProcess, submitted straight to the
                    // executor rather than through submit, so this method does not add it to the
                    // processes list.
                    this.executorService.submit(new FileReplicationProcess(getFileStorageManager(domainId), file));
                    count++;
                }
                return count;
            }
        }
        // A null or empty collection returns 0 without touching the executor.
        return 0;
    }

    /**
     * Submit one file fromDatabase for transfer
     *
     * @param domainId domain ID
     * @param id       file_replication_queue.id
     */
    @MBeanOperation(description = "After new rows submitted into file_replication_queue.")
    public int onFileReplication(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "id", description = "file_replication_queue.id") final long id
    ) throws RemoteException {
        this.onFileReplicationCount++;
        try {
            FileStorageManager fileStorageManager = getFileStorageManager(domainId);
            ReplicationQueueItem file = fileStorageManager.getFileReplicationQueueTable().get(id);
            // An unknown id returns 0 and submits nothing.
            if (file == null) {
                return 0;
            }
            this.executorService.submit(new FileReplicationProcess(fileStorageManager, file));
            return 1;
        } catch (Exception e) {
            this.log.error("Exception in onFileReplication(" + domainId + ", " + id + ")", e);
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Transfer recording to the replication NASes
     *
     * @param domainId    domain ID
     * @param recordingId recording ID without folder
     */
    @Override
    @MBeanOperation(description = "After new recording submitted into database.")
    public void onRecordingSubmitted(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "recordingId", description = "") final long recordingId
    ) throws RemoteException {
        this.onRecordingSubmittedCount++;
        try {
            refreshConfig1(false); // refresh configuration as it's used just now
            FileStorageManager fileStorageManager = getFileStorageManager(domainId);
            // The recording row is loaded once here and passed to the three-argument overload, so
            // every replication process for this recording gets the same RecordingValue.
            onRecordingReplication(
                domainId,
                fileStorageManager.getRecordingReplicationQueue().findByRecordingId(recordingId),
                fileStorageManager.getRecordingTable().findById(recordingId)
            );
        } catch (Exception e) {
            this.log.error("onRecordingSubmitted(" + domainId + ", " + recordingId + ") Exception ", e);
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Transfer recording to the replication NASes
     *
     * @param domainId domain ID
     * @param items    list of wve_recording_replication
     */
    @Override
    @MBeanOperation(description = "After new recording submitted into database.")
    public int onRecordingReplication(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "c", description = "Collection") final Collection<RecordingReplicationValue> items
    ) throws RemoteException {
        this.onRecordingReplicationCount++;
        refreshConfig1(false); // refresh configuration as it's used just now
        int count = 0;
        // items must not be null: the loop would throw NullPointerException, which is not wrapped
        // into RemoteException.
        for (RecordingReplicationValue item : items) {
            // getFileStorageManager is called once per item, and each call runs sync on the
            // manager.
            this.executorService.submit(new RecordingReplicationProcess(getFileStorageManager(domainId), item));
            count++;
        }
        return count;
    }

    /**
     * Transfer recording to the replication NASes
     *
     * @param domainId  domain ID
     * @param items     list of wve_recording_replication
     * @param recording related wved_recording record
     */
    @Override
    @MBeanOperation(description = "After new recording submitted into database.")
    public int onRecordingReplication(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "c", description = "Collection") final Collection<RecordingReplicationValue> items,
        @MBeanParameter(name = "recording", description = "RecordingValue") final RecordingValue recording
    ) throws RemoteException {
        this.onRecordingReplicationCount++;
        refreshConfig1(false); // refresh configuration as it's used just now
        int count = 0;
        for (RecordingReplicationValue item : items) {
            // Each process receives both its queue row and the shared recording row.
            this.executorService.submit(new RecordingReplicationProcess(getFileStorageManager(domainId), item, recording));
            count++;
        }
        return count;
    }

    /**
     * Transfer recording to the replication NASes
     *
     * @param domainId               domain ID
     * @param recordingReplicationId table recording_replication_queue
     */
    @MBeanOperation(description = "After new recording submitted into database.")
    public int onRecordingReplication(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "recordingReplicationId", description = "") final long recordingReplicationId
    ) throws RemoteException {
        this.onRecordingReplicationCount++;
        refreshConfig1(false); // refresh configuration as it's used just now
        try {
            FileStorageManager fileStorageManager = getFileStorageManager(domainId);
            // The row from findById is passed on without a null check. The method returns 1 as
            // soon as the process is submitted, whatever the process later finds.
            this.executorService.submit(new RecordingReplicationProcess(
                fileStorageManager,
                fileStorageManager.getRecordingReplicationQueue().findById(recordingReplicationId)
            ));
            return 1;
        } catch (Exception e) {
            this.log.error("Exception in onRecordingReplication(" + domainId + ", " + recordingReplicationId + ")", e);
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Only counts the call, no transfer is done here.
     *
     * @param domainId     domain ID
     * @param resourceType column resource_type
     * @param resourceId   column resource.id
     */
    @Override
    public void onResourceSubmitted(
        final long domainId,
        final long resourceType,
        final long resourceId
    ) throws RemoteException {
        // Only counted; no transfer or refresh happens.
        this.onResourceSubmittedCount++;
    }

    /**
     * Transfer attachment into the NASes
     *
     * @param domainId     domain ID
     * @param attachmentId custom_file_metadata.id
     */
    @Override
    @MBeanOperation(description = "After new attachment submitted into database.")
    public void onAttachmentSubmitted(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "attachmentId", description = "") final long attachmentId
    ) throws RemoteException {
        this.onAttachmentSubmittedCount++;
        if (this.log.isDebugEnabled()) {
            // The debug guard skips building the formatted string when debug is off.
            this.log.debug(String.format("onAttachmentSubmitted(domainId=%d, attachmentId=%d)", domainId, attachmentId));
        }
        refreshConfig1(false); // refresh configuration as it's used just now
        // If an equal OnAttachmentSubmittedImpl is already in processes, nothing is submitted. The
        // boolean result is ignored, so the caller cannot tell the two cases apart.
        submitIfNotRunning(new OnAttachmentSubmittedImpl(this, domainId, attachmentId));
    }

    /**
     * Check if remote interface is alive and valid
     *
     * @return true while the service is active
     */
    @Override
    @MBeanOperation(description = "Check if remote interface is alive and valid")
    public boolean ping() throws RemoteException {
        this.pingCount++;
        // Reflects the lifecycle flag: false before initializeService finishes and after
        // destroyService begins.
        return this.isActive;
    }

    /**
     * Writing files is not implemented here.
     *
     * @param domainId     domain ID
     * @param relativePath relative path from NAS root
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback
     * @return always null
     */
    @Override
    public RemoteBlockFile writeFile(
        final long domainId,
        final String relativePath,
        final String socketType,
        final int type
    ) throws FileNotFoundException, RemoteException {
        // Counted only; the returned null means no transfer endpoint is offered.
        this.writeFileCount++;
        return null;
    }

    /**
     * Writing recordings is not implemented here.
     *
     * @param domainId    domain ID
     * @param recordingId recording id
     * @param socketType  tcp: TcpFileCallback, udp: UdpFileCallback,
     *                    msrp: MsrpFileCallback
     * @return always null
     */
    @Override
    public RemoteBlockFile writeRecording(
        final long domainId,
        final long recordingId,
        final String socketType
    ) throws FileNotFoundException, RemoteException {
        // Counted only, and null is returned.
        this.writeRecordingCount++;
        return null;
    }

    /**
     * Writing resources is not implemented here.
     *
     * @param domainId     domain ID
     * @param resourceType i.e. image, css
     * @param resourceId   filename without directory
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback
     * @return always null
     */
    @Override
    public RemoteBlockFile writeResource(
        final long domainId,
        final long resourceType,
        final long resourceId,
        final String socketType
    ) throws FileNotFoundException, RemoteException {
        // Counted only, and null is returned.
        this.writeResourceCount++;
        return null;
    }

    /**
     * Writing attachments is not implemented here.
     *
     * @param domainId     domain ID
     * @param attachmentId id of attachment
     * @param socketType   tcp: TcpFileCallback, udp: UdpFileCallback,
     *                     msrp: MsrpFileCallback
     * @return always null
     */
    @Override
    public RemoteBlockFile writeAttachment(
        final long domainId,
        final long attachmentId,
        final String socketType
    ) throws FileNotFoundException, RemoteException {
        // Counted only, and null is returned.
        this.writeAttachmentCount++;
        return null;
    }

    /**
     * Add process to the list
     *
     * @param process new process
     */
    public void add(FileStorageProcess process) {
        // The list is guarded by its own monitor, shared with remove, submit, submitIfNotRunning
        // and showProcesslist. Logging happens after the lock is released, so showProcess runs
        // unlocked.
        synchronized (this.processes) {
            this.processes.add(process);
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug("add() showProcess = " + process.showProcess());
        }
    }

    /**
     * Remove process from the list
     *
     * @param process process to remove
     */
    public void remove(FileStorageProcess process) {
        synchronized (this.processes) {
            // List.remove uses equals and removes only the first matching entry.
            this.processes.remove(process);
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug("remove() showProcess = " + process.showProcess());
        }
    }

    /**
     * Submit to the executor service and add to processes
     *
     * @param process to submit
     */
    public void submit(FileStorageProcess process) {
        synchronized (this.processes) {
            // The process is listed before it is handed to the executor, so it is already visible
            // in showProcesslist when it starts. Its Future is stored on it afterwards.
            this.processes.add(process);
        }
        process.setFuture(this.executorService.submit(process));
        if (this.log.isDebugEnabled()) {
            this.log.debug("submit() showProcess = " + process.showProcess());
        }
    }

    /**
     * Submit to the executor service and add to processes if not contains the same process
     *
     * @param process to submit
     * @return true, if submitted, false, if already running
     */
    public boolean submitIfNotRunning(FileStorageProcess process) {
        synchronized (this.processes) {
            // The contains check and the add share one lock, so two concurrent equal submissions
            // cannot both get through; equality is whatever the process class defines.
            if (this.processes.contains(process)) {
                // already running
                return false;
            }
            this.processes.add(process);
        }
        // Submission happens outside the lock, so executor work never holds the list's monitor.
        process.setFuture(this.executorService.submit(process));
        if (this.log.isDebugEnabled()) {
            this.log.debug("submitIfNotRunning() showProcess = " + process.showProcess());
        }
        return true;
    }

    // Gives package classes and subclasses the same pool the service submits to, which
    // destroyService shuts down.
    protected ExecutorService getExecutorService() {
        return this.executorService;
    }

    // An unknown NAS id surfaces as ObjectNotFoundException from getNASValue.
    protected boolean isNASLocal(Long nasId) throws FinderException {
        return isNASLocal(getNASValue(nasId));
    }

    private boolean isNASLocal(NASValue nasValue) {
        // A NAS counts as local only when it is an FTP NAS in this host's datacenter.
        // Objects.equal treats two nulls as equal, so a NAS without a datacenter matches when the
        // cached datacenter id is also null.
        return NasType.FTP.equals(nasValue.getNasType())
            && Objects.equal(nasValue.getDatacenterId(), getDataCenterId());
    }

    public NasConnection getNasConnection(Long nasId, NasInterface nasInterface) throws IOException, FinderException {
        NASValue nasValue = getNASValue(nasId);
        // The check file is chosen before branching, so local and pooled connections get the same
        // probe path for a given NAS.
        String file2Check = getFile2Check4Nas(nasValue);
        switch (nasInterface) {
            case LOCAL:
                // LOCAL is refused with IOException for a NAS that is not FTP or sits in another
                // datacenter.
                if (!isNASLocal(nasValue)) {
                    throw new IOException("No local interface is configured in current datacenter");
                }
                return new LocalNasConnection(nasValue, file2Check);
            case REMOTE_RW: {
                // Remote read-write connections come from a pool created lazily on first use for
                // this NAS and interface.
                NasConnectionPoolImpl pool = getConnectionPool(nasId, nasInterface, file2Check);
                return pool.getNasConnection();
            }
            // Any other interface value fails with IOException instead of returning null.
            default:
                throw new IOException("Connection type " + nasInterface + " is not implemented yet!");
        }
    }

    /**
     * Tries the local connection first, falls back to a remote one.
     *
     * @param nasValue nas
     * @return true: ping successful, else false
     */
    @Override
    @MBeanOperation(description = "Test connection to the NAS", impactType = MBeanOperation.ImpactType.ACTION)
    public boolean testNasConnection(@MBeanParameter(name = "nasValue") NASValue nasValue) throws IOException {
        // The local path is tried first only for local NASes. A false local ping falls through to
        // the remote attempt, but an exception from the local attempt propagates without trying
        // remote.
        this.testNasConnectionCount++;
        String file2Check = getFile2Check4Nas(nasValue);
        if (isNASLocal(nasValue)) {
            try (NasConnection connection = new LocalNasConnection(nasValue, file2Check)) {
                if (connection.ping()) {
                    return true;
                }
            }
        }
        // Obtained directly from RemoteNasConnectionFactory rather than from a pool, with the
        // current FTP timeout, and closed by try-with-resources after the ping.
        try (NasConnection connection = RemoteNasConnectionFactory.getConnection(nasValue, file2Check, getFtpTimeout())) {
            return connection.ping();
        }
    }

    /**
     * Returns file to check the status of connection to NAS in connection pools
     *
     * @param nasValue nas
     * @return file configured for Verint NASes or for other NASes
     */
    private String getFile2Check4Nas(NASValue nasValue) {
        // Both configured paths come from cached getters, so a change takes effect after
        // refreshConfig1 and only for connections created afterwards.
        return isVerintNas(nasValue)
            ? getFileToCheckOnVerintNas()
            : getFileToCheckOnNas();
    }

    /**
     * Flag bit 22 of the NAS flags marks a Verint NAS.
     */
    private boolean isVerintNas(NASValue nasValue) {
        return FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_VERINT);
    }

    private NasConnectionPoolImpl getConnectionPool(Long nasId, NasInterface nasInterface, String file2Check) {
        // The key joins id and enum name, for example nasId 12 with REMOTE_RW gives
        // "12:REMOTE_RW". The connection factory captures nasId and file2Check when the pool is
        // made, but calls getFtpTimeout at each connection. The keep-alive is fixed at creation,
        // while the refresh timeout is set again on every call.
        return this.nasConnectionPools.computeIfAbsent(
            nasId + ":" + nasInterface,
            poolName -> new NasConnectionPoolImpl(
                () -> RemoteNasConnectionFactory.getConnection1(this, nasId, file2Check, getFtpTimeout()),
                poolName,
                getNasConnectionKeepAliveMs()
            )
        ).setConfigRefreshTimeout(getConfigRefreshTimeout());
    }

    /**
     *
     * @return description of all @see NasConnectionPools for this service
     */
    @MBeanOperation(description = "Show all NAS connection pools", impactType = MBeanOperation.ImpactType.INFO)
    public String showNasConnectionPools() {
        // Each pool is wrapped as "{ <pool text>}" and entries are joined by ",\n". An empty pool
        // map yields an empty string.
        this.showNasConnectionPoolsCount++;
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, NasConnectionPoolImpl> entry : this.nasConnectionPools.entrySet()) {
            if (result.length() > 0) {
                result.append(",\n");
            }
            result.append("{ ");
            NasConnectionPoolImpl nasConnectionPool = entry.getValue();
            result.append(nasConnectionPool);
            result.append("}");
        }
        return result.toString();
    }

    /**
     * Works like SELECT * FROM INFORMATION_SCHEMA.PROCESSLIST
     * showing processes/transfers are running currently
     *
     * @return description of all processes running
     */
    @MBeanOperation(description = "Show processes/transfers are running currently", impactType = MBeanOperation.ImpactType.INFO)
    public String showProcesslist() {
        this.showProcesslistCount++;
        StringBuilder result = new StringBuilder();
        // The list is copied under the lock and rendered from the copy, so showProcess runs
        // without holding the monitor that add and remove need.
        ArrayList<FileStorageProcess> snapshot = new ArrayList<FileStorageProcess>();
        synchronized (this.processes) {
            snapshot.addAll(processes);
        }
        result.append("[");
        for (FileStorageProcess process : snapshot) {
            // The length check skips the comma before the first entry. Two processes give
            // "[\nA,\nB\n]"; an empty list gives "[\n]".
            if (result.length() > 1) {
                result.append(",");
            }
            result.append("\n");
            result.append(process.showProcess());
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * com.syratec.storage.FileStorageClient.isEnabledFor
     *
     * @return com.syratec.storage.FileStorageClient.isEnabledFor
     */
    @MBeanAttribute(name = "com.syratec.storage.FileStorageClient.isEnabledFor",
        description = "Default value: nuvoip . Possible values: none | nuvoip | all")
    public String getIsEnabledFor() {
        // Cached like the settings and cleared by refreshConfig1, so
        // FileStorageClient.getIsEnabledFor is consulted again after a refresh.
        String enabledFor = this.isEnabledFor;
        if (enabledFor == null) {
            enabledFor = FileStorageClient.getIsEnabledFor();
            this.isEnabledFor = enabledFor;
        }
        return enabledFor;
    }

    /**
     * Cached EJBUtils.getCurrentDataCenterId()
     *
     * @return cached dataCenterId
     */
    @MBeanAttribute(name = "dataCenterId", description = "Cached EJBUtils.getCurrentDataCenterId()")
    public Long getDataCenterId() {
        // Null only before initializeService has run; refreshConfig1 does not touch it.
        return this.dataCenterId;
    }

    @MBeanAttribute(name = "providerId", description = "Cached EJBUtils.getThisProviderId()")
    public Long getProviderId() {
        // Set once at startup from EJBUtils and never refreshed.
        return this.providerId;
    }

    @MBeanAttribute(name = "isActive", description = "")
    public boolean getIsActive() {
        // Same flag that ping returns, exposed as a JMX attribute.
        return this.isActive;
    }

    /* ******************* housekeeping ******************* */

    protected FileStorageManager getFileStorageManager(Long domainId) {
        // computeIfAbsent creates at most one manager per domain id in the map, and sync runs on
        // every call, not just on creation. After refreshConfig1 clears the map, the next call
        // builds a new manager.
        return this.fileStorageManagers.computeIfAbsent(domainId, key -> new FileStorageManager(this, key)).sync();
    }

    protected void setFileStorageManager(Long domainId, FileStorageManager fileStorageManager) {
        // Replaces the manager for the domain until the next refreshConfig1 clears the map.
        this.fileStorageManagers.put(domainId, fileStorageManager);
    }

    private HashMap<Long, NASValue> initNasValues() throws FinderException {
        HashMap<Long, NASValue> values = new HashMap<Long, NASValue>();
        // All NAS rows are read inside a joinable transaction that try-with-resources closes. The
        // map is filled fully before being published, so readers never see a half-built map.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            for (NASValue v : NASUtil.findAll()) {
                values.put(v.getId(), v);
            }
        }
        this.nasValues = values;
        return values;
    }

    protected NASValue getNASValue(Long nasId) throws FinderException {
        HashMap<Long, NASValue> values = this.nasValues;
        // A null field triggers a full reload. Concurrent first callers may each load it, and the
        // last assignment wins.
        if (values == null) {
            values = initNasValues();
        }
        NASValue nasValue = values.get(nasId);
        // The cache is not reloaded for a missing id, so a NAS added after loading stays unknown
        // until refreshConfig1 or syncNasValues clears the cache.
        if (nasValue == null) {
            throw new ObjectNotFoundException("Not found NAS id == " + nasId);
        }
        return nasValue;
    }

    protected HashMap<Long, NASValue> getNASValues() throws FinderException {
        // Returns the cached map itself, not a copy, so changes made by a caller would be seen by
        // every other reader.
        HashMap<Long, NASValue> values = this.nasValues;
        if (values == null) {
            values = initNasValues();
        }
        return values;
    }

    protected void setNASValues(HashMap<Long, NASValue> values) {
        // Lets callers install a prepared map, which stays in use until a refresh or syncNasValues
        // replaces it.
        this.nasValues = values;
    }

    protected void syncNasValues() {
        // The next getNASValue or getNASValues call reloads every NAS row.
        this.nasValues = null;
    }

    /**
     * All NAS values sorted by id, cached until the next sync
     *
     * @return list of NASValue sorted by id
     */
    protected ArrayList<NASValue> getNASValuesListOrderById() throws FinderException {
        // Cached separately from nasValues and filled by its own query, so the two caches can
        // differ until both are cleared.
        ArrayList<NASValue> list = this.nasValuesList;
        if (list == null) {
            try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                list = new ArrayList<NASValue>(NASUtil.findAll());
            }
            // Ascending by id, for example ids 5, 2, 9 become 2, 5, 9. A row with a null id would
            // make compareTo throw.
            list.sort(new Comparator<NASValue>() {
                @Override
                public int compare(NASValue o1, NASValue o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            this.nasValuesList = list;
        }
        return list;
    }

    protected void setNASValuesListOrderById(ArrayList<NASValue> list) {
        // The installed list is returned as is by later calls until a refresh or the sync method
        // below clears it.
        this.nasValuesList = list;
    }

    protected void syncNASValuesListOrderById() {
        this.nasValuesList = null;
    }

    public boolean isFixVoicemailsDE33043() {
        // Zero or a negative interval turns the fix off. The default is positive, so it is on
        // unless configured otherwise.
        return getFixVoicemailsDE33043interval() > 0;
    }

    /**
     * value of com.syratec.storage.impl.FileStorageService.fixVoicemailsDE33043interval
     *
     * @return com.syratec.storage.impl.FileStorageService.fixVoicemailsDE33043interval
     */
    protected long getFixVoicemailsDE33043interval() {
        // Lazy read like the other settings; the setter below can replace the value directly.
        Long value = this.fixVoicemailsDE33043interval;
        if (value == null) {
            value = VccConfigUtils.getLongValue(
                FIX_VOICEMAILS_DE33043_INTERVAL_PROPERTY,
                FIX_VOICEMAILS_DE33043_INTERVAL_DEFAULT
            );
            this.fixVoicemailsDE33043interval = value;
        }
        return value;
    }

    protected void setFixVoicemailsDE33043interval(long interval) {
        // Takes effect immediately for the boolean test above, and lasts until refreshConfig1
        // nulls the field.
        this.fixVoicemailsDE33043interval = interval;
    }

    /**
     * Delegates to FileStorageManager#fixVoicemails(long)
     *
     * @param domainId
     * @param timeoutMs
     * @return result of FileStorageManager#fixVoicemails(long)
     */
    @MBeanOperation(
        description = "Copy if needed voicemails on the recording nases configured for domain (see DE21769, DE33043)",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long fixVoicemails(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "timeoutMs", description = "Maximum time to run, milliseconds") final long timeoutMs
    ) throws FinderException, NamingException, SQLException {
        this.fixVoicemailsCount++;
        // The relative timeout becomes an absolute deadline. Called at time T with timeoutMs
        // 60000, the manager receives T + 60000.
        return getFileStorageManager(domainId).fixVoicemails(System.currentTimeMillis() + timeoutMs);
    }

    @MBeanOperation(
        description = "Copy if needed voicemails within the interval specified, to the recording nases configured for domain (see DE21769, DE33043)",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long fixVoicemails(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "timeoutMs", description = "Maximum time to run, milliseconds") final long timeoutMs,
        @MBeanParameter(name = "startTs", description = "Created timestamp, ms") final long startTs,
        @MBeanParameter(name = "endTs", description = "timestamp in ms") final long endTs
    ) throws FinderException, NamingException, SQLException {
        this.fixVoicemailsCount++;
        // Only the timeout is converted to a deadline; startTs and endTs go to the manager
        // unchanged.
        return getFileStorageManager(domainId).fixVoicemails(System.currentTimeMillis() + timeoutMs, startTs, endTs);
    }

    /**
     * Delegates to FileStorageManager#fillFileNas()
     *
     * @param domainId
     * @return result of FileStorageManager#fillFileNas()
     */
    @MBeanOperation(
        description = "Check all the files and add references to file_nas table",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long fillFileNas(
        @MBeanParameter(name = "domainId", description = "") final long domainId
    ) throws FinderException, NamingException, SQLException {
        this.fillFileNasCount++;
        // Runs synchronously on the caller's thread through the synced domain manager.
        return getFileStorageManager(domainId).fillFileNas();
    }

    /**
     * Delegates to FileStorageManager#checkFileNas(long)
     *
     * @param domainId
     * @param nasId
     * @return result of FileStorageManager#checkFileNas(long)
     */
    @MBeanOperation(
        description = "Check what prompts/greeting/resources are missed via file_nas table",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long checkFileNas(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "nasId", description = "") final long nasId
    ) throws FinderException, NamingException, SQLException {
        this.checkFileNasCount++;
        // Synchronous delegation; nasId selects the NAS the manager checks.
        return getFileStorageManager(domainId).checkFileNas(nasId);
    }

    /**
     * Delegates to FileStorageManager#correctFileNas()
     *
     * @param domainId
     * @return result of FileStorageManager#correctFileNas()
     */
    @MBeanOperation(
        description = "Delete abandoned references from file_nas table",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long correctFileNas(
        @MBeanParameter(name = "domainId", description = "") final long domainId
    ) throws FinderException, NamingException, SQLException {
        this.correctFileNasCount++;
        // Synchronous delegation; the count the manager returns is passed back unchanged.
        return getFileStorageManager(domainId).correctFileNas();
    }

    /**
     * Delegates to FileStorageManager#fixFileNas(long, long)
     *
     * @param domainId
     * @param nasId
     * @param timeoutMs
     * @return result of FileStorageManager#fixFileNas(long, long)
     */
    @MBeanOperation(
        description = "Try to fix prompts/greeting/resources by placing into correct NAS",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public long fixFileNas(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "nasId", description = "") final long nasId,
        @MBeanParameter(name = "timeoutMs", description = "Maximum time to run, milliseconds") final long timeoutMs
    ) throws FinderException, NamingException, SQLException, IOException {
        this.fixFileNasCount++;
        // Unlike fixVoicemails, timeoutMs is passed on as given rather than turned into a deadline
        // here.
        return getFileStorageManager(domainId).fixFileNas(nasId, timeoutMs);
    }

    /**
     * Submits a background process sorting existing recordings of the domain
     *
     * @param domainId
     * @param timeoutMs
     * @param threshold the oldest recording to process, unixtime in milliseconds
     * @see KeepRecordingsInRegionChangedProcessImpl
     */
    @MBeanOperation(
        description = "Submit background process to sort existing recordings",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public void keepRecordingsInRegionChanged(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "timeoutMs", description = "Maximum time to run, milliseconds") final long timeoutMs,
        @MBeanParameter(name = "threshold", description = "The oldest recording to process, unixtime in milliseconds. Put 0 if unsure") long threshold
    ) {
        this.keepRecordingsInRegionChangedCount++;
        // Submitted straight to the executor, so this method neither lists it in processes nor
        // waits for it. The timeout becomes an absolute deadline, and threshold is passed on
        // unchanged.
        this.executorService.submit(new KeepRecordingsInRegionChangedProcessImpl(
            getFileStorageManager(domainId),
            System.currentTimeMillis() + timeoutMs,
            threshold
        ));
    }

    /**
     * Writes a test file and pings the NAS
     *
     * @param nasId
     * @return message
     * @see #getNasConnection(Long, NasInterface)
     */
    @MBeanOperation(description = "Test NAS Connection", impactType = MBeanOperation.ImpactType.ACTION)
    public String testNAS(@MBeanParameter(name = "nasId", description = "") final long nasId) {
        this.testNASCount++;
        // Uses the pooled REMOTE_RW path, so it also tests pool creation. The connection is closed
        // by try-with-resources.
        try (NasConnection conn = getNasConnection(nasId, NasInterface.REMOTE_RW)) {
            // Writes a small file named after the current epoch millis, for example
            // "testFolder/<millis>.txt". The file is left on the NAS afterwards.
            try (OutputStream os = conn.write("testFolder/" + System.currentTimeMillis() + ".txt")) {
                os.write(("This is a test file, nasId = " + nasId + ", url = " + conn.toUrl()).getBytes("UTF-8"));
            }
            // The write has already succeeded here, so a false ping is reported as a warning
            // rather than an error.
            if (conn.ping()) {
                return "OK";
            } else {
                return "WARN: ping return false";
            }
        } catch (Exception e) {
            this.log.error("Exception in testNAS(nasId=" + nasId + ")", e);
            // Every failure, including unknown NAS ids and write errors, becomes an "ERROR: "
            // string, so this operation never throws to the JMX caller.
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * Import private key for the given NAS
     *
     * @return length of private key in characters, -1 on error
     */
    @MBeanOperation(description = "Import private key for the given NAS", impactType = MBeanOperation.ImpactType.ACTION)
    public int importNasPrivateKey(
        @MBeanParameter(name = "nasId", description = "") final long nasId,
        @MBeanParameter(name = "filename", description = "Local filename") final String filename
    ) {
        this.importNasPrivateKeyCount++;
        // The filename is a path on this host's file system. The whole file is read as UTF-8 into
        // one string.
        try (FileInputStream fis = new FileInputStream(new File(filename))) {
            String content;
            content = IOUtils.toString(fis, "UTF-8");
            // An unknown nasId makes findByPrimaryKey throw, which is logged and returns -1 like
            // any other failure.
            CustomerVaultUtils.setNasPassword(LocalHomes.getNASHome(true).findByPrimaryKey(nasId), content);
            return content.length();
        } catch (Exception e) {
            this.log.error("Exception in importNasPrivateKey(" + nasId + ", " + filename + ")", e);
            return -1;
        }
    }

    public int getFtpTimeout() {
        // Cached until refreshConfig1 or setFtpTimeout replaces it. Pool connection factories read
        // it at each new connection.
        Integer value = this.ftpTimeout;
        if (value == null) {
            value = VccConfigUtils.getIntValue(FTP_TIMEOUT_PROPERTY, FTP_TIMEOUT_DEFAULT);
            this.ftpTimeout = value;
        }
        return value;
    }

    public void setFtpTimeout(Integer ftpTimeout) {
        // A non-null value overrides configuration until the next refresh; null forces the
        // property to be read again.
        this.ftpTimeout = ftpTimeout;
    }

    /**
     * Delegates to DeleteEmptyFolders#process
     *
     * @param domainId
     * @param nasId
     * @param threshold last modified timestamp, -1 to delete all
     * @return result of DeleteEmptyFolders#process
     */
    @MBeanOperation(description = "Delete empty folders", impactType = MBeanOperation.ImpactType.ACTION)
    public int deleteEmptyFolders(
        @MBeanParameter(name = "domainId", description = "") final long domainId,
        @MBeanParameter(name = "nasId", description = "") final Long nasId,
        @MBeanParameter(name = "threshold", description = "-1 to delete all or last modified timesatamp, milliseconds") final long threshold
    ) {
        this.deleteEmptyFoldersCount++;
        // -1 is mapped to Long.MAX_VALUE so every empty folder passes the age test. Any other
        // value is passed through as a last-modified threshold in milliseconds.
        return new DeleteEmptyFolders(this, nasId, threshold == -1 ? Long.MAX_VALUE : threshold).process(domainId);
    }

    /**
     * Notification after TenantFeature#KEEP_RECORDINGS_IN_REGION changed
     *
     * @param domainId
     */
    @Override
    @MBeanOperation(
        description = "Notification after TenantFeature#KEEP_RECORDINGS_IN_REGION changed",
        impactType = MBeanOperation.ImpactType.ACTION
    )
    public void afterKeepRecordingsInRegionChanged(
        final long domainId
    ) throws RemoteException {
        this.afterKeepRecordingsInRegionChangedCount++;
        this.log.debug("afterKeepRecordingsInRegionChanged(" + domainId + ")");
        // getFileStorageManager already runs sync(); sync(true) then runs on the same manager with
        // the boolean set.
        getFileStorageManager(domainId).sync(true);
    }

    /**
     * Logs value of configurable variables
     *
     * @see #refreshConfig(boolean)
     */
    private void logVariables() {
        // Reading the timeout through its getter also fills the cache.
        this.log.info(FTP_TIMEOUT_PROPERTY + '=' + getFtpTimeout());
    }

    /**
     * Reread variables
     *
     * @param force
     */
    @MBeanOperation(description = "Rereads configuration variables", impactType = MBeanOperation.ImpactType.ACTION)
    public void refreshConfig(@MBeanParameter(name = "force", description = "ignore last refreshTs and reread variables anyway") final boolean force) {
        // The JMX entry point is counted separately from sync, though both end in refreshConfig1.
        this.refreshConfigCount++;
        refreshConfig1(force);
    }

    /**
     * Reread variables
     *
     * @param force
     */
    protected synchronized void refreshConfig1(boolean force) {
        // Guards against re-entry. The early return skips the debug line at the end of the method.
        if (!this.isConfigRefreshRunning.compareAndSet(false, true)) {
            this.log.debug("refreshConfig() is already running, return.");
            return;
        }
        try {
            // Without force, a call before configRefreshTs returns at once. Example: a refresh at
            // time T with the default timeout skips every non-forced call until T + 3600000.
            if (!force && System.currentTimeMillis() < this.configRefreshTs) {
                return;
            }
            this.log.debug("refreshConfig(" + force + ") entering");
            // Each cached setting is set to null, so its getter reads the property again on next
            // use. databaseWatcherPortsPerThread is not in this list.
            this.databaseWatcherDomainRefreshDelayMs = null;
            this.fileToCheckOnNas = null;
            this.fileToCheckOnVerintNas = null;
            this.graceTimeoutMs = null;
            this.nasConnectionKeepAliveMs = null;
            this.onRecordingSubmittedTransferAttempts = null;
            this.onFileSubmittedTransferAttempts = null;
            this.onFileReplicationMaxConcurrent = null;
            this.sleepBetweenTransferAttemptsMs = null;
            this.configRefreshTimeout = null;
            // Clearing the managers makes the next request per domain build a new
            // FileStorageManager; connection pools, processes and counters are kept.
            this.fileStorageManagers.clear();
            this.nasValues = null;
            this.fixVoicemailsDE33043interval = null;
            this.isEnabledFor = null;
            this.nasValuesList = null;
            this.ftpTimeout = null;
            // Each cloud configuration is reloaded in place, and a failure is logged per entry, so
            // one bad domain does not stop the others from reloading.
            this.cloudServicesConfigurationMap.values().forEach(configuration -> {
                try {
                    configuration.reloadConfiguration();
                } catch (Exception e) {
                    this.log.error("Exception reloading configuration: ", e);
                }
            });
            // Dropping the clients lets the next file-service call rebuild them from the reloaded
            // configuration.
            this.fileServiceClients.clear();
            // Set last, so an exception earlier in the refresh leaves the old timestamp and the
            // next non-forced call tries again. getConfigRefreshTimeout reads the freshly cleared
            // setting.
            this.configRefreshTs = System.currentTimeMillis() + getConfigRefreshTimeout();
        } catch (Exception e) {
            this.log.error("Exception in refreshConfig(): ", e);
        } finally {
            this.isConfigRefreshRunning.set(false);
        }
        // Reached only after a refresh attempt, not after the early returns. The counts string is
        // built even when debug logging is off.
        this.log.debug("refreshConfig(" + force + ") showCountsPerMethod = " + showCountsPerMethod1());
    }

    /**
     * Forces a configuration refresh, same as refreshConfig(true)
     */
    @MBeanOperation(description = "Sync configuration", impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized void sync() {
        // Always forces, bypassing the configRefreshTs wait.
        this.syncCount++;
        refreshConfig1(true);
    }

    /**
     *
     * @return total count of remote methods invoked
     * @see #showCountsPerMethod()
     */
    @MBeanOperation(description = "Show total count of remote methods invoked", impactType = MBeanOperation.ImpactType.INFO)
    public long showInvocationCount() {
        this.showInvocationCountCount++;
        // The method's own counter is incremented before summing, so on a fresh service with no
        // other calls the first call returns 1.
        long result = 0;
        result += this.checkNasCount;
        result += this.cutDTMFCount;
        result += this.deleteFileCount;
        result += this.deleteRecordingCount;
        result += this.deleteResourceCount;
        result += this.deleteAttachmentCount;
        result += this.getFileCount;
        result += this.getPromptCount;
        result += this.getRecordingCount;
        result += this.getResourceCount;
        result += this.getTranscriptCount;
        result += this.getOutboundAttachmentCount;
        result += this.getFileServiceFileCount;
        result += this.getFileServiceFileInformationCount;
        result += this.getAttachmentListCount;
        result += this.getAttachmentCount;
        result += this.onFileSubmittedCount;
        result += this.onFileReplicationCount;
        result += this.onRecordingSubmittedCount;
        result += this.onRecordingReplicationCount;
        result += this.onResourceSubmittedCount;
        result += this.onAttachmentSubmittedCount;
        result += this.pingCount;
        result += this.writeFileCount;
        result += this.writeRecordingCount;
        result += this.writeResourceCount;
        result += this.writeAttachmentCount;
        result += this.testNasConnectionCount;
        result += this.showNasConnectionPoolsCount;
        result += this.showProcesslistCount;
        result += this.fixVoicemailsCount;
        result += this.fillFileNasCount;
        result += this.checkFileNasCount;
        result += this.correctFileNasCount;
        result += this.fixFileNasCount;
        result += this.keepRecordingsInRegionChangedCount;
        result += this.testNASCount;
        result += this.importNasPrivateKeyCount;
        result += this.deleteEmptyFoldersCount;
        result += this.afterKeepRecordingsInRegionChangedCount;
        result += this.refreshConfigCount;
        result += this.syncCount;
        result += this.showCountsPerMethodCount;
        result += this.showInvocationCountCount;
        return result;
    }

    /**
     *
     * @return count of invocations per remote method
     */
    @MBeanOperation(description = "Show total count of remote methods invoked", impactType = MBeanOperation.ImpactType.INFO)
    public String showCountsPerMethod() {
        // Counts this call before rendering, so the output includes it.
        this.showCountsPerMethodCount++;
        return showCountsPerMethod1();
    }

    /**
     *
     * @return count of remote methods invoked for all remote methods
     */
    protected String showCountsPerMethod1() {
        // Renders a JSON object with one key per counter, mostly named after the method, plus the
        // current time. The last entry has no trailing comma, so the text stays valid JSON.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("{\n");
        sb.append("\"checkNas\": ").append(this.checkNasCount).append(",\n");
        sb.append("\"cutDTMF\": ").append(this.cutDTMFCount).append(",\n");
        sb.append("\"deleteFile\": ").append(this.deleteFileCount).append(",\n");
        sb.append("\"deleteRecording\": ").append(this.deleteRecordingCount).append(",\n");
        sb.append("\"deleteResource\": ").append(this.deleteResourceCount).append(",\n");
        sb.append("\"deleteAttachment\": ").append(this.deleteAttachmentCount).append(",\n");
        sb.append("\"getFile\": ").append(this.getFileCount).append(",\n");
        sb.append("\"getPrompt\": ").append(this.getPromptCount).append(",\n");
        sb.append("\"getRecording\": ").append(this.getRecordingCount).append(",\n");
        sb.append("\"getResource\": ").append(this.getResourceCount).append(",\n");
        sb.append("\"getTranscript\": ").append(this.getTranscriptCount).append(",\n");
        sb.append("\"getOutboundAttachment\": ").append(this.getOutboundAttachmentCount).append(",\n");
        sb.append("\"getFileServiceFileInformationCount\": ").append(this.getFileServiceFileInformationCount).append(",\n");
        sb.append("\"getFileServiceFileCount\": ").append(this.getFileServiceFileCount).append(",\n");
        sb.append("\"getAttachmentList\": ").append(this.getAttachmentListCount).append(",\n");
        sb.append("\"getAttachment\": ").append(this.getAttachmentCount).append(",\n");
        sb.append("\"onFileSubmitted\": ").append(this.onFileSubmittedCount).append(",\n");
        sb.append("\"onFileReplication\": ").append(this.onFileReplicationCount).append(",\n");
        sb.append("\"onRecordingSubmitted\": ").append(this.onRecordingSubmittedCount).append(",\n");
        sb.append("\"onRecordingReplication\": ").append(this.onRecordingReplicationCount).append(",\n");
        sb.append("\"onResourceSubmitted\": ").append(this.onResourceSubmittedCount).append(",\n");
        sb.append("\"onAttachmentSubmitted\": ").append(this.onAttachmentSubmittedCount).append(",\n");
        sb.append("\"ping\": ").append(this.pingCount).append(",\n");
        sb.append("\"writeFile\": ").append(this.writeFileCount).append(",\n");
        sb.append("\"writeRecording\": ").append(this.writeRecordingCount).append(",\n");
        sb.append("\"writeResource\": ").append(this.writeResourceCount).append(",\n");
        sb.append("\"writeAttachment\": ").append(this.writeAttachmentCount).append(",\n");
        sb.append("\"testNasConnection\": ").append(this.testNasConnectionCount).append(",\n");
        sb.append("\"showNasConnectionPools\": ").append(this.showNasConnectionPoolsCount).append(",\n");
        sb.append("\"showProcesslist\": ").append(this.showProcesslistCount).append(",\n");
        sb.append("\"fixVoicemails\": ").append(this.fixVoicemailsCount).append(",\n");
        sb.append("\"fillFileNas\": ").append(this.fillFileNasCount).append(",\n");
        sb.append("\"checkFileNas\": ").append(this.checkFileNasCount).append(",\n");
        sb.append("\"correctFileNas\": ").append(this.correctFileNasCount).append(",\n");
        sb.append("\"fixFileNas\": ").append(this.fixFileNasCount).append(",\n");
        sb.append("\"keepRecordingsInRegionChanged\": ").append(this.keepRecordingsInRegionChangedCount).append(",\n");
        sb.append("\"testNAS\": ").append(this.testNASCount).append(",\n");
        sb.append("\"importNasPrivateKey\": ").append(this.importNasPrivateKeyCount).append(",\n");
        sb.append("\"deleteEmptyFolders\": ").append(this.deleteEmptyFoldersCount).append(",\n");
        sb.append("\"afterKeepRecordingsInRegionChanged\": ").append(this.afterKeepRecordingsInRegionChangedCount).append(",\n");
        sb.append("\"refreshConfig\": ").append(this.refreshConfigCount).append(",\n");
        sb.append("\"sync\": ").append(this.syncCount).append(",\n");
        sb.append("\"showCountsPerMethodCount\": ").append(this.showCountsPerMethodCount).append(",\n");
        sb.append("\"showInvocationCountCount\": ").append(this.showInvocationCountCount).append(",\n");
        sb.append("\"currentTimeMillis\": ").append(System.currentTimeMillis()).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private CloudServicesConfiguration getCloudServicesConfiguration(long domainId) throws FinderException {
        // A fast path without a domain lookup once the configuration exists.
        CloudServicesConfiguration configuration = this.cloudServicesConfigurationMap.get(domainId);
        if (configuration != null) {
            return configuration;
        }
        // The domain is looked up outside computeIfAbsent because a FinderException, being
        // checked, cannot escape the mapping function. Racing callers may both look it up, but
        // only one configuration is kept.
        DomainLocal domainLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
        return this.cloudServicesConfigurationMap.computeIfAbsent(
                domainId,
                unused -> new CloudServicesConfiguration(domainId, domainLocal, this.threadFactory)
            );
    }

    private FileServiceClients getFileServiceClients(long domainId) throws FinderException {
        // A fast path when clients exist; refreshConfig1 empties the map, forcing a rebuild.
        FileServiceClients clients = this.fileServiceClients.get(domainId);
        if (clients != null) {
            return clients;
        }
        // Resolved before computeIfAbsent so its FinderException propagates to the caller instead
        // of being trapped in the lambda.
        CloudServicesConfiguration cloudServicesConfiguration = getCloudServicesConfiguration(domainId);

        return this.fileServiceClients.computeIfAbsent(
            domainId,
            unused -> {
                // The factory is created only when no clients exist for the domain, inside the
                // mapping function.
                CloudServiceSupplierFactory cloudServiceSupplierFactory = new CloudServiceSupplierFactory(cloudServicesConfiguration);

                return new FileServiceClients(
                    cloudServiceSupplierFactory.createServiceClientSupplier(FileDetailsApi.class, FILE_SERVICE_PREFIX),
                    cloudServiceSupplierFactory.createServiceClientSupplier(FileDownloadApi.class, FILE_SERVICE_PREFIX)
                );
            }
        );
    }

    @Override
    @MBeanOperation(description = "Get file information from file service.")
    public FileServiceAttachment getFileServiceFileInformation(
        final long domainId,
        final String fileId
    ) {
        this.getFileServiceFileInformationCount++;

        try {
            // The supplier's get may throw CloudServiceUnavailable, and execute performs the HTTP
            // call synchronously. Both kinds of failure are caught by the catch at the end.
            Response<FileInfo> response = this.getFileServiceClients(domainId).fileDetailsApi.get()
                .getFile(String.valueOf(domainId), fileId)
                .execute();

            // A non-2xx status or an empty body returns null after a warning.
            if (!response.isSuccessful() || response.body() == null) {
                this.log.warnv(
                    "Error getting file information for domainId=[{0}], fileId=[{1}], responseCode=[{2}]",
                    domainId,
                    fileId,
                    response.code()
                );
                return null;
            }

            FileInfo result = response.body();
            // Even a successful response returns null when the file name is empty, whatever the
            // status says.
            if (StringUtils.isEmpty(result.getFileName())) {
                this.log.warnv(
                    "Empty file name for domainId=[{0}], fileId=[{1}], status=[{2}]",
                    domainId,
                    fileId,
                    result.getStatus()
                );
                return null;
            }

            // Example: status "AVAILABLE" with an empty download id gives false. The attachment is
            // still returned, flagged unavailable, rather than null.
            boolean available =
                "AVAILABLE".equals(result.getStatus()) &&
                    StringUtils.isNotEmpty(result.getFileDownloadId());

            if (!available) {
                this.log.debugv(
                    "File is not available for domainId=[{0}], fileId=[{1}], status=[{2}]",
                    domainId,
                    fileId,
                    result.getStatus()
                );
            }

            // The download id may be empty here when available is false.
            return new FileServiceAttachment(result.getFileDownloadId(), result.getFileName(), available);
        } catch (Exception e) {
            // Any exception, checked or not, yields null with a warning, so callers see only null
            // for every failure.
            this.log.warn(e.getMessage(), e);
            return null;
        }
    }

    @Override
    @MBeanOperation(description = "Get file from file service.")
    public RemoteBlockFile getFileServiceFile(final long domainId, final String downloadId) {
        this.getFileServiceFileCount++;
        // Declared outside the try so the catch block can remove a partly written file.
        File targetFile = null;

        try {
            Response<FileDownload> response = this.getFileServiceClients(domainId).fileDownloadApi.get()
                .downloadFile(String.valueOf(domainId), downloadId)
                .execute();

            if (response.isSuccessful() && response.body() != null) {
                String downloadUrl = response.body().getDownloadUrl();
                // One folder per domain under the transcript temporary directory. forceMkdir
                // creates missing parents and throws IOException if it cannot.
                File targetDir = new File(FileUtils.getTranscriptTmpDir() + '/' + domainId);
                org.apache.commons.io.FileUtils.forceMkdir(targetDir);
                // Every character other than a hyphen, letter or digit is removed, including the
                // underscores of the prefix. Example: downloadId "a/b.1" gives "filesvcab1-"
                // followed by the UUID.
                targetFile = new File(targetDir, ("file_svc_" + downloadId + '-' + UUID.randomUUID()).replaceAll("[^-a-zA-Z0-9]", ""));

                // A null or malformed download URL throws MalformedURLException here, which the
                // IOException branch catches.
                HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();

                connection.setConnectTimeout(FILE_SERVICE_DOWNLOAD_TIMEOUT);
                connection.setReadTimeout(FILE_SERVICE_DOWNLOAD_TIMEOUT);

                // getResponseCode sends the request. On a non-200 status no file is created, and
                // control falls through to the shared warning below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    this.log.warnv(
                        "Unexpected response code downloading file for domainId=[{0}], downloadId=[{1}], responseCode=[{2}]",
                        domainId,
                        downloadId,
                        connection.getResponseCode()
                    );
                } else {
                    // Both streams are closed by try-with-resources, and the file holds the whole
                    // body once the copy returns.
                    try (InputStream input = connection.getInputStream(); OutputStream fos = new FileOutputStream(targetFile)) {
                        IOUtils.copy(input, fos);
                    }

                    // The downloaded local file is wrapped in a BackupCallbackImpl and returned as
                    // the RemoteBlockFile.
                    return new BackupCallbackImpl(targetFile, -1);
                }
            }

            // This is reached when the link request failed or the download returned a status other
            // than 200; in both cases null is returned.
            this.log.warnv(
                "Error getting file download link for domainId=[{0}], downloadId=[{1}], responseCode=[{2}]",
                domainId,
                downloadId,
                response.code()
            );
            return null;
        } catch (FinderException | RuntimeException | IOException | CloudServiceUnavailable e) {
            this.log.warn(e.getMessage(), e);

            if (targetFile != null) {
                try {
                    Files.delete(targetFile.toPath());
                } catch (IOException ioException) {
                    this.log.warn(ioException.getMessage(), ioException);
                }
            }
        }

        // Reached only after one of the caught exceptions; the other paths return inside the try.
        return null;
    }

    // Pairs the two REST client suppliers of one domain. Each get call on them may throw
    // CloudServiceUnavailable, which the file-service methods handle.
    private static final class FileServiceClients {
        private final CheckedSupplier<FileDetailsApi, CloudServiceUnavailable> fileDetailsApi;
        private final CheckedSupplier<FileDownloadApi, CloudServiceUnavailable> fileDownloadApi;

        public FileServiceClients(
            CheckedSupplier<FileDetailsApi, CloudServiceUnavailable> fileDetailsApi,
            CheckedSupplier<FileDownloadApi, CloudServiceUnavailable> fileDownloadApi
        ) {
            this.fileDetailsApi = fileDetailsApi;
            this.fileDownloadApi = fileDownloadApi;
        }
    }
}
