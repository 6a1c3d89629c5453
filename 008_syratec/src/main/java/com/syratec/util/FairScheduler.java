/*
 * Runs each periodic command on an executor supplied by the caller and uses the scheduled service
 * only to time the delay before each run. When a delay fires, the command goes to the executor.
 * When the command finishes, a new task object with the same id is scheduled period milliseconds
 * later. One lock per command is shared by all of its task objects, and the set keeps the newest
 * object for each id so that stop can reach the pending delays.
 */
package com.syratec.util;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.LoggerFactory;

/**
 * Fair scheduler runs periodic tasks so that the next run of a task is scheduled only after
 * its previous run has finished, so runs of the same task never overlap.
 */
public class FairScheduler {
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(FairScheduler.class);
    /**
     * Only times the delays; the commands themselves run on the executor passed to each call.
     */
    private final ScheduledExecutorService scheduler;
    private final Set<FairTimerTask> tasks = ConcurrentHashMap.newKeySet();

    public void scheduleAtFixedRate(Executor executor, Runnable command, long initialDelay, long period) {
        // The lock is held while the first delay is scheduled, so a run that fires at once
        // (initialDelay 0) waits in run until the schedule field is set and the task is in the
        // set.
        ReentrantLock taskLock = new ReentrantLock();
        taskLock.lock();
        try {
            schedule(executor, command, initialDelay, period, UUID.randomUUID(), taskLock);
        } finally {
            taskLock.unlock();
        }
    }

    private void schedule(Executor executor, Runnable command, long initialDelay, long period, UUID taskId, Lock taskLock) {
        FairTimerTask task = new FairTimerTask(executor, command, period, taskId, taskLock);
        task.schedule = this.scheduler.schedule(task, initialDelay, TimeUnit.MILLISECONDS);
        // Set.add keeps an existing equal element, so the previous object for this id is removed
        // first; afterwards the set holds the object whose schedule field is the pending future.
        tasks.remove(task);
        tasks.add(task);
    }

    public FairScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        // These policies apply only to a ScheduledThreadPoolExecutor: cancelled delays leave the
        // queue at once, and pending delays are dropped on shutdown.
        if (scheduler instanceof ScheduledThreadPoolExecutor) {
            ((ScheduledThreadPoolExecutor) scheduler).setRemoveOnCancelPolicy(true);
            ((ScheduledThreadPoolExecutor) scheduler).setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
            ((ScheduledThreadPoolExecutor) scheduler).setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        }
    }

    /**
     * Cancels the pending delay of each task; a run already handed to its executor finishes
     * and does not schedule again.
     */
    public void stop() {
        this.tasks.forEach(FairTimerTask::cancel);
    }

    private class FairTimerTask implements Runnable {
        private final Executor executor;
        private final Runnable command;
        private final UUID taskId;
        private final long period;
        private final Lock taskLock;
        private ScheduledFuture<?> schedule;
        private boolean cancelled;

        FairTimerTask(Executor executor, Runnable command, long period, UUID taskId, Lock taskLock) {
            this.executor = executor;
            this.command = command;
            this.period = period;
            this.taskId = taskId;
            this.taskLock = taskLock;
        }

        @Override
        public void run() {
            taskLock.lock();
            try {
                // If the executor rejects the command, the exception is logged below and no next
                // run is scheduled, which ends this task.
                executor.execute(() -> {
                    try {
                        command.run();
                    } catch (Exception ex) {
                        LOG.debug(String.format("Error during executing task %s", taskId), ex);
                    } finally {
                        // The lock is reentrant, so an executor that runs the command on the
                        // calling thread, still holding the lock from run, does not deadlock here.
                        taskLock.lock();
                        try {
                            if (!cancelled) {
                                // Period also serves as the next delay: with period 1000 and a
                                // command taking 300 ms, runs start about 1300 ms apart.
                                schedule(executor, command, period, period, taskId, taskLock);
                            }
                        } finally {
                            taskLock.unlock();
                        }
                    }
                });
            } catch (Exception scheduleException) {
                LOG.warn("Error during task scheduling: ", scheduleException);
            } finally {
                taskLock.unlock();
            }
        }

        public void cancel() {
            taskLock.lock();
            try {
                // The flag is set under the same lock that the finishing run takes, so a run that
                // is still executing sees it and does not reschedule.
                cancelled = true;
                schedule.cancel(true);
            } finally {
                taskLock.unlock();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FairTimerTask that = (FairTimerTask) o;
            return Objects.equals(taskId, that.taskId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId);
        }

        @Override
        public String toString() {
            return "FairTimerTask{" +
                    "taskId=" + taskId +
                    '}';
        }
    }
}
