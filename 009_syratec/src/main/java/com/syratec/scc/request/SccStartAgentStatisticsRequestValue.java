package com.syratec.scc.request;

/**
 * How often (in seconds) SCC sends the agents' text interactions status.
 */
public class SccStartAgentStatisticsRequestValue {

    private final int interval;

    public SccStartAgentStatisticsRequestValue(int interval) {
        // The interval is in seconds and is not checked; zero or negative pass.
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
