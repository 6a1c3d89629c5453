/*
 * Turns call-session callbacks into Avro interaction events and hands each one to the notification
 * listener. Each create* call builds a participant wrapper, and the first call that can describe
 * the interaction also emits the single Created event. Registered participants sit in a map keyed
 * by id, and pending transfers sit in a list. When a participant registers, it is matched against
 * those transfers, which then emit the transfer, hold and consult events in order. Every event
 * goes through sendAvroMessage, which adds media, call and parent ids, campaign data and formatted
 * attached and customer fields before sending.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.common.AgentInfo;
import com.syratec.avro.event.common.SkillInfo;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.avro.event.common.media.Media;
import com.syratec.avro.event.common.media.Vendor;
import com.syratec.avro.event.common.media.VoiceType;
import com.syratec.avro.event.common.media.VoicemailType;
import com.syratec.avro.event.common.media.type.Voice;
import com.syratec.avro.event.common.media.type.Voicemail;
import com.syratec.avro.event.interaction.unified.AfterInteractionWorkEnded;
import com.syratec.avro.event.interaction.unified.Agent;
import com.syratec.avro.event.interaction.unified.AgentVm;
import com.syratec.avro.event.interaction.unified.Call;
import com.syratec.avro.event.interaction.unified.Campaign;
import com.syratec.avro.event.interaction.unified.CampaignInfo;
import com.syratec.avro.event.interaction.unified.CampaignType;
import com.syratec.avro.event.interaction.unified.ConsultInitiated;
import com.syratec.avro.event.interaction.unified.ContactUpdated;
import com.syratec.avro.event.interaction.unified.Created;
import com.syratec.avro.event.interaction.unified.DispositionInfo;
import com.syratec.avro.event.interaction.unified.DispositionResult;
import com.syratec.avro.event.interaction.unified.Dispositioned;
import com.syratec.avro.event.interaction.unified.EnteredACD;
import com.syratec.avro.event.interaction.unified.ExitedACD;
import com.syratec.avro.event.interaction.unified.HoldReason;
import com.syratec.avro.event.interaction.unified.InteractionEvent;
import com.syratec.avro.event.interaction.unified.ParentRelation;
import com.syratec.avro.event.interaction.unified.ParkedCall;
import com.syratec.avro.event.interaction.unified.PreviewTask;
import com.syratec.avro.event.interaction.unified.PutOnHold;
import com.syratec.avro.event.interaction.unified.RecordingDiscarded;
import com.syratec.avro.event.interaction.unified.RecordingEnded;
import com.syratec.avro.event.interaction.unified.RecordingRetained;
import com.syratec.avro.event.interaction.unified.RecordingStarted;
import com.syratec.avro.event.interaction.unified.RoutingAlgorithm;
import com.syratec.avro.event.interaction.unified.RoutingConfigTimeouts;
import com.syratec.avro.event.interaction.unified.Skill;
import com.syratec.avro.event.interaction.unified.SkillTarget;
import com.syratec.avro.event.interaction.unified.SkillVm;
import com.syratec.avro.event.interaction.unified.StationInfo;
import com.syratec.avro.event.interaction.unified.Supervisor;
import com.syratec.avro.event.interaction.unified.SurveyEnded;
import com.syratec.avro.event.interaction.unified.SurveyStarted;
import com.syratec.avro.event.interaction.unified.ThirdParty;
import com.syratec.avro.event.interaction.unified.Timeouts;
import com.syratec.avro.event.interaction.unified.TransferCompleted;
import com.syratec.avro.event.interaction.unified.TransferInitiated;
import com.syratec.avro.event.interaction.unified.TransferResult;
import com.syratec.avro.event.interaction.unified.TransferType;
import com.syratec.avro.event.interaction.unified.VisualIvr;
import com.syratec.avro.event.interaction.unified.Worksheet;
import com.syratec.avro.event.interaction.unified.WorksheetEnded;
import com.syratec.avro.event.interaction.unified.WorksheetItem;
import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.FieldViewType;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CRMSessionValueCallback;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.RecordingKind;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.cdr.interfaces.SkillVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.TaskCreationParams;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class DSNotifierSession extends DSNotifierBase implements CDRSession {

    /**
     * Warning texts logged by the participant-to-event converters near the end of the class when a
     * participant cannot be turned into the requested object.
     */
    private final static String INPUT_PART_VOICEMAIL = "Unexpected inputPart: VoicemailRecording";
    private final static String UNEXPECTED_INPUT_TYPE = "Unexpected inputPart class type: ";
    private final static String PARTICIPANT_IS_NOT_THIRDPARTY = "inputPart is not ThirdParty.";

    /**
     * Source of the session id, UUID, call type, campaign, list, parent session and create time
     * stamped on every outgoing event.
     */
    protected SessionParams params;
    /**
     * Keyed by participant id. registerParticipant ignores an id that is already present, and
     * isRegistered reads this map, so transfer events wait until both ends appear here.
     */
    protected Map<Long, DSNotifierParticipant> participants = new HashMap<>();
    /**
     * Keyed by campaign id, so a second worksheet for the same campaign replaces the first; every
     * value is attached to the Dispositioned event.
     */
    protected Map<Long, Worksheet> worksheetMap = new HashMap<>();

    /**
     * Transfers started but not yet ended; sendEndTransfer removes an entry, either through the
     * caller's iterator or through unregisterTransfer.
     */
    protected List<TransferParams> activeTransfers = new ArrayList<>();

    /**
     * Set by the constructor for preview sessions or by the first create* call that emits Created,
     * so later participants do not emit a second one; a manual PSTN leg with no user leaves it
     * unset.
     */
    private boolean isCreatedSent;
    private boolean isCreatedManualInternalSent;
    /**
     * Params of the first agent seen on an INTERNAL, MANUAL or INTERNAL_SKILL session, kept even
     * when no Created event was sent for that agent.
     */
    private AgentParticipantParams manualInternalAgentParams;
    protected String phoneNumber;
    protected boolean isQueueCallback;
    protected Long lastQueueCallbackSkill;
    /**
     * Interaction object (PreviewTask, Agent, AgentVm, VisualIvr or SkillVm) used in Created and,
     * when no post-preview call exists, as the interaction of AfterInteractionWorkEnded; the PSTN
     * path fills lastPstn instead.
     */
    protected Object firstParticipant;
    /**
     * Call built from the PSTN leg that follows a preview task; sendAfterCallWorkEnded prefers it
     * over every other interaction object.
     */
    protected Object callAfterPreview;
    /**
     * Call built from the first PSTN leg while Created was still unsent; used as the Created
     * interaction once a manual call's agent arrives, and as the last fallback interaction for
     * after-call work.
     */
    protected Object lastPstn;
    /**
     * When set, recording start and stop events carry its conference id.
     */
    protected ConferenceTracker conferenceTracker;
    /**
     * Set through setMainParticipant; createAgentParticipant checks whether it is a PSTN leg
     * before emitting Created for a manual call.
     */
    protected CDRParticipant mainParticipant;
    /**
     * True between startSurveyCampaign and setSurveyResult; while it is true, TransferParams
     * suppresses the start and completion events of the transfer into the survey IVR.
     */
    protected boolean isSurvey;
    // We need this flag for not sending complete transfer to survey IVR block
    // if survey ivr block was on conference transfer
    protected boolean isSurveyIvrTransferFinished;
    /**
     * Holds the call attached variables that sendAvroMessage copies into each event, since this
     * class's own getCallAttachedVariables returns null.
     */
    protected CDRSession proxySession;
    /**
     * Contact id, overwritten by setCrmId; when non-zero, sendAvroMessage adds the contact's CRM
     * fields under the Customer prefix.
     */
    protected long crmId;

    /**
     * Tests the bits in a fixed order and the first set bit wins: flags with both bit 19 and bit
     * 28 set give INBOUND, and flags with none of bits 19, 28 or 27 set give UNKNOWN.
     */
    public static CampaignType getCampaignType(long flags) {
        CampaignType campaignType = null;
        if (FlagsUtil.isSet(flags, 19)) {
            campaignType = CampaignType.INBOUND;
        }
        else if (FlagsUtil.isSet(flags, 28)) {
            campaignType = CampaignType.AUTODIAL;
        }
        else if (FlagsUtil.isSet(flags, 27)) {
            campaignType = CampaignType.OUTBOUND;
        }
        else {
            campaignType = CampaignType.UNKNOWN;
        }
        return campaignType;
    }

    /**
     * Preview sessions have no participant yet, so Created goes out here with a PreviewTask built
     * from the contact id and the session id as segment. params, crmId and proxySession are
     * assigned first because sendAvroMessage reads all three.
     */
    public DSNotifierSession(DSNotificationListener listener, SessionParams params, CDRSession proxySession) {
        super(listener);
        this.params = params;
        this.crmId = params.getCrmId();
        this.proxySession = proxySession;
        if (getType() == CallType.PREVIEW) {
            isCreatedSent = true;
            firstParticipant = PreviewTask.newBuilder().setContactId(params.getCrmId()).setSegmentId(Long.toString(params.getId())).build();
            sendCreatedEvent(firstParticipant, null, params.getCreateTime());
        }
    }

    /**
     * Only the missed-call and visual-IVR-callback relations are mapped; any other value,
     * including null, gives null, and sendAvroMessage then leaves the parent relation unset.
     */
    protected ParentRelation getRelation(CDRSession.Relation relation){
        if(relation == CDRSession.Relation.MISSED_CALL) {
            return ParentRelation.MISSED_CALL;
        } else if(relation == CDRSession.Relation.VIVR_CALLBACK){
            return ParentRelation.VIVR_CALLBACK;
        }
        return null;
    }

    /**
     * Inner class, so it uses the session's registry, survey flags, activeTransfers and
     * sendAvroMessage. registerStartTransfer creates it with only the dialed address.
     * checkNewParticipant later binds the destination participant, and start and end are each sent
     * once, after which the transfer leaves the active list.
     */
    public class TransferParams {

        private long timeStamp;
        private DSNotifierParticipant transferWhat;
        private DSNotifierParticipant transferTo;
        private DSNotifierParticipant transferBy;
        private CallLegAddress address;
        private TransferType transferType;
        private boolean startTransferSent;
        private boolean endTransferSent;
        /**
         * endTransferTimestamp and transferResult are stored even when sendEndTransfer returns
         * early, so checkNewParticipant can replay the end once the destination turns up.
         */
        private long endTransferTimestamp;
        private TransferResult transferResult;
        /**
         * Dialing timeout copied into TransferInitiated.
         */
        private int timeout;
        /**
         * For IVR destinations, connection is tracked by this flag, which connectedIvrEndPoint
         * sets, instead of by connectedConsultTimestamp.
         */
        private boolean isIvrConnectedParticipant;
        ///Timestamp of the moment when the consult got connected; zero while it is not connected yet
        protected long connectedConsultTimestamp;


        /**
         * The transferTo argument is an address and is stored in address; the participant field
         * transferTo stays null until checkNewParticipant matches a participant.
         */
        public TransferParams(long timeStamp,
            DSNotifierParticipant transferWhat,
            CallLegAddress transferTo,
            DSNotifierParticipant transferBy,
            boolean isWarm,
            int timeout) {
            super();
            this.timeStamp = timeStamp;
            this.transferWhat = transferWhat;
            this.transferBy = transferBy;
            this.address = transferTo;
            this.transferType = isWarm ? TransferType.WARM_TRANSFER : TransferType.COLD_TRANSFER;
            this.timeout = timeout;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public DSNotifierParticipant getTransferWhat() {
            return transferWhat;
        }

        public DSNotifierParticipant getTransferTo() {
            return transferTo;
        }

        public DSNotifierParticipant getTransferBy() {
            return transferBy;
        }

        public CallLegAddress getAddress() {
            return address;
        }

        public TransferType getTransferType() {
            return transferType;
        }

        /**
         * An IVR destination counts as connected only after an agent or PSTN leg reaches it; any
         * other destination counts once connectedConsult has stored a non-zero time.
         */
        public boolean isConsultConnected() {
            if(transferTo instanceof DSNotifierIVRParticipant){
                return isIvrConnectedParticipant;
            }
            return connectedConsultTimestamp != 0;
        }

        /**
         * Function attempts to find out if some participant is actually represents the side to which the
         * transfer has been initiated.
         *
         * @param part Participant to check for getting matched with the transfer
         * @return true if the participant is matched,
         * false otherwise.
         */
        protected boolean checkNewParticipant(DSNotifierParticipant part, Iterator<TransferParams> itr) {
            // A transfer binds only once: after transferTo is set, every later participant returns
            // false here.
            boolean matched = false;
            if (transferTo == null) { // This is where we haven't guessed destination participant yet
                switch (address.getType()) {
                    case NETWORK:
                        if (part.getType() == ParticipantType.PSTN) {
                            // Exact string comparison between the dialed number and the leg's
                            // DNIS; "5551234" matches only a DNIS of exactly "5551234".
                            if (address.getNetworkAddress().getNumber().equals(((DSNotifierPSTNParticipant)part).params.getDNIS()))
                                matched = true;
                        }
                        break;
                    case AGENT:
                        if (part.getType() == ParticipantType.AGENT) {
                            Long agent = address.getAgentAddress().getAgentID();

                            // A null agent id in the address never matches.
                            if (agent != null && agent.longValue() == ((DSNotifierAgentParticipant)part).getUserId())
                                matched = true;
                        }
                        break;
                    case SKILL:
                        if (part.getType() == ParticipantType.ACD) {
                            // Any ACD leg matches a skill address, whichever skills it serves, so
                            // the first ACD to register while the transfer is unbound is taken.
                            matched = true;
                        }
                        break;
                    case CAMPAIGN:
                        if (part.getType() == ParticipantType.IVR) {
                            Long campId = address.getCampaignAddress().getCampaignID();
                            if (campId != null && part.getCampaignId() == campId.longValue())
                                matched = true;
                        }
                        break;
                    case VOICEMAIL: // ACD -> Skill VM; Agent -> Agent VM
                        if (part.isVoicemail()) {
                            CallLegAddress vmAddress = address.getVoicemailAddress().getVMAddress();
                            // Only the kind of the inner voicemail address is compared, not which
                            // skill or agent it names.
                            if (
                                (part.getType() == ParticipantType.ACD && vmAddress.getType() == CallLegAddressType.SKILL) ||
                                (part.getType() == ParticipantType.AGENT && vmAddress.getType() == CallLegAddressType.AGENT)
                            ) {
                                matched = true;
                            }

                        }
                        break;
                    default:
                }
                if (matched) {
                    transferTo = part;
                    log.debug("New participant " + part + " matched with transfer address " + address);
                    // The start may still be withheld here if transferWhat is not registered; the
                    // flag inside sendStartTransfer stays clear so that a later call can retry.
                    sendStartTransfer();
                    /*
                    Transfer disposition can be sent before we found out the transferTo party.
                     */
                    if (endTransferTimestamp != 0 && transferResult != null) {
                        // Passing the caller's iterator lets sendEndTransfer remove this transfer
                        // from activeTransfers while sendRegisterParticipantMessages is walking
                        // that list; a null iterator makes it remove by identity.
                        sendEndTransfer(endTransferTimestamp, transferResult, itr, transferBy instanceof DSNotifierAgentParticipant);
                    }

                }
            }
            return matched;
        }

        public void sendStartTransfer() {
            // Idempotent: a second call after a successful pass does nothing.
            if (startTransferSent) {
                return;
            }
            // Returning before the flag is set keeps the start pending until both ends are in the
            // participant map.
            if(!isRegistered(transferWhat) || !isRegistered(transferTo)){
                return;
            }

            // Only an agent outside a conference, transferring to an agent, PSTN, ACD or IVR leg,
            // produces TransferInitiated; during a survey this waits until the survey IVR transfer
            // has been handled.
            if ((isSurveyIvrTransferFinished || !isSurvey)//Do not send start transfer if we have
                // connected transfer with isSurvey ivr block.
                && transferBy instanceof DSNotifierAgentParticipant
                && !transferBy.isConference
                && (transferTo instanceof DSNotifierAgentParticipant
                || transferTo instanceof DSNotifierPSTNParticipant
                || transferTo instanceof DSNotifierACDParticipant
                || transferTo instanceof DSNotifierIVRParticipant)) {

                AgentParticipantParams byAgentParams = ((DSNotifierAgentParticipant)transferBy).params;
                Agent initiatorAgent = makeAgent(makeStationInfo(byAgentParams), byAgentParams.getUserId());
                TransferInitiated.Builder transferInitiatedBuilder = TransferInitiated.newBuilder();

                transferInitiatedBuilder.setInitiator(initiatorAgent).setTransferType(getTransferType())
                    .setDialingTimeout(timeout);

                // The destination becomes Agent, ThirdParty, Skill or Campaign according to the
                // participant type; see getDestination.
                transferInitiatedBuilder.setDestination(getDestination(transferTo, log));

                // Stamped with the time the transfer was registered, not the time the destination
                // was matched.
                sendAvroMessage(transferInitiatedBuilder.build(), this.timeStamp);

            } else if (isSurvey && !isSurveyIvrTransferFinished
                && transferTo instanceof DSNotifierIVRParticipant) {
                // The first transfer into the survey IVR sends nothing. It marks the survey
                // transfer finished and clears the IVR's handled flag, so sendEndTransfer also
                // swallows the matching completion.
                isSurveyIvrTransferFinished = true;
                ((DSNotifierIVRParticipant) transferTo).setSurveyTransferHandled(false);
            }

            // Set in every branch, including the ones that sent nothing, so no TransferInitiated
            // is ever sent for this transfer afterward.
            startTransferSent = true;
        }

        public void connectedConsult(long timeStamp) {
            // Passing zero makes isConsultConnected report not connected again for non-IVR
            // destinations.
            this.connectedConsultTimestamp = timeStamp;
        }

        public void sendEndTransfer(long timeStamp, TransferResult transferResult,
            Iterator<TransferParams> itr, boolean isAgentSetBy) {

            if (endTransferSent) {
                return;
            }
            // Recorded before the registration check so the end can be replayed from
            // checkNewParticipant.
            endTransferTimestamp = timeStamp;
            this.transferResult = transferResult;

            if(!isRegistered(transferWhat) || !isRegistered(transferTo)){
                return;
            }
            // The isAgentSetBy argument decides whether TransferCompleted can be sent; if it is
            // false or the initiator is in a conference, the transfer is only marked ended and
            // removed.
            if (isAgentSetBy && !transferBy.isConference) {
                // A survey IVR destination whose start was swallowed has its completion swallowed
                // once here as well; the flag is then set, so a later end would be sent.
                if (transferTo instanceof DSNotifierIVRParticipant
                    && !((DSNotifierIVRParticipant) transferTo).isSurveyTransferHandled()) {
                    ((DSNotifierIVRParticipant) transferTo)
                        .setSurveyTransferHandled(true);
                } else {
                    Object initiator = null;
                    if (transferBy instanceof DSNotifierIVRParticipant) {
                        initiator = ((DSNotifierIVRParticipant)transferBy).getIvrAndModule();
                    } else if (transferBy instanceof DSNotifierAgentParticipant) {
                        DSNotifierAgentParticipant participant = (DSNotifierAgentParticipant) transferBy;
                        // Supervisors are reported as a Supervisor object, and all other agents as
                        // an Agent with station info.
                        initiator =
                            participant.isSupervisor ? makeSupervisor(makeStationInfo(
                                participant.params), participant.params.getUserId())
                                : makeAgent(makeStationInfo(participant.params),
                                    participant.params.getUserId());
                    }
                    sendAvroMessage(
                        TransferCompleted.newBuilder().setInitiator(initiator).setResult(transferResult).build(),
                        timeStamp);
                }
            }
            // Marked ended before removal. When the caller is iterating activeTransfers, removal
            // goes through its iterator to avoid ConcurrentModificationException.
            endTransferSent = true;

            if (itr == null) {
                unregisterTransfer(this);
            } else {
                itr.remove();
            }
        }

        /**
         * Only an agent or PSTN leg reaching an IVR-destined transfer sets the connected flag;
         * other participants and other destinations leave it unchanged.
         */
        public void connectedIvrEndPoint( CDRParticipant participant) {
            if(transferTo instanceof DSNotifierIVRParticipant
                && (participant instanceof DSNotifierAgentParticipant || participant instanceof DSNotifierPSTNParticipant)){
                isIvrConnectedParticipant = true;
            }
        }
    }

    /**
     * Static holder for a conference's id, its initiating agent and its channel participants keyed
     * by id; getParticipants returns the live map, so callers change it in place.
     */
    public static class ConferenceTracker {
        String conferenceId;
        Agent initiator;
        Map<Long, DSNotifierChannelParticipant> participants;

        ConferenceTracker(String conferenceId, Agent initiator) {
            this.conferenceId = conferenceId;
            this.initiator = initiator;
            this.participants = new HashMap<>();
        }

        public Agent getInitiator() {
            return initiator;
        }

        public void setInitiator(Agent initiator) {
            this.initiator = initiator;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public Map<Long, DSNotifierChannelParticipant> getParticipants() {
            return participants;
        }
    }

    /**
     * The transfer joins activeTransfers before any matching, so a matching PSTN leg can bind
     * immediately. Only network addresses scan legs that are already registered; other address
     * types wait for registerParticipant.
     */
    public TransferParams registerStartTransfer(long timeStamp, DSNotifierParticipant transferWhat,
            CallLegAddress transferTo, DSNotifierParticipant transferBy, boolean isWarm, int timeout) {
        TransferParams transfer = new TransferParams(timeStamp, transferWhat, transferTo, transferBy, isWarm, timeout);
        activeTransfers.add(transfer);
        if (transferTo.getType() == CallLegAddressType.NETWORK) { // try to find PSTN - if exists
            for (DSNotifierParticipant part : participants.values()) {
                if (part instanceof DSNotifierPSTNParticipant) {
                    DSNotifierPSTNParticipant pstn = (DSNotifierPSTNParticipant) part;
                    // A free leg (not disconnected, not connected to anyone, not held back for a
                    // warm-transfer conference) is tried as the destination. Once one matches,
                    // checkNewParticipant rejects the rest.
                    if (pstn.disconnectTime == 0
                        && pstn.connectedParticipants.isEmpty()
                        && !pstn.isPSTNWarmTransferConfRegistered()) {
                        transfer.checkNewParticipant(pstn, null);
                    } else if (pstn.isPSTNWarmTransferConfRegistered()) { //this part is for warm transfer start from PSTN thru pre-conf
                        // A leg held back at registration has its deferred transfer matching run
                        // now, and its flag is cleared so that it is not run again.
                        sendRegisterParticipantMessages(pstn);
                        pstn.setPSTNWarmTransferConfRegistered(false);
                    }
                }
            }
        }
        return transfer;
    }

    /**
     * Removes the first entry that is the same object, comparing by reference; a transfer that is
     * not in the list leaves the list unchanged.
     */
    protected void unregisterTransfer(TransferParams transfer) {
        for (int i = 0; i < activeTransfers.size(); i++) {
            if (activeTransfers.get(i) == transfer) {
                activeTransfers.remove(i);
                break;
            }
        }
    }

    /**
     * Null and already-known ids are ignored. The map insert comes first because sendStartTransfer
     * checks isRegistered on the destination. A PSTN leg flagged for a warm-transfer conference is
     * stored, but its matching waits for registerStartTransfer.
     */
    public void registerParticipant(DSNotifierParticipant part) {
        if (part != null) {
            if(!participants.containsKey(part.getId())){
                participants.put(part.getId(), part);

                if (!(part instanceof DSNotifierPSTNParticipant) || !((DSNotifierPSTNParticipant) part).isPSTNWarmTransferConfRegistered()) {
                    sendRegisterParticipantMessages(part);
                }
            }
        }
    }

    /**
     * Offers the participant to each pending transfer; one participant can bind several unbound
     * transfers. After a bind, checkNewParticipant has already tried TransferInitiated. A warm
     * transfer by an agent then gets PutOnHold followed by ConsultInitiated, both at the
     * transfer's start time.
     */
    public void sendRegisterParticipantMessages(DSNotifierParticipant part) {
        Iterator<TransferParams> itr = activeTransfers.iterator();
        TransferParams transfer = null;
        while (itr.hasNext()) {
            transfer = itr.next();
            if (transfer.checkNewParticipant(part, itr)) {
                // A PSTN leg that is not a third party, or a voicemail leg, gives null here, which
                // skips the hold and consult events.
                Object consultant = getInitiatedConsultant(transfer.getTransferTo(), log);
                if(transfer.getTransferBy() instanceof DSNotifierAgentParticipant && consultant != null &&
                    transfer.getTransferType() == TransferType.WARM_TRANSFER) {
                    AgentParticipantParams agentParams =
                        ((DSNotifierAgentParticipant) transfer.getTransferBy()).params;

                    StationInfo stationInfo = makeStationInfo(agentParams);
                    Agent initiatorAgent = makeAgent(stationInfo, agentParams.getUserId());
                    PutOnHold.Builder putOnHoldBuilder = PutOnHold.newBuilder();
                    // The hold reason depends on whether the initiating agent is in a conference.
                    if (((DSNotifierAgentParticipant) transfer.getTransferBy()).isConference) {
                        putOnHoldBuilder.setReason(HoldReason.WARM_CONFERENCE);
                    }
                    else {
                        putOnHoldBuilder.setReason(HoldReason.WARM_TRANSFER);
                    }
                    putOnHoldBuilder.setInitiator(initiatorAgent);
                    sendAvroMessage(putOnHoldBuilder.build(), transfer.getTimeStamp());
                    ConsultInitiated.Builder consultInitiatedBuilder = ConsultInitiated.newBuilder();
                    consultInitiatedBuilder.setAgent(initiatorAgent);
                    consultInitiatedBuilder.setConsultant(consultant);
                    sendAvroMessage(consultInitiatedBuilder.build(), transfer.getTimeStamp());
                }
            }
        }
    }

    public DSNotifierParticipant participantById(long id) {
        return participants.get(id);
    }

    /**
     * The three voicemail call types map to voicemail subtypes. Every other type is looked up as a
     * Voice constant by its enum name, and a type with no same-named constant throws
     * IllegalArgumentException, which makes this return null.
     */
    Media createMedia() {
        Media.Builder mediaBuilder = Media.newBuilder().setVendor(Vendor.FIVE9);
        try {
            CallType callType = getType();
            switch (callType) {
            case INBOUND_VM:
                mediaBuilder.setGenericType(GenericMediaType.VOICEMAIL);
                mediaBuilder.setMediaType(VoicemailType.newBuilder().setSubType(Voicemail.INBOUND).build());
                break;
            case OUTBOUND_VM:
                mediaBuilder.setGenericType(GenericMediaType.VOICEMAIL);
                mediaBuilder.setMediaType(VoicemailType.newBuilder().setSubType(Voicemail.OUTBOUND).build());
                break;
            case INTERNAL_VM:
                mediaBuilder.setGenericType(GenericMediaType.VOICEMAIL);
                mediaBuilder.setMediaType(VoicemailType.newBuilder().setSubType(Voicemail.INTERNAL).build());
                break;
            default:
                mediaBuilder.setGenericType(GenericMediaType.VOICE);
                mediaBuilder.setMediaType(VoiceType.newBuilder().setSubType(Voice.valueOf(callType.name())).build());
                break;
            }
        } catch (IllegalArgumentException ex){
            log.warn(ex.getMessage());
            return null;
        }
        return mediaBuilder.build();
    }

    protected void sendAvroMessage(Object payload, long time) {

        InteractionEvent.Builder newBuilder = InteractionEvent.newBuilder();
        // Without media the event is dropped after the warning that createMedia logged.
        Media media = createMedia();
        if(media == null){
            return;
        }
        newBuilder.setMedia(media);
        newBuilder.setCallId(Long.toString(params.getId()));
        newBuilder.setInteractionId(params.getUUID());

        // Zero means no parent session, so the parent call id is left unset.
        if(params.getParentSessionId() != 0){
            newBuilder.setParentCallId(Long.toString(params.getParentSessionId()));
        }
        ParentRelation parentRelation = this.getRelation(params.getParentSessionRelation());
        if(parentRelation != null) {
            newBuilder.setParentRelation(this.getRelation(params.getParentSessionRelation()));
        }
        // Campaign id and info are added only for a non-zero campaign, and the info is looked up
        // in the object cache on every event.
        if(params.getCampaignId() != 0){
            newBuilder.setCampaignId(params.getCampaignId());
            newBuilder.setCampaignInfo(makeCampaignInfo(params.getCampaignId()));
        }
        // Zero falls back to the session create time; setCrmId passes the current wall-clock time
        // instead.
        long checkedTime = time == 0 ? params.getCreateTime() : time;
        newBuilder.setEvent(payload);
        Map<Long, SecureValue> attachVarsMap = this.proxySession.getCallAttachedVariables();
        Map<String, String> resultCavCrmMap = new HashMap<>();
        if(!attachVarsMap.isEmpty()){
            ObjectStorage<CAVFullValue> cavs = listener.getCavs();

            // Secure values are skipped. Keys are "Group.Name", or just "Name" when the group name
            // is null or empty, and each value is formatted for display by formatCavOrCrmToUI.
            attachVarsMap.forEach((k, v) -> {
                if(!v.isSecure()) {
                    CAVFullValue cavFullValue = cavs.findById(k);
                    String groupName = cavFullValue.getCavGroup().getName() != null
                        && !cavFullValue.getCavGroup().getName().isEmpty() ? cavFullValue.getCavGroup().getName() + "." : "";
                    resultCavCrmMap.put(groupName + cavFullValue.getName(),
                        formatCavOrCrmToUI(v.getValue(), cavFullValue.getType(),
                            cavFullValue.getFieldRestrictions(),
                            groupName + cavFullValue.getName()));
                }
            });
        }
        if(crmId != 0){
            // Added after the attached variables, so a customer key equal to an attached-variable
            // key overwrites it in the map.
            initCustomerCavs(crmId, resultCavCrmMap);
        }
        // An empty map leaves the attached variables unset instead of sending an empty map.
        if(!resultCavCrmMap.isEmpty()){
            newBuilder.setAttachedVariables(resultCavCrmMap);
        }
        // The builder is passed unbuilt along with the resolved time and the session id as a
        // string.
        listener.send(newBuilder, checkedTime, Long.toString(params.getId()));
    }

    /**
     * Adds one display-formatted entry for each record attribute whose name matches a CRM field
     * definition, keyed "Customer.<name>". Attributes without a matching definition are left out,
     * and a missing record adds nothing.
     */
    private void initCustomerCavs(long crmId, Map<String, String> resultCavCrmMap) {

        CRMRecordValue recordValue = this.listener.billRateProvider.getCrmManagerRecord(crmId);
        if (recordValue != null) {
            Map<String, Object> attributesMap = recordValue.getAttributes();
            if (attributesMap.isEmpty()) {
                return;
            }
            Collection<CRMFieldInfoLight> crmFields = this.listener.billRateProvider.getObjectsCacheManager().getCache().getCRMFields().getValues();
            // A working copy lets matched attributes be removed so that each one is formatted once
            // and later fields scan fewer entries. For example, attributes {zip, city} with fields
            // [city, state, zip] give Customer.city and Customer.zip, and the loop then stops.
            List<Map.Entry<String, Object>> attributesList = new ArrayList<>(attributesMap.size());
            for (Map.Entry<String, Object> entry : attributesMap.entrySet()) {
                attributesList.add(entry);
            }
            for (CRMFieldInfoLight crmField : crmFields) {
                // Every attribute has been matched, so the remaining field definitions are not
                // scanned.
                if (attributesList.isEmpty()) {
                    return;
                }
                for (Iterator<Map.Entry<String, Object>> it = attributesList.iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> pair = it.next();
                    if (crmField.getName().equals(pair.getKey())) {
                        resultCavCrmMap.put("Customer." + pair.getKey(), formatCavOrCrmToUI(pair.getValue().toString(), crmField.getDataType(),
                            crmField.getRestrictions(), "Customer." + pair.getKey()));
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    // - CDRSession interface methods -

    @Override
    public long getId() {
        return params.getId();
    }

    @Override
    public String getUUID() {
        return params.getUUID();
    }

    @Override
    public CallType getType() {
        return params.getType();
    }

    @Override
    public long getFlags() {
        return 0;
    }

    /**
     * The first participant to arrive records its Agent as firstParticipant. Sessions that are not
     * manual or internal then get Created with that agent as the interaction. Manual or internal
     * sessions send Created only for a MANUAL leg whose main participant is PSTN, using the
     * deferred lastPstn call as interaction and the agent as initiator. Later agents only fill
     * manualInternalAgentParams if it is still empty.
     */
    @Override public AgentParticipant createAgentParticipant(
        AgentParticipantParams partParams) {
        if (isCreatedSent) {// this is not first agent
            if (isManualInternalCall() && manualInternalAgentParams == null){
                manualInternalAgentParams = partParams;
            }
        } else {
            isCreatedSent = true;
            firstParticipant = makeAgent(makeStationInfo(partParams), partParams.getUserId());
            if(isManualInternalCall()) {
                manualInternalAgentParams = partParams;
                 // Tests the agent's own call type, not the session type.
                 if (partParams.getCallType() == CallType.MANUAL && mainParticipant instanceof DSNotifierPSTNParticipant) {
                    sendCreatedEvent(lastPstn, firstParticipant, partParams.getCreateTime());
                 }
            }else {
                //Task is created
                sendCreatedEvent(firstParticipant, null, partParams.getCreateTime());
            }
        }
        return new DSNotifierAgentParticipant(this, partParams);
    }

    /**
     * Emits Created with an AgentVm when this is the first participant; returns no participant
     * object in either case.
     */
    @Override public AgentVoicemailParticipant createAgentVMParticipant(long createTime,
        long userId) {
        if (!isCreatedSent) {
            isCreatedSent = true;
            firstParticipant = makeAgentVm(userId);
            sendCreatedEvent(firstParticipant, null, createTime);
        }
        return null;
    }

    /**
     * The parameter shadows the session params field, so session values are read through
     * this.params. The first PSTN leg is kept as lastPstn. Created goes out at once, except for a
     * MANUAL leg with no user id, where it waits for the agent in createAgentParticipant.
     */
    @Override
    public PSTNParticipant createPSTNParticipant(PSTNParticipantParams params) throws CDRAccountException {
        if (!isCreatedSent) {
            Call.Builder callBuilder = Call.newBuilder();

            callBuilder.setAni(params.getANI()).setDnis(params.getDNIS())
                .setListId(this.params.getListId()).setSegmentId(Long.toString(params.getId()));
            lastPstn = callBuilder.build();

            // Created is skipped only when both conditions hold, a MANUAL call type and a zero
            // user id; any other combination sends it at the leg's create time.
            if (params.getCallType() != CallType.MANUAL || params.getUserId() != 0) {
                isCreatedSent = true;
                sendCreatedEvent(lastPstn, null, params.getCreateTime());
            }
        }
        else if (firstParticipant instanceof PreviewTask) {
            Call.Builder callBuilder = Call.newBuilder();

            callBuilder.setAni(params.getANI()).setDnis(params.getDNIS())
                .setListId(this.params.getListId()).setSegmentId(Long.toString(params.getId()));
            callAfterPreview = callBuilder.build();
        }
        return new DSNotifierPSTNParticipant(this, params);
    }

    /**
     * IVR and ACD legs never emit Created; that waits for a participant that can describe the
     * interaction.
     */
    @Override
    public IVRParticipant createIVRParticipant(IVRParticipantParams params) {
        return new DSNotifierIVRParticipant(this, params);
    }

    @Override
    public ACDParticipant createACDParticipant(ACDParticipantParams params) {
        return new DSNotifierACDParticipant(this, params);
    }

    /**
     * A text leg that comes first makes a VisualIvr for its address the session's interaction.
     */
    @Override public TextParticipant createTextParticipant(TextParticipantParams params)
        throws CDRAccountException {
        if (!isCreatedSent) {
            isCreatedSent = true;
            VisualIvr.Builder visualIvrBuilder = VisualIvr.newBuilder();
            visualIvrBuilder.setAddress(params.getAddress());
            firstParticipant = visualIvrBuilder.build();
            sendCreatedEvent(firstParticipant, null, params.getCreateTime());
        }
        return new DSNotifierTextParticipant(this, params);
    }

    @Override
    public String getPreviewTaskId() {
        return this.params.getPreviewTaskId();
    }

    /**
     * Emits Created with a SkillVm for the leg's skills when it comes first; returns no
     * participant object.
     */
    @Override
    public SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params) {
        if (!isCreatedSent) {
            isCreatedSent = true;
            firstParticipant = makeSkillVm(params.getSkillList());
            sendCreatedEvent(firstParticipant, null, params.getCreateTime());
        }
        return null;
    }

    /**
     * The field is assigned before sending, so this ContactUpdated event and every later one
     * include the new contact's customer fields.
     */
    @Override
    public void setCrmId(long crmId) {
        this.crmId = crmId;
        ContactUpdated.Builder builder = ContactUpdated.newBuilder();
        builder.setContactId(crmId);
        sendAvroMessage(builder.build(), new Date().getTime());
    }

    /**
     * Zero means no contact has been set here, so the id from the session params is used.
     */
    @Override
    public long getCrmId() {
        return crmId == 0 ? params.getCrmId() : crmId;
    }

    /**
     * The CDRSession methods from here to logVideoEvent that are not given their own comment
     * return fixed null, zero, false or empty values or ignore their arguments; setMainParticipant
     * and getMainParticipant are the exception, storing and returning the participant.
     */
    @Override
    public void flush(long dispositionId, long dispositionTs) {

    }

    /**
     * Emits Dispositioned with the worksheets collected so far, then, when there is an agent, may
     * emit AfterInteractionWorkEnded. Returns false in every case.
     */
    @Override
    public boolean setDisposition(long timeStamp, long dispositionId, CDRParticipant setBy) {
        AgentParticipantParams agentParams;
        Agent agent = null;
        DSNotifierAgentParticipant agentParticipant = null;
        if (setBy instanceof DSNotifierAgentParticipant) {
            agentParticipant = ((DSNotifierAgentParticipant)setBy);
            // An agent whose channel was disconnected from park is left out, so neither the
            // Dispositioned agent field nor after-call work is sent for it.
            if (!(agentParticipant.callToProcess instanceof DSNotifierChannelParticipant) ||
                !((DSNotifierChannelParticipant)agentParticipant.callToProcess).isDisconnectedFromPark) {
                agentParams = agentParticipant.params;
                agent = makeAgent(makeStationInfo(agentParams), agentParams.getUserId());
            }
        }
        Dispositioned.Builder dispositionedBuilder = Dispositioned.newBuilder();
        // agentParticipant cannot be null here because agent is only set inside the branch that
        // assigns it.
        if (agent != null && (agentParticipant.callToProcess != null ||
            firstParticipant instanceof PreviewTask)) {
            dispositionedBuilder.setAgent(agent);
        }
        if (!this.worksheetMap.isEmpty()) {
            dispositionedBuilder.setWorksheets(new ArrayList<>(worksheetMap.values()));
        }

        dispositionedBuilder.setDispositionInfo(createDispositionInfo(dispositionId));
        dispositionedBuilder.setDispositionId(Long.valueOf(dispositionId));

        sendAvroMessage(dispositionedBuilder.build(), timeStamp);
        // After-call work ends here only if the agent has a call to process or the preview
        // produced a dialed call. For a PSTN call, the agent must also have started after-call
        // work.
        if ((agent != null) && ((this.firstParticipant instanceof PreviewTask && this.callAfterPreview != null)  || agentParticipant.callToProcess != null)) {

            if (agentParticipant.callToProcess instanceof DSNotifierPSTNParticipant) {
                if (agentParticipant.isACWStarted) {
                    sendAfterCallWorkEnded(timeStamp, agent, setBy);
                }
            } else {
                sendAfterCallWorkEnded(timeStamp, agent, setBy);
            }
        }
        return false;
    }

    /**
     * Builds id, name, result markers and, for campaign sessions, the disposition group path.
     */
    private DispositionInfo createDispositionInfo(long dispositionId) {
        DispositionInfo.Builder dispositionInfo = DispositionInfo.newBuilder();
        dispositionInfo.setId(Long.toString(dispositionId));
        PDDispositionFullValue dispFullValue =
            listener.billRateProvider.getObjectsCacheManager().getCache().getDispositions().
                findById(dispositionId);
        dispositionInfo.setName(dispFullValue.getName());
        List<DispositionResult> resultList = new ArrayList<>();
        // Bits 37 and 22 each add their own result, independently of each other and of the type
        // check below.
        if (FlagsUtil.isSet(dispFullValue.getFlags(), 37)) {
            resultList.add(DispositionResult.NO_PARTY_CONTRACT);
        }
        if (FlagsUtil.isSet(dispFullValue.getFlags(), 22)) {
            resultList.add(DispositionResult.FIRST_CALL_RESOLUTION);
        }
        DispositionAttributes.DispositionType dispositionType =
            DispositionAttributes.DispositionType.getDispositionType(dispFullValue.getFlags());
        // DNC and FINAL are alternatives, so a disposition adds at most one of these two results.
        if (dispositionType == DispositionAttributes.DispositionType.DNC) {
            resultList.add(DispositionResult.ADD_TO_DNC);
        } else if (dispositionType == DispositionAttributes.DispositionType.FINAL) {
            resultList.add(DispositionResult.FINAL_DISPOSITION);
        }
        if (!resultList.isEmpty()) {
            dispositionInfo.setDispositionResults(resultList);
        }

        if (this.params.getCampaignId() != 0) {
            // Arrays.toString formats the group array, so a two-element result reads "[a, b]".
            dispositionInfo.setPath(Arrays.toString(
                this.listener.billRateProvider.getDispositionGroups(dispositionId, this.params.getCampaignId())));
        }

        return dispositionInfo.build();
    }

    @Override public CDRParticipant getACWParticipant() {
        return null;
    }

    @Override public void setPreliminaryDispositionId(long timeStamp, Long dispositionId,
        CDRParticipant setBy) { }

    @Override public Long getPreliminaryDispositionId() {
        return null;
    }

    /**
     * Clears both survey flags so later transfers get normal start and completion events, then
     * reports the survey disposition.
     */
    @Override public boolean setSurveyResult(long timeStamp, long dispositionId, CDRParticipant setBy) {
        isSurvey = false;
        isSurveyIvrTransferFinished = true;
        SurveyEnded.Builder builder = SurveyEnded.newBuilder().setSurveyDispositionId(dispositionId);
        sendAvroMessage(builder.build(), timeStamp);
        return false;
    }

    @Override
    public void startSurveyCampaign(long timeStamp, long campaignId, CDRParticipant surveyParticipant) {
        // The flags are set before the type check, so a non-PSTN participant still puts the
        // session in survey mode without sending SurveyStarted.
        isSurvey = true;
        isSurveyIvrTransferFinished = false;
        if(surveyParticipant instanceof  DSNotifierPSTNParticipant){
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)surveyParticipant).params;
            Call call = makeCall(inputParams, this);
            SurveyStarted.Builder builder = SurveyStarted.newBuilder().setInteraction(call);
            sendAvroMessage(builder.build(), timeStamp);
        } else {
            log.debug("Wrong initiator type (not PSTN) was recieved: " + surveyParticipant);
        }
    }

    @Override
    public long getSurveyCampaignId() {
        return 0;
    }

    @Override
    public Long getDispositionId() {
        return null;
    }

    @Override
    public CDRParticipant getDispositionSetBy() {
        return null;
    }

    /**
     * Creates Worksheet information base on incoming WorksheetInfo instance.
     *
     * @param worksheetInfo
     */
    @Override public void setWorksheet(WorksheetInfo worksheetInfo) {
        if (worksheetInfo != null) {
            DSNotifierParticipant item;
            DSNotifierAgentParticipant agentParticipant = null;
            for (Iterator iterator = this.participants.values().iterator();
                 iterator.hasNext(); ) {
                item = (DSNotifierParticipant)iterator.next();

                if (item.getType() == ParticipantType.AGENT &&
                    ((DSNotifierAgentParticipant)item).getUserId() == worksheetInfo.getUserId()) {
                    // A connected leg for that user wins at once. Otherwise the leg with the
                    // latest disconnect time is kept: legs disconnected at 100 and 250 give 250,
                    // and on a tie the leg found first stays.
                    if (((DSNotifierAgentParticipant)item).disconnectTime == 0) {
                        agentParticipant = ((DSNotifierAgentParticipant)item);
                        break;
                    } else if (!(agentParticipant != null &&
                        ((DSNotifierAgentParticipant)item).disconnectTime <=
                            agentParticipant.disconnectTime)) {
                        agentParticipant = ((DSNotifierAgentParticipant)item);
                    }
                }
            }
            if (agentParticipant != null && agentParticipant.getCallToProcess() != null) {
                DSNotifierParticipant callToProcess =
                    agentParticipant.getCallToProcess();
                Object interaction = makeAgentOrCall(callToProcess, this, this.log);

                if (interaction != null) {
                    Agent agent = makeAgent(makeStationInfo(agentParticipant.params),
                        agentParticipant.getUserId());
                    WorksheetEnded.Builder worksheetEndedBuilder = WorksheetEnded.newBuilder();
                    worksheetEndedBuilder.setInteraction(interaction);
                    worksheetEndedBuilder.setSkillId(agentParticipant.params.getSkillId());
                    worksheetEndedBuilder.setSkillInfo(createSkillInfo(agentParticipant.params.getSkillId()));

                    Worksheet.Builder worksheetBuilder = Worksheet.newBuilder();

                    // get worksheet items from worksheetInfo
                    List<WorksheetItem> worksheetItemArray = new ArrayList<WorksheetItem>(
                        worksheetInfo.getAnswers().size());
                    // The answers are converted to display values against the campaign's
                    // questions; see getWorksheetItemArrayWithValues.
                    worksheetBuilder.setWorksheet(getWorksheetItemArrayWithValues(worksheetItemArray, worksheetInfo));
                    worksheetBuilder.setCampaignId(worksheetInfo.getCampaignId());
                    worksheetBuilder.setAgent(agent);
                    worksheetBuilder.setDuration(worksheetInfo.getDuration());
                    worksheetEndedBuilder.setWorksheet(worksheetBuilder.build());
                    // Stamped with the worksheet's start time, not the current time.
                    sendAvroMessage(worksheetEndedBuilder.build(), worksheetInfo.getStartTimestamp());

                    // Replaces any earlier worksheet of the same campaign.
                    this.worksheetMap.put(worksheetInfo.getCampaignId(), worksheetBuilder.build());
                }
            }
        }
    }

    /**
     * Creates Collection of WorksheetItems. The values of the WorksheetItems are getting from the Worksheet info,
     * and the questions from the Q&A system.
     *
     * @param worksheetItemArray
     * @param worksheetInfo
     * @return
     */
    List<WorksheetItem> getWorksheetItemArrayWithValues(
        List<WorksheetItem> worksheetItemArray,
        WorksheetInfo worksheetInfo ) {
        PDCampaignValue campaign = listener.billRateProvider.
            getObjectsCacheManager().getCache().getCampaigns().findById(worksheetInfo.getCampaignId());
        PDQuestionValue[] questionArray = campaign.getPDQuestions();
        worksheetInfo.getAnswers().forEach((k, v) -> {
            for (PDQuestionValue question : questionArray) {
                if (question.getId().equals(k)) {
                    if (question.getViewType() == FieldViewType.LIST ||
                        question.getViewType() == FieldViewType.COMBOBOX ||
                        question.getViewType() == FieldViewType.BUTTONS) {
                        String selectedValues =
                            getSelectedValuesFromRestrictionIndexes(question, v);
                        worksheetItemArray.add(WorksheetItem.newBuilder().
                            setQuestionId(k).
                            setAnswer(selectedValues).
                            build());
                    } else {
                        worksheetItemArray.add(WorksheetItem.newBuilder().
                            setQuestionId(k).
                            setAnswer(v).
                            build());
                    }
                }
            }
        });

        return worksheetItemArray;
    }

    /**
     * Picking correct value from the PDQuesion restriction's text.
     *
     * @param question
     * @param selectedIndexes
     * @return
     */
    String getSelectedValuesFromRestrictionIndexes(PDQuestionValue question, String selectedIndexes) {
        // The regex "\\\\" is one literal backslash, so "1\3" splits into the indexes "1" and "3".
        String[] selectedIndexArray = selectedIndexes.split("\\\\");
        StringBuilder selectedValuesBuilder = new StringBuilder();
        for (String index : selectedIndexArray) {
            for (CRMFieldRestrictionValue restrictionValue : question.getFieldRestrictions()) {
                // An option splits into two or three backslash-separated parts; the first is
                // compared with the index and the last is the text. With options "1\Red",
                // "2\Green" and "3\x\Blue", the input "1\3" gives "Red\Blue".
                String[] restrictionParts = restrictionValue.getValue().split("\\\\");
                int valueIndex = restrictionParts.length - 1;
                // Options with any other number of parts never match. Indexes with no matching
                // option add nothing, and only the first matching option counts.
                if ((valueIndex == 1 || valueIndex ==2) && restrictionParts[0].equals(index)) {
                    if (selectedValuesBuilder.length() != 0) {
                        selectedValuesBuilder.append("\\");
                    }
                    selectedValuesBuilder.append(restrictionParts[valueIndex]);
                    break;
                }
            }
        }
        return selectedValuesBuilder.toString();
    }

    @Override public ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type) {
        return new ArrayList<WorksheetInfo>();
    }

    @Override public void setComments(CommentsInfo commentInfo) { }

    @Override public ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type) {
        return new ArrayList<CommentsInfo>();
    }

    @Override
    public CDRParticipant setMainParticipant(CDRParticipant participant) {
        this.mainParticipant = participant;
        return this.mainParticipant;
    }

    @Override
    public CDRParticipant getMainParticipant() {
        return this.mainParticipant;
    }

    @Override public Object setCallAttachedData(CallAttachedData key, Object data) { return null; }

    @Override public Object getCallAttachedData(CallAttachedData key) { return null; }

    @Override public Map<Long, SecureValue> getCallAttachedVariables() {
        return null;
    }

    @Override
    public SystemCAVAccessorInterface getSystemCAVAccessor(boolean readOnlySnapshot) {
      return null;
    }

    @Override public void setCallAttachedVariables(Map<Long, SecureValue> changedItems) { }

    @Override public void setCallAttachedVariable(Long cav, SecureValue data) { }

    @Override public SecureValue getCallAttachedVariable(Long cav) { return null; }

    @Override public void setCustomCallField(long fieldId, String value) { }

    @Override public void saveCustomCallFields(Map<Long, String> fieldMap) { }

    @Override public void getCRMSessionAttributes(CRMSessionValueCallback callback) { }

    @Override public long getDispositionTime() { return 0; }

    @Override public long getFirstAnswerTime() {
        return 0;
    }

    @Override public long getDispositionUserId() { return 0; }

    @Override public long getCampaignId() { return 0; }

   @Override
    public long getLastCampaignId() {
        return 0L;
    }

    @Override public long getListId() { return 0; }

    @Override public boolean isDispositioned() { return false; }

    @Override public String getNumber() { return null; }

    @Override public SessionResultFlags getSessionResultFlags() {
        return null;
    }

    @Override
    public String getCallAttachedText() {
        return null;
    }

    @Override
    public void setCallAttachedText(String callAttachedText) {
        //not implemented
    }

    @Override public void logVideoEvent(CDRParticipant participant1, CDRParticipant participant2,
        long timeStamp, SegmentEvent event) {

    }

    /**
     * Compares by id, so a different object with a registered id also counts as registered.
     */
    public boolean isRegistered(CDRParticipant participant){
        if(participant == null){
            return false;
        }
        return participantById(participant.getId()) != null;
    }

    public ConferenceTracker getConferenceTracker() {
        return conferenceTracker;
    }

    public void setConferenceTracker(ConferenceTracker conferenceTracker) {
        this.conferenceTracker = conferenceTracker;
    }

    /**
     * The user is read from the object cache for the name and email. The station info is null when
     * the participant params carry none.
     */
    public Agent makeAgent(StationInfo stationInfo, long id){
        UserValue userValue = listener.billRateProvider.getObjectsCacheManager().getCache().getUsers().findById(id);
        AgentInfo.Builder agentInfoBuilder = AgentInfo.newBuilder();
        agentInfoBuilder.setId(Long.toString(id));
        agentInfoBuilder.setName(userValue.getName());
        agentInfoBuilder.setEmail(userValue.getEMail());
        Agent.Builder agentBuilder = Agent.newBuilder();
        agentBuilder.setAgentId(id).setStationInfo(stationInfo).setAgentInfo(agentInfoBuilder.build());
        return agentBuilder.build();
    }

    /**
     * A supervisor carries only the cached user name, with no email.
     */
    public Supervisor makeSupervisor(StationInfo stationInfo, long id){
        UserValue userValue = listener.billRateProvider.getObjectsCacheManager().getCache().getUsers().findById(id);
        String name = userValue.getName();
        Supervisor.Builder supervisorBuilder = Supervisor.newBuilder();
        supervisorBuilder.setSupervisorId(id).setStationInfo(stationInfo).setName(name);
        return supervisorBuilder.build();
    }

    public AgentVm makeAgentVm(long id){
        return AgentVm.newBuilder().setAgentId(id).setAgentInfo(makeAgentInfo(id)).build();
    }


    /**
     * The participant id serves as both the third-party id and its segment id.
     */
    public static ThirdParty makeThirdParty(PSTNParticipantParams paramsPSTN){
        return ThirdParty.newBuilder().setId(paramsPSTN.getId()).setAni(paramsPSTN.getANI())
            .setDnis(paramsPSTN.getDNIS()).setSegmentId(Long.toString(paramsPSTN.getId())).build();
    }

    /**
     * Returns null when the params have no station info; a null station id or type becomes an
     * empty string.
     */
    public static StationInfo makeStationInfo(AgentParticipantParams partParams){
        if(partParams.getStationInfo() != null){
            StationInfo.Builder stationInfoBuilder = StationInfo.newBuilder();
            stationInfoBuilder.setStationId(partParams.getStationInfo().getStationId() == null?
                "" : partParams.getStationInfo().getStationId())
                .setStationType(partParams.getStationInfo().getStationType() == null?
                "" : partParams.getStationInfo().getStationType());
            return stationInfoBuilder.build();
        }
        return null;
    }

    /**
     * Applies the same empty-string substitution but always returns an object.
     */
    public static StationInfo makeStationInfo(String stationId, String stationType){
        return StationInfo.newBuilder().setStationId(stationId == null?
            "" : stationId)
            .setStationType(stationType == null?
                "" : stationType).build();
    }

    /**
     * Skill ids and their cached info go in parallel lists in the input order.
     */
    public Skill makeSkill(List<Long> list){
        List<SkillInfo> skillInfoList = new ArrayList<>(list.size());
        list.forEach(i -> skillInfoList.add(createSkillInfo(i)));
        return Skill.newBuilder()
            .setSkills(list)
            .setSkillsInfo(skillInfoList)
            .build();
    }

    public SkillVm makeSkillVm(List<Long> list){
        List<SkillInfo> skillInfoList = new ArrayList<>(list.size());
        list.forEach(i -> skillInfoList.add(createSkillInfo(i)));
        return SkillVm.newBuilder().setSkills(list).setSkillsInfo(skillInfoList).build();
    }

    public Campaign makeCampaign(long id){
        return Campaign.newBuilder().setCampaignId(id).setCampaignInfo(makeCampaignInfo(id)).build();
    }

    public static VisualIvr makeVisualIvr(String address){
        return VisualIvr.newBuilder().setAddress(address).build();
    }


    /**
     * Used by setWorksheet. Agents become Agent and PSTN legs become Call; anything else is logged
     * and gives null, which cancels the worksheet event.
     */
    public Object makeAgentOrCall(DSNotifierParticipant inputPart, DSNotifierSession session, Logger log){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant){
            AgentParticipantParams inputParams = ((DSNotifierAgentParticipant)inputPart).params;
            destination = makeAgent(makeStationInfo(inputParams), inputParams.getUserId());
        } else if(inputPart instanceof DSNotifierPSTNParticipant){
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)inputPart).params;
            destination = makeCall(inputParams, session);
        } else {
            log.debug("Wrong initiator type (not PSTN) was recieved: " + inputPart.getType());
        }
        return destination;
    }

    /**
     * The list id comes from the session and the segment id from the leg.
     */
    public static Call makeCall(PSTNParticipantParams partParams, DSNotifierSession session){
        Call.Builder builder = Call.newBuilder();
        builder.setAni(partParams.getANI())
            .setDnis(partParams.getDNIS())
            .setListId(session.params.getListId())
            .setSegmentId(Long.toString(partParams.getId()));
        return builder.build();
    }

    /**
     * Used for TransferInitiated destinations; a PSTN destination is always reported as
     * ThirdParty, whatever its third-party flag.
     */
    public Object getDestination(DSNotifierParticipant inputPart, Logger log){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant) {
            AgentParticipantParams inputParams = ((DSNotifierAgentParticipant)inputPart).params;
            destination = makeAgent(makeStationInfo(inputParams), inputParams.getUserId());
        }else if(inputPart instanceof DSNotifierPSTNParticipant) {
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)inputPart).params;
            destination = makeThirdParty(inputParams);
        }else if(inputPart instanceof DSNotifierACDParticipant){
            ACDParticipantParams inputParams = ((DSNotifierACDParticipant)inputPart).params;
            destination = makeSkill(inputParams.getSkillList());
        }else if(inputPart instanceof DSNotifierIVRParticipant){
            IVRParticipantParams inputParams = ((DSNotifierIVRParticipant)inputPart).params;
            destination = makeCampaign(inputParams.getCampaignId());
        }else {
            log.warn(UNEXPECTED_INPUT_TYPE + inputPart);
        }
        return destination;
    }

    /**
     * Reports a PSTN leg as ThirdParty or as Call according to its third-party flag.
     */
    public static Object getDialDestination(DSNotifierPSTNParticipant participant,
        DSNotifierSession session){
        Object destination = null;
        PSTNParticipantParams partParams = participant.params;
        if (participant.isThirdParty()) {
            destination = makeThirdParty(partParams);
        } else {
            destination = makeCall(partParams, session);
        }
        return destination;
    }

    /**
     * The initiator is set only for agent participants, and the conference id only while a tracker
     * is set. Recorded parties that are neither agents nor PSTN legs are dropped. The sequence id
     * is returned unchanged as the recording id.
     */
    @Override public long recordingStarted(long timeStamp, long sequentialId,
        RecordingKind recordingKind, Collection<CDRParticipant> recordedParticipants,
        CDRParticipant initiatedBy) {
        RecordingStarted.Builder builder = RecordingStarted.newBuilder();
        builder.setOrder((int)sequentialId);
        if(initiatedBy instanceof DSNotifierAgentParticipant){
            DSNotifierAgentParticipant participant = (DSNotifierAgentParticipant)initiatedBy;
            builder.setInitiator(participant.isSupervisor ? makeSupervisor(makeStationInfo(participant.params), participant.params.getUserId())
                : makeAgent(makeStationInfo(participant.params),participant.params.getUserId()));
        }
        if(this.conferenceTracker != null){
            builder.setConferenceId(conferenceTracker.getConferenceId());
        }
        builder.setParties(convertRecordedParticipants(recordedParticipants));
        sendAvroMessage(builder.build(), timeStamp);
        return sequentialId;
    }

    /**
     * Mirrors recordingStarted, with the same rules for initiator, conference id and parties.
     */
    @Override public void recordingStopped(long timeStamp, long sequentialId,
        CDRParticipant stoppedBy, Collection<CDRParticipant> recordedParticipants){
        RecordingEnded.Builder builder = RecordingEnded.newBuilder();
        builder.setOrder((int)sequentialId);
        if(stoppedBy instanceof DSNotifierAgentParticipant){
            DSNotifierAgentParticipant participant = (DSNotifierAgentParticipant)stoppedBy;
            builder.setInitiator(participant.isSupervisor ? makeSupervisor(makeStationInfo(participant.params), participant.params.getUserId())
                : makeAgent(makeStationInfo(participant.params), participant.params.getUserId()));
        }
        if(this.conferenceTracker != null){
            builder.setConferenceId(conferenceTracker.getConferenceId());
        }
        builder.setParties(convertRecordedParticipants(recordedParticipants));
        sendAvroMessage(builder.build(), timeStamp);
    }

    /**
     * Carries the sequence order, the duration and the file name as the URL.
     */
    @Override public void recordingRetained(long timeStamp, long sequentialId,
        long duration, String filename){
        RecordingRetained.Builder builder = RecordingRetained.newBuilder();
        builder.setOrder((int)sequentialId);
        builder.setDuration((int)duration);
        builder.setUrl(filename);
        sendAvroMessage(builder.build(), timeStamp);
    }

    @Override public void recordingDiscarded(long timeStamp, long sequentialId) {
        RecordingDiscarded.Builder builder = RecordingDiscarded.newBuilder();
        builder.setOrder((int)sequentialId);
        sendAvroMessage(builder.build(), timeStamp);
    }

    /**
     * With null params, only an empty EnteredACD goes out, stamped with the current time.
     * Otherwise the task fields are copied, with an empty Timeouts when none are given. An agent
     * target takes precedence over a skills target, and an empty SkillTarget is sent when neither
     * is given.
     */
    @Override public void taskEnteredAcd(TaskCreationParams params) {
        long createdAt = params != null ? params.getCreatedAt() : System.currentTimeMillis();
        EnteredACD.Builder eventPayload = EnteredACD.newBuilder();
        if (params != null) {
            eventPayload.setSerial(params.getSerial())
                        .setTaskId(params.getTaskId())
                        .setCapacity(params.getCapacity())
                        .setPriority(params.getPriority());
            if (params.getTimeouts() != null) {
                eventPayload.setTimeouts(Timeouts.newBuilder()
                                                 .setTimeoutMs(params.getTimeouts().getTimeout())
                                                 .setConfigTimeouts(RoutingConfigTimeouts.newBuilder()
                                                                                         .setQueueTimeoutMs(
                                                                                             params.getTimeouts()
                                                                                                   .getQueueTimeoutMs())
                                                                                         .setQueueTimeoutIfBusyMs(
                                                                                             params.getTimeouts()
                                                                                                   .getQueueTimeoutIfBusyMs())
                                                                                         .setQueueTimeoutIfUnavailableMs(
                                                                                             params.getTimeouts()
                                                                                                   .getQueueTimeoutIfUnavailableMs())
                                                                                         .setDialTimeoutMs(
                                                                                             params.getTimeouts()
                                                                                                   .getDialTimeoutMs())
                                                                                         .setPlaceholderTimeoutMs(
                                                                                             params.getTimeouts()
                                                                                                   .getPlaceholderTimeoutMs())
                                                                                         .build())
                                                 .build());
            } else {
                log.debug("TaskEnteredAcd.timeouts parameters are not defined. Use default values");
                eventPayload.setTimeouts(Timeouts.newBuilder()
                                                 .build());
            }
            if (params.getAgentTarget() != null) {
                eventPayload.setTarget(AgentInfo.newBuilder()
                                                 .setId(params.getAgentTarget().getId())
                                                 .setEmail(params.getAgentTarget().getEmail())
                                                .setName(params.getAgentTarget().getName())
                                                 .build());
            } else if (params.getSkillsTarget() != null) {
                // Skill ids become strings and keep the order of the source list.
                eventPayload.setTarget(SkillTarget.newBuilder()
                                                  .setSkillsEqual(params.getSkillsTarget()
                                                                        .isSkillsEqual())
                                                  .setRoutingAlgorithm(RoutingAlgorithm.newBuilder()
                                                                                       .setAlgorithm(
                                                                                           params.getSkillsTarget()
                                                                                                 .getRoutingAlgorithm()
                                                                                                 .getAlgorithm())
                                                                                       .setInterval(
                                                                                           params.getSkillsTarget()
                                                                                                 .getRoutingAlgorithm()
                                                                                                 .getInterval())
                                                                                       .build())
                                                  .setSkills(params.getSkillsTarget()
                                                                   .getSkills()
                                                                   .stream()
                                                                   .map(skillInfo -> SkillInfo.newBuilder()
                                                                                              .setId(String.valueOf(
                                                                                                  skillInfo.getSkillId()))
                                                                                              .setName(
                                                                                                  skillInfo.getSkillName())
                                                                                              .build())
                                                                   .collect(Collectors.toList()))
                                                  .build());
            } else {
                log.debug("TaskEnteredAcd targets are not defined. Use empty skills");
                eventPayload.setTarget(SkillTarget.newBuilder()
                                                  .build());
            }
        } else {
            log.debug("TaskEnteredAcd creation parameters are not defined.");
        }
        sendAvroMessage(eventPayload.build(), createdAt);
    }

    /**
     * Sends ExitedACD stamped with the supplied time.
     */
    @Override
    public void taskLeftAcd(long serial, String taskId, long timestamp) {
        ExitedACD eventPayload = ExitedACD.newBuilder()
            .setSerial(serial)
            .setTaskId(taskId)
            .build();
        sendAvroMessage(eventPayload, timestamp);
    }

    /**
     * Maps a participant to its interaction object. An ACD leg that is not recording voicemail
     * gives null without a log. A null participant on a preview session gives the same PreviewTask
     * the constructor builds.
     */
    public Object getInteraction(DSNotifierParticipant inputPart, DSNotifierSession session){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant){
            AgentParticipantParams inputParams = ((DSNotifierAgentParticipant)inputPart).params;
            if(inputParams.isVoicemailRecording()){
                destination = makeAgentVm(inputParams.getUserId());
            } else {
                destination = makeAgent(makeStationInfo(inputParams), inputParams.getUserId());
            }
        } else if(inputPart instanceof DSNotifierPSTNParticipant){
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)inputPart).params;
            destination = makeCall(inputParams, session);
        } else if(inputPart instanceof DSNotifierACDParticipant){
            ACDParticipantParams inputParams = ((DSNotifierACDParticipant)inputPart).params;
            if(inputParams.isVoicemailRecording()){
                destination = makeSkillVm(inputParams.getSkillList());
            }
        } else if(inputPart instanceof DSNotifierIVRParticipant){
            IVRParticipantParams inputParams = ((DSNotifierIVRParticipant)inputPart).params;
            destination = makeCampaign(inputParams.getCampaignId());
        } else if(inputPart instanceof DSNotifierTextParticipant){
            TextParticipantParams inputParams = ((DSNotifierTextParticipant)inputPart).params;
            destination = makeVisualIvr(inputParams.getAddress());
        }else if (inputPart == null && session.getType() == CallType.PREVIEW) {
            destination = PreviewTask.newBuilder().setContactId(session.getCrmId()).setSegmentId(Long.toString(this.getId())).build();
        }else {
            session.log.debug(UNEXPECTED_INPUT_TYPE + inputPart + "; session.getType() = " + session.getType());
        }
        return destination;
    }

    /**
     * Agents give Agent unless they are recording voicemail, which is logged and gives null. PSTN
     * legs give ThirdParty or Call by their flag, and any other type is logged and gives null.
     */
    public Object getAgentCallThirdParty(DSNotifierParticipant inputPart, DSNotifierSession session){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant){
            AgentParticipantParams toAgentParams = ((DSNotifierAgentParticipant)inputPart).params;
            if(toAgentParams.isVoicemailRecording()){
                session.log.warn(INPUT_PART_VOICEMAIL);
            } else {
                destination = makeAgent(makeStationInfo(toAgentParams),toAgentParams.getUserId());
            }
        } else if(inputPart instanceof DSNotifierPSTNParticipant){
            DSNotifierPSTNParticipant participant = (DSNotifierPSTNParticipant)inputPart;
            PSTNParticipantParams inputParams = participant.params;
            if(participant.isThirdParty()) {
                destination = makeThirdParty(inputParams);
            } else {
                destination = makeCall(inputParams, session);
            }
        } else{
            session.log.warn(UNEXPECTED_INPUT_TYPE + inputPart);
        }
        return destination;
    }

    /**
     * Used for ConsultInitiated. Only a third-party PSTN leg counts, and voicemail agents or ACD
     * legs are logged and give null. ACD gives Skill and IVR gives Campaign.
     */
    public Object getInitiatedConsultant(DSNotifierParticipant inputPart, Logger log){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant){
            AgentParticipantParams inputParams = ((DSNotifierAgentParticipant)inputPart).params;
            if(inputParams.isVoicemailRecording()){
                log.warn(INPUT_PART_VOICEMAIL);
            } else {
                destination = makeAgent(makeStationInfo(inputParams),inputParams.getUserId());
            }
        } else if(inputPart instanceof DSNotifierPSTNParticipant){
            DSNotifierPSTNParticipant participant = (DSNotifierPSTNParticipant)inputPart;
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)inputPart).params;
            if(participant.isThirdParty()) {
                destination = makeThirdParty(inputParams);
            } else {
                log.warn(PARTICIPANT_IS_NOT_THIRDPARTY);
            }
        } else if(inputPart instanceof DSNotifierACDParticipant){
            ACDParticipantParams inputParams = ((DSNotifierACDParticipant)inputPart).params;
            if(inputParams.isVoicemailRecording()){
                log.warn(INPUT_PART_VOICEMAIL);
            } else {
                destination = makeSkill(inputParams.getSkillList());
            }
        } else if(inputPart instanceof DSNotifierIVRParticipant){
            IVRParticipantParams inputParams = ((DSNotifierIVRParticipant)inputPart).params;
            destination = makeCampaign(inputParams.getCampaignId());
        } else{
            log.warn(UNEXPECTED_INPUT_TYPE + inputPart);
        }
        return destination;
    }

    /**
     * Narrower than getInitiatedConsultant: only agents and third-party PSTN legs map, and ACD or
     * IVR legs are logged and give null.
     */
    public Object getConnectedConsultant(DSNotifierParticipant inputPart, Logger log){
        Object destination = null;
        if(inputPart instanceof DSNotifierAgentParticipant){
            AgentParticipantParams inputParams = ((DSNotifierAgentParticipant)inputPart).params;
            if(inputParams.isVoicemailRecording()){
                log.warn(INPUT_PART_VOICEMAIL);
            } else {
                destination = makeAgent(makeStationInfo(inputParams),inputParams.getUserId());
            }
        } else if(inputPart instanceof DSNotifierPSTNParticipant){
            DSNotifierPSTNParticipant participant = (DSNotifierPSTNParticipant)inputPart;
            PSTNParticipantParams inputParams = ((DSNotifierPSTNParticipant)inputPart).params;
            if(participant.isThirdParty()) {
                destination = makeThirdParty(inputParams);
            } else {
                log.warn(PARTICIPANT_IS_NOT_THIRDPARTY);
            }
        } else {
            log.warn(UNEXPECTED_INPUT_TYPE + inputPart);
        }
        return destination;
    }

    public Object getConferenceParticipant(DSNotifierChannelParticipant inputPart){
        Object destination = null;
        // The off-park flag is cleared here, so only the first call after the unpark reports a
        // ParkedCall and later calls report the plain party.
        if (inputPart.isTakenOffPark) {
            inputPart.isTakenOffPark = false;
            destination = getParkedCall(inputPart);
        } else {
            destination = getAgentCallThirdParty(inputPart, inputPart.session);
        }
        return destination;
    }

    /**
     * The original interaction id is the UUID of the participant's own session, and the parked
     * party is built as in getAgentCallThirdParty.
     */
    public ParkedCall getParkedCall(DSNotifierChannelParticipant inputPart){
        return ParkedCall.newBuilder().setOriginalInteractionId(inputPart.session.getUUID())
            .setParkedParty(getAgentCallThirdParty(inputPart, inputPart.session)).build();
    }

    /**
     * Null conversions are skipped, so the result can be shorter than the input.
     */
    public List<Object> convertRecordedParticipants(Collection<CDRParticipant> recordedParticipants){
        List<Object> parties = new ArrayList<>();
        recordedParticipants.forEach( p-> {
            Object part = this.getRecordPart(p);
            if(part != null) {
                parties.add(part);
            }
        });
        return parties;
    }

    /**
     * A non-zero hold start time turns an agent or PSTN leg into a ParkedCall. Otherwise agents
     * become Supervisor or Agent and PSTN legs become ThirdParty or Call; all other types give
     * null.
     */
    public Object getRecordPart(CDRParticipant cdrParticipant){
        Object part = null;
        if(cdrParticipant instanceof DSNotifierAgentParticipant){
            DSNotifierAgentParticipant participant = (DSNotifierAgentParticipant)cdrParticipant;
            AgentParticipantParams inputParams = participant.params;
            if(participant.startOnHoldTime != 0){
                part = getParkedCall(participant);
            }
            else{
                part = participant.isSupervisor ? makeSupervisor(makeStationInfo(inputParams), inputParams.getUserId())
                                                : makeAgent(makeStationInfo(inputParams), inputParams.getUserId());
            }
        } else if (cdrParticipant instanceof DSNotifierPSTNParticipant) {
            DSNotifierPSTNParticipant participant = (DSNotifierPSTNParticipant)cdrParticipant;
            if(participant.startOnHoldTime != 0){
                part = getParkedCall(participant);
            }
            else {
                part = getAgentCallThirdParty(participant, participant.session);
            }
        }
        return part;
    }


    /**
     * The interaction is callAfterPreview if set, else firstParticipant, else lastPstn. The skill
     * comes from the setting agent's params, and createSkillInfo gives null for a missing skill
     * id.
     */
    void sendAfterCallWorkEnded(long timeStamp, Agent agent, CDRParticipant setBy) {
        AfterInteractionWorkEnded.Builder afterInteractionWorkEndedBuilder = AfterInteractionWorkEnded.newBuilder();
        afterInteractionWorkEndedBuilder.setAgent(agent);
        if(this.callAfterPreview == null) {
            if(this.firstParticipant == null) {
                afterInteractionWorkEndedBuilder.setInteraction(lastPstn);
            } else {
                afterInteractionWorkEndedBuilder.setInteraction(this.firstParticipant);
            }
        }else {
            afterInteractionWorkEndedBuilder.setInteraction(callAfterPreview);
        }
        if (setBy instanceof DSNotifierAgentParticipant) {
            afterInteractionWorkEndedBuilder.setSkillId(((DSNotifierAgentParticipant)setBy).params.getSkillId());
            afterInteractionWorkEndedBuilder.setSkillInfo(createSkillInfo(((DSNotifierAgentParticipant)setBy).params.getSkillId()));
        }
        sendAvroMessage(afterInteractionWorkEndedBuilder.build(), timeStamp);
    }

    /**
     * A null id gives null. Otherwise the name is read from the skill cache.
     */
    public SkillInfo createSkillInfo(Long skillId) {
        if (skillId == null) {
            return null;
        }
        SkillInfo.Builder builder = SkillInfo.newBuilder();
        builder.setId(skillId.toString());
        builder.setName(listener.billRateProvider.getObjectsCacheManager().getCache().getSkills().findById(skillId).getName());
        return builder.build();
    }

    public Object getFirstParticipant(){
        return this.firstParticipant;
    }

    public boolean isCreatedManualInternalSent() {
        return isCreatedManualInternalSent;
    }

    public AgentParticipantParams getManualInternalAgentParams() {
        return manualInternalAgentParams;
    }

    public void setCreatedManualInternalSent(boolean isCreatedManualInternalSent) {
        this.isCreatedManualInternalSent = isCreatedManualInternalSent;
    }

    /**
     * The types for which createAgentParticipant defers or withholds Created.
     */
    public boolean isManualInternalCall() {
        return this.params.getType() == CallType.INTERNAL ||
            this.params.getType() == CallType.MANUAL ||
            this.params.getType() == CallType.INTERNAL_SKILL;
    }

    /**
     * The initiator may be null; only createAgentParticipant passes one.
     */
    public void sendCreatedEvent(Object interaction, Object initiator, long createTime){
        Created.Builder createdBuilder = Created.newBuilder();
        createdBuilder.setInteraction(interaction);
        createdBuilder.setInitiator(initiator);

        sendAvroMessage(createdBuilder.build(), createTime);
    }

    /**
     * Builds the same cached id, name and email block that makeAgent embeds.
     */
    public AgentInfo makeAgentInfo(long id){
        UserValue userValue = listener.billRateProvider.getObjectsCacheManager().getCache().getUsers().findById(id);
        AgentInfo.Builder agentInfoBuilder = AgentInfo.newBuilder();
        agentInfoBuilder.setId(Long.toString(id));
        agentInfoBuilder.setName(userValue.getName());
        agentInfoBuilder.setEmail(userValue.getEMail());

        return agentInfoBuilder.build();
    }

    /**
     * Name and flags come from the campaign cache, and the type is derived from the flags by
     * getCampaignType.
     */
    public CampaignInfo makeCampaignInfo(long campaignId){
        PDCampaignValue campaignValue =
          this.listener.billRateProvider.getObjectsCacheManager().getCache().getCampaigns()
                                        .findById(campaignId);
        CampaignInfo.Builder campaignInfoBuilder = CampaignInfo.newBuilder();
        campaignInfoBuilder.setId(Long.toString(campaignId));
        campaignInfoBuilder.setName(campaignValue.getName());
        campaignInfoBuilder.setType(getCampaignType(campaignValue.getFlags()));
        return campaignInfoBuilder.build();
    }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public boolean isQueueCallback() {
    return isQueueCallback;
  }

  public void setQueueCallback(boolean queueCallback) {
    isQueueCallback = queueCallback;
  }

  public Long getLastQueueCallbackSkill() {
    return lastQueueCallbackSkill;
  }

  public void setLastQueueCallbackSkill(Long lastQueueCallbackSkill) {
    this.lastQueueCallbackSkill = lastQueueCallbackSkill;
  }
  /**
   * Null or empty values are returned unchanged. Others are converted from their stored form and
   * formatted for display in GMT, with a null restriction list treated as empty. On a
   * ValidateException the error is logged with the field name and the raw value is returned.
   */
  public String formatCavOrCrmToUI(String dbValue, CRMFieldDataType fieldType, Collection<CRMFieldRestrictionValue> restrictions, String fullName) {
    String formattedValue = dbValue;
    try {
      if (!StringUtils.isEmpty(formattedValue)) {
        Formatter formatter = FormatterFactory.create(fieldType, restrictions == null ? new ArrayList<>() : restrictions,
                TimeZone.getTimeZone("GMT"));
        formattedValue = formatter.formatToUI(formatter.convertFromDB(dbValue));
      }
    } catch (ValidateException e) {
      log.error("Can't format field " + fullName, e);
    }
    return formattedValue;
  }
}
