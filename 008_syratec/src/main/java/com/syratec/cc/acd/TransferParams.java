/*
 * Carries the inputs for one ACD transfer. The route config, priority, call info and optional hold
 * requestor are fixed at construction. Mutable slots are filled in later: the connected task id, a
 * voicemail arrival time, and the CDR session with its channel, parked agent and IVR participants.
 * No method checks its arguments, so any of these may hold null.
 */
package com.syratec.cc.acd;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

/**
 * Encapsulates ACD transfer parameters.
 */
public class TransferParams {
    private final AcdRouteConfig attachedConfig;
    private final int taskPriority;
    private final Object holdRequestor;
    private final CallInfo callInfo;
    /**
     * Null until setConnectedTaskId is called, since neither constructor sets it.
     */
    private String connectedTaskId;
    /**
     * Starts at -1 and keeps that value until setVmArrivedAt is called, so -1 shows that no
     * arrival time was stored.
     */
    private long vmArrivedAt = -1;
    /**
     * These four start null and change only through their setters; no constructor takes them.
     */
    private ChannelParticipant cdrParticipant = null;
    private AgentParticipant parkedParticipant = null;
    private IVRParticipant ivrParticipant = null;
    private CDRSession cdrSession = null;

    /**
     * Leaves holdRequestor null; the four-argument constructor is the only way to supply one.
     */
    public TransferParams(AcdRouteConfig attachedConfig, int taskPriority, CallInfo callInfo) {
        this.attachedConfig = attachedConfig;
        this.taskPriority = taskPriority;
        this.callInfo = callInfo;
        holdRequestor = null;
    }

    public TransferParams(AcdRouteConfig attachedConfig, int taskPriority, CallInfo callInfo, Object holdRequestor) {
        this.attachedConfig = attachedConfig;
        this.taskPriority = taskPriority;
        this.callInfo = callInfo;
        this.holdRequestor = holdRequestor;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public Object getHoldRequestor() {
        return holdRequestor;
    }

    public AcdRouteConfig getAttachedConfig() {
        return attachedConfig;
    }

    public void setConnectedTaskId(String connectedTaskId) {
        this.connectedTaskId = connectedTaskId;
    }

    public String getConnectedTaskId() {
        return connectedTaskId;
    }

    public void setCDRParticipant(ChannelParticipant cdrParticipant) {
        this.cdrParticipant = cdrParticipant;
    }

    public ChannelParticipant getCDRParticipant() {
        return cdrParticipant;
    }

    public void setCDRSession(CDRSession cdrSession) {
        this.cdrSession = cdrSession;
    }

    public CDRSession getCDRSession() {
        return cdrSession;
    }

    public AgentParticipant getParkedParticipant() {
        return parkedParticipant;
    }

    public void setParkedParticipant(AgentParticipant parkedParticipant) {
        this.parkedParticipant = parkedParticipant;
    }

    public void setIvrParticipant(IVRParticipant ivrParticipant) {
        this.ivrParticipant = ivrParticipant;
    }

    public IVRParticipant getIvrParticipant() {
        return ivrParticipant;
    }

    /**
     * Reads every field through its getter, so a subclass that overrides a getter changes this
     * output too.
     */
    public String toString() {
        return "TransferParams(attachedConfig=" + this.getAttachedConfig() + ", taskPriority=" + this.getTaskPriority() + ", holdRequestor=" + this.getHoldRequestor() + ", callInfo=" + this.getCallInfo() + ", connectedTaskId=" + this.getConnectedTaskId() + ", vmArrivedAt=" + this.getVmArrivedAt() + ", cdrParticipant=" + this.getCDRParticipant() + ", parkedParticipant=" + this.getParkedParticipant() + ", ivrParticipant=" + this.getIvrParticipant() + ", cdrSession=" + this.getCDRSession() + ")";
    }

    public long getVmArrivedAt() {
        return vmArrivedAt;
    }

    /**
     * No range check is made; any long, including -1, is stored as given.
     */
    public void setVmArrivedAt(long vmArrivedAt) {
        this.vmArrivedAt = vmArrivedAt;
    }
}
