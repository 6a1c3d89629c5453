/*
 * Postpones building the CDR session until an event needs it. The delayed flag stays true until
 * actualize creates a session from the task's call info, or until setCDRSession supplies a
 * non-null one. Agent events and getCDRSession call actualize first. While delayed, entering the
 * ACD queue is ignored, and a CANCELLED leave records nothing. A task cancelled before any agent
 * work therefore never gets a session. Participant accessors read and write the inherited fields
 * directly.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.SessionParams;

import org.jboss.logging.Logger;

// CDR processor that creates its CDRSession lazily, on first real use
public class CDREventProcessorVM extends CDREventProcessorImpl {

    private static final Logger log = Logger.getLogger(CDREventProcessorVM.class);

    /**
     * Goes from true to false exactly once and is never set back.
     */
    private boolean delayed = true;
    CDRFactory cdrFactory = null;

    public CDREventProcessorVM(CDRFactory cdrFactory, AgentTask at) {
        super(at);
        this.cdrFactory = cdrFactory;
    }

    /**
     * Builds the session at most once. With debug logging on, it finds its own stack frame and
     * logs the frame just above it, which is the caller.
     */
    private void actualize() {
        if (log.isDebugEnabled()) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int k = 0; k < stack.length; k++) {
                if ("actualize".equals(stack[k].getMethodName())) {
                    String stackStr = "actualize() called from ";
                    if (k + 1 < stack.length)
                        stackStr += stack[k + 1];
                    log.debug(stackStr);
                    break;
                }
            }
        }

        if (delayed) {
            CallInfo callInfo = at.getCallInfo();

            // The session gets the task's create time, the call type mapped from the call info's
            // legacy type id, and the campaign. A task without call info fails here.
            cdrSession = cdrFactory.createSession(SessionParams.builder()
                    .setCreateTime(at.getCreateTime())
                    .setType(CallType.byLegacyTypeId(callInfo.getCallType()))
                    .setCampaignId(callInfo.getCampaignId())
                    .build()
            );
            // The ACD participant is built before the parent's handler runs, so it already exists
            // when the handler reports.
            createACDParticipant();

            delayed = false;
        }
    }

    @Override
    public void enteredAcdQueue() {
        // Entry while delayed is dropped; the ACD participant is built later by actualize, with
        // the task's create time.
        if (!delayed)
            super.enteredAcdQueue();
    }

    @Override
    public void leftAcdQueue(CDREventProcessor.LeaveCause cause) {
        if (delayed) {
            // A non-cancel leave forces the session into existence so the leave can be recorded.
            if (cause != CDREventProcessor.LeaveCause.CANCELLED) {
                actualize();
                super.leftAcdQueue(cause);
            } else {
                log.debug("leaving without creating of CDRSession");
            }
        } else {
            super.leftAcdQueue(cause);
        }
    }

    @Override
    public void enteredAgent(Long agentId, Long skillId, AgentStationInfo agentStationInfo) {
        actualize();
        super.enteredAgent(agentId, skillId, agentStationInfo);
    }

    @Override
    public void leftAgent(CDREventProcessor.LeaveCause cause, AgentStationInfo agentStationInfo) {
        actualize();
        super.leftAgent(cause, agentStationInfo);
    }

    @Override
    public void ringingStarted() {
        actualize();
        super.ringingStarted();
    }
    
    
    @Override
    public void sentToAgent(AgentStationInfo agentStationInfo) {
        actualize();
        super.sentToAgent(agentStationInfo);
    }

    @Override
    public void accepted(AgentStationInfo agentStationInfo) {
        actualize();
        super.accepted(agentStationInfo);
    }

    @Override
    public void setCDRSession(Object s) {
        // Unlike the parent, null is ignored. A supplied session ends the delay without building
        // an ACD participant; that happens later, on demand.
        if (s != null) {
            delayed = false;
            cdrSession = (CDRSession) s;
        }
    }

    @Override
    public CDRSession getCDRSession() {
        // Callers that ask for the session trigger its creation, so the answer is never the
        // still-delayed null.
        actualize();
        return super.getCDRSession();
    }

    @Override
    public void setCDRParticipant(ChannelParticipant p) {
        cdrParticipant = p;
    }

    @Override
    public ChannelParticipant getCDRParticipant() {
        return cdrParticipant;
    }

    @Override
    public void setAgentParticipant(AgentParticipant p) {
        agentParticipant = p;
    }

    @Override
    public AgentParticipant getAgentParticipant() {
        return agentParticipant;
    }

    @Override
    public void setACDParticipant(ACDParticipant p) {
        acdParticipant = p;
    }

    @Override
    public ACDParticipant getACDParticipant() {
        return acdParticipant;
    }

    @Override
    public void setIvrParticipant(IVRParticipant p) {
        ivrParticipant = p;
    }

    @Override
    public String toString() {
        // The delay state is prefixed so logs show whether a session has been built yet.
        return "[delayed=" + delayed + "] " + super.toString();
    }
}
