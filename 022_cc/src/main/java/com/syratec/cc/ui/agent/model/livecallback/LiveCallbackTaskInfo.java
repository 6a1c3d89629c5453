package com.syratec.cc.ui.agent.model.livecallback;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.ui.agent.model.TaskInfo;

/** What the agent sees of a callback: the caller who asked to be called back. */
public class LiveCallbackTaskInfo extends TaskInfo {

    /**
     * All the data is read from the call info passed here.
     */
    public LiveCallbackTaskInfo(CallInfo callInfo) {
        super(callInfo);
    }

    /** The number to call back. */
    public String getCallbackNumber() {
        // Not stored in this object; it is read from the call info on each call.
        return getCallInfo().getCallbackNumber();
    }
}
