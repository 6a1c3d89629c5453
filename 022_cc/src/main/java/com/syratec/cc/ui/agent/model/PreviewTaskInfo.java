package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;

/** What the agent sees of a preview: the record to call and how long it may be previewed. */
public class PreviewTaskInfo extends TaskInfo {

    public PreviewTaskInfo(CallInfo callInfo) {
        super(callInfo);
    }

    /** The time the agent has to preview, in milliseconds; 0 when there is no limit. */
    public long getTimeout() {
        CallInfo.Preview preview = getCallInfo().getPreview();
        // Call information without a preview part gives 0, which the timer takes as no countdown.
        return preview == null ? 0 : preview.getTimeout();
    }

    /** The call information of the preview (the same as {@link #getCallInfo()}). */
    public CallInfo getInfo() {
        return getCallInfo();
    }

    public String getPreviewSessionId() {
        return getCallInfo().getPreviewSessionId();
    }
}
