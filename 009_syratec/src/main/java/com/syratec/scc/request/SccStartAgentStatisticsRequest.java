package com.syratec.scc.request;

/**
 * Asks SCC to start sending the text interactions status of the agents.
 */
public class SccStartAgentStatisticsRequest extends SccRequest<SccStartAgentStatisticsRequestValue> {

    public SccStartAgentStatisticsRequest(SccStartAgentStatisticsRequestValue value) {
        // The type name "startAgentStatistics"; agent statistics responses follow it.
        super("startAgentStatistics", value);
    }
}
