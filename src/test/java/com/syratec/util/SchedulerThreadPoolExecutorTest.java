/*
 * Runs prioritized tasks on a one-thread SchedulerThreadPoolExecutor: a blocker holds the only
 * thread on a latch while three tasks queue, then the test checks queue order, thread naming and
 * abort of queued and running tasks. Each Task logs into a shared thread-safe list, which the
 * final assertion reads as the run order.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SchedulerThreadPoolExecutorTest {

	static class Task extends PriorityThread {
		final String name;
		final List<String> log;
		final CountDownLatch gate;

		Task(String name, double priority, List<String> log, CountDownLatch gate) {
			super(priority);
			this.name = name;
			this.log = log;
			this.gate = gate;
		}

		@Override
		public void run() {
			// The task name becomes the thread's name suffix; with pool "pool" and separator "-",
			// the blocker's thread reads "pool-1-blocker".
			SchedulerThread t = (SchedulerThread) Thread.currentThread();
			t.setNameSuffix(name);
			log.add(name + "@" + t.getName());
			try {
				if (gate != null)
					gate.await();
			} catch (InterruptedException e) {
				log.add(name + " interrupted");
			}
		}
	}

	@Test
	void runsByPriorityAndAborts() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		CountDownLatch gate = new CountDownLatch(1);
		SchedulerThreadPoolExecutor exec = new SchedulerThreadPoolExecutor(1, 1, "pool", "-");
		Task blocker = new Task("blocker", 0, log, gate);
		exec.execute(blocker);
		// Waiting for the blocker's log entry makes the next three tasks queue instead of taking
		// the single thread.
		while (log.isEmpty())
			Thread.sleep(5);
		Task low = new Task("low", 1, log, null);
		Task high = new Task("high", 5, log, null);
		Task dropped = new Task("dropped", 3, log, null);
		exec.execute(low);
		exec.execute(high);
		exec.execute(dropped);
		assertEquals(3, exec.getQueuedThreads().length);
		// Priority 5 heads the queue, so larger values run first: high before low.
		assertEquals(high, exec.getQueuedThreads()[0]);
		assertEquals("pool-1-blocker", exec.getRunningThreads().get(blocker).getName());

		assertTrue(exec.abort(dropped));
		// Aborting the running blocker interrupts its await, so it logs the interruption and frees
		// the thread; dropped leaves the queue and never logs.
		assertTrue(exec.abort(blocker)); // interrupts the running task
		exec.shutdown();
		assertTrue(exec.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(List.of("blocker@pool-1-blocker", "blocker interrupted", "high@pool-1-high", "low@pool-1-low"), log);
		// low has already run, so there is nothing to abort.
		assertFalse(exec.abort(low));
		assertEquals(exec, low.getExecutor());
	}
}
