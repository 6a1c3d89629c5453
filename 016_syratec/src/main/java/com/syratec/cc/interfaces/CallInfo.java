/*
 * Mutable, serializable record of one call's state: session and CDR identifiers, ani and dnis,
 * campaign, skill and callback links, transfer and conference flags, wrap-up and preview settings,
 * voicemail, recordings and attached variables. Most instance members are plain accessors. The
 * static helpers classify a call by its integer callType (2, 3, 4, 6, 257, 259 and the 0x100 bit)
 * and pick the customer, our or remote number out of ani and dnis by call direction. The copy
 * constructor is shallow, so a copy shares collections and nested objects with its source. Only
 * the CRM lookup accessors are synchronized and only callbackNumber is volatile; the other fields
 * have no guard.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CallInfo implements Serializable {
    private static final long serialVersionUID = 270404263981061041L;

    @SuppressWarnings("unused")
    private static final String RCSID = "$Id$";

    private String callSessionId;
    private String cdrSessionUUID;
    private long cdrSessionId;
    private String ani;
    private String dnis;
    private Long campaignId;
    private int callType;
    /**
     * Read and written through synchronized accessors, so the instance lock guards it.
     */
    private CRMLookupResult crmLookupResult;
    private boolean agentInitiated;
    private boolean recordingWasStopped;
    private int inboundPause;
    private boolean internalReceiver;
    private Long callbackId;
    private long avgSessionTime;
    private long holdTime;
    private long queueTime;
    private Long skillId;
    private boolean isTransfer;
    private boolean isConsultCall;
    private boolean withExternalParty;
    private Long userTransferringId;
    private CommentsInfo comments;
    private WorksheetInfo worksheet;
    private String transferredFrom;
    private Collection<Long> transferConnectorIds;
    private long parkedSince;
    private long offerId;
    private boolean personal;
    private boolean queued;
    @SuppressWarnings("deprecation")
    private VoicemailValue voicemail;
    /**
     * Stays null until the first non-empty attachRecordings call.
     */
    private List<RecordingValue> attachments;
    private String previewSessionId;
    private Preview preview;
    private CallWrapupData callWrapupData;
    private Long dispositionedCampaignId;
    private CampaignAttributes.ConferenceDispositioning conferenceDispositioning;
    private int maxConfParticipantsToLeave;
    private Collection<CallInfo> participants;
    /**
     * Holds the caller's map reference as set, not a copy.
     */
    private Map<Long, SecureValue> callAttachedVariables;
    private boolean isDialing = false;
    private boolean autoAnswerForced = false;
    private String callAttachedText;
    /**
     * Volatile, so a number set on one thread is seen by isQueueCallback on another without
     * locking.
     */
    private volatile String callbackNumber;


    /**
     * Immutable holder for a preview timeout and the operation to run on it; its fields are final
     * and package-visible.
     */
    public static class Preview implements Serializable {
        final long timeout;
        final CampaignAttributes.PreviewTimeoutOperation previewTimeoutOperation;

        public Preview(long timeout, CampaignAttributes.PreviewTimeoutOperation previewTimeoutOperation) {
            this.timeout = timeout;
            this.previewTimeoutOperation = previewTimeoutOperation;
        }

        public long getTimeout() {
            return timeout;
        }

        public CampaignAttributes.PreviewTimeoutOperation getPreviewTimeoutOperation() {
            return previewTimeoutOperation;
        }

        @Override
        public String toString() {
            return FieldAppender.objectToString(this);
        }
    }

    /**
     * Immutable wrap-up settings: disposition, timeout, optional reason code and whether to set
     * the agent not ready.
     */
    public static class CallWrapupData implements Serializable {
        final long dispositionId;
        final int timeout;
        final Long reasonCodeId;
        final boolean setAgentNotReady;

        public CallWrapupData(long dispositionId, int timeout, Long reasonCodeId, boolean setAgentNotReady) {
            this.dispositionId = dispositionId;
            this.timeout = timeout;
            this.reasonCodeId = reasonCodeId;
            this.setAgentNotReady = setAgentNotReady;
        }

        public long getDispositionId() {
            return dispositionId;
        }

        public int getTimeout() {
            return timeout;
        }

        public Long reasonCodeId() {
            return reasonCodeId;
        }

        public boolean isSetAgentNotReady() {
            return setAgentNotReady;
        }

        @Override
        public String toString() {
            return FieldAppender.objectToString(this);
        }
    }

    /**
     * The explicit defaults set queued to true and avgSessionTime to -1L, unlike the other times,
     * which start at 0. Fields not named here keep Java defaults (false, 0 or null).
     */
    public CallInfo(final String callSessionId, final int callType, final String ani, final String dnis) {
        this.callSessionId = callSessionId;
        this.ani = ani;
        this.dnis = dnis;
        this.campaignId = null;
        this.callType = callType;
        this.crmLookupResult = null;
        this.agentInitiated = false;
        this.inboundPause = 0;
        this.internalReceiver = false;
        this.callbackId = null;
        this.avgSessionTime = -1L;
        this.holdTime = 0L;
        this.queueTime = 0L;
        this.skillId = null;
        this.isTransfer = false;
        this.userTransferringId = null;
        this.comments = null;
        this.worksheet = null;
        this.transferredFrom = null;
        this.offerId = 0L;
        this.personal = false;
        this.queued = true;
    }

    /**
     * Leaves callSessionId and dnis null; the preview is the only extra state.
     */
    public CallInfo(final int callType, final String ani, final Preview preview) {
        this((String) null, callType, ani, (String) null);
        this.preview = preview;
    }

    /**
     * Shallow copy: the collections, maps and nested objects are the same references as in the
     * source. So attachRecordings on either object, once attachments exist, appends to the one
     * list both share.
     */
    @SuppressWarnings("deprecation")
    public CallInfo(final CallInfo callInfo) {
        this.callSessionId = callInfo.callSessionId;
        this.cdrSessionUUID = callInfo.cdrSessionUUID;
        this.cdrSessionId = callInfo.cdrSessionId;
        this.crmLookupResult = callInfo.crmLookupResult;
        this.callType = callInfo.callType;
        this.campaignId = callInfo.campaignId;
        this.dispositionedCampaignId = callInfo.dispositionedCampaignId;
        this.ani = callInfo.ani;
        this.dnis = callInfo.dnis;
        this.callbackNumber = callInfo.callbackNumber;
        this.agentInitiated = callInfo.agentInitiated;
        this.recordingWasStopped = callInfo.recordingWasStopped;
        this.inboundPause = callInfo.inboundPause;
        this.internalReceiver = callInfo.internalReceiver;
        this.callbackId = callInfo.callbackId;
        this.avgSessionTime = callInfo.avgSessionTime;
        this.skillId = callInfo.skillId;
        this.queueTime = callInfo.queueTime;
        this.holdTime = callInfo.holdTime;
        this.isTransfer = callInfo.isTransfer;
        this.isConsultCall = callInfo.isConsultCall;
        this.withExternalParty = callInfo.withExternalParty;
        this.userTransferringId = callInfo.userTransferringId;
        this.comments = callInfo.comments;
        this.worksheet = callInfo.worksheet;
        this.transferredFrom = callInfo.transferredFrom;
        this.transferConnectorIds = callInfo.transferConnectorIds;
        this.voicemail = callInfo.voicemail;
        this.attachments = callInfo.attachments;
        this.previewSessionId = callInfo.previewSessionId;
        this.preview = callInfo.preview;
        this.callWrapupData = callInfo.callWrapupData;
        this.conferenceDispositioning = callInfo.conferenceDispositioning;
        this.callAttachedVariables = callInfo.callAttachedVariables;
        this.parkedSince = callInfo.parkedSince;
        this.isDialing = callInfo.isDialing;
        this.offerId = callInfo.offerId;
        this.personal = callInfo.personal;
        this.queued = callInfo.queued;
        this.autoAnswerForced = callInfo.autoAnswerForced;
        this.callAttachedText = callInfo.callAttachedText;
        this.maxConfParticipantsToLeave = callInfo.maxConfParticipantsToLeave;
        this.participants = callInfo.participants;
    }

    public CallWrapupData getCallWrapupData() {
        return callWrapupData;
    }

    public void setCallWrapupData(final CallWrapupData callWrapupData) {
        this.callWrapupData = callWrapupData;
    }

    public void setDnis(final String value) {
        this.dnis = value;
    }

    /**
     * One-way: no member clears this flag once set.
     */
    public void setInternalReceiver() {
        this.internalReceiver = true;
    }

    public boolean isInternalReceiver() {
        return internalReceiver;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(String id) {
        this.callSessionId = id;
    }

    public String getCDRSessionUUID() {
        return cdrSessionUUID;
    }

    public void setCDRSessionUUID(String uuid) {
        this.cdrSessionUUID = uuid;
    }

    public long getCDRSessionId() {
        return cdrSessionId;
    }

    public void setCDRSessionId(long id) {
        this.cdrSessionId = id;
    }

    public String getAni() {
        return ani;
    }

    public String getDnis() {
        return dnis;
    }

    /**
     * Synchronized with the getters so that lookups and reads from different threads see one
     * reference.
     */
    public synchronized void setCRMLookupResult(CRMLookupResult crmLookupResult) {
        this.crmLookupResult = crmLookupResult;
    }

    public synchronized CRMLookupResult getCRMLookupResult() {
        return crmLookupResult;
    }

    /**
     * Returns the first record the collection iterates, or null when there is no lookup result or
     * it has no records.
     */
    public synchronized CRMRecordValue getCRMRecordValue() {
        CRMRecordValue crmV = null;
        if (crmLookupResult != null && crmLookupResult.getRecords().size() > 0) {
            crmV = crmLookupResult.getRecords().iterator().next();
        }
        return crmV;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setDispositionedCampaignId(final Long campaignId) {
        this.dispositionedCampaignId = campaignId;
    }

    /**
     * Falls back to campaignId: with dispositionedCampaignId null and campaignId 42, this returns
     * 42.
     */
    public Long getDispositionedCampaignId() {
        return dispositionedCampaignId != null ? dispositionedCampaignId : campaignId;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }

    public void setAgentInitiated(boolean agentInitiated) {
        this.agentInitiated = agentInitiated;
    }

    public boolean getAgentInitiated() {
        return agentInitiated;
    }

    /**
     * True only when this agent placed the call and it is neither an internal receive nor a
     * transfer.
     */
    public boolean getThisAgentInitiated() {
        return agentInitiated && !internalReceiver && !isTransfer;
    }

    public void setRecordingWasStopped(boolean was) {
        recordingWasStopped = was;
    }

    public boolean getRecordingWasStopped() {
        return recordingWasStopped;
    }

    public void setInboundPause(int inboundPause) {
        this.inboundPause = inboundPause;
    }

    public int getInboundPause() {
        return inboundPause;
    }

    public void setCallbackId(Long callbackId) {
        this.callbackId = callbackId;
    }

    public Long getCallbackId() {
        return callbackId;
    }

    public void setConferenceDispositioning(final CampaignAttributes.ConferenceDispositioning conferenceDispositioning) {
        this.conferenceDispositioning = conferenceDispositioning;
    }

    public CampaignAttributes.ConferenceDispositioning getConferenceDispositioning() {
        return conferenceDispositioning;
    }

    public int getMaxConfParticipantsToLeave() {
        return maxConfParticipantsToLeave;
    }

    public void setMaxConfParticipantsToLeave(final int maxConfParticipantsToLeave) {
        this.maxConfParticipantsToLeave = maxConfParticipantsToLeave;
    }

    public Collection<CallInfo> getParticipants() {
        return participants;
    }

    public void setParticipants(Collection<CallInfo> participants) {
        this.participants = participants;
    }

    public void setAvgSessionTime(long avgSessionTime) {
        this.avgSessionTime = avgSessionTime;
    }

    public long getAvgSessionTime() {
        return avgSessionTime;
    }

    @Deprecated
    public long getHoldTime() {
        return holdTime;
    }

    @Deprecated
    public void setHoldTime(long holdTime) {
        this.holdTime = holdTime;
    }

    public long getQueueTime() {
        return queueTime;
    }

    public void setQueueTime(long queueTime) {
        this.queueTime = queueTime;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public Long getSkillId() {
        return skillId;
    }

    /**
     * Sets the flag and the transferring user together, so they can't be changed one without the
     * other.
     */
    public void setIsTransfer(boolean isTransfer, Long userTransferringId) {
        this.isTransfer = isTransfer;
        this.userTransferringId = userTransferringId;
    }

    public void setIsConsultCall(boolean isConsultCall) {
        this.isConsultCall = isConsultCall;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public boolean isConsultCall() {
        return isConsultCall;
    }

    public boolean withExternalParty() {
        return withExternalParty;
    }

    public void setWithExternalParty(boolean withExternalParty) {
        this.withExternalParty = withExternalParty;
    }

    public Long getUserTransferringId() {
        return userTransferringId;
    }

    public CommentsInfo getComments() {
        return comments;
    }

    /**
     * Null when no comments object is set.
     */
    public String getCommentsText() {
        return comments != null ? this.comments.getComments() : null;
    }

    public void setComments(CommentsInfo comments) {
        this.comments = comments;
    }

    public WorksheetInfo getWorksheet() {
        return worksheet;
    }

    public void setWorksheet(WorksheetInfo worksheet) {
        this.worksheet = worksheet;
    }

    public String getTransferredFrom() {
        return transferredFrom;
    }

    public void setTransferredFrom(String transferredFrom) {
        this.transferredFrom = transferredFrom;
    }

    public Collection<Long> getTransferConnectorIds() {
        return transferConnectorIds;
    }

    public void setTransferConnectorIds(Collection<Long> transferConnectorIds) {
        this.transferConnectorIds = transferConnectorIds;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Long getParkedSince() {
        return parkedSince;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setParkedSince(Long time) {
        this.parkedSince = time;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public boolean isPersonal() {
        return this.personal;
    }

    public void setPersonal(boolean v) {
        this.personal = v;
    }

    public boolean isQueued() {
        return this.queued;
    }

    public void setQueued(boolean v) {
        this.queued = v;
    }

    public String getPreviewSessionId() {
        return previewSessionId;
    }

    public void setPreviewSessionId(final String previewSessionId) {
        this.previewSessionId = previewSessionId;
    }

    public void setAutoAnswerForced(boolean autoAnswerForced) {
        this.autoAnswerForced = autoAnswerForced;
    }

    public boolean isAutoAnswerForced() {
        return autoAnswerForced;
    }

    public String getCallAttachedText() {
        return callAttachedText;
    }

    public void setCallAttachedText(String callAttachedText) {
        this.callAttachedText = callAttachedText;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    public boolean isDialing() {
        return isDialing;
    }

    public void setIsDialing(final boolean isDialing) {
        this.isDialing = isDialing;
    }

    /**
     * Null and 0 both count as absent; the Long is unboxed for the compare with 0.
     */
    protected static boolean checkForValidId(final Long id) {
        return ((id != null) && (id != 0));
    }

    /**
     * Driven by callbackId, unlike isQueueCallback, which looks at callbackNumber.
     */
    public static boolean isCallback(final CallInfo callInfo) {
        return checkForValidId(callInfo.getCallbackId());
    }

    /**
     * Only callType 3 counts here.
     */
    public static boolean isTest(final CallInfo callInfo) {
        return callInfo.getCallType() == 3;
    }

    public static boolean isFromCampaign(final CallInfo callInfo) {
        return checkForValidId(callInfo.getDispositionedCampaignId());
    }

    public static boolean isManual(final CallInfo callInfo) {
        return callInfo.getCallType() == 4;
    }

    /**
     * Matches callType 6 or 259; 259 also counts as incoming and voicemail.
     */
    public static boolean isInternal(final int callType) {
        return callType == 6 || callType == 259;
    }

    public static boolean isInternal(final CallInfo callInfo) {
        return isInternal(callInfo.getCallType());
    }

    /**
     * Only 2, 257 and 259 count as incoming; every other callType falls to false.
     */
    public static boolean isIncoming(final int callType) {
        switch (callType) {
            case 2: // fall through
            case 257: // fall through
            case 259:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean isIncoming(final CallInfo callInfo) {
        return isIncoming(callInfo.getCallType());
    }

    public static boolean isVoicemail(final int callType) {
        // voicemail call types carry the 0x100 flag bit
        return (callType & 0x100) != 0;
    }

    /**
     * Incoming calls take the customer from ani, all others from dnis; getOurNumber below picks
     * the opposite field.
     */
    public static String getCustomerNumber(final int callType, final String ani, final String dnis) {
        return (isIncoming(callType) ? ani : dnis);
    }

    public static String getCustomerNumber(final CallInfo callInfo) {
        return getCustomerNumber(callInfo.getCallType(), callInfo.getAni(), callInfo.getDnis());
    }

    public static String getOurNumber(final int callType, final String ani, final String dnis) {
        return (isIncoming(callType) ? dnis : ani);
    }

    public static String getOurNumber(final CallInfo callInfo) {
        return getOurNumber(callInfo.getCallType(), callInfo.getAni(), callInfo.getDnis());
    }

    /**
     * Picks the far end's number. For a non-voicemail call, an internal receiver gets ani, and
     * otherwise an internal type gets dnis. Example: callType 6 with internalReceiver false gives
     * dnis.
     */
    public static String getRemoteNumber(final boolean internalReceiver, final int callType, final String ani, final String dnis) {
        if (!isVoicemail(callType)) {
            if (internalReceiver) {
                return ani;
            }
            if (isInternal(callType)) {
                return dnis;
            }
        }
        // Voicemail types skip both checks above: callType 259 with internalReceiver true is
        // incoming, so this returns ani.
        return getCustomerNumber(callType, ani, dnis);
    }

    public static String getRemoteNumber(final CallInfo info) {
        return getRemoteNumber(info.isInternalReceiver(), info.getCallType(), info.getAni(), info.getDnis());
    }

    public static String getCustomerTitle(final CallInfo info) {
        return getCustomerTitle(info, null);
    }

    /**
     * Builds the caller's display label, using a CRM record when one is given or can be found.
     */
    public static String getCustomerTitle(final CallInfo info, CRMRecordValue crm) {
        // Unlike getRemoteNumber, internal calls return here even when the type has the voicemail
        // bit.
        if (isInternal(info)) {
            return info.isInternalReceiver() ? info.getAni() : info.getDnis();
        }
        // Only a lookup with exactly one record is used, so with two or more matches the bare
        // number is shown.
        if (crm == null) {
            final CRMLookupResult crmLookupResult = info.getCRMLookupResult();
            if (crmLookupResult != null) {
                final Collection<? extends CRMRecordValue> crms = info.getCRMLookupResult().getRecords();
                if (crms.size() == 1) {
                    crm = crms.iterator().next();
                }
            }
        }
        final String number = CallInfo.getCustomerNumber(info);
        // With no record the label is just the customer number from ani or dnis.
        return crm != null ? CRMRecordValue.displayForRecord(crm, number) : number;
    }

    /**
     * True only for an outbound, non-callback campaign call, and a manual call (type 4) also needs
     * a preview session. Example: type 4, previewSessionId set, campaignId 7, callbackId null
     * gives true.
     */
    public static boolean canRecycle(final CallInfo callInfo) {
        final boolean isPreviewCall = callInfo.previewSessionId != null;
        return !isIncoming(callInfo) && !isCallback(callInfo) && (!isManual(callInfo) || isPreviewCall) && isFromCampaign(callInfo);
    }

    @SuppressWarnings("deprecation")
    public VoicemailValue getVoicemail() {
        return voicemail;
    }

    /**
     * May run once per object. The null checks and the already-set check all run before the
     * assignment, so any throw leaves the current voicemail unchanged.
     */
    @SuppressWarnings("deprecation")
    public void initVoicemail(final VoicemailValue voicemail) {
        if (voicemail == null) {
            throw new NullPointerException("voicemail");
        }
        if (voicemail.getRecordings() == null) {
            throw new NullPointerException("recordings");
        }
        if (this.voicemail != null) {
            throw new IllegalStateException("Voicemail reference is already initialized");
        }
        this.voicemail = voicemail;
    }

    /**
     * Throws on a null list. The first non-empty list is copied into a new ArrayList, so later
     * edits to the caller's list don't show here; later calls append.
     */
    public void attachRecordings(final List<RecordingValue> recordings) {
        if (recordings == null) {
            throw new NullPointerException("recordings");
        }
        // An empty list changes nothing and leaves attachments null.
        if (recordings.isEmpty()) {
            return;
        }
        if (attachments == null) {
            attachments = new ArrayList<>(recordings);
        } else {
            attachments.addAll(recordings);
        }
    }

    /**
     * Returns null until a recording is attached. The read-only view wraps the live list, so later
     * attaches show through it.
     */
    public List<RecordingValue> getVoiceAttachments() {
        return attachments == null ? null : Collections.unmodifiableList(attachments);
    }

    public Preview getPreview() {
        return preview;
    }

    /**
     * Read-only view over the map as stored; changes the caller makes to the map it passed in
     * still show.
     */
    public Map<Long, SecureValue> getCallAttachedVariables() {
        return callAttachedVariables == null ? null : Collections.unmodifiableMap(callAttachedVariables);
    }

    /**
     * Stores the map reference directly, and null is allowed; the getter then returns null.
     */
    public void setCallAttachedVariables(final Map<Long, SecureValue> data) {
        this.callAttachedVariables = data;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    /**
     * True whenever a callback number is set, whatever callbackId holds.
     */
    public boolean isQueueCallback() {
        return callbackNumber != null;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    /**
     * The only member that changes ani after construction.
     */
    public void updateAni(String ani) {
        this.ani = ani;
    }
}
