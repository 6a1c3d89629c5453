/*
 * Checks a collector that splits a stream into consecutive lists of a given size, keeping stream
 * order.
 */
package com.syratec.rr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PartitionCollectorTest {

	@Test
	void splitsInOrderAndOnlyTheLastPartIsShort() {
		List<List<Integer>> parts = IntStream.rangeClosed(1, 5).boxed().collect(new PartitionCollector<>(2));
		// Five items in parts of 2 give [1, 2], [3, 4] and [5].
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), parts);
	}

	@Test
	void parallelStreamGivesTheSameParts() {
		List<Integer> all = IntStream.range(0, 1000).boxed().collect(Collectors.toList());
		// Split by 7, the 1000 items give 142 full parts and one part of 6; the parallel run must
		// merge its partial results into the same parts.
		assertEquals(all.stream().collect(new PartitionCollector<>(7)),
				all.parallelStream().collect(new PartitionCollector<>(7)));
	}
}
