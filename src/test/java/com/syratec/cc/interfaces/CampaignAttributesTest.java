/*
 * Checks that campaign flags keep each setting in its own bit field of one long value. The dialing
 * mode is written and read through DialingMode's MASK. The queue-timeout and answering-machine
 * actions each replace only their own field.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CampaignAttributesTest {

    @Test
    void dialingModeLivesInTheBitsTheMigrationMasks() {
        // the 8.0 migration clears the dialing mode with this mask
        assertEquals(292057776128L, CampaignAttributes.DialingMode.MASK);
        // The test expects these two bits to lie outside MASK, and the last check in the loop
        // fails if setFlags touches them.
        long outboundAndMonitor = (1L << 27) | (1L << 17);
        for (CampaignAttributes.DialingMode mode : CampaignAttributes.DialingMode.values()) {
            // The input already has every mode bit set, so a mode reads back only if setFlags
            // clears the old mode's bits instead of just adding the new ones.
            long flags = CampaignAttributes.DialingMode.setFlags(outboundAndMonitor | CampaignAttributes.DialingMode.MASK, mode);
            assertEquals(mode, CampaignAttributes.DialingMode.getDialingMode(flags));
            // Masking out the mode field must leave exactly the two outside bits.
            assertEquals(outboundAndMonitor, flags & ~CampaignAttributes.DialingMode.MASK);
        }
    }

    @Test
    void applyingAnActionReplacesTheOldOneOnly() {
        // Starts from bit 16 alone, which the final check expects to sit outside both action
        // fields.
        long flags = CampaignAttributes.OnQueueTimeoutAction.START_IVR.applyAction(1L << 16);
        flags = CampaignAttributes.OnAnswerMachineAction.PLAY_PROMPT.applyAction(flags);
        // Overwrites the first queue-timeout action; the answering-machine action set in between
        // must survive.
        flags = CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT.applyAction(flags);
        assertEquals(CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT, CampaignAttributes.OnQueueTimeoutAction.getAction(flags));
        assertEquals(CampaignAttributes.OnAnswerMachineAction.PLAY_PROMPT, CampaignAttributes.OnAnswerMachineAction.getAction(flags));
        // Setting HANGUP for both actions must give back bit 16 alone, so HANGUP is expected to
        // leave its field empty.
        assertEquals(1L << 16, CampaignAttributes.OnAnswerMachineAction.HANGUP
                .applyAction(CampaignAttributes.OnQueueTimeoutAction.HANGUP.applyAction(flags)));
    }
}
