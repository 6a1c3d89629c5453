/*
 * Rebuilds three per-domain database tables that record which minutes are restricted. It gathers
 * restrictive time intervals from every registered source over a window from 14 hours back to 38
 * hours ahead, merges them through a linear normalizer, and rewrites the tables in one
 * transaction. Every rebuild runs on a single-thread scheduled executor, so rebuilds never
 * overlap. After each run the next one is scheduled 23 hours later, unless a newer task was queued
 * while it ran. Observable sources call onTimeIntervalsChanged, which cancels the pending timed
 * run, queues an immediate one and, once it finishes, reports the event's resources as modified.
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.campaign.interfaces.ObservableRestrictiveTimeIntervalsSource;
import com.syratec.cc.campaign.interfaces.RestrictiveTimeInterval;
import com.syratec.cc.campaign.interfaces.RestrictiveTimeIntervalsSource;
import com.syratec.cc.campaign.interfaces.RestrictiveTimeIntervalsSourceListener;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.services.util.RestrictiveTimeIntervalLinearNormalizer;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.Resource;
import com.syratec.service.VccServiceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public class RestrictiveTimeIntervalsManager implements RestrictiveTimeIntervalsSourceListener
{
    /**
     * The logger name ends with the domain id, so each domain's manager logs under its own
     * category.
     */
    private final Logger logger;
    /**
     * Every SQL template takes the domain id as %1$s, giving each domain its own set of tables.
     */
    private static final String dropRestrictiveTimeTable =
            "DROP TABLE IF EXISTS `domain_%1$s_restrictive_time`";

    /**
     * This table is dropped by init but never created or written here.
     */
    private static final String dropAbsoluteTimeRestrictionsTable =
            "DROP TABLE IF EXISTS `domain_%1$s_absolute_time_restrictions`";

    private static final String dropStateTimeRestrictionsTable =
            "DROP TABLE IF EXISTS `domain_%1$s_state_time_restrictions`";

    private static final String dropRestrictionsPerMinutesTable =
            "DROP TABLE IF EXISTS `domain_%1$s_restrictions_per_minutes`";

    private static final String createRestrictiveTimeTable =
            "CREATE TABLE IF NOT EXISTS `domain_%1$s_restrictive_time` (" +
                    "`interval_id` BIGINT NOT NULL DEFAULT '0'," +
                    "`absolute` TINYINT(4) NOT NULL DEFAULT '0'," +
                    "PRIMARY KEY  (`interval_id`)" +
                    ") ENGINE=InnoDB";

    private static final String createStateTimeRestrictionsTable =
            "CREATE TABLE IF NOT EXISTS `domain_%1$s_state_time_restrictions` (" +
                    "`interval_id` BIGINT NOT NULL DEFAULT '0'," +
                    "`state` varchar(255) NOT NULL," +
                    "PRIMARY KEY  (`interval_id`, `state`)" +
                    ") ENGINE=InnoDB";


    /**
     * Holds one row per minute since the epoch. The two nullable columns hold the interval id of
     * fixed-time-zone restrictions and of the other restrictions, or NULL where there is none.
     */
    private static final String createRestrictionsPerMinutesTable =
            "CREATE TABLE IF NOT EXISTS `domain_%1$s_restrictions_per_minutes` (" +
                    "`minute` BIGINT NOT NULL DEFAULT '0'," +
                    "`fixed_tz_interval_id` BIGINT," +
                    "`number_tz_interval_id` BIGINT," +
                    "PRIMARY KEY  (`minute`)" +
                    ") ENGINE=InnoDB";

    /**
     * Read by the executor thread on every rebuild.
     */
    private final List<RestrictiveTimeIntervalsSource> restrictSources;
    /**
     * Guards isTaskSubmitted and wrappedTask, which both caller threads and the executor thread
     * change.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final DbConnectionProvider connectionProvider;
    /**
     * Has one worker thread, so queued and scheduled rebuilds run strictly one after another.
     */
    private final ScheduledThreadPoolExecutor threadPool;
    private final Long domainId;
    private final Workhorse workhorse;

    /**
     * Set whenever a task is queued or scheduled, and cleared when a rebuild starts. At the end of
     * a rebuild it tells whether someone queued a newer task meanwhile.
     */
    private boolean isTaskSubmitted;
    /**
     * Latest task handed to the executor. Only tasks scheduled 23 hours ahead carry a
     * ScheduledFuture that can be cancelled.
     */
    private NotificationTask wrappedTask;
    private final Long partitionId;
    /**
     * Looked up lazily by getDCNotifier and then reused.
     */
    private DCNotifier dcNotifier;

    private class Workhorse
    {
        private static final String deleteRestrictiveTimeTable =
                "DELETE FROM `domain_%1$s_restrictive_time`";

        private static final String deleteStateTimeRestrictionsTable =
                "DELETE FROM `domain_%1$s_state_time_restrictions`";

        private static final String deleteRestrictionsPerMinutesTable =
                "DELETE FROM `domain_%1$s_restrictions_per_minutes`";

        private static final String insertValuesInRestrictiveTimeTable =
                "INSERT INTO `domain_%1$s_restrictive_time` VALUES (?, ?)";

        private static final String insertValuesInStateTimeRestrictionsTable =
                "INSERT INTO `domain_%1$s_state_time_restrictions` VALUES (?, ?)";

        private static final String insertValuesInRestrictionsPerMinutesTable =
                "INSERT INTO `domain_%1$s_restrictions_per_minutes` VALUES (?, ?, ?)";

        /**
         * One hour in milliseconds; it sizes the window and the 23-hour reschedule delay.
         */
        private static final long ONE_HOUR_MS = 60 * 60 * 1000;
        /**
         * Hours of look-ahead added on top of the 14-hour margin on each side of the window.
         */
        private static final long SHIFT_TO_FUTURE = 24L;

        /**
         * Runs only on the executor thread, through NotificationTask.run. It collects intervals,
         * normalizes them, writes them with updateDb, and always ends by possibly scheduling the
         * next run.
         */
        void rebuildTables()
        {
            try {
                lock.lock();
                try {
                    // Clearing the flag at the start lets a change notification that arrives
                    // during the calculation set it again. The finally block then leaves
                    // rescheduling to that newer task.
                    isTaskSubmitted = false;
                } finally {
                    lock.unlock();
                }

                logger.info("RestrictiveTimeIntervalsManager starts calculation of new time restrictions");
                final long currentTime = System.currentTimeMillis();
                List<RestrictiveTimeInterval> intervals = new LinkedList<RestrictiveTimeInterval>();


                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                // Seconds and milliseconds are cleared, so the window starts on a whole GMT
                // minute. For example, at 12:00:30 the window runs from 22:00:00 the previous day
                // to 02:00:00 two days later.
                calendar.setTimeInMillis(currentTime - 14 * ONE_HOUR_MS);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                long startTime = calendar.getTimeInMillis();
                calendar.setTimeInMillis(currentTime + (SHIFT_TO_FUTURE + 14) * ONE_HOUR_MS);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                long endTime = calendar.getTimeInMillis();

                // Intervals from all sources are pooled before normalization, so overlapping
                // intervals from different sources are merged.
                for (RestrictiveTimeIntervalsSource source : restrictSources)
                    intervals.addAll(source.getTimeIntervals(startTime, endTime));

                RestrictiveTimeIntervalLinearNormalizer collector = new RestrictiveTimeIntervalLinearNormalizer();
                for (RestrictiveTimeInterval interval : intervals)
                    collector.add(interval);

                updateDb(collector.getNormalizedIntervals());
                logger.info("RestrictiveTimeIntervalsManager completes calculation of new time restrictions");
                logger.debug("RestrictiveTimeIntervalsManager: calculation was over " +
                        (System.currentTimeMillis() - currentTime) + " ms");
            } finally {
                // This block runs even when updateDb throws, so a failed rebuild is still retried
                // 23 hours later.
                lock.lock();
                try {
                    if (!isTaskSubmitted) {
                        // Cancels any earlier timed run, so at most one 23-hour task stays
                        // pending.
                        if (wrappedTask != null && wrappedTask.getScheduledTask() != null)
                            wrappedTask.getScheduledTask().cancel(false);
                        isTaskSubmitted = true;
                        wrappedTask = new NotificationTask(workhorse, null);
                        wrappedTask.setScheduledTask(
                                threadPool.schedule(wrappedTask, 23 * ONE_HOUR_MS, TimeUnit.MILLISECONDS));
                        logger.info("RestrictiveTimeIntervalsManager was scheduled on " +
                                String.format("%1$tc(%1$d) ", System.currentTimeMillis() + 23 * ONE_HOUR_MS));
                    }
                } finally {
                    lock.unlock();
                }
            }
        }


        /**
         * Maps true (fixed time zone) to slot 0 and false to slot 1. The cache and
         * haveUnconditinal arrays are indexed this way.
         */
        private int booleanToInt(boolean bool) {
            return (bool ? 0 : 1);
        }

        /**
         * Replaces the contents of the restriction tables by the list
         * of new time restrictions.
         *
         * @param list list of the RestrictiveTimeInterval objects
         */
        private void updateDb(List<RestrictiveTimeInterval> list) {
            logger.info("Going to update tables");
            // Connection, statements and transaction are closed in reverse order when the block
            // exits, whether or not the commit ran.
            try (Transaction transaction = TransactionUtils.beginJoinableTransaction();
                 Connection connection = connectionProvider.getConnection();
                 Statement statement = connection.createStatement();
                 PreparedStatement insertIntoRestrictiveTimeTable =
                         connection.prepareStatement(String.format(insertValuesInRestrictiveTimeTable, domainId));
                 PreparedStatement insertIntoStateTimeRestrictionsTable =
                         connection.prepareStatement(String.format(insertValuesInStateTimeRestrictionsTable, domainId));
                 PreparedStatement insertIntoRestrictionsPerMinutesTable =
                         connection.prepareStatement(String.format(insertValuesInRestrictionsPerMinutesTable, domainId))) {
                // The old rows are deleted on the same connection and transaction as the inserts
                // that follow.
                statement.executeUpdate(String.format(deleteRestrictiveTimeTable, domainId));
                statement.executeUpdate(String.format(deleteStateTimeRestrictionsTable, domainId));
                statement.executeUpdate(String.format(deleteRestrictionsPerMinutesTable, domainId));

                // Ids start at 1, so a zero slot in cache means the kind has no id in this
                // interval.
                long nextId = 0;
                // loop by all intervals from list
                for (RestrictiveTimeInterval interval : list) {
                    // Integer division floors to whole minutes, and the end minute is excluded. An
                    // interval from 600000 to 780000 ms covers minutes 10, 11 and 12.
                    long startMinute = interval.getStart() / 60000;
                    long endMinute = interval.getEnd() / 60000;
                    // Slot 0 holds the id for fixed-time-zone restrictions, slot 1 the id for the
                    // rest. One interval yields at most two ids.
                    long[] cache = new long[2];

                    // A first pass marks which kinds have an unconditional restriction. The second
                    // pass then drops the state-relative restrictions of those kinds.
                    boolean[] haveUnconditinal = new boolean[2];
                    for (RestrictiveTimeInterval.Restriction restriction : interval.getRestrictions()) {
                        boolean fixedTz = restriction.isFixedTimeZone();
                        boolean absolute = restriction.getType() == RestrictiveTimeInterval.Restriction.RestrictionType.UNCONDITIONAL;
                        if (absolute)
                            haveUnconditinal[booleanToInt(fixedTz)] = absolute;
                    }

                    for (RestrictiveTimeInterval.Restriction restriction : interval.getRestrictions()) {
                        boolean fixedTz = restriction.isFixedTimeZone();
                        boolean absolute = restriction.getType() == RestrictiveTimeInterval.Restriction.RestrictionType.UNCONDITIONAL;
                        if (!absolute &&
                                haveUnconditinal[booleanToInt(fixedTz)])
                            continue;
                        // The first restriction kept for a kind creates that kind's id and its
                        // restrictive_time row. Later ones reuse the id.
                        boolean firstOfKind = cache[booleanToInt(fixedTz)] == 0;
                        if (firstOfKind) {
                            cache[booleanToInt(fixedTz)] = ++nextId;
                            insertIntoRestrictiveTimeTable.setLong(1, cache[booleanToInt(fixedTz)]);
                            // The absolute flag is true only when the kind's first kept
                            // restriction is unconditional. Because of the skip above, that
                            // happens exactly when the kind has any unconditional restriction.
                            insertIntoRestrictiveTimeTable.setBoolean(2, restriction.getType() ==
                                    RestrictiveTimeInterval.Restriction.RestrictionType.UNCONDITIONAL);
                            insertIntoRestrictiveTimeTable.addBatch();

                        }

                        switch (restriction.getType()) {
                            case UNCONDITIONAL:
                                // Repeated unconditional restrictions of the same kind add
                                // nothing. The id gets a single row with an empty state.
                                if (!firstOfKind)
                                    break;
                                insertIntoStateTimeRestrictionsTable.setLong(1, cache[booleanToInt(fixedTz)]);
                                insertIntoStateTimeRestrictionsTable.setString(2, "");
                                insertIntoStateTimeRestrictionsTable.addBatch();
                                break;
                            case STATE_RELATIVE:
                                // Every state-relative restriction adds a row with its first
                                // parameter, used as the state name, under the kind's id.
                                insertIntoStateTimeRestrictionsTable.setLong(1, cache[booleanToInt(fixedTz)]);
                                insertIntoStateTimeRestrictionsTable.setString(2,
                                        (String) restriction.getParams()[0]);
                                insertIntoStateTimeRestrictionsTable.addBatch();
                                break;
                            default:
                                Assert.fail("Unsupported restriction type: " + restriction.getType());
                                break;
                        }
                    }

                    // update table records
                    for (long i = startMinute; i < endMinute; i++) {
                        insertIntoRestrictionsPerMinutesTable.setLong(1, i);
                        if (cache[booleanToInt(true)] != 0)
                            insertIntoRestrictionsPerMinutesTable.setLong(2, cache[booleanToInt(true)]);
                        else
                            insertIntoRestrictionsPerMinutesTable.setNull(2, Types.BIGINT);

                        if (cache[booleanToInt(false)] != 0)
                            insertIntoRestrictionsPerMinutesTable.setLong(3, cache[booleanToInt(false)]);
                        else
                            insertIntoRestrictionsPerMinutesTable.setNull(3, Types.BIGINT);
                        insertIntoRestrictionsPerMinutesTable.addBatch();
                    }
                }
                // The batches run only after all intervals are processed, parent rows first, and
                // the commit follows all three.
                insertIntoRestrictiveTimeTable.executeBatch();
                insertIntoStateTimeRestrictionsTable.executeBatch();
                insertIntoRestrictionsPerMinutesTable.executeBatch();
                transaction.commit();
                logger.info("Update completed");
            } catch (Throwable e) {
                // Suppressed exceptions come from closing the resources after the main failure and
                // are logged separately.
                for (Throwable th : e.getSuppressed()) {
                    logger.error("There is suppresed exception: ", th);
                }
                logger.error("Update was interrupted: ", e);
                // The exception is rethrown, so rebuildTables' finally block still runs and
                // NotificationTask.run skips the notification.
                throw new IllegalStateException("Update was interrupted", e);
            }
        }
    }

    /**
     * Carries one rebuild and an optional change event. When it is scheduled for later, it also
     * holds its future so it can be cancelled.
     */
    private class NotificationTask implements Runnable
    {
        private final Workhorse innerWorkhorse;
        private final TimeIntervalsChangedEvent event;
        private ScheduledFuture<?> scheduledTask;

        public NotificationTask(Workhorse workhorse, TimeIntervalsChangedEvent notify)
        {
            this.innerWorkhorse = workhorse;
            this.event = notify;
        }

        public void setScheduledTask(ScheduledFuture<?> scheduledTask)
        {
            this.scheduledTask = scheduledTask;
        }

        public ScheduledFuture<?> getScheduledTask()
        {
            return scheduledTask;
        }


        @Override
        public void run()
        {
            try {
                innerWorkhorse.rebuildTables();
                // The notification is sent only when the rebuild completed without throwing.
                if (event != null)
                    sendDoneNotification(event.getResources());
            } catch (Throwable th) {
                // Catching everything here keeps the worker thread alive for later tasks.
                logger.error("Task is terminated with error ", th);
            }
        }
    }

    /**
     * Only sets up state; no table is touched and no task runs until init and activate are called.
     */
    public RestrictiveTimeIntervalsManager(long partitionId, long domainId, ThreadFactory threadFactory,
                                           DbConnectionProvider connectionProvider)
    {
        logger = Logger.getLogger(RestrictiveTimeIntervalsManager.class.getSimpleName() + "." + domainId);
        this.partitionId = partitionId;
        this.domainId = domainId;
        this.connectionProvider = connectionProvider;
        this.restrictSources = new LinkedList<RestrictiveTimeIntervalsSource>();
        this.threadPool = new ScheduledThreadPoolExecutor(1, threadFactory);
        this.workhorse = new Workhorse();
    }

    public void registryRestrictiveTimeIntervalsSource(RestrictiveTimeIntervalsSource source)
    {
        restrictSources.add(source);
    }


    /**
     * Observable sources are also subscribed, so their changes trigger onTimeIntervalsChanged.
     */
    public void registryRestrictiveTimeIntervalsSource(ObservableRestrictiveTimeIntervalsSource source)
    {
        restrictSources.add(source);
        source.registryListener(this);
    }


    /**
     * Drops all four domain tables and recreates three of them empty. Any failure is only logged,
     * and the statement and connection are still closed.
     */
    public void init()
    {
        Connection connection = null;
        Statement statement = null;
        try {
            logger.info("Going to recreate tables");
            connection = connectionProvider.getConnection();
            statement = connection.createStatement();
            statement.executeUpdate(String.format(dropRestrictiveTimeTable, domainId));
            statement.executeUpdate(String.format(dropAbsoluteTimeRestrictionsTable, domainId));
            statement.executeUpdate(String.format(dropStateTimeRestrictionsTable, domainId));
            statement.executeUpdate(String.format(dropRestrictionsPerMinutesTable, domainId));
            statement.executeUpdate(String.format(createRestrictiveTimeTable, domainId));
            statement.executeUpdate(String.format(createStateTimeRestrictionsTable, domainId));
            statement.executeUpdate(String.format(createRestrictionsPerMinutesTable, domainId));
            logger.info("Tables were successfully recreated");
        } catch (Throwable th) {
            logger.error("Initialization was broken : ", th);
        } finally {
            close(statement);
            close(connection);
        }
    }

    /**
     * Queues an immediate rebuild with no event and returns its future. Later runs schedule
     * themselves every 23 hours.
     */
    public Future<?> activate()
    {
        lock.lock();
        try {
            isTaskSubmitted = true;
            wrappedTask = new NotificationTask(workhorse, null);
            return threadPool.submit(wrappedTask);
        } finally {
            lock.unlock();
        }
    }


    /**
     * Runs on the source's thread. It replaces any pending timed run with an immediate rebuild
     * whose completion notifies the DataController about the event's resources.
     */
    @Override
    public void onTimeIntervalsChanged(TimeIntervalsChangedEvent event)
    {
        lock.lock();
        try {
            if (wrappedTask != null &&
                    wrappedTask.getScheduledTask() != null) {
                // cancel(false) does not interrupt a rebuild already running; that run still
                // finishes and writes its tables.
                wrappedTask.getScheduledTask().cancel(false);
            }
            isTaskSubmitted = true;
            wrappedTask = new NotificationTask(workhorse, event);
            threadPool.execute(wrappedTask);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops the executor at once, drops queued and scheduled rebuilds, and interrupts a running
     * one.
     */
    public void shutdownNow()
    {
        threadPool.shutdownNow();
    }

    /**
     * Looked up from the service registry under "DataController" on first use and kept in the
     * field afterwards.
     */
    private DCNotifier getDCNotifier() {
        if (dcNotifier == null) {
            dcNotifier = (DCNotifier) VccServiceUtils.getService("DataController");
        }
        return dcNotifier;
    }

    private void sendDoneNotification(List<Resource> resources) {
        try {
            // Failures are logged and swallowed, so a failed notification does not affect the
            // rebuilt tables.
            getDCNotifier().notifyAsyncAboutDataModification(partitionId, resources);
        } catch (Exception e) {
            logger.error("notifyAsyncAboutDataModification() threw exception", e);
        }
    }


    private void close(Statement stmt) {
        if (stmt != null) try {stmt.close();} catch (Throwable e) {logger.warn("Exception when closing SQL statement", e);}
    }

    private void close(Connection conn) {
        if (conn != null) try {conn.close();} catch (Throwable e) {logger.warn("Exception when closing SQL connection", e);}
    }
}
