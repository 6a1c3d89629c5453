/*
 * Checks that a TtsQueue does not start a second speak on a channel while the first one holds it.
 * Two speak operations for channel 7 are queued, and the channel manager must see only one speak
 * call. The pool is a mock whose submit runs the task at once on the calling thread, so the check
 * needs no waiting.
 */
package com.syratec.tts;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.tts.impl2.TtsMrcpOperation;

import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

public class TtsQueueTest {

    /**
     * Builds an operation with mrcpOper 100 as it stands, server_id set to the channel, and an
     * expiry a minute ahead so it cannot lapse during the test.
     */
    private static TtsMrcpOperation speak(long channelId) {
        TtsMrcpOperation op = new TtsMrcpOperation();
        op.mrcpOper = 100;
        op.server_id = channelId;
        op.expirationTime = System.currentTimeMillis() + 60_000;
        return op;
    }

    @Test
    public void secondSpeakOnChannelWaitsForTheFirst() {
        TtsService service = mock(TtsService.class, RETURNS_DEEP_STUBS);
        ScheduledExecutorService pool = mock(ScheduledExecutorService.class);
        doAnswer(inv -> {
            ((Runnable) inv.getArgument(0)).run();
            return null;
        }).when(pool).submit(any(Runnable.class));
        when(service.getThreadPoolExecutor()).thenReturn(pool);
        TtsChannelManager manager = mock(TtsChannelManager.class);
        TtsQueue queue = new TtsQueue(service, manager);

        queue.executeOperation(speak(7), false);
        queue.executeOperation(speak(7), false);

        // The mocked manager never reports the first speak as done, so the second stays queued.
        verify(manager, times(1)).speak(any());
    }
}
