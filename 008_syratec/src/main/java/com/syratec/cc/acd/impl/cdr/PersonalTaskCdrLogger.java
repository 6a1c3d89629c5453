/*
 * Writes CDR events for a task handled by one agent on an already existing CDR session, which is
 * never split or replaced. A single queuedToAgent flag gates the agent events: onQueuedToAgent
 * sets it and records the queue entry, ringing and answer are recorded only while it is set, and
 * answering, completion or a return to ACD clear it. Queue entry and exit are recorded on the
 * other channel participant when one exists, otherwise on the agent participant.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.cc.acd.impl.CDREventProcessor;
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

public final class PersonalTaskCdrLogger implements TaskCdrLogger {

    private final boolean originated;
    private final CDRSession cdrSession;
    private final ChannelParticipant otherParticipant;
    private AgentParticipant agentParticipant;
    private boolean queuedToAgent;

    public PersonalTaskCdrLogger(
            boolean originated,
            @NotNull CDRSession cdrSession,
            @Nullable ChannelParticipant otherParticipant,
            @Nullable AgentParticipant agentParticipant) {

        this.originated = originated;
        this.cdrSession = Preconditions.checkNotNull(cdrSession);
        this.otherParticipant = otherParticipant;
        this.agentParticipant = agentParticipant;

        // Starts outside the agent queue; nothing is recorded until onQueuedToAgent.
        queuedToAgent = false;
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
        return otherParticipant;
    }

    @Override
    public CDRSession splitCdrSession(long timestamp) {
        // Always the same session; the timestamp is unused and no new CDR records are created.
        return cdrSession;
    }

    @Override
    public void onQueuedToAcd(@Nullable CDREventProcessor.LeaveCause returnReason) {
        // A null reason means the task is entering ACD for the first time and there is nothing to
        // close; otherwise it came back from an agent, and the cause is mapped through
        // ACD_REASON_TO_CDR to close that agent leg.
        if (returnReason != null) {
            ensureAgentLeft(ACD_REASON_TO_CDR.get(returnReason));
        }
    }

    @Override
    public void onQueuedToAgent(@NotNull Long agentId, @Nullable Long skillId, @NotNull AgentStationInfo stationInfo) {
        // Repeat calls while already queued are ignored, so only one queue entry is recorded per
        // agent leg.
        if (!queuedToAgent) {
            // The supplied agent participant is reused when it belongs to the same user; a
            // different or missing one is replaced with a new participant on this session.
            if (agentParticipant == null || agentParticipant.getUserId() != agentId.longValue()) {
                agentParticipant = cdrSession.createAgentParticipant(AgentParticipantParams.builder()
                        .setCallType(cdrSession.getType())
                        .setUserId(agentId)
                        .setIsOriginating(originated)
                        .setStationInfo(stationInfo)
                        .build());
            }

            // The participant chosen here must match the one ensureAgentLeft uses, so entry and
            // exit land on the same record.
            if (otherParticipant == null) {
                agentParticipant.enteredAgentQueue(SystemTime.asMillis(), null);
            } else {
                otherParticipant.enteredAgentQueue(SystemTime.asMillis(), agentParticipant);
            }

            queuedToAgent = true;
        }
    }

    @Override
    public void onRingingStarted() {
        if (queuedToAgent) {
            agentParticipant.ringingStarted(SystemTime.asMillis(), otherParticipant);
        }
    }

    @Override
    public void onAccepted() {
        if (queuedToAgent) {
            agentParticipant.answered(SystemTime.asMillis(), otherParticipant);
            // Clearing the flag after the answer means a later onCompleted or return to ACD
            // records no queue exit.
            queuedToAgent = false;
        }
    }

    @Override
    public void onCompleted(@NotNull CDREventProcessor.LeaveCause reason) {
        ensureAgentLeft(ACD_REASON_TO_CDR.get(reason));
    }

    /**
     * Does nothing unless the task is still queued to the agent, so it is safe to call after an
     * answer or a second time.
     */
    private void ensureAgentLeft(@NotNull SegmentEvent segmentEvent) {
        if (queuedToAgent) {
            if (otherParticipant == null) {
                agentParticipant.leftAgentQueue(SystemTime.asMillis(), null, segmentEvent);
            } else {
                otherParticipant.leftAgentQueue(SystemTime.asMillis(), agentParticipant, segmentEvent);
            }
            queuedToAgent = false;
        }
    }
}
