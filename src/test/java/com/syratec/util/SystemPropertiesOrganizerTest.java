/*
 * Checks an integer system-property constant that is read again on each get: default 4 when unset
 * or not a number, the set value inside 1 to 10, and a value below the range raised to the
 * minimum; the class scan must find the constant.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SystemPropertiesOrganizerTest {

	static final SystemPropertiesOrganizer.IntegerProperty THREADS =
			new SystemPropertiesOrganizer.IntegerProperty("test.spo.threads", 4, 1, 10);

	@Test
	void valueIsReadEachTimeKeptInBoundsAndDefaultedWhenInvalid() {
		try {
			assertEquals(4, THREADS.get());
			SystemPropertiesOrganizer.setProperty("test.spo.threads", "7");
			assertEquals(7, THREADS.get());
			SystemPropertiesOrganizer.setProperty("test.spo.threads", "0");
			// 0 lies below the minimum 1 and comes back as 1, not as the default 4.
			assertEquals(1, THREADS.get());
			SystemPropertiesOrganizer.setProperty("test.spo.threads", "many");
			assertEquals(4, THREADS.get());
		} finally {
			SystemPropertiesOrganizer.setProperty("test.spo.threads", null);
		}
	}

	@Test
	void collectsPropertyConstantsOfClass() {
		assertTrue(SystemPropertiesOrganizer.collectAllProperties(SystemPropertiesOrganizerTest.class, false).contains(THREADS));
	}
}
