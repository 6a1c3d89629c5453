/*
 * Checks that RegFSMThread still reaches the unregistered state after core down even when a
 * registration task throws while handling the lost connection. waitFor polls the thread's
 * statistic text every 100 ms for the state, and the whole sequence is bounded by a 30-second
 * preemptive timeout.
 */
package com.syratec.telecom.registration.ts;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

import java.time.Duration;

import org.junit.jupiter.api.Test;

public class RegFSMThreadTest {

    private static void waitFor(RegFSMThread thread, String state) throws InterruptedException {
        while (!thread.getStatistic().contains(state)) {
            Thread.sleep(100);
        }
    }

    @Test
    public void coreDownWithFailingTaskDoesNotHangRegistrations() throws Exception {
        RegistrationTask task = mock(RegistrationTask.class);
        when(task.getRegId()).thenReturn(1L);
        // Every call to processConnectionLost throws, which is what core down must survive.
        doThrow(new IllegalStateException("lost")).when(task).processConnectionLost();
        RegFSMThread thread = new RegFSMThread(mock(ChannelOperations.class));
        thread.addRegTask(task);
        // Core up starts registration; waitFor below then waits for the "all channels registered"
        // text.
        thread.onCoreUp();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            waitFor(thread, "all channels registered");
            thread.onCoreDown();
            // Reaching the unregistered text shows that the exception did not stop the other
            // registrations from finishing.
            waitFor(thread, "all channels unregistered");
            thread.removeRegTask(1L);
        });
    }
}
