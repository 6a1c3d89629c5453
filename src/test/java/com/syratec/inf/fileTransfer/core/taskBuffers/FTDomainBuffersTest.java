/*
 * Checks that FTDomainBuffers.getTaskBuffer returns null for an unknown id when its create flag is
 * false. The mocks route getDefaultAssistant to an assistant whose DBAssistant throws
 * DatabaseException from getDomainById. Any path that reached the domain lookup would therefore
 * meet that exception instead of returning null.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;

import org.junit.jupiter.api.Test;

class FTDomainBuffersTest {

	@Test
	void aMissingBufferIsNotCreatedWhenCreationIsNotAsked() throws Exception {
		FTAssistant assistant = mock(FTAssistant.class);
		DBAssistant db = mock(DBAssistant.class);
		when(assistant.getDBAssistant()).thenReturn(db);
		when(db.getDomainById(any())).thenThrow(new DatabaseException("no database"));
		FTCommonInterface ci = mock(FTCommonInterface.class);
		when(ci.getDefaultAssistant()).thenReturn(assistant);
		CustomerInfo customer = mock(CustomerInfo.class);
		// Domain 7 matches both the domain and the id of the buffer id looked up below.
		when(customer.getDomainId()).thenReturn(7L);
		FTDomainBuffers buffers = new FTDomainBuffers(ci, customer);

		assertNull(buffers.getTaskBuffer(new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
				FTTaskBufferId.GroupType.DOMAIN, 7L, "domain", 7L), false));
	}
}
