package com.syratec.cc.campaign.dispatcher;

import com.syratec.cc.campaign.dispatcher.interfaces.Task;
import com.syratec.util.BasicLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

/**
 * Implementation of task dispatching.
 * 
 * The user of this class creates Task entities. Each task entity has its own
 * schedule algorithm, defined by implementation of Task interface. The 
 * Scheduler's thread invokes task.process() for runnable tasks and 
 * task.processOnWait() for waiting tasks.
 * 
 * Each task must implement Task.waitUntil() method to properly schedule task 
 * processing by the scheduler.
 * Each task can invoke scheduler.add(task) and scheduler.remove(task) 
 * to add/remove the task to/from scheduler's queue. The user of tasks 
 * can also do this explicitly.
 * The task processing order in scheduler's queue is based on task's 
 * priorities and ratio coefficients.
 * 
 * To activate the scheduler the user can invoke the following methods:
 * activate(), activateAfter(long). 
 * 
 * NOTE: The scheduler has a thread inside (watchDog), hence 
 * when user calls shutdown the scheduler must be stopped properly, 
 * otherwise the thread will never die.
 *
 */
public class Scheduler<T extends Task> {

    /**
     * After each processing pass the next pass is scheduled this many milliseconds later.
     */
    public static final long TICK_TIME = 1000;
    // The scheduler minimal sleep time
    private static final long MIN_PAUSE_TIME = 10;
    // Status of the scheduler
    private enum SchedulerState {SLEEPING, PROCESSING, FORCEDLY_SLEEPING, STOPPED};
    
    // To handle synchronization of scheduler's facilities
    private final Lock lock = new ReentrantLock();
    /**
     * Every state, sleepUntil and taskHolders access is guarded by this lock; the watchdog holds
     * it except while waiting or running a task.
     */
    private final Condition cond = lock.newCondition();
    
    // The Watchdog is the thread that handles all processing
    private final Thread watchDog;
    // Current state of the scheduler
    private SchedulerState state = SchedulerState.SLEEPING;
    // Holds scheduler's tasks. The task is processed by invoking task.process()
    private final TaskHolders taskHolders;
    // Scheduler's logger
    private final BasicLogger logger = new BasicLogger();
    // The time in milliseconds when scheduler should be activated.
    private long sleepUntil = 0;

    /***
     * The helper to implement scheduler's execution. The implementation of 
     * this allows to break scheduling cycle on thrown Exception.
     */
    private class ExecutorHelper implements Runnable {
        /**
         * @return false if the scheduler is intended to be in stopped states,
         * true - otherwise
         */
        private boolean checkState() {
            lock.lock();
            try {
                return state != SchedulerState.STOPPED;
            } finally {
                lock.unlock();
            }
        }
        @Override
        public void run() {
            try {
                if (checkState()) {
                    process();
                }
            } finally {
                // Whatever ends the thread, the state becomes STOPPED so later add and update
                // calls are ignored.
                onLeavingThread();
            }
        }        
    }
    /**
     * Basic action to do on leaving dispatching thread.
     */
    void onLeavingThread() {
        lock.lock();
        try {
            state = SchedulerState.STOPPED;
            logger.debug("Leaving dispatching thread, finishing processing ...");
        } finally {
            lock.unlock();
        }
    }
    /**
     *  Facade method for runnable tasks processing (task.process()/task.processOnWait())
     * @param task runnable task
     * @param time the current time to distinguish runnable task from wait.
     */
    private void processTask(Task task, long time) {
        try {
            // A task whose wait time is at or before the pass start time is processed; otherwise
            // it only gets processOnWait.
            long waitUntil = task.waitUntil();
            if (waitUntil <= time) {
                task.process();
            } else {
                task.processOnWait();
            }
        } catch (Throwable t) {
            logger.error("Ubnormal task process()/processOnWait() invocation ", task, t);
        }
    }
    /**
     *  Processes tasks in correct order
     */
    @SuppressWarnings("WeakerAccess")
    private void processInOrder(long time) {
        logger.trace("Process the tasks");
        state =  SchedulerState.PROCESSING;
        try {
            // The array is a snapshot, so tasks removed during the pass are still iterated and
            // must be skipped by their removed flag.
            TaskHolder [] tasks = taskHolders.getTasks();
            for (TaskHolder th : tasks) {
                if (th.isRemoved()) {
                    logger.warn("Task was removed from scheduler queue while it was processed, skip it ", th);
                    continue;
                }
                // The lock is released while the task runs so tasks and other threads can call
                // add, remove or activate without deadlock.
                lock.unlock();
                try {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Process task=", th);
                    }
                    processTask(th.getTask(), time);
                } finally {
                    lock.lock();
                }
                // A forceToSleep or shutdown during a task changes the state, and the rest of this
                // pass is abandoned.
                if (state != SchedulerState.PROCESSING) {
                    logger.warn("Interrupt processing ", this);
                    break;
                }
            }
        } finally { 
            // Only a completed or normally broken pass schedules the next tick; a forced sleep
            // keeps its own wake time.
            if (state == SchedulerState.PROCESSING) {
                state = SchedulerState.SLEEPING;
                sleepUntil = time + TICK_TIME;
            }
        }
    }
    /**
     * The body of watchDog thread
     */
    private void process() {
        logger.info("Entering to watchDog thread");
        lock.lock();
        try {
            while (state != SchedulerState.STOPPED) {
                try {
                    if (!processSinglePass()) {
                        break;
                    }
                } catch (InterruptedException ie) {
                    state = SchedulerState.STOPPED;
                    break;
                } catch (Throwable t) {
                    logger.error("Unexpected exception ", t);
                }
            }
        } finally {
            logger.info("Leaving watchDog thread.");
            lock.unlock();
        }
    }
    /**
     * Processes single scheduler's loop
     * 
     * @return true - if processing has to be continued, false - if processing must be 
     * stopped by termination
     * @throws InterruptedException when sleep was interrupted by termination
     *          or exception caused by explicitly calling watchDog.interrupt() was thrown.
     */
    @SuppressWarnings("WeakerAccess")
    boolean processSinglePass() throws InterruptedException {
        long now;
        // process in order, periodically.
        if (state != SchedulerState.FORCEDLY_SLEEPING) {
            // During a forced sleep no tasks run; the pass only waits until sleepUntil.
            processInOrder(System.currentTimeMillis());
        }
        if (state == SchedulerState.STOPPED) {
           return false;
        }
        // sync the now time, it is possible for huge processing time
        now = System.currentTimeMillis();
        // sleep 10 if no one from other threads calls activeXXX() 
        if (now > sleepUntil) {
            logger.trace("Go to min pause sleep ", this);
            cond.await(MIN_PAUSE_TIME, TimeUnit.MILLISECONDS);
            now = System.currentTimeMillis();
        }
        // Use the loop to handle spurious wakeups
        while(now < sleepUntil) {
            if (state == SchedulerState.STOPPED) {
                break;
            }
            logger.trace("Go to sleep ", this);
            // sleep to the new schedule time, activateXXX() can change the schedule.
            cond.await(sleepUntil - now, TimeUnit.MILLISECONDS);
            now = System.currentTimeMillis();
        }
        // If scheduler does not scheduled to be in stopped state we schedule
        // it as sleeping.
        if (state != SchedulerState.STOPPED) {
            state = SchedulerState.SLEEPING;
        }
        return true;
    }
    /**
     * The helper for sending signal to waking up watchDog from sleeping
     */
    private void sendWakeUpSignal() {
        // if the system is forced to sleep, only forceToSleep(time) changes the sleep time
        if (state == SchedulerState.SLEEPING) {
            sleepUntil = 0;
            cond.signalAll();
        }
    }

    /***
     * Standard scheduler's constructor
     * @param jbLogger for scheduler's logging
     * @param maxNumOfTasks the maximum available number of tasks to be 
     * handled at a time.
     */
    Scheduler(Logger jbLogger, int maxNumOfTasks) {
        lock.lock();
        try {
            logger.setLogger(jbLogger);
            logger.setSubCompName("SCHED");
            logger.info("New instance created");            
            taskHolders = new TaskHolders(maxNumOfTasks);
            // The thread starts in the constructor while the lock is held, so it waits until all
            // fields are set.
            watchDog = new Thread(new ExecutorHelper());
            watchDog.start();
        } finally {
            lock.unlock();
        }
    }
    /**
     * This method must be invoked when scheduler is not needed anymore.
     * It can be invoked directly or implicitly when user interrupts the 
     * hosted thread elsewhere.
     */
    @SuppressWarnings("unused")
    void shutdown() {
        lock.lock();
        try {
            if (state != SchedulerState.STOPPED) {
                logger.info("Shutdown is invoked");
                // The interrupt wakes the watchdog out of await; setting STOPPED also makes it
                // exit if it is running a task.
                watchDog.interrupt();
                state = SchedulerState.STOPPED;
                taskHolders.clear();
            }
        } finally {
            lock.unlock();
        }
    }
    /**
     * Makes the scheduler to sleep forcedly until milliseconds. 
     * The scheduler can be unblocked forcedly always.
     * @param sleepUntil - the time in milliseconds until the scheduler has 
     * to sleep until.
     */
    @SuppressWarnings("WeakerAccess")
    void forceToSleep(long sleepUntil) {
        lock.lock();
        try {
            if (state != SchedulerState.STOPPED) {
                logger.info("Forcedly sleep till ", String.format("%1$tc(%1$d) ", sleepUntil));
                state = SchedulerState.FORCEDLY_SLEEPING;
                // Waiters are signalled only when the wake time moves earlier; a later time is
                // picked up by the wait loop.
                boolean newTimeLess = sleepUntil < this.sleepUntil;
                this.sleepUntil = sleepUntil;
                if (newTimeLess) {
                    cond.signalAll();
                }
            }
        } finally {
            lock.unlock();
        }
    }
    /**
     * Unblock scheduler's thread
     */
    @SuppressWarnings("unused")
    void activate() {
        lock.lock();
        try {
            sendWakeUpSignal();
        } finally {
            lock.unlock();
        }
    }
    /**
     * Sets the time value until the scheduler is to be activated from sleep.
     * The time is only set when the scheduler is sleeping. 
     * The increasing of sleep time is ignored, to avoid lazed scheduling.
     * @param activateFrom the time in milliseconds from the epoch until the 
     * scheduler to be activated.
     */
    @SuppressWarnings("unused")
    void activateAfter(long activateFrom) {
        lock.lock();
        try {
            // Only an earlier wake time is accepted, and only in SLEEPING, so forced sleeps are
            // not cut short.
            if (state == SchedulerState.SLEEPING && activateFrom < sleepUntil) {
                sleepUntil = activateFrom;
                cond.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    void enablePrioritization(boolean isPriorityEnabled, boolean isRatioEnabled) {
        lock.lock();
        try {
            logger.info("enablePrioritization: priority from ", taskHolders.isPriorityEnabled(),
                    " to ", isPriorityEnabled, ", ratio from ", taskHolders.isRatioEnabled(),
                    " to ", isRatioEnabled);
            taskHolders.setPriorityEnabled(isPriorityEnabled);
            taskHolders.setRatioEnabled(isRatioEnabled);
        } finally {
            lock.unlock();
        }
    }

    void update(T task, int priority, int ratio) {
        lock.lock();
        try {
            TaskHolder th;
            // Updating a task changes its order in later passes but does not wake the scheduler.
            if (state != SchedulerState.STOPPED && (th = taskHolders.updateTask(task, priority, ratio)) != null) {
                logger.info(this, "TaskHolder was updated:", th);
            } else {
                logger.info(this, "Ignore update, the task holder is not found ", task);
            }
        } finally {
            lock.unlock();
        }
    }
    /**
     * Add task to scheduler.
     * @param task runnable task
     * @param priority priority (1 is the highest)
     * @param ratio ratio coefficient
     */
    void add(T task, int priority, int ratio) {
        lock.lock();
        try {
            TaskHolder th;
            // A null holder means the task is null or unchanged, so no wake-up is sent.
            if (state != SchedulerState.STOPPED && (th = taskHolders.addTask(task, priority, ratio)) != null) {
                sendWakeUpSignal();
                logger.info(this, "TaskHolder was added: ", th);
            }
        } finally {
            lock.unlock();
        }
    }
    /**
     * Remove the task from scheduler.
     * @param task the task to be removed.
     */
    void remove(T task) {
        lock.lock();
        try {
            TaskHolder th;
            if (state != SchedulerState.STOPPED && (th = taskHolders.removeTask(task)) != null) {
                logger.debug("TaskHolder was removed:", th);
                sendWakeUpSignal();
            }
        } finally {
            lock.unlock();
        }
    }
    @Override
    public String toString() {
        // Zero is shown as IN PAST, the value set by sendWakeUpSignal.
        String sleepTime = sleepUntil==0 ? "IN PAST" : String.format("%1$tc(%1$d) ", sleepUntil);
        return "Scheduler{" + state + ", sleepUntil=" + sleepTime + " tasks=" + taskHolders.size() + '}';
    }
}
