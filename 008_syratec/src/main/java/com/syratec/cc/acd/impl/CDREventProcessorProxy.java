/*
 * Stands in for a CDR event processor by forwarding every call to a shared TaskListener, tagged
 * with a key made from the task's id and serial. It keeps no CDR state of its own. Getters return
 * whatever the listener holds for that key, so all per-task session and participant state lives in
 * the listener.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.TaskListener;
import com.syratec.cc.acd.TransferParams;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

public class CDREventProcessorProxy implements CDREventProcessor {

    private final TaskListener taskListener;
    private final AgentTask agentTask;
    /**
     * Computed once in the constructor. Two proxies for a task with the same id and serial share a
     * key, and so share the listener's state.
     */
    private final String agentKey;

    public CDREventProcessorProxy(TaskListener taskListener, AgentTask agentTask) {
        this.taskListener = taskListener;
        this.agentTask  = agentTask;
        // For example, id 42 and serial 3 give the key "42-3". The %d format requires the serial
        // to be an integral type.
        this.agentKey   = String.format("%s-%d", agentTask.getId(), agentTask.getSerial());
    }

    @Override
    public void onInitiated(TransferParams params) {
        // This is the only forwarded call that also passes the task itself, letting the listener
        // register state for the new key.
        taskListener.onInitiated(agentKey, agentTask, params);
    }

    @Override
    public void onEnteredAcd() {
        taskListener.enteredAcd(agentKey);
    }

    @Override
    public void onEnteredAcdQueue() {
        taskListener.enteredAcdQueue(agentKey);
    }

    @Override
    public void onLeftAcdQueue(LeaveCause cause) {
        taskListener.leftAcdQueue(agentKey, cause);
    }

    @Override
    public void onLeftACD(long timestamp) {
        taskListener.leftACD(agentKey, timestamp);
    }

    @Override
    public void enteredAgent(Long agentId, Long skillId, AgentStationInfo agentStationInfo) {
        taskListener.enteredAgent(agentKey, agentId, skillId, agentStationInfo);
    }

    @Override
    public void leftAgent(LeaveCause cause, AgentStationInfo agentStationInfo) {
        taskListener.leftAgent(agentKey, cause, agentStationInfo);
    }

    @Override
    public void ringingStarted() {
        taskListener.ringingStarted(agentKey);
    }

    @Override
    public void sentToAgent(AgentStationInfo agentStationInfo) {
        taskListener.sentToAgent(agentKey, agentStationInfo);
    }

    @Override
    public void accepted(AgentStationInfo agentStationInfo) {
        taskListener.accepted(agentKey, agentStationInfo);
    }

    @Override
    public void onCompleted() {
        taskListener.onCompleted(agentKey);
    }

    @Override
    public void onRemoved() {
        taskListener.onRemoved(agentKey);
    }

    @Override
    public void setCreateTime(long createTime) {
        taskListener.setCreateTime(agentKey, createTime);
    }

    @Override
    public void setCDRSession(Object s) {
        // The session is passed on as an untyped Object; any cast happens in the listener.
        taskListener.setCDRSession(agentKey, s);
    }

    @Override
    public CDRSession getCDRSession() {
        return taskListener.getCDRSession(agentKey);
    }

    @Override
    public boolean hasCDRSession() {
        return taskListener.hasCDRSession(agentKey);
    }

    @Override
    public void setCDRParticipant(ChannelParticipant p) {
        taskListener.setCDRParticipant(agentKey, p);
    }

    @Override
    public ChannelParticipant getCDRParticipant() {
        return taskListener.getCDRParticipant(agentKey);
    }

    @Override
    public void setAgentParticipant(AgentParticipant p) {
        taskListener.setAgentParticipant(agentKey, p);
    }

    @Override
    public AgentParticipant getAgentParticipant() {
        return taskListener.getAgentParticipant(agentKey);
    }

    @Override
    public void setACDParticipant(ACDParticipant p) {
        taskListener.setACDParticipant(agentKey, p);
    }

    @Override
    public ACDParticipant getACDParticipant() {
        return taskListener.getACDParticipant(agentKey);
    }

    @Override
    public void setIvrParticipant(IVRParticipant p) {
        taskListener.setIvrParticipant(agentKey, p);
    }
}
