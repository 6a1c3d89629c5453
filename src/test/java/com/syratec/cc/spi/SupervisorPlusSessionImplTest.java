package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SupervisorPlusSessionImplTest {

	/** A supervisor of all agent groups and skills, and agent 42 an active agent. */
	@SuppressWarnings("unchecked")
	private static SupervisorPlusSessionImpl supervisorOfAgent42(SessionFixture f) throws Exception {
		SupervisorPlusSessionImpl supervisor = f.login(SupervisorPlusSessionImpl::new, "SupervisorSession", "VoIP");
		boolean[] allAgentGroups = new boolean[61];
		allAgentGroups[60] = true;
		when(supervisor.getUser().getFlags()).thenReturn(allAgentGroups);
		UserValue agent = mock(UserValue.class);
		boolean[] active = new boolean[16];
		active[15] = true;
		when(agent.getId()).thenReturn(42L);
		when(agent.getFlags()).thenReturn(active);
		when(agent.getRoles()).thenReturn(new RoleValue[] {new RoleValue(1L, "Agent")});
		ObjectStorage<UserValue> users = mock(ObjectStorage.class);
		when(users.findById(42L)).thenReturn(agent);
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

			assertThrows(BatchOperationException.class, () -> supervisor.deleteAgentVoicemails(Set.of(5L), 42L));

			verify(f.ccs.getVoicemailManager(), never()).removePersonalVoicemail(anyLong(), anyBoolean());
		}
	}
}
