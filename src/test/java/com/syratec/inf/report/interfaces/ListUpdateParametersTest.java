/*
 * Round-trips list update parameters through their text form: the toString output is parsed back
 * by getListUpdateParameters, and action, list id, name and flag must all survive.
 */
package com.syratec.inf.report.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ListUpdateParametersTest {

	@Test
	void textFormStoredWithSchedulesReadsBack() {
		ListUpdateParameters p = new ListUpdateParameters(ListUpdateParameters.ListUpdateAction.ADD_CRM, 17L,
				"West; callbacks", true);
		ListUpdateParameters read = ListUpdateParameters.getListUpdateParameters(p.toString());
		assertEquals(ListUpdateParameters.ListUpdateAction.ADD_CRM, read.getAction());
		assertEquals(Long.valueOf(17L), read.getListId());
		assertEquals("West; callbacks", read.getListName());
		assertTrue(read.getDeleteAllCrmBeforeUpdate());

		// A null text parses to null rather than throwing.
		assertNull(ListUpdateParameters.getListUpdateParameters(null));
	}
}
