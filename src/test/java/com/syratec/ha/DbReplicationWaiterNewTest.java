/*
 * Tests DbReplicationWaiterNew with two waits on one domain: a lower position with no timeout and
 * a higher position with a timeout of 1. Every wait on the mocked synchronizer sleeps 20 ms and
 * then throws ReplicationTimeoutException, so the lower wait never completes. The test expects the
 * higher wait's callback to report its timeout within 5 s, not to stay blocked behind the lower
 * wait.
 */
package com.syratec.ha;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class DbReplicationWaiterNewTest {

    /** A short wait for a higher position times out while a lower position is still awaited. */
    @Test
    void higherPositionTimesOutBehindLowerOne() throws Exception {
        DbInfoProvider dbInfo = mock(DbInfoProvider.class);
        when(dbInfo.getDomainDsInfo(10L)).thenReturn(new DSInfo("cust"));
        ReplicationSynchronizer sync = mock(ReplicationSynchronizer.class);
        // Each synchronizer wait takes 20 ms and always ends in a timeout exception, so the lower
        // position is never reached.
        doAnswer(inv -> {
            Thread.sleep(20);
            throw new ReplicationTimeoutException();
        }).when(sync).waitForReplication(any(ReplicationPos.class), anyLong());
        ReplicationSynchronizerFactory factory = mock(ReplicationSynchronizerFactory.class);
        // Every synchronizer the waiter instantiates is this same mock.
        when(factory.instantiate(any(), any(), any())).thenReturn(sync);
        ExecutorService executor = Executors.newCachedThreadPool();
        // Passing true makes the Timer's thread a daemon, so a task left scheduled cannot keep the
        // test JVM alive.
        DbReplicationWaiterNew waiter = new DbReplicationWaiterNew(1L, dbInfo, factory, executor, new Timer(true));
        DbReplicationWaitCallback shortWait = mock(DbReplicationWaitCallback.class);
        // Domain id 10 matches the stubbed getDomainDsInfo. The offset 500 on both files lies past
        // the 100 used by the first wait.
        DbReplicationPos higher = new DbReplicationPos(2L, 10L, "main.001", 500, "cust.001", 500);
        try {
            // no timeout: waits as long as it takes
            waiter.waitForPosition(mock(DbReplicationWaitCallback.class),
                    new DbReplicationPos(2L, 10L, "main.001", 100, "cust.001", 100), 0);
            // Registered after the unbounded wait on the same domain.
            waiter.waitForPosition(shortWait, higher, 1);

            // The timeout callback must carry this exact position; any long is accepted as the
            // second argument.
            verify(shortWait, timeout(5000)).dbReplicationPositionWaitTimeout(eq(higher), anyLong());
        } finally {
            // Runs even when verify fails, so the waiter and the pool threads do not outlive the
            // test.
            waiter.stop();
            executor.shutdown();
        }
    }
}
