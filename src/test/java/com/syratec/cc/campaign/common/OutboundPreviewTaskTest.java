/*
 * Drives an outbound preview task through ACD acceptance, preview acceptance, the live call and
 * the end of the preview. It then cancels the task and expects the call to be ended and the dialed
 * record freed without an exception.
 */
package com.syratec.cc.campaign.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.statistics.interfaces.Statistic;
import com.syratec.cc.interfaces.Call;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.util.interfaces.Logger;

import org.junit.jupiter.api.Test;

class OutboundPreviewTaskTest {

    @Test
    void cancelAfterPreviewEndedOnLiveCallEndsTheTask() throws Exception {
        // Deep stubs let chained calls on the campaign manager return mocks instead of null; the
        // logger is stubbed explicitly, and csData is a field that cannot be stubbed, so it is
        // assigned directly.
        OutboundCampaignMgr cm = mock(OutboundCampaignMgr.class, RETURNS_DEEP_STUBS);
        when(cm.getLogger()).thenReturn(mock(Logger.class));
        cm.csData = mock(Statistic.class);
        DialedRecord record = mock(DialedRecord.class);
        Call call = mock(Call.class);
        OutboundPreviewTask task = new OutboundPreviewTask(cm, record);

        task.onAcdAccept();
        task.onAcceptPreview(5L);
        task.onAcceptRealCall(5L, call);
        // The call has no disposition yet, so ending the preview keeps the task on the call.
        task.endPreview(mock(CDRSession.class), false);

        assertDoesNotThrow(task::cancel);
        verify(call).end();
        verify(record).free();
    }
}
