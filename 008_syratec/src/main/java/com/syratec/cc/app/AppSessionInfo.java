/*
 * Carries the fixed facts of one call session (CDR session, ANI, DNIS, callback ID, session type,
 * call type, agent-DID flag) together with three mutable values: campaign ID, dispositioned
 * campaign ID and a preliminary disposition. Campaign IDs are stored as primitive longs, so a null
 * passed in at any point becomes 0. The dispositioned campaign ID starts equal to the campaign ID
 * and changes only through its own setter.
 */
package com.syratec.cc.app;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;

class AppSessionInfo {
    private final CDRSession cdrSession;
    private final String ani;
    private final String dnis;
    private final Long callbackID;
    private final SessionType sessionType;
    private final CallType callType;
    private final boolean isAgentDID;
    private long campaignID;
    private long dispositionedCampaignID;
    private AppSessionPreliminaryDisposition preliminaryDisposition;

    AppSessionInfo(CDRSession cdrSession, String ani, String dnis, Long campaignID, Long callbackID, SessionType sessionType, boolean isAgentDID) {
        // Takes the call type from the CDR session at construction, so cdrSession must be
        // non-null.
        this(cdrSession, cdrSession.getType(), ani, dnis, campaignID, callbackID, sessionType, isAgentDID);
    }

    AppSessionInfo(CDRSession cdrSession, CallType callType, String ani, String dnis, Long campaignID, Long callbackID, SessionType sessionType, boolean isAgentDID) {
        this.cdrSession = cdrSession;
        this.ani = ani;
        this.dnis = dnis;
        // Null means no campaign and is stored as 0, e.g. campaignID=null gives
        // getCampaignID()==0.
        this.campaignID = campaignID != null ? campaignID : 0L;
        // Defaults to the campaign ID; changing the campaign ID later does not update this copy.
        this.dispositionedCampaignID = this.campaignID;
        this.callbackID = callbackID;
        this.sessionType = sessionType;
        this.callType = callType;
        this.isAgentDID = isAgentDID;
    }

    public String getANI() {
        return ani;
    }

    public CDRSession getCDRSession() {
        return cdrSession;
    }

    public CallType getCallType() {
        return callType;
    }

    public String getDNIS() {
        return dnis;
    }

    public long getDispositionedCampaignID() {
        return dispositionedCampaignID;
    }

    public void setDispositionedCampaignID(Long campaignID) {
        // Null becomes 0, the same rule the constructor applies to campaignID.
        this.dispositionedCampaignID = campaignID != null ? campaignID : 0L;
    }

    public long getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(Long campaignID) {
        this.campaignID = campaignID != null ? campaignID : 0L;
    }

    public Long getCallbackID() {
        return callbackID;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    /**
     * Asks the CDR session for its type on each call rather than using the stored callType, which
     * the second constructor may have set differently. True only for the seven listed types; any
     * other type, including null, gives false.
     */
    public boolean withExternalParty() {
        CallType type = getCDRSession().getType();
        return (type == CallType.MANUAL
                || type == CallType.OUTBOUND
                || type == CallType.AUTODIAL
                || type == CallType.INBOUND
                || type == CallType.FORWARD
                || type == CallType.PREVIEW
                || type == CallType.QUEUE_CALLBACK);
    }

    @Override
    public String toString() {
        return "cdrSessionID:" +
                cdrSession.getUUID() +
                ", ANI:" +
                ani +
                ", DNIS:" +
                dnis +
                ", campaignId:" +
                campaignID +
                ", callbackId:" +
                callbackID +
                ", session type:" +
                sessionType +
                "isAgentDID:" +
                isAgentDID;
    }

    public boolean isAgentDID() {
        return isAgentDID;
    }

    public AppSessionPreliminaryDisposition getPreliminaryDisposition() {
        return this.preliminaryDisposition;
    }

    public void setPreliminaryDisposition(AppSessionPreliminaryDisposition preliminaryDisposition) {
        this.preliminaryDisposition = preliminaryDisposition;
    }
}
