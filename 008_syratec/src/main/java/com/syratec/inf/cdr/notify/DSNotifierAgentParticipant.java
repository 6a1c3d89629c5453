/*
 * Turns call-progress callbacks for one agent leg of a session into Avro interaction events
 * (offered, rejected, accepted, ended, preview and after-call work), sent through the owning
 * DSNotifierSession. Flags on the instance gate each event. isOfferred lets onOffered run once,
 * and the offer-handled flag lets only the first of onRejected or onAnswered send.
 * isCallDisconnected stops a second AgentEnded. onOffered stores the offered participant in
 * callToProcess, and disconnected later uses it to build the ended interaction and its third
 * party. Session-wide state such as firstParticipant, lastPstn and the queue-callback flag is read
 * throughout and written in onAnswered.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.Accepted;
import com.syratec.avro.event.interaction.unified.AcdMode;
import com.syratec.avro.event.interaction.unified.AfterInteractionWorkStarted;
import com.syratec.avro.event.interaction.unified.Agent;
import com.syratec.avro.event.interaction.unified.AgentEnded;
import com.syratec.avro.event.interaction.unified.AssignedToAgent;
import com.syratec.avro.event.interaction.unified.Call;
import com.syratec.avro.event.interaction.unified.CallConnected;
import com.syratec.avro.event.interaction.unified.CallEnded;
import com.syratec.avro.event.interaction.unified.CallbackTask;
import com.syratec.avro.event.interaction.unified.ConsultantConnected;
import com.syratec.avro.event.interaction.unified.Offered;
import com.syratec.avro.event.interaction.unified.PreviewCall;
import com.syratec.avro.event.interaction.unified.PreviewInterrupted;
import com.syratec.avro.event.interaction.unified.PreviewResumed;
import com.syratec.avro.event.interaction.unified.RejectReason;
import com.syratec.avro.event.interaction.unified.Rejected;
import com.syratec.avro.event.interaction.unified.StationInfo;
import com.syratec.avro.event.interaction.unified.TransferType;
import com.syratec.inf.cdr.impl.ACDParticipantProxy;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.ArrayList;

public class DSNotifierAgentParticipant extends DSNotifierChannelParticipant implements AgentParticipant {
    protected AgentParticipantParams params;
    /**
     * Participant offered to this agent, stored by onOffered; it stays null when an agent
     * voicemail is offered with no internal call behind it.
     */
    DSNotifierParticipant callToProcess;
    /**
     * Set at the end of every disconnected call, whether or not events were sent, so a later
     * previewFinished or disconnected sends nothing.
     */
    boolean isCallDisconnected;
    boolean farEndDisconnected;
    boolean isOfferred;
    /**
     * Once true, onRejected and onAnswered return without sending. It is set by either of them, by
     * disconnected, or from outside through setOfferHandled.
     */
    private boolean isOfferHandled;
    /**
     * Set when onAnswered receives another agent participant; disconnected then sends CallEnded
     * before AgentEnded and clears it.
     */
    boolean isInternalCall;
    boolean isSupervisor;
    boolean isACWStarted;
    /**
     * Set by suspended and cleared by resumed; PreviewResumed is sent only while it is set.
     */
    boolean isPreviewSuspended;

    public DSNotifierAgentParticipant(DSNotifierSession session, AgentParticipantParams params) {
        super(session, params);
        this.params = params;
        // For a manual internal call, the first agent other than the manual-internal agent sends
        // the Created event. The session flag is set before sending, so later agents skip this
        // block.
        if (!session.isCreatedManualInternalSent() && session.isManualInternalCall()
                && params.getId() != session.getManualInternalAgentParams().getId()) {
            session.setCreatedManualInternalSent(true);
            Object agent = session.makeAgent(DSNotifierSession.makeStationInfo(params), params.getUserId());
            Object thirdParty = session.getFirstParticipant();
            session.sendCreatedEvent(agent, thirdParty, params.getCreateTime());
        }
        session.registerParticipant(this);
    }

    @Override
    public long getUserId() {
        return params.getUserId();
    }

    @Override
    public Long getSkillId() {
        return params.getSkillId();
    }

    @Override
    public boolean isVoicemail() {
        return params.isVoicemailRecording();
    }

    @Override
    public void setFlag(int flagBitNumber, boolean set) {
        super.setFlag(flagBitNumber, set);
        // bit 6 marks the participant as a supervisor
        if (flagBitNumber == 6) {
            isSupervisor = set;
        }
    }

    @Override
    public void ringingStarted(long timeStamp, CDRParticipant caller) {
    }

    @Override
    public void answered(long timeStamp, CDRParticipant caller) {
        AssignedToAgent.Builder assignedToAgent = AssignedToAgent.newBuilder();
        // A direct answer is reported as a manual assignment, with the agent built from this
        // participant's own station info.
        assignedToAgent.setAcdMode(AcdMode.MANUAL);
        StationInfo stationInfo = DSNotifierSession.makeStationInfo(params);

        assignedToAgent.setAgent(session.makeAgent(stationInfo, params.getUserId()));
        session.sendAvroMessage(assignedToAgent.build(), timeStamp);
    }

    @Override
    public void suspended(long timestamp, AgentParticipant interruptedBy) {
        isPreviewSuspended = true;
        // The cast requires the interrupter to be an agent participant; for INBOUND its
        // callToProcess must also be a PSTN participant.
        DSNotifierAgentParticipant previewInterruptParticipant = (DSNotifierAgentParticipant) interruptedBy;
        PreviewInterrupted.Builder builder = PreviewInterrupted.newBuilder();
        Object interruptor = null;
        // The interrupter is a call built from the PSTN params for INBOUND, or a skill VM built
        // from the creating ACD proxy's skill list for INBOUND_VM. Any other case leaves it null.
        if (previewInterruptParticipant.params.getCallType() == CallType.INBOUND) {
            interruptor = DSNotifierSession.makeCall(
                    ((DSNotifierPSTNParticipant) previewInterruptParticipant.callToProcess).params, session);
        } else if (previewInterruptParticipant.params.getCallType() == CallType.INBOUND_VM) {
            CDRParticipant createdBy = previewInterruptParticipant.baseParams.getCreatedBy();
            if (createdBy instanceof ACDParticipantProxy) {
                interruptor = session.makeSkillVm(new ArrayList<>(((ACDParticipantProxy) createdBy).getSkillList()));
            }
        }

        // With no interrupter no PreviewInterrupted is sent, yet isPreviewSuspended is already
        // true, so a later resumed still sends PreviewResumed.
        if (interruptor != null) {
            builder.setInterruptedBy(interruptor);
            StationInfo stationInfo = DSNotifierSession.makeStationInfo(params);
            builder.setAgent(session.makeAgent(stationInfo, params.getUserId()));

            session.sendAvroMessage(builder.build(), timestamp);
        }
    }

    @Override
    public void resumed(long timestamp) {
        if (isPreviewSuspended) {
            PreviewResumed.Builder builder = PreviewResumed.newBuilder();
            StationInfo stationInfo = DSNotifierSession.makeStationInfo(params);
            builder.setAgent(session.makeAgent(stationInfo, params.getUserId()));

            session.sendAvroMessage(builder.build(), timestamp);
        }
        // Cleared in every case, so a second resumed in a row sends nothing.
        isPreviewSuspended = false;
    }

    @Override
    public void previewFinished(long timestamp) {
        // Sends at most one PreviewCall, for the first PSTN participant met in the map's iteration
        // order. If the session has no PSTN participant, nothing is sent.
        if (!isCallDisconnected) {
            // send the preview call for the first PSTN participant found
            for (DSNotifierParticipant item : session.participants.values()) {
                if (item instanceof DSNotifierPSTNParticipant) {
                    PreviewCall.Builder builder = PreviewCall.newBuilder();
                    StationInfo stationInfo = DSNotifierSession.makeStationInfo(params);
                    builder.setAgent(session.makeAgent(stationInfo, params.getUserId()));
                    Call call = DSNotifierSession.makeCall(((DSNotifierPSTNParticipant) item).params, session);
                    session.sendAvroMessage(builder.setInteraction(call).build(), timestamp);
                    return;
                }
            }
        }
    }

    @Override
    public void disconnected(long timeStamp, boolean farEndDisconnected) {
        super.disconnected(timeStamp, farEndDisconnected);
        // A preview agent who hangs up before accepting or rejecting is reported as REJECTED, with
        // this participant as the interaction source.
        if (!isOfferHandled && session.getType() == CallType.PREVIEW) {
            onRejected(timeStamp, this, SegmentEvent.REJECTED);
        }
        // Marks the offer handled so a late onRejected or onAnswered is ignored.
        setOfferHandled(true);
        // AgentEnded goes out once, and only if something was offered to this agent or the session
        // is a preview.
        if ((!isCallDisconnected) && (callToProcess != null || session.getType() == CallType.PREVIEW)) {
            // An internal call, or a conference with no tracker, first gets CallEnded. Its party
            // is the other agent (callToProcess) for an internal call, otherwise this participant.
            if (isInternalCall || (isConference && conferenceTracker == null)) {
                CallEnded.Builder callEnded = CallEnded.newBuilder();
                callEnded.setParty(
                        session.getAgentCallThirdParty(isInternalCall ? callToProcess : this, session));
                if (isInternalCall) {
                    isInternalCall = false;
                }
                session.sendAvroMessage(callEnded.build(), timeStamp);
            }
            // internal call ended, now agent call ends
            this.farEndDisconnected = farEndDisconnected;
            // The far-end flag is stored only when AgentEnded is sent; otherwise
            // isFarEndDisconnected keeps its earlier value.
            Object interaction = null;
            AgentEnded.Builder builder = AgentEnded.newBuilder();
            StationInfo stationInfo = DSNotifierSession.makeStationInfo(params);
            // Queue callbacks report a CallbackTask for the session phone number instead of the
            // offered interaction.
            if (session.isQueueCallback) {
                interaction = getCallbackTask(session.phoneNumber);
            } else {
                interaction = session.getInteraction(callToProcess, session);
            }
            builder.setInteraction(interaction);
            builder.setSkillId(params.getSkillId());

            // add skill info
            builder.setSkillInfo(session.createSkillInfo(params.getSkillId()));

            builder.setAgent(session.makeAgent(stationInfo, params.getUserId()));
            builder.setInteraction(interaction);
            session.sendAvroMessage(builder.build(), timeStamp);
        }
        // Set even when nothing was sent, so repeated disconnects produce no further events.
        isCallDisconnected = true;
    }

    @Override
    public AgentStationInfo getStationInfo() {
        return null;
    }

    public void onOffered(long timeStamp, DSNotifierParticipant offeredWhat) {
        // Only the first offer is reported; later calls return at once without changing
        // callToProcess.
        if (isOfferred) {
            return;
        }
        isOfferred = true;
        callToProcess = offeredWhat;
        Object interaction = null;
        Offered.Builder builder = Offered.newBuilder();
        builder.setAgent(session.makeAgent(DSNotifierSession.makeStationInfo(params), params.getUserId()));

        // The interaction is chosen in order: a callback task for queue callbacks, then an agent
        // VM when nothing was offered on an INBOUND_VM leg, then the session's interaction for the
        // offered participant.
        if (session.isQueueCallback) {
            interaction = getCallbackTask(session.phoneNumber);
        } else if (offeredWhat == null
                && ((AgentParticipantParams) baseParams).getCallType() == CallType.INBOUND_VM) {
            // agent VM is offered without an internal call
            interaction = session.makeAgentVm(params.getUserId());
        } else {
            interaction = session.getInteraction(offeredWhat, session);
        }
        // isOfferred and callToProcess are already set, so returning here still blocks later
        // offers and still lets disconnected use callToProcess.
        if (interaction == null && session.getType() == CallType.INTERNAL_VM) {
            // internal VM offered to agent is sent without parent internal vm
            // call. Don't create dummy so it doesn't call onOfferred for parent
            // call
            return;
        }
        builder.setInteraction(interaction);
        builder.setSkillId(getSkillId());

        // add skill info
        builder.setSkillInfo(session.createSkillInfo(getSkillId()));

        session.sendAvroMessage(builder.build(), timeStamp);
    }

    public void onRejected(long timeStamp, DSNotifierParticipant rejectedWhat, SegmentEvent reason) {
        // Whichever of reject, answer or disconnect comes first wins; this returns for the rest.
        if (isOfferHandled)
            return;
        // Marked handled before the interaction and reason are checked, so an early return or an
        // unmapped reason still blocks a later Accepted.
        setOfferHandled(true);
        Object interaction = null;
        Rejected.Builder builder = Rejected.newBuilder();
        Agent agent = session.makeAgent(DSNotifierSession.makeStationInfo(params), params.getUserId());
        builder.setAgent(agent);
        if (session.isQueueCallback) {
            interaction = getCallbackTask(session.phoneNumber);
        } else if (rejectedWhat == null && reason == SegmentEvent.RING_TIMEOUT
                && ((AgentParticipantParams) baseParams).getCallType() == CallType.INBOUND_VM) {
            // agent VM rejected on ring timeout
            interaction = session.makeAgentVm(params.getUserId());
        } else {
            // Covers a ring-timeout VM with a different reason: a null rejectedWhat then goes to
            // getInteraction.
            interaction = session.getInteraction(rejectedWhat, session);
        }
        if (interaction == null && session.getType() == CallType.INTERNAL_VM) {
            // internal VM rejected to agent is sent without parent internal vm
            // call. Don't create dummy so it doesn't call onRejected for parent
            // call
            return;
        }
        builder.setInteraction(interaction);
        builder.setSkillId(getSkillId());

        // add skill info
        builder.setSkillInfo(session.createSkillInfo(getSkillId()));

        // An unmapped SegmentEvent yields null, so the Rejected event is dropped after a warning
        // is logged.
        RejectReason rejectReason = getRejectReason(reason);
        if (rejectReason != null) {
            builder.setReason(rejectReason);
            session.sendAvroMessage(builder.build(), timeStamp);
        }
    }

    public void onAnswered(long timeStamp, DSNotifierParticipant answeredWhat) {
        // A null answeredWhat returns before marking the offer handled, so a later reject or
        // answer can still be reported.
        if (isOfferHandled || answeredWhat == null)
            return;
        if (answeredWhat instanceof DSNotifierAgentParticipant) {
            isInternalCall = true;
            // For a warm transfer to an IVR, ConsultantConnected is sent on behalf of the
            // transferring agent. The cast requires getTransferBy to be an agent participant.
            if (answeredWhat.currentTransfer != null
                    && answeredWhat.currentTransfer.getTransferType() == TransferType.WARM_TRANSFER &&
                    answeredWhat.currentTransfer.getTransferTo().getType() == ParticipantType.IVR) {
                Object consultant = session.getConnectedConsultant(this, log);
                ConsultantConnected.Builder builder = ConsultantConnected.newBuilder();
                builder.setConsultant(consultant);
                DSNotifierAgentParticipant agentParticipant = (DSNotifierAgentParticipant) answeredWhat.currentTransfer
                        .getTransferBy();
                StationInfo stationInfo = DSNotifierSession.makeStationInfo(agentParticipant.params);
                builder.setAgent(session.makeAgent(stationInfo, agentParticipant.params.getUserId()));
                session.sendAvroMessage(builder.build(), timeStamp);
            }

            CallConnected.Builder callConnected = CallConnected.newBuilder();
            // The connected party is the other agent this one answered.
            callConnected.setParty(session.getAgentCallThirdParty(answeredWhat, session));
            session.sendAvroMessage(callConnected.build(), timeStamp);
        }
        setOfferHandled(true);
        // The first answer in the session fixes firstParticipant. For a queue callback, lastPstn
        // (which must be a Call) is copied with ANI and DNIS swapped, keeping the segment id. For
        // example, ani A and dnis B become ani B and dnis A.
        if (session.firstParticipant == null) {
            if (session.isQueueCallback) {
                Call call = (Call) session.lastPstn;
                Call.Builder callBuilder = Call.newBuilder(call);
                callBuilder.setAni(call.getDnis()).setDnis(call.getAni()).setSegmentId(call.getSegmentId());
                session.firstParticipant = callBuilder.build();
            } else {
                session.firstParticipant = session.lastPstn;
            }
        }

        Object interaction = null;
        Accepted.Builder builder = Accepted.newBuilder();
        Agent agent = session.makeAgent(DSNotifierSession.makeStationInfo(params), params.getUserId());
        builder.setAgent(agent);
        if (session.isQueueCallback) {
            interaction = getCallbackTask(session.phoneNumber);
        } else {
            interaction = session.getInteraction(answeredWhat, session);
        }
        builder.setInteraction(interaction);
        builder.setSkillId(getSkillId());

        // add skill info
        builder.setSkillInfo(session.createSkillInfo(getSkillId()));

        session.sendAvroMessage(builder.build(), timeStamp);
    }

    /**
     * Maps the segment event to the Avro reason one to one, except SENT_TO_VOICEMAIL, which
     * becomes VM_REQUESTED_WHILE_IN_QUEUE. Any other event logs a warning and returns null, so the
     * caller sends nothing.
     */
    RejectReason getRejectReason(SegmentEvent reason) {
        switch (reason) {
            case REJECTED:
                return RejectReason.AGENT_REJECTED;
            case RING_TIMEOUT:
                return RejectReason.RING_TIMEOUT;
            case SWITCHED_NOT_READY:
                return RejectReason.SWITCHED_NOT_READY;
            case DISCONNECTED:
                return RejectReason.DISCONNECTED;
            case QUEUE_TIMEOUT:
                return RejectReason.QUEUE_TIMEOUT;
            case ERROR_WHILE_DIALING:
                return RejectReason.ERROR_WHILE_DIALING;
            case SENT_TO_VOICEMAIL:
                return RejectReason.VM_REQUESTED_WHILE_IN_QUEUE;
            default:
                log.warn("Unexpected RejectReason: " + reason);
                return null;
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void startACW(long timeStamp) {
        final Agent agent = session.makeAgent(DSNotifierSession.makeStationInfo(params), (params.getUserId()));
        AfterInteractionWorkStarted.Builder afterInteractionWorkStartedBuilder = AfterInteractionWorkStarted
                .newBuilder();
        afterInteractionWorkStartedBuilder.setAgent(agent);
        if (session.callAfterPreview == null) {
            if (session.firstParticipant == null) {
                afterInteractionWorkStartedBuilder.setInteraction(session.lastPstn);
            } else {
                afterInteractionWorkStartedBuilder.setInteraction(session.firstParticipant);
            }
        } else {
            afterInteractionWorkStartedBuilder.setInteraction(session.callAfterPreview);
        }

        afterInteractionWorkStartedBuilder.setSkillId(params.getSkillId());
        // add skill info
        afterInteractionWorkStartedBuilder.setSkillInfo(session.createSkillInfo(params.getSkillId()));
        session.sendAvroMessage(afterInteractionWorkStartedBuilder.build(), timeStamp);
        // Set only after the event is sent, so isACWStarted reports that the
        // AfterInteractionWorkStarted message went out.
        isACWStarted = true;
    }

    private Object getCallbackTask(String phoneNumber) {
        // The segment id is this participant's id as a decimal string; for example, id 42 gives
        // "42".
        return CallbackTask.newBuilder().setPhoneNumber(phoneNumber).setSegmentId(Long.toString(getId())).build();
    }

    public DSNotifierParticipant getCallToProcess() {
        return callToProcess;
    }

    public boolean isFarEndDisconnected() {
        return farEndDisconnected;
    }

    public boolean isACWStarted() {
        return isACWStarted;
    }

    /**
     * Public so other code can mark the offer handled and stop further Rejected or Accepted events
     * for this agent.
     */
    public void setOfferHandled(boolean isOfferHandled) {
        this.isOfferHandled = isOfferHandled;
    }

}
