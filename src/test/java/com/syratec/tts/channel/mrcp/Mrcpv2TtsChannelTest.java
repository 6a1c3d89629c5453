/*
 * Checks that a channel closed while its open is still pending is released once the open
 * completes: after open and then close, notifyChannelOpened must submit a ChannelCloseTask to the
 * executor.
 */
package com.syratec.tts.channel.mrcp;

import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.tts.impl2.TtsCreateOperation;

import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

public class Mrcpv2TtsChannelTest {

    @Test
    public void closeDuringOpenReleasesTheOpenedChannel() {
        ScheduledExecutorService executor = mock(ScheduledExecutorService.class);
        TtsCreateOperation createOper = new TtsCreateOperation();
        // The executor is a mock, so submitted tasks are recorded for verify but never run.
        Mrcpv2TtsChannel channel = new Mrcpv2TtsChannel(1L, createOper, null, executor, false);
        channel.open();
        channel.close(); // still opening: only marked for close

        channel.notifyChannelOpened(createOper);

        verify(executor).submit(argThat((Runnable task) -> task instanceof ChannelCloseTask));
    }
}
