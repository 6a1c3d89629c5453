/*
 * Checks that NasConnectionPoolImpl does not hand out again an idle connection that cleanUpAll has
 * disposed.
 */
package com.syratec.storage.impl;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.storage.interfaces.NasConnection;

import org.junit.jupiter.api.Test;

class NasConnectionPoolImplTest {

    @Test
    void cleanUpAllDoesNotHandOutDisposedConnection() throws Exception {
        // Each call of the factory makes a new mock whose ping succeeds, so a repeated object can
        // only come from the pool.
        NasConnectionPoolImpl pool = new NasConnectionPoolImpl(() -> {
            NasConnection c = mock(NasConnection.class);
            when(c.ping()).thenReturn(true);
            return c;
        }, "test", -1).setConfigRefreshTimeout(60_000L);
        // Running cleanup on the calling thread means disposal has finished by the time cleanUpAll
        // returns.
        pool.setCleanupExecutor(Runnable::run);

        NasConnection first = pool.getNasConnection();
        first.close(); // back to the pool
        pool.cleanUpAll(); // disposes the idle connection

        NasConnection second = pool.getNasConnection();
        // A second connection that is not the first shows the pool built a new one.
        assertNotSame(first, second);
    }
}
