/*
 * Checks that a SwapCollection swapped while partly filled keeps its index order: items added
 * later take the next indexes, and earlier items stay readable.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwapCollectionTest {

	@Test
	void swapOfAPartBufferKeepsLaterIndexes() {
		SwapCollection<String> pages = new SwapCollection<>(3);
		pages.add("a");
		pages.add("b");
		pages.swap();
		pages.add("c");
		assertEquals("c", pages.get(2));
		assertEquals("a", pages.get(0));
	}
}
