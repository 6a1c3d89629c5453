/*
 * Holds the agent-availability dialer options parsed from a campaign's XML dialer settings, plus
 * the skill list and agent states used for agent counting. Options of another type, disabled
 * options, or a null or empty string leave it disabled.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.dialer.DialerOptions;
import com.syratec.cc.campaign.dialer.DialerOptionsBasedOnAgentAvailability;
import com.syratec.cc.campaign.pa.interfaces.AgentState;
import com.syratec.cc.interfaces.CampaignException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

class AutoDialerConfiguration {

    private DialerOptionsBasedOnAgentAvailability dialerOpts;
    private List<Object> skills = new ArrayList<Object>();
    private List<AgentState> agentStates = null;
    // indexed by the ordinal of the agent status for calls from the dialer options
    private static List<List<AgentState>> dialerOptsToAgentState = new ArrayList<List<AgentState>>();

    static {

        // ordinal 0: available agents
        List<AgentState> readyToReceiveCalls = new ArrayList<AgentState>();
        readyToReceiveCalls.add(AgentState.AVAILABLE);
        dialerOptsToAgentState.add(readyToReceiveCalls);

        // ordinal 1: available or busy agents
        List<AgentState> readyToReceiveCallsOrBusy = new ArrayList<AgentState>();
        readyToReceiveCallsOrBusy.add(AgentState.AVAILABLE);
        readyToReceiveCallsOrBusy.add(AgentState.BUSY);
        dialerOptsToAgentState.add(readyToReceiveCallsOrBusy);

        // ordinal 2: all logged in agents
        List<AgentState> loggedIn = new ArrayList<AgentState>();
        loggedIn.add(AgentState.AVAILABLE);
        loggedIn.add(AgentState.BUSY);
        loggedIn.add(AgentState.NOT_AVAILABLE);
        dialerOptsToAgentState.add(loggedIn);
    }

    /**
     * Example: skill id 0 with agent status ordinal 1 leaves skills empty and sets the states to
     * AVAILABLE and BUSY.
     */
    void setDialerOpts(String cfg) throws CampaignException {
        this.dialerOpts = null;

        if (cfg != null && cfg.length() > 0) {
            try {
                DialerOptions dialerOpts = DialerOptions.unmarshall(cfg);
                if (dialerOpts instanceof DialerOptionsBasedOnAgentAvailability) {
                    this.dialerOpts = (DialerOptionsBasedOnAgentAvailability) dialerOpts;
                    if (this.dialerOpts.isEnabled()) {
                        // Skills and states change only when the options are enabled. When
                        // disabled, the old values stay but isEnabled returns false, so they are
                        // not used.
                        this.skills.clear();
                        if (this.dialerOpts.getSkillId() > 0) {
                            this.skills.add(this.dialerOpts.getSkillId());
                        }

                        this.agentStates = dialerOptsToAgentState.get(this.dialerOpts.getAgentStatusForCalls().ordinal());
                    } else {
                        this.dialerOpts = null;
                    }
                }
            } catch (JAXBException e) {
                // dialerOpts was already cleared at this point, so a parse failure leaves the
                // configuration disabled.
                throw new CampaignException("Cannot apply new dialer options", e);
            }
        }
    }

    boolean isEnabled() {
        return this.dialerOpts != null && this.dialerOpts.isEnabled();
    }

    List<Object> getSkills() {
        return skills;
    }

    List<AgentState> getAgentStates() {
        return agentStates;
    }

    DialerOptionsBasedOnAgentAvailability getDialerOpts() {
        return dialerOpts;
    }

}
