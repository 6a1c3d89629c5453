/*
 * Checks a supervisor session without a phone. Monitoring OFF reaches the monitor manager, SILENCE
 * needs a connected station, and even OFF is refused while migrating. An exception from the user
 * manager's save must reach the caller unchanged.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.users.CCUserManager;
import com.syratec.inf.interfaces.UserValue;

import org.junit.jupiter.api.Test;

class CCSupervisorSessionImplTest {

	/** A supervisor with no phone: VoIP type, blank station. */
	private static CCSupervisorSessionImpl supervisor(SessionFixture f) throws Exception {
		return f.login(CCSupervisorSessionImpl::new, "SupervisorSession", "VoIP");
	}

	@Test
	void monitoringOffReachesTheMonitorManagerWithoutAStation() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCSupervisorSessionImpl supervisor = supervisor(f);

			supervisor.monitorAgent(42L, MonitorType.OFF);

			// The session's station is passed along as it is; OFF needs no connected one.
			verify(f.ccs.getMonitorManager()).monitorAgent(42L, supervisor.getStation(), MonitorType.OFF);
		}
	}

	@Test
	void monitoringIsRefusedWithoutAConnectedStationAndDuringMigration() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCSupervisorSessionImpl supervisor = supervisor(f);

			// SILENCE, unlike OFF, needs a connected station.
			MonitorAgentException noStation = assertThrows(MonitorAgentException.class,
					() -> supervisor.monitorAgent(42L, MonitorType.SILENCE));
			assertEquals(MonitorAgentException.FailReason.CANT_MONITOR_STATION_NOT_CONNECTED, noStation.getReason());

			// With migration on, even OFF is refused.
			when(f.ccs.isMigrating()).thenReturn(true);
			MonitorAgentException migrating = assertThrows(MonitorAgentException.class,
					() -> supervisor.monitorAgent(42L, MonitorType.OFF));
			assertEquals(MonitorAgentException.FailReason.MIGRATION_IS_ACTIVE, migrating.getReason());

			// Neither refused request reached the monitor manager.
			verify(f.ccs.getMonitorManager(), never()).monitorAgent(any(), any(), any());
		}
	}

	@Test
	void aProfileChangedWhileSavingReachesTheCallerAsItself() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCSupervisorSessionImpl supervisor = supervisor(f);
			ProfileWasChangedException changed = new ProfileWasChangedException("Agent", "Senior agent");
			CCUserManager users = f.ccs.getUserManager();
			// The user manager's four-argument saveUser throws for any arguments.
			doThrow(changed).when(users).saveUser(any(), any(), any(), any());

			ProfileWasChangedException thrown = assertThrows(ProfileWasChangedException.class,
					() -> supervisor.saveUser(mock(UserValue.class)));
			// Throwable does not override equals, so this checks that the same instance arrived,
			// not a wrapper or a copy.
			assertEquals(changed, thrown);
		}
	}
}
