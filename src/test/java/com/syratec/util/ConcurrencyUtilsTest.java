/*
 * Tests three concurrency helpers: an expiring set driven by a fake clock, a resolver that orders
 * items after their dependencies, and an executor map that runs the tasks of one key in order.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ConcurrencyUtilsTest {

	@Test
	void expireSetReportsExtensionAndExpiry() {
		AtomicLong now = new AtomicLong(1000);
		// The set reads time from the supplier, so moving now from 1000 to 1100 expires an entry
		// added for 100; add returns true only when it extends a live entry.
		ConcurrentExpireSet<Long> set = new ConcurrentExpireSet<>(now::get);
		assertFalse(set.add(7L, 100)); // new
		assertTrue(set.add(7L, 100)); // extended
		assertTrue(set.contains(7L));
		now.set(1100);
		assertFalse(set.contains(7L));
		assertFalse(set.add(7L, 50)); // expired before: new again
		assertTrue(set.remove(7L));
		assertFalse(set.remove(7L));
	}

	@Test
	void dependencyResolverOrdersAndRefusesCycles() {
		DependencyResolver<String> r = new DependencyResolver<>();
		r.add("c", "C", new HashSet<>(Arrays.asList("A", "B")));
		r.add("a", "A", null);
		r.add("b", "B", Collections.singleton("A"));
		r.add("d", "D", Collections.singleton("MISSING"));
		// a has no dependencies and b needs A, so both come first; c waits for A and B; d, whose
		// dependency MISSING is never added, is still included.
		assertEquals(Arrays.asList("a", "b", "c", "d"), r.resolve());
		assertThrows(IllegalArgumentException.class, () -> r.add("x", "A", null));
		DependencyResolver<String> cyc = new DependencyResolver<>();
		cyc.add("p", "P", Collections.singleton("Q"));
		assertThrows(IllegalArgumentException.class, () -> cyc.add("q", "Q", Collections.singleton("P")));
		// The refused q leaves the resolver holding only p.
		assertEquals(Arrays.asList("p"), cyc.resolve());

		assertTrue(r.remove("a", true)); // b and c depend on a
		assertEquals(Arrays.asList("d"), r.resolve());
		assertFalse(r.remove("zzz", false));
	}

	@Test
	void queuedExecutorKeepsOrderPerKey() throws Exception {
		QueuedExecutorMap<String> map = new QueuedExecutorMap<>(Executors.defaultThreadFactory());
		List<String> log = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(200);
		for (int i = 0; i < 100; i++) {
			int n = i;
			map.execute("a", () -> { log.add("a" + n); done.countDown(); });
			// Task 0 of key b throws and never counts down; the extra b task below makes up that
			// count, so reaching 200 shows the queue kept running after the exception.
			map.execute("b", () -> { if (n == 0) throw new IllegalStateException("logged, queue goes on"); done.countDown(); });
		}
		map.execute("b", done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		for (int i = 0; i < 100; i++)
			assertEquals("a" + i, log.get(i));
	}
}
