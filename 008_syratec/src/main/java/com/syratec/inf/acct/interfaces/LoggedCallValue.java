/*
 * Plain mutable holder for one call's record: identifiers (session, CRM, campaign, user, group,
 * skill, domain), the dialled and calling numbers, timestamps of each call phase, queue and hold
 * times, rate and amount, a partition name and an average RTP quality sample. Apart from three
 * duration getters, every accessor just stores or returns its field with no checks. The durations
 * are computed on demand by subtracting stored timestamps, so they reflect whatever values were
 * last set and give meaningful results only after the end times are filled in.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.cc.interfaces.RtpQualityInfo;

public final class LoggedCallValue {
    private static final String RCSID = "$Id$";
    protected String sessionId = null;
    /**
     * Starts at -1 rather than the int default 0, so getType returns -1 until setType is called.
     */
    protected int type = -1;
    protected String dnis = null;
    protected String ani = null;
    protected Long crmRecordId;
    protected String ivr_flow = null;
    protected String carrierName = null;
    /**
     * These timestamps carry no unit of their own; the duration getters subtract them pairwise, so
     * all must be recorded in one unit on one clock, and each duration comes back in that unit.
     */
    protected long createTime;
    protected long startBillingTime;
    protected long startSessionTime;
    /**
     * startOrigSessionTime has no matching end field or duration getter in this class; it is only
     * stored and returned.
     */
    protected long startOrigSessionTime;
    protected long endCallTime;
    protected long endSessionTime;
    protected long dispositionId;
    protected long timeInQueue;
    protected long holdTime;
    /**
     * The Long ids use null for "not set", unlike the primitive fields above, which read as 0
     * until assigned.
     */
    protected Long campaignId = null;
    protected Long userId = null;
    protected Long origUserId = null;
    protected Long userGroupId = null;
    protected Long skillId = null;
    protected Long domainId = null;
    protected Long crmSessionId = null;
    /**
     * minuteRate and amount are independent fields; nothing here computes amount from the rate or
     * from a duration.
     */
    protected double minuteRate = 0.0;
    protected double amount = 0.0;
    protected String part = null;
    protected RtpQualityInfo averageRtpQuality = null;

    public RtpQualityInfo getAverageRtpQuality() {
        return averageRtpQuality;
    }

    public void setAverageRtpQuality(RtpQualityInfo averageRtpQuality) {
        this.averageRtpQuality = averageRtpQuality;
    }
    
    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessId) {
        this.sessionId = sessId;
    }
    
    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.type = _type;
    }
    
    public String getDnis() {
        return this.dnis;
    }

    public void setDnis(String _dnis) {
        this.dnis = _dnis;
    }
    
    public String getAni() {
        return this.ani;
    }

    public void setAni(String _ani) {
        this.ani = _ani;
    }

    public long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long _createTime) {
        this.createTime = _createTime;
    }

    public long getStartBillingTime() {
        return this.startBillingTime;
    }

    public void setStartBillingTime(long startTime) {
        this.startBillingTime = startTime;
    }

    public long getStartSessionTime() {
        return this.startSessionTime;
    }

    public void setStartSessionTime(long startTime) {
        this.startSessionTime = startTime;
    }

    public long getStartOrigSessionTime() {
        return this.startOrigSessionTime;
    }

    public void setStartOrigSessionTime(long startTime) {
        this.startOrigSessionTime = startTime;
    }

    public long getEndCallTime() {
        return this.endCallTime;
    }

    public void setEndCallTime(long _endTime) {
        this.endCallTime = _endTime;
    }

    public long getEndSessionTime() {
        return this.endSessionTime;
    }

    public void setEndSessionTime(long _endTime) {
        this.endSessionTime = _endTime;
    }

    public long getTimeInQueue() {
        return this.timeInQueue;
    }

    public void setTimeInQueue(long timeInQueue) {
        this.timeInQueue = timeInQueue;
    }

    public long getHoldTime() {
        return this.holdTime;
    }

    public void setHoldTime(long ht) {
        this.holdTime = ht;
    }

    public double getMinuteRate() {
        return this.minuteRate;
    }

    public void setMinuteRate(double minuteRate) {
        this.minuteRate = minuteRate;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double _amount) {
        this.amount = _amount;
    }

    public Long getCampaignId() {
        return this.campaignId;
    }

    public void setCampaignId(Long _campaignId) {
        this.campaignId = _campaignId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long _userId) {
        this.userId = _userId;
    }

    public Long getOrigUserId() {
        return this.origUserId;
    }

    public void setOrigUserId(Long _userId) {
        this.origUserId = _userId;
    }

    public Long getUserGroupId() {
        return this.userGroupId;
    }

    public void setUserGroupId(Long _userGroupId) {
        this.userGroupId = _userGroupId;
    }

    public Long getSkillId() {
        return this.skillId;
    }

    public void setSkillId(Long _skillId) {
        this.skillId = _skillId;
    }

    public Long getDomainId() {
        return this.domainId;
    }

    public void setDomainId(Long _domainId) {
        this.domainId = _domainId;
    }

    public Long getCRMSessionId() {
        return this.crmSessionId;
    }

    public void setCRMSessionId(Long _crmSessionId) {
        this.crmSessionId = _crmSessionId;
    }
    
    /**
     * A startBillingTime of 0 or less means billing never started, so the duration is 0; otherwise
     * it runs from billing start to call end, e.g. start 5000 and end 65000 give 60000.
     */
    public long getBillingDuration() {
        if(startBillingTime > 0)
           return endCallTime - startBillingTime;
        else
            return 0;
    }
    
    /**
     * Unlike getBillingDuration there is no guard: the result is endCallTime minus createTime
     * whatever either holds, e.g. 1000 and 91000 give 90000.
     */
    public long getCallDuration() {
        return endCallTime - createTime;
    }
    
    /**
     * Also unguarded; it measures from startSessionTime to endSessionTime.
     */
    public long getSessionDuration() {
        return endSessionTime - startSessionTime;
    }

    /**
     * The partition name is kept in the field part.
     */
    public void setPartition(String name) { part = name; }
    public String getPartition() { return part; }

    public String getIvrFlow() {
        return ivr_flow;
    }

    public void setIvrFlow(String flow) {
        ivr_flow = flow;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrier) {
        carrierName = carrier;
    }

    public Long getCRMRecordId() {
        return crmRecordId;
    }

    public void setCRMRecordId(Long crmId) {
        crmRecordId = crmId;
    }
}
