package com.syratec.cc.campaign.nlm.cm;

import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.util.Pair;
import com.syratec.util.LoggerDecorator;
import com.syratec.util.interfaces.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections.CollectionUtils;

/**
 * Keeps items by key and writes changed ones to the db in chunks on a background pool, evicting
 * items with no references and no pending changes. Shared state is guarded by lock; db writing by
 * dbLock.
 */
public final class CacheManager<K, T extends CacheItemImpl<K>> extends LoggerDecorator {

    private final HashMap<K, T> cache = new HashMap<K, T>();

    // the object responsible for synchronization(writing changes) of the cache candidates to the db
    private final CachedObjectsWriter<T> cacheObjectWriter;

    private final ScheduledThreadPool scheduledThreadPool;
    private final Lock lock;
    private final Lock dbLock;
    private final Condition cond;
    // the writer that purifies the cache (whith forseen write changes mechanizm)
    final CachePurifier cachePurifier;

    // if writing fails several times in a row then the CacheManager instance goes to error state,
    // and remains in this state till a reset is invoked.
    private Throwable errorCause = null;

    // the number of the cache items to be written as a chunk/package to db
    private final int writeChunkSize;


    // the time lag between removing the last cache item reference and an moment of starting of writing changes to db
    final long deleteActivationDelay;
    // the time lag befor repeating of the purifier task, if the last task failed
    private final long dbProblemsActivationDelay;
    /**
     * Each entry runs once none of its keys remain in the cache.
     */
    private final LinkedList<Pair<Set<K>, Runnable>> onRemoveTasks;

    private static final int DEF_WRITE_CHUNK_SIZE = 10;
    private static final long DEF_DELETE_ACTIVATION_DELAY = 1000; // one second
    private static final long DEF_DB_PROBLEMS_ACTIVATION_DELAY = 10000; //ten seconds

    // if number of delayed changes reaches values above the threshold
    // then will be done an attempt to acquire the dbLock lock forcibly (forceFlush= true)
    static final int FORCE_FLUSH_THRESHOLD = 1000;

    // min amount of time in msec between attempts to suspend the writing thread
    // will be increased to 1 sec for each 100 pending candidates
    private static final int MIN_HOLD_LOCK_TIMEOUT = 1000;

    // max amount of time in msec between attempts to suspend the writing thread
    private static final int MAX_HOLD_LOCK_TIMEOUT = 10000; // 10 sec

    // if actual number of variable changedCandidates reach the THRESHOLD, then writing thread will not be suspend
    // till end of writing
    private static final int UNINTERRUPTABLE_THRESHOLD = 1000;


    /**
     * State of one scheduled purifier run; flags are read and changed under lock.
     */
    private static class CachePurifierTask {

        private final TaskScheduler.ScheduledFuture task;

        // can be set to true when some task are completed and new tasks are added to the candidate list
        // if true writing will be done forcibly (dbLock.lock())
        private boolean forceFlush;

        private boolean canceled;

        // the task is finished and can be deleted without failure. isn't equivalent isStarted()
        private boolean done;
        private boolean started;

        // if true the writing task can be suspended to let another thread acquire the dbLock
        private boolean interruptable;

        CachePurifierTask(TaskScheduler.ScheduledFuture scheduledTask, boolean forceFlush, boolean interruptable){
            this.task = scheduledTask;
            this.forceFlush = forceFlush;
            this.canceled = false;
            this.done = false;
            this.interruptable = interruptable;
        }

        void cancel(){
            this.canceled = true;
            task.cancel();
        }

        void done(){
            this.done = true;
        }

        boolean isCanceled(){
            return canceled;
        }

        boolean isDone(){
            return done;
        }

        /**
         * An inactive task may be replaced by a newly scheduled one.
         */
        boolean isInactive(){
            return canceled || done;
        }

        void started(){
            this.started = true;
        }

        boolean isStarted(){
            return started;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CachePurifierTask [");
            builder.append(hashCode());
            builder.append(" canceled=");
            builder.append(canceled);
            builder.append(", done=");
            builder.append(done);
            builder.append(", forceFlush=");
            builder.append(forceFlush);
            builder.append(", interruptable=");
            builder.append(interruptable);
            builder.append(", started=");
            builder.append(started);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * class to clear and purify the cache.
     * There is a special collection inotrested candidates to purify. It keeps unchanged candidates too.
     * Any cache candidate will be added to the collection, when a new cache item is created
     * and will be removed:
     *  - if an cache item is not change and there is no another references (refs =0).
     */
    class CachePurifier implements Runnable {

        // objects to be written to db or removed from the cache
        // if the changed state of a candidate is switched then "onChanged(T cacheItem)" should be invoked
        private final Set<T> candidates;

        private CachePurifierTask scheduledTask = null;

        // the chunk(package) objects which will be written to db in the next transaction
        private final List<T> dataToWrite = new ArrayList<T>();

        private int continiousErrorsCount = 0;

        /**
         * Wait tickets: a waiter takes the next awaitConsumers value and sleeps until
         * signalledConsumers equals it, which guards against spurious wakeups.
         */
        private long awaitConsumers = Long.MIN_VALUE;
        private long signalledConsumers = awaitConsumers;

        //contains number of changed candidates
        //used to indicate if uncommited changes reaches threshold and make force writing
        private int changedCandidates = 0;

        /**
         * With a comparator candidates are written in its order; otherwise order is unspecified.
         */
        private CachePurifier(Comparator<T> writingOrderComparator) {
            candidates = writingOrderComparator != null
                    ? new TreeSet<T>(writingOrderComparator)
                    : new HashSet<T>();
        }

        /**
         * Builds the next chunk of at most writeChunkSize changed items, evicting unchanged
         * candidates on the way. Returns null and marks the task done when nothing changed is
         * left.
         */
        private CachedObjectsWriter.Executor prepareData(CachePurifierTask currentTask) {
            lock.lock();
            try {
                dataToWrite.clear();
                for (Iterator<T> it = candidates.iterator(); it.hasNext() && dataToWrite.size() < CacheManager.this.writeChunkSize; ) {
                    T ci = it.next();
                    if (ci.isChanged()) {
                        dataToWrite.add(ci);
                    } else {
                        // non changed cacheItem)
                        it.remove();
                        // remove from cache if allowed
                        removeFromCacheIfAllowed(ci);
                    }
                }
                if (dataToWrite.size() == 0) {
                    currentTask.done();
                    return null;
                }
                return cacheObjectWriter.getExecutor(dataToWrite);
            } finally {
                // When the task finishes here every waiting flusher is released.
                if (currentTask.isDone()) {
                    signalledConsumers = awaitConsumers;
                    cond.signalAll();
                }
                lock.unlock();
            }
        }

        /**
         * Written items are evicted if they have no references left; the error streak is reset.
         */
        private void onDataWritten() {
            lock.lock();
            try {
                trace("On data written ", this);
                for (T co : dataToWrite) {
                    removeFromCacheIfAllowed(co);
                }
                //clear the written chunk
                dataToWrite.clear();
                continiousErrorsCount = 0;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Five failures in a row put the manager into error state and wake waiters; fewer
         * reschedule after dbProblemsActivationDelay, or at once if forced.
         */
        private void onWritingFailed(CachePurifierTask currentTask, Throwable error) {
            lock.lock();
            try {

                currentTask.done();
                CachePurifierTask canceled = cancelIfScheduled();

                dataToWrite.clear();
                continiousErrorsCount++;
                if(continiousErrorsCount >= 5){
                    setError(error);
                    signalledConsumers = awaitConsumers;
                    cond.signalAll();
                }else {
                    
                    // Flags of a cancelled pending task are merged so its force request is not
                    // lost.
                    boolean forceFlush = currentTask.forceFlush || (canceled != null && canceled.forceFlush);
                    boolean interruptable = currentTask.interruptable && (canceled == null || canceled.interruptable);

                    long activationDelay = forceFlush
                            ? 0
                            : CacheManager.this.dbProblemsActivationDelay;

                    // A forced retry is left to wake waiters itself; otherwise they are woken now.
                    boolean isScheduled = activate(activationDelay, forceFlush, interruptable);
                    // if has not been scheduled and has been waiting consumers then signal
                    // or if has been scheduled new task and it is just "delay starting" then signal
                    if (!isScheduled || !forceFlush) {
                        signalledConsumers = awaitConsumers;
                        cond.signalAll();
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * dbLock was busy: rescheduled after deleteActivationDelay, or immediately when forced.
         */
        private void onWritingSkipped(CachePurifierTask currentTask) {
            lock.lock();
            try {
                debug("Writing is skipped ", currentTask);

                currentTask.done();
                CachePurifierTask canceled = cancelIfScheduled();

                dataToWrite.clear();

                boolean forceFlush = currentTask.forceFlush || (canceled != null && canceled.forceFlush);
                boolean interruptable = currentTask.interruptable && (canceled == null || canceled.interruptable);

                long activationDelay = forceFlush
                        ? 0
                        : CacheManager.this.deleteActivationDelay;

                boolean isScheduled = activate(activationDelay, forceFlush, interruptable);

                // if has not been scheduled and has been waiting consumers then signal
                // or if has been scheduled new task and it is just "delay starting" then signal
                if(!isScheduled || !forceFlush){
                    signalledConsumers = awaitConsumers;
                    cond.signalAll();
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Add the candidate to the cache purifier.
         * @param cacheItem
         * @param activationTimeout the time-lag(delay) - time to wait for starting of purifier
         * will be activate() inside
         */
        void add(T cacheItem, long activationTimeout) {
            // Counted only when newly added, so a repeated add does not inflate changedCandidates.
            if(candidates.add(cacheItem) && cacheItem.isChanged()){
                incChangedCandidates();
            }
            activate(activationTimeout, false, true);
        }

        void remove(T cacheItem) {
            if(candidates.remove(cacheItem) && cacheItem.isChanged()){
                decChangedCandidates();
            }
            validateChangedCandidatesAmount();
            // With no candidates left a pending run has nothing to do.
            if (candidates.size() == 0) {
                cancelIfScheduled();
            }
        }

        void onChanged(T cacheItem) {
            if(candidates.contains(cacheItem)){
                if(cacheItem.isChanged()){
                    incChangedCandidates();
                }else{
                    decChangedCandidates();
                }
            }
        }

        private void incChangedCandidates(){
            changedCandidates++;
            validateChangedCandidatesAmount();
        }

        private void decChangedCandidates(){
            changedCandidates--;
            validateChangedCandidatesAmount();
        }

        /**
         * Clamps the counter to 0..candidates size and logs if it drifts.
         */
        private void validateChangedCandidatesAmount(){
            int totalCandidates = candidates.size();
            if(changedCandidates < 0){
                error("Negative amount of changedCandidates: ", this.toString());
                changedCandidates = 0;
            }else if(changedCandidates > totalCandidates){
                error("Overfull amount of changedCandidates: ", this.toString());
                changedCandidates = totalCandidates;
            }
        }

        /**
         * Only a task not yet started and still removable from the pool is cancelled; it is
         * returned so its flags can be merged.
         */
        private CachePurifierTask cancelIfScheduled(){
            if(scheduledTask != null
                    && !scheduledTask.isStarted()
                    && scheduledThreadPool.remove(scheduledTask.task)){

                scheduledTask.cancel();
                debug("Cancel scheduled task ", this, scheduledTask);
                return scheduledTask;
            }
            return null;
        }

        private void resetTask(){
            if(scheduledTask != null
                    && !scheduledTask.isInactive()){
                debug("Cancel and reset task ", this, scheduledTask);
                scheduledTask.cancel();
                scheduledTask = null;
            }
        }

        /**
         * Drops all pending writes and wakes every waiter.
         */
        private void reset() {
            resetTask();
            signalledConsumers = awaitConsumers;
            cond.signalAll();
            candidates.clear();
            changedCandidates = 0;
            dataToWrite.clear();
            continiousErrorsCount = 0;
        }

        /**
         * Schedule a task without any delay. Need cancel currently scheduled task,
         * if necessary.
         * @param force if true then the writing lock is acquired forcibly
         * @param sync if true the current thread is waiting before the task will complete immediately
         */
        private void activateNow(boolean force, boolean sync, boolean interruptable) {
            try {
                cancelIfScheduled();
                boolean isScheduled = activate(0, force, interruptable);
                if (sync && isScheduled) {
                    Assert.assertTrue(scheduledTask != null);
                    Assert.assertFalse(scheduledTask.isInactive());
                    trace("Waiting for task ", scheduledTask);
                    do {
                        // Ticket counter wraps from MAX_VALUE to MIN_VALUE instead of overflowing.
                        awaitConsumers = awaitConsumers == Long.MAX_VALUE ? Long.MIN_VALUE : awaitConsumers + 1;
                        // await releases lock, so the purifier can take it and signal.
                        cond.await();
                    } while (signalledConsumers != awaitConsumers);
                }
                trace("activateNow(): done");
            } catch (InterruptedException ie) {
                warn("The thread was interrupted in activateNow()");
            }
        }

        /**
         * Schedule a task.
         * @param delayMs - time lag (ms).
         * @param forceFlush if true will try to acquire writing lock forcibly, by other words will wait if other thread work
         * @param interruptable if false, writing must complete till end, even there is one or more requests to suspend writing work
         * @return true if was schedule
         */
        private boolean activate(long delayMs, boolean forceFlush, boolean interruptable) {
            // Nothing is scheduled when there are no candidates; a live task absorbs the request
            // with merged flags instead of a second task.
            if (candidates.size() > 0) {
                if (scheduledTask == null || scheduledTask.isInactive()) {
                    scheduledTask = new CachePurifierTask( scheduledThreadPool.schedule(this, delayMs, TimeUnit.MILLISECONDS), forceFlush, interruptable);

                    if(!scheduledTask.forceFlush){
                        scheduledTask.forceFlush = isForceFlushThresholdReached();
                    }

                    if(isDebugEnabled()){
                        debug("Schedule on ", Utils.getHumanTime(System.currentTimeMillis() + delayMs), this, scheduledTask);
                    }
                } else {
                    //set to true if current value or (|) new forseFlush is true
                    scheduledTask.interruptable &= interruptable;
                    scheduledTask.forceFlush |= forceFlush;

                    if(!scheduledTask.forceFlush){
                        scheduledTask.forceFlush = isForceFlushThresholdReached();
                    }

                    trace("Already scheduled ", this, scheduledTask);
                }
                return true;
            }
            return false;
        }

        private boolean isForceFlushThresholdReached(){
            // More than 1000 pending changed items force waiting on dbLock.
            return changedCandidates > FORCE_FLUSH_THRESHOLD;
        }

        int getTotalCandidatesForWriting() {
            lock.lock();
            try {
                return changedCandidates;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Called by the scheduled thread pool.
         * The container for the background task, which writies changed candidates to db.
         */
        @Override
        public void run() {
            CachePurifierTask currentTask;
            boolean forceLock;

            /*
             * Check that the currentTask is still valid.
             * I.e. in scheduledTask there is the currentTask
             */
            lock.lock();
            try {
                currentTask = scheduledTask;
                if (currentTask == null || currentTask.isCanceled()) {
                    debug("Task is invalid ", currentTask);
                    return;
                }
                currentTask.started();

                if(!currentTask.forceFlush){
                    currentTask.forceFlush = isForceFlushThresholdReached();
                }
                forceLock = currentTask.forceFlush;
            } finally {
                lock.unlock();
            }

            boolean lockAccrued;
            // forcibly accruing lock or just lock or give up (tryLock)
            if (forceLock) {
                debug("Try to acquire lock forcibly ", currentTask);
                // A forced run waits for dbLock; otherwise the run gives up and reschedules if it
                // is busy.
                dbLock.lock();
                lockAccrued = true;
            }
            else {
                lockAccrued = dbLock.tryLock();
            }

            if (lockAccrued) {
                try {

                    long holdLockTimeout = MIN_HOLD_LOCK_TIMEOUT;
                    // current purifier take lock. Need remember time
                    long lockAccruedTime = System.currentTimeMillis();

                    debug("Starting write data ", currentTask);
                    for (CachedObjectsWriter.Executor executor = prepareData(currentTask);
                         executor != null;
                         executor = prepareData(currentTask)) {
                        try {

                            executor.write();

                            onDataWritten();

                            // If this task uninterruptable then it must be completed by forcible
                            // otherwise another thread force suspend this task
                            if (currentTask.interruptable) {
                                /*
                                 * release the dbLock for a moment and let another thread
                                 * to aquire it
                                 */
                                long currentTime = System.currentTimeMillis();
                                // Lock is held at least holdLockTimeout before yielding. Example:
                                // 350 pending gives coef 3 and a 3000 ms hold; 1000 or more
                                // pending sets 10000 ms.
                                if ((currentTime - lockAccruedTime) >= holdLockTimeout) {
                                    int totalCount = getTotalCandidatesForWriting();

                                    int coef = totalCount / 100;
                                    // holdLockTimeout grows by 1 sec for each 100 pending candidates
                                    long newHoldLockTimeout = Math.max(MIN_HOLD_LOCK_TIMEOUT, MIN_HOLD_LOCK_TIMEOUT * coef);

                                    if (totalCount >= UNINTERRUPTABLE_THRESHOLD) {
                                        //set max hold timout for last writings
                                        if (holdLockTimeout != MAX_HOLD_LOCK_TIMEOUT) {
                                            holdLockTimeout = MAX_HOLD_LOCK_TIMEOUT;
                                            debug("UNINTERRUPTABLE_THRESHOLD is reached, set holdLockTimeout to max value");
                                        }
                                    } else if (holdLockTimeout < newHoldLockTimeout) {
                                        holdLockTimeout = newHoldLockTimeout;
                                        debug("Increase holdLockTimeout to ", holdLockTimeout);
                                    } else {
                                        // Only this branch yields dbLock; when the timeout has
                                        // just grown the run keeps writing.
                                        if (holdLockTimeout != newHoldLockTimeout) {
                                            holdLockTimeout = newHoldLockTimeout;
                                            debug("Decrease holdLockTimeout to ", holdLockTimeout);
                                        }
                                        dbLock.unlock();
                                        debug("Suspend write data ", currentTask, ". Lock was held ", currentTime - lockAccruedTime, " ms");
                                        Thread.yield();
                                        dbLock.lock();
                                        debug("Resume write data ", currentTask);
                                        lockAccruedTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        } catch (WritingCachedObjectsException we) {
                            warn("Exception when write operation ", we.toString(),(we.getCause() != null) ? we.getCause().toString() : null);
                            onWritingFailed(currentTask, we);
                            // Failure handling already rescheduled; the finally block still wakes
                            // waiters and releases dbLock.
                            return;
                        }
                    }
                } catch (Throwable error) {
                    error("Something wrong happens while writing data to db ", error);
                    onWritingFailed(currentTask, error);
                } finally {
                    // wake up the awaiting threads
                    try {
                        lock.lock();
                        try {
                            // Waiters are woken only when no follow-up task is pending; otherwise
                            // that task signals them.
                            if (signalledConsumers != awaitConsumers) {
                                if (scheduledTask == null || scheduledTask.isInactive()) {
                                    // if no new scheduled task(it is delay starting)
                                    signalledConsumers = awaitConsumers;
                                    cond.signalAll();
                                    trace("we have awaiting consumers and have no scheduled task");
                                } else {
                                    trace("new task was scheduled");
                                }
                            }
                        } finally {
                            lock.unlock();
                        }
                    } finally {
                        // should be released anyway
                        dbLock.unlock();
                        debug("Finish write data");
                    }
                }
            } else {
                onWritingSkipped(currentTask);
            }
        }

        @Override
        public String toString() {
            return "CachePurifier{" +
                    "isSheduled=" + (scheduledTask != null) +
                    ", writing=" + dataToWrite.size() +
                    ", candidates=" + candidates.size() +
                    ", changedCandidates=" + changedCandidates +
                    "}";
        }
    }

    public CacheManager(CachedObjectsWriter<T> dbWriter,
            Comparator<T> writingOrderComparator, ScheduledThreadPool scheduledThreadPool,
            Lock lock, Lock dbLock, Logger logger) {
        this(dbWriter, writingOrderComparator, scheduledThreadPool,
                lock, dbLock, logger, DEF_WRITE_CHUNK_SIZE,
                DEF_DELETE_ACTIVATION_DELAY, DEF_DB_PROBLEMS_ACTIVATION_DELAY);
    }

    public CacheManager(CachedObjectsWriter<T> dbWriter,
            Comparator<T> writingOrderComparator, ScheduledThreadPool scheduledThreadPool,
            Lock lock, Lock dbLock, Logger logger, int writeChunkSize,
            long deleteActivationDelay, long dbProblemsActivationDelay) {
        this.cachePurifier = new CachePurifier(writingOrderComparator);
        this.cacheObjectWriter = dbWriter;
        this.scheduledThreadPool = scheduledThreadPool;
        this.lock = lock;
        this.dbLock = dbLock;
        this.cond = this.lock.newCondition();
        this.writeChunkSize = writeChunkSize;
        this.deleteActivationDelay = deleteActivationDelay;
        this.dbProblemsActivationDelay = dbProblemsActivationDelay;
        this.onRemoveTasks = new LinkedList<Pair<Set<K>, Runnable>>();
        setLogger(logger);
        info(this,"new instance is created.");
    }

    /*
     * the item is removed only if it has no references, no unwritten changes and was not removed yet
     */
    private void removeFromCacheIfAllowed(T t) {
        // All three checks keep referenced, unwritten or already removed items from being evicted
        // twice or early.
        if (t.references == 0 && !t.isChanged() && !t.removed) {
            cache.remove(t.getKey());
            trace("removeFromCacheIfAllowed(): ", t);
            t.removed = true;
            onRemoveCacheItem();
        }
    }

    private void setError(Throwable error) {
        // Only the first error is kept until reset.
        errorCause = (errorCause == null ? error : errorCause);
    }

    private void check() {
        if (errorCause != null) {
            // Every access fails once in error state until reset() is called.
            Assert.fail("Unavailable ", errorCause);
        }
    }

    public T get(K key){
        check();
        return cache.get(key);
    }

    /**
     * Key must be new and the item fresh with zero references; it becomes a candidate so it is
     * evicted if never referenced.
     */
    void put(CacheItemImpl<K> t) {
        check();
        Assert.assertFalse(t.removed);
        Assert.assertTrue(t.references == 0);
        Assert.assertTrue(get(t.getKey())==null);

        cache.put(t.getKey(), (T) t);
        cachePurifier.add((T) t, deleteActivationDelay);
        trace("New element is added to cache {", t.hashCode(), " key=", t.getKey(), "}");
    }

    public int size() {
        return cache.size();
    }

    public long getDeleteActivationDelay() {
        return deleteActivationDelay;
    }

    public long getDbProblemsActivationDelay() {
        return dbProblemsActivationDelay;
    }

    /**
     * Marks every changed item for writing, then runs the purifier at once.
     */
    private void flush(boolean force, boolean sync, boolean interruptable) {
        trace("flush records");
        for (T t : cache.values()) {
            t.sync();
        }
        cachePurifier.activateNow(force, sync, interruptable);
    }

    public void flush(boolean force){
        flush(force, true, true);
    }

    public void flush() {
        // Blocking forced flush that is never suspended for other dbLock users.
        flush(true, true, false);
    }

    public void asyncFlush() {
        flush(true, false, false);
    }

    public void reset() {
        info(this,"resetting...");
        cachePurifier.reset();
        errorCause =  null;
        // Keys copied first because entries are removed while iterating.
        List<K> list = new ArrayList<K>(cache.keySet());
        for(K k: list){
            T t = cache.remove(k);
            trace("Removing ", t);
            t.removed = true;
            onRemoveCacheItem();
        }
        info(this,"Done.");
    }

    public boolean isErroneous() {
        return errorCause != null;
    }

    public Throwable getErrorCause() {
        return errorCause;
    }

    public Set<T> getCandidatesForFlush(){
        return cachePurifier.candidates;
    }

    @Override
    public String toString() {
        return "CacheManager{" +
                (errorCause != null ? "ERROR state caused by " + errorCause : "NORMAL") +
                cachePurifier +
                ", cache size=" + cache.size() + "}";
    }

    public void registerOnRemoveTask(Collection<K> crmIds, Runnable task){
        lock.lock();
        try {
            // Keys copied so later changes to the caller's collection have no effect.
            onRemoveTasks.add(new Pair<Set<K>,  Runnable>(new HashSet<K>(crmIds), task));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs each registered task once none of its keys remain and drops it; a task with no keys
     * runs on the next removal.
     */
    private void onRemoveCacheItem(){
        if(!onRemoveTasks.isEmpty()){
            Iterator<Pair<Set<K>, Runnable>> iterator = onRemoveTasks.iterator();
            while(iterator.hasNext()){
                Pair<Set<K>, Runnable> task = iterator.next();
                if(!CollectionUtils.containsAny(cache.keySet(), task.getA())){
                    iterator.remove();
                    task.getB().run();
                }
            }
        }
    }
}
