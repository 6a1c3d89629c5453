/*
 * A priority lock that reports through Listener any wait or hold lasting at least its configured
 * millisecond limits. Each acquire path records the attempt time. On the outermost acquisition,
 * when lockedTime is zero, it stamps lockedTime and reports the wait if it reaches
 * waitingLockVerboseLimit. unlock reports the total hold time once the current thread no longer
 * holds the underlying lock. Example: attempt at 1000 and acquisition at 1250 with a limit of 200
 * calls onLockedTooLong(250).
 */
package com.syratec.cc.campaign.common;

import com.syratec.concurrent.locks.ReentrantPriorityLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VerboseReentrantPriorityLock extends ReentrantPriorityLock {
    private final long waitingLockVerboseLimit;
    private final long lockedVerboseLimit;
    /**
     * Zero means not held. Nested reentrant acquisitions keep the first stamp, so the hold time
     * covers the outermost lock to the last unlock.
     */
    private long lockedTime;
    private final Listener listener;

    public VerboseReentrantPriorityLock(int priority, Lock othersLock, String name,
                                        long waitingLockVerboseLimit, long lockedVerboseLimit, Listener listener) {
        super(priority, othersLock, name);

        // Required because every report calls the listener without a null check.
        if ( listener == null ) {
            throw new NullPointerException("listener cannot be null in VerboseReentrantPriorityLock()");
        }

        this.waitingLockVerboseLimit = waitingLockVerboseLimit;
        this.lockedVerboseLimit = lockedVerboseLimit;
        this.listener = listener;
    }

    private void onLockAcquired(long attemptTime) {
        if(lockedTime==0){
            lockedTime = System.currentTimeMillis();
            // Check waiting time
            if(lockedTime - attemptTime >= this.waitingLockVerboseLimit){
                this.listener.onLockedTooLong((lockedTime - attemptTime));
            }
        }
    }

    @Override
    public boolean tryLock() {
        long attemptTime = System.currentTimeMillis();
        boolean isAcquired = super.tryLock();
        if(isAcquired){
            onLockAcquired(attemptTime);
        }
        return isAcquired;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        long attemptTime = System.currentTimeMillis();
        boolean isAcquired = super.tryLock(time, unit);
        if(isAcquired){
            onLockAcquired(attemptTime);
        }
        return isAcquired;
    }

    @Override
    public void lock() {
        long attemptTime = System.currentTimeMillis();
        super.lock();
        onLockAcquired(attemptTime);
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        long attemptTime = System.currentTimeMillis();
        // If interrupted, the exception propagates before any stamp or report.
        super.lockInterruptibly();
        if(lockedTime==0){
            lockedTime = System.currentTimeMillis();
            // Check waiting time
            if(lockedTime - attemptTime >= this.waitingLockVerboseLimit){
                this.listener.onLockedTooLong((lockedTime - attemptTime));
            }
        }
    }

    @Override
    public void unlock() {
        final long unlockTime = System.currentTimeMillis();
        final long copyOfLockedTime = lockedTime;
        // Reset before releasing; restored below if the lock is still held reentrantly
        lockedTime = 0;
        super.unlock();
        // Relies on getLock returning a ReentrantLock. The hold is reported only after the final
        // unlock.
        if( !((ReentrantLock)this.getLock()).isHeldByCurrentThread() ){
            // We are at the last unlock invocation now, let's check the locking time
            long heldTime = (unlockTime - copyOfLockedTime);
            if(heldTime >= this.lockedVerboseLimit){
                this.listener.onHeldTooLong(heldTime);
            }
        } else {
            // The lock can be unlocked on the next call of unlock
            lockedTime = copyOfLockedTime;
        }
    }

    public interface Listener {
        void onLockedTooLong(long duration);

        void onHeldTooLong(long heldTime);
    }
}
