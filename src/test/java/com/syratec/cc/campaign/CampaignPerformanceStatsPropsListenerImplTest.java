/*
 * Checks that the performance-stats listener keeps passing changes to the campaign controller
 * after one delivery has thrown. The controller hands out a mocked thread pool. That pool's child
 * executor runs each task at once on the calling thread, so both listener calls finish before the
 * verify and the test never has to wait.
 */
package com.syratec.cc.campaign;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.interfaces.QueuedExecutor;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;

import java.util.TimeZone;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class CampaignPerformanceStatsPropsListenerImplTest {

    @Test
    void changesAreStillDeliveredAfterTheControllerFailedOnce() {
        CCCampaignController ccc = mock(CCCampaignController.class);
        ScheduledThreadPool pool = mock(ScheduledThreadPool.class);
        QueuedExecutor executor = mock(QueuedExecutor.class);
        when(ccc.getScheduledThreadPool()).thenReturn(pool);
        when(pool.createFixedSizeChildExecutor(anyString(), anyInt())).thenReturn(executor);
        // Running the Runnable inline makes delivery synchronous; with a plain mock executor the
        // task would be dropped and the verify would fail for a reason unrelated to failure
        // handling.
        doAnswer(inv -> {
            ((Runnable) inv.getArgument(0)).run();
            return null;
        }).when(executor).execute(any(Runnable.class));

        CampaignPerformanceStatsProps first = new CampaignPerformanceStatsProps(null, TimeZone.getTimeZone("UTC"));
        // The two props differ only by time zone, which keeps the doThrow stub below, matched by
        // equals, from firing for the second change as well.
        CampaignPerformanceStatsProps second = new CampaignPerformanceStatsProps(null, TimeZone.getTimeZone("GMT+02:00"));
        doThrow(new IllegalStateException("boom")).when(ccc).onCampaignPerformanceStatsPropsChange(first);

        CampaignPerformanceStatsPropsListenerImpl listener =
                new CampaignPerformanceStatsPropsListenerImpl(ccc, Logger.getLogger("test"));
        listener.onCampaignPerformanceStatsPropsChange(first);
        listener.onCampaignPerformanceStatsPropsChange(second);

        verify(ccc).onCampaignPerformanceStatsPropsChange(second);
    }
}
