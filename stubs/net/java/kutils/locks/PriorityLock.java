/*
 * Stand-in for net.java.kutils.locks.PriorityLock, an outside library that no registry serves here.
 * Only the members its callers use.
 */
package net.java.kutils.locks;

import java.util.PriorityQueue;

/**
 * A lock that one thread holds at a time; when it is released, the waiting thread whose
 * {@link Prioritizable} has the highest priority value takes it next (equal values: first come,
 * first served). Not reentrant.
 */
public class PriorityLock {

    private static final class Waiter implements Comparable<Waiter> {
        final int priority;
        final long order;

        Waiter(int priority, long order) {
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Waiter o) {
            if (priority != o.priority) {
                return priority > o.priority ? -1 : 1;
            }
            return Long.compare(order, o.order);
        }
    }

    private final PriorityQueue<Waiter> waiters = new PriorityQueue<>();
    private long nextOrder;
    private Thread owner;

    /**
     * Takes the lock, waiting behind the waiters of higher priority.
     *
     * @throws InterruptedException if the thread is interrupted while waiting; it then does not hold
     *                              the lock
     */
    public synchronized void lockInterruptibly(Prioritizable prioritizable) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        Waiter me = new Waiter(prioritizable.getPriorityValue(), nextOrder++);
        waiters.add(me);
        try {
            while (owner != null || waiters.peek() != me) {
                wait();
            }
        } catch (InterruptedException e) {
            waiters.remove(me);
            notifyAll();
            throw e;
        }
        waiters.remove(me);
        owner = Thread.currentThread();
    }

    /**
     * Releases the lock held by the current thread.
     *
     * @throws IllegalMonitorStateException if the current thread does not hold it
     */
    public synchronized void unlock() {
        if (owner != Thread.currentThread()) {
            throw new IllegalMonitorStateException("The lock is not held by the current thread");
        }
        owner = null;
        notifyAll();
    }
}
