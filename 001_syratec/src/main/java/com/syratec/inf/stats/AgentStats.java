/*
 * Keeps an agent's statistics windows, on top of CommonStats, together with the agent's latest
 * state value. The constructor copies the partition and id factory from the customer info and runs
 * the base class's init(). When load is set, it then reads the agent's saved rows and deletes
 * those the base class turns down. Readers get copies: getStatsForWindow returns a copy of one
 * window's value, and getUnsentStateValues hands out a copy of the state once per change. Once
 * removeFromDB has run, flush only logs and writes nothing.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.inf.interfaces.AgentStatsUtil;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.StatsValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * The statistics of one agent: the windows of the agent's calls and state times, and the agent's
 * current state, sent to the subscribers when it changes.
 */
public class AgentStats extends CommonStats {
    private static final Logger log = Logger.getLogger(AgentStats.class);

    private final Long agentId;
    private final Long partitionId;
    private final ConnectionSupplier connSupplier;
    private final IdGen idFactory;
    private AgentStateValue stateValue;
    /**
     * Starts true, because there is nothing to send until setStateValue stores a state and clears
     * the flag.
     */
    private boolean stateValueSent = true;
    private boolean removedFlag = false;

    AgentStats(Long agentId, CustomerInfo customerInfo, ConnectionSupplier connSupplier, boolean load) {
        this.agentId = agentId;
        this.partitionId = customerInfo.getPartitionId();
        this.connSupplier = connSupplier;
        this.idFactory = customerInfo.getIdFactory();
        init();
        if (load) {
            loadFromDB();
        }
    }

    public Long getAgentId() {
        return agentId;
    }

    @Override
    protected BaseStatsValueHolder createEmptyStatsValue(int type, long resetTime) {
        AgentStatsValue value = new AgentStatsValue();
        value.setWindowType(StatsValue.getWindowType(type));
        value.setHourOffset(StatsValue.getHourOffset(type));
        // A null agent id is written to the value as 0.
        value.setUserId(agentId == null ? 0L : agentId);
        value.setPartitionId(partitionId);
        AgentStatsValueHolder holder = new AgentStatsValueHolder(idFactory, value);
        // empty windows are not written until they change
        holder.reset(resetTime, false);
        // The holder's constructor marks a value that has no row as modified. setSaved undoes
        // that.
        holder.setSaved();
        return holder;
    }

    /**
     * A copy of the current value of the window (flags: window type and hour offset), or null if
     * there is no such window.
     */
    public synchronized AgentStatsValue getStatsForWindow(int flags) {
        // Expiry is checked against the current time before the lookup.
        checkExpiration(System.currentTimeMillis());
        // The flags are split with the same StatsValue helpers that createEmptyStatsValue uses to
        // build the window, so the window's flags find it again.
        BaseStatsValueHolder holder = getWindow(StatsValue.getWindowType(flags), StatsValue.getHourOffset(flags));
        // A copy is returned, so the caller can't change the window's counters.
        return holder == null ? null : new AgentStatsValue(((AgentStatsValueHolder) holder).getValue());
    }

    public synchronized AgentStateValue getStateValue() {
        return stateValue;
    }

    public synchronized void setStateValue(AgentStateValue stateValue) {
        // Only the reference is kept. getStateValue returns this same object, while
        // getUnsentStateValues hands out a copy.
        this.stateValue = stateValue;
        this.stateValueSent = false;
    }

    /** Adds a copy of the current state if it changed since it was last sent. */
    public synchronized void getUnsentStateValues(Vector<AgentStateValue> values) {
        if (!stateValueSent && stateValue != null) {
            values.add(new AgentStateValue(stateValue));
            stateValueSent = true;
        }
    }

    @Override
    public synchronized void forceResend(java.util.Set<com.syratec.inf.interfaces.StatsWindow> windows) {
        super.forceResend(windows);
        // After a forced resend the state is due again. With no state the flag stays true, so
        // nothing is added.
        stateValueSent = stateValue == null;
    }

    public synchronized boolean loadedFromDB(AgentStatsValue v) {
        return loadedFromDB(new AgentStatsValueHolder(idFactory, v));
    }

    protected void loadFromDB() {
        try {
            // Rows for which the base class's loadedFromDB returns false are collected. They are
            // then deleted in one call after the loop.
            Collection<AgentStatsValue> values = AgentStatsUtil.getByUserId(agentId, partitionId, connSupplier);
            List<AgentStatsValue> duplicates = new ArrayList<>();
            for (AgentStatsValue v : values) {
                if (!loadedFromDB(v)) {
                    duplicates.add(v);
                }
            }
            if (!duplicates.isEmpty()) {
                log.warn("removing " + duplicates.size() + " duplicate agent statistics records");
                AgentStatsUtil.deleteValues(duplicates, connSupplier);
            }
        } catch (Exception e) {
            // A failure in reading or deleting is only logged, so the constructor still finishes
            // with whatever windows were loaded by then.
            log.error("exception while loading agent stats of agent " + agentId, e);
        }
    }

    @Override
    public synchronized void flush(Collection<BaseStatsValueHolder.QueryData> queries) {
        // removed statistics are not written again
        if (removedFlag) {
            log.info("StatsManager Error: Trying to save removed statistics for agent " + agentId);
        } else {
            getUnsavedStatsValues(queries);
        }
    }

    @Override
    synchronized void removeFromDB() {
        // The flag is set first, so that any later flush logs instead of saving.
        removedFlag = true;
        // Every window is marked unsaved, so that getUnsavedStatsValues(null) collects each
        // window's value for the delete.
        setModifiedFlagForAll();
        List<AgentStatsValue> values = getUnsavedStatsValues(null);
        try {
            AgentStatsUtil.deleteValues(values, connSupplier);
        } catch (Exception e) {
            log.error("Exception while removing stats for agent " + agentId, e);
        }
    }
}
