/*
 * Checks that a replication request which cannot be stored in its per-domain table stays on the
 * service's shared queue, so getQueueSize reports 1. A config home mock is placed in the
 * LocalHomes overlay, and the private log field is filled by reflection because the service is
 * created with new.
 */
package com.syratec.filerepl.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.VccConfigLocalHome;

import java.lang.reflect.Field;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FileReplicationServiceTest {

    @AfterEach
    void cleanUp() {
        // The overlay is static, so it is cleared to keep the config mock from reaching other
        // tests.
        LocalHomes.clearCacheOverlay();
    }

    @Test
    void requestWhoseDomainTableCannotBeReachedIsKeptOnTheSharedQueue() throws Exception {
        // settings read while the recording manager class loads get their defaults
        LocalHomes.addToCacheOverlay(mock(VccConfigLocalHome.class,
                inv -> inv.getArguments().length == 2 ? inv.getArgument(1) : null), false, VccConfigLocalHome.class);
        FileReplicationService service = new FileReplicationService();
        // log is private, so setAccessible is needed before the logger can be set.
        Field log = FileReplicationService.class.getDeclaredField("log");
        log.setAccessible(true);
        log.set(service, Logger.getLogger(FileReplicationService.class));

        // no domain data is reachable here, so storing in the per-domain table fails
        service.addRequestItem(new ReplicationQueueItem().setDomainId(17L));

        // The single item, with domain 17, is still counted after the per-domain store failed.
        assertEquals(1, service.getQueueSize());
    }
}
