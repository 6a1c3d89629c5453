package com.syratec.concurrent.locks;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * The priority locks each thread holds. A thread takes priority locks in rising priority: one
 * whose priority is not above every other priority lock the thread holds is taken all the same,
 * and the breach of the order (which can deadlock) is logged with its stack.
 */
final class LockOrder {

	private static final Logger log = Logger.getLogger(LockOrder.class);

	/** Per thread: the priority locks held and how often. */
	private static final ThreadLocal<Map<Object, int[]>> HELD = ThreadLocal.withInitial(IdentityHashMap::new);

	private LockOrder() {
	}

	static void check(Prioritized lock, String name) {
		Map<Object, int[]> held = HELD.get();
		if (held.containsKey(lock)) {
			return;
		}
		List<String> above = new ArrayList<>();
		for (Object o : held.keySet()) {
			Prioritized other = (Prioritized) o;
			if (other.family() != lock.family() && other.priority() >= lock.priority()) {
				above.add(other.toString());
			}
		}
		if (!above.isEmpty()) {
			log.errorf(new IllegalStateException("lock order"),
					"Lock %s (priority %d) taken while holding %s", name, lock.priority(), above);
		}
	}

	static void acquired(Object lock) {
		HELD.get().computeIfAbsent(lock, l -> new int[1])[0]++;
	}

	static void released(Object lock) {
		Map<Object, int[]> held = HELD.get();
		int[] count = held.get(lock);
		if (count != null && --count[0] == 0) {
			held.remove(lock);
		}
	}

	interface Prioritized {
		int priority();

		/** The locks of one family (the read and write locks of one read-write lock) may be taken in any order. */
		Object family();
	}
}
