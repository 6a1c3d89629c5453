/*
 * Turns router agent events into CTI agent status changes on a notifier. Add, remove, available,
 * unavailable and task-accepted events map to LOGIN, LOGOUT, READY, NOTREADY and TALKING. The
 * agent is addressed by a DN built from its id, and the last argument is always null. Update and
 * skill events are ignored.
 */
package com.syratec.nice.cti.impl;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.imm.AgentStatusType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AgentStatusNotifier implements RouterAgentListener {
    private static final String AGENT_DN_PREFIX = "agent:";

    private final CtiNotifier ctiNotifier;

    public AgentStatusNotifier(final CtiNotifier ctiNotifier) {
        this.ctiNotifier = ctiNotifier;
    }

    @Override
    public void onAddAgent(@NotNull Long agentId, String stationId, String stationType) {
        // The station id and station type are not passed on; only the agent id reaches the
        // notifier.
        ctiNotifier.agentStatusChange(agentId, makeDn(agentId), AgentStatusType.LOGIN, null);
    }

    @Override
    public void onUpdateAgent(@NotNull Long agentId, String stationId, String stationType) {
    }

    @Override
    public void onRemoveAgent(@NotNull Long agentId) {
        ctiNotifier.agentStatusChange(agentId, makeDn(agentId), AgentStatusType.LOGOUT, null);
    }

    @Override
    public void onAvailable(@NotNull Long agentId) {
        ctiNotifier.agentStatusChange( agentId, makeDn(agentId), AgentStatusType.READY, null);
    }

    @Override
    public void onUnavailable(@NotNull Long agentId) {
        ctiNotifier.agentStatusChange(agentId, makeDn(agentId), AgentStatusType.NOTREADY, null);
    }

    @Override
    public void onTaskAccepted(@NotNull Long agentId, Long campaignId, RouterAgentListener.TaskType type) {
        // Every task type and campaign is reported the same way, as TALKING.
        ctiNotifier.agentStatusChange(agentId, makeDn(agentId), AgentStatusType.TALKING, null);
    }

    @Override
    public void onUpdateSkills(@NotNull Long agentId, @NotNull Set<Long> activeSkillIds) {
    }

    /**
     * Builds the agent's DN by prefixing its id, so id 42 becomes "agent:42".
     */
    static String makeDn(final long agentId) {
        return AGENT_DN_PREFIX + agentId;
    }

}
