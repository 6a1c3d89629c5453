/*
 * Agent event whose type comes from the caller; each participant id fills the second or third
 * object id only when it is non-null, otherwise that field keeps its inherited value.
 */
package com.syratec.inf.interfaces;

public class AgentCallEventValue extends AgentEventValue {

    public AgentCallEventValue(long userId, long domainId, int type, Long cdrParticipantId, Long agentParticipantId) {
        super(userId, domainId);
        this.eventType = type;
        if(cdrParticipantId != null)
        this.object2Id = cdrParticipantId;
        if(agentParticipantId != null)
            this.object3Id = agentParticipantId;
    }

}
