/*
 * Base for record queues that serve one or more campaign lists: a background task reads records
 * from the database, validates them and hands them to a BufferController, and callers pull them
 * back out with get or check. onStartReadingProcess schedules run() on the executor once, and run
 * keeps looping while the buffer controller stays in READING. Each pass takes a DbExecutor from
 * the subclass under lock, flushes the cache manager and executes the query under dbLock, and
 * results come back through onRead and onEndReading. Buffer state changes arrive in onStateChanged
 * and go to a QueueStateNotifier, where a recorded error outranks the normal and pause states. The
 * shared lock guards the charged flag, the error cause, the cache flush and list removal.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignListStateMgr;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.ObservableProperty;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbResultNlmRecordReceiver;
import com.syratec.util.BasicLogger;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

public abstract class MultiListQueue extends BasicLogger
    implements CampaignListOrientedQueue<NlmRecord>, DbResultNlmRecordReceiver, Runnable, BufferController.BufferControllerListener
{

    /**
     * Passed to addVirtualListInfo for every list a new record is registered under, so the record
     * carries the kind of queue that referenced it.
     */
    public enum MultiListQueueType {
        ASAP, REDIAL, NORMAL;
    }

    /**
     * Each setter stores its argument unchanged and returns the builder; a subclass's build()
     * passes the collected fields to its own constructor, and any field never set stays null.
     */
    public static abstract class Builder<T extends MultiListQueue> {
        protected Logger logger;
        protected RecordsBuffer.Builder bufferBuilder;
        protected Comparator<NlmRecord> dbLevelComparator;
        protected MultiListQueueType type;
        protected List<CampaignListState> listOfLists;
        protected Lock lock;
        protected Lock dbLock;
        protected Executor executor;
        protected CurrentTimeProvider timeProvider;
        protected DbAccessor dbAccessor;
        protected RecordStateController recordController;
        protected CacheManager<Long, NlmRecord> cm;
        protected QueueStateOwner qso;
        protected Predicate<Long> isActiveRecord;

        public Builder<T> logger(Logger logger){
            this.logger = logger;
            return this;
        }

        public Builder<T> bufferBuilder(RecordsBuffer.Builder bufferBuilder){
            this.bufferBuilder = bufferBuilder;
            return this;
        }

        public Builder<T> dbLevelComparator(Comparator<NlmRecord> dbLevelComparator){
            this.dbLevelComparator = dbLevelComparator;
            return this;
        }

        public Builder<T> type(MultiListQueueType type){
            this.type = type;
            return this;
        }

        public Builder<T> listOfLists(List<CampaignListState> listOfLists){
            this.listOfLists = listOfLists;
            return this;
        }

        public Builder<T> lock(Lock lock){
            this.lock = lock;
            return this;
        }

        public Builder<T> dbLock(Lock dbLock){
            this.dbLock = dbLock;
            return this;
        }

        public Builder<T> executor(Executor executor){
            this.executor = executor;
            return this;
        }

        public Builder<T> timeProvider(CurrentTimeProvider timeProvider){
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder<T> dbAccessor(DbAccessor dbAccessor){
            this.dbAccessor = dbAccessor;
            return this;
        }

        public Builder<T> recordController(RecordStateController recordController){
            this.recordController = recordController;
            return this;
        }

        public Builder<T> cm(CacheManager<Long, NlmRecord> cm){
            this.cm = cm;
            return this;
        }

        public Builder<T> qso(QueueStateOwner qso){
            this.qso = qso;
            return this;
        }

        public Builder<T> isActiveRecord(Predicate<Long> isActiveRecord){
            this.isActiveRecord = isActiveRecord;
            return this;
        }

        public abstract T build();

    }

    /**
     * Created in the constructor with this queue as its listener, so buffer events call back into
     * the listener methods below.
     */
    protected final BufferController bufferCntrl;

    /**
     * Set only by onError after the read task fails; once non-null, every later non-destroyed
     * state is reported as an error, and no shown code clears it.
     */
    private Throwable errorCause = null;
    /**
     * True while a read task is scheduled or running; it stops onStartReadingProcess from
     * scheduling a second run, and checkCharged recomputes it from the buffer state on each loop
     * pass.
     */
    private boolean charged = false;
    /**
     * Starts as TRUE; its change listener forwards the new value to
     * qsNotifier.onEmptyStatusChanged.
     */
    private final ObservableProperty<Boolean> isEmptyStatus;
    private final QueueStateNotifier qsNotifier;
    /**
     * Cyclic mode is switched on only by setCyclic; cycleCount is then stamped onto each newly
     * added record.
     */
    private boolean isCyclic = false;
    private long cycleCount;
    /**
     * Stays null until setCyclic, and removeCampaignLists touches it only in cyclic mode.
     */
    private NlmRecordsByCycleComparator cycleComparator;
    private final Comparator<NlmRecord> dbLevelComparator;
    private final MultiListQueueType type;
    private final Predicate<Long> isActiveRecord;
    protected final Lock lock; // external lock should be used
    /**
     * Held only around DbExecutor.execute in run, so the query itself does not run while holding
     * lock.
     */
    private final Lock dbLock;
    private final Executor executor;

    protected final CacheManager<Long, NlmRecord> cm; // might be null
    protected final CurrentTimeProvider timeProvider;
    protected final DbAccessor dbAccessor;

    protected final List<CampaignListState> lists;
    /**
     * Latest start time given to onStartReadingProcess; subclasses read it in getDbExecutor when
     * building the next query.
     */
    protected long requestTime;


    abstract protected DbExecutor getDbExecutor() throws IOException;

    /**
     * Calls the subclass factory while holding lock, so it reads lists and requestTime without
     * racing removeCampaignLists.
     */
    protected DbExecutor getDbExecutorWild() throws IOException {
        lock.lock();
        try{
            return getDbExecutor();
        }finally {
            lock.unlock();
        }
    }

    /**
     * Flushes the cache manager under lock before each query; with no cache manager it does
     * nothing.
     */
    private void syncBeforeRead()
    {

        if (cm == null)
            return;

        lock.lock();
        try{
            cm.flush(false);
        }finally {
            lock.unlock();
        }

    }
    /**
     * DESTROYED is checked first, so the in-flight query is cancelled even after an error.
     * Otherwise a recorded error wins over NORMAL and PAUSE, and any other state, such as READING,
     * sends no notification.
     */
    @Override
    public final void onStateChanged(BufferController.State state, long pauseTill) {
        if (state == BufferController.State.DESTROYED){
            qsNotifier.onDestroy();
            cancelCurrentDbExecutor();
        }else
            if (errorCause != null)
                qsNotifier.onError();
            else if (state == BufferController.State.NORMAL)
                qsNotifier.onNormal();
            else if (state == BufferController.State.PAUSE)
                qsNotifier.onSleeping(pauseTill);

    }

    @Override
    public void onQueueEmptyStatusChanged(boolean isEmpty) {
        isEmptyStatus.set(isEmpty);
    }

    /**
     * Only the first call while no read task is charged schedules run; requestTime is updated on
     * every call. For example, calls with 100 and then 200 during one run give a single task, and
     * its next query uses 200.
     */
    @Override
    public void onStartReadingProcess(long startTime) {
        if (!charged){
            executor.execute(this);
            charged = true;
        }
        requestTime = startTime;
    }

    /**
     * Registers the record under every list of this queue. In cyclic mode each entry gets the
     * current cycle number and the record's cycle number is set for all the lists; otherwise cycle
     * 0 and false are used. The warning fires when no addVirtualListInfo call returned true.
     */
    @Override
    public void onNewRecordAdded(NlmRecord record, long time) {
        boolean queueContainsRecord = false;
        if (isCyclic()){
            List<Long> listIds = new ArrayList<>(lists.size());
            for (CampaignListState list : lists) {
                queueContainsRecord |= record.addVirtualListInfo(list.getListId(), time, getCycle(), true, type);
                listIds.add(list.getListId());
            }
            record.setCycleNumber(listIds, getCycle());
        }
        else{
            for (CampaignListState list : lists) {
                queueContainsRecord |= record.addVirtualListInfo(list.getListId(), time, 0L, false, type);
            }
        }

        if (! queueContainsRecord)
            warn("Record was added to queue but it does not contain references on any queue's list!!! :" + record);
    }

    /**
     * The list is stored by reference, so removeCampaignLists changes the caller's list. The
     * buffer controller is created last, after the notifier and empty-status property it can reach
     * through this queue are already set.
     */
    protected MultiListQueue(Logger logger, RecordsBuffer.Builder bufferBuilder,
                             Comparator<NlmRecord> dbLevelComparator, MultiListQueueType type,
                             List<CampaignListState> listOfLists, Lock lock, Lock dbLock, Executor executor, CurrentTimeProvider timeProvider,
                             DbAccessor dbAccessor, RecordStateController recordController,
                             CacheManager<Long, NlmRecord> cm,
                             QueueStateOwner qso, Predicate<Long> isActiveRecord) {
        this.dbLevelComparator =  dbLevelComparator;
        this.type = type;
        this.lists = listOfLists;
        this.lock = lock;
        this.dbLock = dbLock;
        this.executor = executor;
        this.timeProvider = timeProvider;
        this.dbAccessor = dbAccessor;
        this.cm = cm;
        this.qsNotifier = new QueueStateNotifier(this, qso);
        this.isEmptyStatus = new ObservableProperty<>(
                (emptyStatus, r) -> this.qsNotifier.onEmptyStatusChanged(emptyStatus),
                Boolean.TRUE
        );
        this.isActiveRecord = isActiveRecord;
        setLogger(logger.getLogger());
        bufferCntrl = new BufferController(bufferBuilder, recordController, this);
    }

    /**
     * Passes the renamed logger on to the buffer controller so both log under the same
     * sub-component name.
     */
    @Override
    public void setSubCompName(String name) {
        super.setSubCompName(name);
        bufferCntrl.setLogger(getLogger());
    }

    /**
     * Stores the cause under lock, then replays the current buffer state so the notifier now
     * reports an error, unless the buffer is destroyed.
     */
    private void onError(Throwable t) {
        lock.lock();
        try{
            errorCause = t;
            onStateChanged(bufferCntrl.getState(), bufferCntrl.pauseTill());
        }finally {
            lock.unlock();
        }

    }

    /**
     * Recomputes charged from the buffer state. When the buffer leaves READING the read loop ends,
     * and charged is left false so the next onStartReadingProcess schedules a fresh run.
     */
    private boolean checkCharged() {
        lock.lock();
        try{
            charged =  bufferCntrl.getState().equals(BufferController.State.READING);
            return charged;
        }finally {
            lock.unlock();
        }
    }

    /**
     * With poolRecord true the record is taken for dialing, and each list is offered a commit
     * proposal until the first one accepts. With poolRecord false only the buffer lookup runs.
     */
    protected NlmRecord get(long checkTime, boolean poolRecord) {
        NlmRecord result = bufferCntrl.get(checkTime, poolRecord);
        if (poolRecord && result != null) { //Check either record should not appear in the queue again
            for (CampaignListState list : lists) {
                if (result.proposeForCommitVirtualListInfo(list.getListId())) // record has all info about its appearance
                    break;
            }
        }
        return result;
    }

    /**
     * Overridable hook that decides whether a record read from the database may enter the buffer;
     * by default the buffer controller decides.
     */
    protected boolean validateOnRead(long checkTime, NlmRecord record, Predicate<Long> isActiveRecord) {
        return bufferCntrl.validateOnRead(checkTime, record, isActiveRecord);
    }

    /**
     * A record read from the database is dropped when the queue is destroyed or fails validation.
     */
    public final void onRead(long checkTime, NlmRecord record) {
        if (!isReceiverDestroyed() && validateOnRead(checkTime, record, isActiveRecord)) //Skip putting record to buffer
        {

            bufferCntrl.onRead(checkTime, record);
        }

    }

    public void onEndReading(long readTime) {
        if (!isReceiverDestroyed())
            bufferCntrl.onEndReading(readTime);
    }

    /**
     * Logs a trace each time it finds the queue destroyed, which happens on every result that
     * arrives after destroy.
     */
    @Override
    public final boolean isReceiverDestroyed() {
        boolean isQueueDestroyed = bufferCntrl.getState() == BufferController.State.DESTROYED;
        if (isQueueDestroyed){
            trace("Skip read result, the instance is destroyed.");
        }
        return isQueueDestroyed;
    }

    @Override
    public Comparator<NlmRecord> getResultComparator() {
        return dbLevelComparator;
    }

    /**
     * Makes up to three attempts: an SQLException retries the outer loop, any other Throwable
     * stops at once, and a normal loop exit returns with no error. For example, three
     * SQLExceptions in a row use up maxAttempts, and the last one is logged and passed to onError.
     */
    public void run()
    {
        int maxAttempts = 3;
        Throwable error = null;

        while (maxAttempts-- > 0)
        {
            try {
                debug("Arriving the read thread ", this);

                while (checkCharged()){

                    try {

                        qsNotifier.onBeforeRunReadRecordsFromDb();
                        // Published before execution so a destroy arriving on another thread can
                        // cancel this executor through cancelCurrentDbExecutor.
                        currentDbExecutor = getDbExecutorWild();
                        syncBeforeRead();
                        // Checked again because the state may have changed while the executor was
                        // built and the cache flushed; a paused or destroyed buffer skips the
                        // query.
                        if ( bufferCntrl.getState() == BufferController.State.READING)
                        {
                            debug("Before reading ", this);

                            dbLock.lock();
                            try {
                                currentDbExecutor.execute();
                            } finally {
                                dbLock.unlock();
                            }
                            qsNotifier.onReadRecordsFromDb();
                        }

                    } finally {
                        // Cleared whether or not the query threw, so a later destroy never cancels
                        // an executor that has already finished.
                        currentDbExecutor = null;
                    }
                }

                debug("Before Leaving the read thread ", this);

                return;

            }
            catch (SQLException se)
            {
                // Only database errors are retried; error keeps the last one in case every attempt
                // fails.
                error = se;
            }
            catch (Throwable t) {
                error = t;
                break;
            }
        }

        error("Read thread is ended with error ", error);
        onError(error);
    }

    /**
     * Volatile because the read thread writes it and the destroying thread reads it.
     */
    private volatile DbExecutor currentDbExecutor;
    /**
     * Reads the field once into a local so the null check and cancel use the same object; a failed
     * cancel is logged and not rethrown.
     */
    private void cancelCurrentDbExecutor(){
        try {
            DbExecutor dbExecutor =  currentDbExecutor;
            if (dbExecutor != null)
                dbExecutor.cancel();
        } catch (Throwable t){
            error("Cancelation was failed ", this, t);
        }

    }

    public Throwable getErrorCause() {
        return errorCause;
    }

    public boolean isErroneous() {
        return errorCause != null;
    }

    @Override
    public boolean isSuspended() {
        return bufferCntrl.getState().equals(BufferController.State.PAUSE);
    }

    @Override
    public long getSuspendTill() {
        return bufferCntrl.pauseTill();
    }

    /**
     * Removes the given lists from the shared list under lock. In cyclic mode the cycle comparator
     * is re-pointed to the first remaining list, or 0 when none remain.
     */
    @Override
    public void removeCampaignLists(List<CampaignListState> campaignLists) {
        try{
            lock.lock();
            for (CampaignListState list : campaignLists) {
                lists.remove(list); //TODO remove record from queue?
            }
            if (isCyclic())
                cycleComparator.setListId(lists.size() > 0 ? lists.get(0).getListId() : 0L);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Loads each list's cycle time from the database and returns the smallest, raised to at least
     * 1000. For example, 500 and 3000 give 500, which is raised to 1000; an empty list leaves
     * Long.MAX_VALUE.
     */
    public static long loadListCycleTimesAndCalcQueueCycleTime(CampaignListStateMgr campaignListStateMgr,
                                                               List<CampaignListState> listOfLists){
        final long MIN_CYCLE_TIME = 1000;
        long cycleTime = Long.MAX_VALUE;

        campaignListStateMgr.loadCycleTimeFromDb(listOfLists);

        for (CampaignListState list : listOfLists){
            final long listCycleTime = list.getCycleTime();
            if (listCycleTime < cycleTime)
                cycleTime = listCycleTime;
        }

        if (cycleTime < MIN_CYCLE_TIME)
            cycleTime = MIN_CYCLE_TIME;

        return cycleTime;
    }

    protected boolean isCyclic(){
        return isCyclic;
    }

    protected void nextCycle(){
        cycleCount++;
    }

    protected long getCycle(){
        return cycleCount;
    }

    protected void initCycle(){
        cycleCount = 0;
    }

    /**
     * Turns on cyclic mode and adds a comparator ordering records by their cycle number on the
     * given list to the buffer's comparators.
     */
    protected void setCyclic(long listId){
        isCyclic = true;
        cycleComparator = new NlmRecordsByCycleComparator(listId);
        bufferCntrl.buffer.addComparator(cycleComparator, true);
    }

    @Override
    public String toString() {
        return bufferCntrl.toString();
    }

    public BufferStatus getBufferStatus() {
        return bufferCntrl;
    }

    /**
     * Stamps the record with the current time from the time provider when it enters the buffer.
     */
    @Override
    public final boolean add(NlmRecord value) {
        return bufferCntrl.add(timeProvider.currentTimeMillis(), value);
    }

    /**
     * Always false once the queue is destroyed; otherwise true if the record belongs to any list
     * of this queue.
     */
    @Override
    public boolean isAcceptable(NlmRecord value) {
        if (bufferCntrl.getState() != BufferController.State.DESTROYED){
            for (CampaignListState listState : lists) {
                if (value.isInTheList(listState.getListId())){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final NlmRecord get(long checkTime) {
        NlmRecord result = get(checkTime, true);
        if (result != null)
            info("Obtained record=" + result, " buffer.size()=", getSize());
        else
            info("Buffer does not have records for dial at the moment.");
        return result;
    }

    /**
     * Runs the same buffer lookup as get with poolRecord false, so nothing is proposed for commit
     * and nothing is logged.
     */
    @Override
    public final void check(long checkTime) {
        get(checkTime, false);
    }

    /**
     * decRefs runs only when the buffer actually held the record, so a record that was not there
     * keeps its reference count.
     */
    @Override
    public final boolean remove(NlmRecord record) {
        if (bufferCntrl.buffer.remove(record)){
            record.decRefs();
            return true;
        }
        return false;
    }

    @Override
    public void flush() {
        bufferCntrl.flush();
    }

    @Override
    public final int getSize() {
        return bufferCntrl.getSize();
    }

    /**
     * A paused, non-empty buffer counts as empty until checkForAwakening says it wakes at
     * checkTime. For example, size 5 while paused and not yet awake gives 0.
     */
    @Override
    public final int getNumAvailableRecords(long checkTime) {
        int size = getSize();
        if ( size > 0 && isSuspended())
            return bufferCntrl.checkForAwakening(checkTime) ? size : 0;
        return size;
    }

    @Override
    public final void destroy() {
        flush();
        bufferCntrl.destroy();
    }


}
