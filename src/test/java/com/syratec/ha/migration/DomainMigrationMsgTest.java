package com.syratec.ha.migration;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

class DomainMigrationMsgTest {

	@Test
	void entryAfterUnknownStateInBatchIsStillHandled() throws Exception {
		DomainMigrationStateHandler handler = mock(DomainMigrationStateHandler.class);
		// The first entry carries a state the handler has no case for. The second is a known state
		// with unit 2.
		DomainMigrationMsg msg = new DomainMigrationMsg("{\"STATES\":["
				+ "{\"STATE\":\"SOMETHING_NEW\",\"UNIT_ID\":1},"
				+ "{\"STATE\":\"IN_PROGRESS\",\"UNIT_ID\":2}]}");

		msg.handleState(handler);

		// The unknown entry must not end the loop over STATES before unit 2 is handled.
		verify(handler).handleUnknownState(any());
		verify(handler).handleInProgressState(argThat(s -> s.getUnitId() == 2L));
	}
}
