/*
 * Abstract base for a file-transfer task buffer: it keeps an in-memory FIFO of tasks paired with
 * priorities, refilled by the subclass's update(), which runs on the assistant's DBQuery pool
 * whenever needToUpdate() finds the cache expired or low. Consumers take tasks through
 * getTopTask(), which moves them into an executing map. Tasks report back as listeners, and
 * requeued tasks return to the queue with their stored priority. Change notifications to the
 * handler are coalesced and rate-limited through scheduled runnables. A ReentrantLock guards the
 * queue, set, counters and notify state, while the object's monitor guards the last-activity time
 * that mustDie() reads. An assistant must be set first, since updates, notifications and task
 * callbacks all schedule work through it.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.TaskBufferListener;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.FileUtils;
import com.syratec.util.Pair;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

/**
 * a core for tasks buffer without need changes concerning influencing elements
 * <p/>
 * implements partially FTTaskBuffer
 */
public abstract class FTTaskBufferCommonImpl implements FTTaskBuffer, FTTaskListener {
    private static final Logger LOG = Logger.getLogger(FTTaskBufferCommonImpl.class);

    /**
     * this option determines weather thread pool size is to be checked before updating the cache
     */
    public static final String CHECK_POOL_SIZE_PROPERTY =
            "com.syratec.inf.fileTransfer.core.FTTaskBufferCommonImpl.checkPoolSize";
    public static final boolean CHECK_POOL_SIZE_DEFAULT = false;
    /**
     * Read once at class load, so changing the system property later has no effect.
     */
    private static final boolean CHECK_POOL_SIZE =
            PropUtil.getSystemPropertyBoolean(CHECK_POOL_SIZE_PROPERTY, CHECK_POOL_SIZE_DEFAULT, LOG);

    private TaskBufferListener handler = null;

    /**
     * Minimum gap in milliseconds between the end of one handler notification and the start of the
     * next; a notification waits at most half of it for the handler.
     */
    public static int lazyNotifyDelay = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.lazyNotifyDelay",
            Integer.valueOf(2500));

    private static boolean dynamicLowWaterMark = PropUtil.getSystemPropertyBoolean("com.syratec.fileTransfer.buffers.dynamicLowWaterMark", true);

    /**
     * Threshold below which async update is triggered
     */
    protected static int lowWaterMark = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.buffers.lowWaterMark", Integer.valueOf(5));

    /**
     * this option determines weather update() is allowed to call itself recursively when the update was ended
     * as a follow up on a new caal for update
     */
    public static final String IS_UPDATE_RECURSION_ENABLED_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferCommonImpl.isUpdateRecusionEnabled";
    /**
     * Boolean.getBoolean yields true only when the property is set to "true", so recursion is off
     * by default.
     */
    private static final boolean isUpdateRecusionEnabled = Boolean.getBoolean(IS_UPDATE_RECURSION_ENABLED_PROPERTY);

    /**
     * Number of awaiting tasks known to the buffer, which can be larger than the number loaded
     * into the in-memory queue; a count above the queue size tells needToUpdate() that more tasks
     * remain to be fetched.
     */
    private int taskCount = 0;
    /**
     * Time in epoch milliseconds from which needToUpdate() forces a refill; the initial 0 makes
     * the first check request one.
     */
    private long invalidateMoment = 0;

    private Lock cacheLock = new ReentrantLock();

    /**
     * FIFO of loaded tasks in insertion order, so the head is whatever update() or a requeue added
     * first, not necessarily the highest priority.
     */
    private Queue<Pair<FTTask, Priority>> headOfAwaitingTasks = new LinkedList<Pair<FTTask, Priority>>();
    /**
     * Membership view of the queued tasks, used to refuse a second requeue of the same task and by
     * mustDie().
     */
    private Set<FTTask> awaitingTasks = new HashSet<FTTask>();

    private FTSwitch theSwitch = null;

    /**
     * Earliest time a scheduled notification should fire; pushed lazyNotifyDelay ahead both when a
     * notification starts and when it ends.
     */
    private long earliestPreferredNotifyMoment;

    /**
     * Counts failed or timed-out notifications; only used to thin out warnings.
     */
    private int notifyErrorCount = 0;
    private boolean notifyStarted = false;
    private boolean notifyAgain = false;
    private Future<?> scheduledNotify = null;

    private final Notifier notifierActual = new Notifier();
    private final NotifyListenersRunnable notifier = new NotifyListenersRunnable();

    /**
     * Incremented once per update that actually starts; shown only by logDebug().
     */
    private final AtomicInteger updateNumber = new AtomicInteger(0); //cnt of done updates.
    /**
     * Set by the update runnable through compareAndSet, so at most one update() body runs at a
     * time per buffer.
     */
    private final AtomicBoolean updateRunning = new AtomicBoolean(false);

    private final AtomicBoolean needToUpdateFlag = new AtomicBoolean(false);
    private final Logger logDebugLogger = Logger.getLogger(FTTaskBufferCommonImpl.class, "logDebug");
    /**
     * Holds the single pending delayed call to updateIfNeed(); access is also synchronized on this
     * reference.
     */
    private AtomicReference<ScheduledFuture<?>> postponedUpdateTask = new AtomicReference<ScheduledFuture<?>>();

    /**
     * Rejections counted since the last update started; each update moves the value into
     * numberOfPreviousRejected and resets it to 0.
     */
    private AtomicInteger numberOfRejected = new AtomicInteger(0);
    private int numberOfPreviousRejected = 0;

    protected void postponeUpdate(long delayInMillseconds) {
        synchronized (postponedUpdateTask) {
            ScheduledFuture<?> existingTimer = postponedUpdateTask.get();
            if (existingTimer != null) {
                // A timer that fires sooner than requested is kept, so repeated calls can only
                // bring the update earlier, never later.
                if (existingTimer.getDelay(TimeUnit.MILLISECONDS) < delayInMillseconds) {
                    // timer is close enough - nothing to do 
                    getLogger().trace("the existing timer arise ealier: " + existingTimer.getDelay(TimeUnit.MILLISECONDS) + " ms");
                    return;
                }
                // replace the timer in order to call updateIfNeed earlier
                getLogger().debug("replacing existing timer");
                // Cancelled without interrupting, in case its run has already begun.
                existingTimer.cancel(false);
            }
            postponedUpdateTask.set(assistant.schedule(new Runnable() {
                public void run() {
                    lock();
                    try {
                        synchronized (postponedUpdateTask) {
                            // The reference is cleared before updateIfNeed() runs, because
                            // needToUpdate() returns false while a postponed task is due within
                            // MAX_NFS_DELAY.
                            postponedUpdateTask.set(null);
                        }
                    } finally {
                        unlock();
                    }
                    updateIfNeed();
                }
            }, delayInMillseconds, TimeUnit.MILLISECONDS));
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("set timer to " + delayInMillseconds + "ms");
            }
        }
    }

    protected void incrementRejected() {
        numberOfRejected.incrementAndGet();
    }

    /**
     * raises 'limit' by the number of tasks rejected before the last update, but at most to four times 'limit'
     */
    protected int getAppliedLimit(int limit) {
        // For limit 10 and 7 earlier rejections this gives min(40, 17) = 17; with 60 rejections it
        // gives min(40, 70) = 40.
        return Math.min(limit * 4, limit + numberOfPreviousRejected);
    }

    protected boolean isEnabled() {
        // With no switch the buffer counts as enabled.
        if (theSwitch == null)
            return true;
        return theSwitch.isTransferEnabled();
    }

    /**
     * collection of currently running tasks
     * contains FTTasks as keys with their Priorities as values
     */
    private Map<FTTask, Priority> executingTasks = Collections.synchronizedMap(new HashMap<FTTask, Priority>());

    private FTAssistant assistant = null;

    public FTAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(FTAssistant assistant) {
        this.assistant = assistant;
    }

    protected abstract Logger getLogger();

    public void setHandler(TaskBufferListener handler) {
        this.handler = handler;
    }

    public TaskBufferListener getHandler() {
        return this.handler;
    }

    public void setSwitch(FTSwitch theSwitch) {
        // Re-setting the same switch is a no-op, which keeps this buffer from being registered
        // twice as a schedule listener.
        if (theSwitch == this.theSwitch)
            return;

        if (this.theSwitch != null) this.theSwitch.removeScheduleListener(this);
        this.theSwitch = theSwitch;
        if (theSwitch != null) theSwitch.addScheduleListener(this);
    }

    public FTSwitch getSwitch() {
        return this.theSwitch;
    }

    public void onChange() {
        // The flag lets needToUpdate() request a refill even when the counts alone would not, as
        // long as the queue is at or below the low water mark.
        needToUpdateFlag.set(true);
        updateIfNeed();
    }

    protected void notifyListenersInner() {
        TaskBufferListener lHandler = this.handler;
        // The field is copied once so a concurrent setHandler() cannot make it null between the
        // check and the call.
        if (lHandler == null) return;
        lHandler.notify(this);
    }

    /**
     * Does the actual handler call; NotifyListenersRunnable submits it as a separate task so it
     * can wait on it with a timeout.
     */
    private class Notifier implements Runnable {
        public void run() {
            notifyListenersInner();
        }
    }

    private class NotifyListenersRunnable implements Runnable {
        public void run() {
            lock();
            try {
                // While notifyStarted is true, notifyListeners() only records notifyAgain instead
                // of scheduling another run.
                notifyStarted = true;
                earliestPreferredNotifyMoment = System.currentTimeMillis() + lazyNotifyDelay;
            } finally {
                unlock();
            }

            FutureTask<Object> waitingFor = new FutureTask<Object>(notifierActual, null);
            // The handler runs on the DBQuery pool while this runnable waits for it, so a slow
            // handler costs at most lazyNotifyDelay / 2 of waiting, 1250 ms with the default 2500.
            assistant.execute(waitingFor, FTAssistant.TaskSource.DBQuery);
            try {
                waitingFor.get(lazyNotifyDelay / 2, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            } catch (ExecutionException ex) {
                notifyErrorCount++;
                // n & (n - 1) is 0 only when n is a power of two, so warnings are logged for the
                // 1st, 2nd, 4th, 8th and later power-of-two failures.
                if ((notifyErrorCount & (notifyErrorCount - 1)) == 0)
                    getLogger().warn("The notification for '" + toString() + "' threw exception", ex);
            } catch (TimeoutException ex) {
                notifyErrorCount++;
                if ((notifyErrorCount & (notifyErrorCount - 1)) == 0)
                    getLogger().warn("The notification process exceeds timeout: " + toString());
            }

            lock();
            try {
                // Cleared before any follow-up is scheduled, because
                // asyncExecuteNotifyListenersInner() does nothing while scheduledNotify is set.
                scheduledNotify = null;
                notifyStarted = false;
                earliestPreferredNotifyMoment = System.currentTimeMillis() + lazyNotifyDelay;
                getLogger().trace(toString() + " : set earliestPreferredNotifyMoment to "
                        + FTUtil.getDayTimeWithMS(earliestPreferredNotifyMoment));
                if (notifyAgain) {
                    notifyAgain = false;
                    // A change that arrived during the notification gets one more run, delayed
                    // until earliestPreferredNotifyMoment; the lock is reentrant, so the call can
                    // take it again.
                    asyncExecuteNotifyListenersInner(false);
                }
            } finally {
                unlock();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void asyncExecuteNotifyListenersInner(boolean rightNow) {
        long delay;
        if (rightNow)
            delay = 1; // to be executed also if notify on this moment overdue
        else
            delay = earliestPreferredNotifyMoment - System.currentTimeMillis();

        if (delay <= 0)
            delay = 1; // execute asap

        lock();
        try {
            // Only one notification is scheduled at a time; later requests merge into it.
            if (scheduledNotify != null)
                return;

            scheduledNotify = assistant.schedule(notifier, delay, TimeUnit.MILLISECONDS);
            if (getLogger().isTraceEnabled())
                getLogger().trace(toString() + " : schedule notify() for the future: " + delay + "ms");
        } finally {
            unlock();
        }
    }

    protected void notifyListeners() {
        TaskBufferListener lHandler = this.handler;
        if (lHandler == null) return;

        lock();
        try {
            // A notification that is scheduled but not yet started will see the latest state
            // anyway, so nothing more is needed.
            if ((scheduledNotify != null) && (false == notifyStarted))
                return;

            if (notifyStarted)
                notifyAgain = true;
            else
                asyncExecuteNotifyListenersInner(false);
        } finally {
            unlock();
        }
    }

    protected abstract void update();

    protected abstract void onTaskFinished(FTTask task, FTTaskExecutionResult result);

    protected boolean needToUpdate() {
        if (CHECK_POOL_SIZE) {
            // With the pool check enabled, an exhausted DBQuery pool rules out an update before
            // any other condition is looked at.
            int availablePoolSize = assistant.getAvailablePoolSize(FTAssistant.TaskSource.DBQuery);
            if (availablePoolSize <= 0) {
                LOG.warn("needToUpdate() getAvailablePoolSize <= 0, return false");
                return false;
            }
        }
        lock();
        try {
            ScheduledFuture<?> f = postponedUpdateTask.get();
            // A postponed update due within MAX_NFS_DELAY takes over, so an immediate one is not
            // started.
            if ((f != null) && (f.getDelay(TimeUnit.MILLISECONDS) < FileUtils.MAX_NFS_DELAY)) {
                return false;
            }
            if (System.currentTimeMillis() >= invalidateMoment)
                return true;
            // Example with lowWaterMark 5: queue 3 and taskCount 10 gives true; queue 3, taskCount
            // 3 and the flag clear gives false.
            return ((headOfAwaitingTasks.size() <= lowWaterMark) && (taskCount > headOfAwaitingTasks.size() || needToUpdateFlag.get()));
        } finally {
            unlock();
        }
    }

    protected void updateIfNeed() {
        if (!needToUpdate()) {
            return;
        }
        // Cheap early exit; the runnable below still uses compareAndSet, because two callers can
        // both pass this check.
        if (updateRunning.get()) {
            return;
        }
        if (false == isEnabled()) {
            return;
        }
        // Cleared before submitting, so a change that arrives while the update is queued sets the
        // flag again.
        needToUpdateFlag.set(false);
        assistant.execute(new Runnable() {
            public void run() {
                //if compareAndSet returns false -> update already running
                if (!updateRunning.compareAndSet(false, true)) {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Collision found - update already running");
                    }
                    return;
                }
                updateNumber.incrementAndGet();
                try {
                    // Snapshot used by getAppliedLimit() during this update, letting update()
                    // fetch more when earlier tasks were rejected.
                    numberOfPreviousRejected = numberOfRejected.get();
                    numberOfRejected.set(0);
                    needToUpdateFlag.set(false);
                    update();
                    lock();
                    try {
                        if (headOfAwaitingTasks.size() != 0) {
                            // A non-empty queue counts as activity, so mustDie() does not drop a
                            // buffer that still has work loaded.
                            shiftDieTimer();
                        }
                    } finally {
                        unlock();
                    }
                } catch (Throwable th) {
                    getLogger().warn("update failed", th);
                } finally {
                    // Reset in finally so a failed update() cannot block every later update, and
                    // listeners are notified on failure as well.
                    updateRunning.set(false);
                    notifyListeners();
                }

                if (isUpdateRecusionEnabled && needToUpdateFlag.get()) {
                    // if there are accumulated changes, the flag was set externally back to 'true'
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("the 'needToUpdate' flag was externally set to true");
                    }
                    // The same runnable is resubmitted; it competes for updateRunning again like
                    // any other caller.
                    assistant.execute(this, FTAssistant.TaskSource.DBQuery);
                }
            }
        }, FTAssistant.TaskSource.DBQuery);
    }

    public Set<FTTask> clearAwaitingTasks() {
        getLogger().debug("FTTaskBufferCommonImpl clearAwaitingTasks() entering");

        Set<FTTask> clone;
        lock();
        try {
            getLogger().debug("FTTaskBufferCommonImpl clearAwaitingTasks() :  executingTasks.size()=" + executingTasks.size() + ", headOfAwaitingTasks.size() = " + headOfAwaitingTasks.size() + ", awaitingTasks.size()=" + awaitingTasks.size() + ", taskCount=" + taskCount);

            // The executing map is also emptied, so tasks that were handed out can no longer be
            // requeued; reExecuteTask() passes them to unregisterRecord() instead.
            executingTasks.clear();
            headOfAwaitingTasks.clear();
            // The old set is returned and a fresh one installed, so callers get the awaiting tasks
            // without holding the lock.
            clone = awaitingTasks;
            awaitingTasks = new HashSet<FTTask>();
        } finally {
            unlock();
        }
        getLogger().debug("FTTaskBufferCommonImpl clearAwaitingTasks() exiting");
        return clone;
    }

    // transfer a new file to the buffer
    protected void addTaskToBuffer(final FTTask task, Priority priority) {
        shiftDieTimer();
        lock();
        try {
            Pair<FTTask, Priority> newElement = new Pair<FTTask, Priority>(task, priority);

            headOfAwaitingTasks.offer(newElement);
            // Registering as listener routes the task's completion and state changes to
            // onTaskExecuted() and onTaskStateChanged().
            task.addListener(this);
            awaitingTasks.add(task);

            // taskCount is only raised here, never lowered, because it may already count tasks not
            // yet loaded into the queue.
            if (taskCount < headOfAwaitingTasks.size())
                taskCount = headOfAwaitingTasks.size();
        } finally {
            unlock();
        }
        notifyListeners();
    }

    protected void setInvalidateMoment(long invalidateMoment) {
        this.invalidateMoment = invalidateMoment;
    }

    protected long getInvalidateMoment() {
        return invalidateMoment;
    }

    protected void lock() {
        cacheLock.lock();
    }

    protected void unlock() {
        cacheLock.unlock();
    }

    public final int getTaskCount() {
        // A disabled buffer reports no tasks and starts no update.
        if (!isEnabled()) return 0;

        updateIfNeed();

        lock();
        try {
            // Keeps the reported count at least as large as the queue, in case tasks were queued
            // without taskCount following them.
            if (headOfAwaitingTasks.size() > taskCount) taskCount = headOfAwaitingTasks.size();
        } finally {
            unlock();
        }
        return taskCount;
    }

    /**
     * helps to pick the precise cnt of tasks
     */
    protected int getTaskCountInner() {
        return taskCount;
    }

    /**
     * number of tasks currently held in the in-memory queue
     */
    protected int getTaskCountInnerBuffer() {
        lock();
        try {
            return headOfAwaitingTasks.size();
        } finally {
            unlock();
        }
    }

    public Priority getTopPriority() {
        if (!isEnabled()) return null;

        updateIfNeed();

        lock();
        try {
            // Looks at the queue head without removing it; null when the queue is empty.
            Pair<FTTask, Priority> result = headOfAwaitingTasks.peek();
            if (result == null) return null;
            return result.second;
        } finally {
            unlock();
        }
    }

    public Pair<FTTask, Priority> getTopTask() {
        if (!isEnabled()) return null;

        updateIfNeed();

        lock();
        Pair<FTTask, Priority> result = null;
        try {
            // Loops until a usable task is found or the queue runs out, so several missing upload
            // files can be skipped in one call.
            while (result == null) {
                result = headOfAwaitingTasks.poll();
                if (result == null) return null;

                // An upload whose local file is gone is finished with FILE_DOES_NOT_EXIST and
                // dropped instead of being handed out.
                if ((result.first.getTaskType() == FTTask.TaskType.UPLOAD) && (false == result.first.getLocalFile().exists())) {
                    getLogger().debug("file not found: " + result.first.getLocalFile());
                    awaitingTasks.remove(result.first);
                    taskCount--;
                    shiftDieTimer();
                    result.first.taskFinished(new FTTaskExecutionResult(TransferStatus.FILE_DOES_NOT_EXIST, 0));
                    result = null;
                }
            }

            awaitingTasks.remove(result.first);
            // The task is remembered with its priority until onTaskExecutedAsync() removes it,
            // which is what allows a requeue.
            executingTasks.put(result.first, result.second);
            taskCount--;
            shiftDieTimer();

            return result;
        } finally {
            unlock();
        }
    }

    public void onTaskExecuted(final FTTask task, final FTTaskExecutionResult result) {
        shiftDieTimer();
        // Completion handling runs on the DBQuery pool, so the task's calling thread does not
        // block on onTaskFinished() or the lock.
        assistant.execute(new Runnable() {
            public void run() {
                getLogger().debug("started runnable onTaskExecuted");
                onTaskExecutedAsync(task, result);
                getLogger().debug("finished runnable onTaskExecuted");
            }
        }, FTAssistant.TaskSource.DBQuery);
    }

    public void onTaskStateChanged(final FTTask task, final FTTask.TaskState oldState) {
        assistant.execute(new Runnable() {
            public void run() {
                getLogger().debug("started runnable onTaskStateChangedAsync");
                onTaskStateChangedAsync(task, oldState);
                getLogger().debug("finished runnable onTaskStateChangedAsync");
            }
        }, FTAssistant.TaskSource.DBQuery);
    }

    public boolean breakTask(FTTask task) {
        if (getLogger().isInfoEnabled())
            getLogger().info("Going to stop task " + task);
        // Returns true only when this call finished the task; an already finished task is left as
        // it is.
        if (task.isFinished() == false) {
            task.taskFinished(new FTTaskExecutionResult(TransferStatus.EXPIRED, 0));
            return true;
        } else {
            getLogger().info("task already stopped");
            return false;
        }
    }

    private void onTaskExecutedAsync(FTTask task, FTTaskExecutionResult result) {
        if (getLogger().isTraceEnabled()) {
            getLogger().trace("executed with code: " + result.getCode() + " for task " + task);
        }

        // The subclass hook runs before the task leaves executingTasks and before the listener is
        // removed.
        onTaskFinished(task, result);

        lock();
        try {
            executingTasks.remove(task);
            task.removeListener(this);
        } finally {
            unlock();
        }
    }

    private void onTaskStateChangedAsync(final FTTask task, FTTask.TaskState oldState) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("task " + task + " changed state from " + oldState + " to " + task.getTaskState());
        }

        // Only a change into REQUEUE puts the task back; every other state change is just logged.
        if (task.getTaskState() != FTTask.TaskState.REQUEUE) return;

        reExecuteTask(task);
    }

    private void reExecuteTask(FTTask task) {
        getLogger().debug("going to re-execute task " + task);

        lock();
        try {
            // The task is already waiting, so adding it again would place it in the queue twice.
            if (awaitingTasks.contains(task)) {
                getLogger().debug("** skip adding task to the buffer twice: " + task);
                return;
            }

            // A null priority means the task is no longer tracked as executing, for example after
            // clearAwaitingTasks().
            Priority prio = executingTasks.get(task);
            executingTasks.remove(task);
            if (prio == null) {
                getLogger().warn("can't find task " + task + ", consider it as cancelled and do not reexecute");
                unregisterRecord(task);
            } else {
                // The task goes to the tail of the queue, and taskCount grows by one to match.
                headOfAwaitingTasks.offer(new Pair<FTTask, Priority>(task, prio));
                awaitingTasks.add(task);
                taskCount++;
            }
        } finally {
            unlock();
        }
    }

    protected void unregisterRecord(FTTask task) {
        getLogger().debug("FTTaskBufferCommonImpl unregisterRecord(" + task + ") entering and exiting");
    }

    protected void setTaskCount(int taskCount) {
        // Only a real change counts as activity for mustDie().
        if (this.taskCount != taskCount) {
            shiftDieTimer();
            this.taskCount = taskCount;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // isEnabled() and the switch's text are read outside the lock; only the two counts are
        // read under it.
        buf.append("buffer ").append(isEnabled() ? "enabled" : "disabled");
        buf.append(", ").append(theSwitch).append(", ");
        lock();
        try {
            buf.append(taskCount).append(" tasks, cache contains ").append(headOfAwaitingTasks.size()).append(" elements");
        } finally {
            unlock();
        }

        return buf.toString();
    }

    /**
     * determines time before the buffer could be finalized
     */
    protected abstract long getIdleBeforeDie();

    // last activity moment
    private long lastActivityMoment = System.currentTimeMillis();

    /**
     * Uses the object's monitor rather than cacheLock, so it can be called whether or not
     * cacheLock is held.
     */
    private void shiftDieTimer() {
        // lastActivityMoment is guarded by this object's monitor, the same monitor
        // mustDie() takes to read it.
        synchronized (this) {
            lastActivityMoment = System.currentTimeMillis();
        }
    }

    public boolean mustDie() {
        long ageNoActivity;
        synchronized (this) {
            ageNoActivity = System.currentTimeMillis() - lastActivityMoment;
        }
        // Example: with getIdleBeforeDie() of 60000 ms, a buffer last active 30000 ms ago is kept
        // whatever its contents.
        if (ageNoActivity < getIdleBeforeDie()) {
            return false;
        }

        lock();
        try {
            // Even when idle long enough, a buffer still holding waiting tasks or a pending
            // notification is kept.
            if (awaitingTasks.size() > 0) return false;
            if (headOfAwaitingTasks.size() > 0) return false;
        } finally {
            unlock();
        }
        if (scheduledNotify != null) {
            return false;
        }
        return true;
    }

    public void registerCallback(TransferCallback callback, Long dbRecordId) {
    }

    /**
     * Should NOT be used: the state of a file on NFS can't be determined reliably by polling it.
     */
    @Deprecated
    protected boolean waitForFile(File file, long created) {
        FileUtils.FileStatus fileStatus = FileUtils.getNFSFileStatus(file, created, 0);
        switch (fileStatus) {
            case BAD:
                getLogger().warn("file " + file + " is bad, nevertheless we'll synchronize it");
                return false;
            case WAIT:
            case PROBABLY_GOOD:
                // Time left for the file to settle; created 0 counts as no elapsed time. With a
                // limit of 10000 ms and a file 12000 ms old the result is -2000, so the file is
                // used as it is.
                long delay = FileUtils.MAX_NFS_DELAY - (created == 0 ? 0 : System.currentTimeMillis() - created);
                if (delay <= 0) {
                    getLogger().warn("file " + file + " too long in a bad condition - we'll synchronize it AS IS");
                    return false;
                }
                // True tells the caller to keep waiting for the file.
                return true;
        }
        return false;
    }

    public void logDebug(String title) {
        StringBuilder buffer = new StringBuilder(400);
        buffer.append(title).append("; ");

        // tryLock keeps this diagnostic from blocking behind an update or a notification; the
        // queue size is shown only when the lock was free.
        if (cacheLock.tryLock() == true) {
            try {
                buffer.append("inMemoryCount=").append(getTaskCountInnerBuffer()).append("; ");
            } finally {
                cacheLock.unlock();
            }
            buffer.append("the lock isn't held; ");
        } else {
            buffer.append("the lock is held; ");
        }
        buffer.append("switch ").append((theSwitch == null) ? "is null" : "isn't null").append("; ");
        buffer.append("isEnabled=").append(isEnabled()).append("; ");
        // Read without the lock, so the count may be slightly out of date.
        buffer.append("count=").append(getTaskCountInner()).append("; ");

        {
            ScheduledFuture<?> futureUpdateTask = postponedUpdateTask.get();
            if (null != futureUpdateTask) {
                // Remaining delay of the postponed update, rounded down to whole seconds.
                buffer.append("postponed task for ").append(futureUpdateTask.getDelay(TimeUnit.SECONDS)).append("sec; ");
            } else {
                buffer.append("no postponed task; ");
            }
        }
        buffer.append("needToUpdateFlag=").append(needToUpdateFlag.get()).append("; ");
        buffer.append("updateRunning=").append(updateRunning.get()).append("; ");
        buffer.append("updateNumber=").append(updateNumber.get()).append("; ");

        TaskBufferListener listener = getHandler();
        if (null != listener) {
            buffer.append("lineManager: ").append(listener.toString());
        }

        logDebugLogger.debug(buffer.toString());
    }

}
