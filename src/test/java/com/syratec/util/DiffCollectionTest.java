/*
 * Checks that a DiffCollection tracks additions and removals against the baseline fixed by
 * clearDiff. Adding and then removing the same item leaves no diff, set compares the new list with
 * the baseline, and a patch function that returns null deletes the item and records it as removed.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class DiffCollectionTest {

	@Test
	void addingThenRemovingLeavesNoDiff() {
		DiffCollection<String> c = new DiffCollection<String>();
		c.add("x");
		c.remove("x");
		assertTrue(c.getAdded().isEmpty());
		assertTrue(c.getRemoved().isEmpty());
	}

	@Test
	void setRecordsRemovalsAndAdditionsAgainstBaseline() {
		DiffCollection<String> c = new DiffCollection<String>();
		c.set(Arrays.asList("a", "b"));
		c.clearDiff();
		// Against the baseline a, b, the new list b, c adds c and removes a, while b counts as
		// unchanged.
		c.set(Arrays.asList("b", "c"));
		assertEquals(Collections.singletonList("c"), c.getAdded());
		assertEquals(Collections.singletonList("a"), c.getRemoved());
		assertEquals(Arrays.asList("b", "c"), c.getValues());
	}

	@Test
	void patchReturningNullDeletesItem() {
		DiffCollection<String> c = new DiffCollection<String>();
		c.add("keep");
		c.add("drop");
		c.clearDiff();
		c.patchAllIncludingDeleted(item -> "drop".equals(item) ? null : item);
		assertEquals(Collections.singletonList("keep"), c.getValues());
		assertEquals(Collections.singletonList("drop"), c.getRemoved());
	}
}
