/*
 * Wraps a queued value with its priority and a global sequence number. COMPARATOR orders wrappers
 * by priority and then by sequence, while equals and hashCode look only at the value. This lets a
 * probe built without a priority find or remove the stored wrapper for the same value.
 */
package com.syratec.ha.batchprocessing.queue;

import com.syratec.ha.batchprocessing.queue.statistics.Task;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

final class QueueElement<E extends Serializable> {

    /**
     * Ascending, so priority 1 is taken before 5. Ties go to the wrapper created first.
     */
    public static final Comparator<QueueElement<?>> COMPARATOR = Comparator.<QueueElement<?>>comparingInt(
            QueueElement::getPriority).thenComparingLong(QueueElement::fair);

    private static final int NO_PRIORITY = -1;
    /**
     * Shared by all queues, so the sequence order holds across hosts.
     */
    private static final AtomicLong FAIR_COUNTER = new AtomicLong();

    private final E element;
    private final int priority;
    /**
     * Every wrapper takes a number, including probes built for lookups and removals.
     */
    private final long fair = FAIR_COUNTER.getAndIncrement();

    QueueElement(E element) {
        this(element, NO_PRIORITY);
    }

    QueueElement(E element, int priority) {
        this.element = element;
        this.priority = priority;
    }

    public E getElement() {
        return element;
    }

    public int getPriority() {
        return priority;
    }

    private long fair() {
        return fair;
    }

    Task toStatisticValue() {
        return new Task(String.valueOf(element), priority, fair);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof QueueElement<?>) {
            return Objects.equals(element, ((QueueElement<?>) o).element);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(element);
    }

    @Override
    public String toString() {
        return String.format("%s[%s.%s]", element, priority, fair);
    }
}
