/*
 * Accepts file replication queue items and either writes each one to its domain's own queue table
 * or places it on an in-memory queue that a background thread writes into file_replication_queue
 * in batches. The service also keeps one DomainFileReplication session per domain in a map guarded
 * by a lock with a timeout. Through DCCom broadcasts it switches replications on or off in every
 * cached session, reloads one domain's replication settings, or rebuilds the NAS path cache.
 * initializeService sets the data source, starts the flusher thread and registers the listener, in
 * that order; destroyService unregisters the listener and interrupts the flusher.
 */
package com.syratec.filerepl.jmx;

import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.filerepl.DomainFileReplication;
import com.syratec.filerepl.FileReplicationQueue;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.MasterReplicationMessage;
import com.syratec.filerepl.ReplicationData;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DomainFileReplicationsUpdateMessage;
import com.syratec.inf.NASUpdateMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import com.syratec.util.interfaces.NASRepository;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.sql.DataSource;

import org.jboss.logging.Logger;
import org.jetbrains.annotations.NotNull;

@VccService(
        name = FileReplicationService.SERVICE_NAME, roles = {"core", "ftp"},
        dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = FileReplicationService.OBJECT_NAME, description = "File replication service.")
public class FileReplicationService implements FileReplicationQueue, DCComMessageListener {

    public static final String SERVICE_NAME = "FileReplication";
    public static final String OBJECT_NAME = "five9.inf:service=FileReplication";

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dcComProvider;

    // Guards replicationSessions and is taken only through doLock, which waits for a bounded time.
    private final Lock lock = new ReentrantLock();
    /*
    Time in seconds to wait for the service lock.
     */
    public final static String LOCK_TIMEOUT_SEC_PROPERTY = "com.syratec.filerepl.jmx.lockTimeoutSec";
    // Equals 7200 seconds, or two hours.
    public final static int LOCK_TIMEOUT_SEC_DEFAULT = 60 * 60 * 2;
    // Read once when the class loads; Integer.getInteger falls back to the default when the
    // property is absent or not a valid integer.
    private static int LOCK_TIMEOUT_SEC = Integer.getInteger(LOCK_TIMEOUT_SEC_PROPERTY, LOCK_TIMEOUT_SEC_DEFAULT);

    // A plain HashMap keyed by domain id; each access below goes through doLock/doUnlock.
    private final Map<Long, DomainFileReplication> replicationSessions = new HashMap<>();

    // Volatile because initializeService writes it while the flusher thread reads it through
    // getConnection.
    private volatile DataSource dataSource;
    // Unbounded, so add never blocks or fails for lack of capacity.
    private final BlockingQueue<ReplicationQueueItem> queue = new LinkedBlockingQueue<>();

    private final static int MAX_PACKET_SIZE = 5000;
    // Volatile because JMX threads set it while the flusher thread reads it in getBatchValues.
    private volatile int batchSize = 25;
    // The pause, in milliseconds, that the flusher takes after each batch; zero means no pause.
    private int flushPeriod = 1000;

    // The thread factory is named after the simple class name, and the flusher thread below comes
    // from it.
    private final F9ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName());

    @MBeanAttribute
    public int getPacketSize() {
        return batchSize;
    }

    @MBeanAttribute
    public void setPacketSize(int value) {
        // Accepts values from 1 to 5000 inclusive.
        if (value <= 0 || value > MAX_PACKET_SIZE) {
            throw new IllegalArgumentException("Must be in (0," + MAX_PACKET_SIZE + "]");
        }
        batchSize = value;
    }

    @MBeanAttribute
    public int getFlushPeriod() {
        return flushPeriod;
    }

    @MBeanAttribute
    public void setFlushPeriod(int flushPeriod) {
        if (flushPeriod < 0) {
            throw new IllegalArgumentException("period can't be negative");
        }
        this.flushPeriod = flushPeriod;
    }

    @MBeanAttribute
    public int getQueueSize() {
        // Counts only items waiting on the shared queue, not rows already written to per-domain
        // tables.
        return queue.size();
    }

    @MBeanAttribute
    public int getReplicationSessionsSize() {
        doLock();
        try {
            return replicationSessions.size();
        } finally {
            doUnlock();
        }
    }

    private void doLock() {
        try {
            // Waits at most LOCK_TIMEOUT_SEC and then throws RuntimeInfException rather than
            // blocking forever; because the lock is reentrant, a thread that already holds it
            // acquires it again at once.
            if (!lock.tryLock(LOCK_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                log.warn("!!!Lock timeout!!! Please report.");
                throw new RuntimeInfException("Can't lock file replication service");
            }
            log.trace("locked.");
        } catch (InterruptedException e) {
            log.warn("!!!Interrupted!!!");
            // Restores the interrupt flag that tryLock cleared, so callers further up can still
            // see the interrupt.
            Thread.currentThread().interrupt();
            throw new RuntimeInfException("Can't lock file replication service");
        }
    }

    private void doUnlock() {
        log.trace("unlock.");
        // Must follow a successful doLock on the same thread, since ReentrantLock.unlock throws
        // IllegalMonitorStateException for a thread that does not hold the lock.
        lock.unlock();
    }

    @MBeanOperation
    public String showReplicationSessions() {
        doLock();
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Long, DomainFileReplication> e : replicationSessions.entrySet()) {
                sb.append(e.getKey()).append(" - ").append(e.getValue()).append("\n");
            }
            return sb.toString();
        } finally {
            doUnlock();
        }
    }

    @Override
    public void addRequestItem(ReplicationQueueItem item) {
        // Items with a nonzero domain id go to per-domain tables unless the global switch disables
        // that path; domain 0 and the disabled case go straight to the shared queue.
        if (!CCRecordingManager.disableFileReplicationPerTenant && item.getDomainId() != 0) {
            // per-domain replication queue tables

            boolean refresh = false;
            // purge tablesByDomain cache every 1 minute
            HashMap<Long, FileReplicationQueueTableImpl> tables;
            // The monitor on this protects both the swap of tablesByDomain and its timestamp. Once
            // more than 60000 ms have passed since the last refresh, an empty map replaces the
            // cache. For example, a refresh at t=0 is followed by a clear on the first call after
            // t=60000.
            synchronized (this) {
                if (tablesByDomainRfreshTs + 60 * 1000 < System.currentTimeMillis()) {
                    tablesByDomain = new HashMap<>();
                    tablesByDomainRfreshTs = System.currentTimeMillis();
                    refresh = true;
                }
                // The captured reference is used for the rest of the call, so a swap by another
                // thread does not affect this lookup.
                tables = tablesByDomain;
            }
            if (refresh && log.isDebugEnabled()) {
                log.debug("addRequestItem() tablesByDomain cache has been cleared");
            }

            boolean queued = false;
            try {
                FileReplicationQueueTableImpl table = null;
                long domainId = item.getDomainId();
                // The map itself is locked only around each get and put; building the table
                // happens outside the lock.
                synchronized (tables) {
                    table = tables.get(domainId);
                }
                if (table == null) {
                    DBInfo dbInfo = DBInfo.getByDomainId(domainId);
                    Long partitionId;
                    // A missing domain or partition throws here, and the catch below routes the
                    // item to the shared queue.
                    partitionId = LocalHomes.getDomainHome(false).findById(domainId).getPartition().getId();
                    table = new FileReplicationQueueTableImpl(partitionId, dbInfo);
                    synchronized (tables) {
                        tables.put(domainId, table);
                    }
                }

                log.debugf("addRequestItem() item=%s, table=%s", item.toString(), table.getTableName());
                table.addRequestItem(item);
                // Set only after the table insert succeeds, so that a later failure in the storage
                // notification does not queue the item a second time.
                queued = true;

                // notify the domain's file storage about the submitted file
                FileStorage fileStorage = FileStorageClient.connect(domainId);
                // A null client means the domain has no file storage to notify.
                if (fileStorage != null) {
                    fileStorage.onFileSubmitted(domainId, item.getPath());
                }
            } catch (Exception e) {
                // Any failure here, including the storage notification, is logged; an item not yet
                // stored in its domain table is put on the shared queue instead.
                log.error("Exception in addRequestItem(), item=" + item.toString(), e);
                if (!queued) {
                    queue.add(item);
                }
            }
        } else {
            // shared queue, flushed to the database by dbFlusher
            queue.add(item);
        }
    }

    private void updateSession(DomainFileReplication repSession, DomainLocal domain) {
        // genericsCast gives a typed view of the domain's replication data for the session.
        Collection<ReplicationData> replications = CollectionDecorator.genericsCast(domain.getFileReplicationsData());
        repSession.update(replications);
        log.info("Updated " + repSession);
    }

    private DomainFileReplication createForDomain(DomainLocal domain) {
        String domainName = domain.getName();
        Long domainId = domain.getId();
        log.info("create replication session for domain " + domainName);
        // Hands this service to the new session and then loads the domain's current replication
        // data into it.
        DomainFileReplication repSession = new DomainFileReplication(domainId, domainName, this);
        updateSession(repSession, domain);
        return repSession;
    }

    @NotNull
    private static DomainLocal findDomain(long id) throws IllegalArgumentException {
        try {
            return LocalHomes.getDomainHome(false).findById(id);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't find domain", e);
        }
    }

    @NotNull
    public FileUpdatesRegistry getReplicationSession(long id) {
        return getReplicationSession(findDomain(id));
    }

    @NotNull
    public FileUpdatesRegistry getReplicationSession(DomainLocal domain) {
        Long id = (Long) domain.getPrimaryKey();
        DomainFileReplication repSession = null;
        // The lock covers only the map read and the later put; createForDomain, which reads domain
        // data, runs without the lock so it does not hold up other callers.
        doLock(); //===========LOCK===========
        try {
            repSession = replicationSessions.get(id);
        } finally {
            doUnlock(); //===========UNLOCK===========
        }
        if (repSession != null) {
            return repSession;
        }

        repSession = createForDomain(domain);
        doLock(); //===========LOCK===========
        try {
            // put replaces any session stored for the same id while this one was being created.
            replicationSessions.put(id, repSession);
        } finally {
            doUnlock(); //===========UNLOCK===========
        }

        return repSession;
    }

    private PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        // The eight placeholders must stay in the order that fillStatement binds them.
        return con.prepareStatement("insert into file_replication_queue  (operation_type, domain_fk, primary_nas_fk, backup_nas_fk, path, file_type, priority, queued_time) VALUES(?,?,?,?,?,?,?,?)");
    }

    private void fillStatement(PreparedStatement statement, ReplicationQueueItem item) throws SQLException {
        // Parameters 1 through 8 follow the column list in createPreparedStatement.
        statement.setInt(1, item.getOpType());
        statement.setLong(2, item.getDomainId());
        statement.setLong(3, item.getFromNas());
        statement.setLong(4, item.getToNas());
        statement.setString(5, item.getPath());
        statement.setInt(6, item.getType());
        statement.setInt(7, item.getPriority());
        statement.setLong(8, item.getTime());
    }

    private void insertInDBQueue(Collection<ReplicationQueueItem> items) {
        // Returns early on an empty batch, so no transaction or connection is opened.
        if (items.isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();

        // The insert and commit share one joinable transaction; on SQLException or a runtime failure the whole batch is
        // requeued through addRequestItem, so rows are never half written and retried items can be
        // routed to per-domain tables.
        try (Transaction transaction = TransactionUtils.beginJoinableTransaction();
             Connection connection = getConnection();
             PreparedStatement statement = createPreparedStatement(connection)) {
            // Every item is added to one JDBC batch, and the whole batch then goes to the database
            // in a single executeBatch.
            for (ReplicationQueueItem item : items) {
                fillStatement(statement, item);
                statement.addBatch();
            }
            statement.executeBatch();
            // The commit runs only after every row in the batch has been sent.
            transaction.commit();
        } catch (SQLException | RuntimeException e) {

            // Suppressed exceptions come from try-with-resources closing the statement, connection
            // or transaction after the main failure.
            for (Throwable suppressed : e.getSuppressed()) {
                log.error("There is suppresed exception: ", suppressed);
            }

            log.warn("Replication queue error. Requeue tasks.", e);
            // Items with a nonzero domain id may now land in per-domain tables; the rest go back
            // on the shared queue and are retried in a later batch.
            for (ReplicationQueueItem item : items) {
                addRequestItem(item);
            }
        } finally {
            // Runs on success and on failure, so the time of each flush attempt is logged.
            log.info("Done in " + (System.currentTimeMillis() - startTime) + " ms.");
        }
    }

    // An InterruptedException from take is passed up, and that ends the flusher loop.
    private Collection<ReplicationQueueItem> getBatchValues() throws InterruptedException {
        List<ReplicationQueueItem> result = Lists.newArrayList();
        //blocks until there is at least one element
        result.add(queue.take());
        // Adds up to batchSize - 1 more items without waiting. With batchSize 25 and 40 items
        // queued, take removes 1 and drainTo removes 24, and 15 items stay queued.
        queue.drainTo(result, batchSize - 1);
        return result;

    }

    @NotNull
    private final Thread dbFlusher = threadFactory.newThread(new Runnable() {
        @Override
        public void run() {
            try {
                // The loop ends only when an interrupt reaches take or sleep, as destroyService
                // causes.
                while (true) {
                    insertInDBQueue(getBatchValues());
                    // The pause limits throughput: with batchSize 25 and flushPeriod 1000, at most
                    // about 25 rows are written per second, plus the insert time.
                    Thread.sleep(flushPeriod);
                }
            } catch (InterruptedException ignored) {
            }
        }
    });

    private void enableReplication(long replId, boolean enable) {
        doLock(); //===========LOCK===========
        try {
            // Only sessions already cached are affected; a session created later loads its state
            // from the domain's stored data.
            for (DomainFileReplication domainFR : replicationSessions.values()) {
                domainFR.enable(replId, enable);
            }
        } finally {
            doUnlock(); //===========UNLOCK===========
        }
    }


    @PostConstruct
    private void initializeService() throws Exception {
        // The data source is set before the flusher starts, and the listener is registered last,
        // so broadcasts arrive only once the flusher is running.
        dataSource = DBCon.getDataCenterDS();
        dbFlusher.start();
        dcComProvider.addListener(this);
    }

    @PreDestroy
    private void destroyService() {
        // The listener is removed first so that no new broadcast arrives while the flusher is
        // shutting down.
        dcComProvider.removeListener(this);
        dbFlusher.interrupt();
    }

    private Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @MBeanOperation(
            description = "Reread file replications settings for domain directly from database",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void updateReplicationsForDomain(@MBeanParameter(
            name = "domainId", description = "domain.id") long domainId) {
        // Resolving the domain first means an unknown id throws before the session map is touched.
        DomainLocal domain = findDomain(domainId);

        DomainFileReplication repSession = null;
        doLock(); //===========LOCK===========
        try {
            repSession = replicationSessions.get(domainId);
        } finally {
            doUnlock(); //===========UNLOCK ===========
        }
        if (repSession != null) {
            // An existing session is refreshed in place, outside the lock.
            updateSession(repSession, domain);
            return;
        }

        repSession = createForDomain(domain);
        doLock(); //===========LOCK===========
        try {
            replicationSessions.put(domainId, repSession);
        } finally {
            doUnlock(); //===========UNLOCK===========
        }
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        //todo filter messages for host?
        if (message instanceof MasterReplicationMessage) {
            MasterReplicationMessage msg = (MasterReplicationMessage) message;
            log.info("got broadcast message: " + msg.getCode());
            // Each recognised code returns right after toggling; any other code is only logged.
            switch (msg.getCode()) {
                case 1: // enable replication
                    enableReplication(msg.getReplicationId(), true);
                    return;
                case 2: // disable replication
                    enableReplication(msg.getReplicationId(), false);
                    return;
                default:
                    log.warn("Unexpected replication operation code: " + msg.getCode());
            }
        } else if (message instanceof DomainFileReplicationsUpdateMessage) {
            DomainFileReplicationsUpdateMessage msg = (DomainFileReplicationsUpdateMessage) message;
            long domainId = msg.getDomainId();
            // An unknown domain id makes this throw IllegalArgumentException out of the listener.
            updateReplicationsForDomain(domainId);
        } else if (message instanceof NASUpdateMessage) {
            try {
                // A lookup failure is logged here, so it does not leave the message callback.
                syncNASConfiguration();
            } catch (FinderException fe) {
                log.error("FinderException in syncNASConfiguration()", fe);
            }
        }

    }

    @MBeanOperation(
            description = "Reset static NASRepository cache.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void syncNASConfiguration() throws FinderException {
        Collection<NASRepository.NASValue> values = new ArrayList<>();
        Long localDC = EJBUtils.getCurrentDataCenterId();
        // findAll returns untyped objects; any that are not NASLocal are skipped.
        for (Object o : LocalHomes.getNASHome(false).findAll()) {
            if (o instanceof NASLocal) {
                NASLocal nasLocal = (NASLocal) o;
                DataCenterLocal nasDC = nasLocal.getDataCenter();
                Long nasDCId = nasDC == null ? null : nasDC.getId();
                // When the current data center id is unknown, every NAS counts as local; otherwise
                // ids are compared, and a NAS with no data center counts as non-local because
                // equals(null) is false.
                boolean isNASInCurrentDC = localDC == null ? true : localDC.equals(nasDCId);
                values.add(new NASRepository.NASValue(nasLocal.getId(), nasLocal.getMountPoint(), isNASInCurrentDC));
            }
        }
        // Replaces the whole cached NAS value set with the list just built.
        FileUtils.getNasFileUtil().resetNASValues(values);
    }

    @MBeanOperation(
            description = "Reset static NASRepository cache and get fresh value from cache.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public String testSyncNASConfiguration(long nasId) throws FinderException {
        syncNASConfiguration();
        // An empty relative path resolves to the NAS mount root from the cache that was just
        // refreshed, so the returned string shows the fresh mount point.
        return FileUtils.getNasFileUtil().getFullPath(new NASFile(nasId, "")).toString();
    }

    // Per-domain queue table cache used by addRequestItem and replaced there with an empty map
    // about once a minute.
    protected HashMap<Long, FileReplicationQueueTableImpl> tablesByDomain = new HashMap<>();
    // Starting at 0 makes the first addRequestItem call clear the cache and set the timestamp.
    protected long tablesByDomainRfreshTs = 0;
}
