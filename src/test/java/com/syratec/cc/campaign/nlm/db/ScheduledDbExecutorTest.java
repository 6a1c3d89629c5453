/*
 * Checks how ScheduledDbExecutor reports failures of its DbExecutor: a failing query must not
 * break later calls, and a runtime exception from a query reaches the waiting caller as an
 * SQLException.
 */
package com.syratec.cc.campaign.nlm.db;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;

import com.syratec.util.interfaces.Logger;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;
import org.junit.jupiter.api.Test;

class ScheduledDbExecutorTest {

    @Test
    void failedQueryDoesNotFailTheNextOne() throws Exception {
        DbExecutor dbExecutor = mock(DbExecutor.class);
        // Mockito stubs consecutive calls here: the first execute throws and the second does
        // nothing.
        doThrow(new SQLException("db down")).doNothing().when(dbExecutor).execute();
        ScheduledDbExecutor executor = ScheduledDbExecutor.builder()
                .dbLock(new ReentrantLock()).externalLock(new ReentrantLock())
                .dbExecutor(dbExecutor).log(mock(Logger.class)).build();

        // Runnable::run runs the scheduled task on the calling thread. The second scheduleAndWait
        // returning normally shows that the executor recovered from the first failure.
        assertThrows(SQLException.class, () -> executor.scheduleAndWait(Runnable::run));
        executor.scheduleAndWait(Runnable::run);
    }

    @Test
    void queryFailingWithRuntimeExceptionFailsTheWaiter() throws Exception {
        DbExecutor dbExecutor = mock(DbExecutor.class);
        doThrow(new IllegalStateException("no connection")).when(dbExecutor).execute();
        ScheduledDbExecutor executor = ScheduledDbExecutor.builder()
                .dbLock(new ReentrantLock()).externalLock(new ReentrantLock())
                .dbExecutor(dbExecutor).log(mock(Logger.class)).build();

        // The IllegalStateException from the query is expected to reach the caller as an
        // SQLException.
        assertThrows(SQLException.class, () -> executor.scheduleAndWait(Runnable::run));
    }
}
