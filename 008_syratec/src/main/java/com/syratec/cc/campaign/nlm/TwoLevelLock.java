/*
 * Combines two locks into one Lock. The first is always taken before the second and released after
 * it, so the pair is always acquired in one fixed order. A per-thread flag records whether both
 * were taken. Every acquire path uses it to release the first lock again when the second could not
 * be taken or threw.
 */
package com.syratec.cc.campaign.nlm;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.concurrent.TimeUnit.NANOSECONDS;

public class TwoLevelLock implements Lock {

    private final Lock                 first;
    private final Lock                 second;
    /**
     * Kept per thread, so concurrent callers never see each other's acquisition result.
     */
    private final ThreadLocal<Boolean> lockAcquired = new ThreadLocal<Boolean>() {

        @Override
        protected Boolean initialValue() {
            return FALSE;
        }
    };

    public TwoLevelLock(Lock first, Lock second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void lock() {
        first.lock();
        try {
            second.lock();
            // The flag is set only once both locks are held. When it is not set, the finally block
            // releases the first lock.
            lockAcquired.set(TRUE);
        } finally {
            if (!lockAcquired.get()) {
                first.unlock();
            }
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        first.lockInterruptibly();
        try {
            second.lockInterruptibly();
            lockAcquired.set(TRUE);
        } finally {
            if (!lockAcquired.get()) {
                first.unlock();
            }
        }
    }

    @Override
    public Condition newCondition() {
        // Conditions are created on the first lock only.
        return first.newCondition();
    }

    @Override
    public boolean tryLock() {
        if (first.tryLock()) {
            try {
                lockAcquired.set(second.tryLock());
            } finally {
                if (!lockAcquired.get()) {
                    first.unlock();
                }
            }
        }
        return lockAcquired.get();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        // One time budget covers both locks. For example, 100 ms with 30 ms spent on the first
        // lock leaves 70 ms for the second. An exhausted budget still gets one non-blocking
        // attempt.
        long totalNanos = unit.toNanos(time);
        long startTime = System.nanoTime();
        if (first.tryLock(time, unit)) {
            try {
                long elapsedTime = System.nanoTime() - startTime;
                if (elapsedTime < totalNanos) {
                    lockAcquired.set(second.tryLock(totalNanos - elapsedTime, NANOSECONDS));
                } else {
                    lockAcquired.set(second.tryLock());
                }
            } finally {
                if (!lockAcquired.get()) {
                    first.unlock();
                }
            }
        }
        return lockAcquired.get();
    }

    @Override
    public void unlock() {
        try {
            // The flag is cleared first. The first lock is released in finally, so it is freed
            // even if releasing the second throws.
            lockAcquired.set(FALSE);
            second.unlock();
        } finally {
            first.unlock();
        }
    }
}
