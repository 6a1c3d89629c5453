/*
 * Checks that an extended agent session, logged in through SessionFixture with a mocked station,
 * reports voicemail owned by another user as not found.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationFactory;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class CCExtendedAgentSessionImplTest {

	@Test
	void personalVoicemailOfAnotherUserIsNotFound() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCExtendedAgentSessionImpl agent;
			// The station factory is mocked only while the login runs.
			try (MockedStatic<StationFactory> stations = mockStatic(StationFactory.class)) {
				stations.when(() -> StationFactory.create(any(), any(), any(), any(), any(), any(), any()))
						.thenReturn(mock(Station.class));
				agent = f.login(CCExtendedAgentSessionImpl::new, "AgentSession", "PSTN", "station", "5551234");
			}
			VoicemailValue ofUser99 = mock(VoicemailValue.class);
			// With no user group and owner 99 instead of the logged-in user 7, the voicemail is
			// outside the agent's reach, so getPersonalVoicemail throws
			// VoicemailNotFoundException.
			when(ofUser99.getUserGroupId()).thenReturn(null);
			when(ofUser99.getUserId()).thenReturn(99L);
			when(f.ccs.getVoicemailManager().getVoicemailById(5L)).thenReturn(ofUser99);

			assertThrows(VoicemailNotFoundException.class, () -> agent.getPersonalVoicemail(5L));
		}
	}
}
