/*
 * Lets callers wait until a replication position read at one data center has reached the current
 * one. getDbReplicationHelper keeps one Worker per DSInfo and gives each caller its own
 * DbReplicationHelperImpl bound to that worker and a domain id. The helper either skips the wait
 * or registers the position and blocks on the returned latch. On a single background thread the
 * worker waits for the smallest registered position and releases every latch up to the one
 * reached. Expired or failing entries are released without being reached.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationHelper;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationPosition;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ReplUtil;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class DbReplicationHelperFactory {
    private static final F9ThreadFactory f9ThreadFactory
            = F9ThreadFactoryFactory.newThreadFactory(DbReplicationHelperFactory.class.getSimpleName());
    /**
     * Shared by all helpers and never emptied: every helper for an equal DSInfo uses the same
     * Worker, and so the same list and thread.
     */
    private static final Map<DSInfo, Worker> workers = new HashMap<DSInfo, Worker>();

//----------------------------------------------------------------------------------------------------------------------

    private static class InnerReplicationPos {
        public final ReplicationPos position;
        public final CountDownLatch latch;
        public final long sourceId;
        /**
         * Absolute expiry time: an entry registered at time T with a lifetime of 600000 ms is
         * dropped once the clock reaches T + 600000.
         */
        public final long timeToDrop;

        public InnerReplicationPos(ReplicationPos position, CountDownLatch latch, long sourceId, long lifeTimeMillis) {
            this.position = position;
            this.latch = latch;
            this.sourceId = sourceId;
            this.timeToDrop = System.currentTimeMillis() + lifeTimeMillis;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    private static class Worker implements Runnable {
        /**
         * Passed to waitForReplication on each attempt; after a timeout the same head entry is
         * tried again.
         */
        private static final int WAITING_TIMEOUT = 10;
        /**
         * Kept in ascending position order by register, so the head is the smallest pending
         * position. Guarded by the worker's monitor.
         */
        private final List<InnerReplicationPos> registeredPositions = new LinkedList<InnerReplicationPos>();
        private final ReplicationSynchronizer replicationSynchronizer;
        private final ExecutorService executor;
        private final CountDownLatch goThroughLatch;
        private final InnerReplicationPosComparator comparator;
        private final Logger logger;
        /**
         * True when no run loop is active or queued. register clears it before submitting this
         * runnable. getNextPosition sets it again, under the same lock, when the list empties, so
         * a position added after that point submits a new run.
         */
        private boolean needToRun;

        private static class InnerReplicationPosComparator implements Comparator<InnerReplicationPos> {
            @Override
            public int compare(InnerReplicationPos o1, InnerReplicationPos o2) {
                return o1.position.compareTo(o2.position);
            }
        }

        public Worker(final DSInfo dsInfo) {
            final String suffix = getLoggerSuffix(dsInfo);
            this.logger = Logger.getLogger(DbReplicationHelperFactory.class.getSimpleName(), suffix);
            ReplicationSynchronizer replicationSynchronizer = null;
            try {
                replicationSynchronizer = ReplicationSynchronizerFactory.constructCstmMasterToCstmMaster(dsInfo);
            } catch (Exception ex) {
                logger.warn("ReplicationWaitress can not be created", ex);
            }
            // If the synchronizer could not be built it stays null. register then hands out
            // goThroughLatch, whose count is zero, so callers pass at once and the run loop never
            // starts.
            this.replicationSynchronizer = replicationSynchronizer;
            this.goThroughLatch = new CountDownLatch(0);
            // No core threads, at most one thread and an unbounded queue: runs of this worker
            // execute one at a time, and with a keep-alive of zero the thread ends once it is
            // idle.
            this.executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    f9ThreadFactory.newThreadFactory(suffix));
            this.comparator = new InnerReplicationPosComparator();
            this.needToRun = true;
        }

        /**
         * Joins the non-null parts with underscores: names a and b, no local DC id and alternate
         * DC id 2 give a_b_2. The result names the logger and is passed to the thread factory.
         */
        private static String getLoggerSuffix(final DSInfo dsInfo) {
            final StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            isFirst = appendToSuffix(sb, isFirst, dsInfo.getDsName());
            isFirst = appendToSuffix(sb, isFirst, dsInfo.getAltDsName());
            isFirst = appendToSuffix(sb, isFirst, dsInfo.getThisDcId());
            isFirst = appendToSuffix(sb, isFirst, dsInfo.getAltDcId());
            return sb.toString();
        }

        private static boolean appendToSuffix(final StringBuilder sb, boolean isFirst, final Object obj) {
            if (obj != null) {
                if (!isFirst) {
                    sb.append("_");
                }
                sb.append(obj);
                return false;
            }
            return isFirst;
        }

//---------------------------------------------------------------------------------------------------------------------

        public synchronized CountDownLatch register(ReplicationPos position, long sourceId, long lifeTimeMillis) {
            if (replicationSynchronizer == null) {
                logger.warn("ReplicationWaitress was not created");
                return goThroughLatch;
            }
            // Only the first registration after the worker went idle submits a run; later ones
            // just join the list that the running loop reads.
            if (needToRun) {
                needToRun = false;
                executor.execute(this);
            }
            final CountDownLatch latch = new CountDownLatch(1);
            registeredPositions.add(new InnerReplicationPos(position, latch, sourceId, lifeTimeMillis));
            Collections.sort(registeredPositions, comparator);
            return latch;
        }

        /**
         * Returns the smallest pending entry without removing it, or null after flagging the
         * worker idle. Expired heads are released and removed first. Only the head is compared
         * with the time read once at entry, so an expired entry further down stays until it
         * becomes head or a reached position covers it.
         */
        private synchronized InnerReplicationPos getNextPosition() {
            final long currentTime = System.currentTimeMillis();
            InnerReplicationPos next = null;
            while (next == null) {
                if (registeredPositions.isEmpty()) {
                    needToRun = true;
                    return null;
                }
                next = registeredPositions.get(0);
                if (next.timeToDrop <= currentTime) {
                    next.latch.countDown();
                    registeredPositions.remove(0);
                    next = null;
                }
            }
            return next;
        }

        /**
         * Releases and removes, from the head, every entry at or below the reached position. This
         * includes the entry just waited for and any smaller ones registered in the meantime.
         * Because the list is sorted, the first larger entry ends the scan.
         */
        private synchronized void cleanOlderPositions(final ReplicationPos reachedPosition) {
            for (final Iterator<InnerReplicationPos> iterator = registeredPositions.iterator(); iterator.hasNext(); ) {
                final InnerReplicationPos next = iterator.next();
                if (next.position.compareTo(reachedPosition) > 0) {
                    break;
                } else {
                    next.latch.countDown();
                    iterator.remove();
                    logger.debug(next.position + " was removed as old");
                }
            }
        }

        /**
         * Removal matches by identity, since equals is not overridden. If dropPositions already
         * took the entry, remove finds nothing, and counting down an already released latch has no
         * effect.
         */
        private synchronized void removeNotReachedPosition(final InnerReplicationPos position) {
            registeredPositions.remove(position);
            position.latch.countDown();
        }

        /**
         * On timeout the entry stays listed and is retried next loop until it is reached or its
         * lifetime expires; on other errors it is removed and its latch is counted down.
         */
        @Override
        public void run() {
            logger.debug("[Idle]->[Processing]");
            InnerReplicationPos activeTask;
            // The lock is not held during the wait, so register and dropPositions can run
            // meanwhile. replicationSynchronizer is non-null here because register submits this
            // runnable only after that check.
            while ((activeTask = getNextPosition()) != null) {
                final ReplicationPos activePosition = activeTask.position;
                logger.debug("Waiting for " + activePosition);
                try {
                    replicationSynchronizer.waitForReplication(activePosition, WAITING_TIMEOUT);
                    logger.debug(activePosition + " was reached");
                    cleanOlderPositions(activePosition);
                } catch (ReplicationTimeoutException rte) {
                    logger.warn(activePosition + " was not reached by timeout", rte);
                } catch (Exception e) {
                    logger.warn(activePosition + " was not reached", e);
                    removeNotReachedPosition(activeTask);
                }
            }
            logger.debug("[Processing]->[Idle]");
        }

        /**
         * Releases every entry of one source, whatever its position, so threads blocked for that
         * domain return. Entries of other helpers on this worker with the same domain id are
         * dropped too.
         */
        public synchronized void dropPositions(final long sourceId) {
            for (final Iterator<InnerReplicationPos> iterator = registeredPositions.iterator(); iterator.hasNext(); ) {
                final InnerReplicationPos next = iterator.next();
                if (next.sourceId == sourceId) {
                    next.latch.countDown();
                    iterator.remove();
                    logger.debug(next.position + " was dropped due to source shutdown");
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    private static class DbReplicationHelperImpl implements DbReplicationHelper {
        private final DBInfo dbInfo;
        private final Logger log;
        private final Long currentDataCenterId;
        private final DbReplicationPosition emptyDbReplicationPosition;
        private final Worker worker;
        private final long domainId;
        private volatile boolean shutdown = false;

        public DbReplicationHelperImpl(final Logger log, final DBInfo dbInfo, final Worker worker, final long domainId) {
            this.dbInfo = dbInfo;
            this.log = log;
            Long dataCenterId = null;
            try {
                // Left null when it cannot be read, which makes every waitForReplicationPosition
                // call skip the wait.
                dataCenterId = EJBUtils.getCurrentDataCenterId();
            } catch (Exception ex) {
                log.error("Current data center id could be read", ex);
            }
            this.currentDataCenterId = dataCenterId;
            // Carries a null ReplicationPos, so isEmpty is true for it and waiting on it returns
            // at once.
            this.emptyDbReplicationPosition = new DbReplicationPosition(currentDataCenterId, null);
            this.worker = worker;
            this.domainId = domainId;
        }

        @Override
        public DbReplicationPosition getCurrentReplicationPosition() {
            ReplicationPos replicationPos = null;
            try {
                // The connection is closed in the finally block. A failure while opening or
                // reading is only logged, and the result then has a null position, which
                // waitForReplicationPosition treats as empty.
                final Connection conn = DBCon.getCustomerConnection(dbInfo);
                try {
                    replicationPos = ReplUtil.getReplicationPos(conn);
                } finally {
                    SqlUtil.close(conn);
                }
            } catch (Exception ex) {
                log.error("Replication position for " + dbInfo + " is not obtained", ex);
            }
            return new DbReplicationPosition(currentDataCenterId, replicationPos);
        }

        @Override
        public void waitForReplicationPosition(DbReplicationPosition dbReplicationPosition) {
            final ReplicationPos replicationPos;
            // A null argument throws NullPointerException in isEmpty. Each skip branch returns
            // without blocking; the method waits only when both DC ids are known and differ.
            if (isEmpty(dbReplicationPosition)) {
                log.debug("Replication position is empty");
            } else if (currentDataCenterId == null) {
                log.error("Current DC id is unknown, skip waiting of replication");
            } else if (dbReplicationPosition.getDataCenterId() == null) {
                log.error("Source DCr id is unknown, skip waiting of replication");
            } else if (currentDataCenterId.equals(dbReplicationPosition.getDataCenterId())) {
                log.debug("Current DC is the same as source DC, skip waiting of replication");
            } else {
                replicationPos = dbReplicationPosition.getReplicationPos();
                try {
                    // The entry's lifetime and the await limit are both 600000 ms, ten minutes.
                    // The domain id serves as the source id that shutdown later drops by.
                    final CountDownLatch latch = worker.register(replicationPos, domainId, 600000);
                    // A latch released by dropPositions makes await return true, so shutdown is
                    // checked as well, to log that case apart from a real arrival. A false return
                    // means the ten minutes ran out.
                    if (!latch.await(600000, TimeUnit.MILLISECONDS) || shutdown) {
                        if (shutdown) {
                            log.debug(replicationPos + " was not reached due to shutdown");
                        } else {
                            log.warn(replicationPos + " was not reached");
                        }
                    } else {
                        log.debug(replicationPos + " was reached");
                    }
                } catch (InterruptedException e) {
                    log.error(replicationPos + " was not reached", e);
                }
            }
        }

        @Override
        public DbReplicationPosition getEmptyReplicationPosition() {
            return emptyDbReplicationPosition;
        }

        private boolean isEmpty(final DbReplicationPosition dbReplicationPosition) {
            return dbReplicationPosition.getReplicationPos() == null;
        }

        @Override
        public void shutdown() {
            log.info("DbReplicationHelper under shutdown");
            // Set before the positions are dropped, and volatile, so a waiter released by
            // dropPositions sees the flag when its await returns.
            shutdown = true;
            worker.dropPositions(domainId);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    public static synchronized DbReplicationHelper
    getDbReplicationHelper(final Logger log, final DSInfo dsInfo, final DBInfo dbInfo, final long domainId) {
        // Synchronized, so concurrent callers with an equal DSInfo cannot create two workers for
        // it.
        if (!workers.containsKey(dsInfo)) {
            workers.put(dsInfo, new Worker(dsInfo));
        }
        // Each call builds a new helper, which reads the current data center id in its
        // constructor.
        return new DbReplicationHelperImpl(log, dbInfo, workers.get(dsInfo), domainId);
    }
    //----------------------------------------------------------------------------------------------------------------------

}
