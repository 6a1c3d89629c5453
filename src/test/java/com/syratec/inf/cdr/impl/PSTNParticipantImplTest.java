/*
 * Tests how an inbound call's skill transfer tracker splits time between queue and talk. The
 * helper builds a call with a mocked session and starts a transfer into skill 5 at 1000 ms. Each
 * test then drives the tracker to its end.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.cdr.interfaces.CallType;

import java.util.Collections;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class PSTNParticipantImplTest {

    /** The tracker of an inbound call that entered skill 5 at second 1. */
    private static PSTNParticipantImpl.SkillTransferTracker queuedInboundCall() {
        PSTNParticipantImpl call = new PSTNParticipantImpl();
        call.session = mock(CDRSessionImpl.class);
        when(call.session.getType()).thenReturn(CallType.INBOUND);
        when(call.session.getLogger()).thenReturn(mock(CDRLoggerBase.class));
        call.log = Logger.getLogger(PSTNParticipantImplTest.class);
        call.callType = CallType.INBOUND;
        call.skillTransferTracker.onSkillTransferStart(1000L, Collections.singletonList(5L), 0, false, null);
        return call.skillTransferTracker;
    }

    @Test
    void queueTimeOfACallMarkedAnsweredByAnAgentCampaignTransferEndsAtTheAnswer() {
        PSTNParticipantImpl.SkillTransferTracker tracker = queuedInboundCall();
        // Leaving the queue at 3000 ms with the answered flag set gives a queue time of 3000 -
        // 1000 = 2000 ms. Talk then runs from 3000 to 10000 ms, which is 7000 ms.
        tracker.onAgentCampaignTransferExitedSkillQueue(3000L, 5L, 77L, true);

        tracker.endTalk(10000L);

        assertEquals(2000L, tracker.queueTime);
        assertEquals(7000L, tracker.talkTime);
    }

    @Test
    void queueTimeOfACallEndingInTheQueueRunsToTheEnd() {
        PSTNParticipantImpl.SkillTransferTracker tracker = queuedInboundCall();

        tracker.endTalk(10000L);

        // With no queue exit, queue time runs from entry at 1000 ms to the end at 10000 ms: 9000
        // ms.
        assertEquals(9000L, tracker.queueTime);
    }
}
