/*
 * Checks per-owner reservations against a maximum: a request past it is refused without change,
 * and the over-booking variant grants it anyway.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourceCounterTest {

	@Test
	void requestOverMaxIsRefusedAndChangesNothing() {
		ResourceCounter counter = new ResourceCounter("lines");
		counter.setMax(4);
		// With max 4, conf1's 3 is granted; conf2's 2 would make 5, so it gets -1 and the reserved
		// total stays 3.
		assertEquals(1, counter.get("conf1", 3));
		assertEquals(-1, counter.add("conf2", 2));
		assertEquals(3, counter.getReserved());
		assertEquals(0, counter.add("conf1", 1));
		// conf1 holds 4 after adding 1; freeing 2 leaves 2, which release returns, and all 4 are
		// free again.
		counter.free("conf1", 2);
		assertEquals(2, counter.getReserved());
		assertEquals(2, counter.release("conf1"));
		assertEquals(4, counter.getAvailable());
	}

	@Test
	void overBookingGrantsBeyondMax() {
		ResourceCounter counter = new ResourceCounterOverBooking("conferences");
		counter.setMax(1);
		// With max 1, all 3 are still granted and counted as reserved.
		assertEquals(0, counter.get("c", 3));
		assertEquals(3, counter.getReserved());
	}
}
