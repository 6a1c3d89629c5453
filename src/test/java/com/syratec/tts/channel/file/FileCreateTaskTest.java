/*
 * Checks that a generation is recorded as a failure when its channel is closed while the engine
 * renders, even though the engine still returns audio bytes. The TTSGenerator stub closes the
 * channel from inside generate, and the task runs directly on the test thread. Afterwards the
 * operation's result must be -1.
 */
package com.syratec.tts.channel.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.tts.files2.TTSGenerator;
import com.syratec.tts.impl2.TtsFileOperation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

public class FileCreateTaskTest {

    @Test
    public void generationClosedWhileRunningIsNotReportedAsSuccess() {
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        TtsFileOperation fileOper = new TtsFileOperation();
        // A one-slot array lets the anonymous generator reach the channel it is handed to, which
        // is not yet assigned when the generator is built.
        FileTtsChannel[] channel = new FileTtsChannel[1];
        channel[0] = new FileTtsChannel(1L, pool, new TTSGenerator() {
            public boolean isLoaded() { return true; }
            public byte[] generate(long operationId, String speech) {
                channel[0].close(); // the channel is closed while the engine renders
                return new byte[] { 1, 2, 3 };
            }
            public void cancel(long operationId) { }
            public void close() { }
        }, fileOper);
        channel[0].setState(FileTtsChannel.ChannelState.ACTIVE);

        new FileCreateTask(channel[0], fileOper, pool).run();
        pool.shutdownNow();

        assertEquals(-1, fileOper.result);
    }
}
