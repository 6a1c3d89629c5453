/*
 * Checks that SftpNasConnection.delete removes the file under the NAS mount point and reports
 * success, using a mocked JSch session and SFTP channel.
 */
package com.syratec.storage.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import org.junit.jupiter.api.Test;

class SftpNasConnectionTest {

    @Test
    void successfulDeleteReturnsTrue() throws Exception {
        ChannelSftp sftp = mock(ChannelSftp.class);
        Session session = mock(Session.class);
        when(session.openChannel("sftp")).thenReturn(sftp);
        JSch jsch = mock(JSch.class);
        // Any host, user and port get the same mocked session.
        when(jsch.getSession(any(), any(), anyInt())).thenReturn(session);
        NASValue nas = new NASValue();
        nas.setFtpDnsname("nas.example");
        // File names are resolved under this mount point, so "a.wav" becomes "/mnt/nas/a.wav".
        nas.setMountPoint("/mnt/nas");
        SftpNasConnection conn = new SftpNasConnection(jsch, nas, null, 60_000L);

        // The mocked rm does nothing and throws nothing, which delete must report as true.
        assertTrue(conn.delete("a.wav"));
        verify(sftp).rm("/mnt/nas/a.wav");
    }
}
