/*
 * Runs queued tasks on an executor under three limits that are read again from the supplier each
 * time they are needed: a bounded await queue, a maximum number of concurrent worker chains, and a
 * cap on taken tasks whose results are not yet closed. addTaskAsync queues a task and, if a worker
 * slot is free, starts a chain. The chain takes the next task, runs it with a timed cancellation
 * and moves on, until it finds the queue empty. The queue, the worker count and the current
 * capacity are guarded by limitsGuard, and the shutdown flag by shutdownMonitor. Where both locks
 * are held, shutdownMonitor is always taken first.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.util.BasicLogger;
import com.syratec.util.interfaces.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class LFTasksRateLimitedExecutor<T> {
    private final Executor executor;
    private final TaskScheduler scheduler;
    /**
     * FIFO of tasks waiting for a worker; it is changed only under limitsGuard.
     */
    private final LinkedList<LFRequestTask<T>> awaitQueue;
    /**
     * Number of running worker chains, guarded by limitsGuard; acquireWorkingPermit raises it, and
     * it is lowered when a chain ends or cannot be scheduled.
     */
    private int workersCounter;
    private final Logger log;
    private final CurrentTimeProvider currentTimeProvider;
    /**
     * Set by onShutdown under shutdownMonitor; acquireTaskSeat checks it under the same monitor,
     * so no task can be queued after onShutdown has drained the queue.
     */
    private boolean isShutdowned;
    private final Object shutdownMonitor = new Object();
    private final Supplier<LFLimits> limitsSupplier;


    private final Object limitsGuard = new Object();
    /**
     * Fair semaphore bounding tasks taken from the queue whose getFutureClosed has not completed;
     * its total permits follow currentKeepResultsCapacity.
     */
    private final Semaphore incompletedTaskPermits;
    /**
     * Capacity the semaphore was last sized to, guarded by limitsGuard; zero until the first
     * releaseTaskSeat.
     */
    private int currentKeepResultsCapacity;


    /**
     * ACCEPTED means queued, whether or not a new chain started; ERROR means queued but the chain
     * could not be scheduled, so the task stays in the queue; DISCARDED means the queue was full
     * or shut down.
     */
    public enum Result {
        ACCEPTED,
        ERROR,
        DISCARDED
    }

    public LFTasksRateLimitedExecutor(Supplier<LFLimits> limitsSupplier,
                                      Executor executor,
                                      TaskScheduler scheduler,
                                      Logger log,
                                      CurrentTimeProvider currentTimeProvider) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.limitsSupplier = limitsSupplier;
        this.awaitQueue = new LinkedList<>();
        this.workersCounter = 0;
        // A new BasicLogger over the given logger's underlying logger carries the "Executor"
        // sub-component name; log must not be null, since getLogger is called on it.
        this.log = new BasicLogger(log.getLogger());
        this.log.setSubCompName("Executor");
        this.currentTimeProvider = currentTimeProvider;
        this.isShutdowned = false;
        this.currentKeepResultsCapacity = 0;
        // Starts with no permits; the first releaseTaskSeat sees a capacity different from zero
        // and releases the difference.
        this.incompletedTaskPermits = new Semaphore(this.currentKeepResultsCapacity, true);
    }

    /**
     * Never below the executor count, so each worker can hold one unclosed result: 4 executors and
     * a keep-results capacity of 2 give 4.
     */
    private static int getKeepResultsCapacity(Supplier<LFLimits> limitsSupplier) {
        final LFLimits limits = limitsSupplier.get();
        return Math.max(limits.getExecutors(), limits.getKeepResultsCapacity());
    }

    /**
     * When all worker slots are busy the task still counts as ACCEPTED; a running chain picks it
     * up, or onWorkerChainEnd starts a new chain for it.
     */
    public Result addTaskAsync(LFRequestTask<T> newTask) {
        if (acquireTaskSeat(newTask)) {
            if (acquireWorkingPermit() && !startWorkerChain()) {
                return Result.ERROR;
            }
            return Result.ACCEPTED;
        }

        log.debug("Limit exceeded: task {", newTask.getId(), "}");
        return Result.DISCARDED;
    }

    /**
     * Only tasks still in the queue are closed; tasks already taken by a worker chain are left to
     * finish.
     */
    public void onShutdown() {
        LFRequestTask<T> task;
        synchronized (shutdownMonitor) {
            isShutdowned = true;
            while ((task = pollTask()) != null) {
                task.close();
            }
        }
        log.debug("All await tasks closed on shutdown");
    }

    /**
     * Cleanup runs before the capacity check so expired or cancelled tasks give up their seats:
     * with capacity 10 and 10 queued, 2 of them expired, the new task fits once they are removed.
     */
    private boolean acquireTaskSeat(LFRequestTask<T> task) {
        final int maxAwaitTasks = limitsSupplier.get().getAwaitQueueCapacity();
        final long awaitExecutionMillis = limitsSupplier.get().getAwaitExecutionTime().toMillis();

        synchronized (shutdownMonitor) {
            cleanup(awaitExecutionMillis);
            if (!isShutdowned && offerTask(task, maxAwaitTasks)) {
                log.debug("Add task {", task.getId(), "}");
                return true;
            }
            return false;
        }
    }

    private boolean offerTask(LFRequestTask<T> task, int maxAwaitTasks) {
        synchronized (limitsGuard) {
            // Compared with the live size, so lowering the capacity evicts nothing; it only
            // refuses new tasks until the queue drains below it.
            if (awaitQueue.size() < maxAwaitTasks) {
                return awaitQueue.add(task);
            }
            return false;
        }
    }

    private LFRequestTask<T> pollTask() {
        synchronized (limitsGuard) {
            if (!awaitQueue.isEmpty()) {
                return awaitQueue.remove();
            }
            return null;
        }
    }

    /**
     * A task expires once its creation time plus the await time reaches now: created at 1000 with
     * 500 ms allowed, it is removed at 1500. Tasks are cancelled after limitsGuard is released, so
     * the queue lock is not held during cancel.
     */
    private void cleanup(long awaitExecutionMillis) {
        long currTime = currentTimeProvider.currentTimeMillis();

        final List<LFRequestTask<T>> removed = new ArrayList<>(awaitQueue.size());
        synchronized (limitsGuard) {
            for (Iterator<LFRequestTask<T>> iter = awaitQueue.iterator(); iter.hasNext(); ) {
                LFRequestTask<T> task = iter.next();
                if (task.isCancelled() ||
                        task.getCreatedAtMs() + awaitExecutionMillis <= currTime) {
                    iter.remove();
                    removed.add(task);
                }
            }
        }
        for (LFRequestTask<T> task : removed) {
            if (!task.isCancelled()) {
                task.cancel();
            }
        }
    }

    /**
     * Runs on the executor at the start of each chain step and blocks until enough
     * incompleted-task permits are free. The permit then stays with the polled task until its
     * getFutureClosed completes, or is given back at once if the queue is empty.
     */
    private LFRequestTask<T> releaseTaskSeat() throws InterruptedException {
        LFRequestTask<T> task = null;


        // Positive: permits to acquire; negative: permits to give back after the capacity grew
        int newLimitsChange;
        final int latestKeepResultCapacity = getKeepResultsCapacity(limitsSupplier);
        synchronized (limitsGuard) {
            if (latestKeepResultCapacity != currentKeepResultsCapacity){
                // One permit for this step minus the growth in capacity: going from 0 to 5 gives
                // -4, which equals releasing 5 and acquiring 1; going from 5 to 3 gives 3,
                // acquiring the 2 removed permits plus this step's one.
                newLimitsChange = 1 + currentKeepResultsCapacity - latestKeepResultCapacity;
                currentKeepResultsCapacity = latestKeepResultCapacity;

                log.debug("Incompleted tasks permits limit changed: ", currentKeepResultsCapacity);
            } else {
                newLimitsChange = 1;
            }
        }
        if (newLimitsChange > 0) {
            incompletedTaskPermits.acquire(newLimitsChange);
            log.debug("Incompleted tasks permits acquired ", newLimitsChange, ", available: ", incompletedTaskPermits.availablePermits());
        } else if (newLimitsChange < 0) {
            incompletedTaskPermits.release(-newLimitsChange);
            log.debug("Incompleted tasks permits released ", -newLimitsChange, ", available: ", incompletedTaskPermits.availablePermits());
        }

        // The poll comes after the permit is held, so a task is never taken from the queue without
        // a permit for its result.
        task = pollTask();
        if (task != null) {
            final String taskId = task.getId();
            log.debug("Pop task {", taskId, "}, queue size: ", awaitQueue.size());

            // The permit comes back when the task is closed, not when execute returns, so results
            // that are still open count against the capacity.
            task.getFutureClosed().whenComplete((r, e) -> {
                incompletedTaskPermits.release();
                log.debug("Incompleted tasks permits released by {", taskId, "}, available: ", incompletedTaskPermits.availablePermits());
            });
        } else {
            // The queue was empty, so no task holds the permit taken for this step.
            incompletedTaskPermits.release();
            log.debug("Incompleted tasks permits released, available: ", incompletedTaskPermits.availablePermits());
        }
        return task;
    }

    /**
     * The limit is read again on each call; if it drops below the running count, existing chains
     * go on but no new one starts until enough of them end.
     */
    private boolean acquireWorkingPermit() {
        final int maxWorkers = limitsSupplier.get().getExecutors();
        synchronized (limitsGuard) {
            if (workersCounter < maxWorkers) {
                workersCounter++;
                log.debug("Working permit accured");
                return true;
            }

            return false;
        }
    }

    private void releaseWorkingPermit() {
        final int maxWorkers = limitsSupplier.get().getExecutors();
        final int activeWorkers;
        synchronized (limitsGuard) {
            activeWorkers = --this.workersCounter;
        }
        log.debug("Release working permit, free workers: ", maxWorkers - activeWorkers);
    }

    private void onWorkerChainEnd() {
        // The slot is released before the queue is checked, so either a concurrent addTaskAsync or
        // this method gets the permit and starts the chain.
        releaseWorkingPermit();
        final boolean hasAwaitTasks;
        synchronized (limitsGuard) {
            hasAwaitTasks = !awaitQueue.isEmpty();
        }
        // A task added while this chain was ending may have found no free worker.
        if (hasAwaitTasks && acquireWorkingPermit()) {
            // The result is ignored; a failed start has already released its permit.
            startWorkerChain();
        }
    }

    /**
     * Starts a worker chain on a permit already acquired. The permit is released only when the
     * whole chain ends, which happens when it finds the queue empty, or at once when the chain
     * cannot be scheduled; false is returned then.
     */
    private boolean startWorkerChain() {
        try {
            processNextTaskAsync().whenComplete((ignore, ignoreToo) -> onWorkerChainEnd());
            return true;
        } catch (RuntimeException e) {
            log.warn("Error on scheduling worker", e);
            releaseWorkingPermit();
            return false;
        }
    }

    private CompletableFuture<Void> processNextTaskAsync() {
        // InterruptedException from the blocking acquire is rethrown unchecked and fails the
        // chain, which still releases the working permit in onWorkerChainEnd.
        return CompletableFuture.supplyAsync(CFUtil.wrapToUnchecked(this::releaseTaskSeat), executor)
                .thenCompose(task -> {
                    // A null task means the queue was empty; the completed future ends the chain
                    // and triggers onWorkerChainEnd.
                    if (task != null) {
                        return execTaskAsync(task);
                    } else {
                        return CompletableFuture.completedFuture(null);
                    }
                });
    }

    /**
     * Arms a cancellation that fires after the configured execution time, then runs execute on the
     * executor. handle disarms the cancellation on every outcome and swallows errors, so one
     * failing task does not end the chain. The next step is then composed on, which makes the
     * chain a sequence of futures rather than a loop.
     */
    private CompletableFuture<Void> execTaskAsync(LFRequestTask<T> task) {
        log.debug("{", task.getId(), "} started");
        final TaskScheduler.ScheduledFuture taskCancelationFuture =
                scheduler.schedule(task::cancel, limitsSupplier.get().getExecutionTime().toMillis(), TimeUnit.MILLISECONDS);
        return CompletableFuture.supplyAsync(task::execute, executor)
                .handle((taskResult, error) -> {
                    taskCancelationFuture.cancel();
                    if (error != null) {
                        Throwable orig = CFUtil.unwrap(error);
                        log.debug("{", task.getId(), "} failed", orig);
                    } else if (task.isCancelled()) {
                        log.debug("{", task.getId(), "} was cancelled");
                    } else {
                        log.debug("{", task.getId(), "} completed");
                    }
                    return null;
                })
                .thenCompose(taskResult ->
                        processNextTaskAsync()
                );
    }

    public static <T> LFTasksRateLimitedExecutorBuilder<T> builder() {
        return new LFTasksRateLimitedExecutorBuilder<>();
    }

    /**
     * Each setter only stores its argument, and build passes the values on unchecked; log must be
     * set, or the constructor fails.
     */
    public static class LFTasksRateLimitedExecutorBuilder<T> {
        private Supplier<LFLimits> limitsSupplier;
        private Executor executor;
        private TaskScheduler scheduler;
        private Logger log;
        private CurrentTimeProvider currentTimeProvider;

        LFTasksRateLimitedExecutorBuilder() {
        }

        public LFTasksRateLimitedExecutorBuilder<T> limitsSupplier(Supplier<LFLimits> limitsSupplier) {
            this.limitsSupplier = limitsSupplier;
            return this;
        }

        public LFTasksRateLimitedExecutorBuilder<T> executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public LFTasksRateLimitedExecutorBuilder<T> scheduler(TaskScheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public LFTasksRateLimitedExecutorBuilder<T> log(Logger log) {
            this.log = log;
            return this;
        }

        public LFTasksRateLimitedExecutorBuilder<T> currentTimeProvider(CurrentTimeProvider currentTimeProvider) {
            this.currentTimeProvider = currentTimeProvider;
            return this;
        }

        public LFTasksRateLimitedExecutor<T> build() {
            return new LFTasksRateLimitedExecutor<>(this.limitsSupplier, this.executor, this.scheduler, this.log, this.currentTimeProvider);
        }

        @java.lang.Override
        public java.lang.String toString() {
            return "LFTasksRateLimitedExecutor.LFTasksRateLimitedExecutorBuilder(limitsSupplier=" + this.limitsSupplier + ", executor=" + this.executor + ", scheduler=" + this.scheduler + ", log=" + this.log + ", currentTimeProvider=" + this.currentTimeProvider + ")";
        }
    }
}
