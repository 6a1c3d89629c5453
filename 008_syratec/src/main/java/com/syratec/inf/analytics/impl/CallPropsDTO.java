/*
 * Holds one call's figures as a flat snapshot tagged with a tenant. The constructor copies every
 * call field from a CallProps and stamps the capture time; after that the object is a plain bean
 * with getters and setters. JSONDataSerializerImpl turns it into JSON by having Gson read these
 * fields reflectively. As a result, field names become JSON keys and each long or Long is written
 * as a quoted string. Tenant id and timestamp can only be set by the constructor; every other
 * field can be overwritten later.
 */
package com.syratec.inf.analytics.impl;

import com.syratec.inf.stats.CallProps;

public class CallPropsDTO {

    /**
     * Tenant the snapshot belongs to. It has no setter, so it is fixed at construction. Under the
     * serializer's long policy it appears in JSON as a string, so 42 is written as "42".
     */
    private long tenantId;

    /**
     * Wall-clock milliseconds since the epoch at the moment this DTO was built. It is not a value
     * taken from CallProps.
     */
    private long timestamp;

    private long createTime;

    private long endTime;

    private long callDuration;

    private long sessionDuration;

    private long wrapDuration;

    private long talkDuration;

    /**
     * The setter is named setPreviewCall, but Gson reads the field directly, so the JSON key is
     * isPreviewCall. Renaming this field changes that key.
     */
    private boolean isPreviewCall;

    private boolean skippedInPreview;

    private boolean answeredByAgent;

    private boolean noPartyContactFlag;

    private long previewDuration;

    private long waitDuration;

    private long timeInQueue;

    private long timeOnHold;

    /**
     * The only floating-point field. The long-to-string policy does not touch it, so it stays a
     * JSON number.
     */
    private double amount;

    /**
     * Boxed, so an absent value can be kept as null. Gson skips null fields by default, so a
     * missing disposition is left out of the JSON rather than written as 0. The same holds for the
     * other Long and Integer fields below.
     */
    private Long dispositionId;

    private Long skillId;

    private Long userId;

    private Long destUserId;

    private Long campaignId;

    private Integer callType;

    /**
     * Boxed and nullable, unlike the primitive timeOnHold above. Both are copied as they are, and
     * neither is derived from the other here.
     */
    private Long totalHoldTime;

    private boolean finishedInIVRSuccess;

    private boolean finishedInIVRError;

    private boolean abandoned;

    private boolean liveConnect;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public long getWrapDuration() {
        return wrapDuration;
    }

    public void setWrapDuration(long wrapDuration) {
        this.wrapDuration = wrapDuration;
    }

    public long getTalkDuration() {
        return talkDuration;
    }

    public void setTalkDuration(long talkDuration) {
        this.talkDuration = talkDuration;
    }

    public boolean isPreviewCall() {
        return isPreviewCall;
    }

    public void setPreviewCall(boolean isPreviewCall) {
        this.isPreviewCall = isPreviewCall;
    }

    public boolean isSkippedInPreview() {
        return skippedInPreview;
    }

    public void setSkippedInPreview(boolean skippedInPreview) {
        this.skippedInPreview = skippedInPreview;
    }

    public boolean isAnsweredByAgent() {
        return answeredByAgent;
    }

    public void setAnsweredByAgent(boolean answeredByAgent) {
        this.answeredByAgent = answeredByAgent;
    }

    public boolean isNoPartyContactFlag() {
        return noPartyContactFlag;
    }

    public void setNoPartyContactFlag(boolean noPartyContactFlag) {
        this.noPartyContactFlag = noPartyContactFlag;
    }

    public long getPreviewDuration() {
        return previewDuration;
    }

    public void setPreviewDuration(long previewDuration) {
        this.previewDuration = previewDuration;
    }

    public long getWaitDuration() {
        return waitDuration;
    }

    public void setWaitDuration(long waitDuration) {
        this.waitDuration = waitDuration;
    }

    public long getTimeInQueue() {
        return timeInQueue;
    }

    public void setTimeInQueue(long timeInQueue) {
        this.timeInQueue = timeInQueue;
    }

    public long getTimeOnHold() {
        return timeOnHold;
    }

    public void setTimeOnHold(long timeOnHold) {
        this.timeOnHold = timeOnHold;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(Long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public Long getSkillId() {
        return skillId;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDestUserId() {
        return destUserId;
    }

    public void setDestUserId(Long destUserId) {
        this.destUserId = destUserId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }

    public Long getTotalHoldTime() {
        return totalHoldTime;
    }

    public void setTotalHoldTime(Long totalHoldTime) {
        this.totalHoldTime = totalHoldTime;
    }

    public boolean isFinishedInIVRSuccess() {
        return finishedInIVRSuccess;
    }

    public void setFinishedInIVRSuccess(boolean finishedInIVRSuccess) {
        this.finishedInIVRSuccess = finishedInIVRSuccess;
    }

    public boolean isFinishedInIVRError() {
        return finishedInIVRError;
    }

    public void setFinishedInIVRError(boolean finishedInIVRError) {
        this.finishedInIVRError = finishedInIVRError;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    public boolean isLiveConnect() {
        return liveConnect;
    }

    public void setLiveConnect(boolean liveConnect) {
        this.liveConnect = liveConnect;
    }

    public long getTenantId() {
        return tenantId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Copies each field one-for-one, with no checks or conversions. Any ranges or consistency
     * between the durations are whatever CallProps held. A null callProps throws
     * NullPointerException at the first read of its fields.
     */
    public CallPropsDTO(long tenantId, CallProps callProps) {
        this.tenantId = tenantId;
        // Read once here, so two DTOs built from the same CallProps differ only in this value.
        this.timestamp = System.currentTimeMillis();
        this.createTime = callProps.createTime;
        this.endTime = callProps.endTime;
        this.callDuration = callProps.callDuration;
        this.sessionDuration = callProps.sessionDuration;
        this.wrapDuration = callProps.wrapDuration;
        this.talkDuration = callProps.talkDuration;
        this.isPreviewCall = callProps.isPreviewCall;
        this.skippedInPreview = callProps.skippedInPreview;
        this.answeredByAgent = callProps.answeredByAgent;
        this.noPartyContactFlag = callProps.noPartyContactFlag;
        this.previewDuration = callProps.previewDuration;
        this.waitDuration = callProps.waitDuration;
        this.timeInQueue = callProps.timeInQueue;
        this.timeOnHold = callProps.timeOnHold;
        this.amount = callProps.amount;
        this.dispositionId = callProps.dispositionId;
        this.skillId = callProps.skillId;
        this.userId = callProps.userId;
        this.destUserId = callProps.destUserId;
        this.campaignId = callProps.campaignId;
        this.callType = callProps.callType;
        this.totalHoldTime = callProps.totalHoldTime;
        this.finishedInIVRSuccess = callProps.finishedInIVRSuccess;
        this.finishedInIVRError = callProps.finishedInIVRError;
        this.abandoned = callProps.abandoned;
        this.liveConnect = callProps.liveConnect;
    }

    /**
     * Prints every field in declaration order, showing null boxed fields as null. Unlike the JSON,
     * it omits nothing and does not quote longs.
     */
    @Override
    public String toString() {
        return "CallPropsDTO [tenantId=" + tenantId + ", timestamp=" + timestamp + "," +
                " createTime=" + createTime + ", endTime=" + endTime + ", callDuration=" + callDuration + ", sessionDuration=" + sessionDuration + ", wrapDuration=" + wrapDuration +
                ", talkDuration=" + talkDuration + ", isPreviewCall=" + isPreviewCall + ", skippedInPreview=" + skippedInPreview + ", answeredByAgent=" + answeredByAgent +
                ", noPartyContactFlag=" + noPartyContactFlag + ", previewDuration=" + previewDuration + ", waitDuration=" + waitDuration + ", timeInQueue=" + timeInQueue + ", timeOnHold=" + timeOnHold + ", amount=" + amount +
                ", dispositionId=" + dispositionId + ", skillId=" + skillId + ", userId=" + userId + ", destUserId=" + destUserId + ", campaignId=" + campaignId +
                ", callType=" + callType + ", totalHoldTime=" + totalHoldTime + ", finishedInIVRSuccess=" + finishedInIVRSuccess + ", finishedInIVRError=" + finishedInIVRError +
                ", abandoned=" + abandoned + ", liveConnect=" + liveConnect + "]";
    }
}
