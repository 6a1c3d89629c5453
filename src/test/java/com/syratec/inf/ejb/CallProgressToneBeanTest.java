/*
 * Checks that ejbCreate of CallProgressToneBean returns different objects for two tone types of
 * the same country.
 */
package com.syratec.inf.ejb;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import org.junit.jupiter.api.Test;

class CallProgressToneBeanTest {

	private static Object create(String country, int toneType) throws Exception {
		// CALLS_REAL_METHODS runs the bean's own ejbCreate, while getCountry and getToneType are
		// stubbed to answer with the given values.
		CallProgressToneBean bean = mock(CallProgressToneBean.class, CALLS_REAL_METHODS);
		doReturn(country).when(bean).getCountry();
		doReturn(toneType).when(bean).getToneType();
		// The object ejbCreate returns is what the test compares, so for country "1" types 1 and 2
		// must give unequal results.
		return bean.ejbCreate(country, toneType, "440/1000");
	}

	@Test
	void twoToneTypesOfOneCountryGetDifferentKeys() throws Exception {
		assertNotEquals(create("1", 1), create("1", 2));
	}
}
