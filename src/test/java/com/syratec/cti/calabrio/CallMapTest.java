package com.syratec.cti.calabrio;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.cti.CtiParticipant;

import org.junit.jupiter.api.Test;

class CallMapTest {

	@Test
	void agentRetrievesAndHoldsBeforeCustomerIsKnown() {
		CallMap callMap = new CallMap(mock(CDRSession.class));
		CtiParticipant agent = mock(CtiParticipant.class);
		when(agent.isAgent()).thenReturn(true);
		when(agent.getDn()).thenReturn("1001");

		callMap.callStateRetrieved(1L, "seg1", agent, null);
		assertTrue(callMap.containsParticipant("seg1", agent));

		callMap.callStateHold(1L, "seg1", agent, null);
		assertTrue(callMap.containsParticipant("seg1", agent));
	}
}
