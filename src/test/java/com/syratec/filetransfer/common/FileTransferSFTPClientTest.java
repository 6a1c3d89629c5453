/*
 * Checks that building an SFTP client whose only user key is not a readable private key throws
 * IOException and leaves the client's static pool count unchanged, so a failed construction must
 * not keep a counted session.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.jcraft.jsch.JSch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileTransferSFTPClientTest {

    /** A private key that cannot be read fails the client and leaves the session count as it was. */
    @Test
    void invalidKeyLeavesSessionCount() {
        FTCredentials credentials = new FTCredentials("sftp.example.com", "rec", "secret");
        credentials.setUserKeys(new ArrayList<>(List.of(new FTCredentials.Key(1L, "not a key"))));
        FTPDestinationValue destination = new FTPDestinationValue(5);
        destination.setFilenamesPrefix("");
        destination.setCredentials(credentials);
        // The count is static, so it is read just before construction and compared with itself
        // after, instead of assuming it starts at zero.
        int before = FileTransferSFTPClient.getPoolCount();

        assertThrows(IOException.class, () -> new FileTransferSFTPClient(null, new JSch(), destination));
        assertEquals(before, FileTransferSFTPClient.getPoolCount());
    }
}
