package com.syratec.scheduler.sum;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class InteractionRegulatorTest {

    /** A removal that arrives while its partition is being unsuspended still runs. */
    @Test
    void aRemovalRacingAnUnsuspendStillRuns() throws Exception {
        CoreHostInteraction host = mock(CoreHostInteraction.class);
        InteractionRegulator regulator = new InteractionRegulator(host);
        regulator.regulatePartition(7L, true);
        SumAppClasses.SumSchedule schedule = new SumAppClasses.SumSchedule();
        schedule.setPartitionId(7L);
        Field f = InteractionRegulator.class.getDeclaredField("workPool");
        f.setAccessible(true);
        Object workPool = f.get(regulator);

        Thread removal = new Thread(() -> regulator.execRemoveSchedule(schedule, false));
        // the unsuspend comes while the removal waits for a lock, in the order the regulator takes them
        synchronized (regulator.getSuspendedPartitions()) {
            synchronized (workPool) {
                removal.start();
                while (removal.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(5);
                }
                regulator.regulatePartition(7L, false);
            }
        }
        removal.join();
        verify(host, timeout(2000)).removeSchedule(schedule, false);
    }
}
