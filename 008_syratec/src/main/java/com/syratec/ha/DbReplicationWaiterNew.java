/*
 * Tracks waits for database replication positions and tells each caller's callback when its
 * positions are reached or its wait times out. waitForPosition turns an EXACT request into one
 * Request covering a main DB position and a customer DB position, and addPosition queues each
 * under a DsKey in the shared datasources map. The first position for a new key starts a process
 * loop for that key on the executor. The loop works through the key's queue in ascending position
 * order using a ReplicationSynchronizer, completing Requests as it goes. The map is guarded by
 * synchronizing on it and each queue by its own lock, always taken in that order.
 */
package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.db.DataSources;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationStoppedException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles general flow of listening to DB replication datasources and waiting for certain position.
 */
public class DbReplicationWaiterNew implements DbReplicationWaiterInterface {
    private static final Logger log = LoggerFactory.getLogger(DbReplicationWaiterNew.class);
    private final Map<DsKey, DatasourceInfo> datasources = new HashMap<>();
    private final Long thisDatacenterId;
    private final DbInfoProvider dbInfoProvider;
    private final ReplicationSynchronizerFactory syncFactory;
    private final Executor executor;
    private final Timer timer;

    public DbReplicationWaiterNew(Long thisDatacenterId, DbInfoProvider dbInfoProvider, ReplicationSynchronizerFactory syncFactory, F9ThreadFactory threadFactory) {
        // Builds a cached thread pool from the given factory and a daemon Timer, so pending
        // timeouts do not keep the JVM alive.
        this(thisDatacenterId, dbInfoProvider, syncFactory, Executors.newCachedThreadPool(threadFactory), new Timer("DbReplicationWaiter Timer", true));
    }

    @Override
    public void waitForPosition(DbReplicationWaitCallback callback, DbReplicationPos pos, long timeoutSeconds) {
        // Seconds become milliseconds for the Timer, so 30 becomes 30000.
        long timeoutMs = timeoutSeconds * 1000;

        switch (pos.getType()) {
            case EXACT:
                try {
                    DSInfo custDsInfo = dbInfoProvider.getDomainDsInfo(pos.getDomainId());
                    DSInfo mainDsInfo = new DSInfo(DataSources.MAIN_DB_RW_POOL_NAME);
                    Request req = new Request(callback, pos, timeoutSeconds);
                    // The same Request goes under two keys, and its callback fires only after both
                    // entries complete, or after the first one that fails.
                    addPosition(new DsKey(mainDsInfo, pos.getDataCenterId()), req, pos.getMainDbPos());
                    addPosition(new DsKey(custDsInfo, pos.getDataCenterId()), req, pos.getCustomerDbPos());
                } catch (DbInfoProviderException e) {
                    log.warn("{}: unable to get DSInfo for domain", pos, e);
                    // Nothing is queued here, so the callback only receives a timeout once the
                    // full interval has passed.
                    scheduleAtTimeout(callback, pos, timeoutMs);
                }
                break;
            case ALREADY_PASSED:
                // Called directly on the caller's thread rather than through the executor.
                callback.dbReplicationPositionMet(pos);
                break;
            case FAR_FUTURE:
                // No polling is done for this case, and the callback simply gets a timeout after
                // timeoutMs.
                scheduleAtTimeout(callback, pos, timeoutMs);
                break;
            default:
                break;
        }
    }

    @Override
    public void stop() {
        // Takes the map lock and then each queue lock, the same order process and addPosition use.
        // Clearing the queues makes every process loop find an empty queue, remove its key and
        // return, and cleared Requests get no callback.
        synchronized (datasources) {
            for (DatasourceInfo di : datasources.values()) {
                di.getLock().lock();

                try {
                    di.getQueue().clear();
                } finally {
                    di.getLock().unlock();
                }
            }
        }

        // A cancelled Timer throws IllegalStateException on later schedule calls, so timeout
        // scheduling fails after stop.
        timer.cancel();
    }

    /**
     * Returns ReplicationWaitress for the slave datasource specified.
     *
     * @param dsInfo Slave datasource info or null if specified datasource is a main DB.
     * @return ReplicationWaitress instance
     * @throws ReplicationException
     */
    @SuppressWarnings("WeakerAccess")
    ReplicationWaitress getRepWaitress(DSInfo dsInfo) throws ReplicationException {
        // A null dsInfo selects the main-to-main waitress.
        return dsInfo != null ?
                ReplicationUtils.getCustToCustRepWaitress(dsInfo) :
                ReplicationUtils.getMainToMainRepWaitress();
    }

    @Override
    public long getDomainReplicationDelay(Long domainId) throws HaDatabaseException {
        try {
            DSInfo dsInfo = dbInfoProvider.getDomainDsInfo(domainId);

            long customerDelay = getRepWaitress(dsInfo).getReplicationDelay();
            long mainDelay = getRepWaitress(null).getReplicationDelay();

            // The domain's delay is the larger of the two, so a customer delay of 3 and a main
            // delay of 7 give 7.
            return Math.max(customerDelay, mainDelay);

        } catch (ReplicationException e) {
            String msg = "Failed to obtain DB replication delay for domain " + domainId;
            log.error(msg, e);
            throw new HaDatabaseException(msg, e);
        }
    }

    /**
     * Adds a replication position to wait for on the given datasource; starts processing the datasource if it is new.
     *
     * @param dsKey          datasource key
     * @param req            request
     * @param pos            replication position
     */
    @SuppressWarnings("WeakerAccess")
    void addPosition(DsKey dsKey, Request req, ReplicationPos pos) {
        // Holding the map lock makes the lookup and insert atomic with respect to process removing
        // an empty key.
        synchronized (datasources) {
            DatasourceInfo di = datasources.get(dsKey);

            if (di == null) {
                di = new DatasourceInfo();
                Collection<Request> requests = new ArrayList<>();
                requests.add(req);
                // The queue is filled before the key is published and the loop started, so process
                // never sees this new entry empty on its first pass and exits.
                di.getQueue().put(pos, requests);
                datasources.put(dsKey, di);
                executor.execute(() -> process(dsKey));
            } else {
                di.getLock().lock();

                try {
                    // The TreeMap compares positions with compareTo, so equal positions share one
                    // list of Requests.
                    Collection<Request> requests = di.getQueue().computeIfAbsent(pos, k -> new ArrayList<>());
                    requests.add(req);
                } finally {
                    di.getLock().unlock();
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    void process(DsKey dsKey) {
        // A failed instantiation leaves this null, so every checkPosition call reports NOT_REACHED
        // after a one-second sleep, and Requests end only through their timeouts.
        ReplicationSynchronizer synchronizer = null;

        try {
            synchronizer = syncFactory.instantiate(dsKey.getDsInfo(), dsKey.getSrcDcId(), thisDatacenterId);
        } catch (Exception e) {
            log.error("Exception when instantiate ReplicationSynchronizer for {}", dsKey, e);
        }

        // Highest position reached so far on this key, which lets lower or equal positions
        // complete without another synchronizer wait.
        ReplicationPos lastReachedPos = null;

        for (;;) {
            DatasourceInfo di;
            Lock lock;

            // The emptiness check and removal run under both locks. addPosition then either adds
            // to a queue that is still present, or finds the key gone and starts a new loop.
            synchronized (datasources) {
                di = datasources.get(dsKey);
                lock = di.getLock();

                lock.lock();

                try {
                    if (di.getQueue().isEmpty()) {
                        datasources.remove(dsKey);
                        return;
                    }
                } finally {
                    lock.unlock();
                }
            }

            // Reacquired without the map lock, so positions added in between are seen by the inner
            // loop.
            lock.lock();

            try {
                TreeMap<ReplicationPos, Collection<Request>> queue = di.getQueue();

                while (!queue.isEmpty()) {
                    Map.Entry<ReplicationPos, Collection<Request>> entry = queue.firstEntry();
                    ReplicationPos pos = entry.getKey();
                    Collection<Request> requests = entry.getValue();

                    CheckPositionResult result;

                    // The queue is sorted ascending, so once a later position has been reached
                    // this one has been too.
                    if ((lastReachedPos != null) && (lastReachedPos.compareTo(pos) >= 0)) {
                        result = CheckPositionResult.REACHED;
                    } else {
                        // The queue lock is released during the blocking wait so that addPosition
                        // and stop are not held up by it.
                        lock.unlock();

                        try {
                            result = checkPosition(dsKey, pos, synchronizer);
                        } finally {
                            lock.lock();
                        }
                    }

                    switch (result) {
                        case REACHED:
                            // Keeps the maximum, because an entry completed through the shortcut
                            // may be below the current value.
                            if ((lastReachedPos == null) || (lastReachedPos.compareTo(pos) < 0)) {
                                lastReachedPos = pos;
                            }

                            queue.remove(pos);
                            // Each Request removes this position from its own set and notifies
                            // only when its set becomes empty.
                            requests.forEach(req -> req.complete(pos, true));
                            break;
                        case NOT_REACHED:
                            // On NOT_REACHED the whole queue is swept for expired Requests, and
                            // the loop then retries the first entry. A timeoutMs of zero or less
                            // never expires. A Request made at time 1000 with 5000 ms expires at
                            // the first sweep at or after 6000.
                            long now = getCurrentTimeMs();

                            for (Iterator<Map.Entry<ReplicationPos, Collection<Request>>> qit = queue.entrySet().iterator(); qit.hasNext();) {
                                Map.Entry<ReplicationPos, Collection<Request>> qe = qit.next();

                                for (Iterator<Request> it = qe.getValue().iterator(); it.hasNext();) {
                                    Request req = it.next();

                                    if ((req.getTimeoutMs() > 0) && (now >= req.getEndTime())) {
                                        it.remove();
                                        // Completing with false clears the Request's set, so its
                                        // entry on the other datasource later completes as a
                                        // no-op.
                                        req.complete(qe.getKey(), false);
                                    }
                                }

                                if (qe.getValue().isEmpty()) {
                                    // Empty entries are dropped so that firstEntry never returns
                                    // an empty list and the queue can drain to end the loop.
                                    qit.remove();
                                }
                            }
                            break;
                        default:
                            // STOPPED fails every Request waiting on this position.
                            queue.remove(pos);
                            requests.forEach(req -> req.complete(pos, false));
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     *
     * @param dsKey         datasource key
     * @param pos           current position
     * @param synchronizer  instance of ReplicationSynchronizer
     * @return result
     */
    @SuppressWarnings("WeakerAccess")
    CheckPositionResult checkPosition(DsKey dsKey, ReplicationPos pos, ReplicationSynchronizer synchronizer) {
        // Maps outcomes as follows: success gives REACHED, a timeout gives NOT_REACHED straight
        // away, a stopped replication gives STOPPED, and any other ReplicationException, including
        // a missing synchronizer, gives NOT_REACHED after a one-second pause.
        try {
            if (synchronizer == null) {
                throw new ReplicationException("Synchronizer is not available for " + dsKey);
            }

            // Called with argument 1 on each pass, which limits how long the queue lock stays
            // released per check.
            synchronizer.waitForReplication(pos, 1);
            return CheckPositionResult.REACHED;
        } catch (ReplicationTimeoutException e) {
            // ignore
        } catch (ReplicationStoppedException e) {
            log.warn("Replication was stopped on {}, mark the request as timed-out", dsKey);
            return CheckPositionResult.STOPPED;
        } catch (ReplicationException e) {
            log.warn("Exception when checking replication position {}, wait a second and check again", pos, e);
            waitSec();
        }

        return CheckPositionResult.NOT_REACHED;
    }

    @SuppressWarnings("WeakerAccess")
    void waitSec() {
        try {
            // Returns early if interrupted, and the interrupt status is not restored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Used to schedule Runnable run after certain timeout.
     *
     * @param callback callback handler
     * @param pos      replication position
     * @param timeoutMs     timeout in ms
     */
    @SuppressWarnings("WeakerAccess")
    void scheduleAtTimeout(DbReplicationWaitCallback callback, DbReplicationPos pos, long timeoutMs) {
        // The timer thread only hands off to the executor, so a slow callback does not delay other
        // timer tasks.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                execute(() -> callback.dbReplicationPositionWaitTimeout(pos, timeoutMs), callback, false);
            }
        }, timeoutMs);
    }

    @SuppressWarnings("WeakerAccess")
    void execute(Runnable f, DbReplicationWaitCallback callback, boolean result) {
        // Callback exceptions are logged here and go no further, so they cannot end a process loop
        // or the timer thread.
        executor.execute(() -> {
            try {
                f.run();
            } catch (Exception e) {
                log.warn("Exception when notifying callback {} with result {}", callback, result, e);
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    long getCurrentTimeMs() {
        // Single clock used both for Request end times and for expiry sweeps.
        return System.currentTimeMillis();
    }

    public DbReplicationWaiterNew(Long thisDatacenterId, DbInfoProvider dbInfoProvider, ReplicationSynchronizerFactory syncFactory, Executor executor, Timer timer) {
        this.thisDatacenterId = thisDatacenterId;
        this.dbInfoProvider = dbInfoProvider;
        this.syncFactory = syncFactory;
        this.executor = executor;
        this.timer = timer;
    }

    @SuppressWarnings("WeakerAccess")
    Map<DsKey, DatasourceInfo> getDatasources() {
        return datasources;
    }

    @SuppressWarnings("WeakerAccess")
    Long getThisDatacenterId() {
        return thisDatacenterId;
    }

    @SuppressWarnings("WeakerAccess")
    DbInfoProvider getDbInfoProvider() {
        return dbInfoProvider;
    }

    @SuppressWarnings("WeakerAccess")
    ReplicationSynchronizerFactory getSyncFactory() {
        return syncFactory;
    }

    @SuppressWarnings("WeakerAccess")
    Executor getExecutor() {
        return executor;
    }

    @SuppressWarnings("WeakerAccess")
    Timer getTimer() {
        return timer;
    }

    enum CheckPositionResult {
        REACHED, NOT_REACHED, STOPPED
    }

    /**
     * Per-key state: pending positions in ascending order, each mapped to the Requests waiting on
     * it, all guarded by lock.
     */
    static class DatasourceInfo {
        private final Lock lock = new ReentrantLock();

        @SuppressWarnings("WeakerAccess")
        public Lock getLock() {
            return lock;
        }

        private final TreeMap<ReplicationPos, Collection<Request>> queue = new TreeMap<>();

        @SuppressWarnings("WeakerAccess")
        public TreeMap<ReplicationPos, Collection<Request>> getQueue() {
            return queue;
        }
    }

    /**
     * Inner class, so it uses the outer instance's clock and executor. One Request can sit in two
     * queues at once.
     */
    class Request {
        private final DbReplicationWaitCallback callback;
        private final DbReplicationPos dbReplPos;
        private final long endTime;
        private final long timeoutMs;
        private final Set<ReplicationPos> positions = new HashSet<>();

        Request(DbReplicationWaitCallback callback, DbReplicationPos dbReplPos, long timeoutSecs) {
            this.callback = callback;
            this.dbReplPos = dbReplPos;
            timeoutMs = timeoutSecs * 1000;
            // End time is fixed at creation; for example, timeoutSecs 10 at time 1000 gives
            // timeoutMs 10000 and endTime 11000.
            endTime = getCurrentTimeMs() + timeoutMs;
            positions.add(dbReplPos.getMainDbPos());
            // If the two positions are equal, the set holds one element and a single completion
            // notifies.
            positions.add(dbReplPos.getCustomerDbPos());
        }

        /**
         * Synchronized because two datasource loops can complete the same Request at once.
         */
        synchronized void complete(ReplicationPos pos, boolean result) {
            log.debug("{}: {} has been {}, positions.size: {}", this, pos, result ? "completed" : "timed out", positions.size());

            // An empty set means the callback has already been notified, so later completions do
            // nothing.
            if (!positions.isEmpty()) {
                if (result) {
                    positions.remove(pos);
                    if (positions.isEmpty()) {
                        log.debug("{}: all positions have been reached, notify", this);
                        notifyWithResult(true);
                    } else {
                        log.debug("{}: not all positions have been reached yet, left: {}", this, positions.size());
                    }
                } else {
                    positions.clear();
                    log.debug("{}: request has been timed out, notify", this);
                    notifyWithResult(false);
                }
            }
        }

        @SuppressWarnings("WeakerAccess")
        void notifyWithResult(boolean result) {
            execute(result ? (() -> callback.dbReplicationPositionMet(dbReplPos)) : () -> callback.dbReplicationPositionWaitTimeout(dbReplPos, timeoutMs), callback, result);
        }

        @SuppressWarnings("WeakerAccess")
        @Override
        public String toString() {
            return String.valueOf(dbReplPos);
        }

        /**
         * This constructor leaves positions empty, so complete never notifies for such a Request.
         */
        @SuppressWarnings("WeakerAccess")
        public Request(DbReplicationWaitCallback callback, DbReplicationPos dbReplPos, long endTime, long timeoutMs) {
            this.callback = callback;
            this.dbReplPos = dbReplPos;
            this.endTime = endTime;
            this.timeoutMs = timeoutMs;
        }

        @SuppressWarnings("WeakerAccess")
        DbReplicationWaitCallback getCallback() {
            return callback;
        }

        @SuppressWarnings("WeakerAccess")
        DbReplicationPos getDbReplPos() {
            return dbReplPos;
        }

        @SuppressWarnings("WeakerAccess")
        Set<ReplicationPos> getPositions() {
            return positions;
        }

        @SuppressWarnings("WeakerAccess")
        public long getEndTime() {
            return endTime;
        }

        @SuppressWarnings("WeakerAccess")
        public long getTimeoutMs() {
            return timeoutMs;
        }
    }

    @Data
    static class DsKey {
        @SuppressWarnings("WeakerAccess")
        DSInfo getDsInfo() {
            return dsInfo;
        }

        private final DSInfo dsInfo;

        @SuppressWarnings("WeakerAccess")
        long getSrcDcId() {
            return srcDcId;
        }

        private final long srcDcId;
    }
}
