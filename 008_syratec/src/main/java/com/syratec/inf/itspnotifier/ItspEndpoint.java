/*
 * Runs one polling thread per group and URL that pushes routing table changes to an ItspNotifier.
 * When started, the thread first sends a clear for its group. It then keeps reading a table from
 * the RoutingTableSource; when the version differs from the last one sent, it sends the new or
 * changed items in chunks of at most getMaxRecordsInPacket items, and otherwise sleeps for the
 * poller pause. Every send goes through notifyItsp, which retries with growing pauses until it
 * succeeds or the thread is interrupted, and records timings in the stats collector. Other threads
 * call forceWholeRoutingTableUpdate, shutdown and getEndpointInfo, and share the force flag and
 * the current EndpointState with the polling thread.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.time.SystemTime;
import com.syratec.util.FieldAppender;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Level;

final class ItspEndpoint implements Runnable {
    private static final Logger LOG = new Logger(ItspEndpoint.class);

    /**
     * Version of the built-in empty table; a source table that also carries version 0 compares
     * equal to it, so nothing is sent until the version changes.
     */
    static final long EMPTY_ROUTING_TABLE_VERSION = 0;
    /**
     * Starting point for diffs: against this empty set every item of the first real table counts
     * as updated.
     */
    private static final RoutingTable EMPTY_ROUTING_TABLE = new RoutingTable(Collections.<RoutingItem> emptySet(), EMPTY_ROUTING_TABLE_VERSION);

    /**
     * Text naming this endpoint by group and URL, used only in log calls.
     */
    private final String instanceId;

    /**
     * Created from the factory with this object as its task; start and shutdown drive it, and
     * getEndpointInfo reports its name and state.
     */
    private final Thread itspEndpointThread;


    private final long group;
    private final String url;


    private final RoutingTableSource routingTableSource;
    private final ItspNotifier itspNotifier;

    private final BehaviourAttributes behaviourAttributes;
    private final EndpointStatsCollector statsCollector = new EndpointStatsCollector();

    /**
     * Set by other threads and cleared by the polling thread in checkAndSendUpdatedItems; volatile
     * so the loop sees the request on its next pass.
     */
    private volatile boolean forceWholeRoutingTableUpdate = false;

    /**
     * Last table fully sent; each poll compares against its version and items, and resetting it to
     * the empty table makes the next diff contain every item.
     */
    private RoutingTable oldRoutingTable = EMPTY_ROUTING_TABLE;

    /**
     * Replaced as a whole and never mutated, so getEndpointInfo reads state, completeness and
     * start time together from one object.
     */
    private EndpointState endpointState;

    public ItspEndpoint(long group, String url, RoutingTableSource routingTableSource, ItspNotifier itspNotifier, BehaviourAttributes behaviourAttributes,
            ThreadFactory threadFactory) {

        // The thread is created but not started here; start must be called to begin polling.
        this.itspEndpointThread = threadFactory.newThread(this);

        this.instanceId = "group = " + group + "; url = " + url;

        this.group = group;
        this.url = url;

        this.routingTableSource = routingTableSource;
        this.itspNotifier = itspNotifier;
        this.behaviourAttributes = behaviourAttributes;

        endpointState = createEndpointState(State.IDLE);
    }

    public void start() {
        LOG.entering(Level.INFO, "start", new Object[] { instanceId });
        itspEndpointThread.start();
    }

    public void shutdown() {
        LOG.entering(Level.INFO, "shutdown", new Object[] { instanceId });
        // The interrupt ends the loop in run: either the loop condition fails, or a sleep or retry
        // throws InterruptedException, which run swallows before logging the stop.
        itspEndpointThread.interrupt();
        // With the remembered table cleared, a later diff treats the whole table as new.
        oldRoutingTable = EMPTY_ROUTING_TABLE;
    }

    public void forceWholeRoutingTableUpdate() {
        LOG.entering(Level.INFO, "forceWholeRoutingTableUpdate", new Object[] { instanceId });
        // Only sets the flag; the reset happens in the polling thread at the start of its next
        // checkAndSendUpdatedItems call, which can be up to one poller pause later.
        forceWholeRoutingTableUpdate = true;
    }

    public EndpointInfo getEndpointInfo() {
        // Stats are copied under the collector's lock, and thread info is null when the factory
        // gave no thread.
        return new EndpointInfo(url, group, forceWholeRoutingTableUpdate, endpointState, statsCollector.getEndpointStats(), ItspEndpoint.getThreadInfo(itspEndpointThread));
    }


    @Override
    public void run() {
        LOG.info("itsp endpoint has been started: " + instanceId);

        try {
            // The clear is sent, with retries, before any update, so the receiver starts from an
            // empty table for this group.
            clearRoutingTable();
            
            while (!Thread.currentThread().isInterrupted()) {

                // Sleeps only when nothing was sent; after an update it polls again at once to
                // pick up further changes.
                if (!checkAndSendUpdatedItems()) {
                    LOG.trace("there are no changes in routing table, sleeping for " + behaviourAttributes.getEndpointPollerPauseSec() + " seconds");
                    // The pause is configured in seconds, so a value of 5 gives a 5000 ms sleep.
                    Thread.sleep(1000L * behaviourAttributes.getEndpointPollerPauseSec());
                }
            }
        } catch (InterruptedException e) {
            // nothing todo here
        }

        LOG.info("itsp endpoint has been stopped: " + instanceId);
    }

    void clearRoutingTable() throws InterruptedException {
        LOG.entering(Level.TRACE, "clearRoutingTable");
        
        try {            
            // Completeness is 0 while the clear is pending; the version sent with the clear is the
            // current time in milliseconds.
            endpointState = createEndpointState(State.CLEARING, 0, SystemTime.asMillis());            
            notifyItsp(new ClearRoutingTableNotification(itspNotifier, group, SystemTime.asMillis()));
        } finally {
            // Runs even when the clear is interrupted, so the endpoint is not left reported as
            // CLEARING.
            endpointState = createEndpointState(State.IDLE);
        }        
    }
    
    /**
     * Returns true when there were changed items to send, and false when the version is unchanged
     * or the diff is empty; run treats false as the cue to sleep.
     */
    boolean checkAndSendUpdatedItems() throws InterruptedException {
        LOG.entering(Level.TRACE, "checkAndSendUpdatedItems");

        // A pending force request is handled by diffing against the empty table, so every item of
        // the new table is resent.
        if (forceWholeRoutingTableUpdate) {
            LOG.info("reset routing table forcibly");

            oldRoutingTable = EMPTY_ROUTING_TABLE;
            forceWholeRoutingTableUpdate = false;
        }

        RoutingTable newRoutingTable = routingTableSource.getRoutingTable();

        // Only the version decides whether to diff; a table with new items but the same version is
        // not examined.
        if (oldRoutingTable.getVersion() == newRoutingTable.getVersion()) {
            return false;
        }

        List<RoutingItem> updatedItems = calcUpdatedItems(oldRoutingTable.getItems(), newRoutingTable.getItems());

        // Versions differ but nothing was added or changed; oldRoutingTable is left as is, so the
        // next poll diffs against it again.
        if (updatedItems.isEmpty()) {
            return false;
        }

        long startTime = SystemTime.asMillis();
        endpointState = createEndpointState(State.UPDATING, 0, startTime);

        try {
            int maxRecordsInPacket = behaviourAttributes.getMaxRecordsInPacket();
            // Ceiling division: 250 items with a packet size of 100 give 2 + 1 = 3 chunks. The
            // packet size must be positive, or the division throws ArithmeticException.
            int chunksCount = updatedItems.size() / maxRecordsInPacket + ((updatedItems.size() % maxRecordsInPacket == 0) ? 0 : 1);

            LOG.info("updated items count: " + updatedItems.size() + "; chunks count: " + chunksCount + "; chunk max size: " + maxRecordsInPacket);

            for (int chunkIndex = 0; chunkIndex < chunksCount && !Thread.currentThread().isInterrupted(); ++chunkIndex) {
                int fromIndex = chunkIndex * maxRecordsInPacket;
                // The last chunk is cut at the list end: with 250 items and size 100, chunk 2
                // covers indexes 200 up to 250.
                int toIndex = Math.min(updatedItems.size(), (chunkIndex + 1) * maxRecordsInPacket);

                // subList is a view on updatedItems, which is not changed while the notification
                // uses it.
                List<RoutingItem> chunk = updatedItems.subList(fromIndex, toIndex);

                // Each chunk carries the new table's version; notifyItsp returns only after this
                // chunk succeeds, so chunks go out strictly in order.
                notifyItsp(new UpdateRoutingTableNotification(itspNotifier, chunk, newRoutingTable.getVersion()));

                // Reports chunkIndex / chunksCount after each send, so with 4 chunks it reads 0,
                // 0.25, 0.5 and 0.75 before the finally block sets IDLE with 1.
                endpointState = createEndpointState(State.UPDATING, (double) chunkIndex / chunksCount, startTime);
            }

            // Stored only after the loop, so later polls diff against this table.
            oldRoutingTable = newRoutingTable;

            return true;
        } finally {
            // Resets to IDLE with completeness 1 on success, interruption or any exception.
            endpointState = createEndpointState(State.IDLE);
        }
    }

    /**
     * Sends one notification and retries it until success; throws InterruptedException when the
     * thread is interrupted before an attempt or during a pause.
     */
    private void notifyItsp(ItspNotification notification) throws InterruptedException {
        LOG.entering(Level.INFO, "notifyItsp", new Object[] { notification });

        // The pause restarts at the minimum on each call, so backoff from an earlier notification
        // does not carry over.
        double retrySleepSec = behaviourAttributes.getMinRetrySleepSec();

        while (true) {
            // Checked before each attempt so that shutdown stops an endless retry; it throws
            // rather than returns so callers abandon the whole update.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            try {
                // Marks the start time that onOperationSuccess uses for the duration; a failure
                // only counts and ignores the time.
                statsCollector.onOperationStart();
                notification.notifyItsp();
                statsCollector.onOperationSuccess(notification.getRecordsCount());

                LOG.info("itsp notification success");
                return;
            } catch (ItspException e) {
                LOG.error("itsp notification failure", e);
                statsCollector.onOperationFailure();
            }

            // The cast truncates: 0.75 s becomes 750 ms, 0.0005 s becomes 0 ms.
            long sleepDuration = (long) (1000.0 * retrySleepSec);

            LOG.info("going to sleep for " + sleepDuration + " msec becuase of failure");

            Thread.sleep(sleepDuration);
            // Example with minimum 0.5, multiplier 2 and maximum 8: pauses of 500, 1000, 2000,
            // 4000, 8000, 8000 ms and so on.
            retrySleepSec = Math.min(behaviourAttributes.getMaxRetrySleepSec(), retrySleepSec * behaviourAttributes.getRetrySleepMultiplier());
        }
    }

    private static EndpointState createEndpointState(State state, double completeness, long stateSince) {
        return new EndpointState(state, completeness, stateSince);
    }

    /**
     * Form used for IDLE: completeness 1 and the current time.
     */
    private static EndpointState createEndpointState(State state) {
        return new EndpointState(state, 1, SystemTime.asMillis());
    }

    /**
     * Set difference new minus old by RoutingItem.equals and hashCode: an item with any field
     * changed counts as new, while items found only in the old table are not returned. The result
     * follows HashSet order, not the source order.
     */
    private static List<RoutingItem> calcUpdatedItems(Set<RoutingItem> oldRoutingTable, Set<RoutingItem> newRoutingTable) {
        // items present in the new table but not in the old one
        Set<RoutingItem> itemsToUpdate = new HashSet<RoutingItem>(newRoutingTable);
        itemsToUpdate.removeAll(oldRoutingTable);

        return new ArrayList<RoutingItem>(itemsToUpdate);
    }

    private static String getThreadInfo(Thread thread) {
        // ThreadFactory.newThread may return null when it rejects the request, hence the guard.
        return thread == null ? null : "name: " + thread.getName() + "; state: " + thread.getState();
    }

    /**
     * Supplies the current table; called once per pass of the polling loop, on the polling thread.
     */
    public interface RoutingTableSource {
        RoutingTable getRoutingTable();
    }

    /**
     * IDLE between operations, CLEARING while the startup clear is retried, UPDATING while chunks
     * are sent.
     */
    enum State {
        IDLE, CLEARING, UPDATING
    }

    /**
     * Read-only snapshot returned by getEndpointInfo for reporting.
     */
    static final class EndpointInfo {
        private final String endpointUrl;
        private final long group;
        private final boolean forceWholeRoutingTableUpdate;

        private final EndpointState state;
        private final EndpointStats stats;

        private final String threadInfo;

        public EndpointInfo(String endpointUrl, long group, boolean forceWholeRoutingTableUpdate, EndpointState state, EndpointStats stats, String threadInfo) {
            this.endpointUrl = endpointUrl;
            this.group = group;
            this.forceWholeRoutingTableUpdate = forceWholeRoutingTableUpdate;
            this.state = state;
            this.stats = stats;
            this.threadInfo = threadInfo;
        }

        public String getEndpointUrl() {
            return endpointUrl;
        }

        public long getGroup() {
            return group;
        }

        public boolean getForceWholeRoutingTableUpdate() {
            return forceWholeRoutingTableUpdate;
        }

        public EndpointState getState() {
            return state;
        }

        public EndpointStats getStats() {
            return stats;
        }

        public String getThreadInfo() {
            return threadInfo;
        }
    }

    /**
     * Immutable state record; completeness runs from 0 to 1 and stateSince is a SystemTime
     * millisecond timestamp.
     */
    static final class EndpointState {
        private final State state;
        private final double completeness;
        private final long stateSince;

        public EndpointState(State state, double completeness, long stateSince) {
            this.state = state;
            this.completeness = completeness;
            this.stateSince = stateSince;
        }

        public State getState() {
            return state;
        }

        public double getCompleteness() {
            return completeness;
        }

        public long getStateSince() {
            return stateSince;
        }
    }

    /**
     * Running totals written by the polling thread and read by others; every access goes through a
     * synchronized method, so a snapshot never mixes two updates.
     */
    static final class EndpointStatsCollector {
        private long failuresCount;
        private long successCount;

        private long recordsCount;

        private long allRequestsDurationMSec;

        private long maxDurationPerRequestMSec;

        private double maxDurationPerRecordMSec;

        /**
         * Start of the attempt in progress; meaningful only between onOperationStart and the
         * matching success call.
         */
        private long operationStartTime;

        public EndpointStatsCollector() {

        }

        public synchronized EndpointStats getEndpointStats() {
            return new EndpointStats(this);
        }

        synchronized void onOperationStart() {
            this.operationStartTime = SystemTime.asMillis();
        }

        synchronized void onOperationSuccess(int recordsCount) {
            // Measured from the last onOperationStart, so start must come before success for the
            // same attempt.
            long requestDuration = SystemTime.asMillis() - operationStartTime;

            this.successCount += 1;

            this.allRequestsDurationMSec += requestDuration;
            this.maxDurationPerRequestMSec = Math.max(maxDurationPerRequestMSec, requestDuration);

            // The guard keeps a zero-record success out of the per-record figures and avoids
            // dividing by zero. Example: 200 ms for 100 records gives 2 ms per record.
            if (recordsCount > 0) {
                this.recordsCount += recordsCount;
                double recordDuration = (double) requestDuration / recordsCount;
                this.maxDurationPerRecordMSec = Math.max(maxDurationPerRecordMSec, recordDuration);
            }
        }

        synchronized void onOperationFailure() {
            this.failuresCount += 1;
        }
    }

    /**
     * Immutable copy made inside getEndpointStats while the collector's lock is held.
     */
    static final class EndpointStats {
        private final long failuresCount;
        private final long successCount;
        private final long recordsCount;

        private final long allRequestsDurationMSec;
        private final long maxDurationPerRequestMSec;
        private final double maxDurationPerRecordMSec;

        /**
         * Reads the collector's private fields directly; callers must hold its lock, as
         * getEndpointStats does.
         */
        EndpointStats(EndpointStatsCollector statsCollector) {
            this.failuresCount = statsCollector.failuresCount;
            this.successCount = statsCollector.successCount;
            this.recordsCount = statsCollector.recordsCount;
            this.allRequestsDurationMSec = statsCollector.allRequestsDurationMSec;
            this.maxDurationPerRequestMSec = statsCollector.maxDurationPerRequestMSec;
            this.maxDurationPerRecordMSec = statsCollector.maxDurationPerRecordMSec;
        }

        public long getFailuresCount() {
            return failuresCount;
        }

        public long getSuccessCount() {
            return successCount;
        }

        public double getMaxDurationPerRecordMSec() {
            return maxDurationPerRecordMSec;
        }

        /**
         * Total time of all successful requests, clears included, divided by records sent; 0
         * before any record. Example: 400 ms in all for 200 records gives 2 ms.
         */
        public double getAverageDurationPerRecordMSec() {
            return recordsCount == 0 ? 0 : (double) allRequestsDurationMSec / recordsCount;
        }

        public long getMaxDurationPerRequestMSec() {
            return maxDurationPerRequestMSec;
        }

        public double getAverageDurationPerRequestMSec() {
            // The same total divided by successful requests; failed attempts count in neither
            // term.
            return successCount == 0 ? 0 : (double) allRequestsDurationMSec / successCount;
        }
    }


    /**
     * One retryable unit of work for notifyItsp, with the record count used for stats.
     */
    private static interface ItspNotification {
        void notifyItsp() throws ItspException, InterruptedException;

        int getRecordsCount();
    }

    /**
     * Sends one chunk of changed items with the version of the table they came from.
     */
    private static final class UpdateRoutingTableNotification implements ItspNotification {
        private final ItspNotifier itspNotifier;
        private final List<RoutingItem> updatedItems;
        private final long version;

        public UpdateRoutingTableNotification(ItspNotifier itspNotifier, List<RoutingItem> updatedItems, long version) {
            this.itspNotifier = itspNotifier;
            this.updatedItems = updatedItems;
            this.version = version;
        }

        @Override
        public void notifyItsp() throws InterruptedException, ItspException {
            itspNotifier.update(updatedItems, version);
        }

        @Override
        public int getRecordsCount() {
            return updatedItems.size();
        }

        @Override
        public String toString() {
            return "UpdateRoutingTableNotification [updatedItems.size=" + updatedItems.size() + ", version=" + version + "]";
        }
    }
    
    /**
     * Sends the startup clear for one group.
     */
    private static final class ClearRoutingTableNotification implements ItspNotification {
        @FieldAppender.Ignore
        private final ItspNotifier itspNotifier;        
                
        private final long group;        
        private final long version;

        public ClearRoutingTableNotification(ItspNotifier itspNotifier, long group, long version) {
            this.itspNotifier = itspNotifier;
            this.group = group;
            this.version = version;
        }

        @Override
        public void notifyItsp() throws InterruptedException, ItspException {
            itspNotifier.clear(group, version);
        }        

        @Override
        public int getRecordsCount() {
            // Counted as one record, so stats treat a clear like a single-item request.
            return 1;
        }

        @Override
        public String toString() {
            return "ClearRoutingTableNotification [group=" + group + ", version=" + version + "]";
        }
    }
}
