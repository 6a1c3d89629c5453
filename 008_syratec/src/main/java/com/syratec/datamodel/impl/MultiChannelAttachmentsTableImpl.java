/*
 * Stores multi-channel attachments for one account in three MySQL tables: a main attachment table,
 * a table recording which NAS holds a copy of each attachment and in which datacenter, and a queue
 * of pending copy and removal operations between NAS. Static methods create, rename and drop these
 * tables for an account ID. Instance methods are bound to one account and one datacenter ID and do
 * the row work. create writes an attachment, registers it on the local NAS and queues a copy, all
 * in one transaction. Queue workers then read queue rows, mark them started or failed, and
 * replicationCompleted turns a finished row into a NAS-table insert or delete before removing the
 * row from the queue.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.datamodel.MultiChannelAttachmentsTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.storage.interfaces.MultiChannelAttachmentsReplicationValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * The main table name is passed to the CustomerTableImpl constructor. The NAS and queue table
 * names are rebuilt from accountId by the getters below, so all three tables share the
 * account_<id>_ prefix.
 */
public class MultiChannelAttachmentsTableImpl extends CustomerTableImpl implements MultiChannelAttachmentsTable {

    /**
     * Every table name starts with this prefix. For account 42 the main table is
     * account_42_multi_channel_attachments and the queue is
     * account_42_multi_channel_attachments_queue.
     */
    public static final String TABLE_BASE = "account";
    public static final String TABLE_ATTACHMENTS = "multi_channel_attachments";
    public static final String TABLE_ATTACHMENTS_NAS = "multi_channel_attachments_nas";
    public static final String TABLE_ATTACHMENTS_QUEUE = "multi_channel_attachments_queue";
    /**
     * Old name of the queue table. It is read only by renameAttachmentsReplicationQueueTable,
     * which finds tables still under this name and renames them.
     */
    @Deprecated
    public static final String TABLE_ATTACHMENTS_REPLICATION_QUEUE = "multi_channel_attachments_replication_queue";

    private static final Logger LOG = Logger.getLogger(MultiChannelAttachmentsTableImpl.class);

    /**
     * Fixes which account's tables every instance method reads and writes.
     */
    private final long accountId;
    /**
     * Datacenter of this instance; it may be null. create stores it on the local NAS row, and
     * getLocalNases and getRemoteNases split NAS rows by comparing against it.
     */
    private final Long datacenterId;

    /**
     * Takes the datacenter from getCurrentDataCenterId. That call runs inside the constructor, so
     * an override in a subclass runs before the subclass's own fields are initialized.
     */
    public MultiChannelAttachmentsTableImpl(long accountId, DBInfo dbInfo)
    {
        super(TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS, dbInfo, null);
        this.accountId = accountId;
        this.datacenterId = getCurrentDataCenterId();
    }

    /**
     * Lets the caller supply the datacenter directly, null included, and skips the EJBUtils
     * lookup.
     */
    public MultiChannelAttachmentsTableImpl(long accountId, DBInfo dbInfo, Long datacenterId)
    {
        super(TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS, dbInfo, null);
        this.accountId = accountId;
        this.datacenterId = datacenterId;
    }

    /**
     * Overridable hook around the static EJBUtils lookup. It is used only by the two-argument
     * constructor.
     */
    protected Long getCurrentDataCenterId() {
        return EJBUtils.getCurrentDataCenterId();
    }

    /**
     * NAS mapping table for this account, for example account_42_multi_channel_attachments_nas.
     */
    public String getAttachmentsNasTable() {
        return TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_NAS;
    }

    /**
     * Queue table for this account. create, remove and all replication* methods write here.
     */
    private String getAttachmentsQueueTable() {
        return TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_QUEUE;
    }

    /**
     * Opens a connection from dbInfo, creates the tables through the Connection overload and
     * closes the connection. Any failure, including failure to connect, is logged and rethrown as
     * a CreateException without the original cause attached.
     */
    public static void createTable(long accountId, DBInfo dbInfo, boolean onlyIfNotExist)
        throws CreateException
    {
        try (Connection conn = getConnection(dbInfo)) {
            createTable(accountId, conn, onlyIfNotExist);
        } catch (Exception e) {
            LOG.error("Exception in createTable(accountId=" + accountId + ")", e);
            throw new CreateException("Could not createTable in MultiChannelAttachmentsTable");
        }
    }

    /**
     * When onlyIfNotExist is true, it looks the table up with SHOW TABLES LIKE and returns without
     * running the DDL if any row comes back. When onlyIfNotExist is false, it runs the DDL
     * directly.
     */
    private static void createTableIfNotExists(Connection conn, String tableName,
                String tableDefenition, boolean onlyIfNotExist) throws SQLException
    {
        if (onlyIfNotExist) {
            try (PreparedStatement st = conn.prepareStatement("SHOW TABLES LIKE ?")) {
                st.setString(1, tableName);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        return;
                    }
                }
            }
        }
        try (Statement stmt = conn.createStatement()) {
            LOG.debug("Creating table " + tableName);
            stmt.execute(tableDefenition);
        }
    }

    /**
     * Creates the main, NAS and queue tables in that order on the caller's connection. An
     * SQLException from one table stops the tables after it from being created.
     */
    public static void createTable(long accountId, Connection conn, boolean onlyIfNotExist)
        throws SQLException
    {
        String tableName = TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS;
        // Every DDL string here also says IF NOT EXISTS, so even with onlyIfNotExist false an
        // existing table is left as it is instead of raising an error. In the main table, deleted
        // = 0 marks a live row, and delete() sets it to a millisecond timestamp to move the row to
        // the trash.
        String tableDefenition = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
            "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT," +
            "`uuid` VARCHAR(45) DEFAULT NULL," +
            "`flags` bigint NOT NULL DEFAULT '0'," +
            "`created` bigint NOT NULL DEFAULT '0'," +
            "`session_guid` VARCHAR(45) BINARY DEFAULT NULL," +
            "`original_name` VARCHAR(250) DEFAULT NULL," +
            "`file` VARCHAR(250) BINARY DEFAULT NULL," +
            "`size` BIGINT NOT NULL DEFAULT '0'," +
            "`deleted` BIGINT NOT NULL DEFAULT '0', " +
            "KEY `uuid_index` (`uuid`)," +
            "KEY `session_guid_index` (`session_guid`)," +
            "KEY `created_index` (`created`)" +
          ")";
        createTableIfNotExists(conn, tableName, tableDefenition, onlyIfNotExist);

        // Holds one row per copy of an attachment on a NAS. datacenter_fk may be NULL. The
        // attachment_fk plus datacenter_fk index serves the local and remote NAS lookups.
        tableName = TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_NAS;
        tableDefenition = "CREATE TABLE IF NOT EXISTS  `" + tableName + "` (" +
            "`id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT," +
            "`attachment_fk` bigint NOT NULL," +
            "`nas_fk` bigint NOT NULL," +
            "`datacenter_fk` bigint DEFAULT NULL," +
            "`queued_ts` bigint NOT NULL DEFAULT '0'," +
            "`transfer_elapsed_ms` bigint NOT NULL DEFAULT '0'," +
            "`transfered_ts` bigint NOT NULL DEFAULT '0'," +
            "KEY `attachment_datacenter_index` (`attachment_fk`, `datacenter_fk`)," +
            "KEY `nas_queued_index` (`nas_fk`, `queued_ts`)" +
          ")";
        createTableIfNotExists(conn, tableName, tableDefenition, onlyIfNotExist);

        // Holds one row per pending operation. In replicationCompleted, operation_type 1 means
        // copy and 2 means removal. transfer_started_ts stays 0 until replicationStarted runs,
        // error_count grows through replicationError, and the (last_update_ts, error_count) index
        // serves replicationSelectByLastUpdate.
        tableName = TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_QUEUE;
        tableDefenition = "CREATE TABLE  IF NOT EXISTS `" + tableName + "` (" +
                "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT," +
                "`attachment_fk` bigint DEFAULT NULL," +
                "`operation_type` smallint NOT NULL," +
                "`src_nas_fk` bigint DEFAULT NULL," +
                "`dst_nas_fk` bigint DEFAULT NULL," +
                "`queued_ts` bigint NOT NULL DEFAULT '0'," +
                "`transfer_started_ts` bigint NOT NULL DEFAULT '0'," +
                "`last_update_ts` bigint NOT NULL DEFAULT '0'," +
                "`error_count` bigint NOT NULL DEFAULT '0'," +
                "KEY `attachment_index` (`attachment_fk`)," +
                "KEY `last_update_ts_error_count_index` (`last_update_ts`, `error_count`)" +
            ")";
        createTableIfNotExists(conn, tableName, tableDefenition, onlyIfNotExist);
    }

    /**
     * Renames the old replication-queue table to the queue table name. It does this only when the
     * old name exists and the new name does not, so calling it again leaves the tables unchanged.
     */
    public static void renameAttachmentsReplicationQueueTable(long accountId, Connection conn)
        throws SQLException
    {
        try (Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SHOW TABLES LIKE '" + TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_REPLICATION_QUEUE + "'")) {
                if (!rs.next()) {
                    // table with old name does not exist
                    return;
                }
            }

            // If both names exist, nothing is renamed and the old table is left in place.
            try (ResultSet rs = stmt.executeQuery("SHOW TABLES LIKE '" + TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_QUEUE + "'")) {
                if (rs.next()) {
                    // table with new name exists
                    return;
                }
            }

            String sql = "RENAME TABLE " +
                    TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_REPLICATION_QUEUE +
                    " TO " +
                    TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_QUEUE;
            LOG.debug(sql);
            stmt.execute(sql);
        }
    }

    /**
     * Unlike createTable, it chains the original exception as the cause of the RemoveException.
     */
    public static void removeTable(long accountId, DBInfo dbInfo)
        throws RemoveException
    {
        try (Connection conn = getConnection(dbInfo)) {
            removeTable(accountId, conn);
        } catch (Exception e) {
            throw (RemoveException)new RemoveException("Could not drop " + TABLE_ATTACHMENTS).initCause(e);
        }
    }

    /**
     * IF EXISTS makes a missing table a no-op, so dropping an account whose tables were only
     * partly created still succeeds.
     */
    private static void dropTableIfExists(Connection conn, String tableName) throws SQLException
    {
        LOG.debug("Dropping table " + tableName);
        try (PreparedStatement stmt = conn.prepareStatement("DROP TABLE IF EXISTS `" + tableName + "`")) {
            stmt.executeUpdate();
        }
    }

    /**
     * Drops the main, NAS and queue tables. A table still under the old replication-queue name is
     * not among them.
     */
    public static void removeTable(long accountId, Connection conn)
        throws SQLException
    {
        dropTableIfExists(conn, TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS);
        dropTableIfExists(conn, TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_NAS);
        dropTableIfExists(conn, TABLE_BASE + "_" + accountId + "_" + TABLE_ATTACHMENTS_QUEUE);
    }

    /**
     * Overridable hook for the transaction used by create, remove and replicationCompleted. Each
     * of these calls commit only after all of its statements have run without an exception.
     */
    protected Transaction beginJoinableTransaction() {
        return TransactionUtils.beginJoinableTransaction();
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    /**
     * Counts rows that are due for purging. These are live rows (deleted NULL or 0) created before
     * threshold, plus trashed rows created before trashThreshold. Both tests use created, not the
     * deletion time. Example with threshold 1000 and trashThreshold 2000: a live row created at
     * 1500 is not counted, but a trashed row created at 1500 is.
     */
    @Override
    public long countToDelete(long threshold, long trashThreshold) throws DatabaseException
    {
        long n = 0;
        String sql =
            "SELECT COUNT(id) " +
            " FROM " + getTableName() +
            "  WHERE " +
                "   ( (deleted IS NULL OR deleted = 0) AND created < " + threshold + " )" +
                "    OR " +
                "   ( deleted > 0 AND created < " + trashThreshold + " )" +
            " ";
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    // COUNT with no GROUP BY returns one row, so n ends up as that count. The
                    // check only guards an empty result.
                    if (rs.next()) {
                        n += rs.getLong(1);
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in findById(), sql=" + sql, e);
            throw new DatabaseException("Exception in findById()", e);
        }

        return n;
    }

    /**
     * Inserts the attachment and reads back its generated id. That id is then used as the foreign
     * key of a NAS row for localNasId and of a queue row that asks for a copy from that NAS. All
     * three inserts share one transaction and connection, so the NAS and queue rows are committed
     * only together with the attachment row. Returns the same object passed in, with its id set.
     */
    @Override
    public MultiChannelAttachment create(long localNasId, MultiChannelAttachment multiChannelAttachment) throws DatabaseException {
        String sql = null;

        try (Transaction tx = beginJoinableTransaction()) {
            try (Connection conn = getConnection()) {
                sql =
                    "INSERT INTO " + getTableName() +
                    " (uuid, flags, created, session_guid, original_name, file, size, deleted) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                // RETURN_GENERATED_KEYS is what lets the AUTO_INCREMENT id be read after
                // executeUpdate. The NAS and queue inserts below depend on that id.
                try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                    int i = 0;
                    stmt.setString(++i, multiChannelAttachment.getUuid());
                    stmt.setLong(++i, multiChannelAttachment.getFlags());
                    stmt.setLong(++i, multiChannelAttachment.getCreated());
                    stmt.setString(++i, multiChannelAttachment.getSessionGuid());
                    stmt.setString(++i, multiChannelAttachment.getOriginalName());
                    stmt.setString(++i, multiChannelAttachment.getFile());
                    stmt.setLong(++i, multiChannelAttachment.getSize());
                    stmt.setLong(++i, multiChannelAttachment.getDeleted());

                    stmt.executeUpdate();
                    try (ResultSet rs = stmt.getGeneratedKeys()) {
                        if (rs.next()) {
                            multiChannelAttachment.initId(rs.getLong(1));
                        }
                    }
                }

                // One timestamp is used for queued_ts and transfered_ts of the NAS row and for the
                // queue row. The local copy counts as already transferred when it is registered.
                long ts = System.currentTimeMillis();
                sql =
                    "INSERT INTO " + getAttachmentsNasTable() +
                    " (attachment_fk, nas_fk, datacenter_fk, queued_ts, transfered_ts) " +
                    "VALUES (?, ?, ?, ?, ?)";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    int i = 0;
                    stmt.setLong(++i, multiChannelAttachment.getId());
                    stmt.setLong(++i, localNasId);
                    // A null datacenterId is stored as SQL NULL here. setLong takes a primitive,
                    // so datacenterId must be non-null in getLocalNases and getRemoteNases.
                    if (datacenterId == null) {
                        stmt.setNull(++i, Types.BIGINT);
                    } else {
                        stmt.setLong(++i, datacenterId);
                    }
                    stmt.setLong(++i, ts);
                    stmt.setLong(++i, ts);

                    stmt.executeUpdate();
                }

                // dst_nas_fk is not set here, so the queue row starts with a NULL destination.
                // replicationCompleted skips type-1 rows whose destination is still null.
                sql =
                    "INSERT INTO " + getAttachmentsQueueTable() +
                    " (attachment_fk, src_nas_fk, queued_ts, operation_type, last_update_ts) " +
                    "VALUES (?, ?, ?, ?, ?)";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    int i = 0;
                    stmt.setLong(++i, multiChannelAttachment.getId());
                    stmt.setLong(++i, localNasId);
                    stmt.setLong(++i, ts);
                    // operation type 1: copy to another NAS
                    stmt.setInt(++i, 1);
                    stmt.setLong(++i, ts);

                    stmt.executeUpdate();
                }

                tx.commit();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in create(), sql=" + sql + ", localNasId=" + localNasId
                    + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in create()", e);
        }

        return multiChannelAttachment;
    }

    /**
     * Soft delete. It stamps deleted with the current milliseconds and leaves the row and its NAS
     * and queue rows in place. The row then falls under the trashThreshold branch of
     * countToDelete. The passed object is updated only after the statement has run.
     */
    @Override
    public MultiChannelAttachment delete(MultiChannelAttachment multiChannelAttachment) throws DatabaseException {
        String sql = "UPDATE " + getTableName() + " SET deleted = ? WHERE id = ?";
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                long ts = System.currentTimeMillis();
                int i = 0;
                stmt.setLong(++i, ts);
                stmt.setLong(++i, multiChannelAttachment.getId());
                stmt.execute();
                multiChannelAttachment.setDeleted(ts);
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in delete(), sql=" + sql
                    + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in delete()", e);
        }

        return multiChannelAttachment;
    }

    /**
     * Builds the SELECT by appending where as raw SQL text. A limit of 0 or less means no LIMIT
     * clause. For example, fetch("id=5", 1) runs SELECT ... FROM the main table WHERE id=5 LIMIT
     * 1. Soft-deleted rows are returned unless the where text excludes them. Returns an empty list
     * when nothing matches.
     */
    @Override
    public List<MultiChannelAttachment> fetch(String where, int limit)
        throws DatabaseException
    {
        ArrayList<MultiChannelAttachment> result = new ArrayList<>();

        String sql =
            "SELECT " +
            "  id, uuid, flags, created, session_guid, original_name, file, size, deleted " +
            " FROM " + getTableName();
        if (where != null) {
            sql += "  WHERE " + where;
        }
        if (limit > 0) {
            sql += " LIMIT " + limit;
        }

        try (Connection conn = getConnection()) {

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        result.add(new MultiChannelAttachment(
                                rs.getLong("id"),
                                rs.getString("uuid"),
                                rs.getLong("flags"),
                                rs.getLong("created"),
                                rs.getString("session_guid"),
                                rs.getString("original_name"),
                                rs.getString("file"),
                                rs.getLong("size"),
                                rs.getLong("deleted")
                                ));
                    }
                }

            }

        } catch (NamingException | SQLException e) {
            LOG.error("Exception in findById(), sql=" + sql, e);
            throw new DatabaseException("Exception in findById()", e);
        }

        return result;
    }

    @Override
    public MultiChannelAttachment findById(long id)
        throws DatabaseException
    {
        // Returns the single row with this id. An empty result becomes a DatabaseException("Not
        // found") instead of a null return.
        List<MultiChannelAttachment> result = fetch("id=" + id, 1);
        if (result.isEmpty()) {
            throw new DatabaseException("Not found");
        }
        return result.get(0);
    }

    /**
     * Returns the first row whose uuid matches. uuid_index is not unique, so with duplicate uuids
     * no ORDER BY decides which row comes back.
     */
    @Override
    public MultiChannelAttachment findByUUID(String uuid) throws DatabaseException
    {
        String sql = null;
        try (Connection conn = getConnection()) {
            sql = "SELECT "
                    + "  id"
                    + ", uuid"
                    + ", flags"
                    + ", created"
                    + ", session_guid"
                    + ", original_name"
                    + ", file"
                    + ", size"
                    + ", deleted "
                    + " FROM " + getTableName()
                    + "  WHERE uuid=?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setString(++i, uuid);

                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return new MultiChannelAttachment(
                                rs.getLong("id"),
                                rs.getString("uuid"),
                                rs.getLong("flags"),
                                rs.getLong("created"),
                                rs.getString("session_guid"),
                                rs.getString("original_name"),
                                rs.getString("file"),
                                rs.getLong("size"),
                                rs.getLong("deleted"));
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in findByUUID(), sql=" + sql + ", uuid=" + uuid, e);
            throw new DatabaseException("Exception in findByUUID()", e);
        }

        // This is reached only when the query returned no row. The connection is already closed at
        // this point.
        throw new DatabaseException("Not found");
    }

    /**
     * Returns the NAS ids that hold this attachment in this instance's datacenter. Rows whose
     * datacenter_fk is NULL never satisfy the equality, so they are never returned here.
     */
    @Override
    public List<Long> getLocalNases(MultiChannelAttachment multiChannelAttachment)
            throws DatabaseException
    {
        ArrayList<Long> nases = new ArrayList<>();
        String sql = null;
        try (Connection conn = getConnection()) {
            sql = "SELECT nas_fk FROM " + getAttachmentsNasTable()
                    + " WHERE attachment_fk=? AND datacenter_fk=?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setLong(++i, multiChannelAttachment.getId());
                stmt.setLong(++i, datacenterId);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        nases.add(rs.getLong("nas_fk"));
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in getLocalNases(), sql=" + sql + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in getLocalNases()", e);
        }
        return nases;
    }

    /**
     * Returns the NAS ids that hold this attachment outside this datacenter. The explicit IS NULL
     * is needed because datacenter_fk != ? evaluates to unknown for NULL. Example with
     * datacenterId 3 and rows in datacenters 3, 5 and NULL: the rows for 5 and NULL are returned.
     */
    @Override
    public List<Long> getRemoteNases(MultiChannelAttachment multiChannelAttachment)
            throws DatabaseException
    {
        ArrayList<Long> nases = new ArrayList<>();
        String sql = null;
        try (Connection conn = getConnection()) {
            sql = "SELECT nas_fk FROM " + getAttachmentsNasTable()
                    + " WHERE attachment_fk=? AND (datacenter_fk!=? OR datacenter_fk IS NULL)";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setLong(++i, multiChannelAttachment.getId());
                stmt.setLong(++i, datacenterId);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        nases.add(rs.getLong("nas_fk"));
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in getLocalNases(), sql=" + sql + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in getLocalNases()", e);
        }
        return nases;
    }

    /**
     * Hard delete in one transaction. The queue rows and NAS rows for the attachment are deleted
     * first, then the attachment row. Only the count from the last delete is returned, so 0 means
     * no attachment row had that id.
     */
    public int remove(MultiChannelAttachment multiChannelAttachment) throws DatabaseException {

        int rowsRemoved = 0;
        String sql = null;
        try (Transaction tx = beginJoinableTransaction()) {
            try (Connection conn = getConnection()) {
                sql = "DELETE FROM " + getAttachmentsQueueTable() + " WHERE attachment_fk=?";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    int i = 0;
                    stmt.setLong(++i, multiChannelAttachment.getId());
                    stmt.executeUpdate();
                }

                sql = "DELETE FROM " + getAttachmentsNasTable() + " WHERE attachment_fk=?";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    int i = 0;
                    stmt.setLong(++i, multiChannelAttachment.getId());
                    stmt.executeUpdate();
                }

                sql = "DELETE FROM " + getTableName() + " WHERE id=?";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    int i = 0;
                    stmt.setLong(++i, multiChannelAttachment.getId());
                    rowsRemoved = stmt.executeUpdate();
                }

                tx.commit();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in remove(), sql=" + sql + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in remove()", e);
        }

        return rowsRemoved;
    }

    /**
     * Deletes only the mapping between this attachment and one NAS. It runs without a transaction
     * and leaves the attachment row and its queue rows as they are. The Long nasId is unboxed by
     * setLong.
     */
    public int removeFromNas(MultiChannelAttachment multiChannelAttachment, Long nasId)
            throws DatabaseException
    {
        int rowsRemoved = 0;
        String sql = null;
        try (Connection conn = getConnection()) {
            sql = "DELETE FROM " + getAttachmentsNasTable() + " WHERE attachment_fk=? AND nas_fk=?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setLong(++i, multiChannelAttachment.getId());
                stmt.setLong(++i, nasId);
                rowsRemoved = stmt.executeUpdate();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in removeFromNas(), sql=" + sql + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in removeFromNas()", e);
        }
        return rowsRemoved;
    }

    /**
     * Overwrites every column of the row, deleted included, from the object. It can therefore also
     * restore a trashed row by passing deleted = 0. Returns the statement's update count.
     */
    @Override
    public int update(MultiChannelAttachment multiChannelAttachment)
            throws DatabaseException
    {
        int rowsUpdated = 0;
        String sql =
            "UPDATE " + getTableName() +
            " SET " +
            " uuid=?, flags=?, created=?, session_guid=?, original_name=?, file=?, size=?, deleted=? " +
            "WHERE id=?";
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                int i = 0;
                stmt.setString(++i, multiChannelAttachment.getUuid());
                stmt.setLong(++i, multiChannelAttachment.getFlags());
                stmt.setLong(++i, multiChannelAttachment.getCreated());
                stmt.setString(++i, multiChannelAttachment.getSessionGuid());
                stmt.setString(++i, multiChannelAttachment.getOriginalName());
                stmt.setString(++i, multiChannelAttachment.getFile());
                stmt.setLong(++i, multiChannelAttachment.getSize());
                stmt.setLong(++i, multiChannelAttachment.getDeleted());
                stmt.setLong(++i, multiChannelAttachment.getId());
                rowsUpdated = stmt.executeUpdate();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in update(), sql=" + sql + ", multiChannelAttachment=" + multiChannelAttachment, e);
            throw new DatabaseException("Exception in update()", e);
        }
        return rowsUpdated;
    }

    /**
     * Appends where to the DELETE without a separator, so callers pass text starting with a space,
     * such as " WHERE id = 7". An empty string would delete every queue row of the account.
     */
    private int replicationDelete(Connection conn, String where) throws SQLException
    {
        final String sql = "DELETE FROM " + getAttachmentsQueueTable() + where;
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            return stmt.executeUpdate();
        }
    }

    /**
     * Deletes one queue row by id and returns how many rows went, 0 or 1.
     */
    public int replicationDelete(long replicationId)
            throws DatabaseException
    {
        try (Connection conn = getConnection()) {
            return replicationDelete(conn, " WHERE id = " + replicationId);
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in deleteReplicationValue(id=" + replicationId + ")", e);
            throw new DatabaseException("Exception in deleteReplicationValue()", e);
        }
    }

    /**
     * Queues an operation. Null source or destination NAS ids are stored as SQL NULL. queued_ts
     * and last_update_ts are both set to now, while transfer_started_ts and error_count keep their
     * default of 0. The generated id is written into value, and the same object is returned.
     */
    public MultiChannelAttachmentsReplicationValue replicationInsert(
            MultiChannelAttachmentsReplicationValue value)
        throws DatabaseException
    {
        final String sql =
            "INSERT INTO " + getAttachmentsQueueTable() +
            " (attachment_fk, operation_type, src_nas_fk, dst_nas_fk, queued_ts, last_update_ts)" +
            " VALUES (?, ?, ?, ?, ?, ?)";

        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                long ts = System.currentTimeMillis();
                int i = 0;
                stmt.setLong(++i, value.getAttachmentId());
                stmt.setInt(++i, value.getOperationType());
                if (value.getSrcNasId() == null) {
                    stmt.setNull(++i, Types.BIGINT);
                } else {
                    stmt.setLong(++i, value.getSrcNasId());
                }
                if (value.getDstNasId() == null) {
                    stmt.setNull(++i, Types.BIGINT);
                } else {
                    stmt.setLong(++i, value.getDstNasId());
                }
                stmt.setLong(++i, ts);
                stmt.setLong(++i, ts);

                stmt.executeUpdate();
                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    if (rs.next()) {
                        value.setId(rs.getLong(1));
                    }
                }
                return value;
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in insertReplicationValue(value=" + value + ")", e);
            throw new DatabaseException("Exception in insertReplicationValue()", e);
        }
    }

    /**
     * Loads one queue row by id. An empty result becomes a DatabaseException("Not found").
     */
    public MultiChannelAttachmentsReplicationValue replicationGet(long replicationId)
            throws DatabaseException
    {
        List<MultiChannelAttachmentsReplicationValue> result;
        try (Connection conn = getConnection()) {
            result = replicationSelect(conn, " WHERE id = " + replicationId);
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in getReplications(attachmentId=" + replicationId + ")", e);
            throw new DatabaseException("Exception in getReplications()", e);
        }
        if (result.isEmpty()) {
            throw new DatabaseException("Not found");
        }
        return result.get(0);
    }

    /**
     * Returns every queue row for the attachment. The list is empty if there are none.
     */
    public List<MultiChannelAttachmentsReplicationValue> replicationSelectForAttachment(long attachmentId)
            throws DatabaseException
    {
        try (Connection conn = getConnection()) {
            return replicationSelect(conn, " WHERE attachment_fk = " + attachmentId);
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in getReplications(attachmentId=" + attachmentId + ")", e);
            throw new DatabaseException("Exception in getReplications()", e);
        }
    }

    /**
     * Shared reader for the queue table. where is appended as raw SQL and must begin with a space.
     * null reads the whole table.
     */
    private List<MultiChannelAttachmentsReplicationValue> replicationSelect(Connection conn,
            String where) throws SQLException
    {
        final ArrayList<MultiChannelAttachmentsReplicationValue> values = new ArrayList<>();

        String sql =
            "SELECT id, " +
            "    attachment_fk, " +
            "    operation_type, " +
            "    src_nas_fk, " +
            "    dst_nas_fk, " +
            "    queued_ts, " +
            "   transfer_started_ts, " +
            "   last_update_ts, " +
            "   error_count " +
            " FROM " + getAttachmentsQueueTable();
        if (where != null) {
            sql += where;
        }

        LOG.debugf("getReplicationValues() sql = %s", sql);

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    MultiChannelAttachmentsReplicationValue v =
                        new MultiChannelAttachmentsReplicationValue();
                    v.setId(rs.getLong("id"));
                    v.setAttachmentId(rs.getLong("attachment_fk"));
                    v.setOperationType(rs.getInt("operation_type"));
                    // This column has no wasNull check, so a NULL source NAS reads back as 0,
                    // because getLong returns 0 for SQL NULL.
                    v.setSrcNasId(rs.getLong("src_nas_fk"));
                    v.setDstNasId(rs.getLong("dst_nas_fk"));
                    // wasNull reports on the last column read, dst_nas_fk, so it must stay right
                    // after that getLong. A NULL destination then becomes a null id instead of 0.
                    if (rs.wasNull()) {
                        v.setDstNasId(null);
                    }
                    v.setQueuedTs(rs.getLong("queued_ts"));
                    v.setTransferStartedTs(rs.getLong("transfer_started_ts"));
                    v.setUpdateTs(rs.getLong("last_update_ts"));
                    v.setErrorCount(rs.getLong("error_count"));
                    values.add(v);
                }
            }
        }
        LOG.debugf("getReplicationValues() return values.size() = %d", values.size());
        return values;
    }

    /**
     * Returns queue rows last touched before updateTs, fewest errors first. A limit of 0 or less
     * means no LIMIT clause. replicationStarted and replicationError both refresh last_update_ts.
     * So with updateTs = now - 60000, a row started or failed within the last minute is left out
     * until it ages. With limit 10, the ten rows with the lowest error_count are returned.
     */
    public List<MultiChannelAttachmentsReplicationValue> replicationSelectByLastUpdate(long updateTs, int limit)
            throws DatabaseException
    {
        try (Connection conn = getConnection()) {
            return replicationSelect(conn,
                    " WHERE last_update_ts < " + updateTs +
                    " ORDER BY error_count " + (limit > 0 ? ("LIMIT " + limit) : ""));
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in replicationSelectByLastUpdate(updateTs=" + updateTs + ", limit=" + limit + ")", e);
            throw new DatabaseException("Exception in replicationSelectByLastUpdate()", e);
        }
    }

    /**
     * Applies a finished queue operation to the NAS table and removes the queue row, in one
     * transaction. A copy (type 1) inserts a NAS row for the destination in dstDatacenterId, and a
     * removal (type 2) deletes the NAS row for the destination. Returns the NAS-table rows
     * changed, so 0 means the id was unknown or the row was skipped.
     */
    public int replicationCompleted(long replicationId, Long dstDatacenterId)
            throws DatabaseException
    {
        int rowsCommited = 0;
        String sql = null;
        try (Transaction tx = beginJoinableTransaction()) {
            try (Connection conn = getConnection()) {
                long ts = System.currentTimeMillis();
                List<MultiChannelAttachmentsReplicationValue> values =
                    replicationSelect(conn, " WHERE id = " + replicationId);
                for (MultiChannelAttachmentsReplicationValue value: values) {
                    LOG.debugf("transferCompleted() value = %s", value.toString());
                    // operation type 1: copy finished, register the destination NAS
                    if (value.getOperationType() == 1) {
                        // continue also skips the replicationDelete further down, so a copy with
                        // no destination stays in the queue.
                        if (value.getDstNasId() == null) {
                            LOG.debug("transferCompleted(id="+ value.getId() +
                                    ", dstDatacenterId=" + dstDatacenterId + ")" +
                                    " dst_nas_fk can not be null");
                            continue;
                        }
                        sql =
                            "INSERT INTO " + getAttachmentsNasTable() +
                            " (" +
                            "    attachment_fk, " +
                            "    nas_fk, " +
                            "    datacenter_fk, " +
                            "    queued_ts, " +
                            "    transfer_elapsed_ms, " +
                            "    transfered_ts" +
                            "  ) VALUES (?,?,?,?,?,?)";
                        LOG.debugf("transferCompleted() insert sql = %s", sql);
                        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                            int i = 0;
                            stmt.setLong(++i, value.getAttachmentId());
                            stmt.setLong(++i, value.getDstNasId());
                            // A null dstDatacenterId stores NULL in datacenter_fk, and
                            // getRemoteNases then treats that copy as remote from every
                            // datacenter.
                            if (dstDatacenterId == null) {
                                stmt.setNull(++i, Types.BIGINT);
                            } else {
                                stmt.setLong(++i, dstDatacenterId);
                            }
                            stmt.setLong(++i, value.getQueuedTs());
                            // Elapsed time is now minus the start stamp. Started at 10000 and
                            // completed at 12500 gives 2500 ms. A row that was never marked
                            // started records 0.
                            if (value.getTransferStartedTs() > 0) {
                                stmt.setLong(++i, ts - value.getTransferStartedTs());
                            } else {
                                stmt.setLong(++i, 0);
                            }
                            stmt.setLong(++i, ts);
                            rowsCommited += stmt.executeUpdate();
                        }
                    } else if (value.getOperationType() == 2) {
                        // operation type 2: removal finished, unregister the NAS
                        sql = "DELETE FROM " + getAttachmentsNasTable() + " WHERE attachment_fk=? AND nas_fk=?";
                        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                            int i = 0;
                            stmt.setLong(++i, value.getAttachmentId());
                            stmt.setLong(++i, value.getDstNasId());
                            rowsCommited += stmt.executeUpdate();
                        }
                    } else {
                        LOG.debug("transferCompleted(id="+ value.getId() +
                                ", dstDatacenterId=" + dstDatacenterId + ")" +
                                " Unknown operation_type == " + value.getOperationType());
                    }
                    LOG.debugf("transferCompleted() rowsCommited = %d", rowsCommited);
                    // The queue row is deleted on the same connection inside the transaction, so
                    // the NAS change and the removal from the queue commit together.
                    replicationDelete(conn, " WHERE id = " + value.getId());
                }
                tx.commit();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in transferCompleted(id=" + replicationId
                    + ", dstDatacenterId=" + dstDatacenterId + "), sql=" + sql, e);
            throw new DatabaseException("Exception in commitTransfer()", e);
        }

        return rowsCommited;
    }

    /**
     * Records a failed attempt. It increments error_count and sets last_update_ts to now, which
     * keeps the row out of replicationSelectByLastUpdate until it ages and lowers its place in
     * that method's error_count order. Returns 0 if the id is unknown.
     */
    public int replicationError(long replicationId)
            throws DatabaseException
    {
        int rowsUpdated = 0;
        final String sql =
            "UPDATE " + getAttachmentsQueueTable() +
            " SET last_update_ts=?, error_count = error_count + 1 WHERE id=?";
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                long ts = System.currentTimeMillis();
                int i = 0;
                stmt.setLong(++i, ts);
                stmt.setLong(++i, replicationId);
                rowsUpdated = stmt.executeUpdate();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in transferError(), sql=" + sql + ", replicationId=" + replicationId, e);
            throw new DatabaseException("Exception in transferError()", e);
        }
        return rowsUpdated;
    }

    /**
     * Marks a transfer as begun. transfer_started_ts later gives transfer_elapsed_ms in
     * replicationCompleted, and last_update_ts keeps the row out of replicationSelectByLastUpdate
     * for a while. Returns 0 if the id is unknown.
     */
    public int replicationStarted(long replicationId)
            throws DatabaseException
    {
        int rowsUpdated = 0;
        final String sql =
            "UPDATE " + getAttachmentsQueueTable() +
            " SET transfer_started_ts=?, last_update_ts=? WHERE id=?";
        try (Connection conn = getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                long ts = System.currentTimeMillis();
                int i = 0;
                stmt.setLong(++i, ts);
                stmt.setLong(++i, ts);
                stmt.setLong(++i, replicationId);
                rowsUpdated = stmt.executeUpdate();
            }
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in transferStarted(), sql=" + sql + ", replicationId=" + replicationId, e);
            throw new DatabaseException("Exception in remove()", e);
        }
        return rowsUpdated;
    }
}
