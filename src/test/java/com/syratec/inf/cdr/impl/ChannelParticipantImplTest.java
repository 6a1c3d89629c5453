/*
 * Checks that a skill-queue exit reported after the participant's disconnect leaves the queue
 * count and time as the disconnect left them.
 */
package com.syratec.inf.cdr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class ChannelParticipantImplTest {

    @Test
    void aQueueExitReportedAfterTheDisconnectIsNotCountedAgain() {
        ChannelParticipantImpl leg = new ChannelParticipantImpl();
        leg.log = Logger.getLogger(ChannelParticipantImplTest.class);
        leg.enteredSkillQueue(1_700_000_001_000L, null);
        leg.disconnected(1_700_000_005_000L, false); // hung up while queued

        leg.leftSkillQueue(1_700_000_006_000L, null, false);

        assertEquals(1, leg.getTotalQueueCount());
        // Queue time runs from entry to disconnect, 1_700_000_005_000 minus 1_700_000_001_000,
        // which is 4000 ms, and not the 5000 ms up to the late exit.
        assertEquals(4000L, leg.getTotalQueueTime());
    }
}
