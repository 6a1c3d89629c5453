/*
 * Checks an upload to a remote path longer than 255 characters whose first store attempt is
 * refused. The file must end up stored exactly once at the full path, with the working directory
 * back where it started. FakeFtp keeps directory changes as a stack and joins that stack with the
 * file name on each successful store. It refuses only the first store.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

class FileTransferFTPClientTest {

    /** Keeps a working directory; every directory exists; the first store is refused. */
    static class FakeFtp extends FTPClient {
        /**
         * This is a stack of directories entered; changeToParentDirectory pops it, so an empty
         * list means the client is back at its starting directory.
         */
        final List<String> cwd = new ArrayList<>();
        /**
         * Full paths of successful stores are kept in order, so the test can count them and
         * compare them with the remote path.
         */
        final List<String> stored = new ArrayList<>();
        /**
         * This counts every storeFileStream call, including the refused one.
         */
        int stores;

        @Override public void connect(String host, int port) { }
        @Override public int getReplyCode() { return 220; }
        @Override public boolean login(String user, String password) { return true; }
        @Override public boolean logout() { return true; }
        @Override public boolean isConnected() { return false; }
        @Override public void enterLocalPassiveMode() { }
        @Override public void enterLocalActiveMode() { }
        @Override public boolean setFileType(int type) { return true; }
        @Override public boolean makeDirectory(String dir) { return true; }
        @Override public boolean changeWorkingDirectory(String dir) { cwd.add(dir); return true; }
        @Override public boolean changeToParentDirectory() {
            // Popping past the start returns false, so stepping above the starting directory shows
            // up as a failure.
            if (cwd.isEmpty()) return false;
            cwd.remove(cwd.size() - 1);
            return true;
        }
        @Override public OutputStream storeFileStream(String name) {
            // The post-increment makes only the first call return null, which is the refusal.
            if (stores++ == 0) return null;
            // With cwd ["a", "b"] and name "c.wav", the recorded path is "a/b/c.wav". A full path
            // stored from the starting directory would get a leading "/" and would not equal the
            // remote path.
            stored.add(String.join("/", cwd) + "/" + name);
            return new ByteArrayOutputStream();
        }
        @Override public boolean completePendingCommand() { return true; }
    }

    @Test
    void longPathIsStoredOnceAtItsOwnPlaceAfterARefusedFirstTry() throws Exception {
        StringBuilder dirs = new StringBuilder();
        // Each segment is 17 + 1 + 17 + 1 = 36 characters, so ten segments plus "call.wav" give
        // 368 characters.
        for (int i = 0; i < 10; i++) {
            dirs.append("directory-number-").append(i).append("-with-a-long-name/");
        }
        String remote = dirs + "call.wav";
        assertTrue(remote.length() > 255);

        FakeFtp ftp = new FakeFtp();
        FileTransferManager manager = mock(FileTransferManager.class);
        // Deep stubs let any chained getter on the destination answer without setup.
        FTPDestinationValue destination = mock(FTPDestinationValue.class, RETURNS_DEEP_STUBS);
        FileTransferFTPClient client = new FileTransferFTPClient(manager, ftp, destination);

        client.transferFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), remote, null);

        List<String> expected = new ArrayList<>();
        expected.add(remote);
        // Exactly one entry is expected: the refused first try left nothing, and the retry stored
        // the file under the full remote path.
        assertEquals(expected, ftp.stored);
        assertTrue(ftp.cwd.isEmpty(), "working directory is back where it started: " + ftp.cwd);
    }
}
