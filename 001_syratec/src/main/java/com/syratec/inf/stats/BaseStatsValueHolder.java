package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.StatsValue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One statistics window of an agent, skill or campaign: the value of the window (its row in the
 * statistics table) and when the window ends. The flags tell whether the value changed since it
 * was last saved and last sent.
 */
public abstract class BaseStatsValueHolder {

    /** Ids of the statistics tables are reserved in blocks of this size. */
    private static final int ID_RESERVATION = 10;
    /**
     * Shared by all holders; the key is the factory's identity hash and the table name, so each
     * factory reserves its own ids for each table.
     */
    private static final Map<String, IdHolder> ID_HOLDERS = new ConcurrentHashMap<>();

    protected StatsValue value;
    protected final IdGen idFactory;
    /** The value equals its saved row. */
    protected boolean saved = true;
    /** The value was sent to the subscribers since it last changed. */
    protected boolean sent = false;
    /** When the window ends; the lifetime window never does. */
    protected long nextResetTime = Long.MAX_VALUE;

    protected BaseStatsValueHolder(IdGen idFactory) {
        this.idFactory = idFactory;
    }

    protected StatsValue getValue() {
        return value;
    }

    /** A copy with the same value, window end and flags. */
    @Override
    public abstract BaseStatsValueHolder clone();

    /** A copy to be sent: later changes of this window do not reach it. */
    public BaseStatsValueHolder cloneForSend() {
        // Flags are copied too; a caller that needs other flags on the copy sets them afterwards.
        return clone();
    }

    /**
     * If the value is not saved: adds the value itself to the list (when sqlQueries is null) or
     * the statement saving it to sqlQueries; the value then counts as saved.
     */
    public abstract void getUnsavedStatsValues(Collection list, Collection<QueryData> sqlQueries);

    public abstract QueryData getUpdateSQL();

    public abstract InsertQueryData getInsertSQL();

    /** Number of events counted in the window. */
    public abstract long getEventCount();

    /**
     * Starts the window again at resetTime with empty counters.
     *
     * @param updateDb the saved row must be updated too
     * @return true if counted events were dropped
     */
    public abstract boolean reset(long resetTime, boolean updateDb);

    /**
     * Adds the counters of another window of the same kind.
     *
     * @return true if this window changed
     */
    public abstract boolean addStats(BaseStatsValueHolder stats);

    /** The value sent to the subscribers. */
    public abstract Serializable getMessageObject();

    /**
     * An agent left a state after the given duration; windows that count state times update
     * themselves.
     *
     * @return true if this window changed
     */
    public boolean updateStatsForAgentStateChange(Long agentId, AgentStateDetails oldState,
            AgentStateDetails newState, long start, long duration) {
        // By default no window counts state times and nothing changes.
        return false;
    }

    /**
     * The agent's voicemail state changed; windows that count voicemail times update themselves.
     *
     * @return true if this window changed
     */
    public boolean updateStatsForAgentVMStateChange(Long agentId, AgentStateDetails oldState,
            AgentStateDetails newState, long start, long duration) {
        return false;
    }

    /** A call finished; windows that count calls update themselves. */
    public void updateStatsForCall(CallProps call) {
    }

    public boolean isNew() {
        // A holder without a value counts as new, like a value without a row.
        return value == null || value.isNew();
    }

    public void setModified() {
        // Any change makes the value both unsaved and unsent.
        saved = false;
        sent = false;
    }

    public void setSaved() {
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent() {
        sent = true;
    }

    public void setUnsent() {
        sent = false;
    }

    public int getWindowType() {
        return value.getWindowType();
    }

    public int getHourOffset() {
        return value.getHourOffset();
    }

    /** Window type and hour offset in one number, as {@link StatsValue#getFlags()}. */
    public long getFlags() {
        return value.getFlags();
    }

    /** Start of the window. */
    public long getResetTime() {
        return value.getResetTime();
    }

    public void setResetTime(long resetTime) {
        value.setResetTime(resetTime);
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    /** Subscribers of the same window type and hour offset get the same messages. */
    public Integer getSendGroupId() {
        return StatsManagerBase.getSendGroupId(getWindowType(), getHourOffset());
    }

    /** The lifetime window takes every event, the others those within the window. */
    protected boolean isEventInRange(long timestamp) {
        // Other windows are half-open. Example: reset time 10:00 and next reset 11:00 take an
        // event at 10:59:59.999, but one at 11:00 belongs to the next window.
        return getWindowType() == 0 || (timestamp >= getResetTime() && timestamp < nextResetTime);
    }

    /**
     * A new id of the statistics table; ids are reserved per table.
     *
     * @param oldName the name the ids were kept under in older versions
     */
    protected Long getIdFor(String tableName, String oldName) {
        // computeIfAbsent on the ConcurrentHashMap creates at most one IdHolder per key; ids start
        // at 1 and are reserved ID_RESERVATION at a time.
        String key = System.identityHashCode(idFactory) + ":" + tableName;
        IdHolder holder = ID_HOLDERS.computeIfAbsent(key,
            k -> idFactory.createLongIdHolder(tableName, oldName, 1L, ID_RESERVATION));
        return holder.getNextId();
    }

    protected static String formatTimeStamp(long ts) {
        // Long.MAX_VALUE marks a window that never ends.
        if (ts == Long.MAX_VALUE) {
            return "never";
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the default time
        // zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ts));
    }

    /** Counter maps are equal if both are empty or missing, or they have the same entries. */
    protected static boolean mapEquals(Object a, Object b) {
        // A missing map equals an empty one; a missing map and a non-empty one differ.
        if (a == null || b == null) {
            return isEmptyMap(a) && isEmptyMap(b);
        }
        return Objects.equals(a, b);
    }

    private static boolean isEmptyMap(Object map) {
        if (map == null) {
            return true;
        }
        if (map instanceof com.syratec.util.IntIntMap) {
            return ((com.syratec.util.IntIntMap) map).isEmpty();
        }
        if (map instanceof com.syratec.util.LongIntMap) {
            return ((com.syratec.util.LongIntMap) map).isEmpty();
        }
        // Objects of any other type never count as empty.
        return false;
    }

    /**
     * A statement saving a statistics value; its values are bound to its parameters, in order
     * (the counter maps as blobs).
     */
    public static class QueryData {
        protected final String sql;
        protected final Object[] params;

        public QueryData(String sql, Object[] params) {
            this.sql = sql;
            this.params = params;
        }

        public String getSql() {
            return sql;
        }

        public void execute(Connection conn) throws SQLException {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (params[i] == null) {
                            // Every null is bound as a BLOB null, whatever the column.
                            stmt.setNull(i + 1, Types.BLOB);
                        } else if (params[i] instanceof byte[]) {
                            stmt.setBytes(i + 1, (byte[]) params[i]);
                        } else {
                            stmt.setObject(i + 1, params[i]);
                        }
                    }
                }
                stmt.executeUpdate();
            }
        }

        @Override
        public String toString() {
            return sql;
        }
    }

    /**
     * Inserts a new value; once inserted, the value gets the id of its row, so later changes
     * update that row.
     */
    public static class InsertQueryData extends QueryData {
        private final StatsValue value;
        private final Long id;

        public InsertQueryData(String sql, Object[] params, StatsValue value, Long id) {
            super(sql, params);
            this.value = value;
            this.id = id;
        }

        @Override
        public void execute(Connection conn) throws SQLException {
            super.execute(conn);
            // The id is set only after the insert succeeded; if it throws, the value stays new and
            // is inserted again on its next save.
            value.setId(id);
        }
    }
}
