/*
 * Keeps the per-leg call accounting for a channel participant in a CDR session. Queue, hold, park,
 * video, conference, consult and talk intervals are each held as a start timestamp, where zero
 * means not active. A matching end call turns the interval into an added total and a count, and
 * many end calls also record an event on the session segment shared with the other participant.
 * Agent participants are told about queue, hold, park and video changes through their own methods.
 * disconnected() and onClose() end any interval still open, and conference membership is a
 * symmetric map between pairs of channel participants that changes on connect, disconnect, join
 * and leave.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.inf.cdr.db.ParticipantQosDBValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ActiveCallProperties;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.inf.interfaces.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChannelParticipantImpl extends CDRParticipantImpl implements ChannelParticipant
{
    public ChannelParticipantImpl(CDRSessionImpl session, ParticipantParamsBase params) {
        super(session, params);
    }

    public ChannelParticipantImpl() {}

    /**
     * Returns null; this class creates no ACD participant, and the other two transferredTo methods
     * likewise return null.
     */
    public ACDParticipant transferredToACD(long connectTimeStamp, long skillId) {
        return null;
    }

    public AgentParticipant transferredToAgent(long timeStamp, long userId) {
        return null;
    }

    public IVRParticipant transferredToIVR(long timeStamp, long scriptId, long campaignId) {
        return null;
    }

    @Override
    public void enteredAgentQueue(long timeStamp, AgentParticipant agent) {
        // Only an AgentParticipantImpl is told; any other AgentParticipant is ignored here.
        if (agent instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)agent).callEnteredThisAgentQueue(timeStamp, this);
        }
    }

    public void enteredSkillQueue(long timeStamp, ACDParticipant acd) {
        ACDParticipantImpl acdImpl = null;
        if ( acd instanceof ACDParticipantImpl ) {
            acdImpl = (ACDParticipantImpl)acd;
        }
        // Only the first entry starts the queue clock, so a call moving between skills without
        // leaving is timed from its first entry. Entering an ACD that is recording voicemail never
        // starts it.
        if ( startQueueTime == 0 && !(acdImpl != null && acdImpl.isVoicemailRecording()) ) {
            startQueueTime = timeStamp;
        }
    }
    
    @Override
    public void leftAgentQueue(long timeStamp, AgentParticipant agent, SegmentEvent cause) {
        if (agent instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)agent).callLeftThisAgentQueue(timeStamp, this, cause);
        }
    }

    public void leftSkillQueue(long timeStamp, ACDParticipant acd, boolean answered) {
        // Queue time is added only while an interval is open and the leg is not disconnected,
        // because disconnected() has already counted it up to the disconnect. Example: entered at
        // 1000 and left at 4000 gives totalQueueTime += 3000 and a count of 1.
        if (startQueueTime != 0 && !isDisconnected()) {
            totalQueueTime += ensureValidDuration(timeStamp - startQueueTime);
            totalQueueCount ++;
            startQueueTime = 0;
        }
    }
    
    @Override
    public void placedOnParkTo(long timeStamp, AgentParticipant participant, boolean bySystem) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        // A second park with no unpark in between first closes the earlier park at this timestamp,
        // so its time and PARK event are recorded before the new park starts.
        if (startOnParkTime != 0) {
        	log.debug("placedOnParkBy: Leg is placed on park twice w/o retrieving from park: " + this);
            tookOffParkBy(timeStamp, null);
        }
        // Hold and park do not overlap: an open hold is ended at the park time, so hold time stops
        // growing once park begins.
        if (startOnHoldTime != 0) {
        	log.debug("placedOnParkBy: Leg is placed on park while being on hold. Tooking it off hold.");
            tookOffHoldBy(timeStamp, participant);
        }
        startOnParkTime = timeStamp;
        totalParkCount++;
        // The segment shared with the parking participant is kept so that tookOffParkBy can add
        // the PARK event to it.
        parkSegment = findSegment((CDRParticipant)participant);
        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).placeCallOnPark(timeStamp, this, bySystem);
        }
    }

    
    @Override
    public void tookOffParkBy(long timeStamp, AgentParticipant participant) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        // Unparking a leg that is not parked does nothing, so the close paths can call this
        // without checking first.
        if (startOnParkTime == 0)
            return;
        long duration = timeStamp - startOnParkTime;
        // A zero or negative span adds nothing. Example: parked at 10000 and taken off at 25000
        // adds 15000; the count was already raised when the park began.
        if (duration > 0)
            totalParkTime += duration;
        if (parkSegment != null) {
            parkSegment.addEvent(startOnParkTime, timeStamp, SegmentEvent.PARK, 0L);
            parkSegment = null;
        }
        // Clearing the start marks the leg as not parked, which disconnected() and onClose() test.
        startOnParkTime = 0;

        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).takeCallOffPark(timeStamp, this);
        }
    }

    public void videoStarted(long timeStamp, CDRParticipant participant) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        // A second start while video is open is ignored, so the first start time is kept.
        if (startVideoTime != 0) {
        	log.debug("videoStarted: video already in progress: " + this);
            return;
        }
        startVideoTime = timeStamp;
        videoSegment = findSegment(participant);
        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).startVideo(timeStamp);
        }
    }
    
    public void videoStopped(long timeStamp, AgentParticipant participant) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        if (startVideoTime == 0)
            return;
        // Unlike hold and park, no video total or count is kept; the interval exists only as a
        // START_VIDEO_SESSION event on the segment found at start.
        if (videoSegment != null) {
            videoSegment.addEvent(startVideoTime, timeStamp, SegmentEvent.START_VIDEO_SESSION, 0L);
            videoSegment = null;
        }
        startVideoTime = 0L;
        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).stopVideo(timeStamp, this);
        }
    }
    
    @Override
    public void placedOnHoldBy(long timeStamp, CDRParticipant participant, boolean isManualHold) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        // A repeated hold closes the earlier hold interval first, as placedOnParkTo does for park.
        if (startOnHoldTime != 0) {
        	log.debug("placedOnHoldBy: Leg is placed on hold twice w/o retrieving from hold: " + this);
            tookOffHoldBy(timeStamp, null);
        }
        startOnHoldTime = timeStamp;
        // The count rises on every placement on hold, including one that replaces an unclosed
        // hold.
        totalHoldCount++;
        holdSegment = findSegment(participant);
        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).placeCallOnHold(timeStamp, this, isManualHold);
        }
    }

    @Override
    public void tookOffHoldBy(long timeStamp, CDRParticipant participant) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        if (startOnHoldTime == 0) {
        	log.debug("tookOffHoldBy: Leg is not on hold: " + this);
            return;
        }
        long duration = timeStamp - startOnHoldTime;
        // Example: held at 3000 and retrieved at 7000 adds 4000; a span that is not positive adds
        // nothing, but the HOLD event is still written.
        if (duration > 0)
            totalHoldTime += duration;
        if (holdSegment != null) {
            holdSegment.addEvent(startOnHoldTime, timeStamp, SegmentEvent.HOLD, 0L);
            holdSegment = null;
        }
        startOnHoldTime = 0;
        if (participant instanceof AgentParticipantImpl) {
            ((AgentParticipantImpl)participant).takeCallOffHold(timeStamp, this);
        }
    }

    @Override
    protected void onClose(long timeStamp) {
        super.onClose(timeStamp);
        // When no disconnect was reported, the filled close time becomes the disconnect time, and
        // the open intervals below are ended at it.
        if (disconnectTime == 0) {
        	disconnectTime = CDRUtil.fillTimeStamp(timeStamp);
        	log.debug("Participant " + type + "(" + id + ") is closed w/o calling disconnect() - initiator of disconnect will be logged improperly");
        }
        if (startOnHoldTime != 0) {
            log.debug("ChannelParticipant.onClose(): Leg is closed while on hold: " + this);
            tookOffHoldBy(disconnectTime, null);
        }
        if (startOnParkTime != 0) {
            log.debug("ChannelParticipant.onClose(): Leg is closed while on park: " + this);
            tookOffParkBy(disconnectTime, null);
        }
        if (startVideoTime != 0) {
            log.debug("ChannelParticipant.onClose(): Leg is closed while on video: " + this);
            // Video is ended at the close timestamp as passed in, not at disconnectTime.
            videoStopped(timeStamp, null);
        }
        // An open conference is closed through leftConference, which also ends every conference
        // link this leg still holds.
        if (startConferenceTime != 0) {
        	if (log.isDebugEnabled())
        		log.debug("No leftConference() call before disconnect: simulate leaveConference");
            leftConference(disconnectTime);
        }
        // An open talk interval is added to talkTime up to the disconnect.
        if (startTalkTimestamp != 0) {
            endTalk(disconnectTime);
        }

        // A QoS record is built and posted only when setQOS has supplied both averages; it is
        // closed before it is posted.
        if (localAvgMos != null && remoteAvgMos != null) {
            ParticipantQosDBValue v = new ParticipantQosDBValue(id, localAvgMos, remoteAvgMos);
            v.close();
            post(v);
        }
    }

    @Override
    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public long getCampaignId() {
        return campaignId;
    }

    @Override
    public void disconnected(long disconnectTimeStamp, boolean farEndDisconnected) {
        // Only the first disconnect counts; later calls return at once, so the disconnect time and
        // totals stay as set.
        if (disconnectTime != 0L)
            return;
        disconnectTime = CDRUtil.fillTimeStamp(disconnectTimeStamp);
        // Flag 21 is set when the leg was still on hold or on park at disconnect. Those intervals
        // are then ended at the disconnect timestamp as given.
        if (startOnHoldTime != 0) {
            setFlag(21, true);
            tookOffHoldBy(disconnectTimeStamp, null);
        }
        if (startOnParkTime != 0) {
            setFlag(21, true);
            tookOffParkBy(disconnectTimeStamp, null);
        }
        if (startVideoTime != 0) {
            videoStopped(disconnectTimeStamp, null);
        }
        // A queue interval still open at disconnect is counted up to the filled disconnect time.
        // Example: queued at 2000 and disconnected at 9000 adds 7000 and raises the count by one.
        if (startQueueTime != 0) {
            totalQueueTime += ensureValidDuration(disconnectTime - startQueueTime);
            totalQueueCount ++;
            // Queue time has already been counted up to the disconnect. startQueueTime is set to
            // the filled disconnect time rather than cleared, so isInQueue() stays true.
            startQueueTime = disconnectTime;
            // When the far end hangs up while the leg is queued, flag 1 is set on this leg and on
            // each connected participant.
            if (farEndDisconnected) {
                setFlag(1);
                for (CDRParticipant p : connectedParticipants) {
                    p.setFlag(1, true);
                }
            }
        }
    }

    boolean isDisconnected() {
        return disconnectTime != 0;
    }

    
    public CallType getCallType() {
        return callType;
    }

    @Override
    public void setCallType(CallType callType) {
        // A MANUAL call type is stored as PREVIEW when the session itself is PREVIEW; any other
        // value is stored as given.
        if (callType == CallType.MANUAL && session.getType() == CallType.PREVIEW) {
            callType = CallType.PREVIEW;
        }
        this.callType = callType;
    }

    @Override
    public ActiveCallProperties getCallProperties() {
        // Each call returns a newly built ActiveCallProperties with nothing taken from this leg.
        return new ActiveCallProperties();
    }

    
    @Override
    public void connectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
        super.connectedParticipant(timeStamp, participant, reason);
        // Connecting to another channel participant may open a conference link, when both legs are
        // already in a conference.
        if (participant instanceof ChannelParticipantImpl)
            checkConferenceStart ((ChannelParticipantImpl) participant);
    }
    
    @Override
    public void disconnectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
        super.disconnectedParticipant(timeStamp, participant, reason);
        if (participant instanceof ChannelParticipantImpl)
            checkConferenceEnd ((ChannelParticipantImpl) participant, timeStamp);
    }
    
    private void checkConferenceStart (ChannelParticipantImpl otherParticipant) {
        // A link is made only when both legs are in a conference and no link exists yet. Its start
        // is the later of the two join times, stored in both legs' maps so either side can close
        // it. Example: this leg joined at 5000 and the other at 8000, so both store 8000.
        if (
                startConferenceTime != 0 &&
                otherParticipant.startConferenceTime != 0 &&
                participantConferenceStartMap.get(otherParticipant) == null
                ) {
            Long maxStart = startConferenceTime;
            if (maxStart < otherParticipant.startConferenceTime)
                maxStart = otherParticipant.startConferenceTime;
            if (log.isTraceEnabled())
                log.trace("Conference link is created between " + shortDump() + " and " + otherParticipant.shortDump());
            participantConferenceStartMap.put(otherParticipant, maxStart);
            otherParticipant.participantConferenceStartMap.put(this, maxStart);
        }
    }

    private void checkConferenceEnd (ChannelParticipantImpl otherParticipant, long timeStamp) {
        // With no link to the other leg this does nothing. The shared segment is looked up among
        // the open segments first and then among the closed ones, so a link can still be recorded
        // after its segment closes.
        Long maxStart = participantConferenceStartMap.get(otherParticipant);
        if (maxStart != null) {
            CDRSessionImpl.SessionSegment seg = segments.get(otherParticipant);
            if (seg == null) {
                seg = closedSegmentsMap.get(otherParticipant);
            }
            if (seg != null) {
                // The CONFERENCE_DURATION event is added only for a positive span from the link
                // start to timeStamp.
                if (timeStamp > maxStart ) {
                    seg.addEvent(maxStart, timeStamp, SegmentEvent.CONFERENCE_DURATION, 0L);
                }
                if (log.isTraceEnabled())
                    log.trace("Conference link is closed between " + shortDump() + " and " + otherParticipant.shortDump() + 
                            ", durationMs=" + (timeStamp - maxStart.longValue()));
                // Both directions are removed, so the link is closed only once whichever side ends
                // it.
                participantConferenceStartMap.remove(otherParticipant);
                otherParticipant.participantConferenceStartMap.remove(this);
                int otherConfPartCount = otherParticipant.participantConferenceStartMap.size();
                // When the other leg is still in a conference but has fewer than two links left,
                // it is made to leave at the same time. forcibleLeftConference then stops its own
                // later leftConference call from warning.
                if (otherParticipant.startConferenceTime > 0 && otherConfPartCount < 2) {
                    if (log.isTraceEnabled())
                        log.trace("Forcing leaveConference for " + otherParticipant.shortDump() + ": only " + otherConfPartCount + 
                                " (<2) connected conference participants left");
                    otherParticipant.leftConference(timeStamp);
                    // This leg also comes off hold when its hold segment involves the other leg,
                    // or when the other leg is an agent whose own hold is open.
                    if (holdSegment != null && (otherParticipant == holdSegment.getFirst() || otherParticipant == holdSegment.getSecond()) || 
                            otherParticipant instanceof AgentParticipantImpl && ((AgentParticipantImpl) otherParticipant).myStartOnHoldTime != 0) {
                        log.debug("ChannelParticipant.leftConference(): Leg is closed while on hold: " + this);
                        tookOffHoldBy(timeStamp, otherParticipant);
                    }
                    otherParticipant.forcibleLeftConference = true;
                }

                
            }
        }
    }
    
    @Override
    public void addedToConference(long ts) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        // A repeated join only logs a warning and keeps the first start time.
        if (startConferenceTime != 0) {
            log.warn("addedToConference() is called again w/o leftConference");
        } else {
            startConferenceTime = timeStamp;
            forcibleLeftConference = false;
            setFlag(29, true);
            // On joining, a link is attempted with every channel participant this leg has an open
            // segment with; a link forms only where that participant is already in a conference
            // too.
            for (CDRSessionImpl.SessionSegment seg : segments.values()) {
                if (seg.getOther(this) instanceof ChannelParticipant)
                    checkConferenceStart((ChannelParticipantImpl)seg.getOther(this));
            }
        }
    }

    /**
     * Leaves the conference without a new conference owner.
     */
    public void leftConference(long ts) {
        leftConference(ts, null);
    }
    
    @Override
    public void leftConference(long ts, AgentParticipant newConferenceOwner) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        // The keys are copied first because checkConferenceEnd removes entries from
        // participantConferenceStartMap during the loop.
        Collection<ChannelParticipantImpl> confMembers = new ArrayList<ChannelParticipantImpl>(participantConferenceStartMap.size());
        confMembers.addAll(participantConferenceStartMap.keySet());
        for (ChannelParticipantImpl item : confMembers) {
            checkConferenceEnd(item, timeStamp);
        }
        if (startConferenceTime == 0) {
            // A leg pushed out by checkConferenceEnd may later be told to leave again, and that
            // second call gives no warning.
            if (!forcibleLeftConference)
                log.warn("leftConference() is called w/o addedToConference");
        } else {
            long duration = timeStamp - startConferenceTime;
            // Example: joined at 20000 and left at 50000 adds 30000 and raises the count by one.
            if (duration > 0)
                totalConferenceTime += duration;
            totalConferenceCount++;
            startConferenceTime = 0;
            forcibleLeftConference = false;
        }
    }
    
    @Override
    public void startBlindTransfer(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, int timeout) {
        super.startBlindTransfer(timestamp, transferWhat, transferTo, timeout);
        // When a PSTN leg is transferred, its talk interval ends when the transfer starts.
        if (transferWhat instanceof PSTNParticipantImpl) {
            ((PSTNParticipantImpl)transferWhat).endTalk(timestamp);
            // An agent in talk that is transferring to anything other than itself is ended in the
            // PSTN leg's skill transfer tracker.
            if (startTalkTimestamp > 0 && this instanceof AgentParticipantImpl) {
                if (transferTo.getType() != CallLegAddressType.AGENT || 
                        !transferTo.getAgentAddress().getAgentID().equals(((AgentParticipantImpl)this).getUserId())) {
                    ((PSTNParticipantImpl)transferWhat).skillTransferTracker.endParticipant(timestamp, getId());
                }
            }
        }
        // The target type picks the event that closes the segment between this leg and the
        // transferred leg; any other target type leaves the segment open.
        SegmentEvent segmentEvent = null;
        if (transferTo.getType() == CallLegAddressType.AGENT) {
            segmentEvent = SegmentEvent.TRANSFER_TO_AGENT;
        } else if (transferTo.getType() == CallLegAddressType.SKILL) {
            segmentEvent = SegmentEvent.TRANSFER_TO_SKILL;
        } else if (transferTo.getType() == CallLegAddressType.NETWORK) {
            segmentEvent = SegmentEvent.TRANSFER_TO_3D_PARTY;
        }
        if (segmentEvent!=null) {
            session.closeSegment(timestamp, this, transferWhat, segmentEvent);
        }
        // The transferring agent's own talk interval ends here.
        if (this instanceof AgentParticipantImpl) {
            endTalk(timestamp);
        }
    }
    
    @Override
    public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, TransferResult transferResult) {
        super.completeBlindTransfer(timestamp, transferWhat, transferTo, transferResult);
        // Voicemail results skip the talk restarts and the segment creation below.
        if (isVoicemailTransferResult(transferResult)) return;
        // A PSTN leg delivered to an agent starts talk on both sides at the completion time.
        if (transferWhat instanceof PSTNParticipantImpl && transferTo instanceof AgentParticipantImpl) {
            ((PSTNParticipantImpl)transferWhat).startTalk(timestamp);
            ((AgentParticipantImpl)transferTo).startTalk(timestamp);
        }
        // When the transfer did not complete, a transferring agent that is still connected resumes
        // talk; startTalk keeps any earlier start.
        if (transferResult != TransferResult.COMPLETED &&
            this instanceof AgentParticipantImpl && !isDisconnected()) {
            startTalk(timestamp);
        }
        // When no segment joins the transferred leg and its target, one is created with an UNPARK
        // event.
        CDRSessionImpl.SessionSegment existingSegment = session.findSegment(transferWhat, transferTo);
        if (existingSegment == null) {
            session.segmentCreated(timestamp, transferWhat, transferTo, SegmentEvent.UNPARK);
        }
    }
    
    @Override
    public void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat, TransferResult transferResult) {
        super.rejectBlindTransfer(timestamp, transferWhat, transferResult);
        if (isVoicemailTransferResult(transferResult)) return;
        // After a rejection the PSTN leg resumes talk, and a connected transferring agent does
        // too.
        if (transferWhat instanceof PSTNParticipantImpl) {
            ((PSTNParticipantImpl)transferWhat).startTalk(timestamp);
        }
        if (this instanceof AgentParticipantImpl && !isDisconnected()) {
            startTalk(timestamp);
        }
    }

    private static boolean isVoicemailTransferResult(TransferResult transferResult) {
        return transferResult == TransferResult.SENT_TO_AGENT_VOICEMAIL || transferResult == TransferResult.SENT_TO_SKILL_VOICEMAIL;
    }

    @Override
    public void setQOS(RtpQualityInfo info)
    {

        // A null info leaves the earlier MOS values in place.
        if (info != null) {
            localAvgMos = info.local.MOS;
            remoteAvgMos = info.remote.MOS;
        }
    }

    boolean isAnswered() {
        return firstAnswerTime != 0;
    }

    void answeredByAgent(long ts) {
        // Only the first answer time is kept.
        if (firstAnswerTime == 0)
            firstAnswerTime = ts;
        if (startQueueTime != 0 && !isDisconnected()) {
            totalQueueTime += ensureValidDuration(ts - startQueueTime);
            totalQueueCount ++;
            startQueueTime = 0;
            inAgentQueue = false;
            // When this answer closes the first and only queue interval, call types marked as
            // zero-queue-time report no queue time. Example: queued 4000 ms then answered gives 0
            // instead of 4000.
            if (totalQueueCount == 1 && this.getCallType().isZeroQueueTimeCallType()) {
                totalQueueTime = 0;
            }
        }
    }

    protected static long ensureValidDuration(long duration) {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. A negative span or one longer than a day
        // becomes 0, so a span of -5 or 90,000,000 reads as 0.
        return (duration < 0 || duration > 24 * 60 * 60 * 1000) ? 0 : duration;
    }

    /**
     * Rounds a duration in ms to the nearest whole second
     */
    protected static long validateAndRoundDuration(long duration) {
        // Integer division after adding 500 rounds half up. Example: 1499 becomes 1000, 1500
        // becomes 2000, and an invalid span becomes 0.
        return ((ensureValidDuration(duration) + 500) / 1000) * 1000;
    }

    protected void setStartConsultTime(long newStartConsultTime) {
        startConsultTime = newStartConsultTime;
    }

    protected void setEndConsultTime(long endConsultTime, AgentParticipant agent) {
        // unpauseConsult runs before the span is taken; the paused time is subtracted later in
        // getTotalConsultDuration.
        unpauseConsult(endConsultTime);
        long duration = endConsultTime - startConsultTime;
        // When the leg has disconnected before the consult ends, the gap is kept as a correction.
        // Example: disconnected at 10000 and consult ended at 13000 gives 3000.
        if (disconnectTime != 0) {
            correctionEndCallWhenConsult = endConsultTime - disconnectTime;
        }
        if (duration > 0)
            totalConsultDuration += duration;
        // The count rises even when the span is not positive and adds nothing.
        totalConsultCount++;
        if (agent != null) {
            CDRSessionImpl.SessionSegment seg = findSegment(agent);
            if (seg != null) {
                seg.addEvent(startConsultTime, endConsultTime, SegmentEvent.CONSULT, 0L);
            }
        }
        // Clearing the start means a later overload call without a new start finds 0.
        startConsultTime = 0;
    }

    protected void setEndConsultTime(long endConsultTime, CDRSessionImpl.SessionSegment segment) {
        if (segment != null) {
            long startTimestamp = startConsultTime;
            // With no consult start recorded, the create time of an IVR participant on the
            // segment, checked first side then second, becomes the event start; otherwise the
            // event starts at 0.
            if (startTimestamp == 0) {
                if (segment.getFirst().getType() == ParticipantType.IVR) {
                    startTimestamp = segment.getFirst().getCreateTime();
                } else if (segment.getSecond().getType() == ParticipantType.IVR) {
                    startTimestamp = segment.getSecond().getCreateTime();
                }
            }
            segment.addEvent(startTimestamp, endConsultTime, SegmentEvent.CONSULT, 0L);
        }
        // The totals are updated with a null agent, so the CONSULT event is not added a second
        // time.
        setEndConsultTime(endConsultTime, (AgentParticipant)null);
    }

    protected void setEndConsultTime(long endConsultTime) {
        setEndConsultTime(endConsultTime, (AgentParticipantImpl)null);
    }
    
    protected boolean isSkippedInPreview() {
        // Finds the session's disposition among the campaign's dispositions and returns
        // FlagsUtil.isSet(flags, 2) for it; returns false when none matches.
        PDCampaignDispositionAttributeValue[] dispositions = session.getPDCampaignDispositionAttributes(campaignId);
        for (PDCampaignDispositionAttributeValue dispo : dispositions) {
            if (session.dispositionId == dispo.getId()) {
                return FlagsUtil.isSet(dispo.getFlags(), 2);
            }
        }
        return false;
    }

    protected void addIvrAmount(double amount) {
        ivrAmount += amount;
    }
    
    void startTalk(long ts) {
        log.debug("startTalk(" + ts + ") for " + this.toString() + ", startTalkTimestamp=" + startTalkTimestamp);
        // The first start is kept; calling again while talking does not move it.
        if (startTalkTimestamp == 0) {
            startTalkTimestamp = ts;
        }
    }
    
    void endTalk(long ts) {
        log.debug("endTalk(" + ts + ") for " + this.toString());
        // Only a positive span is added, and the start is always cleared, so a second endTalk adds
        // nothing.
        if (startTalkTimestamp > 0 && ts > startTalkTimestamp) {
            long duration = ts - startTalkTimestamp;
            talkTime += duration;
            log.debug("endTalk(" + ts + ") for " + this.toString() + " duration = " + formatTime(duration));
        }
        startTalkTimestamp = 0;
    }

    long getTalkTime() {
        return talkTime;
    }

    protected boolean isNeedToSetACWTime() {
        // True only when the session disposition is one of the three listed ids, none of the flag
        // bits in the mask are set, this leg is disconnected, and every agent participant in the
        // session is disconnected.
        return (session.getDispositionId() == -15L ||
                session.getDispositionId() == -34L ||
                session.getDispositionId() == -39L) &&
                (flags & 0x1000007000L) == 0 &&
                isDisconnected() && session.areAllAgentParticipantsDisconnected();
    }

    boolean isInQueue() {
        return startQueueTime != 0;
    }


    boolean inAgentQueue = false;
    protected long disconnectTime = 0;
    protected CallType callType;
    long firstAnswerTime = 0;
    protected long talkTime = 0;
    long startTalkTimestamp = 0;
    long correctionEndCallWhenConsult = 0;

    /**
     * The start fields in this block and below hold 0 when the interval is not open; totals are in
     * the same units as the timestamps.
     */
    private long startQueueTime = 0;
    private long totalQueueTime = 0;
    private int totalQueueCount = 0;

    private long startOnHoldTime = 0;
    private long totalHoldTime = 0;
    private int totalHoldCount = 0;

    protected long startConsultTime = 0;
    protected long totalConsultDuration = 0;
    protected int totalConsultCount = 0;
    
    protected long startConferenceTime = 0;
    protected long totalConferenceTime = 0;
    private int totalConferenceCount = 0;
    private boolean forcibleLeftConference = false;
    /**
     * Maps each linked channel participant to the start of its conference link; the other leg
     * holds the matching entry for this one.
     */
    private Map<ChannelParticipantImpl, Long> participantConferenceStartMap = new HashMap<ChannelParticipantImpl, Long>();

    private long startOnParkTime = 0;
    private long totalParkTime = 0;
    private int totalParkCount = 0;

    private long startVideoTime = 0;

    /**
     * The segment found when an interval starts receives that interval's event when it ends, and
     * is cleared then.
     */
    private CDRSessionImpl.SessionSegment parkSegment;
    private CDRSessionImpl.SessionSegment holdSegment;
    private CDRSessionImpl.SessionSegment videoSegment;

    /**
     * These stay null until setQOS supplies a non-null info; onClose posts QoS only when both are
     * set.
     */
    private Double localAvgMos = null;
    private Double remoteAvgMos = null;
    private double ivrAmount = 0;


    int getTotalQueueCount() {
        return totalQueueCount;
    }

    long getTotalQueueTime() {
        // Totals pass through ensureValidDuration again on read, so a summed total above one day
        // reads as 0.
        return ensureValidDuration(totalQueueTime);
    }

    int getTotalHoldCount() {
        return totalHoldCount;
    }

    long getTotalHoldTime() {
        return ensureValidDuration(totalHoldTime);
    }

    int getTotalParkCount() {
        return totalParkCount;
    }

    long getTotalParkTime() {
        return ensureValidDuration(totalParkTime);
    }

    int getTotalConsultCount() {
        return totalConsultCount;
    }

    long getTotalConsultDuration() {
        // The paused consult time is subtracted before the check, so a result that comes out
        // negative reads as 0.
        return ensureValidDuration(totalConsultDuration - consultPauseDuration);
    }

    int getTotalConferenceCount() {
        return totalConferenceCount;
    }

    long getTotalConferenceTime() {
        return ensureValidDuration(totalConferenceTime);
    }

    double getIvrAmount() {
        return ivrAmount;
    }

    long getCorrectionEndCallWhenConsult() {
        return ensureValidDuration(correctionEndCallWhenConsult);
    }
}
