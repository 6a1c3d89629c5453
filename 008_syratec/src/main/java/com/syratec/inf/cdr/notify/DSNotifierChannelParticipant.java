/*
 * Tracks one call leg of a session and turns its hold, park, agent-queue, transfer, conference and
 * disconnect notifications into Avro event messages sent through the session. Per-leg state lives
 * in timestamp fields, where zero means not on hold, not parked or not yet disconnected.
 * Conference membership is shared through a ConferenceTracker that is held by the session and
 * referenced by each joined leg, with a participants map keyed by leg id. Call order matters:
 * parking a held leg first retrieves it from hold, and a disconnect first closes any open hold and
 * park, then fails transfers of this leg, then leaves the conference. Equality and hashing use
 * only the leg id.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.interaction.unified.Agent;
import com.syratec.avro.event.interaction.unified.Call;
import com.syratec.avro.event.interaction.unified.ConferenceCompleted;
import com.syratec.avro.event.interaction.unified.ConferenceInitiated;
import com.syratec.avro.event.interaction.unified.HoldReason;
import com.syratec.avro.event.interaction.unified.JoinedConference;
import com.syratec.avro.event.interaction.unified.LeftConference;
import com.syratec.avro.event.interaction.unified.LeftConferenceReason;
import com.syratec.avro.event.interaction.unified.ParkReason;
import com.syratec.avro.event.interaction.unified.Parked;
import com.syratec.avro.event.interaction.unified.ParkedCall;
import com.syratec.avro.event.interaction.unified.PutOnHold;
import com.syratec.avro.event.interaction.unified.RetrievedFromHold;
import com.syratec.avro.event.interaction.unified.RetrievedFromHoldReason;
import com.syratec.avro.event.interaction.unified.RetrievedFromPark;
import com.syratec.avro.event.interaction.unified.RetrievedFromParkReason;
import com.syratec.avro.event.interaction.unified.StationInfo;
import com.syratec.avro.event.interaction.unified.TransferResult;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.interfaces.ActiveCallProperties;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.Iterator;
import java.util.Objects;

public class DSNotifierChannelParticipant extends DSNotifierParticipant implements ChannelParticipant {

    /**
     * Time the current hold began; zero means the leg is not on hold, and tookOffHoldBy resets it
     * to zero.
     */
    long startOnHoldTime;
    /**
     * Time the current park began; zero means the leg is not parked.
     */
    long startOnParkTime;
    /**
     * Set once by disconnected; while non-zero, later disconnects are ignored and a retrieval from
     * park no longer marks isTakenOffPark.
     */
    long disconnectTime;
    /**
     * Set when the leg is retrieved from park while still connected; it blocks queue offers and is
     * consumed by the next leftAgentQueue.
     */
    boolean isTakenOffPark;
    /**
     * Set when the leg disconnects while parked; read through isDisconnectedFromPark().
     */
    boolean isDisconnectedFromPark;
    /**
     * Tracker shared with the session and the other conference legs; null while this leg is in no
     * conference.
     */
    DSNotifierSession.ConferenceTracker conferenceTracker;
    /**
     * True when the conference was created by connecting an IVR participant; the
     * ConferenceInitiated and JoinedConference messages are held back until addedToConference.
     */
    boolean isWarmConfParticipant;
    /**
     * Id of the agent that retrieved this leg from park, or 0 when no agent was given.
     */
    long  agentIdTakenOffPark;

    public DSNotifierChannelParticipant(DSNotifierSession session, ParticipantParamsBase params) {
        super(session, params);
    }

    @Override
    public void disconnected(long timeStamp, boolean farEndDisconnected) {
        // Only the first disconnect is processed; repeated notifications return here without
        // sending anything.
        if (disconnectTime != 0) {
            return;
        }

        // Recorded before hold and park are closed so that tookOffParkBy sees the leg as
        // disconnected and does not set isTakenOffPark.
        disconnectTime = CDRUtil.fillTimeStamp(timeStamp);

        // An open hold is closed with DISCONNECTED_FROM_HOLD and no initiator, since the placedBy
        // argument is null.
        if (startOnHoldTime != 0) {
            tookOffHoldBy(null, RetrievedFromHoldReason.DISCONNECTED_FROM_HOLD, timeStamp);
        }

        // An open park is closed with DISCONNECTED_FROM_PARK, and the leg is flagged as having
        // ended while parked.
        if (startOnParkTime != 0) {
            tookOffParkBy(null, RetrievedFromParkReason.DISCONNECTED_FROM_PARK, timeStamp);
            isDisconnectedFromPark = true;
        }

        // Each active transfer whose transferred party is this leg is ended as FAILED; the live
        // iterator is handed to sendEndTransfer, and the last argument tells whether the transfer
        // was made by an agent.
        Iterator<DSNotifierSession.TransferParams> itr = session.activeTransfers.iterator();

        while (itr.hasNext()) {
            DSNotifierSession.TransferParams transfer = itr.next();

            if (transfer.getTransferWhat() == this) {
                transfer.sendEndTransfer(timeStamp, TransferResult.FAILED,
                        itr, transfer.getTransferBy() instanceof DSNotifierAgentParticipant);
            }
        }

        // Leaves only while still listed in the tracker, so a leg already removed, for example
        // when it was parked, sends no second LeftConference.
        if ((conferenceTracker != null) && conferenceTracker.participants.containsKey(getId())) {
            partLeavesConferenceTracker(timeStamp, farEndDisconnected);
        }
    }

    /**
     * Sends LeftConference for this leg and then updates the tracker. A warm-conference leg never
     * had its join announced, so it is dropped silently, and the tracker is cleared from the
     * session when it was the last entry.
     */
    void partLeavesConferenceTracker(long timeStamp, boolean farEndDisconnected) {
        if (isWarmConfParticipant) {
            isWarmConfParticipant = false;
            conferenceTracker.participants.remove(getId());
            if (conferenceTracker.participants.isEmpty()) {
                session.setConferenceTracker(null);
                conferenceTracker = null;
            }
            return;
        }
        LeftConference.Builder builder = LeftConference.newBuilder();
        builder.setId(conferenceTracker.getConferenceId());
        LeftConferenceReason reason;
        // The reason depends on the leg type: an agent leg gives AGENT_REMOVED when the far end
        // hung up and DISCONNECTED otherwise; every other leg gives the reverse.
        if (this instanceof DSNotifierAgentParticipant) {
            reason = farEndDisconnected ? LeftConferenceReason.AGENT_REMOVED : LeftConferenceReason.DISCONNECTED;
        } else {
            reason = farEndDisconnected ? LeftConferenceReason.DISCONNECTED : LeftConferenceReason.AGENT_REMOVED;
        }

        if (conferenceTracker.participants.size() == 1) {
            // This participant has not been removed from the list yet, so it is the last one
            reason = LeftConferenceReason.CONFERENCE_COMPLETED;
        }

        builder.setReason(reason);
        builder.setInitiator(conferenceTracker.getInitiator());
        // The leaving party is described by the session from this leg.
        builder.setConferenceParticipant(session.getAgentCallThirdParty(this, session));
        session.sendAvroMessage(builder.build(), timeStamp);

        // Removal runs after the message, so the size check above still counts this leg.
        removeConferencePartticipants(timeStamp);
        conferenceTracker = null;
    }

    /**
     * Removes this leg and closes the conference when too few remain. Example: with three legs,
     * one leaves and two remain, so each of them gets LeftConference with CONFERENCE_COMPLETED and
     * loses its tracker, the map is cleared, and ConferenceCompleted follows. With two legs, one
     * leaving leaves one entry and nothing is sent. With one leg, the map empties and
     * ConferenceCompleted is sent.
     */
    void removeConferencePartticipants(long timeStamp) {
        conferenceTracker.participants.remove(getId());
        if (conferenceTracker.participants.size() == 2) {
            LeftConferenceReason reason = LeftConferenceReason.CONFERENCE_COMPLETED;
            LeftConference.Builder builder = LeftConference.newBuilder();
            builder.setId(conferenceTracker.getConferenceId());
            builder.setReason(reason);
            builder.setInitiator(conferenceTracker.getInitiator());
            // The same builder is reused; each pass overwrites the participant, so every message
            // names exactly one remaining leg.
            conferenceTracker.participants.forEach((k, v) -> {
                builder.setConferenceParticipant(session.getAgentCallThirdParty(v, session));
                session.sendAvroMessage(builder.build(), timeStamp);
                v.conferenceTracker = null;
            });
            conferenceTracker.participants.clear();
        }
        // Reached with an empty map either after the two-leg cleanup above or when this leg was
        // the only entry; the session then drops its tracker.
        if (conferenceTracker.participants.isEmpty()) {
            ConferenceCompleted conferenceCompleted = ConferenceCompleted.newBuilder().setId(conferenceTracker.getConferenceId()).build();
            session.sendAvroMessage(conferenceCompleted, timeStamp);
            session.setConferenceTracker(null);
            conferenceTracker = null;
        }
    }

    boolean isDisconnected() {
        return disconnectTime != 0;
    }

    /**
     * Sends PutOnHold with AGENT_INITIATED for a manual hold and CONSULT_COMPLETED otherwise; an
     * initiator is set only when the holding party is an agent participant.
     */
    void sentPlacedOnHold(long timeStamp, CDRParticipant placedBy, boolean isManualHold) {
        PutOnHold.Builder builder = PutOnHold.newBuilder();
        if (isManualHold) {
            builder.setReason(HoldReason.AGENT_INITIATED);
        } else {
            builder.setReason(HoldReason.CONSULT_COMPLETED);
        }

        if (placedBy instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) placedBy).params;
            Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
            builder.setInitiator(initiatorAgent);
        }

        session.sendAvroMessage(builder.build(), timeStamp);
    }

    @Override
    public void placedOnHoldBy(long timeStamp, CDRParticipant participant, boolean isManualHold) {
        // A second hold without a retrieval first closes the earlier one, so a RetrievedFromHold
        // is sent before the new PutOnHold.
        if (startOnHoldTime != 0) {
            log.debug("placedOnHoldBy: Leg is placed on hold twice w/o retrieving from hold: {}" + this);
            tookOffHoldBy(timeStamp, participant);
        }

        startOnHoldTime = timeStamp;

        sentPlacedOnHold(timeStamp, participant, isManualHold);
    }

    @Override
    public void tookOffHoldBy(long timeStamp, CDRParticipant participant) {
        // Retrieval requested from outside always uses the AGENT_INITIATED reason.
        tookOffHoldBy(participant, RetrievedFromHoldReason.AGENT_INITIATED, timeStamp);
    }

    void tookOffHoldBy(CDRParticipant placedBy, RetrievedFromHoldReason reason, long timeStamp) {
        // A retrieval for a leg that is not on hold is only logged, so repeated retrievals send
        // one message.
        if (startOnHoldTime == 0) {
            log.debug("tookOffHoldBy: Leg is not on hold: " + this);
            return;
        }
        
        startOnHoldTime = 0;

        RetrievedFromHold.Builder builder = RetrievedFromHold.newBuilder();

        if (placedBy instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) placedBy).params;
            Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
            builder.setInitiator(initiatorAgent);
        }

        builder.setReason(reason);

        session.sendAvroMessage(builder.build(), timeStamp);
    }

    @Override
    public void placedOnParkTo(long timeStamp, AgentParticipant participant, boolean bySystem) {
        // Parking an already parked leg first closes the earlier park with AGENT_INITIATED and no
        // initiator.
        if (startOnParkTime != 0) {
            log.debug("placedOnParkBy: Leg is placed on park twice w/o retrieving from park: " + this);
            tookOffParkBy(timeStamp, null);
        }
        // A held leg is taken off hold with the PARKED reason, crediting the parking agent, before
        // the Parked message.
        if (startOnHoldTime !=0) {
            log.debug("placedOnParkBy: Leg is placed on park while being on hold. Tooking it off hold.");
            tookOffHoldBy(participant, RetrievedFromHoldReason.PARKED, timeStamp);
        }
        startOnParkTime = timeStamp;

        Parked.Builder builder = Parked.newBuilder();

        if (participant instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) participant).params;
            Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
            builder.setInitiator(initiatorAgent);
        }

        // The parked party depends on this leg's type: an agent leg gives an Agent, a third-party
        // PSTN leg gives a third party, and any other PSTN leg gives a Call with ANI, DNIS,
        // segment id and list id.
        Object parkedBy = null;
        if (this instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams byAgentParams = ((DSNotifierAgentParticipant) this).params;
            parkedBy = session.makeAgent(DSNotifierSession.makeStationInfo(byAgentParams), byAgentParams.getUserId());
        } else if (this instanceof DSNotifierPSTNParticipant) {

            PSTNParticipantParams byPSTNParams = ((DSNotifierPSTNParticipant) this).params;

            if (((DSNotifierPSTNParticipant) this).isThirdParty()) {
                parkedBy = DSNotifierSession.makeThirdParty(byPSTNParams);
            } else {
                Call.Builder callBuilder = Call.newBuilder();
                callBuilder.setAni(byPSTNParams.getANI()).setDnis(byPSTNParams.getDNIS())
                        .setSegmentId(Long.toString(byPSTNParams.getId()))
                        .setListId(session.params.getListId());
                parkedBy = callBuilder.build();
            }

        } else {
            // For any other leg type nothing is sent, although startOnParkTime has already been
            // set above.
            log.info("Unexpected parkedBy class: " + this.getClass().getName());
            return;
        }

        ParkedCall.Builder parkedCallBuilder = ParkedCall.newBuilder();
        parkedCallBuilder.setParkedParty(parkedBy);
        // The session UUID is reported as the original interaction id of the parked call.
        parkedCallBuilder.setOriginalInteractionId(session.params.getUUID());
        builder.setParkedParty(parkedCallBuilder.build());
        builder.setReason(bySystem ? ParkReason.SYSTEM_INITIATED : ParkReason.AGENT_INITIATED);

        session.sendAvroMessage(builder.build(), timeStamp);

        // A parked leg in a conference leaves it with the PARKED reason; its tracker field is kept
        // unless the conference empties, so the containsKey check in disconnected prevents a
        // second departure.
        if (conferenceTracker != null) {
            LeftConference.Builder leftConferenceBuilder = LeftConference.newBuilder();
            leftConferenceBuilder.setId(conferenceTracker.getConferenceId());
            leftConferenceBuilder.setReason(LeftConferenceReason.PARKED);
            leftConferenceBuilder.setInitiator(conferenceTracker.initiator);
            leftConferenceBuilder.setConferenceParticipant(session.getAgentCallThirdParty(this, session));
            session.sendAvroMessage(leftConferenceBuilder.build(), timeStamp);
            removeConferencePartticipants(timeStamp);
        }
    }

    @Override
    public void tookOffParkBy(long timeStamp, AgentParticipant participant) {
        RetrievedFromParkReason reason = RetrievedFromParkReason.AGENT_INITIATED;
        tookOffParkBy(participant, reason, timeStamp);
    }

    /**
     * Closes an open park and sends RetrievedFromPark with the given reason; a leg that is not
     * parked only logs.
     */
    public void tookOffParkBy(AgentParticipant participant, RetrievedFromParkReason reason, long timeStamp) {
        if (startOnParkTime == 0) {
            log.debug("tookOffParkBy: Leg is not parked: " + this);
            return;
        }
        
        // Only a retrieval while still connected marks the leg, so the next queue exit can be
        // matched against the retrieving agent.
        if (disconnectTime == 0) {
            isTakenOffPark = true;
            agentIdTakenOffPark = participant == null ? 0 : participant.getId();
        }

        startOnParkTime = 0;

        RetrievedFromPark.Builder builder = RetrievedFromPark.newBuilder();

        if (participant instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams agentParams = ((DSNotifierAgentParticipant) participant).params;
            Agent initiatorAgent = session.makeAgent(DSNotifierSession.makeStationInfo(agentParams), agentParams.getUserId());
            builder.setInitiator(initiatorAgent);
        }

        // The parked party is rebuilt by the session from this leg.
        builder.setParkedParty(session.getParkedCall(this));

        builder.setReason(reason);
        session.sendAvroMessage(builder.build(), timeStamp);
    }

    @Override
    public void enteredAgentQueue(long timeStamp, AgentParticipant agent) {
        // A leg just retrieved from park is not offered to the agent.
        if (agent != null && !isTakenOffPark) {
            ((DSNotifierAgentParticipant) agent).onOffered(timeStamp, this);
        }
    }

    @Override
    public void leftAgentQueue(long timeStamp, AgentParticipant agent, SegmentEvent cause) {
        // The flag is consumed by the first queue exit after retrieval. The exit is reported only
        // if it was ANSWERED, the retrieving agent is known and another agent answered: retrieved
        // by agent 7 and answered by agent 9 is reported; answered by 7, or ended without an
        // answer, is not.
        if (isTakenOffPark) {
            isTakenOffPark = false;
            if (cause != SegmentEvent.ANSWERED || agentIdTakenOffPark == 0 || agent.getId() == agentIdTakenOffPark){
                return;
            }
        }
        // The agent must be a DSNotifierAgentParticipant, as the cast requires.
        onLeftAgentQueue(timeStamp, ((DSNotifierAgentParticipant) agent), this, cause);
    }

    @Override
    public void addedToConference(long timeStamp) {
        if (isWarmConfParticipant) {
            isWarmConfParticipant = false;
            // Conference just created
            // We need to send Conference Initiated and Joined postponed in warm conference mode
            sendConfInitiatedAndJoinedAvroMessages(timeStamp);
        }
    }

    /**
     * This overload does nothing; conference departures go through disconnected and
     * placedOnParkTo.
     */
    public void leftConference(long timeStamp) {
    }
    
    @Override
    public void leftConference(long timeStamp, AgentParticipant newConferenceOwner){
        StationInfo stationInfo = null;
        if (newConferenceOwner != null) {
            if (newConferenceOwner.getStationInfo() != null) {
                stationInfo = DSNotifierSession.makeStationInfo(newConferenceOwner.getStationInfo().getStationId(),
                        newConferenceOwner.getStationInfo().getStationType());
            }
            Agent agent = session.makeAgent(stationInfo, newConferenceOwner.getUserId());
            conferenceTracker.setInitiator(agent);
        }
    }

    @Override
    public void connectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
        // We should track only first conference or warm conference create with AgentParticipant's consult call creation
        if (reason == SegmentEvent.CONFERENCE) {
            // Only an agent leg creates the tracker, and only when the session has none yet; the
            // session UUID becomes the conference id.
            if (session.getConferenceTracker() == null
                    && this instanceof DSNotifierAgentParticipant) {
                AgentParticipantParams currentParams
                        = ((DSNotifierAgentParticipant) this).params;
                StationInfo stationInfo = DSNotifierSession.makeStationInfo(currentParams);
                Agent agent = session.makeAgent(stationInfo, currentParams.getUserId());
                conferenceTracker = new DSNotifierSession.ConferenceTracker(session.getUUID(), agent);
                conferenceTracker.participants.putIfAbsent(getId(), this);
                session.setConferenceTracker(conferenceTracker);
                // Check participant added after AgentParticipant.connectedParticipant call.
                if (participant instanceof IVRParticipant) {
                    // With an IVR participant, the announcement waits for addedToConference.
                    isWarmConfParticipant = true;
                } else {
                    sendConfInitiatedAndJoinedAvroMessages(timeStamp);
                }
            }

            // Legs that did not create the conference join the session's existing tracker and
            // announce themselves.
            if (conferenceTracker == null) {
                // AgentParticipant has already created conference and it's current call has been added to it
                // Other conference participants will be added here
                conferenceTracker = session.conferenceTracker;
                conferenceTracker.participants.put(getId(), this);
                JoinedConference.Builder joinedBuilder = JoinedConference.newBuilder();
                joinedBuilder.setId(conferenceTracker.conferenceId);
                joinedBuilder.setConferenceParticipant(session.getConferenceParticipant(this));
                session.sendAvroMessage(joinedBuilder.build(), timeStamp);

            }

            // Process only two conference participants creation.
            // Events on third participant creation will be processed by other participants.
            if (participant instanceof DSNotifierChannelParticipant) {
                DSNotifierChannelParticipant channelParticipant = (DSNotifierChannelParticipant) participant;
                // The other party is added once; repeated connections with a party already listed
                // send no further JoinedConference.
                if (!conferenceTracker.participants.containsKey(participant.getId())) {
                    // the participant will be removed from conference on its disconnect.
                    channelParticipant.conferenceTracker = conferenceTracker;
                    conferenceTracker.participants.put(participant.getId(), channelParticipant);
                    JoinedConference.Builder joinedBuilder = JoinedConference.newBuilder();
                    joinedBuilder.setId(conferenceTracker.conferenceId);
                    joinedBuilder.setConferenceParticipant(session.getConferenceParticipant(channelParticipant));
                    session.sendAvroMessage(joinedBuilder.build(), timeStamp);
                }
            }
        }

        // Every connection is passed on to the current transfer, whatever the reason.
        if (currentTransfer != null) {
            currentTransfer.connectedIvrEndPoint(participant);
        }
    }

    @Override
    public void disconnectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
      // Process disconnected channel participant of first conference in this.disconnected()
    }

    @Override
    public void setCallType(CallType callType) {
    }

    @Override
    public ActiveCallProperties getCallProperties() {
        // No call properties are kept for a channel leg, so callers get null.
        return null;
    }

    @Override
    public void setQOS(RtpQualityInfo info) {
    }

    public boolean isDisconnectedFromPark() {
        return isDisconnectedFromPark;
    }

    /**
     * Needs a non-null tracker; sends ConferenceInitiated naming the initiator, then
     * JoinedConference for this leg, in that order.
     */
    private void sendConfInitiatedAndJoinedAvroMessages(long timeStamp) {
        ConferenceInitiated.Builder initbuilder = ConferenceInitiated.newBuilder();
        initbuilder.setId(conferenceTracker.conferenceId);
        initbuilder.setAgent(conferenceTracker.initiator);
        session.sendAvroMessage(initbuilder.build(), timeStamp);

        JoinedConference.Builder joinedBuilder = JoinedConference.newBuilder();
        joinedBuilder.setId(conferenceTracker.conferenceId);
        joinedBuilder.setConferenceParticipant(session.getConferenceParticipant(this));
        session.sendAvroMessage(joinedBuilder.build(), timeStamp);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return Objects.hash(this.getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so a leg never equals an instance of a subclass with the
        // same id.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final DSNotifierParticipant other = (DSNotifierParticipant) obj;

        return Objects.equals(this.getId(), other.getId());
    }
}
