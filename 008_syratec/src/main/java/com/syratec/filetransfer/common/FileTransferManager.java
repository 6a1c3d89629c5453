/*
 * Manages one domain's export of recordings to remote destinations such as FTP, FTPS, SFTP, cloud
 * object stores and Google Drive. Most domain and tenant settings are loaded lazily from entity
 * homes and cached in fields until sync() or a matching sync or setter method resets them. Callers
 * get clients from getFileTransferClient, which checks a per-destination active count against the
 * destination's limit and then uses either the connection pool or createClient1. createClient1
 * raises the counts and close1 lowers them. Export work runs on one cached thread pool, and grant
 * and onFileReExport swap the current background check under the instance lock.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.FileExportConfigExtractor;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.filetransfer.export.FileExportConfigExtractorTwo;
import com.syratec.filetransfer.export.FileExportReProcessor;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.recordings.DomainCleanupTask;
import com.syratec.service.VccServiceUtils;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.impl.FileStorageService;
import com.syratec.storage.impl.RemoteBlockInputStream;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FileUtils;
import com.syratec.util.XMLConfig;
import com.jcraft.jsch.JSch;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

import net.schmizz.sshj.SSHClient;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.jboss.logging.Logger;

public class FileTransferManager {

    /**
     * The logging instance used by this class.
     */
    private static final Logger LOG =
            Logger.getLogger( FileTransferManager.class );

    /**
     * System property read by getTimeout through Integer.getInteger; the value is cached per
     * manager until sync() or setTimeout.
     */
    public static final String TIMEOUT_PROPERTY = "com.syratec.filetransfer.common.FileTransferManager.timeout";

    /**
     * The three pool settings below are read once, when the class loads, into static fields shared
     * by every manager, so later changes to the system properties have no effect.
     */
    public static final String CONNECTION_IDLE_TIMEOUT_MS =
            "com.syratec.filetransfer.common.FileTransferManager.ConnectionPool.connectionIdleTimeoutMs";
    /**
     * Default idle timeout handed to each PooledClientConnection built by createConnection.
     */
    public static final int CONNECTION_IDLE_TIMEOUT_MS_DEFAULT = 15_000;
    public static final String CONNECTION_BLACKLIST_TIMEOUT =
            "com.syratec.filetransfer.common.FileTransferManager.ConnectionPool.connectionBlacklistTimeout";
    /**
     * Default blacklist timeout passed to the SimpleConnectionPoolImpl constructor.
     */
    public static final int CONNECTION_BLACKLIST_TIMEOUT_DEFAULT = 120_000;
    public static final String POOL_WATCH_TIME_INTERVAL_MS =
            "com.syratec.filetransfer.common.FileTransferManager.ConnectionPool.poolWatchTimeIntervalMs";
    /**
     * Default interval between pool watch runs, also passed to the SimpleConnectionPoolImpl
     * constructor.
     */
    public static final int POOL_WATCH_TIME_INTERVAL_MS_DEFAULT = 60_000;

    /**
     * Used by getTimeout when TIMEOUT_PROPERTY is not set.
     */
    public static final int TIMEOUT_DEFAULT = 31000;

    /**
     * Comma-separated host fragments for which SFTP uses the sshj client instead of JSch;
     * isEnabled reads it on every call, so setSshjEnabledFor takes effect for the next client
     * created in any manager.
     */
    private static volatile String sshjEnabledFor = System.getProperty(
            "com.syratec.filetransfer.common.FileTransferManager.sshjEnabledFor", "203.0.113.195,files.example");
    /**
     * Same list format as sshjEnabledFor. The empty default means pooling stays off until the
     * property or setConnectionPoolingEnabledFor names hosts or "*".
     */
    private static volatile String connectionPoolingEnabledFor =
            System.getProperty("com.syratec.filetransfer.common.FileTransferManager.connectionPoolingEnabledFor", "");
    private static Long connectionIdleTimeoutMs =
            Long.getLong(CONNECTION_IDLE_TIMEOUT_MS, CONNECTION_IDLE_TIMEOUT_MS_DEFAULT);
    private static Long connectionBlacklistTimeoutMs =
            Long.getLong(CONNECTION_BLACKLIST_TIMEOUT, CONNECTION_BLACKLIST_TIMEOUT_DEFAULT);
    private static Long poolWatchTimeIntervalMs =
            Long.getLong(POOL_WATCH_TIME_INTERVAL_MS, POOL_WATCH_TIME_INTERVAL_MS_DEFAULT);

    private final FilesExchangeService filesExchangeService;
    private final long domainId;
    /**
     * Each nullable field here is a lazy cache. Its getter loads it on first use while it is null,
     * and sync() or a dedicated reset sets it back to null so that the next call reloads it.
     */
    private Integer maxRecordingPorts = null;
    private Long tenantId = null;
    private DBInfo dbInfo = null;
    private FileExportQueueTableImpl fileExportQueueTableImpl = null;
    private RecordingTable recordingTable = null;
    private HashMap<Long, String> nasMountPointMap = null;
    /**
     * IDs of credentials switched to passive FTP mode; every access locks on the set itself.
     */
    private HashSet<Long> passiveFTPCredentialsIds = new HashSet<>();
    /**
     * Wrapped in AtomicBoolean so that a setter can update an already loaded cache in place
     * instead of replacing it.
     */
    private AtomicBoolean deleteOnUpload = null;
    private AtomicBoolean twentyFourHourFtp = null;
    /**
     * Counts clients created through createClient1 that close1 has not yet released, across all
     * destinations.
     */
    private AtomicInteger nActiveClients = new AtomicInteger(0);
    /**
     * One counter per destination ID, created on first request and never removed; the map is
     * guarded by its own monitor.
     */
    private HashMap<Long, AtomicInteger> nActivePerDestinations = new HashMap<>();
    private int nOpenedClients = 0;
    /**
     * Incremented by close1 and reported by status().
     */
    private int nClosedClients = 0;
    /**
     * Positive and negative caches for destination lookups. afterFtpDestinationsUpdate replaces
     * them with new maps instead of clearing them, which is why readers lock on a local copy of
     * the reference.
     */
    private HashMap<Long, FTPDestinationValue> ftpDestinationValues = new HashMap<>();
    private HashMap<Long, ObjectNotFoundException> ftpDestinationNotFound = new HashMap<>();
    /**
     * Tri-state: null means the next isFtpUploadPaused call reads the pause timestamp from
     * customer settings again.
     */
    private volatile Boolean ftpUploadPaused = null;
    private TimeZone recordingPathPatternTimeZone = null;
    private Integer timeout = null;
    private final ExecutorService executorService;
    private Long domainFlags = null;
    private FileExportConfigExtractor fileExportConfigExtractor;
    private volatile Boolean enhancedRecordingsExport = null;
    /**
     * Re-export counter, changed only through incrementAndGetReExports and
     * decrementAndGetReExports.
     */
    private final AtomicInteger nReExports = new AtomicInteger(0);
    private final ConnectionPool connectionPool;
    /**
     * Caches for getRuleModifiedTs: modified timestamps and the not-found exceptions of rules.
     * sync() clears both in place.
     */
    private final Map<Long, Long> ruleModifiedTs = new HashMap<>();
    private final Map<Long, ObjectNotFoundException> ruleNotFound = new HashMap<>();
    /**
     * One FileExportReProcessor per rule ID, kept for the life of the manager; sync() leaves it
     * alone.
     */
    private final Map<Long, FileExportReProcessor> fileExportReProcessors = new HashMap<>();
    /**
     * The current background check. It is read without a lock, but it is replaced only inside
     * synchronized(this) after checking that it is still the same instance.
     */
    private volatile FileExportBackgroundCheck1 fileExportBackgroundCheck1 = null;

    public FileTransferManager(FilesExchangeService filesExchangeService, long domainId) {
        // Uses a fresh ThreadGroup named after this class for both the export threads and the pool
        // scheduler threads.
        this(filesExchangeService, domainId, new ThreadGroup(FileTransferManager.class.getSimpleName()));
    }

    public FileTransferManager(FilesExchangeService filesExchangeService, long domainId, ThreadGroup threadGroup) {
        this.filesExchangeService = filesExchangeService;
        this.domainId = domainId;
        // A cached pool starts a new thread whenever no idle one is free, so the number of
        // concurrent export tasks is not bounded here. Thread names carry the prefix "Export."
        // plus the domain ID, for example "Export.42-" for domain 42.
        this.executorService = Executors.newCachedThreadPool(
                F9ThreadFactoryFactory.newThreadFactory(threadGroup, "Export." + domainId + "-"));
        // The pool builds new connections through createConnection and therefore through
        // createClient1, so pooled clients count toward the same active counters as direct ones.
        this.connectionPool = new SimpleConnectionPoolImpl(this::createConnection,
                F9ThreadFactoryFactory.newThreadFactory(threadGroup, "Export-Scheduler." + domainId + "-"),
                connectionBlacklistTimeoutMs, poolWatchTimeIntervalMs);
    }

    public long getDomainId() {
        return domainId;
    }

    public FilesExchangeService getFilesExchangeService() {
        return filesExchangeService;
    }

    protected int incrementAndGetReExports() {
        return nReExports.incrementAndGet();
    }

    protected int decrementAndGetReExports() {
        return nReExports.decrementAndGet();
    }

    /**
     * Looked up on the exchange service on every call, keyed by this domain.
     */
    public CongestionControl getCongestionControl() {
        return filesExchangeService.getCongestionControl(domainId);
    }

    /**
     * Port limit = 20% of the account's agents rounded up, plus its additional recordings. For
     * example, 12 agents give ceil(2.4) = 3, and with 5 additional recordings the result is 8. The
     * value is cached until sync().
     */
    protected int getMaxRecordingPorts() throws FinderException {
        Integer ports = maxRecordingPorts;
        if (ports == null) {
            ExtentsLocal extentsLocal = LocalHomes.getDomainHome(false).
                    findByPrimaryKey(domainId).getPartition().getAccount().getExtents();
            int localPorts = (int) Math.ceil(0.2 * extentsLocal.getNumAgents());
            ports = localPorts + extentsLocal.getAdditionalRecordings();
            maxRecordingPorts = ports;
        }
        return ports;
    }

    protected void setMaxRecordingPorts(int ports) {
        maxRecordingPorts = ports;
    }

    protected int getActiveClients() {
        return nActiveClients.get();
    }

    /**
     * The tenant ID is the primary key of the domain's partition. Most other lazy getters depend
     * on it, so clearing it in sync() forces them to look it up again.
     */
    public Long getTenantId() throws FinderException {
        Long id = tenantId;
        if (id == null) {
            id = (Long) LocalHomes.getDomainHome(false).
                    findByPrimaryKey(domainId).getPartition().getPrimaryKey();
            tenantId = id;
        }
        return id;
    }

    protected void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    protected DBInfo getDBInfo() throws FinderException {
        DBInfo info = dbInfo;
        if (info == null) {
            info = LocalHomes.getDomainHome(false).
                    findByPrimaryKey(domainId).getPartition().getDBInfo();
            dbInfo = info;
        }
        return info;
    }

    protected void setDBInfo(DBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    /**
     * Built from the tenant ID and DBInfo, so either of those may be loaded first as a side
     * effect.
     */
    protected FileExportQueueTableImpl getFileExportQueueTable() throws FinderException {
        FileExportQueueTableImpl fileExportQueueTable = fileExportQueueTableImpl;
        if (fileExportQueueTable == null) {
            fileExportQueueTable = new FileExportQueueTableImpl(getTenantId(), getDBInfo());
            fileExportQueueTableImpl = fileExportQueueTable;
        }
        return fileExportQueueTable;
    }

    protected void setFileExportQueueTable(FileExportQueueTableImpl fileExportQueueTableImpl) {
        this.fileExportQueueTableImpl = fileExportQueueTableImpl;
    }

    protected RecordingTable getRecordingTable() throws FinderException {
        RecordingTable table = recordingTable;
        if (table == null) {
            table = new RecordingTableImpl(getTenantId(), getDBInfo());
            recordingTable = table;
        }
        return table;
    }

    protected void setRecordingTable(RecordingTable recordingTable) {
        this.recordingTable = recordingTable;
    }

    /**
     * Checks the positive cache first, then the not-found cache, and only then the database, with
     * the lookup scoped to this domain. A not-found result is stored and the same exception
     * instance is rethrown on later calls until afterFtpDestinationsUpdate or sync(). Other
     * FinderExceptions are not cached.
     */
    protected FTPDestinationValue getFTPDestinationValue(Long id) throws FinderException {
        FTPDestinationValue value = null;
        // The local copy makes the lock and the map the same object even if
        // afterFtpDestinationsUpdate swaps the field meanwhile.
        HashMap<Long, FTPDestinationValue> values = ftpDestinationValues;
        synchronized (values) {
            value = values.get(id);
        }
        if (value == null) {
            HashMap<Long, ObjectNotFoundException> notFound = ftpDestinationNotFound;
            ObjectNotFoundException cachedNotFound = null;
            synchronized (notFound) {
                cachedNotFound = notFound.get(id);
            }
            if (cachedNotFound != null) {
                throw cachedNotFound;
            }
            // Concurrent misses for the same ID may each query the database; the later put
            // overwrites the earlier one.
            try {
                value = CustomerLocalHomes.getFTPDestinationLocalHome(getTenantId()).
                        findByIdDomainId(id, domainId).getFTPDestinationValue();
                synchronized (values) {
                    values.put(id, value);
                }
            } catch (ObjectNotFoundException onfe) {
                // Ensure repeat access will not hit database
                synchronized (notFound) {
                    notFound.put(id, onfe);
                }
                throw onfe;
            }
        }
        return value;
    }

    protected void setFTPDestinationValue(Long id, FTPDestinationValue value) {
        HashMap<Long, FTPDestinationValue> values = ftpDestinationValues;
        synchronized (values) {
            values.put(id, value);
        }
    }

    /**
     * Swapping in new maps lets threads still holding the old ones finish against them. The time
     * zone of the recording path pattern is reset as well.
     */
    public void afterFtpDestinationsUpdate() {
        this.ftpDestinationValues = new HashMap<>();
        this.ftpDestinationNotFound = new HashMap<>();
        syncRecordingPathPatternTimeZone();
    }

    /**
     * Not cached; each call looks up the domain's partition again.
     */
    protected CustomerInfo getCustomerInfo() throws FinderException {
        return LocalHomes.getDomainHome(false).
                findByPrimaryKey(domainId).getPartition().getCustomerInfo();
    }

    /**
     * A null ID gets a throwaway counter that is not stored, so activity for null IDs is not
     * tracked across calls.
     */
    protected AtomicInteger getNActivePerDestination(Long destinationId) {
        if (destinationId == null) {
            return new AtomicInteger(0);
        }
        AtomicInteger counter = null;
        synchronized (nActivePerDestinations) {
            counter = nActivePerDestinations.get(destinationId);
            if (counter == null) {
                counter = new AtomicInteger(0);
                nActivePerDestinations.put(destinationId, counter);
            }
        }
        return counter;
    }

    /**
     * Only a positive maxConnections is a limit. For example, with max 2, 2 active and pooling
     * off, this throws "Max connections limit, 2 of 2 in use". With pooling on at the limit it
     * asks the pool for an idle connection. Below the limit it takes a pooled connection, or a new
     * client from createClient1 when pooling is off.
     */
    public FileTransferClient getFileTransferClient(FTPDestinationValue ftpDestinationValue) throws IOException {
        int activeConnections = getNActivePerDestination(ftpDestinationValue.getId()).get();
        int maxConnections = ftpDestinationValue.getMaxConnections();
        boolean connectionPoolingEnabled = isConnectionPoolingEnabled(ftpDestinationValue);
        if (maxConnections > 0 && activeConnections >= maxConnections) {
            if (connectionPoolingEnabled) {
                return connectionPool.getIdleConnection(ftpDestinationValue);
            } else {
                throw new IOException(
                        String.format("Max connections limit, %d of %d in use", activeConnections, maxConnections));
            }
        }
        if (connectionPoolingEnabled) {
            return connectionPool.getConnection(ftpDestinationValue);
        }
        return createClient1(ftpDestinationValue);
    }

    /**
     * Passed to the pool as its connection factory; each connection wraps a counted client and the
     * static idle timeout.
     */
    private PooledClientConnection createConnection(FTPDestinationValue v) throws IOException {
        return new PooledClientConnection(connectionPool, createClient1(v), connectionIdleTimeoutMs);
    }

    protected FileTransferClient getFileTransferAmazonS3Client(FTPDestinationValue ftpDestinationValue)
            throws IOException {
        return new FileTransferAmazonS3Client(this, ftpDestinationValue);
    }

    protected FileTransferClient getFileTransferGoogleStorageClient(FTPDestinationValue ftpDestinationValue)
            throws IOException {
        return new FileTransferGoogleStorageClient(this, ftpDestinationValue);
    }

    protected FileTransferClient getFileTransferMicrosoftAzureClient(FTPDestinationValue ftpDestinationValue)
            throws IOException {
        return new FileTransferMicrosoftAzureClient(this, ftpDestinationValue);
    }

    protected FileTransferClient getFileTransferFTPClient(FTPClient ftpClient,
            FTPDestinationValue ftpDestinationValue) throws IOException {
        return new FileTransferFTPClient(this, ftpClient, ftpDestinationValue);
    }

    /**
     * The choice between sshj and JSch depends only on whether the host matches sshjEnabledFor.
     */
    protected FileTransferClient getFileTransferSFTPClient(FTPDestinationValue ftpDestinationValue) throws IOException {
        if (isSshjEnabled(ftpDestinationValue)) {
            return new FileTransferSFTPClientSshj(this, createSshjClient(), ftpDestinationValue);
        }
        return new FileTransferSFTPClient(this, createJSch(), ftpDestinationValue);
    }

    protected SSHClient createSshjClient() {
        return new SSHClient();
    }

    protected JSch createJSch() {
        return new JSch();
    }

    /**
     * "" disables and "*" enables for every host. Otherwise the list is split on commas, each
     * entry is trimmed, and it matches when the host contains that entry as a substring. For
     * example, the list "a.com, b.org" matches the host "sftp.b.org".
     */
    private boolean isEnabled(String enabledList, FTPDestinationValue ftpDestinationValue) {
        switch (enabledList) {
        case "":
            return false;
        case "*":
            return true;
        default: {
            String dst = ftpDestinationValue.getCredentials().getHost();
            for (String hostName : enabledList.split(",")) {
                if (dst.contains(hostName.trim())) {
                    return true;
                }
            }
            return false;
        }
        }
    }

    protected boolean isSshjEnabled(FTPDestinationValue ftpDestinationValue) {
        return isEnabled(sshjEnabledFor, ftpDestinationValue);
    }

    protected boolean isConnectionPoolingEnabled(FTPDestinationValue ftpDestinationValue) {
        return isEnabled(connectionPoolingEnabledFor, ftpDestinationValue);
    }

    protected FileTransferClient createClient(FTPDestinationValue ftpDestinationValue) throws IOException {
        if (ftpDestinationValue.getCredentials().getHost().toLowerCase().startsWith("s3://")) {
            return getFileTransferAmazonS3Client(ftpDestinationValue);
        } else if (ftpDestinationValue.getCredentials().getHost().toLowerCase().startsWith("gs://")) {
            return getFileTransferGoogleStorageClient(ftpDestinationValue);
        } else if (ftpDestinationValue.getCredentials().getHost().toLowerCase().startsWith("az://")) {
            return getFileTransferMicrosoftAzureClient(ftpDestinationValue);
        } else {
            switch (ftpDestinationValue.getCredentials().getProtocol()) {
            case FTP:
                return getFileTransferFTPClient(new FTPClient(), ftpDestinationValue);
            case FTPS: {
                FTPSClient client =
                        new FTPSClient(ftpDestinationValue.getCredentials().isImplicitFTPS());
                // When all certificates are not accepted, trust is built from the text of the
                // credentials' first user key, which getServerCertificate returns.
                if (!ftpDestinationValue.getCredentials().isAcceptAllCertificates()) {
                    client.setTrustManager(
                            FileTransferUtil.getTrustManager(getServerCertificate(ftpDestinationValue)));
                }
                // FTPS and Google Drive clients are built directly here rather than through an
                // overridable factory method.
                return new FileTransferFTPSClient(this, client, ftpDestinationValue);
            }
            case SFTP:
                return getFileTransferSFTPClient(ftpDestinationValue);
            case GOOGLE_DRIVE:
                return new GoogleDriveTransferClient(this, ftpDestinationValue);
            case AMAZON_S3:
                return getFileTransferAmazonS3Client(ftpDestinationValue);
            case AZURE_BLOB_STORAGE:
                return getFileTransferMicrosoftAzureClient(ftpDestinationValue);
            default:
                throw new IOException("Unsupported protocol");
            }
        }
    }

    /**
     * Both counters are raised before the client is created, so concurrent callers already see the
     * slot as taken. If creation throws, the finally block lowers them again so that a failed
     * attempt leaves the counts unchanged. For example, going from 1 active with max 3, a success
     * logs "current active - 2, max - 3".
     */
    protected FileTransferClient createClient1(FTPDestinationValue ftpDestinationValue) throws IOException {
        boolean connected = false;
        AtomicInteger activeConnections = getNActivePerDestination(ftpDestinationValue.getId());
        activeConnections.incrementAndGet();
        nActiveClients.incrementAndGet();
        FileTransferClient fileTransferClient;
        try {
            fileTransferClient = createClient(ftpDestinationValue);
            connected = true;
        } finally {
            int maxConnections = ftpDestinationValue.getMaxConnections();
            if (!connected) {
                nActiveClients.decrementAndGet();
                activeConnections.decrementAndGet();
            }
            LOG.debug("createClient1(" + ftpDestinationValue.getId() + "): " + (connected ? "" : "no")
                    + " new connection created, current active - " + activeConnections.get()
                    + (maxConnections > 0 ? ", max - " + maxConnections : ""));
        }
        return fileTransferClient;
    }

    /**
     * Takes the first element the user-key collection iterates, or null when there are no keys.
     */
    private String getServerCertificate(FTPDestinationValue destination) {
        Collection<FTCredentials.Key> keys = destination.getCredentials().getUserKeys();
        if (keys.isEmpty()) {
            return null;
        }
        return keys.iterator().next().getTextRepresentation();
    }

    /**
     * Counterpart of createClient1. Call it once per such client, with the same destination ID, or
     * the counts drift. Both counters are lowered even if disconnect throws.
     */
    protected void close1(FileTransferClient fileTransferClient, Long destinationId) {
        nClosedClients ++;
        try {
            fileTransferClient.disconnect();
        } finally {
            nActiveClients.decrementAndGet();
            int activePerDestination = getNActivePerDestination(destinationId).decrementAndGet();
            LOG.debug("close1(" + destinationId + "): " +
                    "remaining active connections " + activePerDestination);
        }
    }

    /**
     * Copy-on-write cache: a hit reads the current map without locking, while a miss copies the
     * map, adds the entry and publishes the copy. If two misses race, one entry can be lost, and
     * it is simply looked up again on next use.
     */
    protected String getNasMountPoint(Long nasId) throws FinderException {
        HashMap<Long, String> map = nasMountPointMap;
        if (map == null) {
            map = new HashMap<>();
        }
        String mountPoint = map.get(nasId);
        if (mountPoint == null) {
            mountPoint = LocalHomes.getNASHome(false).
                    findByPrimaryKey(nasId).getMountPoint();
            HashMap<Long, String> newMap = new HashMap<>(map); // defensive copy
            newMap.put(nasId, mountPoint);
            nasMountPointMap = newMap;
        }
        return mountPoint;
    }

    protected void setNasMountPoints(HashMap<Long, String> nasMountPointMap) {
        this.nasMountPointMap = nasMountPointMap;
    }

    /**
     * Connects on every call; nothing is cached.
     */
    public FileStorage getFileStorage() {
        return FileStorageClient.connect(domainId, false);
    }

    /**
     * Tries the registered FileStorage service first. Its database, finder and I/O failures are
     * logged and fall through to a remote block stream from the FileStorage client. An IOException
     * is thrown only when neither source is available.
     */
    protected InputStream getRecordingInputStream(RecordingValue recordingValue)
                    throws IOException {
        FileStorageService fileStorageService = (FileStorageService) VccServiceUtils.getService("FileStorage");

        if (fileStorageService != null) {
            try {
                return fileStorageService.getRecordingInputStream(domainId, recordingValue);
            } catch (DatabaseException | FinderException | IOException de) {
                LOG.warn("IOException in getRecordingInputStream( recording.id=" + recordingValue.getId() + ") " +
                        de.getMessage(), de);
            }
        }
        FileStorage fileStorage = getFileStorage();
        if (fileStorage != null) {
            return new RemoteBlockInputStream(fileStorage.getRecording(domainId, recordingValue.getId(), null));
        }
        throw new IOException("FileStorageService is not available");
    }

    public boolean isPassiveFTP(Long credentialsId) {
        synchronized (passiveFTPCredentialsIds) {
            return passiveFTPCredentialsIds.contains(credentialsId);
        }
    }

    public void setPassiveFTP(Long credentialsId, boolean passive) {
        synchronized (passiveFTPCredentialsIds) {
            if (passive) {
                passiveFTPCredentialsIds.add(credentialsId);
            } else {
                passiveFTPCredentialsIds.remove(credentialsId);
            }
        }
    }

    /**
     * Flips the mode and returns the new state: true when the credentials are now passive.
     */
    public boolean togglePassiveFTP(Long credentialsId) {
        synchronized (passiveFTPCredentialsIds) {
            if (passiveFTPCredentialsIds.remove(credentialsId)) {
                return false;
            } else {
                passiveFTPCredentialsIds.add(credentialsId);
                return true;
            }
        }
    }

    /**
     * Upload counts as paused when the stored pause timestamp is greater than zero.
     */
    public boolean isFtpUploadPaused() throws FinderException {
        Boolean paused = ftpUploadPaused;
        if (paused == null) {
            paused = CustomerLocalHomes.getCustomerSettingsHome(getTenantId()).findByDomainId(domainId)
                    .getFtpUploadPausedTs() > 0;
            ftpUploadPaused = paused;
        }
        return paused;
    }

    public void setFtpUploadPaused(boolean ftpUploadPaused) {
        this.ftpUploadPaused = ftpUploadPaused;
    }

    protected void syncFtpUploadPaused() {
        ftpUploadPaused = null;
    }

    /**
     * Uncached database read; isDeleteRecordingOnFTPUpload caches its result.
     */
    protected boolean getDeleteRecordingOnFTPUpload() throws FinderException {
        return DomainSettingsUtil.getLocalHome(getTenantId()).
                findByDomainId(domainId).getDeleteRecordingOnFTPUpload();
    }

    public boolean isDeleteRecordingOnFTPUpload() throws FinderException {
        AtomicBoolean deleteOnUploadCache = deleteOnUpload;
        if (deleteOnUploadCache == null) {
            deleteOnUploadCache = new AtomicBoolean(getDeleteRecordingOnFTPUpload());
            this.deleteOnUpload = deleteOnUploadCache;
        }
        return deleteOnUploadCache.get();
    }

    /**
     * Updates the loaded wrapper in place, or creates one, so the next
     * isDeleteRecordingOnFTPUpload returns this value without a lookup.
     */
    public void setDeleteRecordingOnFTPUploadCache(boolean delete) {
        AtomicBoolean deleteOnUploadCache = deleteOnUpload;
        if (deleteOnUploadCache == null) {
            deleteOnUploadCache = new AtomicBoolean(delete);
            this.deleteOnUpload = deleteOnUploadCache;
        } else {
            deleteOnUploadCache.set(delete);
        }
    }

    protected void syncDeleteRecordingOnFTPUploadCache() throws FinderException {
        deleteOnUpload = null;
    }

    public String getVccTempDir() {
        return FileUtils.getVccTempDir().toString();
    }

    protected FileReplicationService getFileReplicationService() {
        return ServiceUtil.getFileReplicationService();
    }

    protected DomainCleanupTask getDomainCleanupTask() throws FinderException {
        // Built new on each call from the recording table, the replication service, the customer's
        // replication queue and the export queue table.
        return new DomainCleanupTask(domainId, Long.MAX_VALUE, Long.MAX_VALUE, getRecordingTable(),
                getFileReplicationService(), getCustomerInfo().getRecordingReplicationQueue(),
                getFileExportQueueTable());
    }

    /**
     * True unless the domain is set to upload recordings only at night; cached until
     * syncTwentyFourHourFtp or sync().
     */
    protected boolean isTwentyFourHourFtp() throws FinderException {
        AtomicBoolean cache = twentyFourHourFtp;
        if (cache == null) {
            cache = new AtomicBoolean(!LocalHomes.getDomainHome(false).
                    findById(domainId).isOnlyNightRecordingsUpload());
            this.twentyFourHourFtp = cache;
        }
        return cache.get();
    }

    protected void setTwentyFourHourFtp(boolean isTwentyFourHourFtp) {
        AtomicBoolean cache = this.twentyFourHourFtp;
        if (cache == null) {
            cache = new AtomicBoolean(isTwentyFourHourFtp);
            this.twentyFourHourFtp = cache;
        } else {
            cache.set(isTwentyFourHourFtp);
        }
    }

    public void syncTwentyFourHourFtp() {
        twentyFourHourFtp = null;
    }

    /**
     * Time zone of the domain's recording path pattern; reset by afterFtpDestinationsUpdate,
     * syncRecordingPathPatternTimeZone and sync().
     */
    protected TimeZone getRecordingPathPatternTimeZone()
                    throws FinderException, XMLConfig.XMLConfigException,
                    CustomizablePathXMLConfig.UnknownXMLElementException {
        TimeZone tz = this.recordingPathPatternTimeZone;
        if (tz == null) {
            tz = CustomerLocalHomes.getDomainSettingsHome(getTenantId()).
                    findByDomainId(domainId).getRecordingPathPatten().getTimeZone();
            this.recordingPathPatternTimeZone = tz;
        }
        return tz;
    }

    protected void setRecordingPathPatternTimeZone(TimeZone tz) {
        this.recordingPathPatternTimeZone = tz;
    }

    public void syncRecordingPathPatternTimeZone() {
        recordingPathPatternTimeZone = null;
    }

    /**
     * Falls back to TIMEOUT_DEFAULT, 31000, when the system property is absent or cannot be parsed
     * as an integer.
     */
    public int getTimeout() {
        Integer value = timeout;
        if (value == null) {
            value = Integer.getInteger(TIMEOUT_PROPERTY, TIMEOUT_DEFAULT);
            timeout = value;
        }
        return value;
    }

    protected void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public static String getSshjEnabledFor() {
        return sshjEnabledFor;
    }

    /**
     * Static, so the change applies to every manager in the JVM.
     */
    public static void setSshjEnabledFor(String sshjEnabledFor) {
        FileTransferManager.sshjEnabledFor = sshjEnabledFor;
    }

    public static String getConnectionPoolingEnabledFor() {
        return connectionPoolingEnabledFor;
    }

    public static void setConnectionPoolingEnabledFor(String connectionPoolingEnabledFor) {
        FileTransferManager.connectionPoolingEnabledFor = connectionPoolingEnabledFor;
    }

    /**
     * Overridable clock for time-based logic.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Processes file export for a collection of queue entries using a thread pool. Each queue entry is processed in a
     * separate thread.
     *
     * @param queueValues queue entries to export
     * @param r the recordings
     * @return number of processes started.
     */
    public int onFileExport(Collection<FileExportQueueValue> queueValues, List<RecordingValue> r) {
        // Every submitted process receives the whole list r, not a subset matched to its entry.
        // The count returned is the number of tasks submitted, not the number that succeed.
        if (queueValues == null || queueValues.isEmpty()) {
            return 0;
        }
        int i = 0;
        for (FileExportQueueValue v : queueValues) {
            executorService.submit(createFileExportProcess(v, r));
            i++;
        }
        return i;
    }

    /**
     * Processes file export for a single queue entry in a separate thread.
     *
     * @param fileExportQueueId queue entry's ID
     * @return number of processes started.
     */
    public int onFileExport(long fileExportQueueId) throws FinderException, NamingException, SQLException {
        // Building the process may throw before anything is submitted; otherwise this always
        // reports 1.
        executorService.submit(createFileExportProcess(fileExportQueueId));
        return 1;
    }

    /**
     * Processes file re-export of queue entries. When a background check is active, the entries are left to it
     * and no process is started here; when it is disabled, they are exported in realtime.
     *
     * @param queueValues queue entries to process
     * @param r the recordings
     * @return number of processes started.
     */
    public int onFileReExport(Collection<FileExportQueueValue> queueValues, List<RecordingValue> r) {
        if (queueValues == null || queueValues.isEmpty()) {
            return 0;
        }
        // A background check, once installed, owns re-export. The entries are then left for it to
        // pick up, and this call starts no process of its own, unless the check is disabled.
        FileExportBackgroundCheck1 current = fileExportBackgroundCheck1;
        if (current != null) {
            long periodEnd = current.getPeriodEnd();
            // If the check has no positive period end, nothing is exported or replaced here and 0
            // is returned.
            if (periodEnd > 0) {
                boolean isEnabled = false;
                try {
                    // An exception here leaves isEnabled false, so the entries go to realtime
                    // export.
                    isEnabled = current.isEnabled();
                } catch (Exception e) {
                    LOG.warn("onFileReExport()"
                            + " Exception in fileExportBackgroundCheck1.isEnabled(), failing back to realtime export",
                            e);
                }
                if (isEnabled) {
                    // The enabled check is replaced by a new one with the same period end, but
                    // only if no other thread has replaced it since it was read; the losing
                    // replacement is discarded without being submitted.
                    FileExportBackgroundCheck1 replacement = new FileExportBackgroundCheck1(this,
                            executorService, periodEnd);
                    boolean swapped = false;
                    synchronized (this) {
                        if (current == fileExportBackgroundCheck1) {
                            fileExportBackgroundCheck1 = replacement;
                            swapped = true;
                        }
                    }
                    if (swapped) {
                        executorService.submit(replacement);
                    }
                } else {
                    return this.onFileExport(queueValues, r);
                }
            }
            // Whenever a background check exists, 0 is returned except on the disabled path above.
            return 0;
        }
        return this.onFileExport(queueValues, r);
    }

    public Runnable createFileExportProcess(long fileExportQueueId)
                    throws FinderException, NamingException, SQLException {
        return new FileExportProcess(this, fileExportQueueId);
    }

    public Runnable createFileExportProcess(FileExportQueueValue v, List<RecordingValue> r) {
        return new FileExportProcess(this, v, r);
    }

    protected long getDomainFlags() throws FinderException {
        Long flags = domainFlags;
        if (flags == null) {
            flags = LocalHomes.getDomainHome(false).findById(domainId).getFlags();
            domainFlags = flags;
        }
        return flags;
    }

    protected void setDomainFlags(Long domainFlags) {
        this.domainFlags = domainFlags;
    }

    /**
     * First asks the current check to extend to periodEnd, and builds a replacement only when
     * there is none or it declines. If either check reports enabled, any replacement is swapped in
     * and submitted just as in onFileReExport. Otherwise, including when isEnabled throws, a plain
     * FileExportBackgroundCheck is submitted instead.
     */
    public void grant(long periodEnd) {
        // Replacing the current fileExportBackgroundCheck1 is synchronized, as grants may be invoked concurrently.
        FileExportBackgroundCheck1 current = fileExportBackgroundCheck1;
        FileExportBackgroundCheck1 replacement = null;
        if (current == null || !current.grant(periodEnd)) {
            replacement = new FileExportBackgroundCheck1(this, executorService, periodEnd);
        }
        boolean isEnabled = false;
        try {
            // The && operators bind before ||, so when the current check is enabled the
            // replacement is never asked.
            isEnabled = current != null && current.isEnabled() || replacement != null && replacement.isEnabled();
        } catch (Exception e) {
            LOG.warn("grant()"
                    + " Exception in fileExportBackgroundCheck1.isEnabled(), failing back to FileExportBackgroundCheck",
                    e);
        }
        if (isEnabled) {
            if (replacement != null) {
                boolean swapped = false;
                synchronized (this) {
                    // Identity check: if a concurrent grant already replaced the check, this
                    // replacement is dropped and not run.
                    if (current == fileExportBackgroundCheck1) {
                        fileExportBackgroundCheck1 = replacement;
                        swapped = true;
                    }
                }
                if (swapped) {
                    executorService.submit(replacement);
                }
            }
            return;
        }
        // Fall back to the plain FileExportBackgroundCheck
        executorService.submit(new FileExportBackgroundCheck(this, executorService, periodEnd, -1));
    }

    /**
     * Defaults to FileExportConfigExtractorTwo for this domain and tenant; cached until sync() or
     * the setter.
     */
    protected FileExportConfigExtractor getFileExportConfigExtractor() throws FinderException {
        FileExportConfigExtractor extractor = fileExportConfigExtractor;
        if (extractor == null) {
            extractor = new FileExportConfigExtractorTwo(domainId, getTenantId());
            fileExportConfigExtractor = extractor;
        }
        return extractor;
    }

    protected void setFileExportConfigExtractor(FileExportConfigExtractor fileExportConfigExtractor) {
        this.fileExportConfigExtractor = fileExportConfigExtractor;
    }

    /**
     * True when the tenant's feature set contains ENHANCED_RECORDINGS_EXPORT; cached until sync().
     */
    public boolean isEnhancedRecordingsExport() throws FinderException {
        Boolean enabled = enhancedRecordingsExport;
        if (enabled == null) {
            enabled = LocalHomes.getPartitionHome(false).findById(getTenantId()).getTenantFeaturesSet().
                    contains(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
            enhancedRecordingsExport = enabled;
        }
        return enabled;
    }

    protected void setEnhancedRecordingsExport(Boolean b) {
        enhancedRecordingsExport = b;
    }

    /**
     * The same pool is handed to the background checks that grant and onFileReExport create.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void queueRecordingForUpload(RecordingValue recording) {
        // Runs on the export pool, whereas processRecordingForUpload below runs on the caller's
        // thread.
        executorService.submit(new QueueRecordingForUpload(this, recording));
    }

    public void processRecordingForUpload(RecordingValue recording) {
        new QueueRecordingForUpload(this, recording).process();
    }

    public String status() {
        // Reports three slash-separated counts: active clients, then the opened and closed
        // counters.
        return "active/opened/closed " + nActiveClients.get() + "/" + nOpenedClients + "/" + nClosedClients;
    }

    /**
     * Resets every lazily cached domain value and both rule caches. Passive FTP IDs,
     * per-destination counters, reprocessors, the pool and the background check are kept.
     */
    public void sync() {
        tenantId = null;
        dbInfo = null;
        fileExportQueueTableImpl = null;
        recordingTable = null;
        nasMountPointMap = null;
        deleteOnUpload = null;
        maxRecordingPorts = null;
        timeout = null;
        fileExportConfigExtractor = null;
        domainFlags = null;
        enhancedRecordingsExport = null;
        afterFtpDestinationsUpdate();
        syncTwentyFourHourFtp();
        syncRecordingPathPatternTimeZone();
        syncFtpUploadPaused();
        synchronized (ruleModifiedTs) {
            ruleModifiedTs.clear();
        }
        synchronized (ruleNotFound) {
            ruleNotFound.clear();
        }
    }

    public void updateRuleModifiedTs(Long ruleId, long modifiedTs) {
        synchronized (ruleModifiedTs) {
            ruleModifiedTs.put(ruleId, modifiedTs);
        }
    }

    /**
     * Same lookup order as getFTPDestinationValue: the timestamp cache, then the not-found cache,
     * then a database lookup scoped to this domain. The not-found result is cached until sync().
     */
    public long getRuleModifiedTs(Long ruleId) throws FinderException {
        Long modifiedTs;
        synchronized (ruleModifiedTs) {
            modifiedTs = ruleModifiedTs.get(ruleId);
        }
        if (modifiedTs == null) {
            ObjectNotFoundException cachedNotFound = null;
            synchronized (ruleNotFound) {
                cachedNotFound = ruleNotFound.get(ruleId);
            }
            if (cachedNotFound != null) {
                throw cachedNotFound;
            }
            try {
                FileExportRuleValue fileExportRuleValue = CustomerLocalHomes.getFileExportRuleLocalHome(getTenantId()).
                        findByIdDomainId(ruleId, domainId).getFileExportRuleValue();
                modifiedTs = fileExportRuleValue.getModifiedTs();
                synchronized (ruleModifiedTs) {
                    ruleModifiedTs.put(ruleId, modifiedTs);
                }
            } catch (ObjectNotFoundException onfe) {
                // Ensure repeat access will not hit database
                synchronized (ruleNotFound) {
                    cachedNotFound = ruleNotFound.put(ruleId, onfe);
                }
                throw onfe;
            }
        }
        return modifiedTs;
    }

    /**
     * Lookup and insert are separate locked steps, so concurrent first calls for one rule can each
     * build a reprocessor, and the later put is the one kept.
     */
    public FileExportReProcessor getFileExportReprocessor(long ruleId) {
        FileExportReProcessor reProcessor;
        synchronized (fileExportReProcessors) {
            reProcessor = fileExportReProcessors.get(ruleId);
        }
        if (reProcessor == null) {
            reProcessor = new FileExportReProcessor(domainId, ruleId);
            synchronized (fileExportReProcessors) {
                fileExportReProcessors.put(ruleId, reProcessor);
            }
        }
        return reProcessor;
    }

    public void resetRecordingPathPattern() throws FinderException {
        // May build the extractor first, which needs the tenant ID.
        getFileExportConfigExtractor().setRecordingPathPattern(null);
    }
}
