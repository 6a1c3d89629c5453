/*
 * Checks that ShrinkableThreadPoolExecutor drops its core size to zero once it is idle, and that a
 * later task still runs and brings the core and maximum sizes back to 2. The shrink is waited for
 * by polling, not by a fixed sleep.
 */
package com.syratec.inf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ShrinkableThreadPoolExecutorTest {

    /** A task submitted after the idle pool shrank runs, and the pool gets its sizes back. */
    @Test
    void taskAfterShrinkRunsWithSizesRestored() throws Exception {
        // Core and maximum are both 2, with a 300 ms keep-alive, so an idle pool has time to
        // shrink within the ten-second wait below.
        ShrinkableThreadPoolExecutor pool = new ShrinkableThreadPoolExecutor(2, 2, 300, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        try {
            pool.execute(() -> { });
            long end = System.currentTimeMillis() + 10000;
            while (pool.getCorePoolSize() != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(0, pool.getCorePoolSize());

            CountDownLatch ran = new CountDownLatch(1);
            pool.execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            // Checked after the task ran, expecting the constructor's sizes again.
            assertEquals(2, pool.getCorePoolSize());
            assertEquals(2, pool.getMaximumPoolSize());
        } finally {
            pool.shutdownNow();
        }
    }
}
