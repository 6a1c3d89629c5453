/*
 * Schedules tasks per host against two caps: a global limit, tracked by count, and a per-host
 * limit held in each host's AlteringLimitedPriorityQueue. place, complete, register, limit and
 * hostLimit each end with flush, which submits a drain pass to a single-thread executor so passes
 * run one at a time. A pass drains every host within both caps, moves the drained tasks into
 * executingTasks and hands them to the registered BatchExecutorService. complete removes a task
 * from executingTasks and returns its host and global slots, which lets the next flush drain more
 * work. A task is placed while it waits in a host queue and executing while it sits in
 * executingTasks.
 */
package com.syratec.ha.batchprocessing.queue;

import com.syratec.ha.batchprocessing.BatchExecutorService;
import com.syratec.ha.batchprocessing.queue.statistics.ExecutingTask;
import com.syratec.ha.batchprocessing.queue.statistics.HostStatistic;
import com.syratec.ha.batchprocessing.queue.statistics.Statistic;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

public class BatchQueueImpl<T extends Serializable> implements BatchQueue<T> {

    private static final Logger LOG = Logger.getLogger(BatchQueueImpl.class);
    /**
     * Per-host cap given to every host queue until hostLimit changes it.
     */
    private static final int HOST_LIMIT = 200;

    private final Map<Long, AlteringLimitedPriorityQueue<T>> tasksByHost = new ConcurrentHashMap<>();
    private final Map<Long, Set<T>> executingTasks = new ConcurrentHashMap<>();
    /**
     * Global number of tasks drained and not yet completed or put back.
     */
    private final AtomicInteger count = new AtomicInteger(0);
    private final ExecutorService executor;

    private BatchExecutorService<T> batchExecutorService = null;
    private int limit;
    private int hostLimit;

    public BatchQueueImpl(ThreadFactory threadFactory) {
        // The global limit comes from a system property and defaults to 400. A value that is not
        // an integer makes parseInt throw here.
        this(Integer.parseInt(System.getProperty("com.syratec.ha.batchprocessing.QUEUE_SIZE", String.valueOf(400))),
             Executors.newSingleThreadExecutor(threadFactory));
    }

    BatchQueueImpl(int limit, ExecutorService executor) {
        this.limit = limit;
        this.hostLimit = HOST_LIMIT;
        this.executor = executor;
        LOG.tracef("Created Batch queue with limit %d", limit);
    }

    @Override
    public void place(Set<T> taskIds, int priority, Long hostId) {
        if (CollectionUtils.isEmpty(taskIds) || hostId == null) {
            LOG.debugf("Empty tasks or null host: %s, %s", taskIds, hostId);
            return;
        }
        for (T taskId : taskIds) {
            if (taskId == null) {
                LOG.debugf("Null-task are not allowed, skipping");
                continue;
            }
            final Long hostForTask = findHostForTask(taskId);
            if (hostForTask != null) {
                // Only logged: the task is still added to this host, so it can then wait in two
                // queues.
                LOG.warnf("Consistency issue - placed task(%s) for host %s which is already in queue for %s host", taskId, hostId, hostForTask);
            }
            // Host queues are created on first use with the host limit current at that moment.
            tasksByHost.computeIfAbsent(hostId, k -> new AlteringLimitedPriorityQueue<>(hostId, hostLimit))
                       .offer(taskId, priority);
            LOG.debugf("Placed task %s with priority %s to host %s", taskId, priority, hostId);
        }
        flush();
    }

    public void flush() {
        LOG.debugf("Scheduling flush, currently available: %s", available());
        executor.submit(() -> {
            LOG.tracef("Flush started, available: %s", available());
            Map<Long, List<QueueElement<T>>> toExecute = new HashMap<>();
            // Without a registered executor the pass stops, and tasks keep waiting until register
            // triggers another flush.
            if (batchExecutorService == null) {
                LOG.warnf("No executor");
                return;
            }
            for (Map.Entry<Long, AlteringLimitedPriorityQueue<T>> host : tasksByHost.entrySet()) {
                // available() is recomputed for each host, so earlier hosts in the same pass
                // shrink the global share. Example: limit 400, count 390 gives 10; if the first
                // host drains 6, the next host may drain at most 4.
                List<QueueElement<T>> availableTasks = host.getValue().drain(available());
                takeGlobalSlot(availableTasks.size());
                LOG.debugf("For host %s extracted %s tasks", host, availableTasks.size());
                toExecute.put(host.getKey(), availableTasks);
            }
            LOG.debugf("Picked up %s tasks for %s hosts", toExecute.values().stream().mapToInt(List::size).sum(), toExecute.keySet().size());
            execute(toExecute);
            LOG.trace("Flush ended");
        });
    }

    /**
     * Host order follows HashMap iteration, while tasks within a host are sorted by priority then
     * insertion order. The LinkedHashSet keeps that order when the tasks are handed to the
     * executor.
     */
    private void execute(Map<Long, List<QueueElement<T>>> toExecute) {
        Map<Long, Set<T>> tasksToMerge = new HashMap<>(toExecute.size());
        Set<T> tasksToExecute = new LinkedHashSet<>();
            for (Map.Entry<Long, List<QueueElement<T>>> hostToElements : toExecute.entrySet()) {
                hostToElements.getValue().stream()
                              .sorted(QueueElement.COMPARATOR)
                              .forEach(task -> {
                    T element = task.getElement();
                    // The check covers a task already picked for another host in this pass and a
                    // task still executing from an earlier pass.
                    if (tasksToExecute.contains(element) || findHostForExecutingTask(element) != null) {
                        LOG.warnf("Consistency issue with task %s. More than one host exists for that task, will be executed later", task);
                        // A task drained for two hosts in one flush, or still executing, executes once;
                        // the copy frees its slots, goes back to its host queue and is picked up by a
                        // later flush.
                        tasksByHost.get(hostToElements.getKey()).freeSlot();
                        freeGlobalSlot();
                        tasksByHost.get(hostToElements.getKey()).offer(element, task.getPriority());
                    } else {
                        tasksToExecute.add(element);
                        tasksToMerge.computeIfAbsent(hostToElements.getKey(), k -> new LinkedHashSet<>()).add(element);
                    }
                });
            }
        tasksToMerge.forEach((key, value) -> {
            // A concurrent key set is used because complete removes tasks from it outside the
            // flush thread.
            Set<T> copy = ConcurrentHashMap.newKeySet();
            copy.addAll(value);
            // Merging adds to any set the host already has, so tasks from earlier passes that are
            // still executing are kept.
            executingTasks.merge(key, copy, (s1, s2) -> {
                s1.addAll(s2);
                return s1;
            });
        });
        LOG.debugf("%s tasksToMerge submitted to execution", tasksToMerge);
        batchExecutorService.execute(tasksToExecute);
    }

    private void takeGlobalSlot(int size) {
        // Takes all slots for a host's drained batch in one step.
        int prior = count.getAndAdd(size);
        LOG.debugf("Global slots changed by %s from %s", size, prior);
    }

    private void freeGlobalSlot() {
        int prior = count.getAndDecrement();
        LOG.debugf("Global slots changed by %s from %s", 1, prior);
    }

    @Override
    public void revoke(T task) {
        if (task == null) {
            LOG.debugf("Null-task are not allowed, skipping");
            return;
        }
        // Only waiting tasks can be revoked. A task that is already executing is not affected and
        // is just logged.
        final Long hostForTask = findHostForAwaitingTask(task);
        if (hostForTask != null) {
            tasksByHost.get(hostForTask).remove(task);
            LOG.debugf("%s task was revoked", task);
        } else {
            LOG.debugf("Trying to revoke not scheduled task %s", task);
        }
    }

    @Override
    public void register(BatchExecutorService<T> executor) {
        if (executor == null) {
            LOG.debugf("Null-executor is not allowed, skipping");
            return;
        }
        this.batchExecutorService = executor;
        flush();
    }

    /**
     * Looks at waiting tasks first, then executing ones. This lets place detect a task that is
     * already known anywhere.
     */
    private Long findHostForTask(T task) {
        final Long host = findHostForAwaitingTask(task);
        return host == null ? findHostForExecutingTask(task) : host;
    }

    private Long findHostForAwaitingTask(T task) {
        for (Map.Entry<Long, AlteringLimitedPriorityQueue<T>> byHost : tasksByHost.entrySet()) {
            if (byHost.getValue().contains(task)) {
                return byHost.getKey();
            }
        }
        return null;
    }

    private Long findHostForExecutingTask(T task) {
        for (Map.Entry<Long, Set<T>> byHost : executingTasks.entrySet()) {
            if (byHost.getValue().contains(task)) {
                return byHost.getKey();
            }
        }
        return null;
    }

    @Override
    public void complete(T task) {
        // Unknown or already completed tasks are ignored, so completing twice does not free slots
        // twice.
        final Long hostId = findHostForExecutingTask(task);
        if (hostId == null) {
            LOG.warnf("Trying to complete non existing task %s", task);
            return;
        }
        executingTasks.get(hostId).remove(task);
        tasksByHost.get(hostId).freeSlot();
        freeGlobalSlot();
        flush();
        LOG.debugf("%s task was completed", task);
    }

    @Override
    public void limit(int limit) {
        // A limit of zero is accepted and stops all draining until the limit is raised.
        if (limit < 0) {
            LOG.warnf("Negative limit is not allowed, rolling back");
            return;
        }
        LOG.tracef("Limit was changed from %d to %d", this.limit, limit);
        this.limit = limit;
        flush();
    }

    @Override
    public void hostLimit(int limit) {
        LOG.debugf("Changing limit for hosts from %s to %s", this.hostLimit, limit);
        // Stored so that host queues created later get the new limit, and pushed to every existing
        // queue as well.
        hostLimit = limit;
        tasksByHost.forEach((id, queue) -> queue.limit(limit));
        flush();
    }

    @Override
    public int available() {
        // Example: limit 400, count 395, 12 tasks waiting gives min(5, 12) = 5. With count above
        // limit, the result is 0.
        final int freeSlots = Math.max(limit - count.get(), 0);
        final int available = tasksByHost.values().stream().mapToInt(AlteringLimitedPriorityQueue::size).sum();
        return Math.min(freeSlots, available);
    }

    @Override
    public int executing() {
        // Counts hosts that have an entry in executingTasks, not tasks. Entries are never removed,
        // so hosts whose sets are now empty still count.
        return executingTasks.size();
    }

    @Override
    public Optional<Integer> priority(final T taskId) {
        final Long hostForTask = findHostForAwaitingTask(taskId);
        if (hostForTask == null) {
            LOG.debugf("Task %s is not scheduled for any host", taskId);
            return Optional.empty();
        }
        // If the task leaves the queue between the two lookups, priority yields null and map turns
        // it into an empty Optional.
        return Optional.ofNullable(tasksByHost.get(hostForTask)).map(t -> t.priority(taskId));
    }

    @Override
    public void update(T taskId, int priority) {
        final Long hostForTask = findHostForAwaitingTask(taskId);
        if (hostForTask != null) {
            tasksByHost.get(hostForTask).update(taskId, priority);
            LOG.debugf("For %s task priority was changed to %d", taskId, priority);
        } else {
            LOG.debugf("Trying to change priority %s for non existing task %s", priority, taskId);

        }
    }

    @Override
    public boolean isPlaced(final T task) {
        final Long hostForTask = findHostForAwaitingTask(task);
        if (hostForTask == null) {
            LOG.debugf("Task %s is not scheduled to any host", task);
            return false;
        }
        // Checks again on that host's queue, so a task removed between the two lookups reports
        // false.
        return tasksByHost.get(hostForTask).contains(task);
    }

    @Override
    public boolean isExecuting(T task) {
        final Long hostForTask = findHostForExecutingTask(task);
        if (hostForTask == null) {
            LOG.debugf("Task %s is not scheduled to any host", task);
            return false;
        }
        return executingTasks.get(hostForTask).contains(task);
    }

    @Override
    public boolean isCompleted(T task) {
        // Also true for a task that was never placed, since it is neither waiting nor executing.
        return !isExecuting(task) && !isPlaced(task);
    }

    @Override
    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * Takes a snapshot of per-host queues and executing sets together with the global counters.
     */
    public Statistic toStatisticValue() {
        HostStatistic[] hostStatistics = tasksByHost.values().stream()
                .map(AlteringLimitedPriorityQueue::toStatisticValue)
                .toArray(HostStatistic[]::new);
        final ExecutingTask[] executingStatistics = executingTasks.entrySet().stream()
                .map(e -> new ExecutingTask(e.getValue().toString(), e.getKey()))
                .toArray(ExecutingTask[]::new);
        return new Statistic(limit, count.get(), hostLimit, available(), hostStatistics, executingStatistics);
    }

    /**
     * Zeroes that host's slot counter and leaves its waiting tasks untouched.
     */
    public void resetHost(long hostId) {
        if (tasksByHost.containsKey(hostId)) {
            tasksByHost.get(hostId).reset();
        }
    }

    public void reset() {
        // Zeroes only the global counter, while tasks in executingTasks remain.
        count.set(0);
    }

    public void resetAll() {
        tasksByHost.forEach((h, q) -> resetHost(h));
        reset();
    }

    @Override
    public String toString() {
        return "BatchQueueImpl{" +
                "tasksByHost=" + tasksByHost +
                ", executingTasks=" + executingTasks +
                '}';
    }
}
