/*
 * Checks that AlteringLimitedPriorityQueue's drain stays within its limit when two drains
 * interleave. The queue's private lock is replaced by reflection with a wrapper around a real
 * ReentrantLock. The wrapper's first unlock starts a second drain on another thread and waits for
 * it, so that drain runs right after the first one lets go of the lock. Together the two drains
 * must take exactly the limit.
 */
package com.syratec.ha.batchprocessing.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class AlteringLimitedPriorityQueueTest {

    /** A drain that takes the lock right after another drain released it sees the slots taken by that one. */
    @Test
    void concurrentDrainsTakeNoMoreThanLimit() throws Exception {
        // The 2 is the limit for both drains together, and four elements are offered so there is
        // more than the limit to take.
        AlteringLimitedPriorityQueue<Long> queue = new AlteringLimitedPriorityQueue<>(1L, 2);
        for (long i = 0; i < 4; i++) {
            queue.offer(i, 1);
        }
        AtomicInteger secondTaken = new AtomicInteger();
        ReentrantLock real = new ReentrantLock();
        Lock lock = new Lock() {
            private boolean secondRan;

            public void lock() { real.lock(); }
            public void lockInterruptibly() throws InterruptedException { real.lockInterruptibly(); }
            public boolean tryLock() { return real.tryLock(); }
            public boolean tryLock(long time, TimeUnit unit) throws InterruptedException { return real.tryLock(time, unit); }
            public Condition newCondition() { return real.newCondition(); }

            public void unlock() {
                real.unlock();
                // The flag lets only the first unlock start the second drain, so the second
                // drain's own unlock does not start a third.
                if (!secondRan) {
                    // the second drain runs on another thread as soon as the first one lets go of the lock
                    secondRan = true;
                    Thread second = new Thread(() -> secondTaken.set(queue.drain(10).size()));
                    second.start();
                    try {
                        // Joining keeps the first drain from returning until the second has
                        // finished, so secondTaken is final when it is read below.
                        second.join();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        // The private field is swapped by name, and the hook only fires where the queue locks
        // through this field.
        Field f = AlteringLimitedPriorityQueue.class.getDeclaredField("lock");
        f.setAccessible(true);
        f.set(queue, lock);

        List<QueueElement<Long>> first = queue.drain(10);

        // With four elements and a limit of 2, a split such as 2 and 0 passes, while 2 and 2
        // fails.
        assertEquals(2, first.size() + secondTaken.get());
    }
}
