package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.freedom.AgentVoiceStateValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.UserValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AgentVoiceStateUtil {

    private AgentVoiceStateUtil() {
    }

    /**
     * Returns the state of all active agents in the session, active agent is loggedin active person with active agent
     * role
     *
     * @param states states of agents
     * @param users users storage
     *
     * @return map with agents states
     */
    public static Map<Long, AgentVoiceStateValue> getActiveAgentsState(Collection<AgentStateValue> states,
            ObjectStorage<UserValue> users) {
        // Keyed by agent id; an agent appears only if every check below passes, so an empty input
        // or all agents filtered out gives an empty map.
        Map<Long, AgentVoiceStateValue> result = new HashMap<Long, AgentVoiceStateValue>();
        for (AgentStateValue state : states) {

            final UserValue agent = users.findById(state.getId());

            // Login state is checked first, so users without a logged-in state are never looked up
            // further; a user missing from storage is skipped rather than failing the whole call.
            if (!state.isLoggedIn() || agent == null || !CCUtils.isUserActive(agent) || !CCUtils.
                    userHasAnyRole(agent, "Agent")) {
                continue;
            }
            result.put(state.getId(), new AgentVoiceStateValue(state.isReady2ProcessCalls(),
                    state.isReadyForVMs()));
        }
        return result;
    }
}
