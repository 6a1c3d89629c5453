/*
 * Checks the cache's loading rules with a subclass that squares its key, yields null for a
 * negative key and counts its loads.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AbstractCacheTest {

	static class Squares extends AbstractCache<Integer, Integer, String> {
		int loads;

		@Override
		protected Integer getValue(Integer key, String argument) {
			loads++;
			return key < 0 ? null : key * key;
		}
	}

	@Test
	void loadsOnceAndDoesNotKeepNulls() {
		Squares c = new Squares();
		assertEquals(9, c.lookup(3));
		assertEquals(9, c.lookup(3, "x"));
		assertEquals(1, c.loads);
		assertNull(c.lookup(-1));
		assertNull(c.lookup(-1));
		// Three loads in all: one for key 3, then one for each -1 lookup, because a null result is
		// not stored; size stays at 1.
		assertEquals(3, c.loads);
		assertEquals(1, c.size());
		assertEquals(9, c.remove(3));
		assertEquals(9, c.lookup(3));
		assertEquals(4, c.loads);
		c.clearCache();
		assertEquals(true, c.isEmpty());
	}
}
