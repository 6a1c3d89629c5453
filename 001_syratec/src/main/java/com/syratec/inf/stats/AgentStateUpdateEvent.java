/*
 * Carries one agent's move from an old to a new AgentStateDetails, stamped with the time of the
 * change, and applies it to a stats holder. apply() sends the agent-state part only when the state
 * number differs. It sends the VM part when the VM flag differs or either side is state 7. Each
 * call gets a start of timestamp minus the time spent in the old state, plus that duration, so the
 * span ends at the event timestamp. Both results are OR-ed, so apply reports a change if either
 * update made one.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;

import java.util.Set;

/**
 * StatsUpdateEvent for an agent state change
 * 
 */
class AgentStateUpdateEvent extends TimedStatsUpdateEvent {
    /**
     * Passed unchanged to both holder update methods; it is not checked against the details
     * objects.
     */
    private Long agentId = null;

    AgentStateDetails oldStateDetails;
    AgentStateDetails newStateDetails;

    /**
     * creates an AgentstateUpdate event
     */
    public AgentStateUpdateEvent(long timeStamp, Long agentId, AgentStateDetails oldValue, AgentStateDetails newValue) {
        super(timeStamp);
        this.agentId = agentId;
        this.oldStateDetails = oldValue;
        this.newStateDetails = newValue;
    }

    public Long getAgentId() {
        return agentId;
    }

    /**
     * @return Returns the state.
     */
    public int getState() {
        return newStateDetails.getState();
    }

    /**
     * @return Returns true if this is an state change.
     */
    public boolean stateChanged() {
        return newStateDetails.getState() != oldStateDetails.getState();
    }
    
    public boolean vmStateChanged() {
        // Also true when either side is state 7, even with an unchanged VM flag, so the VM path
        // sees every entry into and exit from that state.
        return newStateDetails.getVMState() != oldStateDetails.getVMState() || newStateDetails.getState()==7 || oldStateDetails.getState()==7;
    }
    

    /**
     * @return the amount of time that the agent spent in the old state
     */
    public long getStateDuration() {
        // A since-time of zero or less means no start was recorded; returning 0 makes apply pass
        // start equal to the event timestamp, which the holders then drop as an empty span.
        if (oldStateDetails.getSinceTime() <= 0)
            return 0;

        // Example: timestamp 10000 and since-time 4000 give 6000; a since-time later than the
        // timestamp would go negative and is clamped to 0.
        long duration = getTimestamp() - oldStateDetails.getSinceTime();
        if (duration >= 0)
            return duration;
        else
            return 0;
    }

    public long getVMStateDuration() {
        if (oldStateDetails.getVMSinceTime() <= 0)
            return 0;

        long duration = getTimestamp() - oldStateDetails.getVMSinceTime();
        if (duration >= 0)
            return duration;
        else
            return 0;
    }
    
    /**
     * @return Returns the oldState.
     */
    public AgentStateDetails getOldState() {
        return oldStateDetails;
    }

    /**
     * @return Returns the newState.
     */
    public AgentStateDetails getNewState() {
        return newStateDetails;
    }

    @Override
    public boolean apply(BaseStatsValueHolder stats) {
        boolean res = false;
        if(stateChanged())
            res = stats.updateStatsForAgentStateChange(agentId, oldStateDetails, newStateDetails,
                    getTimestamp() - getStateDuration(), getStateDuration()) || res;
        
        // VM_READY state case.
        if(vmStateChanged())
            res = stats.updateStatsForAgentVMStateChange(agentId, oldStateDetails, newStateDetails,
                    getTimestamp() - getVMStateDuration(), getVMStateDuration()) || res;
        return res;
    }

    public Set<Long> getAssignedCampaigns() {
        return newStateDetails.getAssignedCampaigns();
    }

    public boolean getVmState() {
        return newStateDetails.getVMState();
    }

    /**
     * A state change is an instant, so its end equals its start.
     */
    @Override
    public long getEndTimestamp() {
        return getTimestamp();
    }
}
