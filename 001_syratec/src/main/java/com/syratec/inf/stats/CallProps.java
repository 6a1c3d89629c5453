/*
 * Carries the data of one call leg as a mutable bean with public fields and no checks. Primitive
 * fields start at 0 or false and boxed ones at null until they are set. Because of this, a reader
 * can't tell an unset primitive from a real zero or false. The copy constructor copies every field
 * one by one. Every field is a primitive or an immutable boxed type, so the copy shares no mutable
 * state with the original. toString lists all fields for logging.
 */
package com.syratec.inf.stats;

import java.io.Serializable;

/**
 * What the statistics learn about one finished (or started) call leg: who handled it, for which
 * campaign and skill, its durations (milliseconds) and outcome. Filled field by field by the call
 * detail records.
 */
public class CallProps implements Serializable {

    /**
     * The id is fixed explicitly, so the serialized form's version does not depend on a computed
     * default. Field changes therefore need care if older serialized data must still be read.
     */
    private static final long serialVersionUID = 1L;

    /** CDR session of the call. */
    public long sessionId;
    /** Agent of the leg, if any. */
    public Long userId;
    /** Agent the call was made to (internal calls). */
    public Long destUserId;
    /**
     * campaignId, skillId and dispositionId are boxed and stay null until they are set.
     */
    public Long campaignId;
    public Long skillId;
    public Long dispositionId;
    /** Legacy (reporting) call type. */
    public Integer callType;
    public boolean isThirdParty;

    public long createTime;
    public long endTime;
    public long callDuration;
    public long sessionDuration;
    public long talkDuration;
    public long wrapDuration;
    public long timeInQueue;
    public long timeOnHold;
    /**
     * Unlike timeOnHold this field is boxed, so it may be null. The copy constructor carries the
     * null over.
     */
    public Long totalHoldTime;
    public long waitDuration;
    /**
     * A double, so sums of amounts can carry rounding error.
     */
    public double amount;

    public boolean answeredByAgent;
    public boolean abandoned;
    public boolean liveConnect;
    public boolean noPartyContactFlag;

    public boolean isPreviewCall;
    public boolean skippedInPreview;
    public long previewDuration;

    public boolean isQueueCallbackRegistered;
    public boolean isQueueCallbackProcessing;
    public boolean isQueueCallbackFinished;
    /** Queue time up to the moment the queue callback was assigned. */
    public long timeInQueueQCBAssigned;

    public boolean finishedInIVRSuccess;
    public boolean finishedInIVRError;
    /** A call that returned from voicemail processing; it is not counted as a new call. */
    public boolean voicemailProcessingReturnedCall;
    /** Counted for the agent only, not in the domain's general statistics. */
    public boolean ignoreForGeneralStatistics;

    public CallProps() {
    }

    /**
     * Each field is copied by hand. A field added to the class must be added here too, or the copy
     * leaves it at its default.
     */
    public CallProps(CallProps other) {
        this.sessionId = other.sessionId;
        this.userId = other.userId;
        this.destUserId = other.destUserId;
        this.campaignId = other.campaignId;
        this.skillId = other.skillId;
        this.dispositionId = other.dispositionId;
        this.callType = other.callType;
        this.isThirdParty = other.isThirdParty;
        this.createTime = other.createTime;
        this.endTime = other.endTime;
        this.callDuration = other.callDuration;
        this.sessionDuration = other.sessionDuration;
        this.talkDuration = other.talkDuration;
        this.wrapDuration = other.wrapDuration;
        this.timeInQueue = other.timeInQueue;
        this.timeOnHold = other.timeOnHold;
        this.totalHoldTime = other.totalHoldTime;
        this.waitDuration = other.waitDuration;
        this.amount = other.amount;
        this.answeredByAgent = other.answeredByAgent;
        this.abandoned = other.abandoned;
        this.liveConnect = other.liveConnect;
        this.noPartyContactFlag = other.noPartyContactFlag;
        this.isPreviewCall = other.isPreviewCall;
        this.skippedInPreview = other.skippedInPreview;
        this.previewDuration = other.previewDuration;
        this.isQueueCallbackRegistered = other.isQueueCallbackRegistered;
        this.isQueueCallbackProcessing = other.isQueueCallbackProcessing;
        this.isQueueCallbackFinished = other.isQueueCallbackFinished;
        this.timeInQueueQCBAssigned = other.timeInQueueQCBAssigned;
        this.finishedInIVRSuccess = other.finishedInIVRSuccess;
        this.finishedInIVRError = other.finishedInIVRError;
        this.voicemailProcessingReturnedCall = other.voicemailProcessingReturnedCall;
        this.ignoreForGeneralStatistics = other.ignoreForGeneralStatistics;
    }

    @Override
    public String toString() {
        // The queue-callback flags and voicemailProcessingReturnedCall are printed under shorter
        // labels such as qcbRegistered and vmReturned. Log searches must therefore use those
        // labels, not the field names.
        return "CallProps [sessionId=" + sessionId + ", userId=" + userId + ", destUserId=" + destUserId
            + ", campaignId=" + campaignId + ", skillId=" + skillId + ", dispositionId=" + dispositionId
            + ", callType=" + callType + ", isThirdParty=" + isThirdParty + ", createTime=" + createTime
            + ", endTime=" + endTime + ", callDuration=" + callDuration + ", sessionDuration=" + sessionDuration
            + ", talkDuration=" + talkDuration + ", wrapDuration=" + wrapDuration + ", timeInQueue=" + timeInQueue
            + ", timeOnHold=" + timeOnHold + ", totalHoldTime=" + totalHoldTime + ", waitDuration=" + waitDuration
            + ", amount=" + amount + ", answeredByAgent=" + answeredByAgent + ", abandoned=" + abandoned
            + ", liveConnect=" + liveConnect + ", noPartyContactFlag=" + noPartyContactFlag + ", isPreviewCall="
            + isPreviewCall + ", skippedInPreview=" + skippedInPreview + ", previewDuration=" + previewDuration
            + ", qcbRegistered=" + isQueueCallbackRegistered + ", qcbProcessing=" + isQueueCallbackProcessing
            + ", qcbFinished=" + isQueueCallbackFinished + ", timeInQueueQCBAssigned=" + timeInQueueQCBAssigned
            + ", finishedInIVRSuccess=" + finishedInIVRSuccess + ", finishedInIVRError=" + finishedInIVRError
            + ", vmReturned=" + voicemailProcessingReturnedCall + ", ignoreForGeneralStatistics="
            + ignoreForGeneralStatistics + "]";
    }
}
