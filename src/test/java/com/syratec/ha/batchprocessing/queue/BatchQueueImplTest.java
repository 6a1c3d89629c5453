/*
 * Tests slot accounting and single execution in BatchQueueImpl, built with 2 and a single-thread
 * flusher. The registered consumer records a copy of each batch set it receives in executed.
 * settle waits for the flusher work that is queued, and timesExecuted counts the batches that
 * contain a task. Both tests place task 1 twice, with last arguments 10 and 20, and expect it to
 * run only once at a time and to give back every slot after two complete calls.
 */
package com.syratec.ha.batchprocessing.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BatchQueueImplTest {

	private final ExecutorService flusher = Executors.newSingleThreadExecutor();
	/**
	 * A thread-safe list, because the flusher thread adds to it while the test thread reads it.
	 */
	private final List<Set<Long>> executed = new CopyOnWriteArrayList<>();
	private final BatchQueueImpl<Long> queue = new BatchQueueImpl<>(2, flusher);

	@AfterEach
	void stop() {
		flusher.shutdownNow();
	}

	/**
	 * Five empty tasks on the FIFO single-thread flusher, each awaited with get. This lets earlier
	 * flushes finish, including flushes that those flushes queue in turn.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 5; i++) {
			flusher.submit(() -> { }).get();
		}
	}

	private int timesExecuted(long task) {
		return (int) executed.stream().filter(s -> s.contains(task)).count();
	}

	@Test
	void taskDrainedForTwoHostsInOneFlushGivesBackAllSlots() throws Exception {
		queue.place(Collections.singleton(1L), 1, 10L);
		queue.place(Collections.singleton(1L), 1, 20L);
		// Both placements are pending before the consumer registers.
		queue.register(set -> executed.add(new LinkedHashSet<>(set)));
		settle();
		// Task 1 appears in only one batch despite being placed twice.
		assertEquals(1, timesExecuted(1L));

		queue.complete(1L);
		settle();
		queue.complete(1L);
		// One complete for each placement.
		settle();

		// Taken slots must be back to 0, not left held by the second placement.
		assertEquals(0, queue.toStatisticValue().getTakenSlots());
	}

	@Test
	void taskPlacedForASecondHostWhileExecutingRunsOnlyOnceAtATime() throws Exception {
		queue.register(set -> executed.add(new LinkedHashSet<>(set)));
		queue.place(Collections.singleton(1L), 1, 10L);
		settle();
		// The second placement arrives while the first run is not yet completed.
		queue.place(Collections.singleton(1L), 1, 20L);
		settle();

		// Still one run: the task is not started again while it is executing.
		assertEquals(1, timesExecuted(1L));

		queue.complete(1L);
		settle();
		// Completing the first run lets the held second placement run.
		assertEquals(2, timesExecuted(1L));
		queue.complete(1L);
		settle();
		// Both runs are completed, so all slots are back.
		assertEquals(0, queue.toStatisticValue().getTakenSlots());
	}
}
