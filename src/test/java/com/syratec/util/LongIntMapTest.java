/*
 * Round-trips a long-to-int map through its byte form and compares its two views: the primitive
 * get gives 0 for an absent key, while the Map view gives null.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LongIntMapTest {

	@Test
	void byteFormRoundTripsAndRejectsPartialEntries() {
		LongIntMap map = new LongIntMap();
		// addValue adds to what is stored, so 2 then 1 under key 5 gives 3; the negative key -1
		// must survive the byte form too.
		map.addValue(5L, 2);
		map.addValue(5L, 1);
		map.put(-1L, 9);
		LongIntMap copy = LongIntMap.fromByteArray(map.toByteArray());
		assertEquals(map, copy);
		assertEquals(3, copy.get(5L));
		assertEquals(0, copy.get(6L));
		java.util.Map<Long, Integer> asMap = copy;
		assertNull(asMap.get(6L));
		assertEquals(Integer.valueOf(3), asMap.get(5L));
		assertNull(LongIntMap.fromByteArray(null));
		// Five bytes cannot hold whole entries, so decoding throws.
		assertThrows(IllegalArgumentException.class, () -> LongIntMap.fromByteArray(new byte[5]));
	}
}
