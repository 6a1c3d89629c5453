package com.syratec.cc.campaign.nlm;

import com.syratec.util.interfaces.Logger;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Phaser;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

/**
 * Lock that may be used only once: the inner lock is acquired and held by an executor thread
 * until {@link #unlock()} is called.
 */
public class OnceUsedLock {
    private static final int CREATED = 0;
    private static final int LOCKED = 1;
    private static final int UNLOCKED = 2;

    private final Lock innerLock;
    private final AtomicInteger state = new AtomicInteger(CREATED);
    private final Executor executor;
    private final Logger logger;

    /**
     * Two parties: the caller and the executor task that holds the inner lock.
     */
    private final Phaser phaser = new Phaser(2);

    /**
     * Acquires the inner lock from an executor thread.
     * Doesn't return until the lock is acquired.
     * Should be invoked only once.
     */
    public void lock() {
        // A second call only logs a warning and returns without waiting for the lock.
        if (state.compareAndSet(CREATED, LOCKED)) {
            //lock is acquired in another thread
            CompletableFuture.runAsync(() -> {
                logger.debug("Acquiring lock");
                innerLock.lock();
                try {
                    // The first phase releases the caller from lock(); the second holds until
                    // unlock() arrives.
                    phaser.arriveAndAwaitAdvance(); //signal that the lock is acquired
                    phaser.arriveAndAwaitAdvance(); //await releasing request
                } finally {
                    innerLock.unlock();
                    logger.debug("Lock is released");
                    // Deregisters to finish the final phase, which unlock() is waiting for.
                    phaser.arriveAndDeregister();
                }
            }, executor);

            //wait lock is acquired in another thread
            phaser.arriveAndAwaitAdvance();
        } else {
            logger.warn("Lock is abused, it should be used only once");
        }
    }

    /**
     * Asks the executor thread holding the inner lock to release it and waits until it is released.
     */
    public void unlock() {
        // Does nothing unless lock() ran first; a second call also does nothing.
        if (state.compareAndSet(LOCKED, UNLOCKED)) {
            // The caller's deregistration completes the task's waiting phase and starts the
            // release.
            int lockAcquiredPhase = phaser.arriveAndDeregister(); //request releasing
            int unlockingRequestedPhase = phaser.awaitAdvance(lockAcquiredPhase); // await unlock requested
            // Returns only after the task has released the inner lock.
            phaser.awaitAdvance(unlockingRequestedPhase);//await until unlocked
        }
    }

    public OnceUsedLock(Lock innerLock, Executor executor, Logger logger) {
        this.innerLock = innerLock;
        this.executor = executor;
        this.logger = logger;
    }
}
