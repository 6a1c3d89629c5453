/*
 * Round-trips agent-availability dialer options through DialerOptions' marshall and unmarshall,
 * expecting the same subtype and field values back, and expects null for null or blank stored
 * text.
 */
package com.syratec.cc.campaign.dialer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DialerOptionsTest {

    @Test
    void storedOptionsComeBackAsStored() throws Exception {
        DialerOptionsBasedOnAgentAvailability options = new DialerOptionsBasedOnAgentAvailability();
        options.setEnabled(true);
        options.setSkillId(42L);
        options.setAgentStatusForCalls(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls.LOGGED_IN);

        // unmarshall is static and takes only the text, so it must pick the subtype from the
        // marshalled text itself, which the instanceof check confirms.
        DialerOptions read = DialerOptions.unmarshall(DialerOptions.marshall(options));

        assertTrue(read instanceof DialerOptionsBasedOnAgentAvailability);
        DialerOptionsBasedOnAgentAvailability byAgents = (DialerOptionsBasedOnAgentAvailability) read;
        assertTrue(byAgents.isEnabled());
        assertEquals(42L, byAgents.getSkillId());
        assertEquals(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls.LOGGED_IN, byAgents.getAgentStatusForCalls());

        // campaigns without options store nothing
        assertNull(DialerOptions.unmarshall(null));
        // A single space counts as blank input, giving null rather than an exception.
        assertNull(DialerOptions.unmarshall(" "));
    }
}
