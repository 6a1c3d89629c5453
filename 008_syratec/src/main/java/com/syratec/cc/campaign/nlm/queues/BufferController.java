/*
 * Keeps an in-memory buffer of records read from a database, hands out the records whose next dial
 * time has come, and decides when to read more and when to pause. get() scans the buffer, drops
 * unreachable, too-distant or stale records, and returns the first due record, removing it only
 * when asked to. It then moves the controller to READING, PAUSE or NORMAL. A read begins with
 * startReading, which fixes safePoint and clears the per-read state; onRead collects records into
 * readBuffer, and onEndReading merges them, trims the buffer to capacity and picks the next state,
 * safePoint and pauseTill. The nested BufferStat tracks DB read durations and the pop rate over
 * sliding time windows, so a read can start before the buffer runs dry.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DefaultTimeFactory;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.ObservablePropertyListener;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.statsutils.SlidingWindow;
import com.syratec.util.BasicLogger;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Extends BasicLogger for the debug, info and trace calls. Only state is volatile; every other
 * field is a plain field shared by all the methods.
 */
public class BufferController extends BasicLogger implements BufferStatus {
    /**
     * Time-windowed list of values: entries older than size milliseconds are dropped on add and on
     * size(). Each add and drop is reported to the registered StatHandler so its running total
     * stays in step with the list. registryStatisticCalc must be called before the first add,
     * because add and wipe call calc directly.
     */
    private static class SlidingStat<T> {
        /**
         * Pairs a value with the millisecond time it was added; wipe compares that time against
         * the window edge.
         */
        private class Entity {
            private final T value;
            private final long time;

            public Entity(long time, T value) {
                this.time = time;
                this.value = value;
            }
        }

        // Define a handler that calculates a statistic on the fly
        private interface StatHandler<T> {
            void handleAdd(T e);

            void handleRemove(T e);
        }

        /**
         * Window length in milliseconds, not an entry count; size() returns the number of entries.
         */
        private long size = 0L;
        private StatHandler<T> calc;
        private final CurrentTimeProvider timeProvider;
        // Newest entries are at the head, oldest at the tail
        private final LinkedList<Entity> list;

        public SlidingStat(long size, CurrentTimeProvider timeProvider) {
            this.size = size;
            this.timeProvider = timeProvider;
            list = new LinkedList<>();
        }

        /**
         * Removes from the tail, where the oldest entries sit, and stops at the first entry still
         * inside the window. This only works because add always inserts at the head, which keeps
         * the list ordered by time as long as the clock does not go backwards.
         */
        private void wipe(long minAllowed) {
            while (list.size() > 0 && list.getLast().time < minAllowed) {
                calc.handleRemove(list.removeLast().value);
            }
        }

        public void add(T value) {
            long now = timeProvider.currentTimeMillis();

            // The handler sees the new value before wipe runs, so for a moment the total also
            // includes entries that have just expired.
            list.addFirst(new Entity(now, value));
            calc.handleAdd(value);
            wipe(now - size);
        }

        public int size() {
            // Prunes before counting, so the result covers only the window ending now; as a side
            // effect the handler totals drop with each removed entry.
            wipe(timeProvider.currentTimeMillis() - size);
            return list.size();
        }

        public void registryStatisticCalc(StatHandler<T> calc) {
            this.calc = calc;
        }

        public long getSlidingWindowSize() {
            return size;
        }
    }

    /**
     * Predicts how soon the buffer will drain from the average DB read duration and the pop rate,
     * and tunes trustRate up or down after each outcome.
     */
    protected final class BufferStat {
        private static final double ONE_SEC_IN_MILLIS = 1e3d;
        // Supposed max time from reading request start to end.
        // In sec
        private static final long FILLING_IN_ADVANCE_TIMEOUT = 7L;
        /**
         * Short-term pop rate window: 180000 ms long, moving in 10000 ms steps.
         */
        private static final long LAST_MINUTES_WND_SIZE = 180000L;
        private static final long LAST_MINUTES_WND_STEP_SIZE = 10000L;
        /**
         * trustRate is clamped to [MIN_TRUST_RATE, MAX_TRUST_RATE] on every adjustment. The
         * initial 1.15 lies above the maximum, so the first step either way lands on 0.9: for
         * example min(0.9, max(0.5, 1.15 - 0.02)) = 0.9.
         */
        private static final double MAX_TRUST_RATE = 0.9;

        private static final double MIN_TRUST_RATE = 0.5;
        private static final double INITIAL_TRUST_RATE = 1.15;
        private static final double TRUST_RATE_STEP = 0.02;
        /**
         * Sentinel returned when a window is empty; it is also compared against double results.
         */
        private static final long ILLEGAL_VALUE = -1L;
        /**
         * Pops to count after reset before velocity is trusted. statsCountOnInit reaches 50 on the
         * 50th pop, so the ready flag is set on the 51st.
         */
        private static final int VELOCITY_STAT_THRESHOLD = 50;

        /**
         * Start and end time in milliseconds of one DB read.
         */
        private final class DbQueryInfo {
            private final long startTime;
            private final long endTime;

            public DbQueryInfo(long startTime, long endTime) {
                this.startTime = startTime;
                this.endTime = endTime;
            }
        }

        /**
         * Boxed count added to poppedRecordsStat for each popped record.
         */
        private final Long ONE_RECORD = 1L;

        private final CurrentTimeProvider timeProvider = DefaultTimeFactory.getCurrentTimeProvider();
        // DB query lasting statistics
        private long dbQueriesTotalDuration = 0L;
        // Popped records statistics values
        private long totalPoppedRecords = 0L;
        // DB query begin time
        private AtomicLong startTimeOfNewDbQuery = new AtomicLong(0L);

        /**
         * Time of the first pop after reset. It limits the velocity window so the early rate is
         * not spread over the whole hour-long window.
         */
        private long startTimeOfUnderflowing;
        private int statsCountOnInit;

        // Set once enough records have been popped to trust the velocity statistics
        private boolean isVelocityCriterionReady;

        // Is velocity criterion enabled
        private boolean isVelocityCriterionEnabled;
        /**
         * Counts of new and already-known records seen during the current poor-buffer read;
         * onStartReadingDueToBufferIsPoor zeroes them.
         */
        private int newRecordsCount;
        private int existRecordsCount;
        /**
         * True from onStartReadingDueToBufferIsPoor until the next dbRequestFinished.
         */
        private boolean isDbReadingDueToBufferIsPoor;

        private final SlidingStat<DbQueryInfo> dbQueriesStat;
        private final SlidingStat<Long> poppedRecordsStat;
        private SlidingWindow lastMinutesPoppedRecordsStat =
            new SlidingWindow(LAST_MINUTES_WND_SIZE, LAST_MINUTES_WND_STEP_SIZE);

        /**
         * Multiplies the estimated time left until the buffer is empty. A lower value shrinks the
         * estimate, so reads start earlier.
         */
        private double trustRate;

        /**
         * checkTime of the last onEndReading; get() treats records read long before this time as
         * expired.
         */
        private long lastEndDbReadTime;

        // A handler that calculates DB read request duration statistics on the fly
        private final SlidingStat.StatHandler<DbQueryInfo> requestHandler = new SlidingStat.StatHandler<DbQueryInfo>() {
            @Override
            public void handleAdd(DbQueryInfo r) {
                // Take into account DB request queuing delay on server side
                // Min request time is one second
                dbQueriesTotalDuration += (long) Math.max(Math.ceil((r.endTime - r.startTime) / ONE_SEC_IN_MILLIS), 1d);
            }

            @Override
            public void handleRemove(DbQueryInfo r) {
                // Take into account DB request queuing delay on server side
                dbQueriesTotalDuration -= Math.max(Math.ceil((r.endTime - r.startTime) / ONE_SEC_IN_MILLIS), 1d);
            }
        };
        // A handler that calculates popped records statistics on the fly
        private final SlidingStat.StatHandler<Long> recordsHandler = new SlidingStat.StatHandler<Long>() {
            @Override
            public void handleAdd(Long r) {
                // Each add is ONE_RECORD, so the total equals the number of pops still inside the
                // window.
                totalPoppedRecords += r;
            }

            @Override
            public void handleRemove(Long r) {
                totalPoppedRecords -= r;
            }
        };

        /**
         * Both windows get the same length in milliseconds; reset() then sets the warm-up and
         * trust-rate values.
         */
        public BufferStat(long size) {
            dbQueriesStat = new SlidingStat<>(size, timeProvider);
            dbQueriesStat.registryStatisticCalc(requestHandler);

            poppedRecordsStat = new SlidingStat<>(size, timeProvider);
            poppedRecordsStat.registryStatisticCalc(recordsHandler);

            reset();
        }

        public void dbRequestStarted() {
            // Records the start only if no query is open, so a forced restart while already
            // READING keeps the earlier start time.
            startTimeOfNewDbQuery.weakCompareAndSet(0L, timeProvider.currentTimeMillis());
        }

        public void dbRequestFinished() {
            // getAndSet both reads the start time and marks the query as closed in one step.
            dbQueriesStat.add(new DbQueryInfo(startTimeOfNewDbQuery.getAndSet(0L), timeProvider.currentTimeMillis()));

            // Only a read started because the buffer was poor adjusts trustRate here. If three
            // average query durations are still shorter than the time needed to consume the newly
            // read records, the read started early enough. Example: average 2 s, 300 new records,
            // 10 records/s gives 30 s > 6 s, so trustRate rises by 0.02 and later reads start
            // later.
            if (isDbReadingDueToBufferIsPoor) {
                long avgDuration = getAverageQueryDuration();
                double velocity = getUnderflowingVelocity();
                if (avgDuration != ILLEGAL_VALUE && velocity != ILLEGAL_VALUE &&
                    3 * avgDuration < (double) newRecordsCount / velocity) {
                    // Current trust rate is high
                    trustRate = Math.min(MAX_TRUST_RATE, Math.max(MIN_TRUST_RATE, trustRate + TRUST_RATE_STEP));
                }
            }

            isDbReadingDueToBufferIsPoor = false;
        }

        /**
         * Whole-second average: a 7 s total over 3 queries gives 2.
         */
        private long getAverageQueryDuration() {
            // size() prunes first and so lowers dbQueriesTotalDuration; it must run before the
            // total is read.
            int size = dbQueriesStat.size();
            if (size == 0) {
                return ILLEGAL_VALUE;
            }

            return dbQueriesTotalDuration / size;
        }

        private double getUnderflowingVelocity() {
            int size = poppedRecordsStat.size();
            if (size == 0) {
                return ILLEGAL_VALUE;
            }

            // Effective window in seconds: the shorter of the hour window and the time since
            // underflow began, rounded up. Example: underflow began 25500 ms ago and 100 pops are
            // recorded, so wndSize is 26 and the rate is about 3.85 records/s.
            double wndSize = Math.ceil(Math.min(poppedRecordsStat.getSlidingWindowSize(), timeProvider.currentTimeMillis() - startTimeOfUnderflowing) / ONE_SEC_IN_MILLIS);

            // Uses the larger of the long-run rate and the short-window average scaled by 1000, so
            // a recent burst of pops raises the estimate.
            return Math.max(totalPoppedRecords / wndSize, lastMinutesPoppedRecordsStat.average() * ONE_SEC_IN_MILLIS);
        }

        /**
         * Indicator of available buffer records velocity
         */
        private boolean checkVelocityCriterion() {
            return isVelocityCriterionReady;
        }

        /**
         * Indicator of poor buffer records
         */
        public boolean isBufferPoor() {
            // No new read is requested while a query is open.
            if (startTimeOfNewDbQuery.get() != 0L) {
                debug("Db request in progress: " + (timeProvider.currentTimeMillis() - startTimeOfNewDbQuery.get()) / ONE_SEC_IN_MILLIS + " sec");
                return false;
            }

            // NOTE: On initial stage we should want to collect first buffer
            if (isVelocityCriterionEnabled && !checkVelocityCriterion()) {
                return false;
            }

            // NOTE: Under load the newRecordsCount turn into 0 when pause timeout is expired.
            if (newRecordsCount == 0) {
                // The trust rate is taken into account on end reading stage
                isVelocityCriterionEnabled = false;
                return false;
            }

            long avgDuration = getAverageQueryDuration();
            double endTime = getEstimatedEndTime(true);

            if (avgDuration != ILLEGAL_VALUE && endTime != ILLEGAL_VALUE) {
                // Indicate starting DB read process
                boolean result = avgDuration + FILLING_IN_ADVANCE_TIMEOUT >= endTime;
                if (result) {
                    debug(this);
                }
                return result;
            }

            return false;
        }

        /**
         * Seconds until the buffer is empty at the current rate, optionally scaled by trustRate;
         * -1 when no pop lies inside the window.
         */
        private double getEstimatedEndTime(boolean withTrustRate) {
            double result = -1d;
            double velocity = getUnderflowingVelocity();
            if (velocity != ILLEGAL_VALUE) {
                // getSize() is the outer controller's buffer size.
                result = getSize() / velocity;
                if (withTrustRate) {
                    // This order of multiplying and division is preferable
                    result *= trustRate;
                }
            }

            return result;
        }

        /**
         * Notification about popping the record from buffer
         */
        public void onPopRecord() {
            // Remember when underflowing started
            if (startTimeOfUnderflowing == 0L) {
                startTimeOfUnderflowing = timeProvider.currentTimeMillis();
            }

            if (statsCountOnInit < VELOCITY_STAT_THRESHOLD) {
                ++statsCountOnInit;
            } else if (!isVelocityCriterionReady) {
                isVelocityCriterionReady = true;
            }

            // A single pop is recorded in both the hour window and the short window.
            poppedRecordsStat.add(ONE_RECORD);
            lastMinutesPoppedRecordsStat.add(1L);
        }

        @Override
        @SuppressWarnings("StringBuilderReplaceableByString")
        public String toString() {
            // Debug snapshot. It calls size() on the windows, so it also prunes them; the "going
            // to start request" flag compares without the FILLING_IN_ADVANCE_TIMEOUT margin.
            double avgDuration = getAverageQueryDuration();

            return new StringBuilder()
                .append("dbQueriesTotalDuration=").append(dbQueriesTotalDuration).append(';')
                .append("totalPoppedRecords=").append(totalPoppedRecords).append(';')
                .append("avgPoppedRecords=").append(lastMinutesPoppedRecordsStat.average() * ONE_SEC_IN_MILLIS).append(';')
                .append("velocity=").append(getUnderflowingVelocity()).append(" records per sec;")
                .append("buffer size=").append(getSize()).append(';')
                .append("average request duration=").append(avgDuration).append(" sec;")
                .append("going to start request=").append(avgDuration >= getEstimatedEndTime(true)).append(';')
                .append("buffer will be empty in ").append(getEstimatedEndTime(false)).append(';')
                .append("capacity=").append(getCapacity()).append(';').toString();
        }

        //---------------------------------------------------------------------
        // Trust rate related notifications
        /**
         * A buffer got empty sign of low buffer contents and high load
         */
        public void onBufferEmpty() {
            // The buffer ran empty, so the read came too late: the warm-up gate is enabled again
            // and trustRate drops by 0.02, within its clamp, so later estimates trigger reads
            // sooner.
            isVelocityCriterionEnabled = true;
            trustRate = Math.min(MAX_TRUST_RATE, Math.max(MIN_TRUST_RATE, trustRate - TRUST_RATE_STEP));
            debug("Buffer becomes empty");
        }

        public void onReadNewRecord() {
            ++newRecordsCount;
        }

        public void onReadExistRecord() {
            ++existRecordsCount;
        }

        /**
         * The counters restart so that dbRequestFinished and isDbReadingWasBlank see only this
         * read's results.
         */
        public void onStartReadingDueToBufferIsPoor() {
            isDbReadingDueToBufferIsPoor = true;
            newRecordsCount = 0;
            existRecordsCount = 0;
            debug("Reading were started due to indicator of buffer velocity");
        }

        public boolean isDbReadingWasBlank() {
            // True when a poor-buffer read produced neither new records nor records already held.
            return isDbReadingDueToBufferIsPoor && newRecordsCount == 0 && existRecordsCount == 0;
        }

        public boolean isDbReadingDueToBufferIsPoor() {
            return isDbReadingDueToBufferIsPoor;
        }

        private long getLastEndDbReadTime() {
            return lastEndDbReadTime;
        }

        private void setLastEndDbReadTime(long time) {
            lastEndDbReadTime = time;
        }

        /**
         * Clears the warm-up, the counters and trustRate. The two SlidingStat windows, the short
         * window and any open query start time are left as they are.
         */
        public void reset() {
            startTimeOfUnderflowing = 0L;
            statsCountOnInit = 0;
            isVelocityCriterionReady = false;
            isVelocityCriterionEnabled = true;
            newRecordsCount = 0;
            existRecordsCount = 0;
            isDbReadingDueToBufferIsPoor = false;
            trustRate = INITIAL_TRUST_RATE;
            lastEndDbReadTime = 0L;
        }
    }

    /**
     * Both BufferStat windows span one hour.
     */
    protected final BufferStat bufferStat = new BufferStat(60 * 60 * 1000L);

    public interface BufferControllerListener {
        void onStateChanged(State newState, long pauseTill);

        void onQueueEmptyStatusChanged(boolean isEmpty);

        void onStartReadingProcess(long safePoint);

        void onNewRecordAdded(NlmRecord r, long checkTime);
    }

    /**
     * DESTROYED is terminal: setState ignores every change once it is set.
     */
    public enum State {
        NORMAL, READING, PAUSE, DESTROYED
    }

    /**
     * Time the current or last DB read was made for, -1 before the first read. get() drops records
     * due after safePoint + maxForwardShift, and onRemoveRecord can pull it earlier.
     */
    private long safePoint = -1L;
    /**
     * Earliest time a PAUSE should end; Long.MAX_VALUE - 1 stands for no bound.
     */
    protected long pauseTill = Long.MAX_VALUE - 1;
    private long maxForwardShift = TimeUnit.MILLISECONDS.convert(20, TimeUnit.MINUTES);
    /**
     * Time of the read scheduled by onEndReading when a read for now returned nothing; later it
     * bounds pauseTill.
     */
    private long futureReadingTime;
    private long bufferLifeTime = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * Counts records popped for dialing over bufferLifeTime in 20 s steps; the observer suspends
     * it while a read waits on an empty buffer.
     */
    private final SlidingWindow readTraffic = new SlidingWindow(bufferLifeTime,
        TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS));
    protected int bufferCapacity = 500;
    /**
     * Filled by onRead during a read, merged into buffer by onEndReading, and cleared by
     * startReading.
     */
    protected final List<NlmRecord> readBuffer = new ArrayList<>();
    private int skippedByRefs = 0;
    private int skippedByTime = 0;


    private volatile State state = State.NORMAL;
    protected final RecordStateController recordController;
    protected final RecordsBuffer buffer;
    private final RecordsLookupObserver recordsLookupObserver;
    private final BufferControllerListener bcListener;

    protected BufferController(RecordsBuffer.Builder builder, RecordStateController recordController, BufferControllerListener bcListener) {
        this.recordController = recordController;
        this.bcListener = bcListener;
        recordsLookupObserver = new RecordsLookupObserver();
        // The observer is set as the buffer's state listener, so empty and non-empty changes reach
        // it.
        this.buffer = builder.stateListner(recordsLookupObserver).build();
    }

    protected long pauseTill() {
        return pauseTill;
    }

    /**
     * Entering READING opens the query timing, and leaving READING for NORMAL or PAUSE closes it.
     * The observer and the listener are told on every call, even when the state stays the same.
     */
    private void setState(State newState) {
        if (state != State.DESTROYED) {
            if (newState == State.READING) {
                bufferStat.dbRequestStarted();
            } else if (state == State.READING && (newState == State.NORMAL || newState == State.PAUSE)) {
                bufferStat.dbRequestFinished();
            }

            state = newState;
            recordsLookupObserver.onStateChanged(state);
            bcListener.onStateChanged(state, pauseTill);
        }
    }

    private void setPauseConditionally(long checkTime) {
        // Example: pauseTill 10:05 and checkTime 10:03 give PAUSE; at 10:05 the result is NORMAL.
        setState(pauseTill > checkTime ? State.PAUSE : State.NORMAL);
    }

    /**
     * Tracks whether a read is running while the buffer is empty; while both hold, readTraffic is
     * suspended, and it resumes as soon as either stops.
     */
    private class RecordsLookupObserver implements ObservablePropertyListener<Boolean> {
        private boolean isBufferEmpty;
        private boolean isReadingState = false;
        private boolean isLookingUpForNewRecords;

        @Override
        public void onChanged(Boolean isEmpty, Reason reason) {
            isBufferEmpty = isEmpty;
            processQueueEmptyStatusChange();
            // On ON_INIT the flag is only set, without calling suspend or resume.
            if (reason == Reason.ON_INIT) {
                isLookingUpForNewRecords = isBufferEmpty && isReadingState;
            } else {
                processChange();
            }
        }

        public void onStateChanged(State newState) {
            boolean isReadingState = (newState == State.READING);
            if (this.isReadingState != isReadingState) {
                this.isReadingState = isReadingState;
                processChange();
            }
        }

        private void processChange() {
            boolean prev = isLookingUpForNewRecords;
            isLookingUpForNewRecords = isBufferEmpty && isReadingState;
            if (prev != isLookingUpForNewRecords) {
                if (isLookingUpForNewRecords) {
                    readTraffic.suspend();
                } else {
                    readTraffic.resume();
                }
            }
        }

        private void processQueueEmptyStatusChange() {
            bcListener.onQueueEmptyStatusChanged(isBufferEmpty);
        }
    }

    public void setMaxForwardShift(long maxForwardShift) {
        this.maxForwardShift = maxForwardShift;
    }

    /**
     * Leaves PAUSE once checkTime reaches pauseTill, and reports whether the controller is now
     * NORMAL.
     */
    boolean checkForAwakening(long checkTime) {
        if (getState() == State.PAUSE) {
            setPauseConditionally(checkTime);
        }
        return getState() == State.NORMAL;
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * force lets a read already in progress restart with a new safePoint. Returns false when
     * destroyed, or when already reading and force is false.
     */
    protected boolean startReading(long checkTime, boolean force) {
        if (getState() != State.DESTROYED && (force || getState() != State.READING)) {
            setState(State.READING);
            safePoint = checkTime;
            readBuffer.clear();
            skippedByRefs = 0;
            skippedByTime = 0;
            bcListener.onStartReadingProcess(safePoint);
            debug("Run reading process on ", Utils.getHumanDateTime(safePoint));

            return true;
        }
        return false;
    }

    /**
     * pauseTill starts at safePoint and is lowered to the earliest reachable dial time seen. The
     * scan stops at the first due record, so records after it do not count. With poolRecord false
     * the due record is returned but stays in the buffer, and no statistics change.
     */
    public NlmRecord get(long checkTime, boolean poolRecord) {
        NlmRecord result = null;
        pauseTill = safePoint;

        // Suppose that safePoint changed in time loop.
        // So, we check each record to have dial time >= latest safePoint
        int idx = 0;
        int expiredRecords = 0;
        int unreachableRecords = 0;
        int distantFutureRecords = 0;
        while (idx < buffer.size()) {
            // idx is index of record in the buffer
            NlmRecord record = buffer.get(idx);
            long nextDialTime = recordController.getNextDialTime(checkTime, record);
            if (isTraceEnabled()) { //perf
                trace("Considering ", record, " with ndt=", Utils.getRawAndHumanDateTime(nextDialTime));
            }
            boolean unreachableRecord = (nextDialTime == -1L);
            // Example: safePoint 10:00 and maxForwardShift 20 minutes, so any record due after
            // 10:20 is dropped.
            boolean distantFutureRecord = (nextDialTime > safePoint + maxForwardShift);
            // Stale if it was read more than bufferLifeTime before the last end of a read, or more
            // than max(bufferLifeTime, maxForwardShift) before checkTime; with the defaults, 20
            // minutes.
            boolean expiredRecord = (bufferStat.getLastEndDbReadTime() - record.getDbReadTimestamp() > bufferLifeTime) ||
                (checkTime - record.getDbReadTimestamp() > Math.max(bufferLifeTime, maxForwardShift));

            if (!unreachableRecord) {
                // Distant and expired records can still lower pauseTill here before they are
                // dropped below.
                if (nextDialTime < pauseTill) {
                    pauseTill = nextDialTime;
                }
            }

            if (unreachableRecord || distantFutureRecord || expiredRecord) {
                if (unreachableRecord) {
                    debug("Record ", record.getCrmFk(), " is unreachable: ndt=", nextDialTime, " ", record.dump());
                    unreachableRecords++;
                } else if (distantFutureRecord) {
                    debug("Record ", record.getCrmFk(), " is for distant future: ndt=", nextDialTime);
                    distantFutureRecords++;
                } else {
                    debug("Record ", record.getCrmFk(), " expired: ndt=", nextDialTime);
                    expiredRecords++;
                }
                // idx is not advanced, because the next record shifts into this index.
                buffer.remove(idx);
                onRemoveRecord(record, checkTime, nextDialTime);
                // Dropped records count as pops, so they raise the velocity estimate just as
                // dialed ones do.
                bufferStat.onPopRecord();
            } else if (nextDialTime <= checkTime) {
                result = record;
                if (poolRecord) {
                    debug("Select record for dialing ", record);
                    buffer.remove(idx);
                    result.decRefs();
                    readTraffic.add(1L);
                    bufferStat.onPopRecord();
                }
                break;
            } else {
                idx++;
            }
        }

        if (unreachableRecords + expiredRecords + distantFutureRecords > 0) {
            debug("Dropped records: unreachable ", unreachableRecords,
                ",  distantFuture ", distantFutureRecords,
                ", expired ", expiredRecords);
        }

        boolean isBufferExpired = (checkTime - safePoint > bufferLifeTime);
        boolean isBufferEmpty = buffer.size() == 0;
        boolean hasNoRecordsRightNow = result == null;
        // Any get() without a due record counts here, so once checkTime reaches safePoint a read
        // starts even if the buffer still holds future records.
        boolean doesBufferHaveNoRecordsForDial = hasNoRecordsRightNow || isBufferEmpty;
        boolean isBufferExpiredOrEmpty = isBufferExpired || doesBufferHaveNoRecordsForDial;

        if (checkTime >= safePoint && (isBufferExpiredOrEmpty || bufferStat.isBufferPoor())) {
            // Read records
            if (isBufferEmpty) {
                info("Buffer is empty.");
            } else if (doesBufferHaveNoRecordsForDial) {
                info("Buffer does not have records for dial at the moment.");
            } else if (isBufferExpired) {
                info("Buffer expires.");
            } else {
                // The buffer seems to be poor
                info("Buffer becomes poor.");
            }

            // startReading returns false while already READING; then no statistics are updated.
            if (startReading(checkTime, false)) {
                if (isBufferExpiredOrEmpty) {
                    // If we get here because of an empty buffer then need to
                    // notify about buffer underflow and reset underflow-related statistics.
                    if (isBufferEmpty) {
                        // Only an empty buffer lowers trustRate; an expired buffer or one with no
                        // record due now does not.
                        bufferStat.onBufferEmpty();
                    }
                } else {
                    bufferStat.onStartReadingDueToBufferIsPoor();
                }
            }
        } else if (hasNoRecordsRightNow && getState() != State.READING) {
            // Pause only if there are no records right now and the buffer is not reading.
            setState(State.PAUSE);
        } else if (getState() != State.READING) {
            setState(State.NORMAL);
        }

        return result;
    }

    /**
     * Which record removeByOversize picks is up to RecordsBuffer; the method reports whether one
     * was removed.
     */
    private boolean removeRecordByOverflow(long time) {
        boolean isRecordRemoved = false;
        NlmRecord owfRecord = buffer.removeByOversize();
        if (owfRecord != null) {
            isRecordRemoved = true;
            trace("Remove record by overflow ", owfRecord);
            onRemoveRecord(owfRecord, time, recordController.getNextDialTime(time, owfRecord));
        }

        return isRecordRemoved;
    }

    /**
     * Common action on removing record from buffer.
     */
    private void onRemoveRecord(NlmRecord record, long checkTime, long nextDialTime) {
        // Balances the incRefs in addNewRecord.
        record.decRefs();

        // Pulls safePoint back to a removed record's dial time when that time lies between now and
        // safePoint, so the next read is made for no later than that record. Example: checkTime
        // 10:00, safePoint 10:30, ndt 10:10 gives safePoint 10:10.
        if (nextDialTime >= checkTime && nextDialTime < safePoint) {
            safePoint = nextDialTime;
        }
    }


    /**
     * Returns false when destroyed or when a record with the same CrmFk is already buffered.
     */
    public boolean add(long addTime, NlmRecord value) {
        if (addNewRecord(value, addTime)) {
            debug("Add the record to queue ", value);
            if (getState() == State.PAUSE) {
                long nextDialTime = recordController.getNextDialTime(addTime, value);
                // An earlier dial time shortens the pause, and setPauseConditionally switches to
                // NORMAL if that time has already come.
                if (nextDialTime < pauseTill) {
                    pauseTill = nextDialTime;
                    debug("Change pause till to ", pauseTill, "(", Utils.getHumanDateTime(pauseTill), ")");
                    setPauseConditionally(addTime);
                }
            }

            // NOTE: Need to take into account new NDT of the record and its position in the buffer to cope properly
            // with PABX state. But we don't account it recently. Probably it can be adjusted within PAUSE timeout.
            if (getSize() > bufferCapacity) {
                removeRecordByOverflow(addTime);
            }

            return true;
        }

        return false;
    }

    protected long calcNearBufferDialTime(long currentTime) {
        // Returns Long.MAX_VALUE - 1, the same value used for an unbounded pauseTill, when no
        // reachable record exists.
        long nearBufferDialTime = Long.MAX_VALUE - 1;
        for (int idx = 0; idx < buffer.size(); idx++) {
            long nextDialTime = recordController.getNextDialTime(currentTime, buffer.get(idx));
            if (nextDialTime < nearBufferDialTime && nextDialTime != -1L) {
                nearBufferDialTime = nextDialTime;
            }
        }

        return nearBufferDialTime;
    }

    protected final void skipOnReadByTimeRecord(NlmRecord record) {
        ++skippedByTime;
        record.sync();
    }

    /**
     * Rejects records that are neither due now nor before safePoint, unreachable ones, and ones
     * already buffered or active. Each rejection is counted, and onEndReading uses the counts to
     * choose the next step.
     */
    protected boolean validateOnRead(long checkTime, NlmRecord record, Predicate<Long> isActiveRecord) {
        long nextDialTime = recordController.getNextDialTime(checkTime, record);
        // record is inappropriate if it's been reading while safePoint jumped to exist record that already in process
        // (nextDialTime > safePoint), but at the same time it is still planned to be dialed
        // (checkTime != nextDialTime > safePoint).
        if (checkTime != nextDialTime && nextDialTime > safePoint || nextDialTime == -1L) {
            skipOnReadByTimeRecord(record);
            StringBuilder errLog = new StringBuilder();
            errLog.append("Record was read, but it is inappropriate for server side");
            errLog.append(" record=").append(record);
            errLog.append(" calculated ndt=");
            // Values of zero or below are printed raw, and the two infinity values as INFINITY.
            if (nextDialTime <= 0L) {
                errLog.append(nextDialTime);
            } else if (nextDialTime == Long.MAX_VALUE || nextDialTime == Long.MAX_VALUE - 1) {
                errLog.append("INFINITY");
            } else {
                errLog.append(Utils.getRawAndHumanDateTime(nextDialTime));
            }

            // Redial and ASAP records with an active number are only logged at debug level;
            // any other inappropriate record is reported as an error.
            if ((record.getState() != RecordState.REDIAL && record.getState() != RecordState.ASAP) || record.getActiveNumberIndex() == -1) {
                error(errLog.toString());
            }
            debug(errLog.append(" ").append(record.dump()).toString());

            return false;
        }

        // record is not OK if there is:
        // 1) record (NDT mutable object) itself in the buffer.
        // 2) record key (PK immutable object) in the callingSet.
        if (buffer.contains(record.getKey()) || isActiveRecord.apply(record.getKey())) {
            if (buffer.contains((record.getKey()))) {
                debug("Skip record because it is already in the queue ", record,
                    " listOwnershipInfo: ", record.getAllListOwnershipInfo());
            } else {
                debug("Skip record because it is in active set ", record);
            }

            // Counted both for the end-of-read decision and as an existing record for BufferStat.
            ++skippedByRefs;
            bufferStat.onReadExistRecord();

            return false;
        }

        return true;
    }

    protected final void onRead(long checkTime, NlmRecord record) {
        trace("Read new record from DB and put it to the queue ", record);
        readBuffer.add(record);
        bufferStat.onReadNewRecord();
    }

    /**
     * Runs once per read, after all onRead calls. The order matters: merge, trim to capacity,
     * choose the next state and safePoint, then stamp lastEndDbReadTime.
     */
    protected final void onEndReading(long checkTime) {
        // False when the read was scheduled for a future safePoint, for example by the forced
        // future read below.
        boolean queryWasMadeForNow = (safePoint <= checkTime);
        int removedByOverflow = 0;
        int skipCount = skippedByRefs + skippedByTime;
        // Skipped records are included, so readCount is every record the read returned.
        int readCount = readBuffer.size() + skipCount;
        int bufferSizeBeforeAdjust = buffer.size();

        for (NlmRecord r : readBuffer) {
            // Duplicates by CrmFk are rejected without any count.
            addNewRecord(r, checkTime);
        }

        int needToRemove = buffer.size() - bufferCapacity;

        // Remove obsolete records over the capacity
        for (int idx = buffer.size() - 1; idx >= 0 && needToRemove > 0; idx--) {
            NlmRecord record = buffer.get(idx);
            long nextDialTime = recordController.getNextDialTime(checkTime, record);
            if (checkTime != nextDialTime && nextDialTime > safePoint || nextDialTime == -1L) {
                needToRemove--;
                // Remove the record without adjusting the safe point
                buffer.remove(idx);
                record.decRefs();
                trace("Remove record by ndt ", record, Utils.getRawAndHumanDateTime(nextDialTime));
                removedByOverflow++;
            }
        }

        while (buffer.size() > bufferCapacity) {
            removeRecordByOverflow(checkTime);
            removedByOverflow++;
        }

        info("Read total: ", readCount,
            " skippedByTime:", skippedByTime,
            " skippedByRefs:", skippedByRefs,
            " removedByOverflow:", removedByOverflow,
            " bufferSizeBeforeAdjust:", bufferSizeBeforeAdjust,
            " bufferCapacity:", bufferCapacity);
        if (queryWasMadeForNow) {
            // Most of the read was skipped. If the buffer is still under capacity and at least
            // half the capacity was skipped by time (250 of 500), safePoint jumps one
            // bufferLifeTime ahead.
            if (skipCount >= bufferCapacity) {
                if (buffer.size() < bufferCapacity) {
                    if (skippedByTime >= bufferCapacity / 2) {
                        safePoint += bufferLifeTime;
                        // This is error because it can cause NLM record without dial-time
                        // and the record never be dialed!
                        error("Stop db reading till ", Utils.getRawAndHumanDateTime(safePoint));
                        if (buffer.size() == 0) {
                            pauseTill = safePoint;
                            setState(State.PAUSE);
                            debug("Buffer size=0. Go to ", getState(), " state, pauseTill=", Utils.getRawAndHumanDateTime(pauseTill));
                        } else {
                            setState(State.NORMAL);
                        }
                    } else {
                        info("Reads a lot of records which were already in the buffer");
                        setState(State.NORMAL);
                    }
                } else {
                    setState(State.NORMAL);
                }
            } else {
                if (readBuffer.size() == 0) {
                    info("Scedule future reading...");
                    // The read returned nothing: a forced read is scheduled at max(checkTime,
                    // safePoint + maxForwardShift), for example 10:20 for safePoint 10:00. Because
                    // that future time becomes the new safePoint, the next onEndReading takes the
                    // branch below.
                    futureReadingTime = Math.max(checkTime, safePoint + maxForwardShift);
                    startReading(futureReadingTime, true);
                } else {
                    setState(State.NORMAL);
                }
            }
        } else {
            long upperBound = Math.max(futureReadingTime, checkTime);
            // Pause until the earliest buffered dial time, but no later than
            // max(futureReadingTime, checkTime).
            pauseTill = (buffer.size() > 0) ? Math.min(calcNearBufferDialTime(checkTime), upperBound) : upperBound;
            if (readBuffer.size() + skippedByRefs < bufferCapacity) {
                setPauseConditionally(checkTime);
                debug("Go to ", getState(), " state, pauseTill=", Utils.getRawAndHumanDateTime(pauseTill));
            } else {
                // The future read filled the capacity. If pauseTill is more than two minutes away,
                // read again from one minute before it; the safePoint set by startReading is then
                // overwritten with pauseTill. Example: checkTime 10:00 and pauseTill 10:05 give 4
                // min > 1 min, so a read is made for 10:04 and safePoint becomes 10:05.
                if (pauseTill - 1000 * 60 - checkTime > 1000 * 60) {
                    // Push back 1 minute before safe point and try to read once more
                    debug("Overflow, step back on ", Utils.getRawAndHumanDateTime(pauseTill));
                    startReading(pauseTill - 1000 * 60, true);
                    safePoint = pauseTill;
                } else {
                    safePoint = pauseTill;
                    debug("Overflow, but keep the safePoint until pause time", Utils.getRawAndHumanDateTime(pauseTill));
                    setState(State.NORMAL);
                }
            }
        }

        // get() measures record expiry against this stamp.
        bufferStat.setLastEndDbReadTime(checkTime);
    }

    /**
     * The listener is told before insertion. The incRefs here is balanced by decRefs on every
     * removal path.
     */
    private boolean addNewRecord(NlmRecord record, long addTime) {
        if (state != State.DESTROYED && !buffer.contains(record.getCrmFk())) {
            bcListener.onNewRecordAdded(record, addTime);
            buffer.addToList(record);
            record.incRefs();

            return true;
        }

        return false;
    }

    /**
     * Clears the content of this controller
     */
    public void flush() {
        info("Flushing ", this);
        while (buffer.size() > 0) {
            buffer.remove(0).decRefs();
        }

        bufferStat.reset();
    }

    /**
     * Destroy the buffer controller so it no longer use
     */
    public void destroy() {
        // Afterwards setState ignores all changes and addNewRecord rejects all records; the buffer
        // is not emptied, which is what flush does.
        setState(State.DESTROYED);
        info("Destroying ", this);
    }

    //**********************************************************************************
    // BufferStatus part
    @Override
    public int getCapacity() {
        return bufferCapacity;
    }

    @Override
    public int getSize() {
        return buffer.size();
    }

    @Override
    public long getLifeTime() {
        return bufferLifeTime;
    }

    @Override
    public void setLifeTime(long lifeTimeMs) {
        // Also resizes the readTraffic window to the new lifetime.
        bufferLifeTime = lifeTimeMs;
        readTraffic.setSize(lifeTimeMs);
    }

    @Override
    public int getReadTraffic() {
        // The cast to int truncates the normalized sum.
        return (int) readTraffic.getNormalizedSum();
    }

    @Override
    public void setCapacity(int capacity) {
        // No immediate trim; the new capacity applies on the next add or onEndReading.
        bufferCapacity = capacity;
    }
    // BufferStatus part
    //**********************************************************************************

    @Override
    public String toString() {
        return "BC:{" + hashCode() + " " + state + " safePoint=" + Utils.getRawAndHumanDateTime(safePoint) +
            ", pauseTill=" + Utils.getRawAndHumanDateTime(pauseTill) + ", bufSize=" + buffer.size() + "}";
    }
}
