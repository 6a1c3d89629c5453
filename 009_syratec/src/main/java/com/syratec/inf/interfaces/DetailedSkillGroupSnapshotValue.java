/*
 * Immutable, serializable snapshot of one skill group, holding its agents and queued tasks in
 * lists by state, plus a few raw counters. Lombok's @Value supplies the constructor and the field
 * getters. The extra getters derive counts from list sizes, and getSnapshot folds those counts
 * into a compact SkillGroupSnapshotValue.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

/**
 * The long snapshot of a skill group.
 * <p/>
 * It is used to return detailed information about a skill group.
 */
@Value
public class DetailedSkillGroupSnapshotValue implements Serializable{

    private final long skillId;

    /**
     * Agents which are currently logged in to the skill group.
     */
    private final List<AgentSnapshotValue> loggedInAgents;

    private final List<AgentSnapshotValue> activeAgents;

    private final List<AgentSnapshotValue> onCallAgents;

    private final List<AgentSnapshotValue> readyForCallAgents;

    private final List<AgentSnapshotValue> notReadyForCallAgents;

    private final List<AgentTaskSnapshotValue> inQueueCalls;

    private final int inQueueCallbackCount;

    private final int vivrCallbackCount;

    private final int maxQueueTimeSec;

    /**
     * Agents who are available to handle callback/voicemail tasks for this skill group.
     */
    private final List<AgentSnapshotValue> readyForVoicemailAgents;

    private final int voicemailCount;

    private final List<AgentTaskSnapshotValue> inAcdQueueVoicemails;

    private final List<AgentTaskSnapshotValue> inProgressVoicemails;


    /**
     * Each count getter calls size() on its list, so it throws NullPointerException if that list
     * was built as null.
     */
    public int getLoggedInAgentCount(){
        return loggedInAgents.size();
    }

    public int getActiveAgentCount(){
        return activeAgents.size();
    }

    public int getReadyForCallAgentCount(){
        return readyForCallAgents.size();
    }

    public int getNotReadyForCallAgentCount(){
        return notReadyForCallAgents.size();
    }

    public int getOnCallAgentCount(){
        return onCallAgents.size();
    }

    public int getInQueueCallCount(){
        // The inQueueCalls entries include callbacks, so both callback counters are taken off: 10
        // entries with 3 queued callbacks and 2 VIVR callbacks give 5 plain calls.
        return inQueueCalls.size() - inQueueCallbackCount - vivrCallbackCount;
    }

    public int getReadyForVoicemailAgentCount(){
        return readyForVoicemailAgents.size();
    }

    public int getInQueueVoicemailCount(){
        // Waiting voicemails are the total minus those in progress, floored at zero: 7 and 2 give
        // 5, while 2 and 3 give 0.
        return Math.max(voicemailCount - inProgressVoicemails.size(), 0);
    }

    public int getInProgressVoicemailCount(){
        return inProgressVoicemails.size();
    }

    public int getLongestQueueTimeSec(){
        return maxQueueTimeSec;
    }

    /**
     * Built from the derived counts above, except voicemailCount, which goes in as the raw total
     * rather than the in-queue figure.
     */
    public SkillGroupSnapshotValue getSnapshot(){
        return new SkillGroupSnapshotValue(skillId, getLoggedInAgentCount(),
                getActiveAgentCount(), getOnCallAgentCount(), getReadyForCallAgentCount(),
                getInQueueCallCount(), getInQueueCallbackCount(), getVivrCallbackCount(),
                getLongestQueueTimeSec(), getReadyForVoicemailAgentCount(),
                voicemailCount, getInProgressVoicemailCount());
    }

}
