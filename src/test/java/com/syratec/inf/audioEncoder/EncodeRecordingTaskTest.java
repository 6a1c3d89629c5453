/*
 * Checks that completing the encode of recording 7 queues the original file for removal one hour
 * later through DelayedFileRemover. DelayedFileRemover is static-mocked, so no file is touched.
 * The recording table returns a recording whose NAS file resolves to the original path.
 */
package com.syratec.inf.audioEncoder;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.util.NASFile;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class EncodeRecordingTaskTest {

    @Test
    void originalFileIsDeletedAnHourAfterEncoding() throws Exception {
        File original = new File("/recordings/7.wav");
        NASFile nasFile = mock(NASFile.class);
        when(nasFile.getFile()).thenReturn(original);
        RecordingValue recording = mock(RecordingValue.class);
        when(recording.getNasFile()).thenReturn(nasFile);
        RecordingTable table = mock(RecordingTable.class);
        // Any id finds this recording.
        when(table.findById(anyLong())).thenReturn(recording);
        CustomerInfo customer = mock(CustomerInfo.class);
        when(customer.getRecordingTable()).thenReturn(table);

        try (MockedStatic<DelayedFileRemover> remover = mockStatic(DelayedFileRemover.class)) {
            // onComplete receives the encoded file's path, but the file queued for removal must be
            // the original one.
            new EncodeRecordingTask(customer, 7L, 0, 0L, null).onComplete("/recordings/7.mp3");

            // the delay is in seconds
            remover.verify(() -> DelayedFileRemover.putToQueue(original, 3600L));
        }
    }
}
