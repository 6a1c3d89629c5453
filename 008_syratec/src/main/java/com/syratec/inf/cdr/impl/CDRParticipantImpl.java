/*
 * Base implementation of a call-detail-record participant: it tracks which participants it is
 * linked to, its segments with them, its flags, its campaign and any transfer in progress.
 * connectedParticipant and disconnectedParticipant link or unlink both sides, let the session
 * adjust the event reason, and then report the segment to the owning CDRSessionImpl. Transfer
 * calls record the destination. Clearing the destination runs any segment closures that were
 * queued until the transfer ended. closed() runs once: onClose fills partValue and posts voicemail
 * data, and then the session is told the participant is closed.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.inf.cdr.db.CDRParticipantVmsDBValue;
import com.syratec.inf.cdr.db.DBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.impl.CDRSessionImpl.SessionSegment;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.inf.cdr.interfaces.WarmTransferState;
import com.syratec.util.ThreadSafeSimpleDateFormat;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

public class CDRParticipantImpl implements CDRParticipant {
    protected Logger log;
    protected static ThreadSafeSimpleDateFormat timeFormat = new ThreadSafeSimpleDateFormat("HH:mm:ss.SSS");
    /**
     * A consultPauseStart of 0 means no consult pause is running, and consultPauseDuration
     * accumulates the length of every finished pause.
     */
    protected long consultPauseStart;
    protected long consultPauseDuration;
    protected long createTime;
    protected CDRSessionImpl session;
    protected ParticipantType type;
    protected long id;
    protected boolean closed = false;
    boolean firstAnswer = true;
    /**
     * Compared by identity and kept free of duplicates by internalConnectedTo; the getter hands
     * out this live list, not a copy.
     */
    protected ArrayList<CDRParticipant> connectedParticipants = new ArrayList<CDRParticipant>();
    /**
     * Each queued closure runs, and the set is emptied, whenever the transfer destination is set
     * to null.
     */
    private HashSet<SegmentDeferredClosure> deferredSegments = new HashSet<SegmentDeferredClosure>();
    AgentParticipantImpl parkedByAgent = null;
    /**
     * Holds up to 64 flags, addressed by bit index; every change is mirrored into partValue once
     * it exists.
     */
    protected long flags = 0; // bit field of participant flags
    protected Long voicemailId = null;
    private CallLegAddress transferDestination = null;
    protected ACDParticipantImpl destinationACD = null;
    protected CDRParticipantImpl lastTransferObject = null;
    protected long transferStartTs = 0;
    protected boolean isConference;

    /**
     * Must be assigned before closed() runs, because onClose writes the media type into it.
     */
    protected ParticipantDBValue partValue;

    protected volatile MediaType mediaType = MediaType.VOICE;

    boolean doNotSave = false; // don't write this participant to database

    // falls back to the session's campaign on close when not set
    protected long campaignId = 0;

    // segments are moved from 'segments' to 'closedSegmentsMap' when they are removed
    protected HashMap<CDRParticipant, SessionSegment> segments = new HashMap<CDRParticipant, SessionSegment>();
    /**
     * Keyed by the other participant of each removed segment, whereas segments is keyed by
     * whatever participant was passed to addSegment.
     */
    protected Map<CDRParticipantImpl, SessionSegment> closedSegmentsMap = new HashMap<CDRParticipantImpl, SessionSegment>();

    /**
     * The log comes from the session, so session must not be null here.
     */
    CDRParticipantImpl(CDRSessionImpl session, ParticipantParamsBase params) {
        this.session = session;
        this.log = session.getLog();

        id = params.getId();
        createTime = params.getCreateTime();
        type = params.getParticipantType();
        mediaType = params.getMediaType();
        campaignId = params.getCampaignId();
    }

    /**
     * Leaves session, log and partValue null, so any method that reaches them fails until they are
     * set.
     */
    public CDRParticipantImpl() {
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public CDRSession getSession() {
        return session;
    }

    @Override
    public ParticipantType getType() {
        return type;
    }


    @Override
    public void setMediaType(MediaType type) {
        mediaType = type;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isClosed() {
        return closed;
    }

    public String shortDump() {
        return "CDRParticipant [id=" + id + ", type=" + type + "]";
    }

    @Override
    public String toString() {
        return "CDRParticipantImpl [id=" + id + ", type=" + type + ", session=" + session + "]";
    }

    /**
     * A timestamp of 0 is shown as the text "null" instead of the epoch time.
     */
    protected static String formatTime(long ts) {
        if (ts == 0) {
            return "null";
        }
        return timeFormat.format(new Date(ts));
    }

    public List<CDRParticipant> getConnectedParticipants() {
        return connectedParticipants;
    }

    public CDRLoggerBase getLogger() {
        return session.getLogger();
    }

    public void post(DBValue value) {
        session.post(value);
    }

    // Internal helpers, they do not propagate any events, just connect/disconnect participants.
    void internalConnectedTo(CDRParticipant participant) throws IllegalStateException {
        if (closed) {
            log.warn("Participant is already closed, but another participant is connecting to it. This part: "
                    + this.toString() + "; another part:" + participant.toString());
        }
        // check whether these participants are not connected yet
        for (int i = 0; i < connectedParticipants.size(); i++) {
            if (connectedParticipants.get(i) == participant)
                return;
        }
        connectedParticipants.add(participant);
    }

    // Internal helper
    boolean internalDisconnectedFrom(CDRParticipant participant) {
        for (int i = 0; i < connectedParticipants.size(); i++) {
            if (connectedParticipants.get(i) == participant) {
                connectedParticipants.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Subclass hook; the base version only updates the link list and ignores ts and reason.
     */
    public void connectedParticipantInternal(long ts, CDRParticipant participant, SegmentEvent reason) {
        internalConnectedTo(participant); // for the current participant only
    }

    public void disconnectedParticipantInternal(long ts, CDRParticipant participant, SegmentEvent reason) {
        internalDisconnectedFrom(participant);
    }

    /**
     * Override this to fill partValue and post with session
     */
    protected void onClose(long ts) {
        // A campaign still unset (0) at close time is taken from the session.
        if (campaignId == 0) {
            campaignId = session.getCampaignId();
        }

        // The media type id is narrowed to a byte; a null media type is stored as 0.
        partValue.setMediaType(mediaType != null ? (byte) mediaType.getId() : (byte) 0);

        // Voicemail linkage is posted as its own record, already closed, beside the participant
        // value.
        if (this.voicemailId != null) {
            CDRParticipantVmsDBValue vms = new CDRParticipantVmsDBValue(this.getId(), voicemailId);
            vms.close();
            post(vms);
        }
    }

    /**
     * Runs once: closed is set before onClose, so repeated or re-entrant calls do nothing. The
     * timestamp passes through CDRUtil.fillTimeStamp, and the session is notified only after
     * onClose has filled partValue.
     */
    protected void closed(long ts) {
        if (!closed) {
            closed = true;
            onClose(CDRUtil.fillTimeStamp(ts));
            session.participantClosed(this);
        }
    }

    /**
     * Applies only when both parties are PSTN participants; both then get the same third-party
     * talk start time.
     */
    public void updateThirdPartyTalkTimeOnTransfer(long ts, CDRParticipant partThatSentTransfer,
            CDRParticipant transferredTo) {
        if (transferredTo instanceof PSTNParticipantImpl
                && partThatSentTransfer instanceof PSTNParticipantImpl) {
            PSTNParticipantImpl implTo = (PSTNParticipantImpl) transferredTo;
            PSTNParticipantImpl implFrom = (PSTNParticipantImpl) partThatSentTransfer;

            implTo.setThirdPartyTalkStart(ts);
            implFrom.setThirdPartyTalkStart(ts);
        }
    }

    @Override
    public long getCampaignId() {
        return campaignId;
    }

    @Override
    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Copies the other participant's campaign only while this one has none (0).
     */
    public void pullCampaignIdFrom(CDRParticipantImpl part) {
        if (campaignId == 0) {
            campaignId = part.getCampaignId();
        }
    }

    SessionSegment findSegment(CDRParticipant p) {
        return segments.get(p);
    }

    /**
     * ts is unused. A removed segment stays reachable in closedSegmentsMap under the other party.
     */
    SessionSegment removeSegment(CDRParticipant p, long ts) {
        SessionSegment removed = segments.remove(p);
        if (removed != null)
            closedSegmentsMap.put(removed.getOther(this), removed);
        return removed;
    }

    void addSegment(CDRParticipant p, SessionSegment s) {
        segments.put(p, s);
    }

    @Override
    public void connectedParticipant(long timeStamp, CDRParticipant participant,
            SegmentEvent reason) {
        // When an IVR leg is connecting to the call it was created to process, the segment is
        // back-dated to the IVR's creation time.
        if (participant instanceof IVRParticipantImpl) {
            IVRParticipantImpl ivr = (IVRParticipantImpl) participant;
            if (ivr.callToProcess == this)
                timeStamp = ivr.createTime;
        }
        // The session may replace the reason before either side is linked. The participant must be
        // a CDRParticipantImpl, or the cast throws ClassCastException.
        reason = session.autoStartEvent(reason, this, (CDRParticipantImpl) participant);

        // Both sides are linked before the session records the segment, so session code already
        // sees the connection.
        connectedParticipantInternal(timeStamp, participant, reason);
        ((CDRParticipantImpl) participant).connectedParticipantInternal(timeStamp, this, reason);
        session.segmentCreated(timeStamp, this, participant, reason);
    }

    @Override
    public void disconnectedParticipant(long timeStamp, CDRParticipant participant,
            SegmentEvent reason) {
        // Mirrors connectedParticipant: the reason may be replaced, both sides are unlinked, and
        // then the session closes the segment.
        reason = session.autoEndEvent(reason, this, (CDRParticipantImpl) participant);

        disconnectedParticipantInternal(timeStamp, participant, reason);
        ((CDRParticipantImpl) participant).disconnectedParticipantInternal(timeStamp, this, reason);
        session.segmentClosed(timeStamp, this, participant, reason);
    }

    /**
     * Checks the segment map, not connectedParticipants, so the two views can disagree.
     */
    public boolean isConnectedTo(CDRParticipantImpl p) {
        return findSegment(p) != null;
    }

    @Override
    public void segmentEvent(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
        session.segmentEvent(timeStamp, this, participant, reason);
    }

    public void setFlags(long flagsToSet, long flagsToUnset) {
        // Unset is applied before set, so a bit named in both ends up set. Example: flags 0110,
        // set 0001, unset 0100 gives (0110 & 1011) | 0001 = 0011.
        flags = flags & ~flagsToUnset | flagsToSet;
        if (partValue != null) {
            partValue.setFlags(flags);
        }
    }

    @Override
    public void setFlag(int flagBitNumber, boolean set) {
        if (set)
            setFlag(flagBitNumber);
        else
            unsetFlag(flagBitNumber);
    }

    public void setFlag(int flagBitIndex) {
        // Java masks a long shift count to its low six bits, so index 64 addresses bit 0.
        setFlags(1L << flagBitIndex, 0);
    }


    public boolean getFlag(int flagBitIndex) {
        return (((1L << flagBitIndex) & flags) != 0);
    }

    public void unsetFlag(int flagBitIndex) {
        setFlags(0, 1L << flagBitIndex);
    }

    public void setVoicemailId(long vmsId) {
        this.voicemailId = vmsId;
    }

    /**
     * Recording a destination also resets destinationACD; the transfer start time passes through
     * CDRUtil.fillTimeStamp.
     */
    @Override
    public void startConsult(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo,
            boolean isConference) {
        setTransferDestination(transferTo);
        lastTransferObject = (CDRParticipantImpl) transferWhat;
        transferStartTs = CDRUtil.fillTimeStamp(timestamp);
        this.isConference = isConference;
    }

    @Override
    public void connectedConsult(long timestamp, CDRParticipant transferWhat,
            CDRParticipant transferTo) {
    }

    @Override
    public void completeTransfer(long timestamp, CDRParticipant transferWhat,
            CDRParticipant transferTo) {
        // Clearing the destination also runs any deferred segment closures.
        setTransferDestination(null);
    }

    @Override
    public void endConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo,
            boolean farEndDisconnected, boolean isConference) {
        setTransferDestination(null);
        this.isConference = false;
    }

    @Override
    public void toggleConsult(long timestamp, WarmTransferState consultState,
            CDRParticipant connectedLeg, CDRParticipant holdLeg) {
    }

    /**
     * Calling this again before unpausing overwrites the start, and the earlier pause time is
     * lost.
     */
    protected void pauseConsult(long timestamp) {
        consultPauseStart = timestamp;
    }

    /**
     * Example: a pause started at 1000 and ended at 1500 adds 500 to the duration. Without a
     * running pause this does nothing.
     */
    protected void unpauseConsult(long timestamp) {
        if (consultPauseStart != 0) {
            consultPauseDuration += (timestamp - consultPauseStart);
            consultPauseStart = 0;
        }
    }

    @Override
    public void startBlindTransfer(long timestamp, CDRParticipant transferWhat,
            CallLegAddress transferTo, int timeout) {
        setTransferDestination(transferTo);
        lastTransferObject = (CDRParticipantImpl) transferWhat;
        transferStartTs = CDRUtil.fillTimeStamp(timestamp);

        // For a PSTN call sent to a campaign, the agent id is reset to 0. When the call is sent to
        // a network address, it is marked as handed to a third party.
        if (transferWhat instanceof PSTNParticipantImpl
                && getTransferDestination() != null
                && getTransferDestination().getType() == CallLegAddressType.CAMPAIGN) {
            PSTNParticipantImpl transferWhatImpl = (PSTNParticipantImpl) transferWhat;
            transferWhatImpl.setAgentId(0);
        }

        if (transferWhat instanceof PSTNParticipantImpl
                && getTransferDestination() != null
                && getTransferDestination().getType() == CallLegAddressType.NETWORK) {
            PSTNParticipantImpl transferWhatImpl = (PSTNParticipantImpl) transferWhat;
            transferWhatImpl.onTransferredToThirdParty(timestamp);
        }
    }

    @Override
    public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat,
            CDRParticipant transferTo, TransferResult transferResult) {

        // Applies when the agent being transferred last transferred a PSTN call, has a campaign,
        // and reaches another agent through this participant's SKILL destination. The PSTN call's
        // agent is then reset, and the warm campaign transfer is recorded with the receiving
        // agent's skill and the sending agent's id.
        if (transferWhat instanceof AgentParticipantImpl
                && ((AgentParticipantImpl) transferWhat)
                        .getLastTransferObject() instanceof PSTNParticipantImpl
                && transferWhat.getCampaignId() != 0
                && transferTo instanceof AgentParticipantImpl && getTransferDestination() != null
                && getTransferDestination().getType() == CallLegAddressType.SKILL) {
            PSTNParticipantImpl transferToImpl = (PSTNParticipantImpl) ((AgentParticipantImpl) transferWhat)
                    .getLastTransferObject();
            transferToImpl.setAgentId(0);
            transferToImpl.onWarmCampaignTransferConnected(timestamp,
                    ((AgentParticipantImpl) transferTo).getSkillId(), transferWhat.getId());
        }

        // Cleared only after the check above, because that check reads the destination.
        setTransferDestination(null);
    }

    @Override
    public void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat,
            TransferResult transferResult) {
        setTransferDestination(null);
    }

    // Clearing the destination also closes segments whose closure was deferred until the transfer ended.
    private void setTransferDestination(CallLegAddress newDestination) {
        transferDestination = newDestination;
        destinationACD = null;
        if (newDestination == null) {
            transferStartTs = 0;
            for (SegmentDeferredClosure sdc : deferredSegments) {
                sdc.close();
            }
            deferredSegments.clear();
        }
    }

    protected CallLegAddress getTransferDestination() {
        return transferDestination;
    }

    protected boolean isTransferInProgress() {
        return transferDestination != null;
    }

    protected CDRParticipant getLastTransferObject() {
        return lastTransferObject;
    }

    /**
     * Holds what a delayed segmentClosed call needs; close reports the segment's first and second
     * participants to the session.
     */
    private class SegmentDeferredClosure {
        private SessionSegment segmentToClose;
        private long ts;
        private SegmentEvent reason;

        SegmentDeferredClosure(SessionSegment seg, long ts, SegmentEvent reason) {
            segmentToClose = seg;
            this.ts = ts;
            this.reason = reason;
        }

        public void close() {
            session.segmentClosed(ts, segmentToClose.getFirst(), segmentToClose.getSecond(), reason);
        }
    }

    /**
     * Nothing is closed here; the segment is closed only when the transfer destination is next
     * cleared.
     */
    protected void closeSegmentAfterTransfer(SessionSegment s, long ts, SegmentEvent reason) {
        deferredSegments.add(new SegmentDeferredClosure(s, ts, reason));
    }

    /**
     * The base class rejects this with UnsupportedOperationException.
     */
    public void setRtpAddress(InetSocketAddress rtpAddress) {
        throw new UnsupportedOperationException();
    }

    /**
     * The base class rejects this with UnsupportedOperationException.
     */
    public void setSipCallId(String sipCallId) {
        throw new UnsupportedOperationException();
    }

    /**
     * No-op in the base class; the session stays unchanged.
     */
    @Override
    public void overrideCdrSession(CDRSession cdrSession) {
    }

    /**
     * No-op in the base class.
     */
    public void updateStatistics() {
    }
}
