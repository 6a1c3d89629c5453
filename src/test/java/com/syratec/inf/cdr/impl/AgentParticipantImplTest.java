/*
 * Checks that a blind transfer started on an agent completes even when the completion carries no
 * destination leg. Caller and agent share a mocked inbound session and have their fields set
 * directly; afterwards the caller must carry flag 34 and the agent must show no transfer in
 * progress.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.TransferResult;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class AgentParticipantImplTest {

    @Test
    void aBlindTransferToAnAgentReportedWithoutDestinationLegCompletes() {
        CDRSessionImpl session = mock(CDRSessionImpl.class);
        when(session.getType()).thenReturn(CallType.INBOUND);
        // A mocked logger makes any calls the participants make through it do nothing instead of
        // failing on null.
        when(session.getLogger()).thenReturn(mock(CDRLoggerBase.class));
        PSTNParticipantImpl caller = new PSTNParticipantImpl();
        caller.session = session;
        caller.log = Logger.getLogger(AgentParticipantImplTest.class);
        caller.callType = CallType.INBOUND;
        AgentParticipantImpl agent = new AgentParticipantImpl();
        agent.session = session;
        agent.log = caller.log;
        agent.callType = CallType.INBOUND;
        // Starts a blind transfer of the caller to agent address 20, with 30 passed as the last
        // argument.
        agent.startBlindTransfer(1_700_000_000_000L, caller, CallLegAddress.createAgentAddress(20L), 30);

        // null stands for the missing destination leg; completion comes one second after the
        // start.
        agent.completeBlindTransfer(1_700_000_001_000L, caller, null, TransferResult.COMPLETED);

        assertTrue(caller.getFlag(34)); // transferred to an agent
        assertFalse(agent.isTransferInProgress());
    }
}
