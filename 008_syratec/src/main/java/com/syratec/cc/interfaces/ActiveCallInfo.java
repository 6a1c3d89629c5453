package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The call an agent is on, with its recording state, as sent to the agent desktop.
 */
public class ActiveCallInfo implements Serializable {

    /**
     * Keep this unchanged while older serialized forms must still be read.
     */
    private static final long serialVersionUID = 1L;

    private final CallInfo callInfo;
    private final RecordingInfo recordingInfo;

    /**
     * Nothing is checked, so either part is stored as given, null included.
     */
    public ActiveCallInfo(CallInfo callInfo, RecordingInfo recordingInfo) {
        this.callInfo = callInfo;
        this.recordingInfo = recordingInfo;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public RecordingInfo getRecordingInfo() {
        return recordingInfo;
    }

    @Override
    public String toString() {
        return "{callInfo=" + callInfo + " recordingInfo=" + recordingInfo + '}';
    }
}
