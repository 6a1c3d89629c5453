package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.PhoneUtils;

/** What the agent sees of a task: the call (or voicemail, preview) information it came with. */
public class TaskInfo {

    /**
     * Volatile because setCallInfo may replace it; each getter reads the current info.
     */
    private volatile CallInfo callInfo;

    public TaskInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public String getCallSessionId() {
        // Getters that call the info directly throw NullPointerException when it is null.
        return callInfo.getCallSessionId();
    }

    /** The id of the call's CDR session as text (screens pass it on as a parameter). */
    public String getCDRSessionId() {
        return String.valueOf(callInfo.getCDRSessionId());
    }

    public int getCallType() {
        return callInfo.getCallType();
    }

    public Long getCampaignId() {
        return callInfo.getCampaignId();
    }

    public String getAni() {
        return callInfo.getAni();
    }

    public String getDnis() {
        return callInfo.getDnis();
    }

    /** The number of the other party: the caller of an incoming call, the called one else. */
    public String getRemoteNumber() {
        return CallInfo.getRemoteNumber(callInfo);
    }

    public String getCustomerNumber() {
        return CallInfo.getCustomerNumber(callInfo);
    }

    /** The number of the domain's side of the call, in the given format. */
    public String getOurNumber(PhoneUtils.NumberFormat nf) {
        return PhoneUtils.e164ToLocalizedTry(CallInfo.getOurNumber(callInfo), nf);
    }

    public boolean isInternal() {
        return CallInfo.isInternal(callInfo);
    }

    /** An internal call this agent receives (not one it placed). */
    public boolean isInternalReceiver() {
        return callInfo.isInternalReceiver();
    }

    public String getCustomerTitle() {
        return CallInfo.getCustomerTitle(callInfo);
    }

    @Override
    public String toString() {
        // Subclasses show their own name, for example "VoicemailTaskInfo[...]".
        return getClass().getSimpleName() + "[" + callInfo + "]";
    }
}
