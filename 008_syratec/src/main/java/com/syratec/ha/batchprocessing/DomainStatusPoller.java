/*
 * Polls domain status for each source/destination pair. The first id added for a pair starts a
 * repeating task that passes the handler a snapshot of that pair's ids. Removing the pair's last
 * id cancels the task. One lock serializes add and remove so that scheduling and cancelling a
 * pair's task cannot interleave.
 */
package com.syratec.ha.batchprocessing;

import static com.syratec.ha.migration.HaLmUtils.wrapException;
import static java.util.Collections.emptySet;
import static java.util.Collections.unmodifiableSet;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Data;

public class DomainStatusPoller implements IDomainStatusPoller {
    private final ScheduledExecutorService scheduler;
    private final IDomainStatusHandler handler;
    /**
     * Entries are never removed, so after a cancel a later add reuses the existing set and
     * schedules a new task.
     */
    private final Map<Direction, Set<Long>> tasks = new ConcurrentHashMap<>();
    private final Map<Direction, ScheduledFuture<?>> futures = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();
    private final int interval;

    public DomainStatusPoller(ScheduledExecutorService scheduler, int interval, IDomainStatusHandler handler) {
        this.scheduler = scheduler;
        this.interval = interval;
        this.handler = handler;
    }

    @Override
    public void add(String source, String destination, Long domainId) {
        Direction direction = new Direction(source, destination);
        lock.lock();
        try {
            tasks.computeIfAbsent(direction, k->ConcurrentHashMap.newKeySet())
                    .add(domainId);
            // computeIfAbsent schedules at most once per pair. The first run starts at once, and
            // each later run starts interval milliseconds after the previous one ends.
            futures.computeIfAbsent(direction, dir ->
                    scheduler.scheduleWithFixedDelay(() -> wrapException(() ->{
                        // A copy is passed so the handler sees a fixed set while add and remove
                        // keep changing the live one.
                        handler.handle(source, destination, unmodifiableSet(new HashSet<>(tasks.getOrDefault(direction, emptySet()))));
                    }), 0, interval, MILLISECONDS));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void remove(String source, String destination, Long domainId) {
        Direction direction = new Direction(source, destination);
        lock.lock();
        try {
            // For an unknown pair this yields the empty set, so nothing is removed.
            Set<Long> directionalTasks = tasks.getOrDefault(direction, emptySet());
            directionalTasks.removeIf(d->d.equals(domainId));
            if (directionalTasks.isEmpty()&&futures.containsKey(direction)) {
                // Passing true may interrupt a run already in progress.
                futures.get(direction).cancel(true);
                futures.remove(direction);
            }
        } finally {
            lock.unlock();
        }
    }

    @Data
    static class Direction {
        private final String source;
        private final String destination;
    }
}
