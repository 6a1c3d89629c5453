/*
 * Tests the per-domain cleanup lock. A second task for a domain already marked running must fail
 * to lock it, and must neither hand back the database-host permit nor release the lock held by the
 * first task. The domain state is a spy whose state loading, lock and unlock are stubbed.
 */
package com.syratec.inf.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.syratec.inf.DBInfo;
import com.syratec.time.SystemTime;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class DataCleanupServiceTest {

    @Test
    void secondTaskOnLockedDomainLeavesRunningTaskPermitAndLockAlone() throws Exception {
        DataCleanupService service = new DataCleanupService();
        service.log = Logger.getLogger(DataCleanupService.class);
        try {
            TenantCleanupState domain = spy(new TenantCleanupState(7L, service));
            domain.setSettings(DomainCleanupSettings.builder().setDBInfo(new DBInfo("test-ds", "test-db")).build());
            long now = SystemTime.asMillis();
            // The first load returns a fresh state. The second returns a state already running and
            // stamped now, so the second lock attempt finds the domain taken.
            doReturn(new TenantCleanupState.CleanupState(),
                    new TenantCleanupState.CleanupState(TenantCleanupState.STATE_RUNNING, now, now))
                    .when(domain).loadOrCreateCleanupState();
            doReturn(true).when(domain).lock(any());
            doNothing().when(domain).unlock();

            // first task takes the domain, a second task for the same domain finds it locked
            assertTrue(service.lockDomainForCleanup(domain));
            assertFalse(service.lockDomainForCleanup(domain));
            // the first task finishes
            service.unlockDomainForCleanup(domain);

            // Once the single successful task has finished, every permit is back: the failed
            // attempt took none and returned none. The domain lock was released exactly once.
            assertEquals(DataCleanupService.DATA_CLEANUP_SERVICE_PARALLEL_CLEANUPS_PER_DB_HOST,
                    service.getDBSemaphore(domain).availablePermits());
            verify(domain, times(1)).unlock();
        } finally {
            // The main executor is shut down in finally so its threads end even when an assertion
            // fails.
            service.getMainServiceExecutor().shutdownNow();
        }
    }
}
