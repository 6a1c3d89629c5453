/*
 * Checks that reading a Google Cloud Storage blob from an offset beyond its end returns a stream
 * rather than spinning. It uses mocked Storage, Blob and ReadChannel objects.
 */
package com.syratec.storage.impl;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.cloud.ReadChannel;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.Storage;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class GoogleStorageNasConnectionTest {

    @Test
    void readFromOffsetPastEndReturns() throws Exception {
        ReadChannel channel = mock(ReadChannel.class);
        // The channel reports itself open, so only the -1 from read can end a loop over it.
        when(channel.isOpen()).thenReturn(true);
        when(channel.read(any(ByteBuffer.class))).thenReturn(-1); // empty blob
        Blob blob = mock(Blob.class);
        when(blob.reader()).thenReturn(channel);
        Storage storage = mock(Storage.class);
        // Any blob id is answered with the same blob, so the bucket and object names do not affect
        // the stubbing.
        when(storage.get(any(BlobId.class))).thenReturn(blob);
        NASValue nas = new NASValue();
        // The NAS value's FTP DNS name is used as the bucket.
        nas.setFtpDnsname("bucket");
        GoogleStorageNasConnection conn = new GoogleStorageNasConnection(nas, storage);

        // If the reader kept waiting for 10 bytes that never come, the preemptive timeout would
        // fail the test after five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            try (InputStream is = conn.read("a.wav", 10L)) {
                // returns at end of stream instead of spinning
            }
        });
    }
}
