package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * What the agent is told about the recording of a call: whether a recording runs that the agent
 * may stop, and whether the agent may control (start and stop) the recording.
 */
public class RecordingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean recording;
    private final boolean canControl;

    public RecordingInfo(boolean recording, boolean canControl) {
        this.recording = recording;
        this.canControl = canControl;
    }

    /** A call that is not recorded and whose recording the agent cannot control. */
    public static final RecordingInfo NO_RECORDING = new RecordingInfo(false, false);

    public boolean isRecording() {
        return recording;
    }

    /**
     * Not named getCanControl or isCanControl, so JavaBeans tools do not see it as a property.
     */
    public boolean canControlRecording() {
        return canControl;
    }

    @Override
    public String toString() {
        return "RecordingInfo[recording=" + recording + ", canControl=" + canControl + "]";
    }
}
