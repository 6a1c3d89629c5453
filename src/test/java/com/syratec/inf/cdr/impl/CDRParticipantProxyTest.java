/*
 * Checks that ending a consult while the caller is on hold fires a CTI retrieve for the caller's
 * segment and makes the caller connected again. Both participants are partial mocks built through
 * the real constructor with CALLS_REAL_METHODS. They share a mocked logger and a mocked session
 * with CTI enabled, so their own role and segment logic runs while the notifier's calls are
 * recorded.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.syratec.inf.cdr.interfaces.CDRListeners;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipantRole;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class CDRParticipantProxyTest {

    @Test
    void endingAPlainConsultRetrievesTheHeldCaller() {
        CDRLoggerBase logger = mock(CDRLoggerBase.class);
        when(logger.getLog()).thenReturn(mock(Logger.class));
        // A real, empty CDRListeners object rather than a mock.
        when(logger.getListeners()).thenReturn(new CDRListeners());
        CtiNotifier cti = mock(CtiNotifier.class);
        CDRSessionProxy session = mock(CDRSessionProxy.class);
        // CTI is enabled on the session, and its notifier is the mock verified below.
        when(session.isCtiEnabled()).thenReturn(true);
        when(session.getCtiNotifier()).thenReturn(cti);
        CDRParticipantProxy agent = party(logger, session, ParticipantType.AGENT, 2L);
        CDRParticipantProxy caller = party(logger, session, ParticipantType.PSTN, 1L);
        // the agent consulted a skill and put the caller on hold on the main segment
        caller.setSegmentId("7-0");
        caller.setCtiRole(CtiParticipantRole.HELD);
        agent.setSegmentId("7-1");
        agent.setCtiRole(CtiParticipantRole.TRANSFER_ORIGINATOR);

        // The agent ends its consult, with the held caller as the other party.
        agent.endConsult(0L, caller, null, false, false);

        // Segment 7-0 is the caller's main segment, not the agent's consult segment 7-1.
        verify(cti).callStateRetrieved(anyLong(), eq("7-0"), any(), any());
        assertEquals(CtiParticipantRole.CONNECTED, caller.getCtiRole());
    }

    /**
     * Builds one participant from mocked params that carry only its type and id.
     */
    private static CDRParticipantProxy party(CDRLoggerBase logger, CDRSessionProxy session, ParticipantType type, long id) {
        ParticipantParamsBase params = mock(ParticipantParamsBase.class);
        when(params.getParticipantType()).thenReturn(type);
        when(params.getId()).thenReturn(id);
        // useConstructor runs the real constructor with these arguments, and CALLS_REAL_METHODS
        // keeps every method real on the result.
        return mock(CDRParticipantProxy.class, withSettings().useConstructor(logger, session, params).defaultAnswer(CALLS_REAL_METHODS));
    }
}
