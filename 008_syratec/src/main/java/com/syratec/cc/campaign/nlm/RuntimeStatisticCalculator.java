/*
 * Keeps per-list runtime counters for the campaign's lists, adjusts them in place as records
 * change state, and reloads them from the database on a background task taken from the scheduled
 * thread pool. Most state is guarded by the manager's lock, and a RecalcState machine decides
 * whether a request arms a timer, restarts a running load or is ignored. A timer calls sync, which
 * submits CalculateStatsTask; the task takes a permit from a shared manual or auto semaphore and
 * reloads each due list in turn, holding the manager lock only around each query. Lists that lag
 * replication, fail or show negative counters are kept in delayedListStats with a due time and
 * become ambiguous when the next sync is scheduled. loadCampaignLists must fill listStats before a
 * sync finds any work.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbReplicationDelayedException;
import com.syratec.cc.campaign.nlm.db.DbRuntimeStatResultReceiver;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.events.Event;
import com.syratec.cc.campaign.nlm.events.EventType;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatistic;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticParameter;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticProvider;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.inf.ReplicationPos;
import com.syratec.util.BasicLogger;
import com.google.common.annotations.VisibleForTesting;

import gnu.trove.set.TLongSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents calculator for runtime statistic (statistic for current point of time)
 * Provides access to the statistic for number lists
 */
public class RuntimeStatisticCalculator extends BasicLogger implements RuntimeStatisticProvider {

    /**
     * Lifecycle of the reload machinery; setState refuses any change out of SHUTDOWN and lets
     * SUSPENDED move only to READY or NEED_TO_BE_RESTARTED, while checkState can switch to
     * SHUTDOWN on its own once the environment reports a shutdown.
     */
    private static enum RecalcState {
        SCHEDULED, // there is scheduled calc task
        STARTED, // recalc task is run
        READY, // has no scheduled or runned recalc task
        NEED_TO_BE_RESTARTED, // recalc task is run and must be restarted
        SUSPENDED, // recalc task does not schedule or run at all
        SHUTDOWN // NLM is in transitional state (prepare to exit)
    }

    /**
     * Replication position that reload queries wait for, with the time it was read (handed to the
     * waiter) and the flag passed to setupReplicationPositionWaiter; positions freshly read from
     * the DB carry false, and positions kept in reachedReplPos for re-use carry true.
     */
    private static class StampedReplicationPos {
        final ReplicationPos replPos;
        final long createTime;
        final boolean breakExecutionOnDelay;

        public StampedReplicationPos(ReplicationPos replPos, long createTime, boolean breakExecutionOnDelay) {
            this.replPos = replPos;
            this.createTime = createTime;
            this.breakExecutionOnDelay = breakExecutionOnDelay;
        }
        public ReplicationPos getReplPos() {
            return replPos;
        }
        public long getCreateTime() {
            return createTime;
        }
        public boolean isBreakExecutionOnDelay() {
            return breakExecutionOnDelay;
        }

        @Override
        public String toString() {
            return "RuntimeStatisticCalculator.StampedReplicationPos(replPos=" + getReplPos() + ", createTime=" + getCreateTime() + ", breakExecutionOnDelay=" + isBreakExecutionOnDelay() + ")";
        }

    }

    /**
     * Field uses for recalculation
     */

    private final NumberListManagerImpl nlm;
    /**
     * Read through checkState and changed through setState; checkState's own switch to SHUTDOWN
     * and suspend's snapshot of the previous state are the only direct accesses.
     */
    @GuardedBy ("nlm.lock")
    private RecalcState recalcState = RecalcState.READY; // state of recalculation

    /**
     * Non-null only while a timer is pending; the timer's runnable compares itself against this
     * reference, so a replaced or cancelled task does nothing when it fires.
     */
    @GuardedBy ("nlm.lock")
    private ScheduledCalculationTask scheduledTask = null; // reference to scheduled task
    // that started recalculation for statistic

    @GuardedBy ("nlm.lock")
    private Condition cond = null; // condition that turns true when recalculation completed
    /**
     * Executor of the query now running, paired with the DB read lock it holds; volatile because
     * cancelCurrentDbExecutor reads it from other threads to cancel the query and release that
     * lock, and it is reset to null after every query.
     */
    private volatile Pair<DbExecutor, OnceUsedLock> currentDbExecutor; // reference to executable
    // db request
    @GuardedBy ("nlm.lock")
    private long loadTime = -1L;  // time when statistic was loaded
    /**
     * Due time for the restart once the running load ends; set by rescheduleSync and resume, read
     * by suspend and by the finally block of calculateStats when the state is
     * NEED_TO_BE_RESTARTED.
     */
    private long needToBeRestartedTime = -1L; // used for checking restarting reasons
    /**
     * Snapshot taken by suspend and consumed, then cleared, by resume.
     */
    @GuardedBy ("nlm.lock")
    private SuspendResumeAttrs latestSuspendResumeAttrs = null; // info about latest suspend state

    /**
     * Stamped when a manual load completes; acquireSemaphore sleeps until
     * MANUAL_REFRESH_RELOAD_TIMEOUT_MILLIS have passed since it, so manual loads start at least 20
     * s after the previous one finished.
     */
    private final AtomicLong lastManualLoadTime = new AtomicLong(0L); // time of previous force runtime statistic refresh
    /**
     * Sum of RS_NEW and RS_IN_PROGRESS over listStats at the end of the last full load, then moved
     * in onChanged by the number of enabled lists a record touches when it enters or leaves the
     * available pool.
     */
    private long totalAvailable = 0L; // number of available number master and detail

    /**
     * True while a forced load is requested or running; it selects the manual semaphore and a
     * freshly read replication position, and it is cleared when the load finishes.
     */
    private final AtomicBoolean manualCalculation = new AtomicBoolean(false); // refresh statistic explicitly or by timeout

    // that's quite enough for periodic recalculation
    private static final Integer BIG_STEP_IN_FUTURE_IN_MINUTES = 100 * 365 * 24 * 60; // around 100 years

    /**
     * One shared instance suffices because the event carries only its type; sent after every
     * completed full load.
     */
    private static final SyncCompletedEvent syncCompletedEvent = new SyncCompletedEvent();

    /**
     * Floor for the reload period: the static block raises any smaller property value to 30
     * minutes.
     */
    private static final long DEFAULT_RELOAD_TIMEOUT_MIN = 30L;
    /**
     * Shorter period used by checkOutOfNumbers for lists that are not reliable.
     */
    private static final long OON_RELOAD_TIMEOUT_MIN = 15;
    private static final long MANUAL_REFRESH_RELOAD_TIMEOUT_MILLIS = 20000L;
    private static final long AUTO_RELOAD_ON_INVALID_PARAMS_TIMEOUT_MILLIS = 60000L;

    /**
     * System properties, read once in the static initializer.
     */
    private static final String RELOAD_TIMEOUT_PROPERTY_NAME = "com.syratec.campaign.nlm.stats.refreshtimeout";
    private static final String MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_PROPERTY_NAME = "com.syratec.campaign.nlm.stats.concurrent.auto";
    private static final String MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_PROPERTY_NAME = "com.syratec.campaign.nlm.stats.concurrent.manual";
    /**
     * Default permits of the JVM-wide semaphores: up to six automatic and two manual loads at once
     * across all calculators built with the public constructor.
     */
    private static final int MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE = 6;
    private static final int MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE = 2;
    // These variables allow to defer start of current calculation until other calculations are completed
    private final Semaphore autoConcurrentCalculators;
    /**
     * Instance references to the semaphores in use; the public constructor passes the static
     * shared ones, the test constructor may pass its own.
     */
    private final Semaphore forceConcurrentCalculators;

    /**
     * Position every query of the current run waits for, read once at the start of each
     * CalculateStatsTask run; null means the queries run without waiting.
     */
    private volatile StampedReplicationPos waitForReplPos;
    /**
     * Position a previous run waited for successfully, handed to the next automatic run instead of
     * reading the position again; cleared when a fresh position is read and after a re-used one
     * has been waited for successfully.
     */
    private volatile StampedReplicationPos reachedReplPos;

    /**
     * One reusable runnable; sync submits it only while cond is null, so at most one run per
     * calculator is in flight.
     */
    private final CalculateStatsTask calculateStatsTask;

    /**
     * Reload period in minutes, not below 30.
     */
    private static final long BASE_RELOAD_TIMEOUT_MIN;
    @VisibleForTesting
    static final int MAX_NUMBER_OF_AUTO_CONCURRENT_STATS;
    @VisibleForTesting
    static final int MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS;
    /**
     * Seconds of the first wait for an auto permit; each later attempt doubles it, giving 3, 6,
     * 12, 24 seconds and so on.
     */
    @VisibleForTesting
    static final int CALC_PERMIT_WAIT_TIME_STEP = 3;
    private static final Semaphore AUTO_CONCURRENT_CALCULATORS;
    private static final Semaphore FORCE_CONCURRENT_CALCULATORS;

    static {
        // Starting from 0 means a failed read leaves 0, which the max below lifts to 30.
        long baseReloadTimeoutMin = 0L;
        try {
            baseReloadTimeoutMin = Long.getLong(RELOAD_TIMEOUT_PROPERTY_NAME, DEFAULT_RELOAD_TIMEOUT_MIN);
        } catch (Throwable th) {
            // it's very unlikely exception here, but just to be sure it never happens
        }

        int maxManual = 0;
        try {
            // Integer.getInteger returns the default when the property is absent or not a number;
            // the catch covers a failing read of the property itself.
            maxManual = Integer.getInteger(MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_PROPERTY_NAME, MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE);
        } catch (Throwable t) {
            maxManual = MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE;
        }
        int maxAuto = 0;
        try {
            maxAuto = Integer.getInteger(MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_PROPERTY_NAME,
                                         MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE);
        } catch (Throwable t) {
            maxAuto = MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE;
        }

        // Example: a property of 10 gives max(30, 10) = 30 minutes, a property of 45 gives 45.
        BASE_RELOAD_TIMEOUT_MIN = Math.max(DEFAULT_RELOAD_TIMEOUT_MIN, baseReloadTimeoutMin);
        //allow at least one calculation for auto update
        MAX_NUMBER_OF_AUTO_CONCURRENT_STATS = Math.max(1, maxAuto);
        //zero disallows manual update
        MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS = Math.max(0, maxManual);

        // The auto semaphore is fair, so waiting loads get permits in arrival order; the manual
        // one is only used with tryAcquire, so with zero permits every manual attempt falls
        // through to the auto path.
        AUTO_CONCURRENT_CALCULATORS = new Semaphore(MAX_NUMBER_OF_AUTO_CONCURRENT_STATS, true);
        FORCE_CONCURRENT_CALCULATORS = new Semaphore(MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS);
    }

    /**
     * Handle for one pending timer; the cancel flag also covers a run that is already waiting for
     * the lock when cancel() is called, because the runnable checks wasCanceled under that lock.
     */
    private static class ScheduledCalculationTask {
        @GuardedBy ("nlm.lock")
        private TaskScheduler.ScheduledFuture scheduledFuture; //scheduled calculation task
        private boolean cancel = false; //cancelation flag
        /**
         * Absolute time the timer fires, kept so suspend can record it and resume can schedule for
         * the same moment.
         */
        private final long fireTime; //fireTime

        public ScheduledCalculationTask(long fireTime) {
            this.fireTime = fireTime;
        }
        /**
         * Set just after schedule returns, under the same lock the runnable takes, so a timer
         * firing with zero delay cannot run before the future is stored.
         */
        void setScheduledFuture(TaskScheduler.ScheduledFuture scheduledFuture) {
            this.scheduledFuture = scheduledFuture;
        }
        void cancel() {
            if (scheduledFuture != null) {
                scheduledFuture.cancel();
            }
            cancel = true;
        }
        public boolean wasCanceled() {
            return cancel;
        }
    }

    /**
     * One counter in three parts: value is changed under the manager's lock, extValue is its
     * volatile copy that getValue returns to any thread, and tmpValue sums the changes since the
     * last reset so a DB count can be merged with changes made while the query ran.
     */
    private static class StatsParam implements RuntimeStatisticParameter {
        private volatile long extValue = 0L;
        private long value = 0L;
        private long tmpValue = 0L;
        private final RuntimeStatisticType type;
        private final AtomicBoolean wasUpdated = new AtomicBoolean(true);

        StatsParam(RuntimeStatisticType type) {
            this.type = type;
        }

        /**
         * ignoreTmp is true for records in the blocked set; their change moves value but is left
         * out of the delta that setValue adds to the next DB count.
         */
        void inc(boolean ignoreTmp) {
            ++value;
            extValue = value;
            if (!ignoreTmp) {
                ++tmpValue;
            }
            wasUpdated.set(true);
        }

        void dec(boolean ignoreTmp) {
            --value;
            extValue = value;
            if (!ignoreTmp) {
                --tmpValue;
            }
            wasUpdated.set(true);
        }

        /**
         * Clears only the delta; value and extValue keep showing the old count until setValue
         * stores the new one.
         */
        void reset() {
            tmpValue = 0L;
        }

        @Override
        public long getValue() {
            return extValue;
        }

        /**
         * Example: after reset tmpValue is 0, two inc calls during the query give tmpValue 2 and
         * value 12 (from 10); a DB count of 11 then makes tmpValue and value 13. The changed flag
         * is raised only when value actually differs.
         */
        void setValue(long newValue) {
            tmpValue += newValue;
            if (value != tmpValue) {
                value = tmpValue;
                extValue = value;
                wasUpdated.set(true);
            }
        }

        /**
         * Reads and clears the flag in one atomic step, so a change is reported to one caller
         * only; the flag starts true, so the first call returns true.
         */
        boolean wasUpdated() {
            return wasUpdated.compareAndSet(true, false);
        }

        @Override
        public String toString() {
            return " {" + type + " value=" + extValue
                    + " tmpValue=" + tmpValue + "}";
        }
    }

    /**
     * Counters indexed by type id plus reliability: RELIABLE after a load, AMBIGUOUS with a due
     * time in nextUpdateTime, UNDEFINED before the first load.
     */
    static class BaseRuntimeStatistic implements RuntimeStatistic {
        protected final StatsParam[] params = new StatsParam[RuntimeStatisticType.NUMBER_OF_RS_PARAMS];
        private RuntimeStatisticReliability reliability = RuntimeStatisticReliability.UNDEFINED;
        /**
         * -1 while RELIABLE or UNDEFINED, which makes an UNDEFINED statistic due at any check
         * time.
         */
        private long nextUpdateTime = -1L; // planned statistic update time
        /**
         * Due time 0 lies in the past for any current clock, so an AMBIGUOUS statistic with it is
         * due at once.
         */
        private static final long ASAP_UPDATE_TIME = 0L;

        private final AtomicBoolean wasUpdated = new AtomicBoolean(true);

        public BaseRuntimeStatistic() {
            for (RuntimeStatisticType type : RuntimeStatisticType.values()) {
                params[type.getId()] = new StatsParam(type);
            }
        }

        /**
         * A partial reset only clears deltas before a DB read; full also makes a loaded statistic
         * AMBIGUOUS and due now, as forceUpdate needs.
         */
        void reset(boolean full) {
            for (StatsParam param : params) {
                param.reset();
            }
            if (full) {
                markAsAmbiguous(ASAP_UPDATE_TIME);
            }
        }

        /**
         * True for UNDEFINED (nextUpdateTime -1) and for AMBIGUOUS once checkTime reaches the due
         * time; false for RELIABLE whatever the time.
         */
        boolean needReload(long checkTime) {
            return reliability != RuntimeStatisticReliability.RELIABLE && checkTime >= nextUpdateTime;
        }

        boolean isReliable() {
            return reliability == RuntimeStatisticReliability.RELIABLE;
        }

        @Override
        public StatsParam get(RuntimeStatisticType rsType) {
            return params[rsType.getId()];
        }

        @Override
        public RuntimeStatisticReliability getReliability() {
            return reliability;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                   .append("BaseRuntimeStat { ")
                   .append("listId=").append("")
                   .append(", params=").append(Arrays.toString(params))
                   .append("}")
                   .toString();
        }

        /**
         * Reads and clears every param's flag (the |= does not short-circuit), then the
         * statistic's own flag, so true means some change since the last call and the next call
         * starts fresh.
         */
        boolean wasUpdated() {
            boolean result = false;
            for (StatsParam param : params) {
                result |= param.wasUpdated();
            }
            return wasUpdated.compareAndSet(true, false) || result;
        }

        /**
         * Raises the changed flag only when reliability or due time actually changes.
         */
        void markAsReliable() {
            if (reliability != RuntimeStatisticReliability.RELIABLE
                || nextUpdateTime != -1L) {
                wasUpdated.set(true);
            }
            reliability = RuntimeStatisticReliability.RELIABLE;
            nextUpdateTime = -1L;
        }

        /**
         * UNDEFINED is left alone because it is already due, and an AMBIGUOUS statistic due at 0
         * keeps that time so a later one cannot postpone it. Example: RELIABLE with updateTime T
         * becomes AMBIGUOUS due at T and flags a change; a second call with T changes nothing.
         */
        void markAsAmbiguous(long updateTime) {
            if (reliability != RuntimeStatisticReliability.UNDEFINED
                && (reliability != RuntimeStatisticReliability.AMBIGUOUS || nextUpdateTime != ASAP_UPDATE_TIME)) {
                if (reliability != RuntimeStatisticReliability.AMBIGUOUS || nextUpdateTime != updateTime) {
                    wasUpdated.set(true);
                }
                reliability = RuntimeStatisticReliability.AMBIGUOUS;
                nextUpdateTime = updateTime;
            }
        }

        /**
         * Any negative counter, whether from decrements past zero or from a negative difference of
         * query counts, makes callers schedule a reload.
         */
        boolean hasInvalidParams() {
            for (RuntimeStatisticType type: RuntimeStatisticType.values()) {
                if (params[type.getId()].getValue() < 0) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Statistic of one campaign list; during a load it holds the blocked CRM id set given to
     * onStartReading, so inc and dec can tell the counter which changes to leave out of its delta.
     */
    static class ListRuntimeStatistic extends BaseRuntimeStatistic {
        private final CampaignListState list;
        private TLongSet blockedList;

        ListRuntimeStatistic(CampaignListState list) {
            this.list = list;

            for (RuntimeStatisticType type : RuntimeStatisticType.values()) {
                params[type.getId()] = new StatsParam(type);
            }
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("RuntimeStat { ")
                    .append("listId=").append(list.getListId())
                    .append(", params=").append(Arrays.toString(params))
                    .append("}")
                    .toString();
        }

        /**
         * Priority 0 means disabled, as in loadCampaignLists; read from the list state object on
         * each call.
         */
        boolean isDisabled() {
            return list.getListPriority() == 0;
        }

        /**
         * Without a blocked set every change is also counted into the delta.
         */
        void dec(RuntimeStatisticType rsType, long crmId) {
            boolean isCrmBlocked = blockedList != null ? blockedList.contains(crmId) : false;
            params[rsType.getId()].dec(isCrmBlocked);
        }

        void inc(RuntimeStatisticType rsType, long crmId) {
            boolean isCrmBlocked = blockedList != null ? blockedList.contains(crmId) : false;
            params[rsType.getId()].inc(isCrmBlocked);
        }

        void setBlockedList(TLongSet blockedList) {
            this.blockedList = blockedList;
        }

        void clearBlockedList() {
            blockedList = null;
        }
    }

    private static class SyncCompletedEvent implements Event {

        @Override
        public EventType getType() {
            return EventType.STATISTIC_SYNCED;
        }
    }

    /**
     * What suspend saw: whether a load was pending or running, when it should run (-1 if nothing
     * was pending) and the state before suspension.
     */
    private static class SuspendResumeAttrs {
        private final boolean wasInActiveState;
        private final long updateTime;
        private final RecalcState prevState;

        public SuspendResumeAttrs(boolean wasInActiveState, long updateTime, RecalcState prevState) {
            this.wasInActiveState = wasInActiveState;
            this.updateTime = updateTime;
            this.prevState = prevState;
        }

        @Override
        public String toString() {
            StringBuilder msg = new StringBuilder("SuspendResumeAttrs [");
            msg.append("updateTime=").append(updateTime).append(", ");
            msg.append("prevState=").append(prevState).append(", ");
            msg.append("wasInActiveState=").append(wasInActiveState);
            msg.append("]");
            return msg.toString();
        }
    }


    /**
     * Manual runs and a passive manager read the current replication position from the DB, so the
     * queries wait until it is reached; other automatic runs re-use reachedReplPos, which may be
     * null. Clearing reachedReplPos first means a failed read leaves no earlier position behind,
     * and any failure returns null, so the run proceeds without waiting.
     */
    private StampedReplicationPos getReplicationPos() {
        if (manualCalculation.get()
                || nlm.getState() == NumberListManager.State.PASSIVE) {
            try {
                reachedReplPos = null;
                ReplicationPos rp = nlm.dbAccessor.getCstmDbReplicationPos();
                return rp == null ? null : new StampedReplicationPos(rp, nlm.campaignEnvironment.currentTimeMillis(), false);
            } catch (final Throwable th) {
                debug("Can't read replication position: ", th.getMessage());
                return null;
            }
        }
        return reachedReplPos; //use actual reachedReplPos
    }

    /**
     * Submitted by sync; the position is read before calculateStats because every query of the run
     * uses it. An interrupt is only logged, after the finally block of calculateStats has released
     * permits and woken waiters.
     */
    private final class CalculateStatsTask implements Runnable {
        @Override
        public void run() {
            try {
                //Read replication position before statistic refreshing
                waitForReplPos = getReplicationPos();
                debug("Set replication position: ", waitForReplPos);

                calculateStats();
            } catch (final InterruptedException ex) {
                warn("Oops, ", ex);

            }
        }
    }

    /**
     * Uses the JVM-wide semaphores, so every calculator built this way competes for the same
     * permits.
     */
    public RuntimeStatisticCalculator(final NumberListManagerImpl nlm) {
        this(nlm, AUTO_CONCURRENT_CALCULATORS, FORCE_CONCURRENT_CALCULATORS);
    }

    @VisibleForTesting
    RuntimeStatisticCalculator(final NumberListManagerImpl nlm,
            final Semaphore autoConcurrentCalculators,
            final Semaphore forceConcurrentCalculators) {
        this.forceConcurrentCalculators = forceConcurrentCalculators;
        this.autoConcurrentCalculators = autoConcurrentCalculators;
        this.nlm = nlm;
        setLogger(nlm.getLogger());
        setSubCompName("RStat");
        calculateStatsTask = new CalculateStatsTask();
    }

    /**
     * Adds enabled lists (priority other than 0) not yet present as UNDEFINED statistics, removes
     * disabled lists and any list no longer returned, and keeps existing entries with their
     * counters. With clearCurrentStat every list starts anew and pending delayed entries are
     * dropped; a null or empty list of lists only clears listStats.
     */
    void loadCampaignLists(final boolean clearCurrentStat) {

        if (clearCurrentStat) {
            listStats.clear();
            delayedListStats.clear();
        }

        List<CampaignListState> campaignLists = nlm.getCampaignEnvironment().getCampaignDialSettings().getCampaignLists();

        if (campaignLists == null || campaignLists.size() == 0) {

            warn("Oops, list of lists is null or empty");
            listStats.clear();
        } else {
            List<Long> listIds = new LinkedList<Long>();
            // Collects the ids of enabled lists so that the retainAll below drops entries for
            // lists that were not returned at all.
            for (CampaignListState list : campaignLists) {
                // priority 0 means the list is disabled
                if (list.getListPriority() != 0) {

                    listIds.add(list.getListId());

                    if (!listStats.containsKey(list.getListId())) {
                        listStats.put(list.getListId(), new ListRuntimeStatistic(list));
                        info("Add list ", list.getListId(), " to statistic calculator");
                    }
                } else {
                    if (listStats.remove(list.getListId()) != null) {
                        info("Remove list ", list.getListId(), " from statistic calculator");
                    }
                }
            }
            // remove any lists not found in the current list of lists
            listStats.keySet().retainAll(listIds);
        }

    }

    // STATE CONTROL BLOCK
    @GuardedBy ("nlm.lock")
    private void sync(boolean manual) {
        // Starts a load; called by the timer runnable and by forceUpdate under the lock. With no
        // lists there is nothing to query, so the load time is stamped and availability set to 0
        // directly.
        if (isInactive()) {
            return;
        }

        if (listStats.size() == 0) {
            debug("No lists. Set totalAvailable to 0 ");
            loadTime = nlm.getCampaignEnvironment().currentTimeMillis();
            totalAvailable = 0;
            if (checkState(RecalcState.SCHEDULED)) {
                setState(RecalcState.READY);
            }
        } else {
            // A null cond means no load is running: record the mode, move to STARTED, drop any
            // pending timer and submit the task.
            if (cond == null) {
                manualCalculation.set(manual);
                setState(RecalcState.STARTED);
                cancelScheduledTask();
                // Created before submitting, so forceUpdate's waitResult blocks until the finally
                // block of calculateStats clears it.
                cond = nlm.getLock().newCondition();

                debug("Schedule statistic calculator task");
                try {
                    nlm.getCampaignEnvironment().getScheduledThreadPool().execute(calculateStatsTask);
                } catch (Throwable t) {
                    warn("Scheduling was broken ", t);
                    cond = null;
                }
            } else {
                // A load already running absorbs the request; compareAndSet can turn it into a
                // manual one but never back into an automatic one.
                manualCalculation.compareAndSet(false, manual);
            }
        }
    }

    @GuardedBy ("nlm.lock")
    private void waitResult() throws InterruptedException {
        // Loops because await can wake spuriously; cond becomes null only at the end of
        // calculateStats, which signals and then clears it under the same lock before releasing
        // it.
        while (cond != null) {
            cond.await();
        }
    }

    /**
     * Returns whichever semaphore was acquired so calculateStats releases that one. A manual
     * request first sleeps out the 20 s spacing, then tries the manual semaphore without waiting;
     * on failure, or for automatic loads, it waits on the auto semaphore for 3, 6, 12 ... seconds
     * and repeats the manual check each round.
     */
    @VisibleForTesting
    Semaphore acquireSemaphore() throws InterruptedException {
        final long start = nlm.getCampaignEnvironment().currentTimeMillis();
        int attemptCounter = 0;
        do {
            ++attemptCounter;
            if (manualCalculation.get()) {
                // Example: the previous manual load finished 5,000 ms ago, so delay = 20,000 -
                // 5,000 = 15,000 ms of sleep; with lastManualLoadTime still 0 the delay is far
                // below zero and nothing sleeps.
                long elapsedTime = nlm.getCampaignEnvironment().currentTimeMillis() - lastManualLoadTime.get();
                final long delay = MANUAL_REFRESH_RELOAD_TIMEOUT_MILLIS - elapsedTime;
                if (delay > 0) {
                    debug("Manual refresh will be delayed on ", delay, " ms");
                    Thread.sleep(delay);
                }
                //manual always has higher priority. If it can be acquired then acquire it right after the delay
                if (forceConcurrentCalculators.tryAcquire()) {
                    debug("Resource for MANUAL calculation acquired on ", attemptCounter,
                          " attempt. Remain: ", forceConcurrentCalculators.availablePermits());
                    debug("Has waited for resource ",
                          nlm.getCampaignEnvironment().currentTimeMillis() - start,
                          " ms");
                    return forceConcurrentCalculators;
                }
            }
            //if attempt > 1, lets wait more
        } while (!autoConcurrentCalculators.tryAcquire(CALC_PERMIT_WAIT_TIME_STEP * Math.round(Math.pow(2.0, attemptCounter - 1)), TimeUnit.SECONDS));
        debug("Resource for AUTO calculation acquired on ", attemptCounter,
              " attempt. Remain: ", autoConcurrentCalculators.availablePermits());
        debug("Has waited for resource ", nlm.getCampaignEnvironment().currentTimeMillis() - start, " ms");

        return autoConcurrentCalculators;
    }

    /**
     * Reloads due lists one at a time until none is due, then publishes totalAvailable and a
     * completion event. Each round picks a list under the manager lock, takes the long DB read
     * lock, prepares the query under the manager lock, runs it without that lock, and stores
     * results under it again; every section re-checks for restart and inactivity because suspend,
     * rescheduleSync and shutdown may act between them.
     */
    private void calculateStats() throws InterruptedException {
        Semaphore acquiredSemaphore = null;
        try {
            acquiredSemaphore = acquireSemaphore();

            // SQL failures counted over the whole run, not per list; at three the loop ends and
            // the finally block schedules what follows.
            int errors = 0;
            // Lists skipped for replication delay in this run; any skip makes the final
            // availability notice report the figures as not reliable.
            int replUnreached = 0;
            info("Requesting campaign runtime statistic from DB");
            while (errors < 3) {

                final ListRuntimeStatistic toBeLoaded;
                nlm.lock.lock();
                try {
                    if (checkState(RecalcState.NEED_TO_BE_RESTARTED) || isInactive()) {
                        return;
                    }
                    // find next list whose statistic should be reloaded
                    ListRuntimeStatistic nextList = null;
                    long available = 0L;
                    final long checkTime = nlm.campaignEnvironment.currentTimeMillis();
                    // Stops at the first due list, so available is complete only when no list is
                    // due, the one case in which it is used.
                    for (ListRuntimeStatistic stat : listStats.values()) {
                        if (stat.needReload(checkTime)) {
                            // found list whose statistic should be reloaded from db
                            nextList = stat;
                            break;
                        }
                        // use previously loaded statistic
                        available += stat.getNew().getValue() + stat.getInProgress().getValue();
                    }
                    toBeLoaded = nextList;

                    // No list is due, so the run is complete: stamp loadTime, record a manual
                    // completion for the 20 s spacing, and notify listeners.
                    if (toBeLoaded == null) {
                        final long prevloadTime = loadTime;
                        loadTime = nlm.campaignEnvironment.currentTimeMillis();
                        if (manualCalculation.get()) {
                            lastManualLoadTime.set(loadTime);
                        }
                        manualCalculation.set(false);
                        // A zero total is reported even when unchanged, so listeners hear of an
                        // empty pool on every completed load.
                        if (totalAvailable != available || totalAvailable == 0) {
                            final long prevValue = totalAvailable;
                            totalAvailable = available;
                            debug("read from db totalAvailable=", totalAvailable, " replUnreachedCount=", replUnreached);

                            nlm.onAvailableRuntimeStatChanged(prevValue, totalAvailable, (replUnreached == 0));
                        }
                        nlm.eventNotifier.send(syncCompletedEvent);
                        // prevloadTime is -1 on the first load and after
                        // scheduleRecalculation(true) reset it.
                        if (prevloadTime != -1L) {
                            final long msAgo = loadTime - prevloadTime;
                            debug("Prev calc was " + msAgo + " ms (~" + msAgo / (60 * 1000) + " min) ago");
                        }
                        info("All statistic looks updated.");
                        return;
                    }

                    debug("Getting statistic for listId=",
                          toBeLoaded.list.getListId());

                    // flush writeCache to be sure that all records are written into reader's db.
                    nlm.cm.flush(false);
                    // Checked again after the flush, since checkState also picks up a shutdown
                    // that began meanwhile.
                    if (checkState(RecalcState.NEED_TO_BE_RESTARTED) || isInactive()) {
                        return;
                    }

                } finally {
                    nlm.lock.unlock();
                }

                long start = nlm.campaignEnvironment.currentTimeMillis();
                // The same lock object is stored next to the executor, so cancelCurrentDbExecutor
                // can release it from another thread as well as the finally block below.
                OnceUsedLock dbLock = new OnceUsedLock(nlm.dbLock.longReadLock(), nlm.campaignEnvironment.getScheduledThreadPool(),
                                                       this);
                dbLock.lock();
                try {
                    // Remembers the position this query waited for, so a successful wait can be
                    // kept as reachedReplPos afterwards.
                    StampedReplicationPos usedWaitForReplPos = null;
                    final DbRuntimeStatResultReceiver resultReceiver;
                    nlm.lock.lock();
                    try {
                        if (checkState(RecalcState.NEED_TO_BE_RESTARTED) || isInactive()) {
                            return;
                        }
                        final CampaignDialSettings ds = nlm.campaignEnvironment.getCampaignDialSettings();
                        // CRM criteria with at least one condition select the two-query batch; a
                        // null anywhere in the chain selects the single query.
                        boolean withCrmCriteria = ds != null
                                                  && ds.getCRMCriteria() != null
                                                  && ds.getCRMCriteria().getConditions() != null
                                                  && ds.getCRMCriteria().getConditions().size() > 0;
                        // Callbacks take the manager lock because onChanged may be changing the
                        // same counters meanwhile. onStartReading clears each counter's delta and
                        // installs the blocked id set, so changes from then on are added to the DB
                        // counts; onEndReading removes the set.
                        resultReceiver = new DbRuntimeStatResultReceiver(withCrmCriteria) {

                            @Override
                            public void onStartReading(TLongSet blockedCrmIds) {
                                nlm.lock.lock();
                                try {
                                    toBeLoaded.reset(false);
                                    toBeLoaded.setBlockedList(blockedCrmIds);
                                } finally {
                                    nlm.lock.unlock();
                                }
                            }

                            @Override
                            public void onEndReading() {
                                nlm.lock.lock();
                                try {
                                    toBeLoaded.clearBlockedList();
                                } finally {
                                    nlm.lock.unlock();
                                }
                            }
                        };

                        try {
                            if (withCrmCriteria) {
                                // Two queries in one batch for lists under CRM criteria; only the
                                // second one gets the minutes argument.
                                currentDbExecutor = Pair.of(nlm.dbAccessor.getDbExecutor(QueryType.QT_LIST_STATISTICS_WITH_CRM_CRITERIA1,
                                                                                         resultReceiver, toBeLoaded.list), dbLock);
                                // queue a second query which will finalize processing of the current list
                                currentDbExecutor.getKey().addQueryToBatch(QueryType.QT_LIST_STATISTICS_WITH_CRM_CRITERIA2,
                                                                           toBeLoaded.list, BIG_STEP_IN_FUTURE_IN_MINUTES);
                            } else {
                                currentDbExecutor = Pair.of(nlm.dbAccessor.getDbExecutor(QueryType.QT_LIST_STATISTICS_NO_CRM_CRITERIA,
                                                                                         resultReceiver, toBeLoaded.list, BIG_STEP_IN_FUTURE_IN_MINUTES), dbLock);
                            }
                            // Reads the volatile once so the validity check and the waiter use the
                            // same object.
                            final StampedReplicationPos localWaitForReplPos = waitForReplPos;
                            // An absent or invalid position leaves the query without a waiter.
                            if (localWaitForReplPos != null && localWaitForReplPos.replPos != null && localWaitForReplPos.replPos.isValid()) {
                                usedWaitForReplPos = localWaitForReplPos;
                                currentDbExecutor.getKey().setupReplicationPositionWaiter(nlm.dbAccessor.createReplicationPositionWaiter(localWaitForReplPos.replPos.getFile(),
                                                                                                                                        localWaitForReplPos.replPos.getPos(),
                                                                                                                                        localWaitForReplPos.createTime,
                                                                                                                                        RuntimeStatisticCalculatorEnvProperties.WAIT_FOR_REPLICATION_TIME_MS),
                                        localWaitForReplPos.isBreakExecutionOnDelay());
                            }
                        } catch (IOException ie) {
                            error("Unexpected error ", ie);
                            // An IOException while preparing ends the whole run, not just this
                            // list; the finally blocks still unlock both locks, release the permit
                            // and wake waiters.
                            break;
                        }
                    } finally {
                        nlm.lock.unlock();
                    }
                    // Cleared before the query; if markStatisticAsUnreliable delays all lists
                    // while the query runs it sets this flag, and this list's delayed entry is
                    // then kept.
                    delayedListStatsUpdated = false;

                    boolean queryExecutionSkipped = false;
                    try {
                        // calculate statistic for list
                        currentDbExecutor.getKey().execute();
                        // After a successful wait a fresh position (flag false) is kept as
                        // reachedReplPos with the flag true, for the next automatic run; a re-used
                        // position (flag true) is dropped once waited for.
                        if (usedWaitForReplPos != null) {
                            if (usedWaitForReplPos.isBreakExecutionOnDelay()) {
                                reachedReplPos = null;
                            } else {
                                reachedReplPos = new StampedReplicationPos(usedWaitForReplPos.getReplPos(), usedWaitForReplPos.getCreateTime(), true);
                            }
                        }
                    } catch (final DbReplicationDelayedException e) {
                        // A replication delay skips this list's query; its earlier counters stay
                        // in place.
                        queryExecutionSkipped = true;
                        replUnreached++;
                    }

                    // start now holds the query's duration in milliseconds.
                    start = nlm.campaignEnvironment.currentTimeMillis() - start;

                    nlm.lock.lock();
                    try {
                        if (checkState(RecalcState.NEED_TO_BE_RESTARTED) || isInactive()) {
                            return;
                        }
                        if (queryExecutionSkipped) {
                            debug("Execution is skipped due to replication delay, use results from prev calculation ", toBeLoaded);
                        } else {
                            final long totalCount = resultReceiver.getTotal();
                            final long finalCount = resultReceiver.getFinal();
                            final long avlblByDncCount = resultReceiver.getAvlblByDNC();
                            final long avlblByMaxDialsCount = resultReceiver.getAvlblByMaxDials();
                            final long avlblByCrmCriteriaCount = resultReceiver.getAvlblByCrmCriteria();
                            final long avlblByEnabledNumbersCount = resultReceiver.getAvlblByEnabledNumbers();
                            final long newCount = resultReceiver.getNew();

                            // The receiver's counts are treated as successive stages, and each
                            // unreachable reason is the drop between two of them; every setValue
                            // also adds the delta gathered since onStartReading. Example: total
                            // 100, final 10, avlblByDNC 80, avlblByMaxDials 70, avlblByCrmCriteria
                            // 65, avlblByEnabledNumbers 60, new 40 give DNC 10, max attempts 10,
                            // criteria 5, disabled numbers 5, new 40 and in progress 20.
                            toBeLoaded.params[RuntimeStatisticType.RS_TOTAL.getId()]
                            .setValue(totalCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_FINAL.getId()]
                            .setValue(finalCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()]
                            .setValue(totalCount - finalCount - avlblByDncCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()]
                            .setValue(avlblByDncCount - avlblByMaxDialsCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_UNREACHABLE_CRITERIA.getId()]
                            .setValue(avlblByMaxDialsCount - avlblByCrmCriteriaCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS.getId()]
                            .setValue(avlblByCrmCriteriaCount - avlblByEnabledNumbersCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_NEW.getId()].setValue(newCount);
                            toBeLoaded.params[RuntimeStatisticType.RS_IN_PROGRESS.getId()]
                            .setValue(avlblByEnabledNumbersCount - newCount);

                            // The delayed entry is dropped only when markStatisticAsUnreliable did
                            // not run during the query; otherwise its newer mark stands.
                            if (!delayedListStatsUpdated) {
                                delayedListStats.remove(toBeLoaded.list.getListId());
                            }

                            debug("Successfully read (", start, "ms) ", toBeLoaded);
                        }
                        // Marked reliable even after a skipped query, so this run does not pick
                        // the list again; the delayed entry added below is what turns it AMBIGUOUS
                        // at the next scheduleSync.
                        toBeLoaded.markAsReliable();

                        if (toBeLoaded.hasInvalidParams() || queryExecutionSkipped) {
                            warn("RuntimeStat [", toBeLoaded.list.getListId(), "] ",
                                 queryExecutionSkipped ? "was not calculated due to replication delay" : "has invalid params",
                                 "! Mark it as ambiguous and postpone it recalculation.");

                            // The state is STARTED here, so calcNextUpdateTime returns a full
                            // reload period from now.
                            final long updateTime = calcNextUpdateTime(BASE_RELOAD_TIMEOUT_MIN * Constant.ONE_MINUTE_MILLIS);
                            addDelayedListStat(toBeLoaded.list.getListId(), updateTime);
                        }
                    } finally {
                        nlm.lock.unlock();
                    }
                } catch (final SQLException se) {
                    //It may be disabled region, unknown server, split brain, etc
                    // try to handle it and execute query one more time.
                    // after three errors the calculation is dropped
                    // until the next scheduled recalculation.
                    errors++;
                } finally {
                    // Cleared before unlocking, so a later cancel finds no executor for this
                    // finished query.
                    this.currentDbExecutor = null;
                    dbLock.unlock();
                }

            }
        } catch (final RuntimeException re) {
            error("Oops, exception", re);
            // Logged and rethrown; the finally block below still releases the permit, wakes
            // waiters and schedules.
            throw re;
        } finally {
            try {
                this.currentDbExecutor = null;
                if (acquiredSemaphore != null) {
                    acquiredSemaphore.release();
                    debug("Resource for ",
                          (acquiredSemaphore == autoConcurrentCalculators ? "AUTO" : "MANUAL"),
                          " calculation released. Remain: ",
                          acquiredSemaphore.availablePermits());
                    Thread.yield();
                }
                // Signalling before cond is cleared is enough: waiters re-check cond only after
                // this thread releases the lock in the inner finally.
                nlm.lock.lock();
                cond.signalAll();
                if (!isInactive()) {
                    // A restart request is forced and keeps the time stored in
                    // needToBeRestartedTime; otherwise scheduleSync schedules only if some list is
                    // delayed, at the earlier of its due time and one reload period after
                    // loadTime.
                    final boolean force = checkState(RecalcState.NEED_TO_BE_RESTARTED);
                    setState(RecalcState.READY);
                    final long updateTime;
                    if (force) {
                        updateTime = needToBeRestartedTime;
                    } else {
                        updateTime = calcNextUpdateTime(BASE_RELOAD_TIMEOUT_MIN * Constant.ONE_MINUTE_MILLIS);
                    }

                    scheduleSync(force, updateTime);
                }
            } finally {
                debug("Complete statistic calculator task");
                manualCalculation.set(false);
                // Clearing cond lets the next sync submit the task again and ends waitResult
                // loops.
                cond = null;
                nlm.lock.unlock();
            }
        }
    }

    @GuardedBy ("nlm.lock")
    private void cancelScheduledTask() {
        if (this.scheduledTask != null) {
            debug("Cancel scheduled task");
            this.scheduledTask.cancel();
            this.scheduledTask = null;
        }
    }
    // END STATE CONTROL BLOCK

    // EXTERNAL CONTROL BLOCK
    void deactivate() {
        // Drops the pending timer and all delayed entries; a running load is not touched and
        // schedules again from its own finally block.
        nlm.lock.lock();
        try {
            debug("Deactivate");
            cancelScheduledTask();
            delayedListStats.clear();
            if (checkState(RecalcState.SCHEDULED)) {
                setState(RecalcState.READY);
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Records what would have run and when, then moves to SUSPENDED. A pending timer is cancelled
     * and its fire time kept, a running load is cancelled and marked due now, a pending restart
     * keeps its time, and READY records nothing to run.
     */
    void suspend() {
        nlm.lock.lock();
        try {
            debug("Trying to suspend");
            if (!isInactive()) {
                boolean needToCancelExecutor = false;
                final boolean isActive;
                long updateTime;
                if (checkState(RecalcState.SCHEDULED)) {
                    // SCHEDULED without a task object is recorded as nothing pending.
                    if (this.scheduledTask != null) {
                        isActive = true;
                        updateTime = this.scheduledTask.fireTime;
                    } else {
                        isActive = false;
                        updateTime = -1L;
                    }
                    cancelScheduledTask();
                } else if (checkState(RecalcState.STARTED)) {
                    needToCancelExecutor = true;
                    isActive = true;
                    updateTime = nlm.campaignEnvironment.currentTimeMillis();
                } else if (checkState(RecalcState.NEED_TO_BE_RESTARTED)) {
                    isActive = true;
                    updateTime = needToBeRestartedTime;
                } else {
                    isActive = false;
                    updateTime = -1L;
                }
                // recalcState is read before setState overwrites it.
                latestSuspendResumeAttrs = new SuspendResumeAttrs(isActive, updateTime, recalcState);
                setState(RecalcState.SUSPENDED);
                if (needToCancelExecutor) {
                    // Cancelled after the state change, so the load, once its query returns, sees
                    // SUSPENDED at its next check and exits without scheduling.
                    cancelCurrentDbExecutor();
                }
                debug("Suspend with attrs: ", latestSuspendResumeAttrs);
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * If the suspended load is still finishing (cond non-null), NEED_TO_BE_RESTARTED makes its
     * finally block reschedule at the saved time, and scheduleSync here only logs; otherwise the
     * state is READY and a forced sync is scheduled. Example: saved 10:00 and now 10:05 schedules
     * now; saved 10:20 schedules 10:20.
     */
    void resume() {
        nlm.lock.lock();
        try {
            debug("Trying to resume");
            if (checkState(RecalcState.SUSPENDED)) {

                debug("Resume with attr: ", latestSuspendResumeAttrs);

                if (cond == null) {
                    setState(RecalcState.READY);
                } else {
                    setState(RecalcState.NEED_TO_BE_RESTARTED);
                    needToBeRestartedTime = latestSuspendResumeAttrs.updateTime;
                }

                if (latestSuspendResumeAttrs.wasInActiveState) {
                    final long currentTime = nlm.campaignEnvironment.currentTimeMillis();
                    if (latestSuspendResumeAttrs.updateTime <= currentTime) {
                        scheduleSync(true, currentTime);
                    } else {
                        scheduleSync(true, latestSuspendResumeAttrs.updateTime);
                    }
                }
                latestSuspendResumeAttrs = null;
            } else {
                debug("Can not be resumed, it is not suspended");
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Clears what is pending before scheduling: a timer is cancelled and the state reset to READY,
     * while a running load is marked for restart at updateTime and its query cancelled, after
     * which scheduleSync only logs and the load's finally block schedules.
     */
    @GuardedBy ("nlm.lock")
    private long rescheduleSync(final boolean force, final long updateTime) {
        debug("Drop scheduling");
        if (checkState(RecalcState.SCHEDULED)) {
            cancelScheduledTask();
            setState(RecalcState.READY);
        } else if (checkState(RecalcState.STARTED)) {
            setState(RecalcState.NEED_TO_BE_RESTARTED);
            needToBeRestartedTime = updateTime;
            cancelCurrentDbExecutor();
        }

        return scheduleSync(force, updateTime);
    }

    /**
     * Returns the delay in ms, or -1 when nothing was scheduled. Only READY schedules, and only
     * when forced or when some list is delayed.
     */
    @GuardedBy ("nlm.lock")
    private long scheduleSync(boolean force, long proposedUpdateTime) {
        //Schedule sync task, but forest has ears
        //At any moment someone can deactivate, suspend, resume or stop us
        long timeout = -1L;
        if (checkState(RecalcState.READY)) {
            // Delayed entries become AMBIGUOUS lists due at their stored times and are then
            // cleared, so their times feed calcNextScheduleTime below.
            if (force || delayedListStats.size() > 0) {
                for (Map.Entry<Long, Long> list: delayedListStats.entrySet()) {
                    final ListRuntimeStatistic stat = listStats.get(list.getKey());
                    if (stat != null) {
                        stat.markAsAmbiguous(list.getValue());
                    }
                }
                delayedListStats.clear();

                final long currentTime = nlm.campaignEnvironment.currentTimeMillis();

                // Earliest of the unreliable lists' due times and the proposed time, never in the
                // past. Example: now 1,000, proposed 5,000 and one list due at 3,000 give a
                // timeout of 2,000 ms.
                final long updateTime = Math.min(calcNextScheduleTime(), proposedUpdateTime);

                timeout = Math.max(updateTime - currentTime, 0);

                debug("RuntimeStatistic will be synced in " + timeout + " ms (~" + timeout / (60L * 1000L) + " min)");

                setState(RecalcState.SCHEDULED);

                this.scheduledTask = new ScheduledCalculationTask(currentTime + timeout);
                TaskScheduler.ScheduledFuture scheduledCalcTask = nlm.campaignEnvironment.getScheduledThreadPool().schedule(new Runnable() {
                    // Captures the task this runnable belongs to; if scheduledTask has since been
                    // replaced or cancelled, the run does nothing.
                    private final ScheduledCalculationTask owner = scheduledTask;

                    @Override
                    public void run() {
                        nlm.lock.lock();
                        try {
                            if (owner == scheduledTask && !owner.wasCanceled()) {
                                sync(false);
                                scheduledTask = null;
                            } else {
                                debug("Recalc task was canceled");
                            }
                        } finally {
                            nlm.lock.unlock();
                        }
                    }
                }, timeout, TimeUnit.MILLISECONDS);
                // Safe to set after schedule returns: even a zero-delay timer blocks on the lock
                // held here until this method's caller releases it.
                scheduledTask.setScheduledFuture(scheduledCalcTask);
            }
        } else if (checkState(RecalcState.SCHEDULED)) {
            debug("RuntimeStatistic is already scheduled for sync");
        } else if (checkState(RecalcState.STARTED)) {
            debug("RuntimeStatistic calculation is already started. Delay new recalculation.");
        } else if (checkState(RecalcState.NEED_TO_BE_RESTARTED)) {
            debug("RuntimeStatistic needs to be restared.");
        } else if (checkState(RecalcState.SUSPENDED)) {
            debug("RuntimeStatistic is suspended.");
        } else {
            debug("Can not be scheduled. RuntimeStatistic was shutdowned!");
        }
        return timeout;
    }
    // END EXTERNAL CONTROL BLOCK

    /**
     * Callback for notofication of change in crm record.
     *
     * @param crmFk crm record id
     * @param from status before change
     * @param to status after change
     * @param listId id of the changed list
     */
    @GuardedBy("nlm.lock")
    void onChanged(final long crmFk, final RuntimeStatisticType from, final RuntimeStatisticType to, final Long listId) {

        // Wraps a single id in an iterator; a null id gives a null iterator, which the other
        // overload treats as a record that belongs to no list.
        Iterator<Long> li = null;
        if (listId != null) {
            final ArrayList<Long> la = new ArrayList<Long>(1);
            la.add(listId);
            li = la.iterator();
        }
        onChanged(crmFk, from, to, li);
    }

    /**
     * Moves one record from counter from to counter to in each listed statistic; a null from adds
     * the record to the total, a null to removes it. totalAvailable moves by the number of enabled
     * lists touched when isAvailablePool differs for from and to, e.g. three such lists move it by
     * 3.
     */
    @GuardedBy("nlm.lock")
    void onChanged(final long crmFk, final RuntimeStatisticType from, final RuntimeStatisticType to,
                   final Iterator<Long> listIt) {


        if (!nlm.isRunning()) {
            debug("Nlm is " + nlm.getState() + ". Ignore stats recalculation.");
        } else {

            debug("OnChange from=", from, " to=", to);

            if (listIt == null || !listIt.hasNext()) {
                //oh oh, something wrong. This record has not references, it means  no one called NLM.add(NumberData,
                //CampaignListListener) or NLM.add(NumberData,CampaignListListener...)
                //Lets ask for statistic recalculation via time
                debug("Record has not references to lists. RuntimeStatistic whould be rotten.");
                // Forced, so every list is delayed whatever the state; scheduleSync then takes
                // effect only in READY.
                markStatisticAsUnreliable(true);
            } else {
                int listForChange = 0;

                //Change counters
                boolean needStartRecalc = false;
                final long updateTime = nlm.campaignEnvironment.currentTimeMillis();
                while (listIt.hasNext()) {
                    Long listId = listIt.next();
                    ListRuntimeStatistic stat = listStats.get(listId);
                    if (stat == null) {
                        //oh oh. I have no statistics. It means someone removed this list or remove dnc value or something
                        //else broke correct operation of cache
                        //Lets just ignore it, statistic will be recalculated soon
                        debug("No statistic for list ", listId, ", skip it");
                    } else {
                        //Lets change statistic, because it is in time(
                        if (!stat.isDisabled()) {
                            // Disabled lists still get their counters changed but are not counted
                            // toward totalAvailable.
                            ++listForChange;
                        }

                        if (from != null) {
                            stat.dec(from, crmFk);
                        } else {
                            stat.inc(RuntimeStatisticType.RS_TOTAL, crmFk);
                        }

                        if (to != null) {
                            stat.inc(to, crmFk);
                        } else {
                            stat.dec(RuntimeStatisticType.RS_TOTAL, crmFk);
                        }

                        debug("Changing stat ", stat);

                        // A negative counter in an enabled list queues that list for a reload due
                        // now.
                        if (!stat.isDisabled() && stat.hasInvalidParams()) {
                            debug("List [", listId, "] has invalid param values");
                            addDelayedListStat(listId, updateTime);
                            needStartRecalc = true;
                        }
                    }
                }

                final long prevValue = totalAvailable;
                if (listForChange > 0 && RuntimeStatisticUtils.isAvailablePool(from) != RuntimeStatisticUtils.isAvailablePool(to)) {
                    if (RuntimeStatisticUtils.isAvailablePool(to)) {
                        totalAvailable += listForChange;
                    } else {
                        totalAvailable -= listForChange;
                    }

                    debug("Available count changed to ", totalAvailable);
                }

                // While a load runs nothing is rescheduled here; its finally block finds the
                // delayed entry. Otherwise the timer is replaced by one due a minute after the
                // last load, or now if that has passed.
                if (needStartRecalc) {
                    if (!checkState(RecalcState.STARTED)) {
                        final long nextUpdateTime = calcNextUpdateTime(Constant.ONE_MINUTE_MILLIS);
                        rescheduleSync(false, nextUpdateTime);
                    }
                } else if (prevValue != totalAvailable || totalAvailable == 0) {
                    // Without a pending reload, listeners hear of a changed or zero total, with
                    // reliability judged by isStatReliable.
                    nlm.onAvailableRuntimeStatChanged(prevValue, totalAvailable, isStatReliable());
                }
            }
        }
    }

    /**
     * If some changed  occured we need to mark statistic as rotten
     */
    public void markStatisticAsUnreliable(boolean force) {
        // Every list becomes delayed until one reload period after the last load, and
        // delayedListStatsUpdated keeps a load finishing meanwhile from dropping those entries.
        // Without force it acts only in READY or SCHEDULED; in SCHEDULED scheduleSync just logs,
        // and the entries take effect at the next scheduleSync made in READY.
        nlm.lock.lock();
        try {
            if (force || checkState(RecalcState.READY) || checkState(RecalcState.SCHEDULED)) {
                //Do nothing if state is not READY(scheduled in future), SCHEDULED (already asked for update),
                //recalculation is in progress (will be updated soon),
                //suspend/resume/shutdown for now do not allow scheduling
                debug("Mark all statistics as unreliable");
                final long updateTime = calcNextUpdateTime(BASE_RELOAD_TIMEOUT_MIN * Constant.ONE_MINUTE_MILLIS);
                //Mark all stats as rotten & schedule update
                for (final Long listId : listStats.keySet()) {
                    addDelayedListStat(listId, updateTime);
                }
                delayedListStatsUpdated = true;
                scheduleSync(false, updateTime);

            }
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Drops a pending timer, gives each list that is unreliable or already delayed a due time 15
     * minutes after the last load (kept earlier if its entry is sooner), and schedules; if every
     * list is reliable and none is delayed, nothing is scheduled.
     */
    public void checkOutOfNumbers() {
        nlm.lock.lock();
        try {
            debug("Check out of numbers");
            if (checkState(RecalcState.SCHEDULED)) {
                cancelScheduledTask();
                setState(RecalcState.READY);
            }

            final long updateTime = calcNextUpdateTime(OON_RELOAD_TIMEOUT_MIN * Constant.ONE_MINUTE_MILLIS);

            for (final ListRuntimeStatistic stat: listStats.values()) {
                if (!isListReliable(stat)) {
                    //It looks suspicious but we are already asking for calculation
                    addDelayedListStat(stat.list.getListId(), updateTime);
                }
            }

            scheduleSync(false, updateTime);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * With dropScheduling, loadTime is reset and a forced load due now replaces a pending timer or
     * restarts a running load; otherwise a forced sync is scheduled one reload period after the
     * last load, e.g. loadTime 10:00 gives 10:30, and it takes effect only in READY.
     */
    public void scheduleRecalculation(boolean dropScheduling) {
        nlm.lock.lock();
        try {
            if (dropScheduling) {
                loadTime = -1L;
                final long updateTime = nlm.campaignEnvironment.currentTimeMillis();

                rescheduleSync(true, updateTime);
            } else {
                final long updateTime = calcNextUpdateTime(BASE_RELOAD_TIMEOUT_MIN * Constant.ONE_MINUTE_MILLIS);

                scheduleSync(true, updateTime);
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    // END EXTERNAL STATS UPDATE BLOCK

    // STATISTIC ACCESS CONTROL BLOCK
    /**
     * Restarts the statistics recalculation. If waitResult is set, waits until
     * the statistics recalculation task is complete.
     */
    @Override
    public void forceUpdate(boolean waitResult) {
        // Every list is made AMBIGUOUS and due now, then a manual load starts, or a running
        // automatic one is upgraded to manual. The lock is held while waiting, but await releases
        // it so the load can proceed.
        try {
            nlm.getLock().lock();
        
            for (ListRuntimeStatistic stat : listStats.values()) {
                stat.reset(true);
            }
            
            // An interrupted wait is logged, and the load itself keeps running.
            sync(true);
            
            if (waitResult) {
                final long start = nlm.campaignEnvironment.currentTimeMillis();                
                waitResult();
                info("Statistic was successfully syncronized, it took ", 
                     nlm.campaignEnvironment.currentTimeMillis() - start, "ms");
            } else {
                info("Request for the statistic update is thrown to other thread.");
            }
        } catch (final InterruptedException ie) {
            warn("forceUpdate() was interrupted");
        } finally {
            nlm.getLock().unlock();
        }
    }

    @Override
    public boolean isForceUpdateInProgress() {
        // Reflects manualCalculation, which a running automatic load also sets when forceUpdate
        // upgrades it.
        return manualCalculation.get();
    }

    /**
     * Returns the live statistic rather than a copy, or null for unknown or disabled lists; its
     * getValue reads volatile values, so callers see later changes.
     */
    @Override
    public RuntimeStatistic getListRuntimeStatistic(long listId) {
        try {
            nlm.lock.lock();
            return listStats.get(listId);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Reading clears the flags of every listed statistic (the |= does not short-circuit), so a
     * second call with no change in between returns false; unknown ids count as not updated.
     */
    @Override
    public boolean wasRuntimeStatisticUpdated(Collection<Long> listIds) {
        try {
            nlm.lock.lock();
            boolean result = false;
            for (Long listId: listIds) {
                final ListRuntimeStatistic listStat = listStats.get(listId);
                result |= listStat == null ? false : listStat.wasUpdated();
            }
            return result;
        } finally {
            nlm.lock.unlock();
        }
    }

    @Override
    public boolean isListRuntimeStatisticExpired(long listId, long checkTime) {
        try {
            nlm.lock.lock();
            final ListRuntimeStatistic listStat = listStats.get(listId);
            // Expired when due for reload or holding a negative counter; unknown lists do not
            // expire.
            return listStat == null ? false : listStat.needReload(checkTime) || listStat.hasInvalidParams();
        } finally {
            nlm.lock.unlock();
        }
    }
    // END STATISTIC ACCESS BLOCK

    @GuardedBy ("nlm.lock")
    private boolean isStatReliable() {
        // True when listStats is empty.
        for (ListRuntimeStatistic stat : listStats.values()) {
            if (!isListReliable(stat)) {
                return false;
            }
        }
        return true;
    }

    @GuardedBy ("nlm.lock")
    private boolean isListReliable(final ListRuntimeStatistic stat) {
        // A reliable list with a delayed entry already counts as unreliable, before scheduleSync
        // turns it AMBIGUOUS.
        return stat.isReliable() && !delayedListStats.containsKey(stat.list.getListId());
    }

    @GuardedBy ("nlm.lock")
    private long calcNextUpdateTime(final long proposedTimeout) {
        // While a load runs, the timeout counts from now; otherwise it counts from the last load
        // but not earlier than now. Example: timeout 30 min, loadTime 10:00, now 10:10 gives
        // 10:30; now 10:40 gives 10:40; loadTime -1 gives now.
        final long currentTime = nlm.campaignEnvironment.currentTimeMillis();
        final long timeout;
        if (checkState(RecalcState.STARTED)) {
            //Recalculation is already started, it will be restarted automatically, lets delay planned timaout
            timeout = proposedTimeout;
        } else {
            //RS is scheduled in future or is ready to the scheduling, lets balance interval
            timeout = Math.max(proposedTimeout + loadTime - currentTime, 0);
        }
        return currentTime + timeout;
    }

    /**
     * Earliest due time among unreliable lists, clamped to now; Long.MAX_VALUE when all lists are
     * reliable or there are none, so the caller's proposed time wins.
     */
    private long calcNextScheduleTime() {
        long scheduleTime = Long.MAX_VALUE;
        for (BaseRuntimeStatistic stat: listStats.values()) {
            if (!stat.isReliable()) {
                scheduleTime = Math.min(stat.nextUpdateTime, scheduleTime);
            }
        }
        return Math.max(nlm.campaignEnvironment.currentTimeMillis(), scheduleTime);
    }

    @GuardedBy ("nlm.lock")
    private void setState(final RecalcState newState) {
        final RecalcState old = recalcState;
        if (checkState(RecalcState.SHUTDOWN)) {
            debug("State can not be changed to ", newState, ", RuntimeStatistic is in ", RecalcState.SHUTDOWN);
        } else if (checkState(RecalcState.SUSPENDED)
                   && newState != RecalcState.READY
                   && newState != RecalcState.NEED_TO_BE_RESTARTED) {
            error("Prohibited transition [", RecalcState.SUSPENDED, "]->[", newState, "]");
        } else {
            recalcState = newState;
            debug("[", old, "]->[", recalcState, "]");
        }
    }
    /**
     * Keeps the earlier due time when a list is delayed twice: an entry at 10:30 and a proposal of
     * 10:15 leave 10:15.
     */
    private void addDelayedListStat(Long listId, Long proposedUpdateTime) {
        final Long prevUpdateTime = delayedListStats.get(listId);
        final Long updateTime;
        if (prevUpdateTime != null) {
            updateTime = Math.min(proposedUpdateTime, prevUpdateTime);
        } else {
            updateTime = proposedUpdateTime;
        }

        delayedListStats.put(listId, updateTime);
    }

    /**
     * List id to due time for lists that should be reloaded; scheduleSync applies and clears them
     * in READY.
     */
    @GuardedBy ("nlm.lock")
    private final Map<Long, Long> delayedListStats = new HashMap<Long, Long>();
    /**
     * Volatile because the loading thread clears it before each query and reads it afterwards,
     * while markStatisticAsUnreliable sets it.
     */
    private volatile boolean delayedListStatsUpdated;
    /**
     * Statistics of the enabled lists by id, maintained by loadCampaignLists.
     */
    @GuardedBy ("nlm.lock")
    private final HashMap<Long, ListRuntimeStatistic> listStats = new HashMap<Long, ListRuntimeStatistic>();

    /**
     * Each state check also notices an environment shutdown: the first check during shutdown
     * cancels a running query and moves to SHUTDOWN directly, bypassing setState, so later checks
     * all see SHUTDOWN.
     */
    @GuardedBy ("nlm.lock")
    private boolean checkState(RecalcState checkedState) {
        if (nlm.getCampaignEnvironment().isShutdownInProgress()
            && recalcState != RecalcState.SHUTDOWN) {
            if (recalcState == RecalcState.STARTED) {
                cancelCurrentDbExecutor();
            }
            recalcState = RecalcState.SHUTDOWN;
        }
        return recalcState == checkedState;
    }

    /**
     * Cancels the running query and releases its DB read lock from the calling thread; a failure
     * is only logged, so callers go on with their state change.
     */
    private void cancelCurrentDbExecutor() {
        try {
            Pair<DbExecutor, OnceUsedLock> dbExecutor = currentDbExecutor;
            if (dbExecutor != null) {
                dbExecutor.getKey().cancel();
                dbExecutor.getValue().unlock();
            }
        } catch (Throwable t) {
            error("Cancelation was failed ", this, t);
        }
    }

    @GuardedBy("nlm.lock")
    private boolean isInactive() {
        return checkState(RecalcState.SHUTDOWN) || checkState(RecalcState.SUSPENDED);
    }
}
