/*
 * Checks that ending a task whose far end has already dropped keeps the end time set by the drop
 * and reports the participant's disconnect once.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;

import org.junit.jupiter.api.Test;

class CallImplTest {

	@Test
	void endingACallTheFarEndDroppedKeepsItsDisconnectTimeAndDisconnectsOnce() throws Exception {
		PSTNParticipant pstn = mock(PSTNParticipant.class);
		TestTask call = new TestTask(mock(CallCenterService.class, RETURNS_DEEP_STUBS), mock(CDRSession.class), pstn, "task-1");

		call.dropped();
		long endTime = call.getEndTime();
		// The pause makes any later timestamp differ from the first one, so an end() that
		// overwrote the end time would fail the comparison below.
		Thread.sleep(20);
		call.end();

		assertEquals(endTime, call.getEndTime());
		// dropped() and end() both run, yet the mocked participant must see exactly one
		// disconnect.
		verify(pstn, times(1)).disconnected(anyLong(), anyBoolean());
	}
}
