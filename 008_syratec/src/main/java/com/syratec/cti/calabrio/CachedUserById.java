/*
 * Remembers the last non-null User each agent id resolved to. When the wrapped lookup returns
 * null, for example after the agent was removed there, it answers from that memory instead.
 * Entries are never evicted, and an id never seen returns null.
 */
package com.syratec.cti.calabrio;

import com.syratec.cti.calabrio.data.User;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CachedUserById implements UserById {

    private final UserById userById;

    private final Map<Long, User> cachedAgentToUser;

    public CachedUserById(UserById userById) {
        this.userById = Preconditions.checkNotNull(userById);
        this.cachedAgentToUser = new ConcurrentHashMap<>();
    }

    @Override
    public User from(long agentId) {
        User value = userById.from(agentId);
        if (value != null) {
            cachedAgentToUser.put(agentId, value);
            return value;
        }
        return cachedAgentToUser.get(agentId);
    }
}
