/*
 * Checks that FtpNasConnection reports a missing file with FileNotFoundException only after also
 * trying passive mode, using a mocked FTPClient.
 */
package com.syratec.storage.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.FileNotFoundException;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

class FtpNasConnectionTest {

    @Test
    void readOfMissingFileTriesBothModesWithTwoPrefixes() throws Exception {
        FTPClient ftp = mock(FTPClient.class);
        // A reply code of 220 is a positive completion, so the connection counts as open.
        when(ftp.getReplyCode()).thenReturn(220);
        when(ftp.login(anyString(), anyString())).thenReturn(true);
        NASValue nas = new NASValue();
        nas.setFtpDnsname("nas.example");
        nas.setFtpUsername("u");
        nas.setFtpPassword("p");
        nas.setRootPath("/root"); // prefixes "/" and "/root/"; flags 0 start in active mode
        // Passing 0 as the last argument sets no mode flags.
        FtpNasConnection conn = new FtpNasConnection(ftp, nas, null, 0);

        // The mock returns null for every file request, so the file is missing under every prefix
        // and in every mode.
        assertThrows(FileNotFoundException.class, () -> conn.read("a.wav", 0L));
        // This verifies that the switch to passive mode happened exactly once before the read gave
        // up.
        verify(ftp).enterLocalPassiveMode();
    }
}
