/*
 * Checks that ejbCreate of PrunerProfileCMP copies the name and each interval of a
 * PrunerProfileValue into the bean's setters. The bean runs its real methods so the setters it
 * calls can be verified afterwards.
 */
package com.syratec.inf.ejb;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PrunerProfileValue;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class PrunerProfileBeanTest {

	@Test
	void createStoresTheNameAndIntervalsOfTheValue() throws Exception {
		PrunerProfileCMP bean = mock(PrunerProfileCMP.class, CALLS_REAL_METHODS);
		// The id is null; the name and the six numbers 7, 30, 2, 90, 3 and 365 are the values the
		// verifications below expect, one per setter.
		PrunerProfileValue value = new PrunerProfileValue(null, "weekly", 7, 30, 2, 90, 3, 365);

		// IdFactory is mocked statically so any getIdFor call made during ejbCreate answers 5
		// instead of reaching a real id source; the mock ends with the block.
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			ids.when(() -> IdFactory.getIdFor(anyString())).thenReturn(5L);
			bean.ejbCreate(value);
		}

		verify(bean).setName("weekly");
		verify(bean).setCallLogInterval(7);
		verify(bean).setAuditLogInterval(30);
		verify(bean).setCampaignStateInterval(2);
		verify(bean).setRecordingInterval(90);
		verify(bean).setCRMSessionInterval(3);
		verify(bean).setAccountStatementInterval(365);
	}
}
