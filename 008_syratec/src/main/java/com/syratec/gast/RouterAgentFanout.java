/*
 * Fans each router agent event out to every registered listener by iterating a ConcurrentHashMap,
 * so listeners are not called in the order they were added. Listeners may be added or removed from
 * other threads during a dispatch, and the weakly consistent iteration may or may not reach them.
 * Only onAvailable is filtered, by a per-agent hold set that onRemoveAgent clears. A listener that
 * throws stops delivery to the listeners after it.
 */
package com.syratec.gast;

import com.syratec.cc.acd.RouterAgentListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes the router's agent events on to every listener added (CTI links, voicemail, campaigns,
 * recorders). An agent in a graceful transition is held unavailable: its onAvailable events are
 * not passed on while setNoOnAvailable is on for it.
 */
public class RouterAgentFanout implements RouterAgentListener {

    private final Map<String, RouterAgentListener> listeners = new ConcurrentHashMap<String, RouterAgentListener>();
    private final Set<Long> noOnAvailable = ConcurrentHashMap.newKeySet();

    public void addListener(String key, RouterAgentListener listener) {
        // A second listener added under the same key replaces the first.
        listeners.put(key, listener);
    }

    /** Removes the listener under whatever key it was added. */
    public void delListener(RouterAgentListener listener) {
        // Compares by identity, not equals, and drops every key that holds this instance.
        listeners.values().removeIf(l -> l == listener);
    }

    /**
     * Idempotent: setting the hold twice, or clearing one that is not set, changes nothing.
     */
    public void setNoOnAvailable(long agentId, boolean noOnAvailable) {
        if (noOnAvailable) {
            this.noOnAvailable.add(agentId);
        } else {
            this.noOnAvailable.remove(agentId);
        }
    }

    @Override
    public void onAddAgent(Long agentId, String stationId, String stationType) {
        for (RouterAgentListener l : listeners.values()) {
            l.onAddAgent(agentId, stationId, stationType);
        }
    }

    @Override
    public void onUpdateAgent(Long agentId, String stationId, String stationType) {
        for (RouterAgentListener l : listeners.values()) {
            l.onUpdateAgent(agentId, stationId, stationType);
        }
    }

    @Override
    public void onRemoveAgent(Long agentId) {
        // Clears the hold first so it does not outlive the agent: an agent added again with the
        // same id gets its onAvailable events passed on until the hold is set again. A null
        // agentId makes this throw NullPointerException, since ConcurrentHashMap keys cannot be
        // null.
        noOnAvailable.remove(agentId);
        for (RouterAgentListener l : listeners.values()) {
            l.onRemoveAgent(agentId);
        }
    }

    @Override
    public void onAvailable(Long agentId) {
        // For example, after setNoOnAvailable(7, true), onAvailable(7) reaches no listener, while
        // onUnavailable(7) still goes to all of them.
        if (noOnAvailable.contains(agentId)) {
            return;
        }
        for (RouterAgentListener l : listeners.values()) {
            l.onAvailable(agentId);
        }
    }

    @Override
    public void onUnavailable(Long agentId) {
        for (RouterAgentListener l : listeners.values()) {
            l.onUnavailable(agentId);
        }
    }

    @Override
    public void onTaskAccepted(Long agentId, Long campaignId, TaskType taskType) {
        for (RouterAgentListener l : listeners.values()) {
            l.onTaskAccepted(agentId, campaignId, taskType);
        }
    }

    @Override
    public void onUpdateSkills(Long agentId, Set<Long> skillsIds) {
        for (RouterAgentListener l : listeners.values()) {
            l.onUpdateSkills(agentId, skillsIds);
        }
    }
}
