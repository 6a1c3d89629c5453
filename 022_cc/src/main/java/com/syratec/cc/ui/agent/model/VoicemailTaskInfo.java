package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.VoicemailValue;

/** What the agent sees of a voicemail offered to it. */
public class VoicemailTaskInfo extends TaskInfo {

    public VoicemailTaskInfo(CallInfo callInfo) {
        super(callInfo);
    }

    public VoicemailValue getVoicemail() {
        // Read from the current call info, so it follows setCallInfo.
        return getCallInfo().getVoicemail();
    }
}
