package com.syratec.cc.campaign.dialer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The campaign dials only while agents of a skill are in the given states: when enabled, the
 * number of such agents bounds the calls of the campaign.
 */
@XmlRootElement(name = "dialerOptionsBasedOnAgentAvailability")
@XmlAccessorType(XmlAccessType.FIELD)
public class DialerOptionsBasedOnAgentAvailability extends DialerOptions {

    private static final long serialVersionUID = 1L;

    /** Which agents of the skill count. */
    public enum AgentStatusForCalls {
        /** Agents ready to take calls. */
        READY_TO_RECEIVE_CALLS,
        /** Agents ready to take calls or busy on a call. */
        READY_TO_RECEIVE_CALLS_OR_BUSY,
        /** All logged in agents. */
        LOGGED_IN
    }

    /**
     * False by default, so options that are present still do not bound the calls until they are
     * enabled.
     */
    private boolean enabled;
    /** The skill whose agents count; 0 for none. */
    private long skillId;
    /**
     * JAXB keeps this initial value when the element is missing from the XML, so older stored
     * options read as READY_TO_RECEIVE_CALLS_OR_BUSY.
     */
    private AgentStatusForCalls agentStatusForCalls = AgentStatusForCalls.READY_TO_RECEIVE_CALLS_OR_BUSY;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public AgentStatusForCalls getAgentStatusForCalls() {
        return agentStatusForCalls;
    }

    /**
     * Null is not refused here.
     */
    public void setAgentStatusForCalls(AgentStatusForCalls agentStatusForCalls) {
        this.agentStatusForCalls = agentStatusForCalls;
    }

    @Override
    public String toString() {
        return "DialerOptionsBasedOnAgentAvailability{enabled=" + enabled + ", skillId=" + skillId
                + ", agentStatusForCalls=" + agentStatusForCalls + "}";
    }
}
