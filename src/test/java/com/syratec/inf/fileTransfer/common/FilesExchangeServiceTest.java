/*
 * Checks resendCampaignRecordings when the campaign name is unknown. The campaign home throws
 * ObjectNotFoundException, PDCampaignUtil is mocked statically to return that home, and
 * RecordingTableImpl construction is intercepted. No recording table may be built, and the reply
 * must name the campaign.
 */
package com.syratec.inf.fileTransfer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;

import javax.ejb.ObjectNotFoundException;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

class FilesExchangeServiceTest {

	@Test
	void aCampaignResendWithAnUnknownCampaignResetsNoRecordings() throws Exception {
		FilesExchangeService service = new FilesExchangeService();
		// Deep stubs make chained calls on the common interface return mocks instead of null.
		service.commonInterface = mock(FTCommonInterface.class, RETURNS_DEEP_STUBS);
		PDCampaignLocalHome campaigns = mock(PDCampaignLocalHome.class);
		when(campaigns.findByName(anyString())).thenThrow(new ObjectNotFoundException("no campaign 'Spring sale'"));

		String reply;
		// Both mocks are active only inside this block, so the call and the count of built tables
		// must happen within it.
		try (MockedStatic<PDCampaignUtil> util = mockStatic(PDCampaignUtil.class);
				MockedConstruction<RecordingTableImpl> tables = mockConstruction(RecordingTableImpl.class)) {
			util.when(() -> PDCampaignUtil.getLocalHome(any())).thenReturn(campaigns);

			// Domain "5" and the campaign name; the three remaining arguments are null.
			reply = service.resendCampaignRecordings("5", "Spring sale", null, null, null);

			// constructed() lists every RecordingTableImpl created while the construction mock was
			// active, so zero means the call never got as far as the recordings.
			assertEquals(0, tables.constructed().size(), "no recording of the domain is touched");
		}
		// The reply is read after the mocks close; only its text is checked.
		assertTrue(reply.contains("Spring sale"), reply);
	}
}
