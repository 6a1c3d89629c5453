/*
 * Checks that stopping a FairScheduler while a run is in progress keeps that run from being
 * scheduled again. The first run signals a latch and then blocks until it is released. stop is
 * called during that run, the run is released, and after 300 ms the run count must still be 1.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class FairSchedulerTest {

    @Test
    void runInProgressAtStopDoesNotScheduleAgain() throws Exception {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            FairScheduler fairScheduler = new FairScheduler(scheduler);
            AtomicInteger runs = new AtomicInteger();
            CountDownLatch started = new CountDownLatch(1);
            CountDownLatch release = new CountDownLatch(1);
            fairScheduler.scheduleAtFixedRate(executor, () -> {
                if (runs.incrementAndGet() == 1) {
                    started.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, so an interrupt from shutdownNow is not
                        // lost.
                        Thread.currentThread().interrupt();
                    }
                }
            }, 0, 10);
            assertTrue(started.await(5, TimeUnit.SECONDS));
            fairScheduler.stop();
            release.countDown();
            Thread.sleep(300);
            assertEquals(1, runs.get());
        } finally {
            scheduler.shutdownNow();
            // Both executors are stopped whatever the outcome, since their threads would otherwise
            // outlive the test.
            executor.shutdownNow();
        }
    }
}
