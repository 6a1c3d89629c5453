/*
 * Logs an agent session in through SessionFixture with a mocked station and checks two behaviours.
 * Setting active skills forwards them to the ACD manager and, as a set of strings, to the graceful
 * mode manager, and the ACD call still happens when the graceful mode manager fails. Personal
 * voicemail owned by another user can be neither removed nor marked read.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.gast.GracefulModeManager;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class CCAgentSessionImplTest {

	/**
	 * The static StationFactory mock covers only the login and is closed as soon as login returns.
	 */
	private static CCAgentSessionImpl agentPlus(SessionFixture f) throws Exception {
		// the agent's phone (a PSTN line) is the telephony's: a mock station stands for it
		try (MockedStatic<StationFactory> stations = mockStatic(StationFactory.class)) {
			stations.when(() -> StationFactory.create(any(), any(), any(), any(), any(), any(), any()))
					.thenReturn(mock(Station.class));
			// The extra arguments are key/value pairs added to the login properties, so the agent
			// application type is 2.
			return f.login(CCAgentSessionImpl::new, "AgentSession", "PSTN", "station", "5551234",
					"agentApplicationType", 2L);
		}
	}

	@Test
	void activeSkillsOfAnAgentPlusReachGracefulModeAndTheAcdManager() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCAgentSessionImpl agent = agentPlus(f);
			Collection<Long> accepted = List.of(17L);
			// Deep stubs let the ACD manager be stubbed through the service; user id 7 comes from
			// the fixture's login properties.
			when(f.ccs.getACDManager().setActiveSkills(7L, List.of(17L, 4L, 17L))).thenReturn(accepted);

			assertSame(accepted, agent.setActiveSkills(List.of(17L, 4L, 17L)));

			// The graceful mode manager gets the user id and the skills as strings, with the
			// duplicate 17 removed: [17, 4, 17] becomes the set {"17", "4"}.
			verify(f.ccs.getGracefulModeManager()).setAgentSkills("7", Set.of("17", "4"));
		}
	}

	@Test
	void aGracefulModeFailureDoesNotKeepTheSkillsFromTheAcdManager() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCAgentSessionImpl agent = agentPlus(f);
			GracefulModeManager graceful = f.ccs.getGracefulModeManager();
			doThrow(new IllegalStateException("down")).when(graceful).setAgentSkills(any(), any());

			agent.setActiveSkills(List.of(4L));

			// The ACD manager is still called after the graceful mode manager throws.
			verify(f.ccs.getACDManager()).setActiveSkills(7L, List.of(4L));
		}
	}

	@Test
	void personalVoicemailOfAnotherUserIsNeitherRemovedNorMarkedRead() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCAgentSessionImpl agent = agentPlus(f);
			VoicemailValue ofUser99 = mock(VoicemailValue.class);
			when(ofUser99.getUserId()).thenReturn(99L);
			when(f.ccs.getVoicemailManager().getVoicemailById(5L)).thenReturn(ofUser99);

			assertThrows(VoicemailNotFoundException.class, () -> agent.removePersonalVoicemail(5L));
			assertThrows(VoicemailNotFoundException.class, () -> agent.clearPersonalVoicemailNewFlag(5L));

			// Voicemail 5 belongs to user 99, not to the logged-in user 7, so the manager's remove
			// and clear-flag methods are never reached.
			verify(f.ccs.getVoicemailManager(), never()).removePersonalVoicemail(5L, true);
			verify(f.ccs.getVoicemailManager(), never()).updatePersonalVoicemailNewFlag(5L, false);
		}
	}
}
