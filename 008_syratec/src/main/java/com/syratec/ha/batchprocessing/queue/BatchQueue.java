package com.syratec.ha.batchprocessing.queue;

import com.syratec.ha.batchprocessing.BatchExecutorService;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;

/**
 * Priority queue of tasks spread over hosts, with one global limit and one per-host limit on tasks
 * executing at once.
 */
public interface BatchQueue<T extends Serializable> {

    /**
     * This is not a set of tasks which we sort by priority, it is a set of tasks
     * which have equal priority, so we won't reorder them any more.
     *
     * @param tasks    set of tasks.
     * @param priority priority.
     * @param hostId   unique id for HA cluster environment.
     */
    void place(Set<T> tasks, int priority, Long hostId);

    /**
     * Removes a task that is still waiting; executing tasks are not affected.
     */
    void revoke(T task);

    /**
     * Registers an executor and triggers a flush.
     *
     * @param executor handler for tasks.
     */
    void register(BatchExecutorService<T> executor);

    /**
     * Indicate task as executed, so we can take into account this slot as released.
     *
     * @param task completed task.
     */
    void complete(T task);

    /**
     * Update global limit and trigger capture of new execution.
     */
    void limit(int limit);

    /**
     * Update limit for hosts.
     */
    void hostLimit(int limit);

    /**
     * Number of tasks that could be started now: the smaller of free global slots and waiting
     * tasks.
     */
    int available();

    /**
     * Counts hosts that have executing tasks, not the tasks themselves.
     */
    int executing();

    Optional<Integer> priority(T taskId);

    /**
     * Changes priority for placed task or do nothing otherwise
     */
    void update(T taskId, int priority);

    boolean isPlaced(T task);

    boolean isExecuting(T task);

    boolean isCompleted(T task);

    void shutdown();
}
