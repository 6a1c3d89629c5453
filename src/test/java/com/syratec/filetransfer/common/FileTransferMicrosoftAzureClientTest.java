/*
 * Checks that the Azure client leaves no file in its temp directory, both after a successful
 * upload and when reading the source fails partway. The container client is replaced by a mock
 * that hands out mock blob clients, so no storage account is contacted. JUnit's per-test temp
 * directory is given to the client, and its entries are counted afterwards.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferMicrosoftAzureClientTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path tempDir;

    private FileTransferMicrosoftAzureClient client() throws IOException {
        BlobContainerClient container = mock(BlobContainerClient.class);
        // anyString means every blob name gets a mock BlobClient, whose calls do nothing.
        when(container.getBlobClient(anyString())).thenReturn(mock(BlobClient.class));
        FileTransferMicrosoftAzureClient client =
                new FileTransferMicrosoftAzureClient(null, mock(FTPDestinationValue.class, RETURNS_DEEP_STUBS)) {
                    @Override
                    protected BlobContainerClient getContainerClient(String accountName, String accountKey, String containerName) {
                        return container;
                    }
                };
        // Pointing the client's temp directory here makes any leftover file show up in tempFiles.
        client.setVccTempDir(tempDir.toString());
        return client;
    }

    private long tempFiles() throws IOException {
        // Files.list keeps the directory open until the stream is closed, which try-with-resources
        // does.
        try (Stream<Path> files = Files.list(tempDir)) {
            return files.count();
        }
    }

    @Test
    void uploadLeavesNoTemporaryCopy() throws Exception {
        // The result 3 is the byte count of the three-byte source.
        assertEquals(3L, client().transferFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), "calls/a.wav", null));
        assertEquals(0L, tempFiles());
    }

    @Test
    void failedReadOfTheSourceLeavesNoTemporaryCopy() throws Exception {
        InputStream broken = new InputStream() {
            // The stream yields two bytes of 7, then throws on the third read, so the failure
            // comes after data was already read.
            private int left = 2;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return 7;
                throw new IOException("source gone");
            }
        };
        // The source's IOException reaches the caller as FileTransferException.
        assertThrows(FileTransferException.class, () -> client().transferFile(broken, "calls/b.wav", null));
        // Even after the failed read, the temp directory must be empty.
        assertEquals(0L, tempFiles());
    }
}
