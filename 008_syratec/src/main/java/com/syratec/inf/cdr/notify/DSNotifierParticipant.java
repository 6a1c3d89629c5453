/*
 * Turns call-transfer and consult callbacks on a CDR participant into Avro interaction events,
 * sent through the owning DSNotifierSession. Starting a consult or a blind transfer registers a
 * TransferParams with the session and keeps it in currentTransfer. The later connected, complete,
 * end and reject callbacks act only while that value is non-null; they emit end-of-transfer,
 * hold-retrieval and consult-result messages and then clear it. Agent-specific messages are built
 * only when the runtime object is a DSNotifierAgentParticipant, whose params supply the station
 * info and user id. Identity comes from the participant id in the base params, and many interface
 * callbacks do nothing in this class.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.Agent;
import com.syratec.avro.event.interaction.unified.ConsultCompleted;
import com.syratec.avro.event.interaction.unified.ConsultResult;
import com.syratec.avro.event.interaction.unified.ConsultantConnected;
import com.syratec.avro.event.interaction.unified.HoldReason;
import com.syratec.avro.event.interaction.unified.PutOnHold;
import com.syratec.avro.event.interaction.unified.RetrievedFromHold;
import com.syratec.avro.event.interaction.unified.RetrievedFromHoldReason;
import com.syratec.avro.event.interaction.unified.StationInfo;
import com.syratec.avro.event.interaction.unified.TransferResult;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.WarmTransferState;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jboss.logging.Logger;

public class DSNotifierParticipant extends DSNotifierBase implements CDRParticipant {

    protected final DSNotifierSession session;
    protected final ParticipantParamsBase baseParams;
    protected Set<DSNotifierParticipant> connectedParticipants = new HashSet<>();
    /**
     * The transfer or consult this participant started, or null when none is open. Every
     * completion path checks it first, so a callback with no matching start sends nothing. Each
     * path resets it to null, so a second completion call does nothing.
     */
    protected DSNotifierSession.TransferParams currentTransfer;

    /**
     * Maps the internal transfer result onto the Avro enum; internal CANCELLED becomes the Avro
     * CANCELED constant. Any other constant is logged as a warning and yields null, which callers
     * pass straight to sendEndTransfer. A null argument throws NullPointerException at the switch.
     */
    public static TransferResult convertTransferResult(com.syratec.inf.cdr.interfaces.TransferResult result, Logger log) {
        switch (result) {
            case COMPLETED:
                return TransferResult.COMPLETED;
            case FAILED:
                return TransferResult.FAILED;
            case DIAL_TIME_OUT:
                return TransferResult.DIAL_TIME_OUT;
            case CANCELLED:
                return TransferResult.CANCELED;
            case SENT_TO_AGENT_VOICEMAIL:
                return TransferResult.SENT_TO_AGENT_VOICEMAIL;
            case SENT_TO_SKILL_VOICEMAIL:
                return TransferResult.SENT_TO_SKILL_VOICEMAIL;
            default:
                log.warn("Unexpected TransferResult: " + result);
                return null;
        }
    }

    /**
     * Same mapping pattern for consult results: the four known constants map one-to-one, and any
     * other value is logged and returns null.
     */
    public static ConsultResult convertConsultResult(com.syratec.inf.cdr.interfaces.ConsultResult result, Logger log) {
        switch (result) {
            case COMPLETED:
                return ConsultResult.COMPLETED;
            case NO_ANSWER:
                return ConsultResult.NO_ANSWER;
            case WARM_TRANSFER:
                return ConsultResult.WARM_TRANSFER;
            case WARM_CONFERENCE:
                return ConsultResult.WARM_CONFERENCE;
            default:
                log.warn("Unexpected ConsultResult: " + result);
                return null;
        }
    }

    public DSNotifierParticipant(DSNotifierSession session, ParticipantParamsBase params) {
        // The session must be non-null, since its listener is read here and handed to the base
        // class.
        super(session.listener);
        this.baseParams = params;
        this.session = session;
    }

    @Override
    public long getId() {
        return this.baseParams.getId();
    }

    @Override
    public ParticipantType getType() {
        return this.baseParams.getParticipantType();
    }

    public long getCreateTime() {
        return this.baseParams.getCreateTime();
    }

    @Override
    public CDRSession getSession() {
        return session;
    }

    @Override
    public void connectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
    }

    @Override
    public void disconnectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
    }

    @Override
    public void segmentEvent(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
    }

    @Override
    public void setCampaignId(long campaignId) {
    }

    @Override
    public long getCampaignId() {
        return this.baseParams.getCampaignId();
    }

    /**
     * Always false here. completeBlindTransfer asks the transfer target this, so the voicemail
     * results can only come from a subclass that overrides it.
     */
    public boolean isVoicemail() {
        return false;
    }

    @Override
    public void setFlag(int flagBitNumber, boolean set) {
    }

    @Override
    public void setMediaType(MediaType type) {
    }

    public MediaType getMediaType() {
        return null;
    }

    public void setVoicemailId(long voicemailId) {
    }

    @Override
    public void startConsult(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, boolean isConference) {
        // Remembered for completeTransfer, which uses it to choose between the conference and
        // transfer variants of its events.
        this.isConference = isConference;
        // Registered as a consult (flag true) with a timeout of 0. The cast throws
        // ClassCastException unless transferWhat is a DSNotifierParticipant.
        currentTransfer = session.registerStartTransfer(timestamp, (DSNotifierParticipant) transferWhat,
                transferTo, this, true, 0);
    }

    @Override
    public void connectedConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo) {
        if (currentTransfer != null) {
            // Marks the consult as answered. endConsult later reads this to report COMPLETED
            // rather than NO_ANSWER.
            currentTransfer.connectedConsult(timestamp);

            if (currentTransfer.getTransferBy() instanceof DSNotifierAgentParticipant) {
                Object consultant = null;
                // An agent target is looked up directly. Otherwise the registered target is used,
                // but only if it is an ACD or PSTN leg; any other type leaves consultant null and
                // no event is sent.
                if (transferTo != null && transferTo.getType() == ParticipantType.AGENT) {
                    consultant = session.getConnectedConsultant((DSNotifierParticipant) transferTo, log);
                } else if (currentTransfer.getTransferTo().getType() == ParticipantType.ACD
                        || currentTransfer.getTransferTo().getType() == ParticipantType.PSTN) {
                    consultant = session.getConnectedConsultant(currentTransfer.getTransferTo(), log);
                }

                if (consultant != null) {
                    ConsultantConnected.Builder builder = ConsultantConnected.newBuilder();
                    builder.setConsultant(consultant);

                    DSNotifierAgentParticipant agentParticipant = (DSNotifierAgentParticipant) currentTransfer.getTransferBy();
                    // The ConsultantConnected agent is always the transfer initiator, not this
                    // participant, built from its station info and user id.
                    StationInfo stationInfo = DSNotifierSession.makeStationInfo(agentParticipant.params);
                    builder.setAgent(session.makeAgent(stationInfo, agentParticipant.params.getUserId()));

                    session.sendAvroMessage(builder.build(), timestamp);
                }
            }
        }
    }

    @Override
    public void completeTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo) {
        if (currentTransfer != null) {
            // Order matters: the end-of-transfer event with COMPLETED goes first, then the agent's
            // hold retrieval, then ConsultCompleted. The final flag tells sendEndTransfer whether
            // this participant is an agent.
            currentTransfer.sendEndTransfer(timestamp, convertTransferResult(
                    com.syratec.inf.cdr.interfaces.TransferResult.COMPLETED, log), null,
                    this instanceof DSNotifierAgentParticipant);

            if (this instanceof DSNotifierAgentParticipant) {
                RetrievedFromHold.Builder retrievedFromHoldBuilder = RetrievedFromHold.newBuilder();
                AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) this).params;
                Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
                retrievedFromHoldBuilder.setInitiator(initiatorAgent);
                // The isConference value set in startConsult decides the reason here and the
                // ConsultCompleted result below.
                retrievedFromHoldBuilder.setReason(isConference ? RetrievedFromHoldReason.WARM_CONFERENCE_COMPLETED
                        :RetrievedFromHoldReason.WARM_TRANSFER_COMPLETED);
                session.sendAvroMessage(retrievedFromHoldBuilder.build(), timestamp);
            }

            ConsultCompleted.Builder consultCompletedBuilder = ConsultCompleted.newBuilder();
            consultCompletedBuilder.setResult(isConference ? ConsultResult.WARM_CONFERENCE : ConsultResult.WARM_TRANSFER);
            session.sendAvroMessage(consultCompletedBuilder.build(), timestamp);

            currentTransfer = null;
        }
    }

    @Override
    public void endConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo,
                           boolean farEndDisconnected, boolean isConference) {
        if (currentTransfer != null) {
            // A consult that ends without completing is reported to the transfer as CANCELLED. The
            // isConference argument is not read; the field set at start is kept.
            currentTransfer.sendEndTransfer(timestamp, convertTransferResult(
                    com.syratec.inf.cdr.interfaces.TransferResult.CANCELLED, log), null,
                    this instanceof DSNotifierAgentParticipant);

            if (this instanceof DSNotifierAgentParticipant) {
                RetrievedFromHold.Builder builder = RetrievedFromHold.newBuilder();
                AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) this).params;
                Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
                builder.setInitiator(initiatorAgent);
                builder.setReason(RetrievedFromHoldReason.CONSULT_COMPLETED);
                session.sendAvroMessage(builder.build(), timestamp);
            }

            ConsultCompleted.Builder builder = ConsultCompleted.newBuilder();
            // Example: the agent dials a consultant and hangs up before an answer.
            // connectedConsult never ran, so isConsultConnected is false and the result is
            // NO_ANSWER.
            builder.setResult(convertConsultResult(
                    currentTransfer.isConsultConnected() ? com.syratec.inf.cdr.interfaces.ConsultResult.COMPLETED
                            : com.syratec.inf.cdr.interfaces.ConsultResult.NO_ANSWER,
                    log));
            session.sendAvroMessage(builder.build(), timestamp);
            currentTransfer = null;
        }
    }

    @Override
    public void toggleConsult(long timeStamp, WarmTransferState consultState, CDRParticipant connectedLeg, CDRParticipant holdLeg) {
        // The cast assumes an agent participant; on any other type it throws ClassCastException
        // before any event is sent.
        AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) this).params;
        // Each toggle emits a retrieve/hold pair with the same timestamp. A TEMPORARY_PAUSED state
        // sends retrieval first, then hold; every other state sends them in reverse order.
        if (consultState == WarmTransferState.TEMPORARY_PAUSED) {
            sendRetrievedFromHold(timeStamp, RetrievedFromHoldReason.AGENT_INITIATED, agentParams);
            sendPutOnHold(timeStamp, HoldReason.AGENT_INITIATED, agentParams);
        } else {
            sendPutOnHold(timeStamp, HoldReason.AGENT_INITIATED, agentParams);
            sendRetrievedFromHold(timeStamp, RetrievedFromHoldReason.AGENT_INITIATED, agentParams);
        }
    }

    @Override
    public void startBlindTransfer(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, int timeout) {
        // Registered as a non-consult transfer, and the caller's timeout is passed through.
        currentTransfer = session.registerStartTransfer(timestamp, (DSNotifierParticipant) transferWhat,
                transferTo, this, false, timeout);
    }

    @Override
    public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat,
                                      CDRParticipant transferTo, com.syratec.inf.cdr.interfaces.TransferResult transferResult) {
        if (currentTransfer != null) {
            com.syratec.inf.cdr.interfaces.TransferResult result = null;
            // transferTo must be a non-null DSNotifierParticipant here; otherwise the cast or the
            // call throws.
            boolean isTransferredToVoicemail = ((DSNotifierParticipant) transferTo).isVoicemail();

            // The voicemail results replace the caller's result only when the target is voicemail
            // and the address was an agent or a skill. Example: skill address plus voicemail
            // target gives SENT_TO_SKILL_VOICEMAIL whatever transferResult says.
            if (currentTransfer.getAddress().getType() == CallLegAddressType.AGENT && isTransferredToVoicemail) {
                result = com.syratec.inf.cdr.interfaces.TransferResult.SENT_TO_AGENT_VOICEMAIL;
            }

            if (currentTransfer.getAddress().getType() == CallLegAddressType.SKILL && isTransferredToVoicemail) {
                result = com.syratec.inf.cdr.interfaces.TransferResult.SENT_TO_SKILL_VOICEMAIL;
            }
            result = result == null ? transferResult : result;
            currentTransfer.sendEndTransfer(timestamp, convertTransferResult(result, log), null,
                    this instanceof DSNotifierAgentParticipant);
            currentTransfer = null;
        }
    }

    @Override
    public void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat,
                                    com.syratec.inf.cdr.interfaces.TransferResult transferResult) {
        if (currentTransfer != null) {
            // A rejection passes the caller's result through unchanged, then clears the open
            // transfer.
            currentTransfer.sendEndTransfer(timestamp, convertTransferResult(transferResult, log), null,
                    this instanceof DSNotifierAgentParticipant);
            currentTransfer = null;
        }
    }

    public void setRtpAddress(InetSocketAddress rtpAddress) {
    }

    public void setSipCallId(String sipCallId) {

    }

    /**
     * Routes an agent's exit from the queue. ANSWERED calls onAnswered; any other reason calls
     * onRejected and then disconnected. A null reason throws NullPointerException at the switch.
     */
    protected void onLeftAgentQueue(long timeStamp, DSNotifierAgentParticipant agent,
                                    DSNotifierChannelParticipant callToProcess, SegmentEvent reason) {
        // A null agent means there is no one to notify, so nothing happens.
        if(agent == null) return;
        switch (reason) {
            case ANSWERED:
                agent.onAnswered(timeStamp, callToProcess);
                break;

            default:
                agent.onRejected(timeStamp, callToProcess, reason);
                // The flag is true only when a call exists and is already disconnected; a null
                // call gives false.
                agent.disconnected(timeStamp, callToProcess != null && callToProcess.isDisconnected());
                break;
        }
    }

    @Override
    public String toString() {
        // Renders as type(sessionId:participantId), for example AGENT(12:7), with the type taken
        // from the base params.
        return "" + baseParams.getParticipantType() + "(" + session.getId() + ":" + baseParams.getId() + ")";
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which matches equals below. Changing either means changing both.
        return Objects.hash(getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires exactly the same runtime class, so an agent subclass and a base instance with
        // the same id are not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DSNotifierParticipant other = (DSNotifierParticipant) obj;
        return Objects.equals(this.getId(), other.getId());
    }

    @Override
    public void overrideCdrSession(CDRSession cdrSession) {
    }

    /**
     * Set only by startConsult and read by completeTransfer. It keeps its last value after a
     * transfer finishes.
     */
    protected boolean isConference;

    /**
     * Builds the initiator from the given agent params, not from this participant, so callers
     * choose whose station and user id appear.
     */
    void sendRetrievedFromHold(long timeStamp, RetrievedFromHoldReason reason, AgentParticipantParams agentParams) {
        RetrievedFromHold.Builder builder = RetrievedFromHold.newBuilder();
        Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
        builder.setInitiator(initiatorAgent);
        builder.setReason(reason);
        session.sendAvroMessage(builder.build(), timeStamp);
    }

    /**
     * Mirror of sendRetrievedFromHold for PutOnHold, using the same initiator construction and
     * timestamp handling.
     */
    void sendPutOnHold(long timeStamp, HoldReason reason, AgentParticipantParams agentParams) {
        PutOnHold.Builder builder = PutOnHold.newBuilder();
        Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
        builder.setInitiator(initiatorAgent);
        builder.setReason(reason);
        session.sendAvroMessage(builder.build(), timeStamp);
    }

}
