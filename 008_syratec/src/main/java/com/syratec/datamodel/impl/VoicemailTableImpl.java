/*
 * Stores voicemail records for one partition in per-partition InnoDB tables: a voicemail table,
 * plus a link table that joins voicemails to rows in the partition's recording table. Static
 * methods create and drop these tables. Instances insert, update, soft-delete, hard-delete, count
 * and query voicemails through connections from the inherited base class. Each read takes two
 * queries: the first loads voicemail rows, with CRM first and last names filled in by subqueries;
 * the second loads the linked recordings sorted by voicemail id and attaches them to their owners.
 * Reads may use a read-only connection, but only when both a global and a per-partition cached
 * config flag are on; create and hard removal each run as one transaction.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.CRMDataTableImpl;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.util.Pair;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Each instance is bound at construction to a single partition id, and every table name it uses is
 * derived from that id.
 */
public final class VoicemailTableImpl extends CustomerTableImpl implements VoicemailTable {

    /**
     * Prefix passed to the inherited getTableName(base, kind, partitionId) helper to build the
     * voicemail, recording_voicemail and recording table names of a partition.
     */
    private static final String TABLE_NAME_BASE = "partition";

    /**
     * Shared list handed by find to any voicemail that ends up with no linked recording rows, so
     * all such voicemails hold this one instance.
     */
    private static final List<RecordingValue> EMPTY_LIST = new LinkedList<>();
    
    private static final Logger log = Logger.getLogger(VoicemailTableImpl.class);

    /**
     * The global config reads the redirect parameter under this root, and each per-partition
     * config reads it under this root plus "." plus the partition id; both default to true when
     * the parameter is absent.
     */
    private static final String CONFIG_ROOT_NAME = "datamodel.impl.VoicemailTableImpl";
    private static final String REDIRECT_PARAM_NAME = "VMsFromReadonly";

    /**
     * Expiry given to each CachedValue of the redirect flag; TimeUnit converts one minute to 60000
     * milliseconds.
     */
    private static final long CONFIG_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(1);

    /**
     * Wraps the config-home lookup in a supplier so it is not made at class load; the global
     * config and every per-partition config share it.
     */
    private static final Supplier<VccConfigLocalHome> configSup = () -> LocalHomes.getVccConfigHome(false);

    private static final VccConfig RO_REDIRECT_CONFIG_GLOBAL = new VccConfig(CONFIG_ROOT_NAME, configSup);
    /**
     * Static, so one global flag is shared by all instances; find ANDs it with the instance's own
     * flag, so a false here sends every partition's reads to the read-write connection.
     */
    private static final CachedValue<Boolean> REDIRECT_VM_TO_READONLY = new CachedValue<>(CONFIG_EXPIRATION_TIMEOUT_MSEC,
            () -> RO_REDIRECT_CONFIG_GLOBAL.getBooleanProperty(REDIRECT_PARAM_NAME, true));

    /**
     * This method only CREATES the non-existent tables, won't recreate existing one.
     */
    public static void createTable(long partitionId, DBInfo dbInfo) throws CreateException {
        // Opens a connection only for this call and closes it in the inner finally, even when
        // table creation fails.
        try {
            Connection conn = getConnection(dbInfo);
            try {
                createTable(partitionId, conn);
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            // Any failure, including one from getConnection or close, is wrapped in a
            // CreateException that names the voicemail table; initCause returns Throwable, hence
            // the cast back.
            throw (CreateException) new CreateException(
                    "Failed to create table " + getTableName(partitionId)).initCause(e);
        }
    }
    
    /**
     * Creates the voicemail table first and then the link table, both with IF NOT EXISTS, so
     * repeat calls leave existing tables alone. The caller owns the connection, and it is not
     * closed here.
     */
    public static void createTable(long partitionId, Connection conn) throws SQLException {
        createTableImpl(partitionId, conn);
        createRecordingToVoicemailTable(partitionId, conn);
    }

    /**
     * DANGER! Drops all the voicemail-related tables!!!
     * @param partitionId is the id of the partition under which the VM tables have been created
     * @param dbInfo is the database holding the tables
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws DatabaseException {
        Connection conn = null;
        Statement stmt = null;
        // tableName starts as the voicemail table and is reassigned before the second drop, so the
        // exception message names whichever table was being dropped when the failure happened.
        String tableName = getTableName(partitionId);
        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            if (log.isDebugEnabled()) log.debug("Dropping table " + tableName);
            stmt.execute("DROP TABLE IF EXISTS " + tableName);
            // Closed explicitly because stmt is reused for the second drop; the finally block then
            // only has the second statement left to close.
            stmt.close();

            tableName = getRecordingToVoicemailTableName(partitionId);
            stmt = conn.createStatement();
            if (log.isDebugEnabled()) log.debug("Dropping table " + tableName);
            stmt.execute("DROP TABLE IF EXISTS " + tableName);

        } catch (Exception e) {
            throw new DatabaseException("Could not drop table " + tableName, e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Name of the voicemail table; the constructor also passes it to the base class as this
     * instance's main table.
     */
    public static String getTableName(long partitionId) {
        return getTableName(TABLE_NAME_BASE, "voicemail", partitionId);
    }
    
    /**
     * Name of the link table that pairs voicemail ids with recording ids.
     */
    static String getRecordingToVoicemailTableName(long partitionId) {
        return getTableName(TABLE_NAME_BASE, "recording_voicemail", partitionId);
    }

    private static void createTableImpl(long partitionId, Connection conn) throws SQLException {
        String tableName = getTableName(partitionId);

        if (log.isDebugEnabled()) log.debug("Creating table " + tableName);

        // Design notes: deleted is a 0/1 soft-delete marker that the filters test, and state
        // defaults to 1. The composite keys on recording_type with user_fk or user_group_fk match
        // the agent and skill conditions built by createVoicemailFilter.
        String query = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
            .append('`').append(tableName).append("` (")
            .append("`id` bigint NOT NULL DEFAULT '0',")
            .append("`comment` mediumtext DEFAULT NULL,")
            .append("`number` varchar(250) BINARY DEFAULT NULL,")
            .append("`call_session_id` varchar(250) BINARY DEFAULT NULL,")
            .append("`created` bigint NOT NULL DEFAULT '0',")
            .append("`call_session_fk` bigint NOT NULL DEFAULT '0',")
            .append("`processing_session_fk` bigint NULL,")
            .append("`flags` bigint NOT NULL DEFAULT '0',")
            .append("`user_fk` bigint DEFAULT NULL,")
            .append("`crm_fk` bigint DEFAULT NULL,")
            .append("`user_group_fk` bigint DEFAULT NULL,")
            .append("`state` tinyint NOT NULL DEFAULT '1',")
            .append("`recording_type` tinyint NOT NULL DEFAULT '0',")
            .append("`campaign_fk` bigint DEFAULT NULL,")
            .append("`deleted` tinyint NOT NULL DEFAULT '0',")
            .append("`length` bigint NOT NULL DEFAULT '0',")
            .append("PRIMARY KEY (`id`),")
            .append("KEY `by_callid` (`call_session_fk`),")
            .append("KEY `user_group_index` (`user_group_fk`),")
            .append("KEY `user_index` (`user_fk`),")
            .append("KEY `created_index` (`created`),")
            .append("KEY `state_index` (`state`),")
            .append("KEY `deleted_index` (`deleted`),")
            .append("KEY `recording_type_user_index` (`recording_type`, `user_fk`),")
            .append("KEY `recording_type_user_group_index` (`recording_type`, `user_group_fk`),")
            .append("KEY `vm_processing_session_ix` (`processing_session_fk`)")
            .append(") ENGINE=InnoDB ")
            .toString();
        // The statement is closed in finally, and an SQLException from the DDL propagates to the
        // caller.
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(query);
        } finally {
            stmt.close();
        }
    }

    private static void createRecordingToVoicemailTable(long partitionId, Connection conn) throws SQLException {
        String tableName = getRecordingToVoicemailTableName(partitionId);

        if (log.isDebugEnabled()) log.debug("Creating table " + tableName);

        // The unique key on (recording_fk, voicemail_fk) stops the same recording from being
        // linked twice to one voicemail, though one recording may still link to several
        // voicemails; voicemail_index serves lookups by voicemail in find and remove.
        String query = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
            .append('`').append(tableName).append("` (")
            .append("`voicemail_fk` bigint NOT NULL,")
            .append("`recording_fk` bigint NOT NULL,")
            .append("KEY `voicemail_index` (`voicemail_fk`),")
            .append("UNIQUE KEY `recording_voicemail_index` (`recording_fk`,`voicemail_fk`)")
            .append(") ENGINE=InnoDB ")
            .toString();
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(query);
        } finally {
            stmt.close();
        }
    }

    /**
     * Builds a WHERE fragment without the WHERE keyword. Each null argument drops its condition,
     * and with all three null the result is the empty string, which callers check. Example: a
     * specific agent 7, states {QUEUED} and deletedMark false give "recording_type=<personal> AND
     * user_fk=7 AND state <in-list> AND deleted=0".
     */
    private static String createVoicemailFilter(Address  address,
                                                EnumSet<VMStatus> states,
                                                Boolean deletedMark) {
        StringBuilder filterBuilder = new StringBuilder();
        if (address != null) {
            // Agent addresses match personal voicemails, and skill addresses match skill
            // voicemails for one user group; any other address type throws
            // IllegalArgumentException.
            switch (address.getType()) {
                case AGENT:
                    filterBuilder.append("recording_type=").append(RecordingType.PERSONAL_VOICEMAIL.getInteger());
                    // For the any-agent address the user condition is left out, so every personal
                    // voicemail in the partition matches.
                    if(!address.getAgent().isAnyAgent()) {
                        filterBuilder.append(" AND user_fk=").append(address.getAgent().getAgentId());
                    }
                    break;
                case SKILLS:
                    filterBuilder.append("recording_type=").append(RecordingType.SKILL_VOICEMAIL.getInteger())
                            .append(" AND user_group_fk=").append(Address.getSkillId(address.getSkills()));
                    break;
                default:
                    throw new IllegalArgumentException("unknown address " + address.getType());
            }
        }
        if (states != null) {
            // " AND " is added only when something was already written, so the fragment never
            // starts with a connector.
            if (filterBuilder.length() > 0) filterBuilder.append(" AND ");
            // A TreeSet removes duplicate state ids and sorts them, so the same state set always
            // yields the same IN list.
            Set<Integer> stateIds = Sets.newTreeSet();
            for (VMStatus status : states) stateIds.add(status.getId());
            filterBuilder.append("state ").append(SqlUtil.getInStatement(stateIds));
        }
        if (deletedMark != null) {
            if (filterBuilder.length() > 0) filterBuilder.append(" AND ");
            // Unboxing maps TRUE to deleted=1 and FALSE to deleted=0.
            filterBuilder.append("deleted=").append(deletedMark ? "1" : "0");
        }
        return filterBuilder.toString();
    }

    // ***************** Actual implementation

    private final String attachmentTableName;
    /**
     * Recording table of the same partition: find joins it for recording data, create retypes its
     * rows, and remove deletes its rows.
     */
    private final String recordingTableName;
    /**
     * Used to build the CRM and NAS table names that the query builders reference.
     */
    private final long partitionId;
    /**
     * Per-partition config read under the root name plus "." plus this partition id.
     */
    private final VccConfig readonlyRedirectConfig;
    /**
     * Per-partition redirect flag; find ANDs it with the global flag.
     */
    private final CachedValue<Boolean> readonlyRedirect;

    /**
     * The base class receives the voicemail table name and the partition's IdFactory; create takes
     * its new ids from the inherited getNextId.
     */
    public VoicemailTableImpl(long partitionId, DBInfo dbInfo) {
        super(getTableName(partitionId), dbInfo,
                IdFactory.getFactoryForPartition(partitionId));
        attachmentTableName = getRecordingToVoicemailTableName(partitionId);
        recordingTableName = getTableName(TABLE_NAME_BASE, "recording", partitionId);
        this.partitionId = partitionId;
        readonlyRedirectConfig = new VccConfig(CONFIG_ROOT_NAME + "." + partitionId,
                configSup);
        readonlyRedirect = new CachedValue<>(CONFIG_EXPIRATION_TIMEOUT_MSEC,
                () -> readonlyRedirectConfig.getBooleanProperty(REDIRECT_PARAM_NAME, true));
    }

    @Override
    public boolean update(VoicemailValue voicemail) throws DatabaseException {
        try {
            Connection conn = getConnection();
            try {
                StringBuilder sql = new StringBuilder("UPDATE ")
                    .append(getTableName())
                    .append(" SET ")
                        .append("comment=?,") // 1
                        .append("number=?,") // 2
                        .append("processing_session_fk=?,") // 3
                        .append("flags=?,") // 4
                        .append("crm_fk=?,") // 5
                        .append("user_fk=?,") // 6
                        .append("user_group_fk=?,") // 7
                        .append("state=?,") // 8
                        .append("recording_type=?") // 9
                    .append(" WHERE id=").append(voicemail.getId())
                    ;

                PreparedStatement stmt = conn.prepareStatement(sql.toString());
                try {
                    int count = 0;
                    // count is incremented before each bind, so the parameter indexes run 1 to 9
                    // in step with the numbered placeholders above; adding a column means keeping
                    // both lists in the same order.
                    count++; stmt.setString(count, voicemail.getComment()); // 1
                    count++; stmt.setString(count, voicemail.getNumber()); // 2
                    count++; stmt.setObject(count, voicemail.getProcessingSessionFk()); // 3
                    count++; stmt.setLong(count, voicemail.getFlags()); // 4
                    count++; stmt.setObject(count, voicemail.getCrmId()); // 5
                    count++; stmt.setObject(count, voicemail.getUserId()); // 6
                    count++; stmt.setObject(count, voicemail.getUserGroupId()); // 7
                    count++; stmt.setInt(count, voicemail.getState().getId()); // 8
                    count++; stmt.setInt(count, voicemail.getType().getInteger()); // 9

                    int updatedCount = stmt.executeUpdate();
                    return updatedCount == 1;
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            // Any failure is logged together with the value and rethrown as DatabaseException.
            log.error("Failed to update a voicemail: " + voicemail, e);
            throw new DatabaseException("Failed to update a voicemail", e);
        }
    }

    @Override
    public VoicemailValue findById(long id) throws DatabaseException, VoicemailNotFoundException {
        List<VoicemailValue> voicemails = find("id=" + id + " AND deleted=0", 1, true);
        if (voicemails.isEmpty()) {
            throw new VoicemailNotFoundException("Voicemail not found: id=" + id);
        }
        return voicemails.iterator().next();
    }

    @Override
    public void create(VoicemailValue voicemail) throws DatabaseException {
        // Checked before any database work; the exception is thrown outside the try, so it is not
        // wrapped in DatabaseException.
        if (voicemail.getRecordings().isEmpty()) {
            throw new IllegalArgumentException("At least one recording is required: " + voicemail);
        }
        try {
            Connection conn = getConnection();
            // The previous autocommit mode is saved so the finally block can restore it before
            // closing the connection.
            boolean oldAutocommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                // The id is reserved up front but given to the value object only after commit, so
                // a rolled-back create leaves the voicemail without an id.
                Long id = getNextId();

                String createVoicemailSql = new StringBuilder()
                    .append("INSERT INTO ")
                    .append(getTableName())
                    .append(" (")
                    .append("id,") // 1
                    .append("comment,") // 2
                    .append("number,") // 3
                    .append("call_session_id,") // 4
                    .append("created,") // 5
                    .append("call_session_fk,") // 6
                    .append("processing_session_fk,") // 7
                    .append("flags,") // 8
                    .append("user_fk,") // 9
                    .append("crm_fk,") // 10
                    .append("user_group_fk,") // 11
                    .append("state,") // 12
                    .append("recording_type,") // 13
                    .append("campaign_fk,") // 14
                    .append("length") // 15
                    .append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)") // 15
                    .toString();
                PreparedStatement createVoicemailStmt = conn.prepareStatement(createVoicemailSql);
                try {
                    createVoicemailStmt.setLong(1, id); // 1
                    createVoicemailStmt.setString(2, voicemail.getComment()); // 2
                    createVoicemailStmt.setString(3, voicemail.getNumber()); // 3
                    createVoicemailStmt.setString(4, voicemail.getCallSessionId()); // 4
                    createVoicemailStmt.setLong(5, voicemail.getCreated()); // 5
                    createVoicemailStmt.setLong(6, voicemail.getCallSessionFk()); // 6
                    createVoicemailStmt.setObject(7, voicemail.getProcessingSessionFk()); // 7
                    createVoicemailStmt.setLong(8, voicemail.getFlags()); // 8
                    createVoicemailStmt.setObject(9, voicemail.getUserId()); // 9
                    createVoicemailStmt.setObject(10, voicemail.getCrmId()); // 10
                    createVoicemailStmt.setObject(11, voicemail.getUserGroupId()); // 11
                    createVoicemailStmt.setInt(12, voicemail.getState().getId()); // 12
                    createVoicemailStmt.setInt(13, voicemail.getType().getInteger()); // 13
                    // Indexes 14 and 15 bind campaign and length. The deleted column is not
                    // listed, so new rows take its default of 0.
                    createVoicemailStmt.setLong(14, voicemail.getCampaignId());
                    createVoicemailStmt.setLong(15, voicemail.getLength());
                    createVoicemailStmt.executeUpdate();
                } finally {
                    createVoicemailStmt.close();
                }

                // Builds one multi-row insert; for new id 100 with recordings 5 and 9 the SQL ends
                // in "VALUES (100,5),(100,9)".
                StringBuilder createRelationsSql = new StringBuilder()
                    .append("INSERT INTO ")
                    .append(attachmentTableName)
                    .append(" (voicemail_fk,recording_fk) VALUES ");
                boolean isFirst = true;
                for (RecordingValue recording : voicemail.getRecordings()) {
                    // isFirst puts a comma before every tuple except the first.
                    if (isFirst) isFirst = false;
                    else createRelationsSql.append(',');
                    createRelationsSql.append('(').append(id).append(',').append(recording.getId()).append(')');
                }
                if (log.isTraceEnabled()) {
                    log.trace("attempting to execute the query: " + createRelationsSql.toString());
                }

                Statement createRelationsStmt = conn.createStatement();
                try {
                    createRelationsStmt.executeUpdate(createRelationsSql.toString());
                } finally {
                    createRelationsStmt.close();
                }

                // Recordings that are neither a voicemail body nor an attachment get marked as attachments
                StringBuilder toUpdateListBuilder = null;
                // shouldUpdateTypes doubles as the marker that the id list builder exists; the
                // builder is created on the first recording that needs retyping. Example: body 5,
                // plus 9 and 12 of other types, gives "9,12", and thus "UPDATE ... SET
                // recording_type=<attachment> WHERE id IN (9,12)".
                boolean shouldUpdateTypes = false;
                for (RecordingValue recording : voicemail.getRecordings()) {
                    RecordingType type = recording.getType();
                    if (type == RecordingType.VOICEMAIL_BODY
                        || type == RecordingType.VOICEMAIL_ATTACHMENT) {
                        continue;
                    }
                    if (shouldUpdateTypes) {
                        toUpdateListBuilder.append(',');
                    } else {
                        toUpdateListBuilder = new StringBuilder();
                        shouldUpdateTypes = true;
                    }
                    toUpdateListBuilder.append(recording.getId());
                }
                // When every recording is already a body or an attachment, no update statement is
                // issued.
                if (shouldUpdateTypes) {
                    StringBuilder updateAttachmentTypesSql = new StringBuilder()
                        .append("UPDATE ")
                        .append(recordingTableName)
                        .append(" SET recording_type=")
                        .append(RecordingType.VOICEMAIL_ATTACHMENT.getInteger())
                        .append(" WHERE id IN (")
                        .append(toUpdateListBuilder.toString())
                        .append(')')
                        ;
                    Statement updateAttachmentTypes = conn.createStatement();
                    try {
                        updateAttachmentTypes.executeUpdate(updateAttachmentTypesSql.toString());
                    } finally {
                        updateAttachmentTypes.close();
                    }
                }

                // The commit covers the voicemail insert, the link insert and the retype together,
                // so they persist or roll back as one unit.
                conn.commit();
                voicemail.initId(id);
            } catch (SQLException e) {
                // On an SQL failure the rollback undoes whichever of the three statements had run,
                // and the outer catch rethrows the error as DatabaseException.
                conn.rollback();
                throw e;
            } finally {
                // The autocommit mode is restored before close, whether the transaction committed
                // or rolled back.
                conn.setAutoCommit(oldAutocommit);
                conn.close();
            }
        } catch (Exception e) {
            log.error("Exception when creating new voicemail in " + getTableName(), e);
            throw new DatabaseException("Unable to create new voicemail", e);
        }
    }

    @Override
    public void markDeleted(long voicemailId) throws DatabaseException, VoicemailNotFoundException {
        String sql = new StringBuilder()
            .append("UPDATE ")
            .append(getTableName())
            .append(" SET deleted=1")
            .append(" WHERE id=").append(voicemailId)
            .toString();

        try {
            Connection conn = getConnection();
            try {
                Statement stmt = conn.createStatement();
                try {
                    // Zero updated rows means no row with that id was found.
                    if (stmt.executeUpdate(sql) == 0) {
                        throw new VoicemailNotFoundException("Voicemail not found: id=" + voicemailId);
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            log.error("Failed to mark deleted a voicemail: id=" + voicemailId + ", sql=" + sql, e);
            throw new DatabaseException("Failed to mark deleted a voicemail", e);
        }
    }

    @Override
    public void markDeleted(Address recipient) throws DatabaseException {
        String sql = new StringBuilder()
            .append("UPDATE ")
            .append(getTableName())
            .append(" SET deleted=1")
            .append(" WHERE ").append(createVoicemailFilter(recipient, null, Boolean.FALSE))
            .toString();

        try {
            Connection conn = getConnection();
            try {
                Statement stmt = conn.createStatement();
                try {
                    stmt.executeUpdate(sql);
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            log.error("Failed to mark deleted: recipient=" + recipient + ", sql=" + sql, e);
            throw new DatabaseException("Failed to mark deleted", e);
        }
    }

    @Override
    public int remove(Collection<Long> ids) throws DatabaseException {
        // An empty id collection returns 0 without opening a connection, so no empty IN list is
        // ever built.
        if (ids.isEmpty()) return 0;
        try {
            Connection conn = getConnection();
            boolean oldAutocommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                Statement stmt = conn.createStatement();
                try {
                    // delete the attachments
                    stmt.executeUpdate(new StringBuilder()
                        .append("DELETE r, r2v FROM ")
                        .append(attachmentTableName)
                        .append(" AS r2v LEFT JOIN ")
                        .append(recordingTableName)
                        .append(" AS r ON r2v.recording_fk=r.id")
                        .append(" WHERE r2v.voicemail_fk ")
                        .append(SqlUtil.getInStatement(ids))
                        .toString());

                    // Finally drop the voicemails
                    int deletedCount = stmt.executeUpdate(
                        "DELETE FROM " + getTableName() + " WHERE id " + SqlUtil.getInStatement(ids));

                    // The commit makes the recording, link and voicemail deletions take effect
                    // together.
                    conn.commit();
                    return deletedCount;
                } catch (Exception e) {
                    // Any exception rolls back both deletes before the outer catch wraps it in
                    // DatabaseException.
                    conn.rollback();
                    throw e;
                } finally {
                    stmt.close();
                }
            } finally {
                conn.setAutoCommit(oldAutocommit);
                conn.close();
            }
        } catch (Exception e) {
            log.error("Failed to remove voicemails: ids=" + ids, e);
            throw new DatabaseException("Failed to remove voicemails", e);
        }
    }

    @Override
    public List<VoicemailValue> find(Address recipient, EnumSet<VMStatus> states, Selector<VoicemailField> selector, Boolean deletedMark) throws DatabaseException {
        // Prepare the select with voicemails
        StringBuilder whereClause = new StringBuilder();
        String filter = createVoicemailFilter(recipient, states, deletedMark);
        if (!"".equals(filter)) {
            whereClause.append(filter);
            // When the selector reports filtering, its SQL is added as another AND condition;
            // otherwise it is appended after a space.
            if (selector.isFiltering()) {
                whereClause.append(" AND ");
            } else {
                whereClause.append(' ');
            }
        }
        whereClause.append(selector.toSql());

        List<VoicemailValue> result = find(whereClause.toString(), 0, false);

        // Reversal happens in memory after the query, when the selector says so.
        if (selector.isResultReversed()) Collections.reverse(result);

        return result;
    }

    @Override
    public Pair<Integer, Integer> count(Address recipient, EnumSet<VMStatus> states) throws DatabaseException {
        long newFlag = 262144L;
        StringBuilder sqlBuilder = new StringBuilder("SELECT")
                .append(" COUNT(*) AS total_count,")
                .append(" SUM(IF(flags&").append(newFlag).append("!=0,1,0)) AS new_count")
                .append(" FROM ").append(getTableName());

        String filter = createVoicemailFilter(recipient, states, false);
        if (!"".equals(filter)) {
            sqlBuilder.append(" WHERE ").append(filter);
        }
        String sql = sqlBuilder.toString();
        try {
            Connection conn = getConnection();
            try {
                Statement stmt = conn.createStatement();
                try {
                    ResultSet rs = stmt.executeQuery(sql);
                    try {
                        // An aggregate query without GROUP BY always returns one row. With no
                        // match, COUNT is 0 and SUM is SQL NULL, which getInt reads as 0, giving
                        // (0, 0).
                        rs.next();
                        return Pair.make(rs.getInt(1), rs.getInt(2));
                    } finally {
                        rs.close();
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            log.error("Exception executing " + sql, e);
            throw new DatabaseException("Exception executing " + sql, e);
        }
    }

    /**
     * Appends an id restriction to an SQL condition. For {3, 8} it adds " AND id IN (3,8,", and
     * the trailing comma is then overwritten with ')'. A null or empty set appends nothing, so the
     * operation is not limited.
     */
    private void limitOpToIdsIfAny(StringBuilder builder, Set<Long> voicemailIds) {
        if (null != voicemailIds && voicemailIds.size() > 0) {
            builder.append(" AND id IN (");

            for (Long id : voicemailIds) {
                builder.append(id).append(',');
            }
            builder.setCharAt(builder.length() - 1, ')');
        }
    }
    
    @Override
    public void sanityCheck(boolean maintenance) throws DatabaseException {
        // accepted voicemails go back to the queue and lose flag bit 25
        StringBuilder builder =
                new StringBuilder()
                        .append("state=").append(VMStatus.QUEUED.getId()).append(", user_fk=NULL, flags=flags & (~(1<<")
                        .append(25).append(")) WHERE state=")
                        .append(VMStatus.ACCEPTED.getId());
        // In maintenance mode only accepted rows with bit 25 set are reset; otherwise every
        // accepted voicemail goes back to queued with no user.
        if (maintenance) builder.append(" AND (flags & (1<<")
                .append(25).append(") != 0)");
        String sql = builder.toString();
        log.debug("sanityCheck: going to run the query for finding errors: " + sql);
        int fixedCount = genericUpdate(sql);
        if (fixedCount > 0) {
            log.debug("Sanity check detected errors in " + getTableName() + " and fixed " + fixedCount + " errors");
        }
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    private List<VoicemailValue> find(String where, int limit, boolean readWrite) throws DatabaseException {
        // Reads both cached flags. A read-only connection is allowed only when both are true; for
        // example, global true and local false gives false, so chooseConnection is called with
        // true.
        final boolean vmsRedirectGlobal = REDIRECT_VM_TO_READONLY.get();
        final boolean vmsRedirectLocal = readonlyRedirect.get();
        final boolean vmFromReadonly = vmsRedirectGlobal && vmsRedirectLocal;

        log.debug("vmFromReadonly: global = " + vmsRedirectGlobal + ", local = " + vmsRedirectLocal);
        String selectVoicemailSql = getVoicemailSQL(where, limit);
        if (log.isTraceEnabled()) log.trace("About to execute: " + selectVoicemailSql);
        try {
            // Passes true to ask for the read-write connection whenever the caller asks for it or
            // the redirect is off.
            Connection conn = chooseConnection(readWrite || !vmFromReadonly);
            try {
                Statement selectVoicemailStmt = conn.createStatement();
                try {
                    // The list keeps the query's row order for the caller, and the map lets the
                    // recording rows find their owner voicemail by id.
                    List<VoicemailValue> voicemails = new LinkedList<VoicemailValue>();
                    Map<Long, VoicemailValue> voicemailById  = new HashMap<Long, VoicemailValue>();
                    ResultSet rs = selectVoicemailStmt.executeQuery(selectVoicemailSql.toString());
                    try {
                        while (rs.next()) {
                            // Column indexes 1 to 17 must match the select order in
                            // getVoicemailSQL; 16 and 17 are the CRM name subqueries.
                            VoicemailValue voicemail = new VoicemailValue(
                                rs.getLong(1), // id
                                rs.getLong(2), // created
                                rs.getString(3), // call_session_id
                                rs.getLong(4), // call_session_fk
                                getNullableLong(rs, 5), // campaign_fk
                                rs.getString(6), // number
                                getNullableLong(rs, 7), // crm_fk
                                rs.getString(8), // comment
                                rs.getLong(9), //flags
                                VMStatus.foundById(rs.getInt(10)), // state
                                getNullableLong(rs, 11), // user_group_fk
                                getNullableLong(rs, 12), // user_fk
                                getNullableLong(rs, 13), // processing_session_fk
                                RecordingType.valueOf(rs.getInt(14)), //recording type
                                rs.getLong(15)  // length
                            );
                            voicemail.setFirstName(rs.getString(16));
                            voicemail.setLastName(rs.getString(17));
                            voicemails.add(voicemail);
                            voicemailById.put(voicemail.getId(), voicemail);
                        }
                    } finally {
                        rs.close();
                    }
                    // Returning early skips the recordings query, so it is never built with an
                    // empty id list.
                    if (voicemails.isEmpty()) return voicemails;

                    String selectRecordingSql = getRecordingsSQL(voicemailById.keySet());
                    Statement selectRecordingStmt = conn.createStatement();
                    try {
                        ResultSet rs1 = selectRecordingStmt.executeQuery(selectRecordingSql);
                        try {
                            // 0 marks "no group started yet". The loop relies on the rows being
                            // sorted by voicemail_fk, so each voicemail's recordings arrive
                            // together. For owners 4, 4, 7, voicemail 4 gets its two recordings
                            // when the first row of 7 appears, and 7 gets its recording after the
                            // loop.
                            Long voicemailId = 0L;
                            List<RecordingValue> recordings = new ArrayList<RecordingValue>();
                            while (rs1.next()) {
                                Long ownerId = rs1.getLong(1);
                                if (!voicemailId.equals(ownerId) && voicemailId != 0L) {
                                    // flushing the state
                                    voicemailById.get(voicemailId).initRecordings(recordings);
                                    recordings = new LinkedList<RecordingValue>();
                                }
                                voicemailId = ownerId;
                                // fieldIndex is pre-incremented, so the first value read is column
                                // 2, r.id, matching the column list in getRecordingsSQL.
                                int fieldIndex = 1; // first col is voicemail_fk
                                RecordingValue recording = new RecordingValue(
                                    rs1.getLong(++fieldIndex), // r.id
                                    getNullableLong(rs1, ++fieldIndex), // r.pd_campaign_fk
                                    rs1.getString(++fieldIndex), // r.number
                                    rs1.getLong(++fieldIndex), // r.created
                                    rs1.getString(++fieldIndex), // r.call_session_id
                                    rs1.getLong(++fieldIndex), // r.session_fk
                                    getNullableLong(rs1, ++fieldIndex), // r.participant_fk
                                    getNullableLong(rs1, ++fieldIndex), // r.module_fk
                                    rs1.getLong(++fieldIndex), // r.flags
                                    rs1.getString(++fieldIndex), // r.filename
                                    rs1.getLong(++fieldIndex), // r.nas_fk
                                    rs1.getLong(++fieldIndex), // r.backup_nas_fk
                                    rs1.getString(++fieldIndex), // r.name
                                    rs1.getLong(++fieldIndex), // r.length
                                    getNullableLong(rs1, ++fieldIndex), // r.user_group_fk
                                    getNullableLong(rs1, ++fieldIndex), // r.user_fk
                                    RecordingType.valueOf(rs1.getInt(++fieldIndex)), // r.recording_type
                                    RecordingStatus.valueOf(rs1.getInt(++fieldIndex)) // r.recording_status
                                );
                                recordings.add(recording);
                            }
                            // Flushes the last group, which no change of owner inside the loop
                            // could have handed over.
                            if (voicemailId != 0L) {
                                voicemailById.get(voicemailId).initRecordings(recordings);
                            }
                        } finally {
                            rs1.close();
                        }
                    } finally {
                        selectRecordingStmt.close();
                    }
                    // voicemails without any recordings get an empty list
                    for (VoicemailValue voicemail : voicemails) {
                        // A voicemail whose recordings are still null here had no link rows joined
                        // to an existing recording.
                        if (voicemail.getRecordings() == null) {
                            voicemail.initRecordings(EMPTY_LIST);
                        }
                    }
                    return voicemails;
                } finally {
                    selectVoicemailStmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            log.error("Failed to select voicemails: where=" + where, e);
            throw new DatabaseException("Failed to select voicemails: where=" + where, e);
        }
    }

    private String getRecordingsSQL(Collection<Long> voicemailIds) {
        // The INNER JOIN drops link rows whose recording row is missing. The ORDER BY on
        // voicemail_fk is what the grouping loop in find depends on, and StringUtils.join writes
        // the ids as a comma list.
        StringBuilder selectRecordingSql = new StringBuilder("SELECT ")
            .append("r2v.voicemail_fk,") // 1
            .append("r.id,") // 2
            .append("r.pd_campaign_fk,") // 3
            .append("r.number,") // 4
            .append("r.created,") // 5
            .append("r.call_session_id,") // 6
            .append("r.session_fk,") // 7
            .append("r.participant_fk,") // 8
            .append("r.module_fk,") // 9
            .append("r.flags,") // 10
            .append("r.filename,") // 11
            .append("r.nas_fk,") // 12
            .append("r.backup_nas_fk,") // 13
            .append("r.name,") // 14
            .append("r.length,") // 15
            .append("r.user_group_fk,") // 16
            .append("r.user_fk,") // 17
            .append("r.recording_type,") // 18
            .append("r.recording_status") // 19
            .append(" FROM ")
            .append(attachmentTableName).append(" AS r2v")
            .append(" INNER JOIN ")
            .append(recordingTableName).append(" AS r")
            .append(" ON r2v.recording_fk=r.id")
            .append(" WHERE r2v.voicemail_fk IN (").append(StringUtils.join(voicemailIds, ','))
            .append(") ")
            .append(" ORDER BY r2v.voicemail_fk");
        return selectRecordingSql.toString();
    }

    private String getVoicemailSQL(String where, int limit) {
        // The table alias pv is referenced by the CRM name subqueries, so it must stay. A null
        // where adds no WHERE clause, and a limit of zero or less adds no LIMIT.
        StringBuilder selectVoicemailSql = new StringBuilder()
                .append("SELECT ")
                .append("id,") // 1
                .append("created,") // 2
                .append("call_session_id,") // 3
                .append("call_session_fk,") // 4
                .append("campaign_fk,") // 5
                .append("number,") // 6
                .append("crm_fk,") // 7
                .append("comment,") // 8
                .append("flags,") // 9
                .append("state,") // 10
                .append("user_group_fk,") //11
                .append("user_fk,") // 12
                .append("processing_session_fk,") // 13
                .append("recording_type,") // 14
                .append("length,") // 15
                .append(getCrmDataSubquery(CRMDataTableImpl.FIRST_NAME.getIndex())).append(" as first_name,") // 16
                .append(getCrmDataSubquery(CRMDataTableImpl.LAST_NAME.getIndex())).append(" as last_name ") // 17
                .append(" FROM ").append(getTableName()).append(" pv ");
        if (where != null) {
            selectVoicemailSql.append(" WHERE ").append(where);
        }

        if (limit > 0) {
            selectVoicemailSql.append(" LIMIT ").append(limit);
        }
        return selectVoicemailSql.toString();
    }

    /**
     * Returns an SQL expression for one CRM data type. With crm_fk set, it takes that contact's
     * data of the type. Without it, the result is '***' when more than one CRM number row has the
     * voicemail's number, and otherwise the data found through the number. IFNULL turns a missing
     * value into ''; for example, a number known to no contact yields ''.
     */
    private String getCrmDataSubquery(int type) {
        StringBuilder result = new StringBuilder();
        result
            .append("ifnull(if(pv.crm_fk is not null,")
                .append("(select data from ")
                .append(CRMTableImpl.getCrmDataTableName(partitionId))
                    .append(" crmdata where crmdata.crm_fk=pv.crm_fk and type=")
                    .append(type)
                .append("),")
                .append("if((select count(*) from ")
                .append(CRMTableImpl.getCrmNumbersTableName(partitionId))
                    .append(" where number=pv.number) > 1, '***',")
                    .append("(select data ")
                    .append("from ").append(CRMTableImpl.getCrmDataTableName(partitionId))
                    .append(" crmdata ")
                    .append("left join ").append(CRMTableImpl.getCrmNumbersTableName(partitionId))
                    .append(" n on n.crm_fk=crmdata.crm_fk ")
                    .append("where crmdata.type=").append(type)
                    .append(" and n.number=pv.number)")
                .append(")")
            .append("), '')");
        return result.toString();
    }

    /**
     * Selects recording ids of voicemails created between the two timestamps, ends included. The
     * recording must have a null nas_fk and no row for the given NAS in the recording-NAS table;
     * the left join plus "is null" finds that absence. Placeholder order is nas, start, end.
     */
    private String sqlFindRecsNotOnNas() {
        return "select r.id "
                + "  from " + getTableName() + " v "
                + "    inner join " + attachmentTableName + " rv on rv.voicemail_fk=v.id "
                + "    inner join " + recordingTableName + " r on r.id=rv.recording_fk "
                + "    left join " + RecordingTableImpl.getRecordingNasTableName(partitionId) + " rn "
                + "      on rn.recording_fk=r.id and rn.nas_fk=? "
                + "    where v.created between ? and ? "
                + "      and r.nas_fk is null "
                + "      and rn.recording_fk is null";
    }
    
    @Override
    public Collection<Long> findRecsNotOnNas(long startTs, long endTs, long nasId) throws NamingException, SQLException {
        ArrayList<Long> result = new ArrayList<Long>();
        Connection conn = getConnection();
        try {
            PreparedStatement st = conn.prepareStatement(sqlFindRecsNotOnNas());
            try {
                st.setLong(1, nasId);
                st.setLong(2, startTs);
                st.setLong(3, endTs);
                ResultSet rs = st.executeQuery();
                try {
                    while (rs.next()) {
                        result.add(rs.getLong(1));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * created DIV interval gives each row's bucket number, and DISTINCT with a descending sort
     * lists each bucket once, newest first.
     */
    private String sqlFindIntervals() {
        return "select distinct created div ? from " + getTableName() + " order by 1 desc";
    }

    @Override
    public Collection<Long> findIntervals(long interval) throws NamingException, SQLException {
        ArrayList<Long> result = new ArrayList<>(64);
        Connection conn = getConnection();
        try {
            PreparedStatement st = conn.prepareStatement(sqlFindIntervals());
            try {
                st.setLong(1, interval);
                ResultSet rs = st.executeQuery();
                try {
                    while (rs.next()) {
                        result.add(rs.getLong(1) * interval);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
        } finally {
            conn.close();
        }
        return result;
    }
}
