/*
 * Checks that every StateProvince maps back from its numeric id, that ids 0 and 9999 give UNKNOWN,
 * and the abbreviation and display name of two entries.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StateProvinceTest {

	@Test
	void idsRoundTripAndUnknownIdsGiveUnknown() {
		assertEquals(StateProvince.ANY, StateProvince.getState(1));
		assertEquals(StateProvince.UNKNOWN, StateProvince.getState(0));
		assertEquals(StateProvince.UNKNOWN, StateProvince.getState(9999));
		for (StateProvince s : StateProvince.values())
			assertEquals(s, StateProvince.getState(s.getStateId()));
		assertEquals("CA", StateProvince.CA.getAbbreviation());
		assertEquals("Ontario", StateProvince.ON_CA.toString());
	}
}
