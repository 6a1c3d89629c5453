/*
 * Checks that IntlRateFinderService does not lose a routing change message that arrives while a
 * call route sync is in progress. Private fields are set by reflection, the mocked finder's first
 * sync blocks on a latch until the second message has been delivered, and the test then expects a
 * second syncCallRoutes call. The scheduler is shut down at the end so no thread outlives the
 * test.
 */
package com.syratec.inf.acct;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class IntlRateFinderServiceTest {

    /**
     * Writes a private field declared on IntlRateFinderService; the name must match exactly or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = IntlRateFinderService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void aRoutingChangeArrivingDuringARunningSyncIsSyncedAfterIt() throws Exception {
        CountDownLatch syncRunning = new CountDownLatch(1);
        CountDownLatch finishSync = new CountDownLatch(1);
        IntlRateFinder finder = mock(IntlRateFinder.class);
        // The first call signals that it is running, then waits up to ten seconds for the test;
        // each later call returns true at once.
        when(finder.syncCallRoutes()).thenAnswer(call -> {
            syncRunning.countDown();
            finishSync.await(10, TimeUnit.SECONDS); // the first sync has read its data and is still running
            return true;
        }).thenReturn(true);
        // Log, finder and a minimal sync request interval of 100 are set by reflection below; the
        // short interval keeps the follow-up sync well inside the five-second verify timeout.
        IntlRateFinderService service = new IntlRateFinderService();
        set(service, "log", Logger.getLogger(IntlRateFinderServiceTest.class));
        set(service, "intlRateFinder", finder);
        set(service, "minimalSyncReqInterval", 100L);

        SyncRoutingPriorityMessage change = mock(SyncRoutingPriorityMessage.class); // built without DB lookups

        try {
            service.onDCComMessage("dc", "host", change);
            // Waiting here makes the second message arrive while the first sync is still blocked.
            assertTrue(syncRunning.await(10, TimeUnit.SECONDS));
            service.onDCComMessage("dc", "host", change);
            finishSync.countDown();

            // Two calls within five seconds show the change that came during the first sync
            // started another run.
            verify(finder, timeout(5000).times(2)).syncCallRoutes();
        } finally {
            // syncScheduler is shut down even when an assertion fails, so a blocked or pending
            // task does not outlive the test.
            Field scheduler = IntlRateFinderService.class.getDeclaredField("syncScheduler");
            scheduler.setAccessible(true);
            ((ExecutorService) scheduler.get(service)).shutdownNow();
        }
    }
}
