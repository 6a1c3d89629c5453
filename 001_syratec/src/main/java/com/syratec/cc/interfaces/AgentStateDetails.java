package com.syratec.cc.interfaces;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Snapshot of an agent state taken at a given time, for statistics: how long the agent has been in
 * the state overall and for each campaign the agent belongs to.
 */
public class AgentStateDetails {

    private final int state;
    private final long sinceTime;
    private final boolean vmState;
    private final long vmSinceTime;
    private final boolean readyForCalls;
    /**
     * The snapshot time; every duration here ends at it.
     */
    private final long time;
    /** campaign id -> time the agent was assigned to it */
    private final Map<Long, Long> assignedCampaigns;

    public AgentStateDetails(AgentStateValue asv, long time) {
        this.state = asv.getState();
        Date stateStart = asv.getStateStart();
        // A state without a start time counts from 0. Per campaign, the join time then wins in
        // getStateStartForCampaign.
        this.sinceTime = stateStart != null ? stateStart.getTime() : 0;
        this.vmState = asv.isReadyForVMs();
        this.vmSinceTime = asv.getVmStateStart();
        this.readyForCalls = asv.isReadyForCalls();
        this.time = time;
        // The map is copied, so the snapshot does not follow later assignment changes.
        this.assignedCampaigns = new HashMap<>(asv.getAssignedCampaigns());
    }

    public int getState() {
        return state;
    }

    public long getSinceTime() {
        return sinceTime;
    }

    public boolean getVMState() {
        return vmState;
    }

    public long getVMSinceTime() {
        return vmSinceTime;
    }

    public boolean isReadyForCalls() {
        return readyForCalls;
    }

    public Set<Long> getAssignedCampaigns() {
        return Collections.unmodifiableSet(assignedCampaigns.keySet());
    }

    /**
     * For a campaign the agent joined while already in the state, the state counts from the join
     * time. 0 when the agent is not assigned to the campaign.
     */
    public long getStateStartForCampaign(long campaignId) {
        Long assigned = assignedCampaigns.get(campaignId);
        if (assigned == null) {
            return 0;
        }
        // The later of state start and join is used: in the state since 100 and joined at 250, the
        // state counts from 250.
        return Math.max(sinceTime, assigned);
    }

    /**
     * Time spent in the state for the campaign up to the snapshot time; 0 when the agent is not
     * assigned to it.
     */
    public long getDurationForCampaign(long campaignId) {
        if (!assignedCampaigns.containsKey(campaignId)) {
            return 0;
        }
        // The duration is clamped at 0 when the start lies after the snapshot time, such as a join
        // recorded after it.
        return Math.max(0, time - getStateStartForCampaign(campaignId));
    }
}
