package com.syratec.cti.verint.ris;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

class ContactManagementDispatcherTest {

	@Test
	void secondaryGetsRequestWhenPrimaryFails() throws Exception {
		ContactManagement primary = mock(ContactManagement.class);
		ContactManagement secondary = mock(ContactManagement.class);
		ContactManagementException failure = new ContactManagementException("primary unreachable", null);
		doThrow(failure).when(primary).sendRequest(any(), any(), any(), any(), any(), any(), any(), any(), any(), any(),
				any(), any());
		ContactManagementDispatcher dispatcher = new ContactManagementDispatcher();
		dispatcher.register(primary);
		dispatcher.register(secondary);

		ContactManagementException thrown = assertThrows(ContactManagementException.class, () -> dispatcher.sendRequest(
				null, "agent1", null, "dev1", null, null, null, "contact1", null, null, "session1",
				mock(ResponseHandler.class)));

		assertSame(failure, thrown);
		verify(secondary).sendRequest(any(), eq("agent1"), any(), eq("dev1"), any(), any(), any(), eq("contact1"), any(),
				any(), eq("session1"), any());
	}
}
