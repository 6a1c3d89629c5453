/*
 * Declares the callbacks and per-task storage that an ACD task observer must provide, all keyed by
 * a task id string. The lifecycle calls mark a task's path: initiation, the ACD queue, ringing,
 * offer and acceptance at an agent, then completion or removal. Paired setters and getters keep
 * each task's CDR session and its channel, agent, ACD and IVR participants.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentTask;
import com.syratec.cc.acd.impl.CDREventProcessor;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

public interface TaskListener {

    public void onInitiated(String taskId, AgentTask task, TransferParams transferParams);

    public void enteredAcdQueue(String taskId);

    public void leftAcdQueue(String taskId, CDREventProcessor.LeaveCause leaveCause);

    /**
     * Unlike the other lifecycle callbacks, this one receives the current time from the caller as
     * a long.
     */
    public void leftACD(String taskId, long now);

    public void enteredAgent(String taskId, Long agentId, Long skillId, AgentStationInfo agentStationInfo);

    public void leftAgent(String taskId, CDREventProcessor.LeaveCause cause, AgentStationInfo asInfo);

    public void ringingStarted(String taskId);

    public void sentToAgent(String taskId, AgentStationInfo agentStationInfo);

    public void accepted(String taskId, AgentStationInfo agentStationInfo);

    public void onCompleted(String taskId);

    public void onRemoved(String taskId);

    public void setCreateTime(String taskId, long createTime);

    /**
     * Accepts any Object, while getCDRSession returns a CDRSession; hasCDRSession lets a caller
     * check before reading.
     */
    public void setCDRSession(String taskId, Object cdrSession);

    public CDRSession getCDRSession(String taskId);

    public boolean hasCDRSession(String taskId);

    public void setCDRParticipant(String taskId, ChannelParticipant cdrParticipant);

    public ChannelParticipant getCDRParticipant(String taskId);

    public void setAgentParticipant(String taskId, AgentParticipant agentParticipant);

    public AgentParticipant getAgentParticipant(String taskId);

    public void setACDParticipant(String taskId, ACDParticipant acdParticipant);

    public ACDParticipant getACDParticipant(String taskId);

    /**
     * Unlike the other participant kinds, the IVR participant has no matching getter on this
     * interface.
     */
    public void setIvrParticipant(String taskId, IVRParticipant ivrParticipant);

    public void enteredAcd(String taskId);
}
