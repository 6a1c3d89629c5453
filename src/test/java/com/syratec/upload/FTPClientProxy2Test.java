/*
 * Checks that executeOperation throws FTException when the operation outlasts its 50 ms limit. The
 * operation waits on a latch for up to five seconds, and the finally block releases the latch so
 * the blocked operation can end.
 */
package com.syratec.upload;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.inf.fileTransfer.common.FTException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

public class FTPClientProxy2Test {

    @Test
    public void timedOutCommandThrows() throws Exception {
        FTPClientProxy2 proxy = new FTPClientProxy2(new FTPClient());
        CountDownLatch release = new CountDownLatch(1);
        try {
            assertThrows(FTException.class, () -> proxy.executeOperation("slow", 50, () -> release.await(5, TimeUnit.SECONDS)));
        } finally {
            release.countDown();
        }
    }
}
