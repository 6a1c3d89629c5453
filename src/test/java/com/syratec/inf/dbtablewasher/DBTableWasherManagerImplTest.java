/*
 * Checks that a table washer manager stopped after prepareToExecute but before execute runs none
 * of its cleanup tasks, and then reports itself ended and not ready. The domain lookup is served
 * from a LocalHomes cache overlay that returns a mocked domain 7 in partition 3. The task list is
 * replaced by reflection with one mocked task.
 */
package com.syratec.inf.dbtablewasher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.PartitionLocal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DBTableWasherManagerImplTest {

    @AfterEach
    void tearDown() {
        // The overlay is static, so it is cleared after each test to keep the mocked home from
        // leaking into other tests.
        LocalHomes.clearCacheOverlay();
    }

    @Test
    void stopBetweenPrepareAndExecuteRunsNoSlice() throws Exception {
        PartitionLocal partition = mock(PartitionLocal.class);
        when(partition.getId()).thenReturn(3L);
        DomainLocal domain = mock(DomainLocal.class);
        when(domain.getPartition()).thenReturn(partition);
        DomainLocalHome home = mock(DomainLocalHome.class);
        when(home.findById(7L)).thenReturn(domain);
        LocalHomes.addToCacheOverlay(home, false, DomainLocalHome.class);

        DBTableWasherManagerImpl manager = new DBTableWasherManagerImpl(7L, mock(CleanupListener.class));
        CleanupTask task = mock(CleanupTask.class);
        List<CleanupTask> tasks = new ArrayList<>();
        tasks.add(task);
        // The private tasks field is replaced after construction so the manager holds the mocked
        // task.
        Field f = DBTableWasherManagerImpl.class.getDeclaredField("tasks");
        f.setAccessible(true);
        f.set(manager, tasks);

        manager.initialize();
        manager.prepareToExecute();
        // stop comes between prepare and execute, so execute must see the stop and skip every
        // task.
        manager.stop();
        manager.execute();

        verify(task, never()).execute();
        assertTrue(manager.isEnded());
        assertFalse(manager.isReady());
    }
}
