/*
 * Tests two lifecycle rules of CDRLoggerBase through a subclass whose flush fails the first time
 * and counts calls. One test expects periodic flushing to keep running after that failure; the
 * other expects shutdown, called with the interrupt flag set while an event runs, to log a single
 * retry message and leave the flag set for the caller.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.syratec.inf.cdr.interfaces.CDRListenerType;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class CDRLoggerBaseTest {

    /** A logger whose first DB flush fails. */
    private static class TestLogger extends CDRLoggerBase {
        /**
         * Counts flush calls so only the first one throws.
         */
        final AtomicInteger flushes = new AtomicInteger();
        /**
         * Reaches zero on the second flush, counting the failing first one.
         */
        final CountDownLatch secondFlush = new CountDownLatch(2);

        TestLogger(long delay, Logger log) {
            // The delay goes into both timing arguments; 20 makes flushes come quickly, 60000
            // keeps them out of the shutdown test.
            super(null, delay, delay, null, 1L, "domain");
            // Both loggers are replaced so a test can supply its own, including a mock whose calls
            // can be verified.
            this.log = log;
            this.dbLog = log;
        }

        @Override
        public Map<String, Long> loadQuestions(long campaignId) {
            return Collections.emptyMap();
        }

        @Override
        protected void flush(boolean highPriorityOnly, boolean force) {
            secondFlush.countDown();
            if (flushes.incrementAndGet() == 1) {
                throw new IllegalStateException("Communications link failure");
            }
        }
    }

    @Test
    void periodicFlushingGoesOnAfterAFailedFlush() throws Exception {
        TestLogger logger = new TestLogger(20L, Logger.getLogger(CDRLoggerBaseTest.class));
        try {
            // The message reports how many flushes happened if the second never comes.
            assertTrue(logger.secondFlush.await(5, TimeUnit.SECONDS), "flushes: " + logger.flushes.get());
        } finally {
            logger.shutdown();
        }
    }

    @Test
    void anInterruptedShutdownWaitsForTheRunningEventInsteadOfSpinning() throws Exception {
        Logger log = mock(Logger.class);
        TestLogger logger = new TestLogger(60000L, log);
        CountDownLatch eventRunning = new CountDownLatch(1);
        // The event sleeps 300 so shutdown finds it still running; an interrupt during the sleep
        // is restored on that thread.
        logger.getListeners().get(CDRListenerType.CDR_IMPL).run(() -> {
            eventRunning.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(eventRunning.await(5, TimeUnit.SECONDS));

        // The test thread is interrupted so shutdown starts in the interrupted state.
        Thread.currentThread().interrupt();
        logger.shutdown();

        assertTrue(Thread.interrupted(), "the interrupt stays set for the caller");
        // A single info call shows shutdown waited once after the interrupt instead of retrying in
        // a loop.
        verify(log, times(1)).info("Shutting down is interrupted, will retry");
    }
}
