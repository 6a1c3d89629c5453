package com.syratec.cc.acd;

import java.util.Set;

/**
 * Told by the ACD router about agents: joining and leaving the router, becoming available or not,
 * accepting tasks and changing skills.
 */
public interface RouterAgentListener {

    /**
     * Kinds of tasks an agent accepts.
     */
    enum TaskType {
        /**
         * This enum also has ManualCall, so its ordinals differ from AcdTaskType's: Preview is 2
         * here but 1 there.
         */
        Call,
        ManualCall,
        Preview,
        Voicemail
    }

    void onAddAgent(Long agentId, String stationId, String stationType);

    void onUpdateAgent(Long agentId, String stationId, String stationType);

    void onRemoveAgent(Long agentId);

    void onAvailable(Long agentId);

    void onUnavailable(Long agentId);

    void onTaskAccepted(Long agentId, Long campaignId, TaskType taskType);

    void onUpdateSkills(Long agentId, Set<Long> skillsIds);
}
