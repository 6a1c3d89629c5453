/*
 * Logs a supervisor session in through SessionFixture and deletes voicemail and call recordings
 * through managed agent 42. When the item belongs to agent 99, the delete must fail with
 * BatchOperationException and nothing may be removed. Before any test, the recording manager class
 * is loaded once with a VCC config mock. That mock answers each two-argument call with its second
 * argument, the default, and every other call with null.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.interfaces.VccConfigLocalHome;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SupervisorPlusSessionImplTest {

	@BeforeAll
	static void loadTheRecordingManagerWithDefaultSettings() throws Exception {
		// the recording manager reads its settings from the VCC config when its class loads: it is
		// loaded with their defaults here, as the session fixture leaves no VCC config home
		LocalHomes.addToCacheOverlay(mock(VccConfigLocalHome.class,
				inv -> inv.getArguments().length == 2 ? inv.getArgument(1) : null), false, VccConfigLocalHome.class);
		// The overlay is cleared in finally so the config mock doesn't stay installed for other
		// tests, even if class loading fails.
		try {
			Class.forName(CCRecordingManager.class.getName());
		} finally {
			LocalHomes.clearCacheOverlay();
		}
	}

	/** A supervisor of all agent groups and skills, and agent 42 an active agent. */
	@SuppressWarnings("unchecked")
	private static SupervisorPlusSessionImpl supervisorOfAgent42(SessionFixture f) throws Exception {
		SupervisorPlusSessionImpl supervisor = f.login(SupervisorPlusSessionImpl::new, "SupervisorSession", "VoIP");
		// Index 60 of the supervisor's flags is set and no other, so the array needs 61 entries to
		// hold it.
		boolean[] allAgentGroups = new boolean[61];
		allAgentGroups[60] = true;
		when(supervisor.getUser().getFlags()).thenReturn(allAgentGroups);
		UserValue agent = mock(UserValue.class);
		// Agent 42 has only flag index 15 set, the active-agent setting described above, and a
		// single Agent role.
		boolean[] active = new boolean[16];
		active[15] = true;
		when(agent.getId()).thenReturn(42L);
		when(agent.getFlags()).thenReturn(active);
		when(agent.getRoles()).thenReturn(new RoleValue[] {new RoleValue(1L, "Agent")});
		ObjectStorage<UserValue> users = mock(ObjectStorage.class);
		when(users.findById(42L)).thenReturn(agent);
		// Only id 42 is stubbed in the user storage reached through the objects cache.
		when(f.ccs.getObjectsManager().getCache().getUsers()).thenReturn(users);
		return supervisor;
	}

	@Test
	void voicemailOfAnotherAgentIsNotDeletedThroughAManagedAgent() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			SupervisorPlusSessionImpl supervisor = supervisorOfAgent42(f);
			VoicemailValue ofAgent99 = mock(VoicemailValue.class);
			when(ofAgent99.getUserGroupId()).thenReturn(null);
			when(ofAgent99.getUserId()).thenReturn(99L);
			when(f.ccs.getVoicemailManager().getVoicemailById(5L)).thenReturn(ofAgent99);

			// Voicemail 5 has no user group and belongs to user 99, not agent 42, so the batch
			// delete fails instead of removing it.
			assertThrows(BatchOperationException.class, () -> supervisor.deleteAgentVoicemails(Set.of(5L), 42L));

			verify(f.ccs.getVoicemailManager(), never()).removePersonalVoicemail(anyLong(), anyBoolean());
		}
	}

	@Test
	void recordingOfAnotherAgentIsNotDeletedThroughAManagedAgent() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			SupervisorPlusSessionImpl supervisor = supervisorOfAgent42(f);
			RecordingValue ofAgent99 = mock(RecordingValue.class);
			when(ofAgent99.getUserId()).thenReturn(99L);
			when(f.ccs.getCustomerInfo().getRecordingTable().findById(6L)).thenReturn(ofAgent99);

			assertThrows(BatchOperationException.class, () -> supervisor.deleteCallRecordings(Set.of(6L), 42L));

			// Recording 6 belongs to agent 99, so the batch delete fails and the recording manager
			// removes no recording at all.
			verify(f.ccs.getRecordingManager(), never()).removeCallRecording(anyLong());
		}
	}
}
