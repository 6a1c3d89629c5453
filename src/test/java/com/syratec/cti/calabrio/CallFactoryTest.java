/*
 * Checks that CallFactory classifies a call from a participant who is not an agent (dn 5551234) to
 * an agent (dn 1001) as inbound.
 */
package com.syratec.cti.calabrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cti.calabrio.data.CallType;
import com.syratec.cti.calabrio.data.Device;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.cti.CtiParticipant;

import org.junit.jupiter.api.Test;

class CallFactoryTest {

	@Test
	void consultFromNonAgentToAgentIsInbound() {
		CDRSession session = mock(CDRSession.class);
		when(session.getUUID()).thenReturn("session1");
		// The external participant's isAgent is left unstubbed, so the mock returns false.
		CtiParticipant external = mock(CtiParticipant.class);
		when(external.getDn()).thenReturn("5551234");
		CtiParticipant agent = mock(CtiParticipant.class);
		when(agent.isAgent()).thenReturn(true);
		when(agent.getDn()).thenReturn("1001");
		PartyFactory partyFactory = mock(PartyFactory.class);
		Party party = mock(Party.class);
		when(party.getDevice()).thenReturn(mock(Device.class));
		// Both participants map to the same party mock, whose device is also a mock.
		when(partyFactory.get(external)).thenReturn(party);
		when(partyFactory.get(agent)).thenReturn(party);

		CallFactory callFactory = new CallFactory(new CallMap(session), partyFactory);

		assertEquals(CallType.INBOUND, callFactory.getCall(external, agent).getCallType());
	}
}
