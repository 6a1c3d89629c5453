/*
 * Checks ejbHomeGetFirstTwoEntities on a partial mock of SipEntityRankBean, where the real methods
 * run and only the ranks query is stubbed. That query returns rank 1 with no SIP entity and rank 2
 * with entity "proxy-a". The rank without an entity is skipped, so proxy-a comes first and no
 * second entity is found.
 */
package com.syratec.inf.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.SipEntityRankLocal;
import com.syratec.inf.interfaces.SipEntityRankValue;
import com.syratec.inf.interfaces.SipEntityValue;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.util.Pair;

import java.util.List;

import org.junit.jupiter.api.Test;

class SipEntityRankBeanTest {

	/**
	 * Builds a rank whose value holds the given rank number and, unless entityName is null, a SIP
	 * entity of that name.
	 */
	private static SipEntityRankLocal rank(int rank, String entityName) {
		SipEntityRankValue value = new SipEntityRankValue();
		value.setRank(rank);
		if (entityName != null) {
			SipEntityValue entity = new SipEntityValue();
			entity.setName(entityName);
			value.setSipEntity(entity);
		}
		SipEntityRankLocal local = mock(SipEntityRankLocal.class);
		when(local.getSipEntityRankValue()).thenReturn(value);
		return local;
	}

	@Test
	void aRankWithoutSipEntityIsSkippedInTheFirstTwoLookup() throws Exception {
		// CALLS_REAL_METHODS runs the bean's own code for every method not stubbed below.
		SipEntityRankBean home = mock(SipEntityRankBean.class, CALLS_REAL_METHODS);
		SipEntityRole role = SipEntityRole.PROXY_STATION;
		// doReturn stubs without invoking the real select method, which calling when(...) on a
		// partial mock would do.
		doReturn(List.of(rank(1, null), rank(2, "proxy-a"))).when(home)
				.ejbSelectRanksByProviderIdAndRole(9L, role.getDBRole());

		Pair<String, String> firstTwo = home.ejbHomeGetFirstTwoEntities(9L, role);

		assertEquals("proxy-a", firstTwo.first);
		// Only one rank has an entity, so the second place stays null.
		assertNull(firstTwo.second);
	}
}
