/*
 * Stands for a call waiting in an ACD queue and reports that queue's lifecycle as Avro events
 * through the owning DSNotifierSession. For a manual internal call, the constructor may first send
 * the session's created event. It then registers itself with the session and sends one
 * EnteredQueue per skill. enteredAgentQueue records the offered agent, and leftAgentQueue reports
 * an answered offer as AssignedToAgent and then clears that agent. leftACDQueue sends ExitedQueue
 * for each skill and, when no agent holds the call, one outcome event. Flag bit 9 and
 * queue-callback requests produce SentToVoicemail and CallbackRequested events.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.Abandoned;
import com.syratec.avro.event.interaction.unified.AcdMode;
import com.syratec.avro.event.interaction.unified.AssignedToAgent;
import com.syratec.avro.event.interaction.unified.CallbackRequested;
import com.syratec.avro.event.interaction.unified.CallbackTask;
import com.syratec.avro.event.interaction.unified.Canceled;
import com.syratec.avro.event.interaction.unified.EnteredQueue;
import com.syratec.avro.event.interaction.unified.ExitedQueue;
import com.syratec.avro.event.interaction.unified.QueueTimeout;
import com.syratec.avro.event.interaction.unified.SentToVoicemail;
import com.syratec.avro.event.interaction.unified.StationInfo;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.Date;

public class DSNotifierACDParticipant extends DSNotifierParticipant implements ACDParticipant {
    protected ACDParticipantParams params;
    protected DSNotifierChannelParticipant callToProcess;
    protected DSNotifierIVRParticipant ivr;
    /**
     * Non-null only between enteredAgentQueue and leftAgentQueue; leftACDQueue reads it to decide
     * whether to report an outcome.
     */
    private DSNotifierAgentParticipant currentAgent;
    /**
     * Timestamp of the latest leftACDQueue call, reused by setFlag bit 9; it is 0 until the queue
     * is left.
     */
    private long latestLeftACDQueueTime = 0;

    public DSNotifierACDParticipant(DSNotifierSession session, ACDParticipantParams params) {
        super(session, params);
        this.params = params;

        // The session flag lets only one participant send the created event, and only when this
        // ACD's id differs from the manual internal agent's id.
        if (!session.isCreatedManualInternalSent()) {
            if (session.isManualInternalCall()) {
                if (params.getId() != session.getManualInternalAgentParams().getId()) {
                    session.setCreatedManualInternalSent(true);
                    Object interaction = session.makeSkill(params.getSkillList());
                    session.sendCreatedEvent(
                            interaction,
                            session.getFirstParticipant(),
                            params.getCreateTime()
                    );
                }
            }
        }

        session.registerParticipant(this);
        this.callToProcess = (DSNotifierChannelParticipant) params.getCallToProcess();
        this.ivr = (DSNotifierIVRParticipant) params.getIvr();

        // One builder is reused, but every iteration sets all four fields before build; skills
        // [10, 20] give two EnteredQueue events with the same currentTime.
        EnteredQueue.Builder queueInfoBuilder = EnteredQueue.newBuilder();

        // Uses the wall clock, not params.getCreateTime, as the EnteredQueue timestamp.
        long currentTime = (new Date()).getTime();
        for (Long skillId : params.getSkillList()) {
            queueInfoBuilder
                    .setSkillId(skillId)
                    .setSkillInfo(session.createSkillInfo(skillId))
                    .setExpiryTimeout(params.getQueueTimeout())
                    .setInteraction(session.getInteraction(callToProcess, session));
            session.sendAvroMessage(queueInfoBuilder.build(), currentTime);
        }
    }

    @Override
    public boolean isVoicemail() {
        return params.isVoicemailRecording();
    }

    @Override
    public void enteredAgentQueue(AgentParticipant agent) {
        currentAgent = (DSNotifierAgentParticipant) agent;
        // The agent's own create time is passed as the offer time.
        currentAgent.onOffered(agent.getCreateTime(), callToProcess);
    }

    @Override
    public void leftAgentQueue(long timeStamp, SegmentEvent reason) {
        // If no agent was offered, there is nothing to report or clear.
        if (currentAgent == null) {
            return;
        }

        Object payload = null;
        Long localSkillId = currentAgent.getSkillId();
        onLeftAgentQueue(timeStamp, currentAgent, callToProcess, reason);
        // Only ANSWERED yields AssignedToAgent, in automatic mode; any other reason sends no event
        // here.
        if (reason == SegmentEvent.ANSWERED && currentAgent != null) {
            AssignedToAgent.Builder assignedToAgent = AssignedToAgent.newBuilder();
            assignedToAgent.setAcdMode(AcdMode.AUTOMATIC);
            assignedToAgent.setSkillId(localSkillId);
            assignedToAgent.setSkillInfo(session.createSkillInfo(localSkillId));
            StationInfo stationInfo = DSNotifierSession.makeStationInfo(currentAgent.params);
            assignedToAgent.setAgent(session.makeAgent(stationInfo, currentAgent.params.getUserId()));
            payload = assignedToAgent.build();
        }

        if (payload != null) {
            session.sendAvroMessage(payload, timeStamp);
        }

        // Cleared so that a later leftACDQueue treats the call as not held by an agent.
        currentAgent = null;
    }

    @Override
    public void leftACDQueue(long timeStamp, SegmentEvent reason) {
        // One ExitedQueue per skill, whatever the reason.
        for (Long id : params.getSkillList()) {
            ExitedQueue.Builder builder = ExitedQueue.newBuilder();
            builder.setSkillId(id);
            builder.setSkillInfo(session.createSkillInfo(id));
            session.sendAvroMessage(builder.build(), timeStamp);
        }
        latestLeftACDQueueTime = timeStamp;
        // The outcome event is sent only when no agent currently holds the offer and a call is
        // known.
        if (currentAgent == null) {
            if (callToProcess != null) {
                Object payload = null;
                Long localSkillId = params.getFirstSkill();
                // Reasons other than these three leave payload null, so no outcome event is sent.
                switch (reason) {
                    case DISCONNECTED:
                        // A non-zero disconnectTime on the call gives Abandoned; zero gives
                        // Canceled. Every outcome uses only the first skill.
                        if (callToProcess.disconnectTime != 0) {
                            payload = Abandoned.newBuilder()
                                    .setSkillId(localSkillId).setSkillInfo(session.createSkillInfo(localSkillId))
                                    .build();
                        } else {
                            payload = Canceled.newBuilder()
                                    .setSkillId(localSkillId).setSkillInfo(session.createSkillInfo(localSkillId))
                                    .build();
                        }
                        break;
                    case SENT_TO_VOICEMAIL:
                        payload = SentToVoicemail.newBuilder()
                                .setSkillId(localSkillId).setSkillInfo(session.createSkillInfo(localSkillId))
                                .build();
                        break;
                    case QUEUE_TIMEOUT:
                        payload = QueueTimeout.newBuilder()
                                .setSkillId(localSkillId).setSkillInfo(session.createSkillInfo(localSkillId))
                                .build();
                        break;
                }

                if (payload != null) {
                    session.sendAvroMessage(payload, timeStamp);
                }
            }
        }
    }

    @Override
    public void invalidateParticipant() {
    }

    @Override
    public void setCallToProcess(ChannelParticipant callToProcess) {
        if (callToProcess instanceof DSNotifierChannelParticipant) {
            this.callToProcess = (DSNotifierChannelParticipant) callToProcess;
            // In queue-callback mode, an agent without a call is handed this call.
            if (session.isQueueCallback && currentAgent.callToProcess == null) {
                currentAgent.callToProcess = this.callToProcess;
            }
        }
    }

    @Override
    public void setFlag(int flagBitNumber, boolean set) {
        super.setFlag(flagBitNumber, set);
        // flag bit 9: sent to voicemail from the queue
        if (flagBitNumber == 9) {
            Long localSkillId = params.getFirstSkill();

            SentToVoicemail.Builder builder = SentToVoicemail.newBuilder();
            builder.setSkillId(localSkillId).setSkillInfo(session.createSkillInfo(localSkillId));
            session.sendAvroMessage(builder.build(), latestLeftACDQueueTime);
        }
    }

    @Override
    public void setQueueCallback(Long skillId, String phoneNumber) {
        // Goes through the overridden setFlag; bit 44 is not 9, so it sends no SentToVoicemail.
        setFlag(44, true);

        session.setPhoneNumber(phoneNumber);
        session.setQueueCallback(true);
        session.setLastQueueCallbackSkill(skillId);

        CallbackTask.Builder callbackTaskBuilder = CallbackTask.newBuilder();
        callbackTaskBuilder.setPhoneNumber(phoneNumber);
        // The callback task's segment id is this participant's numeric id as a string, e.g. 1234
        // becomes "1234".
        callbackTaskBuilder.setSegmentId(Long.toString(getId()));

        CallbackRequested.Builder builder = CallbackRequested.newBuilder();
        builder.setSkillId(skillId);
        builder.setSkillInfo(session.createSkillInfo(skillId));
        builder.setCallbackTask(callbackTaskBuilder.build());
        // Stamped with the current time, not a time from the caller.
        session.sendAvroMessage(builder.build(), (new Date()).getTime());
    }

    /**
     * Delegates to the superclass, matching equals below.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
