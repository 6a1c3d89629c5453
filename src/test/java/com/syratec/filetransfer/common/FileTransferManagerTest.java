/*
 * Checks that when the background export check is disabled, a re-export request starts a realtime
 * export process instead. The process is counted through an overridden createFileExportProcess.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.RecordingValue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class FileTransferManagerTest {

    @Test
    void reExportFallsBackToRealtimeExportWhenBackgroundCheckIsDisabled() throws Exception {
        AtomicInteger started = new AtomicInteger();
        // The override counts its calls and returns an empty task, so no real export runs.
        FileTransferManager manager = new FileTransferManager(null, 11L) {
            @Override
            public Runnable createFileExportProcess(FileExportQueueValue v, List<RecordingValue> r) {
                started.incrementAndGet();
                return () -> { };
            }
        };
        FileExportBackgroundCheck1 check = mock(FileExportBackgroundCheck1.class);
        // The check's period ends 60000 ms, one minute, from now, but isEnabled returns false.
        when(check.getPeriodEnd()).thenReturn(System.currentTimeMillis() + 60000L);
        when(check.isEnabled()).thenReturn(false);
        // The check is a private field, replaced with the mock by reflection.
        Field field = FileTransferManager.class.getDeclaredField("fileExportBackgroundCheck1");
        field.setAccessible(true);
        field.set(manager, check);
        try {
            int n = manager.onFileReExport(Collections.singletonList(mock(FileExportQueueValue.class)),
                    Collections.emptyList());

            // One queue entry gives a return value of 1 and exactly one export process.
            assertEquals(1, n);
            assertEquals(1, started.get());
        } finally {
            // The manager's executor is shut down so that its threads don't outlive the test.
            manager.getExecutorService().shutdown();
        }
    }
}
