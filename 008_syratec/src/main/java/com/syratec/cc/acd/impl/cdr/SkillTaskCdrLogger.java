/*
 * Writes CDR events for a task routed through ACD to agents by skill, following a three-state
 * cycle: ACD after onQueuedToAcd, AGENT after onQueuedToAgent, and back to NOTHING on answer or
 * completion. The CDR session and ACD participant can be absent at first and are then created
 * through the AcdCdrFactory when the task is first offered to an agent. splitCdrSession closes the
 * current session as answered and continues with the same agent in a fresh session, replacing the
 * session, ACD participant and agent participant fields.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.cc.acd.impl.CDREventProcessor;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.time.SystemTime;
import com.google.common.base.Preconditions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SkillTaskCdrLogger implements TaskCdrLogger {

    /**
     * The state guards which CDR calls are valid: agent events need AGENT, and agent queueing
     * needs ACD.
     */
    private enum QueuedTo {
        NOTHING,
        ACD,
        AGENT,
    }

    private final AcdCdrFactory cdrFactory;
    private CDRSession cdrSession;
    private ChannelParticipant otherParticipant;
    private AgentParticipant agentParticipant;
    private ACDParticipant acdParticipant;
    private QueuedTo queuedTo;

    public SkillTaskCdrLogger(
            @NotNull AcdCdrFactory cdrFactory,
            @Nullable CDRSession cdrSession,
            @Nullable ChannelParticipant otherParticipant) {

        this.cdrFactory = Preconditions.checkNotNull(cdrFactory);
        this.cdrSession = cdrSession;
        this.otherParticipant = otherParticipant;

        agentParticipant = null;
        acdParticipant = null;

        queuedTo = QueuedTo.NOTHING;
    }

    @Override
    public CDRSession getCdrSession() {
        return cdrSession;
    }

    @Override
    public void setAgentParticipant(@NotNull AgentParticipant agentParticipant) {
        this.agentParticipant = agentParticipant;
    }

    @Override
    public AgentParticipant getAgentParticipant() {
        return agentParticipant;
    }

    @Override
    public CDRParticipant getOtherParticipant() {
        // Falls back to the ACD participant when there is no channel participant, so it can be
        // null before any ACD participant exists.
        return otherParticipant == null ? acdParticipant : otherParticipant;
    }

    @Override
    public CDRSession splitCdrSession(long timestamp) {
        // Without an agent participant no split happens and the current session, possibly null, is
        // returned unchanged.
        if (agentParticipant != null) {
            // The current part of the CDR session is closed as answered and continued in a new session
            // with the same agent.
            AgentParticipant oldAgentParticipant = agentParticipant;
            // Both queue exits use the given timestamp so the old session ends exactly when the
            // new one starts.
            acdParticipant.leftAgentQueue(timestamp, SegmentEvent.ANSWERED);
            acdParticipant.leftACDQueue(timestamp, SegmentEvent.ANSWERED);

            cdrSession = cdrFactory.createCdrSession(timestamp);
            acdParticipant = cdrFactory.createAcdParticipant(cdrSession, timestamp);
            agentParticipant = cdrSession.createAgentParticipant(AgentParticipantParams.builder()
                    .setCreateTime(timestamp)
                    .setUserId(oldAgentParticipant.getUserId())
                    .setSkillId(oldAgentParticipant.getSkillId())
                    .setStationInfo(oldAgentParticipant.getStationInfo())
                    .build());
            // The agent participant copies the old agent's user, skill and station; queuedTo is
            // not changed here.
            acdParticipant.enteredAgentQueue(agentParticipant);
        }

        return cdrSession;
    }

    @Override
    public void onQueuedToAcd(@Nullable CDREventProcessor.LeaveCause returnReason) {
        // A non-null reason means the task came back from an agent: the agent leg is closed first
        // while the state is still AGENT, then the state returns to ACD.
        if (returnReason != null) {
            if (acdParticipant != null) {
                ensureAgentLeft(ACD_REASON_TO_CDR.get(returnReason), SystemTime.asMillis());
                queuedTo = QueuedTo.ACD;
            }
        } else {
            // With no session yet, only the state changes; onQueuedToAgent then creates the
            // session and ACD participant together.
            if (cdrSession != null) {
                acdParticipant = cdrFactory.createAcdParticipant(cdrSession, SystemTime.asMillis());
            }
            queuedTo = QueuedTo.ACD;
        }
    }

    @Override
    public void onQueuedToAgent(@NotNull Long agentId, @Nullable Long skillId, @NotNull AgentStationInfo stationInfo) {
        // Ignored unless in ACD state, so a second offer while already queued to an agent records
        // nothing.
        if (queuedTo == QueuedTo.ACD) {
            if (cdrSession == null) {
                long timestamp = SystemTime.asMillis();
                cdrSession = cdrFactory.createCdrSession(timestamp);
                acdParticipant = cdrFactory.createAcdParticipant(cdrSession, timestamp);
            }
            // A new agent participant is created for each offer from ACD, taking the call type and
            // campaign from the session.
            agentParticipant = cdrSession.createAgentParticipant(AgentParticipantParams.builder()
                    .setUserId(agentId)
                    .setCallType(cdrSession.getType())
                    .setCampaignId(cdrSession.getCampaignId())
                    .setSkillId(skillId)
                    .setStationInfo(stationInfo)
                    .build());
            acdParticipant.enteredAgentQueue(agentParticipant);
            queuedTo = QueuedTo.AGENT;
        }
    }

    @Override
    public void onRingingStarted() {
        if (queuedTo == QueuedTo.AGENT) {
            agentParticipant.ringingStarted(SystemTime.asMillis(), otherParticipant);
        }
    }

    @Override
    public void onAccepted() {
        if (queuedTo == QueuedTo.AGENT) {
            long timestamp = SystemTime.asMillis();
            // Closes the agent leg while the state is still AGENT, then the ACD leg with the same
            // timestamp; the reset to NOTHING makes a later onCompleted record nothing.
            ensureAgentLeft(SegmentEvent.ANSWERED, timestamp);
            acdParticipant.leftACDQueue(timestamp, SegmentEvent.ANSWERED);
            queuedTo = QueuedTo.NOTHING;
        }
    }

    @Override
    public void onCompleted(@NotNull CDREventProcessor.LeaveCause reason) {
        // With the state still ACD or AGENT and an ACD participant present, the agent leg closes
        // only in AGENT state, and the ACD leg always closes with the mapped reason.
        if (queuedTo != QueuedTo.NOTHING && acdParticipant != null) {
            long timestamp = SystemTime.asMillis();
            SegmentEvent segmentEvent = ACD_REASON_TO_CDR.get(reason);
            ensureAgentLeft(segmentEvent, timestamp);
            acdParticipant.leftACDQueue(timestamp, ACD_REASON_TO_CDR.get(reason));
        }
        // Reset regardless, so the logger ends idle even when nothing was recorded.
        queuedTo = QueuedTo.NOTHING;
    }

    private void ensureAgentLeft(@NotNull SegmentEvent segmentEvent, long timestamp) {
        // Acts only in AGENT state, so callers must call this before they change queuedTo.
        if (queuedTo == QueuedTo.AGENT) {
            acdParticipant.leftAgentQueue(timestamp, segmentEvent);
        }
    }
}
