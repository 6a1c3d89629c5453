/*
 * Copies total_calls into the calls_answered, calls_handled, hold_counter and acw_counter columns
 * of the agent stats table for the domain's partition, through one SQL UPDATE.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.AgentStatsUtil;

/**
 * Fills calls answered, handled, hold and ACW counters of the Agent Stats records from total_calls.
 */
public class AgentStatsCallsAnsweredHandledHoldUpdater extends com.syratec.inf.ejb.updates.LocalDomainUpdater {

    public AgentStatsCallsAnsweredHandledHoldUpdater()
    {
        super(false, true);
    }

    @Override
    public void run() throws Throwable
    {
        StringBuilder sb = new StringBuilder();
        // With no WHERE clause the UPDATE touches every row of that partition's table, overwriting
        // any existing counter values.
        sb.append("UPDATE ").append(AgentStatsUtil.getAgentTableName(domain.partitionId)).append(
            " SET calls_answered = total_calls, calls_handled = total_calls, hold_counter = total_calls,acw_counter = total_calls");

        String sql = sb.toString();
        log.debug("Going to execute SQL: " + sql);
        executeUpdate(sql);
    }
}
