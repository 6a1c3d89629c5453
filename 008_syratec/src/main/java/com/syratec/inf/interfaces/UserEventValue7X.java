package com.syratec.inf.interfaces;

import com.syratec.constants.client.MessageConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent event types of the older (7.x) audit records, where breaks were recorded as going
 * on and off break instead of the agent states of UserEventValue.
 */
public final class UserEventValue7X {

    private static Map<Long, String> map = null;

    private UserEventValue7X() {
    }

    /**
     * The names of the event types by id (a copy).
     */
    public static synchronized Map<Long, String> getMap() {
        // Built on the first call; synchronized so two first callers cannot build it at the same
        // time.
        if (map == null) {
            Map<Long, String> m = new HashMap<Long, String>();
            m.put(Long.valueOf(UserEventValue.AGENT_LOGIN), MessageConstants.MSG_EVENT_LOGIN);
            m.put(Long.valueOf(UserEventValue.AGENT_LOGOUT), MessageConstants.MSG_EVENT_LONGOUT);
            m.put(Long.valueOf(UserEventValue.AGENT_ONBREAK), MessageConstants.MSG_EVENT_NOT_READY);
            m.put(Long.valueOf(UserEventValue.AGENT_OFFBREAK), MessageConstants.MSG_EVENT_READY);
            map = m;
        }
        // Returns a copy, so callers cannot change the shared map.
        return new HashMap<Long, String>(map);
    }
}
