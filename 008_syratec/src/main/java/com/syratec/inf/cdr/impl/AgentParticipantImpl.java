/*
 * Records one agent leg of a call-detail session and turns it into stored records and statistics.
 * Events such as ringing, answer, connect, queue exit, hold, park, video, consult, transfer and
 * preview suspend or resume arrive as method calls. They update timestamps, counters and flag bits
 * on this object. disconnected closes any open timers and talk and sets result flags. onClose then
 * computes ring, talk and after-call-work durations, builds and posts the participant, agent and
 * preview DB values, and triggers statistics, which updateStatistics sends at most once and only
 * after close. callToProcess, the channel leg this agent handles, is the shared link used for
 * queue exit, hold/park audit and skill-transfer tracking.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.inf.cdr.db.AgentParticipantDBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.db.PreviewDataDBValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.inf.cdr.interfaces.WarmTransferState;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.stats.CallProps;

import java.util.ArrayList;

public class AgentParticipantImpl extends ChannelParticipantImpl implements AgentParticipant {

    /**
     * The agent leg that suspended this preview. It is set in suspended and cleared in
     * handlePreviewResume, and its call type decides whether the interruption counts as voicemail
     * or as a call.
     */
    protected AgentParticipantImpl previewInterruptParticipant = null;
    /**
     * Start of the currently open preview section; 0 means no section is open. The constructor and
     * resumed open it, while handlePreviewStop closes it. Setting flag 6 on a preview leg drops it
     * without adding anything to previewTime.
     */
    protected long previewStart = 0;
    protected long previewTime = 0; // accumulated preview duration

    // interruption in preview characteristics
    protected long previewInterruptStart = 0;

    /**
     * Totals and counts of preview interruptions, split by whether the interrupting leg was
     * voicemail processing. Only handlePreviewResume adds to them.
     */
    protected long previewInterruptVMDuration = 0;
    protected long previewInterruptCallDuration = 0;
    protected int  previewInterruptVMCount = 0;
    protected int  previewInterruptCallCount = 0;

    // On hold timer
    protected long myStartOnHoldTime = 0;
    /**
     * Sum of positive hold intervals. It is subtracted in calculateTalkDuration and added back
     * into CallProps.talkDuration.
     */
    protected long myTotalHoldTime = 0;
    /**
     * Incremented on every takeCallOffHold that finds an open hold, even when the measured
     * interval is zero or negative.
     */
    protected int myTotalHoldCount = 0;
    // Park timer
    protected long myStartOnParkTime = 0;
    /**
     * Park counterparts of the hold totals, kept the same way by takeCallOffPark.
     */
    protected long myTotalParkTime = 0;
    protected int myTotalParkCount = 0;
    // Video timer
    protected long myStartVideoTime = 0;
    
    /**
     * End of after-call work. completeTransfer and completeBlindTransfer set it for PSTN-to-PSTN
     * transfers outside a conference. Otherwise onClose fills it from the disposition or survey
     * time.
     */
    private long acwEndTime = 0;
    /**
     * Both are computed in disconnectedParticipant before the superclass changes
     * connectedParticipants, and are read later in disconnected to decide flag 24 for conference
     * legs.
     */
    private boolean firstDisconnected;
    private boolean firstDisconnectedExactly;


    /**
     * Created lazily in onClose. For voicemail processing it is posted again with a new end time
     * on each repeated disconnect.
     */
    protected AgentParticipantDBValue value;
    protected PreviewDataDBValue previewValue;
    protected long userId;
    protected Long skillId;
    /**
     * Stays 0 until the first answer, which makes answeredInternal run its full path only once.
     * onClose replaces a 0 with disconnectTime, so an unanswered leg gets ring duration
     * disconnectTime minus startRingTime.
     */
    protected long connectTime = 0;
    boolean answered = false;
    /**
     * First ring time. ringingStarted ignores later rings, and answeredInternal backfills it with
     * createTime if no ring was seen.
     */
    protected long startRingTime = 0;
    /**
     * Originating legs are answered by their first PSTN connection rather than by answered(). They
     * get no ring duration, and their queue time may be forced to zero.
     */
    protected boolean originating = false;

    // after-call work duration
    long acwDuration = 0;
    /**
     * Destination segment found in connectedConsult. It is passed to the destination's
     * setEndConsultTime and reset by endConsult and completeTransfer.
     */
    private CDRSessionImpl.SessionSegment consultSegment = null;
    /**
     * Receives the voicemail segment result in handleVoiceMailSegment. It is set only through
     * setACDParticipant.
     */
    private ACDParticipantImpl acdImpl = null;
    /**
     * Stands in for the transfer destination when a skill transfer ends with no destination leg,
     * and inherits this leg's callToProcess at that point.
     */
    private ACDParticipantImpl transferAcdImpl;
    /**
     * Last call reported by callEnteredThisAgentQueue; onClose passes it to audit event 27.
     */
    private ChannelParticipantImpl personalCall;
    /**
     * Guard that keeps updateStatistics from sending agent and campaign statistics more than once.
     */
    private boolean statisticsSent = false;
    /**
     * The channel leg this agent handles. It is chosen from the first ring caller, the first
     * connected channel leg, or an unanswered caller at answer time, and a PSTN leg replaces a
     * non-PSTN one.
     */
    ChannelParticipantImpl callToProcess;

    /**
     * Set by startConsult only when no consult is open, and cleared by endConsult.
     * enteredSkillQueue reads them to tell a warm campaign transfer from a blind conference.
     */
    CDRParticipant currentConsultTransferWhat;
    CallLegAddress currentConsultTransferTo;
    /**
     * Set at the start of the first disconnected call and never reset, so any later call takes the
     * repeated-disconnect branch even before disconnectTime is filled.
     */
    private boolean isDisconnectionInProgress;

    /**
     * Pause state of the current consult. startConsult resets it, and toggleConsult changes it
     * only on real transitions.
     */
    boolean consultPaused;
    long consultPausedTimestamp;

    /**
     * Compared in onClose with a strict greater-than against previewTime.
     */
    static final long MIN_PREVIEW_TIME = 100L;
    // minimum after call work duration that is saved
    public static final int MIN_ACW_DURATION = 500;

    /**
     * Preview legs open their first preview section at createTime. A voicemail-recording leg gets
     * flag 9, which stops onClose from logging audit event 27 and stops updateAgentStatistics from
     * sending.
     */
    AgentParticipantImpl(CDRSessionImpl session, AgentParticipantParams params) {
        super(session, params);
        callType = params.getCallType();
        userId = params.getUserId();
        skillId = params.getSkillId();
        originating = params.isOriginating();
        if(callType == CallType.PREVIEW) {
            previewStart = createTime;
        }
        if(params.isVoicemailRecording()) {
            setFlag(9);
        }
    }

    /**
     * Leaves the session, call type and identifiers unset.
     */
    public AgentParticipantImpl() {
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    @Override
    public String toString() {
        return "AgentParticipantImpl [type=" + type + ", id=" + id + ", createTime=" + formatTime(createTime)
                + ", flags=" + flags + ", campaignId=" + campaignId + ", disconnectTime="
                + formatTime(disconnectTime) + ", closed=" + closed + ", userId=" + userId + ", callType=" + callType
                + ", connectTime=" + formatTime(connectTime) + ", originating=" + originating + ", skillId=" + skillId
                + "]";
    }

    @Override
    public Long getSkillId() {
        return skillId;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    /**
     * After the superclass runs, an originating leg with no connect time treats its first PSTN
     * connection as the answer, because answered() ignores originating legs. callToProcess takes
     * the first connected channel leg and is replaced once by a PSTN leg. After that no later leg
     * replaces it.
     */
    @Override
    public void connectedParticipantInternal(long ts, CDRParticipant participant, SegmentEvent reason) {
        super.connectedParticipantInternal(ts, participant, reason);
        if(originating && connectTime == 0 && participant instanceof PSTNParticipantImpl) {
            answeredInternal(ts, participant);
        }

        if (callToProcess == null) {
            if (participant instanceof ChannelParticipantImpl) {
                callToProcess = (ChannelParticipantImpl) participant;
            }
        } else if (!(callToProcess instanceof PSTNParticipantImpl) && participant instanceof PSTNParticipantImpl) {
            callToProcess = (ChannelParticipantImpl) participant; // PSTN call is preferred for statistics
        }
    }

    /**
     * Sets flag 16 on every call. On a repeat, the only other effect is giving a PSTN caller this
     * agent's id during voicemail processing. On the first call it records connectTime, backfills
     * the ring start, marks the caller answered, and moves a PSTN caller that is callToProcess out
     * of the agent queue. When a skill is set, it marks the session's last ACD for that skill with
     * flag 12 and this leg with flag 37.
     */
    public void answeredInternal(long timeStamp, CDRParticipant caller) {
        this.setFlag(16);

        if(connectTime != 0) {
            log.debug("AgentParticipant.answered() "+this+" has already answered call "+caller);
            if (callType.isVoicemailProcessing() && caller instanceof PSTNParticipantImpl) {
                ((PSTNParticipantImpl)caller).setAgentId(this.userId);
            }
            return;
        }

        this.connectTime = CDRUtil.fillTimeStamp(timeStamp);
        // With no ringingStarted seen, ringing is taken to start at creation. For example,
        // createTime 1000 and connectTime 4000 give a ring duration of 3000 in onClose.
        if (startRingTime == 0) {
            startRingTime = createTime;
            if (caller != null) {
                // The caller becomes callToProcess only if none is chosen yet and the caller is
                // not yet answered.
                if (callToProcess == null && caller instanceof ChannelParticipantImpl) {
                    ChannelParticipantImpl cp = (ChannelParticipantImpl) caller;
                    if (!cp.isAnswered()) {
                        callToProcess = cp;
                    }
                }
            }
        }
        if(caller instanceof ChannelParticipantImpl) {
            ((ChannelParticipantImpl)caller).answeredByAgent(connectTime);
        }
        answered = true;
        if(caller != null) {
            caller.setFlag(16, true);
        }
        if(caller instanceof PSTNParticipantImpl) {
            PSTNParticipantImpl pstn = (PSTNParticipantImpl)caller;
            pstn.setAgentId(this.userId);
            if(callToProcess == caller) {
                callToProcess.leftAgentQueue(connectTime, this, SegmentEvent.ANSWERED);
            }
        }

        if (skillId != null) {
            ACDParticipantImpl p = session.findLastACDBySkill(skillId);
            if (p != null) {
                p.setFlag(12);
            } else {
                log.debug("Can't find ACD participant after transfer to skill " + skillId);
            }
            setFlag(37, true);
        }

    }

    @Override
    public void answered(long timeStamp, CDRParticipant caller) {
        if (originating) {
            // Answered() event from originated calls is ignored
            return;
        }
        answeredInternal(timeStamp, caller);
    }

    @Override
    public void connectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
        super.connectedParticipant(timeStamp, participant, reason);
        if (participant instanceof PSTNParticipantImpl
                && (((PSTNParticipantImpl)participant).callType == CallType.QUEUE_CALLBACK
                || (((PSTNParticipantImpl)participant).callType == CallType.MANUAL
                && (callType == CallType.INBOUND_VM || callType == CallType.OUTBOUND_VM)))) {
            ((PSTNParticipantImpl)participant).skillTransferTracker.
                    qcbOrVmPSTNConnected(timeStamp, id);
        }
    }

    @Override
    public void disconnectedParticipant(long timeStamp, CDRParticipant participant, SegmentEvent reason) {

        firstDisconnectedExactly = totalConferenceTime != 0 && connectedParticipants.size() <= 1;
        firstDisconnected = startConferenceTime != 0 && connectedParticipants.size() > 1;

        super.disconnectedParticipant(timeStamp, participant, reason);
    }

    @Override
    public void disconnected(long disconnectTimeStamp, boolean farEndDisconnected) {
        if(disconnectTime != 0 || isDisconnectionInProgress) {
            // A repeated disconnect writes nothing for other call types, and it also writes
            // nothing when doNotSave is set or no value exists yet.
            if(!doNotSave && callType.isVoicemailProcessing() && this.value != null){
                // voicemail processing is written to DB on repeated disconnect: set end time and save it
                this.value.setEndTime(disconnectTimeStamp);
                post(this.value);
            }
            log.debug("AgentParticipantImpl.disconnected: Participant "+this+" is already disconnected!");
        } else {
            log.debug("AgentParticipantImpl.disconnected: "+this);
            isDisconnectionInProgress = true;

            // Open hold and park intervals are closed at the disconnect time so their durations
            // are counted. Either one still open, or flag 21 on the handled call, sets flag 21
            // here. If the handled call is still queued to this agent, it leaves the queue with
            // cause DISCONNECTED.
            if (callToProcess != null) {
                if (isInQueue()) {
                    callToProcess.leftAgentQueue(CDRUtil.fillTimeStamp(disconnectTimeStamp), this, SegmentEvent.DISCONNECTED);
                }
                if (callToProcess.getFlag(21)) {
                    setFlag(21, true);
                }
                if (myStartOnHoldTime != 0) {
                    takeCallOffHold(disconnectTimeStamp, callToProcess);
                    setFlag(21, true);
                }
                if (myStartOnParkTime != 0) {
                    takeCallOffPark(disconnectTimeStamp, callToProcess);
                    setFlag(21, true);
                }
                if (myStartVideoTime != 0) {
                    stopVideo(disconnectTimeStamp, callToProcess);
                }
            }

            endTalk(disconnectTimeStamp);
            // Flag 22 marks a leg ended from this side before any answer. Voicemail processing and
            // flag 6 legs are excluded.
            if(!farEndDisconnected
                    && !answered
                    && !callType.isVoicemailProcessing()
                    && !getFlag(6)) {
                setFlag(22, true);
            }

            handleVoiceMailSegment(disconnectTimeStamp);
            // Without a conference, flag 24 needs an answered call ended from this side. In a
            // conference it needs the snapshots taken in disconnectedParticipant. Either the
            // last-but-one leg left, or this side ended while several legs were still connected.
            if(startConferenceTime == 0 && totalConferenceTime == 0) {
                if(callToProcess != null && answered && (!farEndDisconnected)) {
                    setFlag(24);
                }
            }
            else {
                //simple check for 1st leg disconnection
                if(firstDisconnectedExactly || (!farEndDisconnected && firstDisconnected)) {
                    setFlag(24);
                }
            }

            ArrayList<ACDParticipantImpl> connectedACDs = new ArrayList<>();
            for (CDRParticipant p : connectedParticipants) {
                if (p instanceof ACDParticipantImpl) {
                    connectedACDs.add((ACDParticipantImpl) p);
                }
            }
            // Only after the superclass has filled disconnectTime can the session close all
            // disconnected participants, which it does when no disposition call is expected.
            super.disconnected(disconnectTimeStamp, farEndDisconnected);
            if(session.noSetDispositionCallExpected(answered)) {
                session.closeDisconnectedParticipants(disconnectTime, false);
            }
        }
    }

    /**
     * Sends a voicemail-processing leg's result to its ACD participant. ANSWERED takes precedence
     * over REJECTED (flag 22), and RNA is used when neither applies.
     */
    private void handleVoiceMailSegment(long disconnectTimeStamp) {
        if(callType.isVoicemailProcessing()) {
            SegmentEvent segmentResult = null;
            if(answered) {
                segmentResult = SegmentEvent.ANSWERED;
            } else if(getFlag(22)) {
                segmentResult = SegmentEvent.REJECTED;
            } else {
                segmentResult = SegmentEvent.RNA;
            }
            if (acdImpl != null) {
                acdImpl.disconnectedParticipant(disconnectTimeStamp, this, segmentResult);
            } else {
                log.error("ACDParticipantImpl is null!");
            }
        }
    }

    @Override
    public void leftAgentQueue(long timeStamp, AgentParticipant otherLeg, SegmentEvent cause) {
        super.leftAgentQueue(timeStamp, otherLeg, cause);
        AgentParticipantImpl agent = otherLeg != null ? (AgentParticipantImpl) otherLeg : null;

        if (cause != null) {
            switch (cause) {
                case ANSWERED:
                    if (connectTime == 0) {
                        this.answeredInternal(CDRUtil.fillTimeStamp(timeStamp), otherLeg);
                    }
                    break;

                case RING_TIMEOUT:
                    if (agent != null) {
                        agent.setFlag(0);
                    }
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    public void setFlag(int flagBitNumber, boolean set) {
        super.setFlag(flagBitNumber, set);
        if (flagBitNumber == 44 && callToProcess instanceof PSTNParticipantImpl) {
            callToProcess.setFlag(flagBitNumber, set);
        }
        if (set && callType == CallType.PREVIEW) {
            switch (flagBitNumber) {
                case 6:
                    // preview timing is no longer tracked
                    previewStart = 0;
                    break;
            }
        }
    }

    /**
     * Only remembers the call, for the audit event that onClose logs.
     */
    public void callEnteredThisAgentQueue(long timeStamp, ChannelParticipantImpl call) {
        personalCall = call;
    }

    /**
     * ANSWERED answers this leg and returns without disconnecting. DISCONNECTED sets flag 1 and
     * returns if talk has started. Other causes set their flag and fall through to disconnect the
     * leg, which counts as far-end disconnected only for DISCONNECTED.
     */
    public void callLeftThisAgentQueue(long timeStamp, ChannelParticipantImpl call,
            SegmentEvent cause) {
        if (cause != null) {
            switch (cause) {
                case ANSWERED:
                    if (connectTime == 0) {
                        this.answeredInternal(CDRUtil.fillTimeStamp(timeStamp), call);
                    }
                    return;

                case RING_TIMEOUT:
                    setFlag(0);
                    break;

                case REJECTED:
                    setFlag(22);
                    break;

                case DISCONNECTED:
                    setFlag(1);
                    if(startTalkTimestamp != 0) {
                        // talk already started: do not disconnect Agent Participant here
                        return;
                    }
                    break;

                default:
                    break;
            }
        }
        if (disconnectTime == 0) {
            disconnected(timeStamp, (cause==SegmentEvent.DISCONNECTED));
        }
    }

    /**
     * Builds the statistics record from the closed leg. For example, with createTime 1000,
     * connectTime 4000, disconnectTime 64000, calculateTalkDuration 50000, consult 3000, hold
     * 2000, park 0 and acw 10000, the values before validateAndRoundDuration are: call 63000, talk
     * 55000, session 65000, queue 3000 and wrap 10000.
     */
    protected CallProps makeCallProps() {
        CallProps cp = new CallProps();
        cp.sessionId = session.getId();
        cp.userId = userId;
        cp.campaignId = campaignId;
        cp.createTime = this.createTime;
        cp.endTime = this.disconnectTime;
        cp.callDuration = validateAndRoundDuration(disconnectTime - createTime);
        // Consult, park and hold time are removed in calculateTalkDuration and added back here, so
        // the reported talk duration includes them.
        cp.talkDuration = validateAndRoundDuration(calculateTalkDuration() + this.getTotalConsultDuration() + this.myTotalParkTime + this.myTotalHoldTime);
        cp.sessionDuration = validateAndRoundDuration(cp.talkDuration + acwDuration);
        // Originating legs of zero-queue-time call types report no queue time, and preview calls
        // are set to zero below as well.
        if (this.isOriginating() && this.getCallType().isZeroQueueTimeCallType()) {
            cp.timeInQueue = 0;
        } else {
            cp.timeInQueue = validateAndRoundDuration(connectTime - createTime);
        }
        cp.wrapDuration = validateAndRoundDuration(acwDuration);

        cp.isPreviewCall = (callType == CallType.PREVIEW);

        if(callType.isVoicemailProcessing() && cp.talkDuration == 0) {
            // voicemail processing without talk has no session duration
            cp.sessionDuration = 0;
        }
        cp.answeredByAgent = this.getFlag(16);
        // Abandoned when either flag 1 (caller left during the agent queue) or flag 0 (ring
        // timeout) is set.
        cp.abandoned = this.getFlag(1) || this.getFlag(0);

        cp.skippedInPreview = false;
        cp.waitDuration = 0;
        if (cp.isPreviewCall) {
            cp.skippedInPreview = this.isSkippedInPreview();
            cp.previewDuration = this.previewTime;
            cp.timeInQueue = 0;
        }
        cp.timeOnHold = this.myTotalHoldTime;
        CDRParticipant p = this.session.getMainParticipant();
        if (p instanceof PSTNParticipantImpl) {
            PSTNParticipantImpl pstn = (PSTNParticipantImpl) p;
            cp.amount = pstn.getAmount() + pstn.getIvrAmount();
        }

        // Only the leg that set the session disposition reports its id; other legs send null.
        boolean isDispositionedByMe = session.dispositionParticipant != null
                && session.dispositionParticipant.getId() == this.getId();
        cp.dispositionId = isDispositionedByMe ? Long.valueOf(session.dispositionId) : null;
        cp.noPartyContactFlag = session.getNoPartyContactFlag(session.dispositionId);

        cp.skillId = this.skillId;
        cp.destUserId = null;
        cp.callType = this.callType.getReportingLegacyTypeId();
        cp.totalHoldTime = this.validateAndRoundDuration(this.myTotalHoldTime);

        cp.voicemailProcessingReturnedCall = this.callType.isVoicemailProcessing()
                && this.getFlag(11);

        return cp;
    }

    /**
     * updates StatsManager from session parameters for agent statistics
     */
    protected void updateAgentStatistics() {
        if (getFlag(6)) {
            return;
        }
        boolean ignoreForGeneralStatistics = false;
        if (!originating
                && !answered) {
            // non-answered non-outbound calls are ignored unless abandoned, RNA or rejected
            if (!getFlag(1)
                    && !getFlag(0)
                    && !this.getFlag(22)) {
                return;
            }
            ignoreForGeneralStatistics = true;
        }

        if (callType == CallType.QUEUE_CALLBACK && getFlag(22)) {
            // rejected QCB does not go into statistics
            return;
        }

        StatsManager sm = getLogger().getStatsManager();
        if (sm == null) {
            return;
        }

        // voicemail processing that was not answered is not counted
        if(this.callType.isVoicemailProcessing() && !getFlag(16)) {
            return;
        }

        CallProps cp = makeCallProps();
        cp.ignoreForGeneralStatistics = ignoreForGeneralStatistics;

        if(log.isDebugEnabled()) {
            log.debug("AgentParticipantImpl:updateAgentStatistics() : "+cp);
        }
        if (!getFlag(9)) {
            sm.onAgentCallHandled(cp);
        }
    }

    /**
     * updates StatsManager from session parameters for campaign statistics
     */
    protected void updateCampaignStatistics() {
        StatsManager sm = getLogger().getStatsManager();
        if (sm == null) {
            return;
        }

        // voicemail processing that was not answered is not counted
        if(this.callType.isVoicemailProcessing() && !getFlag(16)) {
            return;
        }

        if (callType == CallType.QUEUE_CALLBACK && getFlag(22)) {
            // rejected QCB does not go into campaign statistics
            return;
        }

        if(session.getMainParticipant() != this && !callType.isVoicemailProcessing()) {
            // only the main participant is accounted in campaign statistics
            return;
        }

        CallProps cp = makeCallProps();

        if(cp.voicemailProcessingReturnedCall) {
            return;
        }

        if(log.isDebugEnabled()) {
            log.debug("AgentParticipantImpl:updateCampaignStatistics() : "+cp);
        }

        sm.onCampaignCallHandled(cp);
    }

    /**
     * Sets flag 25 when the transfer destination is a skill equal to this leg's own skillId,
     * compared with Long.equals.
     */
    private void checkSameACDTransfer() {
        if((skillId != null) && this.getTransferDestination() != null
                && (this.getTransferDestination().getType() == CallLegAddressType.SKILL)
                && this.getTransferDestination().getSkillAddress().getSkillID().equals(skillId)) {
            log.debug("Agent has transferred call to the same ACD");
            this.setFlag(25);
        }
    }

    @Override
    public void startConsult (long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, boolean isConference){
        long ts = CDRUtil.fillTimeStamp(timestamp);
        this.consultPaused = false;
        this.consultPausedTimestamp = 0;
        if (transferTo.getType() == CallLegAddressType.SKILL && transferTo.getSkillAddress().getSkillID() != null
            && transferWhat instanceof PSTNParticipantImpl) {

            ((PSTNParticipantImpl) transferWhat).onWarmSkillTransferStart(ts, transferTo.getSkillAddress().getSkillID());
        } else if (transferTo.getType() == CallLegAddressType.CAMPAIGN && transferTo.getCampaignAddress().getCampaignID() != null
                && transferWhat instanceof PSTNParticipantImpl){
            ((PSTNParticipantImpl) transferWhat).onWarmCampaignTransferStart(ts);
        }

        if (startConsultTime != 0) {
            log.warn("startConsult() is called again w/o finishedConsult()");
        } else {
            currentConsultTransferWhat = transferWhat;
            currentConsultTransferTo = transferTo;
            setStartConsultTime(ts);
            if(transferWhat instanceof ChannelParticipant) {
                ((ChannelParticipantImpl)transferWhat).setStartConsultTime(ts);
            }
        }
        super.startConsult(timestamp, transferWhat, transferTo, isConference);
    }

    @Override
    public void connectedConsult (long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo){
        long ts = CDRUtil.fillTimeStamp(timestamp);
        setFlag(31);
        transferTo.setFlag(30, true);
        if(transferTo instanceof ChannelParticipant) {
            ((ChannelParticipantImpl)transferTo).setStartConsultTime(timestamp);
        }
        super.connectedConsult(ts, transferWhat, transferTo);
        // The destination's segment is looked up after the superclass has handled the connection.
        // It is kept for endConsult or completeTransfer to close the destination's consult time.
        consultSegment = findSegment(transferTo);
        if (transferWhat instanceof PSTNParticipantImpl && transferTo instanceof CDRParticipantImpl) {
            ((PSTNParticipantImpl) transferWhat).onWarmSkillTransferConnected(ts, (CDRParticipantImpl) transferTo);
        }
    }

    @Override
    public void endConsult (long timestamp,CDRParticipant transferWhat, CDRParticipant transferTo,
            boolean farEndDisconnected, boolean isConference){
        long ts = CDRUtil.fillTimeStamp(timestamp);
        boolean isSkillTransfer = this.getTransferDestination() != null
                && this.getTransferDestination().getType() == CallLegAddressType.SKILL;

        long startConsultTs = startConsultTime;
        if (startConsultTime == 0) {
            log.warn("endConsult() is called w/o startConsult()");
        } else {
            if(transferTo instanceof ChannelParticipant) {
                ChannelParticipantImpl ch = ((ChannelParticipantImpl) transferTo);
                ch.setEndConsultTime(ts, consultSegment);
                if (ch instanceof PSTNParticipantImpl) {
                    // A PSTN consult destination is retyped THIRDPARTY_CONSULT when the consult
                    // ends.
                    ch.setCallType(CallType.THIRDPARTY_CONSULT);
                }
            }
            if (transferWhat instanceof ChannelParticipantImpl) {
                ((ChannelParticipantImpl) transferWhat).setEndConsultTime(ts, this);
            }
            setEndConsultTime(ts);
        }
        consultSegment = null;
        super.endConsult(timestamp, transferWhat, transferTo, farEndDisconnected, isConference);
        // A skill transfer that ends with no destination leg reports the transfer's ACD
        // participant to the tracker instead, and that ACD takes over callToProcess.
        if (transferTo == null && startConsultTs != 0 && isSkillTransfer) {
            // no destination leg: use the ACD participant of the skill transfer
            if(transferAcdImpl != null) {
                transferTo = transferAcdImpl;
                transferAcdImpl.callToProcess = this.callToProcess;
            }
        }
        // The PSTN tracker gets true as its fourth argument here, where completeTransfer passes
        // false.
        if (transferWhat instanceof PSTNParticipantImpl && transferTo instanceof CDRParticipantImpl) {
            ((PSTNParticipantImpl) transferWhat).onWarmSkillTransferCompleted(ts, (CDRParticipantImpl) transferTo, id, true, isConference);
        }
        currentConsultTransferWhat = null;
        currentConsultTransferTo = null;
    }

    @Override
    public void toggleConsult(long timestamp, WarmTransferState consultState,
            CDRParticipant connectedLeg, CDRParticipant holdLeg) {
        super.toggleConsult(timestamp, consultState, connectedLeg, holdLeg);
        if (consultState == WarmTransferState.TEMPORARY_PAUSED && !this.consultPaused) {
            this.consultPaused = true;
            this.consultPausedTimestamp = timestamp;
            log.debug("Consult paused: " + this.consultPausedTimestamp);
            if (lastTransferObject != null) {
                lastTransferObject.pauseConsult(timestamp);
            }
            pauseConsult(timestamp);
        } else if (consultState == WarmTransferState.NORMAL && this.consultPaused) {
            this.consultPaused = false;
            log.debug("Consult resumed after " + (timestamp - this.consultPausedTimestamp));
            this.consultPausedTimestamp = 0;
            if (lastTransferObject != null) {
                lastTransferObject.unpauseConsult(timestamp);
            }
            unpauseConsult(timestamp);
        }
    }

    @Override
    public void completeTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo) {
        if(log.isTraceEnabled()) {
            log.trace("completeTransfer() "+this+" transfers "+transferWhat+" to "+transferTo+"  dest="+this.getTransferDestination());
        }
        long ts = CDRUtil.fillTimeStamp(timestamp);
        long startConsultTs = startConsultTime;

        boolean isSkillTransfer = this.getTransferDestination() != null &&
                this.getTransferDestination().getType() == CallLegAddressType.SKILL;
        if (startConsultTime == 0) {
            log.warn("completeTransfer() is called w/o startConsult()");
        } else {
            setEndConsultTime(ts);
            if(transferTo instanceof ChannelParticipant) {
                ((ChannelParticipantImpl)transferTo).setEndConsultTime(ts, consultSegment);
            }
            if (transferWhat instanceof ChannelParticipant) {
                ((ChannelParticipantImpl) transferWhat).setEndConsultTime(ts, this);
            }
            if (startConferenceTime == 0 && transferWhat.getType() == ParticipantType.PSTN
                    && transferTo != null && transferTo.getType() == ParticipantType.PSTN) {
                this.acwEndTime = ts;
            }
        }
        checkSameACDTransfer();
        if (startConferenceTime == 0) {
            setFlagsForSuccessfulTransfer(timestamp, transferWhat, transferTo);
        }
        consultSegment = null;
        super.completeTransfer(timestamp, transferWhat, transferTo);

        if (transferTo == null && startConsultTs != 0 && isSkillTransfer) {
            // no destination leg: use the ACD participant of the skill transfer
            if(transferAcdImpl != null) {
                transferTo = transferAcdImpl;
                transferAcdImpl.callToProcess = this.callToProcess;
            }
        }
        if (transferWhat instanceof PSTNParticipantImpl && transferTo instanceof CDRParticipantImpl) {
            ((PSTNParticipantImpl) transferWhat).onWarmSkillTransferCompleted(ts, (CDRParticipantImpl) transferTo, id, false, isConference);
        }
    }

    @Override
    public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, TransferResult transferResult) {

        if(log.isTraceEnabled()) {
            log.trace("completeBlindTransfer() "+this+" transfers "+transferWhat
                    +" to "+transferTo+"  dest="+this.getTransferDestination()+"  transferResult="+transferResult);
        }

        if (transferTo == this || (this.getTransferDestination() != null &&
                this.getTransferDestination().getType() == CallLegAddressType.AGENT &&
                (Long.valueOf(userId).equals(this.getTransferDestination().getAgentAddress().getAgentID())))) {
            log.debug("completeBlindTransfer() to the same agent: treat it as result of retrieval from PARK and ignore");
        } else {

            checkSameACDTransfer();
            setFlagsForSuccessfulTransfer(timestamp, transferWhat, transferTo);

            // On an agent transfer the destination agent id is given to the PSTN leg. This assumes
            // a PSTN transferTo is a PSTNParticipantImpl.
            if(this.getTransferDestination() != null &&
                this.getTransferDestination().getType() == CallLegAddressType.AGENT &&
                    transferTo != null && transferTo.getType() == ParticipantType.PSTN) {
                ((PSTNParticipantImpl)transferTo).setUserId(getTransferDestination().getAgentAddress().getAgentID());
            }

            if (startConferenceTime == 0 && transferWhat.getType() == ParticipantType.PSTN
                    && transferTo != null && transferTo.getType() == ParticipantType.PSTN) {
                this.acwEndTime = transferStartTs;
            }
        }
        super.completeBlindTransfer(timestamp, transferWhat, transferTo, transferResult);
    }

    /**
     * for blind to skill transfer it is impossible to determine destination ACD participant in all the cases.
     */
    @Override
    public void enteredSkillQueue(long timeStamp, ACDParticipant acd) {
        super.enteredSkillQueue(timeStamp, acd);
        //used internal cast rather than placing on interface
        ACDParticipantImpl acdPartImpl = ((ACDParticipantImpl) acd);

        if (!acdPartImpl.skillList.isEmpty()
                && currentConsultTransferWhat instanceof PSTNParticipantImpl
                && currentConsultTransferTo.getType() == CallLegAddressType.CAMPAIGN) {
            PSTNParticipantImpl pstnImpl = (PSTNParticipantImpl) currentConsultTransferWhat;
            pstnImpl.skillTransferTracker.onWarmCampaignTransferEnteredSkillQueue(timeStamp, acdPartImpl.skillList);
        }

        if(currentConsultTransferWhat == null
                && acdPartImpl.campaignId != 0
                && !acdPartImpl.skillList.isEmpty()
                && callToProcess instanceof PSTNParticipantImpl) {
            ((PSTNParticipantImpl)callToProcess).onBlindConferenceStartSkillQueue(timeStamp, acdPartImpl);
        }
    }

    @Override
    public void leftSkillQueue(long timeStamp, ACDParticipant acd, boolean answered) {
        super.leftSkillQueue(timeStamp, acd, answered);
        if(callToProcess instanceof PSTNParticipantImpl
                && ((PSTNParticipantImpl) callToProcess).skillTransferTracker.isSkillTransferStarted) {
            ((PSTNParticipantImpl) callToProcess).skillTransferTracker.onSkillTransferFinished(timeStamp, (ACDParticipantImpl) acd, answered, false);
        }
    }

    /**
     * For each destination type it sets one flag on this leg, one on the transferred leg, and 17
     * (37 for a skill) on the destination leg if present. A network transfer also updates
     * third-party talk time. Without a transfer destination nothing is set.
     */
    private void setFlagsForSuccessfulTransfer(long timestamp, CDRParticipant transferWhat,
            CDRParticipant transferTo) {
        if (this.getTransferDestination() != null) {
            switch( this.getTransferDestination().getType()) {
                case AGENT:
                    this.setFlag(12, true);
                    transferWhat.setFlag(34, true);
                    if(transferTo != null) {
                        transferTo.setFlag(17, true);
                    }
                    break;
                case CAMPAIGN:
                    this.setFlag(13, true);
                    transferWhat.setFlag(35, true);
                    if(transferTo != null) {
                        transferTo.setFlag(17, true);
                    }
                    break;
                case NETWORK:
                    this.setFlag(36, true);
                    transferWhat.setFlag(19, true);
                    if(transferTo != null) {
                        transferTo.setFlag(17, true);
                        updateThirdPartyTalkTimeOnTransfer(timestamp, transferWhat, transferTo);
                    }
                    break;
                case SKILL:
                    this.setFlag(14, true);
                    transferWhat.setFlag(33, true);
                    if(transferTo != null) {
                        transferTo.setFlag(37, true);
                    }
                    break;
                default:
                    log.warn("Unsupported transfer type: " + this.getTransferDestination().getType().name());
                    break;
            }
        }
    }

    /**
     * Compares with longValue, so a skill destination whose skill id is null throws.
     */
    protected boolean hasTransferredToSkill(long destinationSkillId) {
        return this.getTransferDestination() != null &&
                this.getTransferDestination().getType() == CallLegAddressType.SKILL &&
                this.getTransferDestination().getSkillAddress().getSkillID().longValue() == destinationSkillId;
    }

    /**
     * The destination ACD is marked with flag 17 when it is assigned.
     */
    protected void setDestinationACD(ACDParticipantImpl destACD) {
        this.destinationACD = destACD;
        destACD.setFlag(17);
    }

    /**
     * For example, talk 60000, consult 5000, end-of-call correction 1000, park 2000 and hold 3000
     * give 60000 − 4000 − 2000 − 3000 = 51000 before ensureValidDuration.
     */
    long calculateTalkDuration() {
        /*
         * Talk time without consult (corrected for consult at end of call), park and hold time.
         */
        long talkTime = getTalkTime()
                     - (this.getTotalConsultDuration() - getCorrectionEndCallWhenConsult())
                     - myTotalParkTime - myTotalHoldTime;

        return ensureValidDuration(talkTime);
    }

    @Override
    protected void onClose(long timeStamp) {
        if(connectTime == 0) {
            connectTime = this.disconnectTime;
        }

        if(log.isTraceEnabled()) {
            log.trace("AgentParticipantImpl.onClose()");
        }

        // flush pending preview interruption and preview stop
        handlePreviewResume(timeStamp);
        handlePreviewStop(timeStamp);

        // Restored sessions never mark this leg as main participant.
        if(partValue == null) {
            partValue = new ParticipantDBValue(
                    this.getId(),
                    ParticipantType.AGENT.getId(),
                    session.getId(),
                    this.campaignId,
                    this.flags,
                    (session instanceof RestoredCDRSessionImpl)?false:(session.getMainParticipant() == this)
            );
        }
        super.onClose(timeStamp);
        if (value == null) {
            value = new AgentParticipantDBValue(this.getId(),
                    session.getId(),
                    this.createTime,
                    this.callType.getId(),
                    this.userId,
                    this.skillId
            );
        }
        value.setHoldCount(this.myTotalHoldCount);
        value.setHoldDuration(ensureValidDuration(this.myTotalHoldTime));
        value.setParkCount(this.myTotalParkCount);
        value.setParkDuration(ensureValidDuration(this.myTotalParkTime));

        value.setConsultCount(this.getTotalConsultCount());
        value.setConsultDuration(ensureValidDuration(this.getTotalConsultDuration()) );

        value.setConferenceCount(this.getTotalConferenceCount());
        value.setConferenceDuration(ensureValidDuration(this.getTotalConferenceTime()) );

        // Ring duration is stored only for non-originating legs that recorded a ring start.
        if(this.startRingTime != 0 && !originating) {
            value.setRingDuration(ensureValidDuration(connectTime - startRingTime));
        }

        value.setTalkDuration(this.calculateTalkDuration());

        // After-call work runs from disconnect to the end time. That end time comes from a
        // transfer, the disposition time, or the survey time when this leg set the survey result
        // and no ACW was found yet. For example, disconnect 100000 and disposition 112000 give ACW
        // 12000 and end time 112000.
        if (session.getDispositionSetBy() == this) {
            if (acwEndTime == 0) {
                acwEndTime = session.dispositionTime;
            }
            acwDuration = ensureValidDuration(acwEndTime - this.disconnectTime);
            setFlag(5);
        } else if ((session.getDispositionSetBy() == null) && this.isNeedToSetACWTime()
                && (session.getLastDisconnectedAgent() == this)) {
            acwEndTime = session.dispositionTime;
            acwDuration = ensureValidDuration(acwEndTime - this.disconnectTime);
        }

        if (session.getSurveyResultSetBy() == this) {
            if (this.acwDuration == 0) {
                if (acwEndTime == 0) {
                    acwEndTime = session.getSurveyResultSetTime();
                }
                acwDuration = ensureValidDuration(acwEndTime - this.disconnectTime);
            }
        }
        // ACW of MIN_ACW_DURATION or less is not stored, yet it is still added to the end time and
        // used in the statistics.
        if (acwDuration > MIN_ACW_DURATION) {
            value.setAcwDuration(acwDuration);
        }

        long endTime = this.disconnectTime + acwDuration;
        value.setEndTime(endTime);
        // Audit event 27 is logged for legs that are not answered, not flag 6, have no skill and
        // not flag 9, over createTime to end time.
        if (!getFlag(16) && !getFlag(6)
                && skillId == null && !getFlag(9)) {
            getLogger().logAgentAuditEvent(this.createTime, 27, this, personalCall, endTime - this.createTime);
        }
        // Flags are copied only here, after setFlag(5) above, so the stored flags include it.
        partValue.setFlags(flags);

        partValue.close();
        value.close();

        // preview data is saved only for previews longer than MIN_PREVIEW_TIME
        if(this.callType == CallType.PREVIEW && !getFlag(6) && previewTime > MIN_PREVIEW_TIME) {
            previewValue = new PreviewDataDBValue(this.getId(), this.session.getId());

            previewValue.setPreviewDuration(previewTime);
            previewValue.setCallInterruptCount(previewInterruptCallCount);
            previewValue.setVMInterruptCount(previewInterruptVMCount);
            previewValue.setCallInterruptDuration(previewInterruptCallDuration);
            previewValue.setVMInterruptDuration(previewInterruptVMDuration);

            previewValue.close();
        }

        if (allowSaving()) {
            post(partValue);
            post(value);
            if (previewValue != null) {
                post(previewValue);
            }
        }

        // If the session has no disposition yet, statistics wait for a later updateStatistics
        // call.
        if(session.isDispositioned()) {
            updateStatistics();
        }
    }

    /**
     * @return true if allowed to save participant properties to DB, false otherwise
     */
    private boolean allowSaving() {
        if(!doNotSave) {
            // if doNotSave is false then no restrictions on saving
            return true;
        }
        if(answered) {
            // if agent leg has already been answered, then saving is allowed
            return true;
        }
        return !this.callType.isVoicemailProcessing() && this.callType != CallType.PREVIEW;
    }

    @Override
    public void updateStatistics() {
        if (!statisticsSent &&
            this.closed) {
            log.debug("Agent("+this.getId()+") updateStatistics()");
            updateAgentStatistics();
            updateCampaignStatistics();
            statisticsSent = true;
        }
    }

    @Override
    public void ringingStarted(long ts, CDRParticipant caller) {
        if(startRingTime > 0) {
            return;
        }
        startRingTime = CDRUtil.fillTimeStamp(ts);
        if(caller instanceof ChannelParticipantImpl) {
            callToProcess = ((ChannelParticipantImpl)caller);
            callToProcess.enteredAgentQueue(startRingTime, this);
        }
    }

    public boolean isOriginating() {
        return originating;
    }

    /**
     * A second call before takeCallOffPark restarts the interval, dropping the earlier start.
     */
    public void placeCallOnPark(long timeStamp, ChannelParticipant call, boolean bySystem) {
        myStartOnParkTime = CDRUtil.fillTimeStamp(timeStamp);
    }

    /**
     * For example, park from 10000 to 13000 adds one to the count, logs audit event 26 with 3000,
     * and adds 3000 to the total. Non-positive intervals are counted and logged but not added.
     */
    public void takeCallOffPark(long timeStamp, ChannelParticipant call) {
        if (myStartOnParkTime == 0) {
            return;
        }
        myTotalParkCount++;
        long duration = CDRUtil.fillTimeStamp(timeStamp) - myStartOnParkTime;
        getLogger().logAgentAuditEvent(this.myStartOnParkTime,
                26,
                this,
                call,
                duration);
        if(duration > 0) {
            myTotalParkTime  += duration;
        }
        myStartOnParkTime = 0;
    }

    public void startVideo(long timeStamp){
        myStartVideoTime = CDRUtil.fillTimeStamp(timeStamp);
    }
        

    /**
     * Video time is only logged as audit event 28; no total is kept.
     */
    public void stopVideo(long timeStamp, ChannelParticipant call) {
        if (myStartVideoTime == 0) {
            return;
        }
        long duration = CDRUtil.fillTimeStamp(timeStamp) - myStartVideoTime;
        getLogger().logAgentAuditEvent(this.myStartVideoTime,
                28,
                this,
                call,
                duration);
        myStartVideoTime = 0;
    }
    
    
    /**
     * As with park, a second hold before takeCallOffHold restarts the interval.
     */
    public void placeCallOnHold(long timeStamp, ChannelParticipant call, boolean isManualHold) {
        myStartOnHoldTime = CDRUtil.fillTimeStamp(timeStamp);
    }

    /**
     * Same accounting as takeCallOffPark, logged as audit event 25 and added to the hold totals.
     */
    public void takeCallOffHold(long timeStamp, ChannelParticipant call) {
        if (myStartOnHoldTime == 0) {
            return;
        }
        myTotalHoldCount++;
        long duration = CDRUtil.fillTimeStamp(timeStamp) - myStartOnHoldTime;
        getLogger().logAgentAuditEvent(this.myStartOnHoldTime,
                25,
                this,
                call,
                duration);
        if (duration > 0) {
            myTotalHoldTime += duration;
        }
        myStartOnHoldTime = 0;
    }

    void setACDParticipant(ACDParticipantImpl acd) {
        acdImpl = acd;
    }
    ACDParticipantImpl getAcdParticipant() {
        return acdImpl;
    }

    @Override
    void addSegment(CDRParticipant p, CDRSessionImpl.SessionSegment s) {
        super.addSegment(p, s);

        if(p instanceof ACDParticipant) {
            return;
        }
        else if(p instanceof AgentParticipant) {
            if(((AgentParticipantImpl)p).getCallType().isVoicemailProcessing()) {
                return;
            }
            if(((AgentParticipantImpl)p).getFlag(6)) {
                return;
            }
        }
        startTalk(s.getStartTime());
    }

    @Override
    public void suspended(long timestamp, AgentParticipant interruptedBy) {
        if (callType != CallType.PREVIEW) {
            log.warn("AgentParticipantImpl.suspended() is called for non-preview Agent Participant");
            return;
        }
        if (previewStart != 0) {
            handlePreviewStop(timestamp);
        }
        if (previewInterruptStart != 0) {
            // close previous interruption before starting a new one
            handlePreviewResume(timestamp);
        }
        previewInterruptParticipant = (AgentParticipantImpl)interruptedBy;
        previewInterruptStart = timestamp;
    }

    /**
     * Caps the section at disconnect. For example, previewStart 5000, ts 20000 and disconnectTime
     * 15000 add 10000 to previewTime.
     */
    protected void handlePreviewStop(long ts) {
        if(previewStart != 0) {
            long previewEnd = ts;
            if(disconnectTime > 0 && previewEnd > disconnectTime) {
                // preview does not last past disconnect
                previewEnd = disconnectTime;
            }
            previewTime += ensureValidDuration(previewEnd - previewStart);
            previewStart = 0;
        }
    }

    /**
     * Adds the elapsed interruption to the voicemail or call totals according to the interrupting
     * leg's call type, then clears it. It does nothing when no interruption is open.
     */
    protected void handlePreviewResume(long ts) {
        if (previewInterruptParticipant != null && previewInterruptStart != 0) {
            long duration = ensureValidDuration(ts - previewInterruptStart);
            if(previewInterruptParticipant.getCallType().isVoicemailProcessing()) {
                previewInterruptVMDuration += duration;
                previewInterruptVMCount++;
            }
            else {
                previewInterruptCallDuration += duration;
                previewInterruptCallCount++;
            }
            previewInterruptParticipant = null;
            previewInterruptStart = 0;
        }
    }

    @Override
    public void resumed(long timestamp) {
        handlePreviewResume(timestamp);

        // open new timing section
        previewStart = timestamp;
    }

    @Override
    public void previewFinished(final long timestamp) {
        handlePreviewResume(timestamp);
        handlePreviewStop(timestamp);
    }

    @Override
    public AgentStationInfo getStationInfo() {
        return null;
    }

    /**
     * Records the ACD used when a skill transfer has no destination leg.
     */
    void setTransferByAcd(ACDParticipantImpl transferAcdImpl) {
        this.transferAcdImpl = transferAcdImpl;
    }

    @Override
    public void startACW(long timeStamp) {
        if (callToProcess instanceof PSTNParticipantImpl) {
            PSTNParticipantImpl pstnImpl = ((PSTNParticipantImpl) callToProcess);
            pstnImpl.skillTransferTracker.startACW(id, timeStamp);
        }
    }
}
