/*
 * Keeps one partition's recording replication tasks in a SQL table and offers them through
 * queue-style calls (offer, poll, peek, remove, element), plus lookups, deletes, counters and
 * statistics. Most instance methods open their own connection from the inherited getConnection,
 * run one or a few statements, and close everything before returning. A row is due once its
 * next_attempt_ts is below the current time. poll leases a due row by pushing that time forward by
 * nextAttemptShiftMs, requeue pushes it out with a capped backoff, and commitTransfer copies a
 * finished row into the partition's recording_nas table before removing it. Static methods keyed
 * on the partition id create and drop the table.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.RecordingReplicationQueue;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.storage.interfaces.RecordingReplicationValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Table-backed queue for a single partition; the table name is fixed at construction, and the
 * per-partition recording and recording_nas tables are reached through partitionId.
 */
public class RecordingReplicationQueueImpl extends CustomerTableImpl implements RecordingReplicationQueue {

    /**
     * TABLE_BASE, TABLE_CATEGORY and the partition id go into CustomerTableImpl.getTableName to
     * form this table's name.
     */
    public final static String TABLE_BASE = "partition";
    public final static String TABLE_CATEGORY = "recording_replication_queue";

    private static final Logger log = Logger.getLogger(RecordingReplicationQueueImpl.class);

    /**
     * Names the sibling recording and recording_nas tables used by cleanup, commitTransfer and
     * delete(RecordingReplicationValue).
     */
    private final long partitionId;

    public static final String NEXT_ATTEMPT_SHIFT_MS_PROPERTY = "com.syratec.datamodel.impl.RecordingReplicationQueueImpl.nextAttemptShiftMs";
    /**
     * 150,000 ms by default. Long.getLong reads the system property once per instance and falls
     * back to the default when the property is absent or not a parseable long.
     */
    public static final long NEXT_ATTEMPT_SHIFT_MS_DEFAULT = 2 * 60 * 1000L +  30 * 1000L; // 2.5 min
    private long nextAttemptShiftMs = Long.getLong(NEXT_ATTEMPT_SHIFT_MS_PROPERTY, NEXT_ATTEMPT_SHIFT_MS_DEFAULT);

    public static final String MAX_ATTEMPT_SHIFT_MS_PROPERTY = "com.syratec.datamodel.impl.RecordingReplicationQueueImpl.maxAttemptShiftMs";
    public static final long MAX_ATTEMPT_SHIFT_MS_DEFAULT = 24 * 60 * 60 * 1000L; // 1 day
    /**
     * Upper bound on the delay that requeue adds, 86,400,000 ms by default, read the same way as
     * nextAttemptShiftMs.
     */
    private long maxAttemptShiftMs = Long.getLong(MAX_ATTEMPT_SHIFT_MS_PROPERTY, MAX_ATTEMPT_SHIFT_MS_DEFAULT);

    /**
     * Both statements depend only on the table name, so they are built once in the constructor and
     * reused by every peek and poll.
     */
    private final String peekSQL;
    private final String pollSQL;

    //region construction

    public RecordingReplicationQueueImpl(long partitionId, DBInfo dbInfo) {
        // The name is computed through the static getTableName because super must run before any
        // instance field is set.
        super(getTableName(partitionId), dbInfo, null);
        this.partitionId = partitionId;
        // Selects one due row. There is no ORDER BY, so any due row may come back, not necessarily
        // the oldest.
        peekSQL = "SELECT id FROM `" + getTableName() + "` WHERE next_attempt_ts < ? LIMIT 1";
        // Takes the lease only while the row is still due; the third parameter is the same now
        // that the peek used.
        pollSQL = "UPDATE `" + getTableName() + "` SET next_attempt_ts = ? WHERE id = ? AND next_attempt_ts < ?";
    }

    public long getNextAttemptShiftMs() { return nextAttemptShiftMs; }

    /**
     * Protected setters let subclasses change timing; new values apply to later poll and requeue
     * calls on this instance only.
     */
    protected void setNextAttemptShiftMs(long nextAttemptShiftMs) { this.nextAttemptShiftMs = nextAttemptShiftMs; }

    public long getMaxAttemptShiftMs() { return maxAttemptShiftMs; }

    protected void setMaxAttemptShiftMs(long maxAttemptShiftMs) { this.maxAttemptShiftMs = maxAttemptShiftMs; }

    //endregion

    //region Queue Management

    @Override
    public RecordingReplicationValue addDeleteTask(long recordingId, long srcNasId, long dstNasId) throws DatabaseException {

        try {
            // Fields not set here keep RecordingReplicationValue's own defaults. add writes all of
            // them, so the task's due time is whatever next_attempt_ts that default stores.
            RecordingReplicationValue value = new RecordingReplicationValue();
            value.setRecordingId(recordingId);
            value.setOperationType(2);
            value.setSrcNasId(srcNasId);
            value.setDstNasId(dstNasId);
            value.setQueuedTs(System.currentTimeMillis());
            // add writes the generated key back into value, so the returned object carries the new
            // row id.
            add(value);
            return value;
        }
        catch (Exception e) {
            // Every failure, including the NamingException or SQLException that add declares,
            // reaches the caller as a DatabaseException.
            log.debug("Exception in addDeleteTask() : " + e.getMessage());
            throw new DatabaseException("Exception in addDeleteTask()", e);
        }
    }
    //endregion

    //region Delete + Creation

    // deletes queue records whose recording no longer exists
    @Override
    public int cleanup() throws DatabaseException {

        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsAffected = 0;

        // Multi-table DELETE with a LEFT JOIN. A queue row with a null recording_fk also matches
        // no recording, gets r.id NULL and is deleted. The method returns the number of queue rows
        // removed.
        String sql = "DELETE FROM rrq.* USING " + getTableName() + " rrq " +
                "   LEFT JOIN " + RecordingTableImpl.getTableName(partitionId) + " r ON r.id=rrq.recording_fk " +
                " WHERE r.id IS NULL";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            rowsAffected = stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in cleanup(), sql = " + sql, e);
            throw new DatabaseException("Exception in cleanup()", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return rowsAffected;
    }

    @Override
    public int commitTransfer(long id, Long dstDatacenterId) throws DatabaseException {

        if (log.isDebugEnabled()) {
            log.debug("commitTransfer(id=" + id + ", dstDatacenterId=" + dstDatacenterId + ") entering");
        }

        // One timestamp feeds both transfer_elapsed_ms and transfered_ts, so the two stored values
        // agree.
        long ts = System.currentTimeMillis();
        int i = 0;

        try (Connection conn = getConnection()){

            StringBuilder sql = new StringBuilder();

            // INSERT ... SELECT copies the queue row into recording_nas in one statement. If no
            // row has this id, nothing is inserted and i stays 0. Example: transfer_started_ts
            // 1,000 and ts 5,000 store 4,000 elapsed ms; a row never touched by
            // touchTransferStarted has 0 there and stores 0.
            sql
                .append("INSERT INTO ").append(RecordingTableImpl.getRecordingNasTableName(partitionId)).append(" ( ")
                .append("   recording_fk, ")
                .append("   nas_fk, ")
                .append("   datacenter_fk, ")
                .append("   queued_ts, ")
                .append("   transfer_elapsed_ms, ")
                .append("   transfered_ts ")
                .append(") ")
                .append(" SELECT ")
                .append("   recording_fk, ")
                .append("   dst_nas_fk, ")
                .append("   ?, ")
                .append("   queued_ts, ")
                .append("   if(transfer_started_ts > 0, ? - transfer_started_ts, 0) as transfer_elapsed_ms, ")
                .append("   ? as transfered_ts ")
                .append(" FROM ").append(getTableName())
                .append(" WHERE id = ? ");

            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {

                // Parameter 1 is the datacenter column; a null id is bound as SQL NULL of type
                // BIGINT.
                if (dstDatacenterId == null) { st.setNull(1, Types.BIGINT); }
                else { st.setLong(1, dstDatacenterId); }

                st.setLong(2, ts);
                st.setLong(3, ts);
                st.setLong(4, id);

                // i holds the inserted row count, 0 or 1 because id is the queue's primary key.
                i = st.executeUpdate();
            }
            catch (SQLException e) {
                // The SQL error is logged, not rethrown. i keeps its value, so the queue row is
                // left in place when the insert fails.
                log.error("Error in commitTransfer(id=" + id + ", dstDatacenterId=" + dstDatacenterId + "), unable to execute " + sql.toString(), e);
            }

            // The queue row is removed only after a recording_nas row was written, so a task does
            // not disappear without its result being recorded.
            if(i > 0) {

                String sqlDeleteRepQueueRecord = "DELETE FROM " + getTableName() + " WHERE id = ?";
                try (PreparedStatement st = conn.prepareStatement(sqlDeleteRepQueueRecord)) {
                    st.setLong(1, id);
                    st.executeUpdate();
                }
                catch (SQLException e) {
                    log.error("Error in commitTransfer(id=" + id + ", dstDatacenterId=" + dstDatacenterId + "), unable to execute " + sqlDeleteRepQueueRecord, e);
                }
            }
        }
        catch (NamingException | SQLException e) {
            // Connection failures are also only logged. The caller sees 0 or whatever count the
            // insert reached.
            log.error("Error in commitTransfer(id=" + id + ", dstDatacenterId=" + dstDatacenterId + ")", e);
        }

        // The result is the number of rows copied into recording_nas, not whether the queue row
        // was deleted.
        return i;
    }
    //endregion

    //region Table Manual Management

    public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {

        // Opens its own connection from dbInfo and hands a Statement to the overload below. Any
        // failure is logged here with its stack trace and surfaces as CreateException.
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);

        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            createTable(partitionId, stmt, onlyIfNotExist);
        }
        catch (Exception e) {
            log.error("exception when creating table " + tableName, e);
            throw new CreateException("Could not create table " + tableName);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Runs on a Statement the caller owns and closes, so the DDL can share a connection with other
     * table creation.
     */
    public static void createTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException {

        String tableName = getTableName(partitionId);

        if (log.isDebugEnabled()) {
            log.debug("Creating table " + tableName);
        }

        // next_attempt_ts defaults to 0, which is below any current time, so such rows are due at
        // once. next_attempt_ts_index serves peekSQL, and recording_index serves the recording_fk
        // lookups and deletes. With onlyIfNotExist, IF NOT EXISTS makes a repeated call a no-op.
        stmt.execute("CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + tableName + "` (" +
                "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT," +
                "`recording_fk` bigint DEFAULT NULL," +
                "`operation_type` smallint NOT NULL," +
                "`src_nas_fk` bigint DEFAULT NULL," +
                "`dst_nas_fk` bigint DEFAULT NULL," +
                "`queued_ts` bigint NOT NULL DEFAULT '0'," +
                "`transfer_started_ts` bigint NOT NULL DEFAULT '0'," +
                "`last_error_ts` bigint NOT NULL DEFAULT '0'," +
                "`error_count` bigint NOT NULL DEFAULT '0'," +
                "`next_attempt_ts` bigint not null default 0, " +
                "`last_error_message` varchar(250)," +
                "KEY `recording_index` (`recording_fk`)," +
                "KEY `src_dst_err_index` (`src_nas_fk`, `dst_nas_fk`, `error_count`)," +
                "KEY `dst_nas_fk` (`dst_nas_fk`)," +
                "KEY `next_attempt_ts_index` ( `next_attempt_ts` ))");
    }

    /**
     * IF EXISTS makes dropping a missing table succeed. Other failures surface as RemoveException
     * with the original exception attached as its cause.
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);

        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            if (log.isDebugEnabled()) {
                log.debug("Dropping table " + tableName);
            }
            stmt.execute("DROP TABLE IF EXISTS " + tableName);
        }
        catch (Exception e) {
            throw (RemoveException) new RemoveException("Could not drop table " + tableName).initCause(e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }
    //endregion

    //region Entities Manual Management

    @Override
    public int delete(RecordingReplicationValue v) throws DatabaseException {
        // Removes the recording_nas row for this recording and destination NAS first, then the
        // queue row by id, on one connection. The returned count is from the recording_nas delete
        // only.
        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsAffected = 0;

        String sql = "DELETE FROM " + getTableName() + " WHERE id = ?";
        String sqlRecordingNas = "DELETE FROM " + RecordingTableImpl.getRecordingNasTableName(partitionId) + " WHERE recording_fk = ? AND nas_fk = ?";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sqlRecordingNas);
            stmt.setLong(1, v.getRecordingId());
            stmt.setLong(2, v.getDstNasId());

            rowsAffected = stmt.executeUpdate();

            // The first statement is closed and nulled before reuse, so finally closes only the
            // second one.
            stmt.close();
            stmt = null;

            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, v.getId());
            stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in delete(id = " + v.getId() + "), sql = " + sql, e);
            throw new DatabaseException("Exception in delete(id=" + v.getId() + ")", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return rowsAffected;
    }

    @Override
    public int deleteById(long id) throws DatabaseException {

        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsAffected = 0;

        String sql = "DELETE FROM " + getTableName() + " WHERE id = ?";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);

            rowsAffected = stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in deleteById(id = " + id + "), sql = " + sql, e);
            throw new DatabaseException("Exception in deleteById(id=" + id + ")", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return rowsAffected;
    }

    /**
     * Removes every queue task for the recording, due or not. A null recordingId makes the
     * unboxing in setLong throw inside the try; like any other failure, this is only logged and
     * the method returns 0.
     */
    @Override
    public int deletePending(Long recordingId) {

        int deleted = 0;
        Connection conn = null;
        PreparedStatement stmt = null;

        String sql = "DELETE FROM " + getTableName() + " WHERE recording_fk=?";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, recordingId);
            deleted = stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in deletePending(), sql = " + sql, e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return deleted;
    }

    /**
     * True when at least one task exists for the recording and source NAS, whatever its due time.
     * Null arguments fail on unboxing and come back as DatabaseException.
     */
    @Override
    public boolean exists(Long recordingId, Long srcNasId) throws DatabaseException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "SELECT id FROM " + getTableName() + " WHERE recording_fk = ? AND src_nas_fk = ? LIMIT 1";

        boolean result = false;

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, recordingId);
            stmt.setLong(2, srcNasId);
            rs = stmt.executeQuery();
            result = rs.next();
        }
        catch (Exception e) {
            log.error("Exception in exists(recordingId = " + recordingId + ", srcNasId=" + srcNasId + "), sql = " + sql, e);
            throw new DatabaseException("Exception in exists(recordingId = " + recordingId + ", srcNasId=" + srcNasId + "), sql = " + sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return result;
    }

    /**
     * Column list must stay aligned with read(); the where argument is appended after the table
     * name.
     */
    private String sqlGet(String where) {
        return "SELECT " +
                "  `id`, " +
                "  `recording_fk`, " +
                "  `operation_type`, " +
                "  `src_nas_fk`, " +
                "  `dst_nas_fk`, " +
                "  `queued_ts`, " +
                "  `transfer_started_ts`, " +
                "  `last_error_ts`, " +
                "  `error_count`, " +
                "  `next_attempt_ts`, " +
                " `last_error_message`" +
                " FROM `" + getTableName() + "` " + where;
    }

    /**
     * JDBC getLong returns 0 for SQL NULL, so a null recording_fk, src_nas_fk or dst_nas_fk is
     * read back as 0.
     */
    private RecordingReplicationValue read(ResultSet rs, RecordingReplicationValue v) throws SQLException {
        v.setId(rs.getLong("id"));
        v.setRecordingId(rs.getLong("recording_fk"));
        v.setOperationType(rs.getInt("operation_type"));
        v.setSrcNasId(rs.getLong("src_nas_fk"));
        v.setDstNasId(rs.getLong("dst_nas_fk"));
        v.setQueuedTs(rs.getLong("queued_ts"));
        v.setTransferStartedTs(rs.getLong("transfer_started_ts"));
        v.setLastErrorTs(rs.getLong("last_error_ts"));
        v.setErrorCount(rs.getLong("error_count"));
        v.setNextAttemptTs(rs.getLong("next_attempt_ts"));
        v.setLastErrorMessage(rs.getString("last_error_message"));
        return v;
    }

    /**
     * The ObjectNotFoundException is thrown only after all resources are closed, and only when the
     * query succeeded with no row.
     */
    @Override
    public RecordingReplicationValue findById(Long id) throws DatabaseException, ObjectNotFoundException {

        RecordingReplicationValue result = null;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sql = sqlGet(" WHERE id=?");

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);

            rs = stmt.executeQuery();

            if (rs.next()) {
                result = read(rs, new RecordingReplicationValue());
            }
        }
        catch (Exception e) {
            log.error("Exception in findById(id=" + id + "), sql = " + sql, e);
            throw new DatabaseException("Exception in findById(id=" + id + ")", e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        if (result == null) {
            throw new ObjectNotFoundException("Not found (id=" + id + ")");
        }

        return result;
    }

    /**
     * Returns an empty list, never null, when the recording has no tasks.
     */
    @Override
    public List<RecordingReplicationValue> findByRecordingId(Long recordingId) throws DatabaseException {

        ArrayList<RecordingReplicationValue> result = new ArrayList<RecordingReplicationValue>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sql = sqlGet(" WHERE recording_fk=?");

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, recordingId);

            rs = stmt.executeQuery();

            while (rs.next()) {
                result.add(read(rs, new RecordingReplicationValue()));
            }
        }
        catch (Exception e) {
            log.error("Exception in findByRecordingId(recordingId=" + recordingId + "), sql = " + sql, e);
            throw new DatabaseException("Exception in findByRecordingId(recordingId=" + recordingId + ")", e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return result;
    }
    //endregion

    //region getters

    public Long getDelay(Long fromNasId, Long toNasId, long partitionId) {

        Long delay = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        String sql = "SELECT " + System.currentTimeMillis() + " - MIN(rrq.queued_ts) FROM `" + getTableName() + "` rrq ";

        if (toNasId != null) {
            // The join lets the filter below also count tasks with dst_nas_fk 0 whose recording
            // has no recording_nas row yet on toNasId.
            sql += "  left join "+buildRecordingNasTableName(partitionId)+" rn on rn.recording_fk=rrq.recording_fk and rn.nas_fk="+toNasId;
        }

        // WHERE and AND are added only when filters are present; with both ids null the oldest
        // task across the whole table is measured.
        if (fromNasId != null || toNasId != null){
            sql+="  WHERE ";
        }

        if (fromNasId != null) {
            sql += "   rrq.src_nas_fk =  " + fromNasId ;
        }

        if (fromNasId != null && toNasId != null){
            sql += "    AND ";
        }

        if (toNasId != null) {
            // Matches tasks aimed at toNasId, or tasks with destination 0 whose recording is not
            // yet on that NAS (rn.nas_fk is null after the left join).
            sql += "   ( rrq.dst_nas_fk =  " + toNasId + " or (rrq.dst_nas_fk = 0 and rn.nas_fk is null)) ";
        }

        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                delay = rs.getLong(1);
            }
        }
        catch (Exception e) {
            log.error("Exception in getDelay(), sql = " + sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return delay;
    }

    /**
     * Builds the recording_nas table name from the partition id directly; only getDelay uses it.
     */
    protected static String buildRecordingNasTableName(long partitionId){
        return "partition_"+partitionId+"_recording_nas";
    }

    /**
     * Counts tasks that have failed at least once, optionally filtered by source and destination
     * NAS. Returns null if the query fails.
     */
    public Integer getErrCount(Long fromNasId, Long toNasId) {

        Integer err = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        String sql = "SELECT COUNT(id)  FROM " + getTableName() + " WHERE error_count != 0";

        if (fromNasId != null)
            sql += " AND  src_nas_fk =  " + fromNasId;

        if (toNasId != null)
            sql += " AND  dst_nas_fk =  " + toNasId;

        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                err = rs.getInt(1);
            }
        }
        catch (Exception e) {
            log.error("Exception in getDelay(), sql = " + sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return err;
    }

    /**
     * Static so the constructor and the static DDL methods derive the same name from a partition
     * id.
     */
    public static String getTableName(long partitionId) {
        return CustomerTableImpl.getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
    }

    @Override
    protected Logger getLogger() {
        return log;
    }
    //endregion

    //region manage error count

    @Override
    public int touchErrorCount(long id) throws DatabaseException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsAffected = 0;

        String sql = "UPDATE " + getTableName() + " SET error_count = error_count + 1, " +
                "     last_error_ts = " + System.currentTimeMillis() + " " +
                "WHERE id = ?";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);

            rowsAffected = stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in touchErrorCount(id = " + id + "), sql = " + sql, e);
            throw new DatabaseException("Exception in touchTransferStarted(id=" + id + ")", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return rowsAffected;
    }

    @Override
    public int touchTransferStarted(long id) throws DatabaseException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsAffected = 0;

        String sql = "UPDATE " + getTableName() + " SET transfer_started_ts = " + System.currentTimeMillis() + " WHERE id = ?";

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);

            rowsAffected = stmt.executeUpdate();
        }
        catch (Exception e) {
            log.error("Exception in touchTransferStarted(id = " + id + "), sql = " + sql, e);
            throw new DatabaseException("Exception in touchTransferStarted(id=" + id + ")", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return rowsAffected;
    }

    //endregion

    //region QueueService Manual Management

    private String sqlAdd() {
        // Ten placeholders in the exact order add(Connection, RecordingReplicationValue) binds
        // them; id is left out so AUTO_INCREMENT assigns it.
        return new StringBuilder()
                .append("INSERT INTO `").append(getTableName()).append("` (")
                .append("`recording_fk`,")
                .append("`operation_type`,")
                .append("`src_nas_fk`,")
                .append("`dst_nas_fk`,")
                .append("`queued_ts`,")
                .append("`transfer_started_ts`,")
                .append("`last_error_ts`,")
                .append("`error_count`,")
                .append("`next_attempt_ts`,")
                .append("`last_error_message`")
                .append(") VALUES (")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("?, ")
                .append("? ").append(")")
                .toString();
    }

    /**
     * Binding uses ++i so positions run 1 to 10 in sqlAdd's column order. RETURN_GENERATED_KEYS
     * reads the auto-increment id back into v; if the driver yields no key, 0 is returned and v's
     * id is not changed.
     */
    private long add(Connection conn, RecordingReplicationValue v) throws SQLException {
        long id = 0;
        try (PreparedStatement stmt = conn.prepareStatement(sqlAdd(), Statement.RETURN_GENERATED_KEYS)) {
            int i = 0;
            stmt.setLong(++i, v.getRecordingId());
            stmt.setInt(++i, v.getOperationType());
            stmt.setLong(++i, v.getSrcNasId());
            stmt.setLong(++i, v.getDstNasId());
            stmt.setLong(++i, v.getQueuedTs());
            stmt.setLong(++i, v.getTransferStartedTs());
            stmt.setLong(++i, v.getLastErrorTs());
            stmt.setLong(++i, v.getErrorCount());
            stmt.setLong(++i, v.getNextAttemptTs());
            stmt.setString(++i, v.getLastErrorMessage());

            stmt.executeUpdate();
            try (ResultSet rs = stmt.getGeneratedKeys()) {
                if(rs.next()) {
                    id = rs.getLong(1);
                    v.setId(id);
                }
            }
        }
        return id;
    }

    /**
     * Inserts a new row on its own connection with no duplicate check; exceptions propagate
     * unwrapped.
     */
    @Override
    public long add(RecordingReplicationValue v) throws NamingException, SQLException {
        long id;
        try (Connection conn = getConnection()) {
            id = add(conn, v);
        }
        return id;
    }

    /**
     * Behaves exactly like add: every call inserts a row, so a failure shows up only as an
     * exception.
     */
    @Override
    public long offer(RecordingReplicationValue v) throws NamingException, SQLException {
        long id;
        try (Connection conn = getConnection()) {
            id = add(conn, v);
        }
        return id;
    }

    /**
     * Throws NoSuchElementException when no row is currently due, even if the table holds leased
     * or future rows.
     */
    @Override
    public RecordingReplicationValue remove() throws NamingException, SQLException {
        RecordingReplicationValue v = poll();
        if (v == null) {throw new NoSuchElementException();}
        return v;
    }

    @Override
    public RecordingReplicationValue poll() throws NamingException, SQLException {
        // A single now is used for the due check, the lease end and the still-due condition.
        long ts = System.currentTimeMillis();
        RecordingReplicationValue v = null;
        try (Connection conn = getConnection()) {
            long id = 0;
            try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
                st.setLong(1, ts);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        id = rs.getLong(1);
                    }
                    else {
                        return null;
                    }
                }
            }
            try (PreparedStatement st = conn.prepareStatement(pollSQL)) {
                // The row is hidden from peek and poll for nextAttemptShiftMs by pushing
                // next_attempt_ts past now. This acts as a lease: if the consumer never calls
                // commitTransfer, requeue or delete, the row reappears after the shift. The select
                // and the update are separate statements, so the update only takes the row while it
                // is still due; a poller whose update matches no row returns null.
                st.setLong(1, ts + nextAttemptShiftMs);
                st.setLong(2, id);
                st.setLong(3, ts);
                // Zero rows updated means another poller took the lease first, or the row was
                // deleted in between.
                if (st.executeUpdate() == 0) {
                    return null;
                }
            }
            // The row is read after the update, so the returned nextAttemptTs shows the lease. It
            // can be null if the row is deleted between the update and this read.
            v = get(conn, id);
        }
        return v;
    }

    @Override
    public RecordingReplicationValue element() throws NamingException, SQLException {
        RecordingReplicationValue v = peek();
        if (v == null) {throw new NoSuchElementException();}
        return v;
    }

    @Override
    public RecordingReplicationValue peek() throws NamingException, SQLException {
        long ts = System.currentTimeMillis();
        RecordingReplicationValue v = null;

        try (Connection conn = getConnection()) {
            long id = 0;
            try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
                st.setLong(1, ts);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        id = rs.getLong(1);
                    }
                    else {
                        return null;
                    }
                }
            }
            v = get(conn, id);
        }
        return v;
    }

    private String sqlDelete(String where) {
        return "DELETE FROM `" + getTableName() + "` " + where;
    }

    @Override
    public int delete(long id) throws NamingException, SQLException {
        int executeUpdate;
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlDelete(" WHERE id = ? "))) {
                st.setLong(1, id);
                executeUpdate = st.executeUpdate();
            }
        }
        return executeUpdate;
    }

    /**
     * Returns null when no row has this id.
     */
    private RecordingReplicationValue get(Connection conn, long id) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sqlGet("WHERE id=?"))) {
            stmt.setLong(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return read(rs, new RecordingReplicationValue());
                }
            }
        }
        return null;
    }

    @Override
    public RecordingReplicationValue get(long id) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            return get(conn, id);
        }
    }

    /**
     * Ten column placeholders followed by id; update binds them in this order.
     */
    private String sqlUpdate() {
        return "UPDATE `" + getTableName() + "` " +
                "SET " +
                "  recording_fk=?, " +
                "  operation_type=?, " +
                "  src_nas_fk=?, " +
                "  dst_nas_fk=?, " +
                "  queued_ts=?, " +
                "  transfer_started_ts=?, " +
                "  last_error_ts=?, " +
                "  error_count=?, " +
                "  next_attempt_ts=?, " +
                "  last_error_message=? " +
                " WHERE id = ?";
    }

    @Override
    public int update(RecordingReplicationValue v) throws NamingException, SQLException {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sqlUpdate())) {
            int i = 0;
            stmt.setLong(++i, v.getRecordingId());
            stmt.setInt(++i, v.getOperationType());
            stmt.setLong(++i, v.getSrcNasId());
            stmt.setLong(++i, v.getDstNasId());
            stmt.setLong(++i, v.getQueuedTs());
            stmt.setLong(++i, v.getTransferStartedTs());
            stmt.setLong(++i, v.getLastErrorTs());
            stmt.setLong(++i, v.getErrorCount());
            stmt.setLong(++i, v.getNextAttemptTs());
            stmt.setString(++i, v.getLastErrorMessage());
            stmt.setLong(++i, v.getId());
            return stmt.executeUpdate();
        }
    }

    @Override
    public int requeue(RecordingReplicationValue v) throws NamingException, SQLException {
        // The delay grows linearly with the new error count and is capped. Example with defaults:
        // a count reaching 3 gives 3 × 150,000 = 450,000 ms; from count 576 on, 576 × 150,000 =
        // 86,400,000 hits the one-day cap. update writes every field of v, so pass the value read
        // from the row, for example the one poll returned.
        v.setErrorCount(v.getErrorCount() + 1);
        v.setNextAttemptTs(System.currentTimeMillis() + Math.min(v.getErrorCount() * nextAttemptShiftMs, maxAttemptShiftMs));
        return update(v);
    }

    //endregion
}
