/*
 * Holds the per-agent status entries carried by an agent statistics response, fixed when it is
 * built.
 */
package com.syratec.scc.response;

import com.syratec.scc.data.SccAgentStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The text interactions status of the agents.
 */
public class SccAgentStatisticsResponseValue {

    private final Collection<SccAgentStatus> stats;

    public SccAgentStatisticsResponseValue(Collection<SccAgentStatus> stats) {
        // Copies before wrapping, so later changes to the caller's collection do not show here; a
        // null collection throws.
        this.stats = Collections.unmodifiableList(new ArrayList<SccAgentStatus>(stats));
    }

    public Collection<SccAgentStatus> getStats() {
        return stats;
    }
}
