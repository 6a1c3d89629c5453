/*
 * Checks that in this proxy a timed-out operation returns null instead of throwing. The next
 * operation, issued while the first still blocks on its latch, must fail with FTPException rather
 * than run beside it. The finally block releases the latch either way.
 */
package com.syratec.upload;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

public class FTPClientProxyTest {

    @Test
    public void operationAfterTimeoutWaitsForTheRunningOne() throws Exception {
        FTPClientProxy proxy = new FTPClientProxy(new FTPClient());
        CountDownLatch release = new CountDownLatch(1);
        try {
            assertNull(proxy.executeOperation("slow", 50, () -> release.await(5, TimeUnit.SECONDS)));
            assertThrows(FTPException.class, () -> proxy.executeOperation("next", 50, () -> "done"));
        } finally {
            release.countDown();
        }
    }
}
