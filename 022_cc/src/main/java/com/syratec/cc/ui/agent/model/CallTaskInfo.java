/*
 * Presents the call-specific parts of the CallInfo held by TaskInfo as read-only accessors. Every
 * getter reads through getCallInfo() on each call and the class keeps no fields, so results follow
 * whatever CallInfo the base class holds.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;

/** What the agent sees of a call. */
public class CallTaskInfo extends TaskInfo {

    public CallTaskInfo(CallInfo callInfo) {
        super(callInfo);
    }

    public Long getCallSkillId() {
        return getCallInfo().getSkillId();
    }

    public Long getCallbackId() {
        return getCallInfo().getCallbackId();
    }

    public int getInboundPause() {
        return getCallInfo().getInboundPause();
    }

    public String getPreviewSessionId() {
        return getCallInfo().getPreviewSessionId();
    }

    /**
     * Reads the call info's transferred-from value; no separate lookup happens here.
     */
    public String getTransferModule() {
        return getCallInfo().getTransferredFrom();
    }

    public Long getTransferUserId() {
        return getCallInfo().getUserTransferringId();
    }

    public WorksheetInfo getWorksheet() {
        return getCallInfo().getWorksheet();
    }

    public CallInfo.CallWrapupData getCallWrapupData() {
        return getCallInfo().getCallWrapupData();
    }

    public CampaignAttributes.ConferenceDispositioning getConferenceDispositioning() {
        return getCallInfo().getConferenceDispositioning();
    }

    /** Whether the number of the call may be dialled again by the campaign. */
    public boolean canRecycle() {
        // Delegates to the static CallInfo.canRecycle, passing this task's call info.
        return CallInfo.canRecycle(getCallInfo());
    }
}
