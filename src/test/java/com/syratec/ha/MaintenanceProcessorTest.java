/*
 * Tests MaintenanceProcessor.onResourceMovedIn for an enabled domain whose sync with the database
 * fails. LocalHomes is mocked statically inside the try block so that the domain home resolves to
 * a mock. The HA manager throws RejectedExecutionException from syncDomainWithDB. The expected
 * result is SYNC, with domain 5 missing from m_domainsToAccept.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class MaintenanceProcessorTest {

    /** A moved-in domain whose sync fails is not left waiting for an acceptance that never comes. */
    @Test
    void failedSyncOfMovedInDomainIsNotLeftPending() throws Exception {
        // The static mock is active only inside try-with-resources; closing it brings back the
        // real LocalHomes for other tests.
        try (MockedStatic<LocalHomes> homes = mockStatic(LocalHomes.class)) {
            DomainLocalHome home = mock(DomainLocalHome.class);
            DomainLocal domain = mock(DomainLocal.class);
            when(domain.isEnabled()).thenReturn(true);
            when(home.findById(5L)).thenReturn(domain);
            // Only getDomainHome(false) is stubbed, so the processor must request the home with
            // that argument to get the mock.
            homes.when(() -> LocalHomes.getDomainHome(false)).thenReturn(home);
            HaManagerService haMgr = mock(HaManagerService.class);
            // Simulates an executor that refuses the sync task for domain 5.
            doThrow(new RejectedExecutionException("executor stopped")).when(haMgr).syncDomainWithDB(5L);
            MaintenanceProcessor processor = new MaintenanceProcessor(haMgr);

            assertEquals(ResourceMigrationMode.SYNC, processor.onResourceMovedIn(ResourceType.DOMAIN, 5L));
            // Reads the processor's set directly. An entry left here would wait for an acceptance
            // that the failed sync never leads to.
            assertFalse(processor.m_domainsToAccept.contains(5L));
        }
    }
}
