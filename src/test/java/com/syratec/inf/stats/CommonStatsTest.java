/*
 * Checks where a week window starts for a zone west of UTC, given as an hour offset.
 */
package com.syratec.inf.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class CommonStatsTest {

	@Test
	void weekWestOfUtcStartsOnSunday() {
		// Saturday 2024-06-08 12:00 local time at UTC-5 (hour offset 19)
		long time = Instant.parse("2024-06-08T17:00:00Z").toEpochMilli();

		// Offset 19 means UTC-5 (19 - 24 = -5), and the week begins at local midnight on Sunday.
		long start = CommonStats.windowStart(CommonStats.WND_WEEK, 19, time);

		// Sunday 2024-06-02 00:00 local time
		assertEquals(Instant.parse("2024-06-02T05:00:00Z").toEpochMilli(), start);
	}
}
