/*
 * Checks how the processor orders lists when one list is a prefix of another.
 */
package com.syratec.scheduler.info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class InfoProcessorTest {

	@Test
	void ordersKeysOfDifferentLengthsShorterFirst() {
		// With the key expression "#this", [1] must sort before [1, 2], so the input order is
		// already the expected result.
		InfoProcessor<List<Integer>> processor = new InfoProcessor<>(null, "#this", null);
		List<List<Integer>> infos = Arrays.asList(Arrays.asList(1), Arrays.asList(1, 2));

		assertEquals(infos, processor.select(infos));
	}
}
