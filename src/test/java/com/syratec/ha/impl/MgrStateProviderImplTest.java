/*
 * Tests that MgrStateProviderImpl derives a domain's current state from its newest operation
 * events. The storage returns three CORE events for domain 7, newest first: a migration in data
 * center 1 at time 100, then SI_QUIESCED in data center 1 at 200 and in data center 2 at 300. The
 * expected state is SW_COMPLETED.
 */
package com.syratec.ha.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.ha.MgrState;
import com.syratec.ha.MgrStateEvent;
import com.syratec.ha.MgrStateStorage;
import com.syratec.inf.HostRole;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MgrStateProviderImplTest {

	/**
	 * Only the timestamp, the data center and the state vary; domain 7, the CORE role and the
	 * operation are the same for every event.
	 */
	private static MgrStateEvent coreEvent(long ts, long dc, MgrState state) {
		return new MgrStateEvent(ts, dc, 1L, 7L, "op", HostRole.CORE.getDbName(), state, null);
	}

	@Test
	void migrationIsReadAgainstTheNewestQuiescedDataCenter() throws Exception {
		MgrStateStorage storage = mock(MgrStateStorage.class);
		// newest first, as the storage returns them
		when(storage.getLastOperationEvents(Collections.singleton(7L))).thenReturn(Arrays.asList(
				coreEvent(300, 2L, MgrState.SI_QUIESCED),
				coreEvent(200, 1L, MgrState.SI_QUIESCED),
				coreEvent(100, 1L, MgrState.SW_WORK_MIGRATION)));

		// get(7L) needs the result map to contain the domain that was asked for; otherwise
		// getState throws NullPointerException.
		MgrState state = new MgrStateProviderImpl(storage)
				.getCurrentStateForDomains(Collections.singleton(7L)).get(7L).getState();

		// The expected state is SW_COMPLETED even though the newest raw state is SI_QUIESCED.
		assertEquals(MgrState.SW_COMPLETED, state);
	}
}
