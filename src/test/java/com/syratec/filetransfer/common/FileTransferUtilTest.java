/*
 * Checks that FileTransferUtil.getRemoteFile, when the destination does not allow rewriting
 * existing files and the path already exists, adds a numbered suffix to the end of the file name
 * rather than near the dot in the parent directory name.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.FTPDestinationValue;

import org.junit.jupiter.api.Test;

class FileTransferUtilTest {

    @Test
    void existingFileWithoutExtensionInDottedDirectoryGetsSuffixOnTheFileName() throws Exception {
        // Deep stubs let getCredentials() return a mock whose isRewriteExistingFiles can be
        // stubbed in one chained call.
        FTPDestinationValue destination = mock(FTPDestinationValue.class, RETURNS_DEEP_STUBS);
        when(destination.getCredentials().isRewriteExistingFiles()).thenReturn(false);
        FileTransferClient client = mock(FileTransferClient.class);
        when(client.exists("exports.v2/report")).thenReturn(true);

        // The file name report has no extension, so the suffix goes after the whole path and
        // exports.v2 is left untouched.
        assertEquals("exports.v2/report(1)", FileTransferUtil.getRemoteFile("exports.v2/report", destination, client));
    }
}
