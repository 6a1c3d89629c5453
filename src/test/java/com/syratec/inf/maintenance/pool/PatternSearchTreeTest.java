package com.syratec.inf.maintenance.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PatternSearchTreeTest {

	/** Removing the last value of one leaf keeps the values of its sibling leaf. */
	@Test
	void removeKeepsSiblingLeaf() {
		PatternSearchTree<String> tree = new PatternSearchTree<>(2);
		tree.add(0b10, "a");
		tree.add(0b11, "b");

		// 0b10 and 0b11 differ only in the last bit, so removing "b" must not take away their
		// shared parent.
		tree.remove(0b11, "b");

		assertEquals("a", tree.get(0b10));
	}

	/** With the exact leaf borrowed empty, a wider pattern's value is borrowed instead. */
	@Test
	void emptyExactLeafFallsBackToWiderPattern() {
		PatternSearchTree<String> tree = new PatternSearchTree<>(1);
		tree.add(0, "x");
		tree.add(1, "a");
		// The first get borrows "x" and leaves the exact leaf for 0 empty.
		assertEquals("x", tree.get(0));

		// With leaf 0 empty, the value added under 1 is the one borrowed.
		assertEquals("a", tree.get(0));
	}
}
