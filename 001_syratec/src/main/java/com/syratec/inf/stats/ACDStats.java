/*
 * Keeps a skill's statistics windows, on top of CommonStats, together with the skill's latest
 * snapshot. The constructor copies the partition and id factory from the customer info and runs
 * the base class's init(). When load is set, it then reads the skill's saved rows and deletes
 * those the base class turns down. A snapshot stored by setSkillSnapshot is handed out once
 * through getUnsentStateValues, and forceResend makes it due again. Once removeFromDB has run,
 * flush only logs and writes nothing.
 */
package com.syratec.inf.stats;

import com.syratec.inf.interfaces.ACDStatsUtil;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsValue;
import com.syratec.inf.interfaces.StatsWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * The statistics of one skill (ACD queue): the windows of the calls that left the queue and the
 * longest queue time, and the skill's current snapshot (agents and calls in the queue), sent to
 * the subscribers when it changes.
 */
class ACDStats extends CommonStats {
    private static final Logger log = Logger.getLogger(ACDStats.class);

    private final Long skillId;
    private final Long partitionId;
    private final ConnectionSupplier connSupplier;
    private final IdGen idFactory;
    private SkillGroupSnapshotValue snapshot;
    /**
     * Starts true, because there is nothing to send until setSkillSnapshot stores a snapshot and
     * clears the flag.
     */
    private boolean snapshotSent = true;
    private boolean removedFlag = false;

    ACDStats(Long skillId, CustomerInfo customerInfo, ConnectionSupplier connSupplier, boolean load) {
        this.skillId = skillId;
        this.partitionId = customerInfo.getPartitionId();
        this.connSupplier = connSupplier;
        this.idFactory = customerInfo.getIdFactory();
        init();
        if (load) {
            loadFromDB();
        }
    }

    public Long getSkillId() {
        return skillId;
    }

    @Override
    protected BaseStatsValueHolder createEmptyStatsValue(int type, long resetTime) {
        ACDStatsValue value = new ACDStatsValue();
        value.setWindowType(StatsValue.getWindowType(type));
        value.setHourOffset(StatsValue.getHourOffset(type));
        // A null skill id is written to the value as 0.
        value.setUserGroupId(skillId == null ? 0L : skillId);
        value.setPartitionId(partitionId);
        ACDStatsValueHolder holder = new ACDStatsValueHolder(idFactory, value);
        // Passing updateDb as false leaves the reset from marking a row for update.
        holder.reset(resetTime, false);
        // The holder's constructor marks a value that has no row as modified. setSaved undoes
        // that, so an empty window is not inserted until an event changes it.
        holder.setSaved();
        return holder;
    }

    public synchronized void setSkillSnapshot(SkillGroupSnapshotValue snapshot) {
        // Only the reference is kept; getUnsentStateValues hands out a copy of it.
        this.snapshot = snapshot;
        this.snapshotSent = false;
    }

    /** Adds a copy of the current snapshot if it changed since it was last sent. */
    public synchronized void getUnsentStateValues(Vector<SkillGroupSnapshotValue> values) {
        if (!snapshotSent && snapshot != null) {
            values.add(new SkillGroupSnapshotValue(snapshot));
            snapshotSent = true;
        }
    }

    @Override
    public synchronized void forceResend(Set<StatsWindow> windows) {
        super.forceResend(windows);
        // After a forced resend the snapshot is due again. With no snapshot the flag stays true,
        // so nothing is added.
        snapshotSent = snapshot == null;
    }

    public synchronized boolean loadedFromDB(ACDStatsValue v) {
        return loadedFromDB(new ACDStatsValueHolder(idFactory, v));
    }

    protected void loadFromDB() {
        try {
            // Rows for which the base class's loadedFromDB returns false are collected. They are
            // then deleted in one call after the loop.
            Collection<ACDStatsValue> values = ACDStatsUtil.getByUserGroupId(skillId, partitionId, connSupplier);
            List<ACDStatsValue> duplicates = new ArrayList<>();
            for (ACDStatsValue v : values) {
                if (!loadedFromDB(v)) {
                    duplicates.add(v);
                }
            }
            if (!duplicates.isEmpty()) {
                log.warn("removing " + duplicates.size() + " duplicate acd statistics records");
                ACDStatsUtil.deleteValues(duplicates, connSupplier);
            }
        } catch (Exception e) {
            // A failure in reading or deleting is only logged, so the constructor still finishes
            // with whatever windows were loaded by then.
            log.error("exception while loading acd stats of skill " + skillId, e);
        }
    }

    @Override
    public synchronized void flush(Collection<BaseStatsValueHolder.QueryData> queries) {
        if (removedFlag) {
            log.info("StatsManager Error: Trying to save removed statistics for skill " + skillId);
        } else {
            getUnsavedStatsValues(queries);
        }
    }

    @Override
    synchronized void removeFromDB() {
        // The flag is set first, so that any later flush logs instead of saving.
        removedFlag = true;
        // Every window is marked unsaved, so that getUnsavedStatsValues(null) collects each
        // window's value for the delete; it does not build statements.
        setModifiedFlagForAll();
        List<ACDStatsValue> values = getUnsavedStatsValues(null);
        try {
            ACDStatsUtil.deleteValues(values, connSupplier);
        } catch (Exception e) {
            log.error("Exception while removing stats for skill " + skillId, e);
        }
    }
}
