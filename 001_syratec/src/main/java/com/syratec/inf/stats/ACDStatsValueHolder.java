/*
 * Wraps one ACDStatsValue window and applies the save, reset, merge and queue-update rules to it.
 * Queue events arrive through updateQueueTime, which counts finished calls and raises the longest
 * queue time; any change clears both the saved and the sent flags. An unsaved window becomes an
 * INSERT while its value has no row, and an UPDATE once it has one. The insert statement sets the
 * new id on the value after it runs, so the next save of the same window is an update.
 */
package com.syratec.inf.stats;

import com.syratec.inf.interfaces.ACDStatsUtil;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.IdGen;

import java.io.Serializable;
import java.util.Collection;

/**
 * One statistics window of a skill's queue: the calls that left the queue and the longest queue
 * time.
 */
class ACDStatsValueHolder extends BaseStatsValueHolder {

    @Override
    protected ACDStatsValue getValue() {
        // The base field is typed StatsValue. Both constructor calls in this class give it an
        // ACDStatsValue.
        return (ACDStatsValue) value;
    }

    ACDStatsValueHolder(IdGen idFactory, ACDStatsValue value) {
        super(idFactory);
        this.value = value;
        // a value without a row is inserted on the next save
        if (isNew()) {
            setModified();
        } else {
            setSaved();
        }
    }

    @Override
    public BaseStatsValueHolder clone() {
        // The copy wraps a new ACDStatsValue, so later changes to this window do not reach it. The
        // constructor derives the flags from isNew, so they are copied over afterwards.
        ACDStatsValueHolder vh = new ACDStatsValueHolder(idFactory, new ACDStatsValue(getValue()));
        vh.nextResetTime = this.nextResetTime;
        vh.saved = this.saved;
        vh.sent = this.sent;
        return vh;
    }

    @Override
    public void getUnsavedStatsValues(Collection list, Collection<QueryData> sqlQueries) {
        // With sqlQueries null, the value itself is collected instead of a statement. Either way
        // the window counts as saved afterwards, so a second call adds nothing.
        if (!this.saved) {
            if (sqlQueries == null) {
                list.add(getValue());
            } else if (isNew()) {
                sqlQueries.add(getInsertSQL());
            } else {
                sqlQueries.add(getUpdateSQL());
            }
            this.saved = true;
        }
    }

    @Override
    public QueryData getUpdateSQL() {
        return new QueryData("UPDATE " + ACDStatsUtil.getACDTableName(getValue().getPartitionId())
            + " SET reset_time=?, total_calls=?, longest_queue_time=? WHERE id=?",
            new Object[] {getValue().getResetTime(), getValue().getTotalCalls(), getValue().getLongestQueueTime(),
                getValue().getId()});
    }

    @Override
    public InsertQueryData getInsertSQL() {
        String tableName = ACDStatsUtil.getACDTableName(getValue().getPartitionId());
        // The next id comes from a block of ten ids reserved per id factory and table.
        Long id = getIdFor(tableName, "ACDStats");
        return new InsertQueryData("INSERT INTO " + tableName
            + " (id, window_type, hour_offset, reset_time, total_calls, longest_queue_time, user_group_fk)"
            + " VALUES(?,?,?,?,?,?,?)",
            new Object[] {id, getValue().getWindowType(), getValue().getHourOffset(), getValue().getResetTime(),
                getValue().getTotalCalls(), getValue().getLongestQueueTime(), getValue().getUserGroupId()},
            getValue(), id);
    }

    @Override
    public long getEventCount() {
        return getValue().getTotalCalls();
    }

    @Override
    public boolean reset(long resetTime, boolean updateDb) {
        // Only dropped calls count as a change. Example: 0 calls with a longest time of 5000
        // returns false, even though the 5000 is cleared as well.
        boolean changeFlag = getValue().getTotalCalls() > 0;
        getValue().setTotalCalls(0);
        getValue().setLongestQueueTime(0);
        setResetTime(resetTime);
        // A row that exists is marked for update only when updateDb is set. A value without a row
        // keeps its saved flag. Sent is always cleared, so the emptied window is sent again.
        if (!isNew() && updateDb) {
            this.saved = false;
        }
        this.sent = false;
        return changeFlag;
    }

    @Override
    public boolean addStats(BaseStatsValueHolder stats) {
        // ACDStatsValue.addStats decides whether the counters changed. Only then is the window
        // marked as modified.
        if (getValue().addStats(((ACDStatsValueHolder) stats).getValue())) {
            setModified();
            return true;
        }
        return false;
    }

    /**
     * A call waited queueTime in the queue; when it left the queue (callEnded) it is counted.
     *
     * @return true if the window changed
     */
    boolean updateQueueTime(long timestamp, long queueTime, boolean callEnded) {
        // The lifetime window (type 0) takes every event. Any other window drops events outside
        // its range: for a window from 10:00 to 11:00, an event at 11:05 returns false.
        if (!isEventInRange(timestamp)) {
            return false;
        }
        boolean changed = false;
        // Example: the longest time is 40000 and an event of 30000 arrives with callEnded. Calls
        // go up by one, the longest stays 40000, and the method returns true. The same event
        // without callEnded changes nothing and returns false.
        if (callEnded) {
            getValue().setTotalCalls(getValue().getTotalCalls() + 1);
            changed = true;
        }
        if (queueTime > getValue().getLongestQueueTime()) {
            getValue().setLongestQueueTime(queueTime);
            changed = true;
        }
        if (changed) {
            setModified();
        }
        return changed;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ACDStatsValueHolder)) {
            return false;
        }
        ACDStatsValueHolder vh = (ACDStatsValueHolder) obj;
        // Only the two counters are compared. Window type, skill and id are ignored, so windows
        // with equal counts are equal, and hashCode uses the same two counters.
        return vh.getValue().getTotalCalls() == getValue().getTotalCalls()
            && vh.getValue().getLongestQueueTime() == getValue().getLongestQueueTime();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getValue().getLongestQueueTime()) * 31 + getValue().getTotalCalls();
    }

    @Override
    public String toString() {
        return "{acdStats: skillId=" + getValue().getUserGroupId() + ", w=" + getWindowType() + ", t="
            + getHourOffset() + ", start=" + formatTimeStamp(getResetTime()) + ", end="
            + formatTimeStamp(getNextResetTime()) + ", totalCalls=" + getValue().getTotalCalls()
            + ", longestQueueTime=" + getValue().getLongestQueueTime() + ", sav=" + isSaved() + ", snt="
            + isSent() + ", id=" + getValue().getId() + "}";
    }

    @Override
    public Serializable getMessageObject() {
        return getValue();
    }
}
