/*
 * Feeds one AgentPresenceUpdated event to AgentPresenceAcdAdapter and checks what the adapter
 * tells AgentStateManager. Both presences are ready for CALL. Only the later presence carries a
 * not-ready map, with no future reason, and the adapter is still expected to report a pending
 * transition.
 */
package com.syratec.gast;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.gast.impl.AgentPresenceUpdated;
import com.syratec.inf.notification.PublishingService;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AgentPresenceAcdAdapterTest {

    /** A pending move to not ready without a future reason still reaches the state manager. */
    @Test
    void pendingTransitionWithoutFutureReasonIsNotified() throws Exception {
        AgentStateManager stateManager = mock(AgentStateManager.class);
        AgentPresenceAcdAdapter adapter = new AgentPresenceAcdAdapter(mock(CCACDManager.class),
                mock(GracefulModeManager.class), stateManager, mock(RouterAgentFanout.class),
                mock(PublishingService.class), mock(CCCampaignController.class));
        // Single-entry maps keyed by the CALL media type: TRUE means ready and FALSE means not
        // ready.
        Map<String, Boolean> ready = Collections.singletonMap("CALL", Boolean.TRUE);
        Map<String, Boolean> notReady = Collections.singletonMap("CALL", Boolean.FALSE);
        AgentPresence before = new AgentPresence(ready, null, 1000L, null, null, null, false,
                Collections.singleton("CALL"));
        // Differs from before only in its timestamp, 2000, and in the notReady map given as the
        // fourth argument.
        AgentPresence after = new AgentPresence(ready, null, 2000L, notReady, null, null, false,
                Collections.singleton("CALL"));

        adapter.visit(new AgentPresenceUpdated("42", "AGENT", before, after));

        // Expected call: agent 42 parsed to a long from the string id "42", time 2000 from the
        // after presence, and -1 as the reason argument.
        verify(stateManager).notifyAgentInPendingTransition(42L, 2000L, 2, Long.valueOf(-1L));
    }
}
