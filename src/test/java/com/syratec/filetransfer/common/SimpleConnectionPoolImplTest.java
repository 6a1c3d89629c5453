/*
 * Tests that the pool watch in SimpleConnectionPoolImpl closes expired returned connections, stops
 * once no destination is left, and reuses its single scheduler thread when it starts again. Each
 * of three rounds returns one connection that is still alive when returned but expired when the
 * watch checks it. A counting thread factory then shows that only one thread was ever created.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SimpleConnectionPoolImplTest {

    @Test
    void poolWatchReusesOneSchedulerThreadAcrossEmptyPeriods() throws Exception {
        AtomicInteger threads = new AtomicInteger();
        // Counts every thread the pool asks for. Daemon threads keep a watch that is still running
        // from holding the JVM open.
        ThreadFactory threadFactory = r -> {
            threads.incrementAndGet();
            Thread t = new Thread(r, "pool-watch-test");
            t.setDaemon(true);
            return t;
        };
        SimpleConnectionPoolImpl pool = new SimpleConnectionPoolImpl(null, threadFactory, 1000L, 10L);

        for (int round = 0; round < 3; round++) {
            PooledClientConnection connection = mock(PooledClientConnection.class);
            when(connection.getDestinationId()).thenReturn(5L);
            // alive when returned, expired when the watch checks it: the destination empties
            when(connection.isConnectionNotExpired()).thenReturn(true, false);

            pool.returnConnection(connection);

            // Waits up to 5 s for the watch to close the expired connection, which leaves
            // destination 5 empty.
            verify(connection, timeout(5000)).closeClient();
            Thread.sleep(200); // let the watch see no destinations and stop itself
        }

        // A count of two or three would mean that each restart of the watch built a new scheduler
        // thread.
        assertEquals(1, threads.get());
    }
}
