/*
 * Exercises DbReplicationWaiter's scheduling of replication-position waits with workers and
 * timeouts under the test's control. ManualExecutor queues submitted work and records each
 * Callable, so a test decides when workers run. RecordingTimer records each delay passed to
 * schedule and still schedules the task on a daemon timer thread. Each test builds the waiter with
 * mocked DB info and synchronizer factories, submits positions through waitForPosition and steps
 * the executor, then inspects recorded delays, submitted workers or callbacks. It cancels the
 * timer at the end to stop that thread.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DbReplicationWaiterTest {

    /** Runs the submitted tasks only when the test asks for them. */
    static class ManualExecutor extends AbstractExecutorService {
        /**
         * execute adds work here, and the timeout test polls this queue directly to pick up work
         * that arrives after runQueued has returned.
         */
        final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        /**
         * Each Callable passed to submit, in order; tests count it to see how many workers were
         * started and call one directly to act as a worker that was already running.
         */
        final List<Callable<?>> submitted = new ArrayList<>();

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            // AbstractExecutorService.submit wraps its task here before calling execute, so
            // recording at this point catches every submit.
            submitted.add(callable);
            return super.newTaskFor(callable);
        }

        @Override public void execute(Runnable command) { tasks.add(command); }
        @Override public void shutdown() { }
        @Override public List<Runnable> shutdownNow() { return null; }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }

        /** Runs the tasks queued so far; tasks they queue wait for the next call. */
        void runQueued() {
            // Draining into a copy first leaves tasks queued by these runs in the queue, so each
            // call advances one step.
            List<Runnable> queued = new ArrayList<>();
            tasks.drainTo(queued);
            queued.forEach(Runnable::run);
        }
    }

    /**
     * Only the single-delay schedule overload is recorded.
     */
    static class RecordingTimer extends Timer {
        final List<Long> delays = new CopyOnWriteArrayList<>();

        RecordingTimer() {
            // A daemon thread, so a test that fails before cancel does not keep the JVM running.
            super(true);
        }

        @Override
        public void schedule(TimerTask task, long delay) {
            // Recorded before scheduling, so the delay is in the list even if the task fires at
            // once.
            delays.add(delay);
            super.schedule(task, delay);
        }
    }

    /** A failed worker reschedules the timeout of a request at its deadline, not at once. */
    @Test
    void failedWorkerReschedulesAtTheDeadline() throws Exception {
        DbInfoProvider dbInfo = mock(DbInfoProvider.class);
        when(dbInfo.getDomainDsInfo(10L)).thenReturn(new DSInfo("cust"));
        ReplicationSynchronizer sync = mock(ReplicationSynchronizer.class);
        // Every replication wait throws, so the worker fails on its first run.
        doThrow(new ReplicationException("lost")).when(sync).waitForReplication(any(ReplicationPos.class), anyLong());
        ReplicationSynchronizerFactory factory = mock(ReplicationSynchronizerFactory.class);
        when(factory.instantiate(any(), any(), any())).thenReturn(sync);
        ManualExecutor executor = new ManualExecutor();
        RecordingTimer timer = new RecordingTimer();
        DbReplicationWaiter waiter = new DbReplicationWaiter(1L, dbInfo, factory, executor, timer);

        waiter.waitForPosition(mock(DbReplicationWaitCallback.class),
                new DbReplicationPos(2L, 10L, "main.001", 5, "cust.001", 7), 60);
        // Runs the worker, which fails, after which the waiter must schedule the request's timeout
        // for the time it has left.
        executor.runQueued();

        assertEquals(1, timer.delays.size());
        // Sixty is passed to waitForPosition and little time passes before the reschedule, so a
        // delay above 50000 shows the timeout was set at the deadline; an immediate reschedule
        // would record about 0.
        assertTrue(timer.delays.get(0) > 50_000L, "delay " + timer.delays.get(0));
        timer.cancel();
    }

    /** A request past its deadline still gets its timeout when the DB info lookup for it fails. */
    @Test
    void overdueNextRequestGetsTimeoutWhenLookupFails() throws Exception {
        DbInfoProvider dbInfo = mock(DbInfoProvider.class);
        // The first two lookups succeed and the third throws, so the lookup made for the overdue
        // request at position 200 is the one that fails.
        when(dbInfo.getDomainDsInfo(10L)).thenReturn(new DSInfo("cust"), new DSInfo("cust"))
                .thenThrow(new DbInfoProviderException("no db info"));
        ReplicationSynchronizerFactory factory = mock(ReplicationSynchronizerFactory.class);
        when(factory.instantiate(any(), any(), any())).thenReturn(mock(ReplicationSynchronizer.class));
        ManualExecutor executor = new ManualExecutor();
        RecordingTimer timer = new RecordingTimer();
        DbReplicationWaiter waiter = new DbReplicationWaiter(1L, dbInfo, factory, executor, timer);
        DbReplicationWaitCallback late = mock(DbReplicationWaitCallback.class);
        DbReplicationPos latePos = new DbReplicationPos(2L, 10L, "main.001", 1, "cust.001", 200);

        // A one-second limit, which the sleep below passes before any worker runs.
        waiter.waitForPosition(late, latePos, 1);
        waiter.waitForPosition(mock(DbReplicationWaitCallback.class),
                new DbReplicationPos(2L, 10L, "main.001", 1, "cust.001", 100), 60);
        // After 1100 ms the request at 200 is already past its deadline when the workers run.
        Thread.sleep(1100);
        // the main worker, then the customer worker for position 100; the next one, for 200, is
        // overdue and its DB info lookup fails
        executor.runQueued();

        // The timeout may be queued after runQueued has returned, so it is polled with a
        // five-second wait.
        Runnable timeout = executor.tasks.poll(5, TimeUnit.SECONDS);
        assertNotNull(timeout);
        timeout.run();
        // The callback receives the late request's own position, which shows the failed lookup did
        // not drop the request.
        verify(late).dbReplicationPositionWaitTimeout(eq(latePos), anyLong());
        timer.cancel();
    }

    /** A replaced worker that was already running leaves its replacement the only worker of the file. */
    @Test
    void replacedWorkerFinishingStartsNoSecondWorker() throws Exception {
        ReplicationSynchronizerFactory factory = mock(ReplicationSynchronizerFactory.class);
        when(factory.instantiate(any(), any(), any())).thenReturn(mock(ReplicationSynchronizer.class));
        ManualExecutor executor = new ManualExecutor();
        RecordingTimer timer = new RecordingTimer();
        DbReplicationWaiter waiter = new DbReplicationWaiter(1L, mock(DbInfoProvider.class), factory, executor, timer);

        waiter.waitForPosition(mock(DbReplicationWaitCallback.class), new DbReplicationPos(2L, 10L, "main.001", 500, "main.001", 500), 60);
        // Kept so it can be called later, as if it had been running while the next two requests
        // arrived.
        Callable<?> running = executor.submitted.get(0);
        // a lower position replaces the worker for 500, a higher one waits behind it
        waiter.waitForPosition(mock(DbReplicationWaitCallback.class), new DbReplicationPos(2L, 10L, "main.001", 100, "main.001", 100), 60);
        waiter.waitForPosition(mock(DbReplicationWaitCallback.class), new DbReplicationPos(2L, 10L, "main.001", 900, "main.001", 900), 60);
        // Finishing the replaced worker late must not submit another worker; the two submits are
        // the worker for 500 and its replacement for 100.
        running.call();
        assertEquals(2, executor.submitted.size());

        // the replacement finishes and starts the worker for 900
        executor.runQueued();
        // The third submit is the worker for 900, started only once the replacement completed.
        assertEquals(3, executor.submitted.size());
        timer.cancel();
    }
}
