/*
 * Buffers event-log entries in memory and writes them to a per-partition database table from one
 * scheduled writer task. It also answers reads from that table, merged with a remote
 * connectors-stats service when a tenant feature is on. log() appends to writingQueue under the
 * object lock. Every ten seconds run() swaps writingQueue with the empty readingQueue, hands that
 * batch to DBAccess.write and trims the table once its tracked row count passes a ceiling. When
 * both sources return entries, reads sort them newest first and cut them to the requested count.
 */
package com.syratec.cc.eventLog;

import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.interfaces.EventLoggerException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.util.StrUtils;
import com.google.common.collect.ImmutableList;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.jboss.logging.Logger;

public class EventLoggerImpl implements EventLogger, Runnable {

    /**
     * Actual record count in IS database
     * -1 --> number of records is unknown
     */
    long dbRecordsCount = -1;

    private long partitionId;

    private final long domainId;

    private DBInfo dbInfo;

    /**
     * Evaluated on every read, so a change to the tenant feature applies to the next
     * getLogMessages or getRecordsCount call.
     */
    private final BooleanSupplier isEnabledAdvancedConnectorsStatusSupplier;

    /**
     * Set by log() under the lock when an entry is queued, and cleared by process() after a swap;
     * while it is set, isCompleted() stays false.
     */
    boolean news = false;
    /**
     * Once set, every public read and log call throws NotInitializedException, log() stops waiting
     * on a full buffer, and checkTableSize() no longer trims.
     */
    boolean shutdown = false;
    private static final long MAX_DB_RECORD_COUNT = 10_000L;
    private static final long MAX_LOG_BUFFER_COUNT = 1_000L;
    private static final long DB_RECORD_COUNT_FOR_CLEAN = 500L;

    /*
     * A single thread writes the buffered entries to the DB
     */
    private static final int MAX_THREADS_COUNT = 1;

    private static final Logger log = Logger.getLogger(EventLoggerImpl.class);

    private final Supplier<CloudServiceSupplierFactory> cloudServiceSupplierFactory;
    private Optional<EventLoggerServiceClient> serviceClient = Optional.empty();

    static final Comparator<LogEntry> LOG_ENTRY_COMPARATOR = (o1, o2) -> {
        // Natural order LogEntry comparing by
        // 1) Long timestamp
        // 2) UUID (as LATEST UUIDs are created after OLD UUIDs!)
        int result = Long.compare(o1.getTimestamp(), o2.getTimestamp());

        if (result != 0) {
            return result;
        }

        UUID u1 = o1.getUuid();
        UUID u2 = o2.getUuid();

        if (u1 == null && u2 == null){ // entries without UUID are ordered by their id
            return Long.compare(o1.getId(), o2.getId());
        }

        // At equal timestamps an entry without a UUID sorts before one with a UUID, so in
        // getTopPage's reversed order it comes after.
        if (u1 == null){
            return -1;
        }
        if (u2 == null){
            return 1;
        }
        return UuidGen.compare(u1, u2);
    };

    /**
     * This is a double buffer: log() appends to writingQueue under the lock, while the writer
     * thread hands readingQueue to the database outside the lock. process() swaps the two
     * references so database writes do not hold the lock that log() needs.
     */
    LinkedList<LogEntry> writingQueue = new LinkedList<>();
    LinkedList<LogEntry> readingQueue = new LinkedList<>();
    private final ScheduledThreadPoolExecutor threadPool;
    private final F9ThreadFactory threadFactory;

    private static final int TAB_SIZE = 8;

    private static final char[] tabs = new char[TAB_SIZE];

    static {
        Arrays.fill(tabs, ' ');
    }

    public EventLoggerImpl(CallCenterService ccs, F9ThreadFactory threadFactory) {
        assert null != threadFactory : "thread factory should not be null";

        this.threadFactory = threadFactory;

        this.threadPool = new ScheduledThreadPoolExecutor(MAX_THREADS_COUNT, threadFactory);
        this.dbInfo = ccs.getDBInfo();

        isEnabledAdvancedConnectorsStatusSupplier =
                () -> ccs.getConfigManager().hasTenantFeature(TenantFeature.ADVANCED_CONNECTORS);

        this.partitionId = ccs.getPartitionId();
        this.domainId = ccs.getDomainId();

        this.shutdown = false;
        this.cloudServiceSupplierFactory = () -> ccs.getCloudServiceSupplierFactory();
        // Scheduled last because the first run starts with no delay on the pool thread and reads
        // the fields set above; later runs follow every ten seconds.
        this.threadPool.scheduleAtFixedRate(this, 0, 10, TimeUnit.SECONDS);

        log.info("EventLogManager" + " DB writing thread started");
    }

    /**
     * Builds the remote client lazily and reuses it afterwards; while newInstance returns an empty
     * Optional, every call tries again.
     */
    Optional<EventLoggerServiceClient> getServiceClient(){
        if (!serviceClient.isPresent()){
            serviceClient = EventLoggerServiceClient.newInstance(
                    domainId, cloudServiceSupplierFactory.get());
        }

        return serviceClient;
    }

    @Override
    public void run() {
        // An exception escaping a scheduleAtFixedRate task suppresses all later runs, so every
        // Throwable is caught and logged to keep the writer scheduled.
        try {
            this.processLoggers();
        } catch (Throwable t) {
            log.error("Internal error, unhandled exception: ", t);
        }
    }

    private void processLoggers() {
        this.process();
        if (isCompleted()) {
            this.threadPool.shutdown();
        }
    }

    void process() {
        // Swaps only when the previous batch is gone and log() has queued something. The check
        // runs without the lock, so idle runs skip locking; the swap itself takes the same monitor
        // as log(), so no entry is added mid-swap.
        if (this.readingQueue.size() == 0 && this.news) {
            synchronized (this) {
                LinkedList<LogEntry> queueLogTemp = this.writingQueue;
                this.writingQueue = this.readingQueue;
                this.readingQueue = queueLogTemp;
                // Wakes log() callers blocked on a full buffer, since writingQueue is now the
                // emptied list.
                this.notifyAll();
                this.news = false;
            }
        }
        if (this.readingQueue.size() > 0) {
            int written = DBAccess.write(this, this.readingQueue);
            checkTableSize(written);
        }
    }

    /**
     * Keeps dbRecordsCount as a running estimate: the real count is read from the database once,
     * then each batch's written count is added. Past MAX_DB_RECORD_COUNT, rows are removed through
     * DBAccess.clean and the count is read again.
     */
    private void checkTableSize(long countProcessedEntries) {
        if (!shutdown && countProcessedEntries > 0) {
            Long dBRecordsCount = null;
            dBRecordsCount = this.dbRecordsCount;

            // A fresh database count already includes the batch just written, so the batch size is
            // added only in the else branch.
            if (dBRecordsCount == -1) {
                // Count is unknown yet - read it from the DB
                dBRecordsCount = DBAccess.getDBRecordsCount(this, Source.UNDEFINED/*dummy*/, -1/*dummy*/);
            } else {
                dBRecordsCount += countProcessedEntries;  //periodic increment by ammount of added rows
            }

            if (dBRecordsCount > MAX_DB_RECORD_COUNT) {
                // Remove some rows from partition if table size exceeds max value
                DBAccess.clean(this, dBRecordsCount - MAX_DB_RECORD_COUNT + DB_RECORD_COUNT_FOR_CLEAN); // Removal of X first rows in partition
                dBRecordsCount = DBAccess.getDBRecordsCount(this, Source.UNDEFINED/*dummy*/, -1/*dummy*/);
            }
            this.dbRecordsCount = dBRecordsCount;
        }
    }

    boolean isCompleted() {
        return (this.shutdown && !this.news && (this.readingQueue.size() == 0));
    }

    /**
     * API method to fetch log records from IS database table and, if enabled, from Advanced Connectors
     */
    @Override
    public ResultHolder getLogMessages(
            Source source, long sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries
    ) throws IllegalArgumentException, EventLoggerException {

        if (shutdown) {
            throw new NotInitializedException("Logger was shutted down");
        }

        // With the feature on, results come from the database, the remote service or both,
        // depending on source; only a two-source result is re-sorted and limited here.
        ResultHolder resultHolder = new ResultHolder();

        if (!isEnabledAdvancedConnectorsStatusSupplier.getAsBoolean()) {
            //-- Read local DB only
            resultHolder.setLogMessages(DBAccess.getLogMessages(this, source, sourceId, specifiedId, specifiedTimestamp, countEntries));
            return resultHolder;
        }

        /*
         * Advanced Connectors enabled
         * -> Read local (unless only Advanced Connectors are requested) + Advanced Connectors
         */

        short sourceCount = 0;
        List<LogEntry> logMessages = new ArrayList<>();

        if ( source != Source.ADVANCED_CONNECTORS) {
            // addAll returns true only when it added something, so sourceCount counts the sources
            // that returned at least one entry.
            if ( logMessages.addAll(DBAccess.getLogMessages(this, source, sourceId, specifiedId, specifiedTimestamp, countEntries)) ) {
                sourceCount++;
            }
        }

        try {
            // The remote service is asked only for ADVANCED_CONNECTORS and UNDEFINED. orElseThrow
            // turns a missing client into EventLoggerException, so that case takes the same catch
            // path as a failed request.
            if (source == Source.ADVANCED_CONNECTORS || source == Source.UNDEFINED) {

                if ( logMessages.addAll(getServiceClient().orElseThrow(EventLoggerException::new)
                        .getRemoteLogMessages(specifiedUuid, specifiedTimestamp, countEntries)) ) {
                    sourceCount++;
                }
            }
        } catch (EventLoggerException e) {
            if (source == Source.ADVANCED_CONNECTORS) {
                //-- onDemandSource
                throw e;
            }
            //-- FAIL_SAFE mode -> report the unavailable source as skipped (swallow exception)
            resultHolder.setSkippedSources(ImmutableList.of(Source.ADVANCED_CONNECTORS));
        }

        // With one contributing source, its list is returned as that source produced it. With two
        // sources, for example 50 local and 50 remote entries at countEntries 50, getTopPage keeps
        // the 50 newest of the 100.
        if (sourceCount >= 2) {
            logMessages = getTopPage(logMessages, countEntries);
        }

        resultHolder.setLogMessages(logMessages);

        return resultHolder;
    }

    /**
     * 
     * "Choose newest elements & apply limit"
     */
    static List<LogEntry> getTopPage(List<LogEntry> logMessages,  int countEntries) {
        if (countEntries == 0){
            return Collections.emptyList();
        }

        logMessages.sort(LOG_ENTRY_COMPARATOR.reversed());

        // The sign of countEntries is ignored: -20 with 35 entries keeps 20, and 20 with 12
        // entries keeps 12.
        int limit = Math.min(logMessages.size(), Math.abs(countEntries));
        // copy the sublist so that it does not keep a view on the backing list

        return new ArrayList<>(logMessages.subList(0, limit));
    }

    @Override
    public synchronized void log(Source source, long sourceId, String message, String details) throws IllegalArgumentException {
        if (shutdown) {
            throw new NotInitializedException("Logger was shutted down");
        }

        message = formatMessage(message, 255); // truncate and make replacements without a smart chopping
        details = formatMessage(details, 2500); // truncate and make replacements

        // The timestamp is taken before any wait, so an entry that blocks on a full buffer keeps
        // the time of the call.
        LogEntry logMessage = new LogEntry(System.currentTimeMillis(), source, sourceId, message, details);

        try {
            // wait() releases the monitor so the writer thread can swap. A notifyAll from
            // process() or shutdownEventLogger() wakes this thread, and shutdown ends the loop.
            while (writingQueue.size() > MAX_LOG_BUFFER_COUNT && !shutdown) {
                this.wait();
            }
        } catch (InterruptedException e) {
            log.warn("Interrupted on EventLoggerImpl.log(). Trying to add LogEntry to the buffer in spite of limit reached");
        }

        this.news = true;
        writingQueue.add(logMessage);
    }

    /**
     * Routes by source as getLogMessages does but adds the counts; if the remote count fails for
     * UNDEFINED, the local count alone is returned.
     */
    @Override
    public int getRecordsCount(Source source, long sourceId) throws EventLoggerException {
        if (shutdown) {
            throw new NotInitializedException("Logger was shutted down");
        }

        if (!isEnabledAdvancedConnectorsStatusSupplier.getAsBoolean()) {
            //-- Read local DB only
            return (int) DBAccess.getDBRecordsCount(this, source, sourceId);
        }

        // EventLogger+Advanced Connectors mode
        int result = 0;

        //* Read local (in the desired/included source only)
        if ( source != Source.ADVANCED_CONNECTORS ) {
            result += (int) DBAccess.getDBRecordsCount(this, source, sourceId);
        }

        //* Read remote (Advanced Connectors)
        try {
            if (source == Source.ADVANCED_CONNECTORS || source == Source.UNDEFINED) {

                result += (int) getServiceClient().orElseThrow(EventLoggerException::new)
                        .getRemoteLogMessagesCount();
            }
        } catch (EventLoggerException e) {
            if (source == Source.ADVANCED_CONNECTORS) {
                //-- onDemandSource
                throw e;
            }
            // -- else fail_safe_mode
        }

        return result;
    }

    @Override
    public String toString() {
        return "EventLoggerImpl: {partitionId=" + this.partitionId + ", recordsCount=" + this.dbRecordsCount + "}";
    }

    public static String getEventLogTableName(long partitionId) {
        return DBAccess.getTableName(partitionId);
    }

    /**
     * Opens its own connection, creates the table and closes the connection in finally; any
     * failure, including a null connection, is logged and not thrown.
     */
    public static void create(String name, String category, long partitionId, DBInfo dbInfo){

        Connection conn = null;
        try {
            conn = DBAccess.getConnection(dbInfo);
            if (conn == null) {
                throw new Exception("Connection is null");
            }
            EventLoggerImpl.createEventLogTable(conn,partitionId);
        } catch (Exception e) {
            log.error("Create exception: ", e);
        } finally {
            SqlUtil.close(conn);
        }
    }

    public static void createEventLogTable(Connection conn, Long partitionId){
        DBAccess.createEventLogTable(conn, partitionId);
    }

    public static void remove(String name, String category,  long partitionId, DBInfo dbInfo) {
        EventLoggerImpl.removeEventLogTable(partitionId, dbInfo);
    }

    public static void removeEventLogTable(Long partitionId, DBInfo dbInfo){
        DBAccess.removeEventLogTable(partitionId, dbInfo);
    }

    @Override
    public void shutdownEventLogger() {
        // The lock is held only to set the flag and call notifyAll, so threads waiting in log()
        // wake, leave their loop and add their entries.
        synchronized (this) {
            this.shutdown = true;
            this.notifyAll();
        }
        try {
            this.threadPool.shutdownNow();
        } catch (Throwable t) {
            log.warn("Exception", t);
        }
    }

    // replaces tabs with 1-8 spaces (aligning by tab) and truncates the text to maxLen characters

    private static String formatMessage(String txt, int maxLen) {
        if (StrUtils.isBlank(txt)) {
            return txt;
        }

        StringBuilder buf = new StringBuilder(txt.length());
        int newLinePos = 0;
        for (char ch : txt.toCharArray()) {
            if (ch == '\t') {
                // Pads to the next multiple of eight columns, counted from the line start kept in
                // newLinePos. With "ab" on the line, 8 - 2 % 8 gives 6 spaces; exactly at a tab
                // stop, a full 8 are added.
                buf.append(tabs, 0, TAB_SIZE - (buf.length() - newLinePos) % TAB_SIZE);
            } else {
                if (ch == '\r' || ch == '\n') {
                    newLinePos = buf.length() + 1;
                }
                buf.append(ch);
            }

            // Stops copying once buf has maxLen or more characters; the rest of txt is dropped and
            // the untruncated text is logged.
            if (buf.length() > maxLen - 1) {
                log.info("Following message exceeds " + maxLen + " characters. Going to truncate");
                log.info(txt);
                break;
            }
        }

        return buf.toString();
    }

    public long getDbRecordsCount() {
        return this.dbRecordsCount;
    }

    public long getPartitionId() {
        return this.partitionId;
    }

    public long getDomainId() {
        return this.domainId;
    }

    public DBInfo getDbInfo() {
        return this.dbInfo;
    }

    public BooleanSupplier getIsEnabledAdvancedConnectorsStatusSupplier() {
        return this.isEnabledAdvancedConnectorsStatusSupplier;
    }

    public boolean isNews() {
        return this.news;
    }

    public boolean isShutdown() {
        return this.shutdown;
    }

    public Supplier<CloudServiceSupplierFactory> getCloudServiceSupplierFactory() {
        return this.cloudServiceSupplierFactory;
    }

    public LinkedList<LogEntry> getWritingQueue() {
        return this.writingQueue;
    }

    public LinkedList<LogEntry> getReadingQueue() {
        return this.readingQueue;
    }

    public ScheduledThreadPoolExecutor getThreadPool() {
        return this.threadPool;
    }

    public F9ThreadFactory getThreadFactory() {
        return this.threadFactory;
    }

}
