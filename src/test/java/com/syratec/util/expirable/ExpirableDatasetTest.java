/*
 * Folds only the live entries of a dataset whose entries expire after 100 ms, with the time read
 * from a test-controlled counter.
 */
package com.syratec.util.expirable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ExpirableDatasetTest {

	@Test
	void foldsOnlyLiveEntries() {
		AtomicLong now = new AtomicLong(0);
		ExpirableDataset<Integer> d = new ExpirableDataset<>(100, now::get);
		d.add(5);
		now.set(60);
		d.add(9);
		assertEquals(Integer.valueOf(9), d.find(0, Math::max));
		now.set(100); // the first entry is 100 ms old
		// At exactly 100 ms the first entry counts as expired, so the sum is 9, not 14; at 200
		// both are gone and the start value -1 comes back.
		assertEquals(Integer.valueOf(9), d.find(0, (acc, v) -> acc + v));
		now.set(200);
		assertEquals(Integer.valueOf(-1), d.find(-1, Math::max));
	}
}
