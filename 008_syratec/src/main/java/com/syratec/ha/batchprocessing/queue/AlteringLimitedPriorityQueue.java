/*
 * Holds one host's waiting elements, each wrapped in a QueueElement, so the lowest priority number
 * comes out first and equal priorities come out in insertion order. The slots counter rises for
 * every element handed out by poll or drain and falls on each freeSlot, so drain can cap its batch
 * at limit minus slots. The lock serialises update, poll, find and drain against each other; offer
 * and remove call the blocking queue directly. reset zeroes the slot count and leaves waiting
 * elements in place.
 */
package com.syratec.ha.batchprocessing.queue;

import com.syratec.ha.batchprocessing.queue.statistics.HostStatistic;
import com.syratec.ha.batchprocessing.queue.statistics.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-host priority queue that limits how many of its elements may be taken at the same time.
 */
final class AlteringLimitedPriorityQueue<E extends Serializable> {

    private final PriorityBlockingQueue<QueueElement<E>> queue;
    private final Lock lock = new ReentrantLock();

    private final AtomicInteger slots = new AtomicInteger(0);
    private final long hostId;
    private int limit;

    AlteringLimitedPriorityQueue(final long hostId, final int limit) {
        // The limit only sets the starting capacity. PriorityBlockingQueue grows past it, so any
        // number of elements may wait; the limit bounds only how many are taken.
        this.queue = new PriorityBlockingQueue<>(limit, QueueElement.COMPARATOR);
        this.limit = limit;
        this.hostId = hostId;
    }

    public void limit(final int limit) {
        this.limit = limit;
    }

    public void offer(final E element, final int priority) {
        queue.add(new QueueElement<>(element, priority));
    }

    public void update(final E element, final int priority) {
        lock.lock();
        try {
            // need a special method to update according to priority
            queue.remove(new QueueElement<>(element));
            queue.offer(new QueueElement<>(element, priority));
        } finally {
            lock.unlock();
        }
    }

    public E poll() {
        QueueElement<E> element;
        lock.lock();
        try {
            element = queue.poll();
        } finally {
            lock.unlock();
        }
        if (element != null) {
            // Every polled element holds a slot until freeSlot is called for it.
            slots.incrementAndGet();
            return element.getElement();
        }
        return null;
    }

    public void remove(final E element) {
        queue.remove(new QueueElement<>(element));
    }

    public Integer priority(final E element) {
        return find(element).map(QueueElement::getPriority).orElse(null);
    }

    public boolean contains(final E element) {
        return find(element).isPresent();
    }

    private Optional<QueueElement<E>> find(final E element) {
        lock.lock();
        try {
            return queue.stream().filter(task -> task.getElement().equals(element)).findFirst();
        } finally {
            lock.unlock();
        }
    }

    public List<QueueElement<E>> drain(int count) {
        List<QueueElement<E>> elements = new ArrayList<>(count);
        lock.lock();
        try {
            // Example: limit 200, slots 195, count 10 gives available 5, so 5 elements are drained
            // and slots becomes 200. If slots ever exceeds limit, the max clamps the result to 0
            // and nothing is drained.
            int available = Math.max(limit - slots.get(), 0);
            queue.drainTo(elements, Math.min(available, count));
            // Slots are counted under the lock, for exactly the number of elements drained, so a
            // concurrent drain sees them taken.
            slots.addAndGet(elements.size());
        } finally {
            lock.unlock();
        }
        return elements;
    }

    void freeSlot() {
        // Gives back one slot. The queue manager calls this once for each completed element and
        // once for each drained element it puts back.
        slots.getAndAccumulate(1, (prev, num) -> prev - num);
    }

    public int size() {
        return queue.size();
    }

    HostStatistic toStatisticValue() {
        // Works on a snapshot array of the queue. The cast back to QueueElement is unchecked
        // because toArray returns Object.
        Task[] elements = Arrays.stream(queue.toArray())
                .map(element -> (QueueElement<E>) element)
                .map(QueueElement::toStatisticValue).toArray(Task[]::new);
        return new HostStatistic(hostId, limit, slots.get(), elements);
    }

    @Override
    public String toString() {
        return queue.toString();
    }

    /**
     * Zeroes the slot count only; waiting elements stay queued.
     */
    public void reset() {
        slots.set(0);
    }

}
