/*
 * Records one call's stay in an ACD skill queue for the call detail records. The constructor links
 * the participant to the call it handles (`callToProcess`) and to an optional IVR.
 * `enteredAgentQueue` and `leftAgentQueue` then move the call through ringing agents one at a
 * time, keeping the current one in `currentAgent`. `leftACDQueue` sets outcome flags on the
 * participants involved, notifies the call and any transfer or conference tracker, records
 * `endTime` and closes. `onClose` builds the participant, ACD and per-skill database values from
 * `skillId`, `skillList` and `endTime` and posts them unless the participant was cancelled or
 * marked not to save.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.db.ACDParticipantDBValue;
import com.syratec.inf.cdr.db.ACDParticipantSkillDBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.ArrayList;

/**
 * ACD participant
 */
public class ACDParticipantImpl extends ChannelParticipantImpl implements ACDParticipant {
    /**
     * Filled from the params in the constructor. The first entry is the fallback skill in the
     * constructor and in `onClose`, and `onClose` posts one skill row per entry, so duplicate
     * entries give duplicate rows.
     */
    protected ArrayList<Long> skillList = new ArrayList<>();
    /**
     * Stays 0 until `leftACDQueue` sets it; `onClose` tests for 0 to choose the end of the
     * duration.
     */
    protected long endTime = 0;
    /**
     * The agent now ringing for this call. There is at most one; `leftAgentQueue` and
     * `leftACDQueue` clear it.
     */
    protected AgentParticipantImpl currentAgent = null;
    /**
     * Set only when `leftAgentQueue` sees ANSWERED; `leftACDQueue` passes its user id to a PSTN
     * consult-transfer tracker, or null when no agent answered.
     */
    protected AgentParticipantImpl answeredByAgent = null;
    protected IVRParticipantImpl ivr = null;
    protected ChannelParticipantImpl callToProcess = null;
    /**
     * Set by `invalidateParticipant` so that `onClose` builds and posts nothing.
     */
    protected boolean cancelled = false;
    /**
     * Starts as the first skill when the call is the session's main participant, and is replaced
     * by each agent's skill in `enteredAgentQueue`; it is 0 when neither happened.
     */
    protected long skillId = 0;
    private boolean isVoicemailRecording = false;
    ACDParticipantDBValue value;
    /**
     * The last reason passed to `leftACDQueue`, returned by `getResult`.
     */
    SegmentEvent result;

    ACDParticipantImpl(CDRSessionImpl session, ACDParticipantParams params) {
        super(session, params);
        ivr = (IVRParticipantImpl) params.getIvr();
        skillList.addAll(params.getSkillList());                                        // copy elements from origin arraylist
        callToProcess = (ChannelParticipantImpl) params.getCallToProcess();
        isVoicemailRecording = params.isVoicemailRecording();

        if (params.getVoicemailId() != null) {
            // `enteredAgentQueue` checks flag 7 to connect each ringing agent with an
            // INCOMING_VOICEMAIL segment.
            setFlag(7);
            setVoicemailId(params.getVoicemailId());
        }

        if (ivr != null) {
            // The campaign taken from the IVR is later pushed to every agent in
            // `enteredAgentQueue`.
            setCampaignId(ivr.getCampaignId());
            ivr.setFlag(14);
            setFlag(18);
        }

        if (callToProcess != null) {
            setMediaType(callToProcess.getMediaType());

            // The call first learns it entered the skill queue and then records a SKILL_TRANSFER
            // connection to this participant. Only the main participant's queue entry sets the
            // session skill.
            callToProcess.enteredSkillQueue(createTime, this);
            log.debug("ACDParticipantImpl(" + id + "): Calling connectedParticipant(0, "
                      + callToProcess + ", SegmentEvent.SKILL_TRANSFER)");
            callToProcess.connectedParticipant(createTime, this, SegmentEvent.SKILL_TRANSFER);
            if (callToProcess == session.getMainParticipant() && !skillList.isEmpty()) {
                skillId = skillList.get(0);
                session.setSkillId(skillId);
            }

            // When the queued leg belongs to an agent, that agent records this ACD as the target
            // of its transfer.
            if (callToProcess instanceof AgentParticipantImpl) {
                final AgentParticipantImpl agentImpl = (AgentParticipantImpl) callToProcess;
                agentImpl.setTransferByAcd(this);
            }
        } else {
            log.warn("ACDParticipant " + id + " has no callToProcess specified");
        }
    }

    /**
     * Caution! You must always set callToProcess since it's used in many other methods
     */
    public ACDParticipantImpl() {
        super();
    }

    @Override
    public void setCallToProcess(ChannelParticipant callToProcess) {
        this.callToProcess = (ChannelParticipantImpl) callToProcess;
    }

    /**
     * Scans the session's active participants and gives this ACD as destination to every agent
     * whose transfer went to the current `skillId`. It runs after `enteredAgentQueue` has updated
     * `skillId`.
     */
    private void findTransferringAgent() {
        for (CDRParticipant p : session.activeParticipants) {
            if (p.getType() == ParticipantType.AGENT) {
                AgentParticipantImpl agent = (AgentParticipantImpl) p;
                if (agent.hasTransferredToSkill(skillId)) {
                    agent.setDestinationACD(this);
                }
            }
        }
    }

    /**
     * Called when complete address of agent are known and updates current agent
     *
     * @param agentPart
     */
    @Override
    public void enteredAgentQueue(AgentParticipant agentPart) {
        AgentParticipantImpl agent = (AgentParticipantImpl) agentPart;
        // A closed ACD ignores new agents, so a late agent event cannot reopen the queue record.
        if (closed) {
            log.error("ACDParticipant.enteredAgentQueue() - ACD is already closed");
            return;
        }

        final long timeStamp = agent.getCreateTime();
        // Re-entry of the ringing agent is ignored. A different agent ends the previous one's
        // ringing with RNA first. For example, if agent A is ringing and agent B enters,
        // `leftAgentQueue(B.createTime, RNA)` disconnects A and clears `currentAgent`, and then B
        // rings.
        if (currentAgent != null) {
            log.debug("ACDParticipantImpl.enteredAgentQueue(" + agent + ") - call is already in queue of " + currentAgent);
            if (currentAgent == agent) {
                return;
            }

            leftAgentQueue(timeStamp, SegmentEvent.RNA);
        }

        currentAgent = agent;
        currentAgent.setCampaignId(campaignId);
        currentAgent.ringingStarted(timeStamp, callToProcess);
        currentAgent.setACDParticipant(this);
        // Flag 7 is set in the constructor when a voicemail id was given.
        if (getFlag(7)) {
            connectedParticipant(timeStamp, currentAgent, SegmentEvent.INCOMING_VOICEMAIL);
        }

        if (callToProcess != null) {
            callToProcess.enteredAgentQueue(timeStamp, currentAgent);
        } else {
            log.warn("ACDParticipant " + id + " enteredAgentQueue() has no callToProcess specified");
        }

        // Flag 45 marks the agent's leg as a queue callback call.
        if (getFlag(45)) {
            currentAgent.setCallType(CallType.QUEUE_CALLBACK);
        }

        // The agent's skill replaces the earlier one, so the stored skill can differ from the
        // first entry of `skillList`.
        skillId = agent.getSkillId();
        if (callToProcess == session.getMainParticipant()) {
            session.setSkillId(skillId);
        }
        // This runs last so it matches agents against the skill just taken from this agent.
        findTransferringAgent();
    }

    @Override
    protected void onClose(long timeStamp) {
        // `invalidateParticipant` sets this before `closed(0)`, so a cancelled ACD leaves no
        // records.
        if (cancelled) {
            return;
        }

        // Built here only when the base class has not already created one.
        if (partValue == null) {
            partValue = new ParticipantDBValue(id, ParticipantType.ACD.getId(), session.getId(),
                                               campaignId, flags, false);
        }

        super.onClose(timeStamp);
        partValue.close();

        if (value == null) {
            value = new ACDParticipantDBValue(id, session.getId(), createTime);
        }

        // endTime stays 0 unless leftACDQueue ran, so a participant closed another way takes its
        // duration up to the close time.
        value.setDuration((endTime != 0 ? endTime : timeStamp) - createTime);
        // The user group falls back from `skillId` to the first listed skill, then to 0. For
        // example, with `skillId` 0 and `skillList` [12, 30], the group is 12.
        long user_group = skillId;
        if (user_group == 0 && !skillList.isEmpty()) {
            user_group = skillList.get(0);
        }

        value.setUserGroup(user_group);
        value.close();

        // With `doNotSave` set, the values are still closed but none are posted.
        if (!doNotSave) {
            post(value);
            post(partValue);

            for (Long skillId : skillList) {
                ACDParticipantSkillDBValue v = new ACDParticipantSkillDBValue(id, skillId);
                v.close();
                post(v);
            }
        }
    }

    @Override
    public void invalidateParticipant() {
        if (closed) {
            log.error("invalidateParticipant() - already closed");
            return;
        }

        // The close runs with timestamp 0; `onClose` returns early because of `cancelled`.
        cancelled = true;
        closed(0);
    }

    /**
     * Called when the call leaves the current agent's queue; the current agent is cleared afterwards.
     *
     * @param timeStamp
     * @param reason
     */
    @Override
    public void leftAgentQueue(long timeStamp, SegmentEvent reason) {
        if (currentAgent == null) {
            log.error("ACDParticipantImpl.leftAgentQueue(" + reason + ") - call is not in agent queue");
            return;
        }

        // For a queue callback (flag 45), a QUEUE_CALLBACK segment from this ACD's creation to now
        // is recorded before the answer. Flag 16 then marks both this ACD and the call as
        // answered.
        if (reason == SegmentEvent.ANSWERED) {
            if (getFlag(45)) {
                connectedParticipant(createTime, currentAgent, SegmentEvent.QUEUE_CALLBACK);
                disconnectedParticipant(timeStamp, currentAgent, SegmentEvent.ANSWERED);
            }
            setFlag(16);
            if (callToProcess != null) {
                callToProcess.setFlag(16);
            } else {
                log.warn("ACDParticipant " + id + " leftAgentQueue() has no callToProcess specified");
            }

            answeredByAgent = currentAgent;
            currentAgent.answered(timeStamp, callToProcess);
        } else {
            // Every other reason disconnects the agent. It passes whether the call has already
            // disconnected, or false when there is no call. Only RING_TIMEOUT also sets the
            // agent's flag 0.
            if (reason == SegmentEvent.RING_TIMEOUT) {
                currentAgent.setFlag(0);
            }

            currentAgent.disconnected(timeStamp, callToProcess != null ? callToProcess.isDisconnected() : false);
        }

        // The call is told after the agent's state is updated. `currentAgent` is cleared last
        // because both branches above still need it.
        if (callToProcess != null) {
            callToProcess.leftAgentQueue(timeStamp, currentAgent, reason);
        } else {
            log.warn("ACDParticipant " + id + " leftAgentQueue() has no callToProcess specified");
        }

        currentAgent = null;
    }

    /**
     * Called when the call leaves the ACD queue; the reason decides which flags are set, then the participant is closed.
     *
     * @param timeStamp
     * @param reason
     */
    @Override
    public void leftACDQueue(long timeStamp, SegmentEvent reason) {
        // Only the first call counts; later ones are logged and ignored.
        if (closed) {
            log.warn("leftACDQueue(" + reason + ") - called for already closed ACD participant");
            return;
        }

        result = reason;
        // A ringing agent is ended first with the same reason, which also clears `currentAgent`.
        if (currentAgent != null) {
            leftAgentQueue(timeStamp, reason);
        }

        if (reason == SegmentEvent.ANSWERED) {
            setFlag(16);
        } else if (reason == SegmentEvent.QUEUE_TIMEOUT) {
            if (currentAgent != null) {
                currentAgent.setFlag(0);
            }

            setFlag(0);
        } else if (reason == SegmentEvent.DISCONNECTED) {
            if (currentAgent != null) {
                currentAgent.setFlag(1);
            }

            if (ivr != null) {
                ivr.setFlag(1);
            }

            if (callToProcess != null) {
                callToProcess.setFlag(1);
            }

            setFlag(1);
        }

        // The call records the disconnection from this ACD and then leaves the skill queue,
        // learning whether it was answered.
        if (callToProcess != null) {
            log.debug("ACDParticipantImpl(" + id + "): Calling disconnectedParticipant(0, "
                      + callToProcess + ", " + reason + ")");
            callToProcess.disconnectedParticipant(timeStamp, this, reason);
            callToProcess.leftSkillQueue(timeStamp, this, reason == SegmentEvent.ANSWERED);
            if (callToProcess instanceof AgentParticipantImpl) {
                final AgentParticipantImpl agentPart = (AgentParticipantImpl) callToProcess;
                // An agent that was consult-transferring to a PSTN leg has its tracker told the
                // skill, the answering agent's user id and whether the call was answered.
                if (agentPart.currentConsultTransferWhat instanceof PSTNParticipantImpl) {
                    PSTNParticipantImpl pstnPart = (PSTNParticipantImpl) agentPart.currentConsultTransferWhat;

                    Long transferToAgent = answeredByAgent != null ? Long.valueOf(answeredByAgent.getUserId()) : null;
                    log.debug("leftACDQueue: callToProces is agent and agent has current consult - pstn");
                    pstnPart.skillTransferTracker.onAgentCampaignTransferExitedSkillQueue(timeStamp, skillId, transferToAgent, reason == SegmentEvent.ANSWERED);
                }
                // A blind conference is reported only when no consult is pending, skills exist,
                // and the agent's own call is a PSTN leg whose conference has started.
                if (agentPart.currentConsultTransferWhat == null
                    && !skillList.isEmpty()
                    && agentPart.callToProcess instanceof PSTNParticipantImpl
                    && ((PSTNParticipantImpl) agentPart.callToProcess).startConferenceTime != 0) {
                    ((PSTNParticipantImpl) agentPart.callToProcess).onBlindConferenceLeftSkillQueue(timeStamp, this, reason == SegmentEvent.ANSWERED);
                }
            }
        } else {
            log.warn("ACDParticipant " + id + " leftACDQueue() has no callToProcess specified");
        }

        // This is set before `closed` so that `onClose` measures the duration up to this moment.
        endTime = timeStamp;
        currentAgent = null;
        closed(timeStamp);
    }

    SegmentEvent getResult() {
        return result;
    }

    public AgentParticipant getCurrentAgent() {
        return currentAgent;
    }

    public AgentParticipant getAnsweredByAgent() {
        return answeredByAgent;
    }

    /**
     * Boxes the primitive, so the result is never null; it is 0 when no skill was set.
     */
    public Long getSkillId() {
        return skillId;
    }

    @Override
    public long getCampaignId() {
        return campaignId;
    }

    public boolean hasSkill(long someSkillId) {
        return skillList.contains(someSkillId);
    }

    @Override
    public void setFlag(final int flagBitNumber, final boolean set) {
        super.setFlag(flagBitNumber, set);
        // Flag 44 is mirrored onto the call. `setQueueCallback` relies on this to mark the call as
        // well.
        if (flagBitNumber == 44 && callToProcess != null) {
            callToProcess.setFlag(flagBitNumber, set);
        }
    }

    public boolean isVoicemailRecording() {
        return isVoicemailRecording;
    }

    @Override
    public void setQueueCallback(Long skillId, String phoneNumber) {
        setFlag(44, true);
    }

    @Override
    public String toString() {
        return "ACDParticipantImpl [type=" + type + ", id=" + id + ", flags=" + flags + ", createTime=" + createTime + ", closed=" + closed + ", skillList=" + skillList + ", campaignId=" + campaignId + ", cancelled=" + cancelled + ", endTime=" + endTime + "]";
    }

}
