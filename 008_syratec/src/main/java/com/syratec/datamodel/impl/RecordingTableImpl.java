/*
 * Stores one partition's call recordings in a recording table and tracks each NAS copy of a
 * recording in a companion recording_nas table, with a replication queue table beside them.
 * Recordings enter through create, which can also queue copies to destination NASes in one
 * transaction, and are read back through fetchInterval, which also derives a NAS copy usable in
 * this datacenter. Cleanup works in stages: the findToDelete and count methods pick old unlinked
 * recordings or redundant NAS copies, and remove clears queue entries, NAS rows and recordings in
 * that order. The partition, account and datacenter ids are fixed at construction and go into
 * table names and SQL, while a per-instance cache maps NAS ids to datacenters. Maintenance methods
 * queue replications between regions and delete orphaned or duplicated NAS rows in bounded
 * batches.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.vm.common.Selector;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

@SuppressWarnings({"ConstantConditions", "Duplicates"})
public class RecordingTableImpl extends CustomerTableImpl implements RecordingTable {

	// Prefix and category handed to the inherited getTableName(base, category, partitionId); the
	// NAS table uses the same prefix with the category recording_nas, so both tables of a
	// partition are named alike.
	public static final String TABLE_BASE = "partition";
	public static final String TABLE_CATEGORY = "recording";
    // Capacity of the id buffer that the duplicate NAS-row cleanup near the end fills and deletes
    // per round; it is also bound as the LIMIT on duplicated groups read per round.
    protected static final int FIX_DE33425_INCONSYSTENCY_TYPE_TWO_BUFFER_SIZE = 1000;
    private static final Logger log = Logger.getLogger(RecordingTableImpl.class);

	// Sentinel for collectionLimit: fetchInterval adds a LIMIT clause only when the limit differs
	// from 0, so passing 0 returns every matching row.
	private static final int UNLIMITED = 0;

	// Name of the table linking recordings to voicemails, as given by VoicemailTableImpl for this
	// partition; findToDelete and countToDelete left-join it and keep only recordings with no link
	// row.
	private final String attachmentTableName;
	private final long accountId;
	private final long partitionId;

	// Datacenter this instance serves; fetchInterval and findToDeleteByNas write it into SQL to
	// pick the copies held in this datacenter. The second constructor stores whatever it is given,
	// including null.
	private final Long datacenterId;
    // Cache from NAS id to datacenter id, filled lazily by getNasDatacenterId and never evicted. A
    // NAS without datacenter is stored with a null value, so containsKey, not get, tells a cached
    // answer from an absent entry. All access locks the map itself.
    private HashMap<Long,Long> nasDatacenters = new HashMap<>();

	// Resolves its collaborators itself: the id factory for the partition, the current datacenter
	// from EJBUtils, and the account id by loading the partition entity through its local home.
	public RecordingTableImpl(long partitionId, DBInfo dbInfo) {
		super(getTableName(partitionId), dbInfo, IdFactory.getFactoryForPartition(partitionId));
		this.partitionId = partitionId;
		datacenterId = EJBUtils.getCurrentDataCenterId();
		attachmentTableName = VoicemailTableImpl.getRecordingToVoicemailTableName(partitionId);

        try {
            accountId = LocalHomes.getPartitionHome(false).findByPrimaryKey(partitionId).getAccount().getId();
        } catch (Exception e) {
            log.error("Cannot find account Id for partitionId=" + partitionId);
            throw new EJBException(e);
        }
    }

    // Takes every dependency from the caller and performs no EJB lookups; id generator, datacenter
    // and account id are used exactly as passed.
    public RecordingTableImpl(long partitionId, DBInfo dbInfo, IdGen idGen, Long datacenterId, long accountId) {
        super(getTableName(partitionId), dbInfo, idGen);
        this.partitionId = partitionId;
        this.datacenterId = datacenterId;
        this.attachmentTableName = VoicemailTableImpl.getRecordingToVoicemailTableName(partitionId);
        this.accountId = accountId;
    }

    // Name of the main recording table for a partition, built by the inherited name helper from
    // TABLE_BASE and TABLE_CATEGORY.
    public static String getTableName(long partitionId) {
		return getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
	}

    // Instance form of the NAS table name, using this table's partitionId; it gives the same name
    // as the static overload below for the same partition.
    public String getRecordingNasTableName() {
        return getTableName(TABLE_BASE, "recording_nas", partitionId);
    }

    public static String getRecordingNasTableName(long partitionId) {
        return getTableName(TABLE_BASE, "recording_nas", partitionId);
    }

    // CDR table names are per account, not per partition: accountId 17 gives account_17_cdr_agent,
    // and the two helpers below follow the same pattern.
    public static String getCDRAgentTableName(long accountId) {
        return "account_" + accountId + "_cdr_agent";
    }

    public static String getCDRParticipantTableName(long accountId) {
        return "account_" + accountId + "_cdr_participant";
    }

    public static String getCDRSessionTableName(long accountId) {
        return "account_" + accountId + "_cdr_session";
    }

	// Creates the recording table and then its NAS table on one connection and statement. A
	// failure in either step is logged with its cause and replaced by a CreateException carrying
	// only the message.
	public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {
		Connection conn = null;
		Statement stmt = null;
		String tableName = getTableName(partitionId);
		try {
			conn = getConnection(dbInfo);
			stmt = conn.createStatement();
			createTable(partitionId, stmt, onlyIfNotExist);
            createRecordingNasTable(partitionId, stmt, onlyIfNotExist);
		} catch (Exception e) {
			log.error("exception when creating table " + tableName, e);
			throw new CreateException("Could not create table " + tableName);
		} finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}

	// Issues the CREATE TABLE for the recording table; with onlyIfNotExist the IF NOT EXISTS
	// clause makes a repeat call do nothing, without it an existing table raises SQLException.
	public static void createTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException {
		String tableName = getTableName(partitionId);
		if (log.isDebugEnabled()) {
			log.debug("Creating table " + tableName);
		}

		// The id column has no AUTO_INCREMENT: ids come from the id generator through getNextId in
		// create. ix_campaign_count_n_rows matches the campaign, status, deleted and created
		// filter of fetchForExport, and created_index serves the age-based counts.
		stmt.execute("CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + tableName
				+ "` (" + "`id` bigint NOT NULL DEFAULT '0',"
				+ "`pd_campaign_fk` bigint DEFAULT NULL,"
				+ "`number` varchar(250) BINARY DEFAULT NULL,"
				+ "`name` mediumtext DEFAULT NULL,"
				+ "`created` bigint NOT NULL DEFAULT '0',"
				+ "`flags` bigint NOT NULL DEFAULT '0',"
				+ "`filename` varchar(250) BINARY DEFAULT NULL,"
                + "`nas_fk` bigint DEFAULT NULL,"
                + "`backup_nas_fk` bigint DEFAULT NULL,"
                + "`call_session_id` varchar(250) BINARY DEFAULT NULL,"
				+ "`length` bigint NOT NULL DEFAULT '0'," + "`user_fk` bigint DEFAULT NULL,"
				+ "`session_fk` bigint NOT NULL DEFAULT '0',"
				+ "`participant_fk` bigint DEFAULT NULL,"
				+ "`module_fk` bigint DEFAULT NULL,"
				+ "`user_group_fk` bigint DEFAULT NULL,"
				+ "`recording_type` tinyint NOT NULL DEFAULT '0',"
				+ "`recording_status` tinyint NOT NULL DEFAULT '0',"
				+ "`deleted` tinyint NOT NULL DEFAULT '0',"
                + "`rec_status_saved` tinyint DEFAULT NULL,"
                + "`upload_priority` tinyint NOT NULL DEFAULT '0',"
				+ "PRIMARY KEY (`id`)," + "KEY `user_index` (`user_fk`),"
				+ "KEY `user_group_created_index` (`user_group_fk`,`created`),"
				+ "KEY `ix_campaign_count_n_rows` (`pd_campaign_fk`, `recording_status`, `deleted`, `created`),"
				+ "KEY `call_session_index` (`call_session_id`)," + "KEY `session_index` (`session_fk`),"
				+ "KEY `created_index` (`created`)" + ")");
    }

    // Creates the per-partition NAS table: one row per copy of a recording on a NAS, with that
    // NAS's datacenter and the queue and transfer times. Its id is auto-increment, unlike the
    // recording table's.
    public static void createRecordingNasTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException {
        String tableName = getRecordingNasTableName(partitionId);
        if (log.isDebugEnabled()) {
            log.debug("Creating table " + tableName);
        }

        // No unique key covers recording_fk and nas_fk, so one copy can be listed twice; the
        // duplicate cleanup near the end of the class removes such extra rows.
        // recording_datacenter_index serves the localNasId subquery and the local and remote
        // lookups, nas_queued_index the per-NAS delete scans.
        stmt.execute("CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + tableName
                + "` (" + "`id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT,"
                + "`recording_fk` bigint NOT NULL,"
                + "`nas_fk` bigint NOT NULL,"
                + "`datacenter_fk` bigint DEFAULT NULL,"
                + "`queued_ts` bigint NOT NULL DEFAULT '0',"
                + "`transfer_elapsed_ms` bigint NOT NULL DEFAULT '0',"
                + "`transfered_ts` bigint NOT NULL DEFAULT '0',"
                + "KEY `recording_datacenter_index` (`recording_fk`, `datacenter_fk`),"
                + "KEY `nas_queued_index` (`nas_fk`, `queued_ts`)"
                + ")");
    }

	// Drops both tables of the partition; IF EXISTS means an absent table is not an error. The
	// recording table goes first, so a failure on the second drop can leave only the NAS table
	// behind.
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

            // tableName is reassigned so that the RemoveException message names the table being
            // dropped when the failure came.
            tableName = getRecordingNasTableName(partitionId);
            if (log.isDebugEnabled()) {
                log.debug("Dropping table " + tableName);
            }
            stmt.execute("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception e) {
			// initCause returns Throwable, hence the cast back to RemoveException to throw it with
			// the original exception attached.
			throw (RemoveException) new RemoveException("Could not drop table " + tableName).initCause(e);
		} finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}


    // Returns the datacenter fixed at construction; no lookup is repeated here.
    @Override public Long getCurrentDataCenterId() {
        return datacenterId;
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    // Selects recordings of one campaign, or of no campaign when campaignId is null, that wait for
    // upload, are not soft-deleted and have a NAS copy usable from this datacenter. Rows come
    // oldest first within ascending upload_priority, so lower values are exported first;
    // collectionLimit 0 means no cap.
    @Override public List<RecordingValue> fetchForExport(long accountId, Long campaignId, int collectionLimit) {
        StringBuilder where = new StringBuilder(200);
        // HAVING and ORDER BY ride inside the where text because fetchInterval appends that text
        // after WHERE and puts LIMIT last. HAVING can test localNasId, the alias computed in the
        // select list, which a WHERE condition cannot reference.
        if (campaignId == null) {
            where.append("r.pd_campaign_fk IS NULL");
        } else {
            where.append("r.pd_campaign_fk=").append(campaignId);
        }
        where.append(" AND r.recording_status=").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
        where.append(" AND r.deleted=").append(0);
        where.append(" HAVING localNasId is not null ");
        where.append(" ORDER BY r.upload_priority asc, r.created asc ");

        // Being an inner join, it drops recordings whose session_fk has no row in the account's
        // CDR session table; accountId here is the argument, not the field.
        String join = " INNER JOIN " + getCDRSessionTableName(accountId) + " session on r.session_fk=session.id";

        return fetchInterval(join, where.toString(), collectionLimit);
    }


    // Runs the caller's where text unchanged against the recording table aliased r, with no join;
    // columns in it may be bare or prefixed with r.
    @Override
	public List<RecordingValue> fetch(String where, int collectionLimit) throws EJBException {
		return fetchInterval(null, where, collectionLimit);
    }

    // Shared reader behind fetch, fetchForExport, findById and find. It builds one SELECT with
    // optional join text, optional WHERE text and optional LIMIT, maps each row to a
    // RecordingValue and also fills localNasId and deleted. SQL errors are logged with the
    // statement text and turned into EJBException; naming errors from getConnection are wrapped
    // with their cause.
    private List<RecordingValue> fetchInterval(String join, String where, int collectionLimit) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuilder sql = new StringBuilder(512);
		try {
			conn = getConnection();
			stmt = conn.createStatement();

            // localNasId is nas_fk when that column is non-null and non-zero; otherwise it is the
            // nas_fk of one NAS row for this recording in this datacenter, or NULL when there is
            // none. For example nas_fk 0 with a local copy on NAS 12 yields 12.
            sql.append("SELECT ")
                .append("r.id,")
                .append("ifnull(r.pd_campaign_fk,0) as pd_campaign_fk,")
                .append("r.number,")
                .append("r.created,")
                .append("r.call_session_id,")
                .append("r.session_fk,")
                .append("r.participant_fk,")
                .append("r.module_fk,")
                .append("r.flags,")
                .append("r.filename,")
                .append("r.name,")
                .append("r.length,")
                .append("r.user_group_fk,")
                .append("r.user_fk,")
                .append("r.recording_type,")
                .append("r.recording_status,")
                .append("r.nas_fk,")
                .append("r.backup_nas_fk,")

                .append("IF(IFNULL(r.nas_fk, 0)<>0, r.nas_fk, (SELECT rn.nas_fk FROM `")
                .append(getRecordingNasTableName(partitionId))
                .append("` rn WHERE rn.recording_fk=r.id AND rn.datacenter_fk=").append(datacenterId)
                .append(" LIMIT 1)) as localNasId,")

                .append("r.deleted ")
				.append(" FROM `").append(getTableName()).append("` r ");

			// The join text goes between FROM and WHERE, so it must begin with its own JOIN
			// keyword, as fetchForExport's does.
			if (join != null) {
				sql.append(join);
			}

			if (where != null) {
				sql.append(" WHERE ").append(where);
			}

			// A limit of 5 ends the query in LIMIT 5; 0 leaves the result unbounded.
			if (collectionLimit != UNLIMITED) {
				sql.append(" LIMIT ").append(collectionLimit);
			}

			if (log.isTraceEnabled()) {
				log.trace("fetch: going to execute '" + sql.toString() + "' query");
			}

            rs = stmt.executeQuery(sql.toString());
            List<RecordingValue> recordings = Lists.newArrayList();
			while (rs.next()) {
                // The select wraps pd_campaign_fk in ifnull(...,0), so a recording without
                // campaign reaches getNullableLong as 0 rather than NULL here, unlike
                // findToDelete, which reads the raw column.
                RecordingValue v = new RecordingValue(rs.getLong("id"),
					getNullableLong(rs, "pd_campaign_fk"), rs.getString("number"), rs.getLong("created"),
                    rs.getString("call_session_id"), rs.getLong("session_fk"), getNullableLong(rs, "participant_fk"), getNullableLong(rs, "module_fk"),
                    rs.getLong("flags"), rs.getString("filename"), getNullableLong(rs, "nas_fk"), getNullableLong(rs, "backup_nas_fk"),
                    rs.getString("name"), rs.getLong("length"),
                    getNullableLong(rs, "user_group_fk"), getNullableLong(rs, "user_fk"), RecordingType.valueOf(rs.getInt("recording_type")),
                    RecordingStatus.valueOf(rs.getInt("recording_status")));
                // localNasId and deleted are not constructor arguments, so they are set
                // afterwards; findToDelete and findToDeleteByNas set deleted but never localNasId.
                v.setLocalNasId(getNullableLong(rs, "localNasId"));
                v.setDeleted(rs.getInt("deleted"));
                recordings.add(v);
			}
            return recordings;
		} catch (NamingException ne) {
			throw new EJBException("Unable to fetch recording(s)", ne);
		} catch (SQLException e) {
            log.error("Exception when fetching recording(s) from " + getTableName() + ", sql=" + sql, e);
            throw new EJBException("Unable to fetch recording(s)");
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
    }

    // Rewrites the mutable columns of an existing recording by id and then marks the value
    // committed. Campaign, number, name, created, call session id, session, participant, module,
    // deleted and upload_priority stay as they are. A value without id is rejected before any
    // connection opens.
    @Override public void update(RecordingValue v) throws EJBException {
		if (v.getId() == null) {
			throw new EJBException("Recording has not yet been created");
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();

			StringBuilder s = new StringBuilder(400);
			s.append("UPDATE ");
			s.append(getTableName());
			s.append(" SET ");
			s.append("flags=?,");
			s.append("filename=?,");
            s.append("nas_fk=?,");
            s.append("backup_nas_fk=?,");
			s.append("length=?,");
			s.append("user_group_fk=?,");
			s.append("user_fk=?,");
			s.append("recording_type=?,");
			s.append("recording_status=?");
			// The id goes into the statement text; the nine placeholders before it are bound in
			// the order of the SET list, with count running from 1 to 9.
			s.append(" WHERE id=").append(v.getId());

			stmt = conn.prepareStatement(s.toString());

            int count = 0;
            stmt.setLong(++count, v.getFlags());
            stmt.setString(++count, v.getFilename());
            // The NAS ids are bound with setObject, as in create, so a null primary or backup NAS
            // is stored as NULL.
            stmt.setObject(++count, v.getPrimaryNasFk());
            stmt.setObject(++count, v.getBackupNasFk());
			stmt.setLong(++count, v.getLength());
            // Group and user ids are bound with setObject too, so null values are written as NULL
            // rather than 0.
            stmt.setObject(++count, v.getUserGroupId());
            stmt.setObject(++count, v.getUserId());
            stmt.setInt(++count, v.getType().getInteger());
            stmt.setInt(++count, v.getStatus().getInteger());
			stmt.executeUpdate();

			// committed() runs only after executeUpdate returns, so an exception leaves the value
			// uncommitted. An id matching no row still reaches this line, since the update count
			// is not checked.
			v.committed();

        } catch (SQLException e) {
            log.error("Exception when updating recording(s) in " + getTableName(), e);
            throw new EJBException("Unable to update recording(s)");
        } catch (Exception e) {
			throw new EJBException("Unable to update recording(s)", e);
		} finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
    }

    // Reuses fetch with an id condition and limit 1; an empty result becomes
    // ObjectNotFoundException, a FinderException, rather than a null return.
    @Override public RecordingValue findById(long id) throws FinderException, EJBException {
        Collection<RecordingValue> recs = fetch("id=" + id, 1);
        if (recs.isEmpty()) {
            throw new ObjectNotFoundException("Unable to find recording by ID " + id);
        }
        return recs.iterator().next();
    }

    // Inserts a recording with its primary and backup NAS written into the recording row itself,
    // in one statement, without a transaction or replication entries. The two-argument create
    // below instead leaves those columns NULL and records the NAS in the NAS table.
    @SuppressWarnings("Duplicates")
    @Override
    public void create(RecordingValue recording) throws CreateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// The id is drawn before the connection opens; if the insert then fails, that id is
			// spent and the value gets none.
			Long id = getNextId();
			conn = getConnection();

			String sql = new StringBuilder().append("INSERT INTO ").append(getTableName()).append(" (").append("id,")
					.append("pd_campaign_fk,").append("number,").append("name,").append("created,")
					.append("flags,").append("filename,").append("nas_fk,").append("backup_nas_fk,")
                .append("call_session_id,").append("length,")
					.append("user_group_fk,").append("user_fk,").append("recording_type,")
					.append("recording_status,").append("session_fk,").append("participant_fk,")
					.append("module_fk) ").append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			stmt = conn.prepareStatement(sql);

			int fieldIndex = 0;
			stmt.setLong(++fieldIndex, id);
			stmt.setObject(++fieldIndex, recording.getCampaignId());
			stmt.setString(++fieldIndex, recording.getNumber());
			stmt.setString(++fieldIndex, recording.getName());
			stmt.setLong(++fieldIndex, recording.getCreated());
			stmt.setLong(++fieldIndex, recording.getFlags());
            stmt.setString(++fieldIndex, recording.getFilename());
			stmt.setObject(++fieldIndex, recording.getPrimaryNasFk());
            stmt.setObject(++fieldIndex, recording.getBackupNasFk());
			stmt.setString(++fieldIndex, recording.getCallSessionId());
			stmt.setLong(++fieldIndex, recording.getLength());
			stmt.setObject(++fieldIndex, recording.getUserGroupId());
			stmt.setObject(++fieldIndex, recording.getUserId());
			stmt.setInt(++fieldIndex, recording.getType().getInteger());
			stmt.setInt(++fieldIndex, recording.getStatus().getInteger());
			// Column and bind order must stay in step: session_fk is the sixteenth column and
			// getCallSessionFk the sixteenth value, although session_fk sits far from
			// call_session_id in the list.
			stmt.setLong(++fieldIndex, recording.getCallSessionFk());
			stmt.setObject(++fieldIndex, recording.getParticipantFk());
			stmt.setObject(++fieldIndex, recording.getModuleFk());
			stmt.executeUpdate();

			// initId and committed follow a successful insert only, so the value keeps no id when
			// the statement fails.
			recording.initId(id);
			recording.committed();
		} catch (Exception e) {
			// Every failure becomes a CreateException with the original as cause; only SQL errors
			// are logged here.
			CreateException ce = new CreateException("Unable to create new recording");

			if (e instanceof SQLException) {
				log.error("Exception when creating new recording in " + getTableName(), e);
			}

			ce.initCause(e);
			throw ce;
		} finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}

	// INSERT into this partition's replication queue with six placeholders, bound by callers in
	// this order: recording id, source NAS, destination NAS, queued time, operation type, next
	// attempt time.
	private String sqlInsertRecRepl() {

		return new StringBuilder().append("INSERT INTO `").append(RecordingReplicationQueueImpl.getTableName(partitionId)).append("` (").append("recording_fk, ").append("src_nas_fk, ")
				.append("dst_nas_fk, ").append("queued_ts, ").append("operation_type, ").append("next_attempt_ts ")
				.append(") VALUES (").append("?, ").append("?, ").append("?, ").append("?, ").append("?, ")
				.append("? ").append(")").toString();

	}

	// Maps a NAS id to the primary key of its datacenter, consulting nasDatacenters first and the
	// NAS entity home on a miss. A null NAS id returns null without lookup, and an unknown NAS
	// lets the FinderException from findByPrimaryKey propagate.
	private Long getNasDatacenterId(Long localNasFk) throws FinderException {
		if (localNasFk == null) return null;
        Long nasDatacenterFk = null;
        boolean found = false;
		// The lock covers only map access; the entity lookup runs outside it, so two threads
		// missing at once may both query the home, and the later put wins.
		synchronized (nasDatacenters) {
            if (nasDatacenters.containsKey(localNasFk)) {
                nasDatacenterFk = nasDatacenters.get(localNasFk);
                found = true;
            }
        }
        if (!found) {
            DataCenterLocal dataCenterLocal = LocalHomes.getNASHome(false).findByPrimaryKey(localNasFk).getDataCenter();
            // A NAS without datacenter yields null, which is cached like any other answer, so the
            // home is not queried for it again.
            if (dataCenterLocal != null) {
                nasDatacenterFk = (Long) dataCenterLocal.getPrimaryKey();
            }
            synchronized (nasDatacenters) {
                nasDatacenters.put(localNasFk, nasDatacenterFk);
            }
        }
        return nasDatacenterFk;
    }

    // Inserts a recording with its first NAS copy and one replication-queue entry per destination
    // NAS, inside one joinable transaction committed only after every insert succeeds. The
    // recording row's NAS columns stay NULL; the copy goes into the NAS table with the local NAS's
    // datacenter.
    @SuppressWarnings("Duplicates")
    @Override
	public void create(RecordingValue recording, List<Long> dstNASes) throws CreateException {

        Long id = null;
        Long localNasFk = null;
        Long nasDatacenterFk = null;

        // Id generation and the datacenter lookup run before the transaction begins, so their
        // failures surface as CreateException before any insert.
        try {
            id = getNextId();
            localNasFk = recording.getLocalNasFk();
            nasDatacenterFk = getNasDatacenterId(localNasFk);
        } catch (Exception e) {
            log.error("Exception in create(recording=" + recording.toString() + ", dstNASes=" + dstNASes + ")", e);
            CreateException ce = new CreateException("Unable to create new recording");
            ce.initCause(e);
            throw ce;
        }

        // The transaction begins before the connection opens, and tx.end() in the finally block
        // runs whether or not commit was reached.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
		try (Connection conn = getConnection()) {

			// Sixteen columns: those of the single-argument create minus nas_fk and backup_nas_fk.
			String sql = new StringBuilder().append("INSERT INTO ").append(getTableName()).append(" (").append("id,")
					.append("pd_campaign_fk,").append("number,").append("name,").append("created,").append("flags,")
                .append("filename,").append("call_session_id,").append("length,")
					.append("user_group_fk,").append("user_fk,").append("recording_type,")
                .append("recording_status,").append("session_fk,").append("participant_fk,")
                .append("module_fk) ").append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString();

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {

                int fieldIndex = 0;
                stmt.setLong(++fieldIndex, id);
                stmt.setObject(++fieldIndex, recording.getCampaignId());
                stmt.setString(++fieldIndex, recording.getNumber());
                stmt.setString(++fieldIndex, recording.getName());
                stmt.setLong(++fieldIndex, recording.getCreated());
                stmt.setLong(++fieldIndex, recording.getFlags());
                stmt.setString(++fieldIndex, recording.getFilename());
                stmt.setString(++fieldIndex, recording.getCallSessionId());
                stmt.setLong(++fieldIndex, recording.getLength());
                stmt.setObject(++fieldIndex, recording.getUserGroupId());
                stmt.setObject(++fieldIndex, recording.getUserId());
                stmt.setInt(++fieldIndex, recording.getType().getInteger());
                stmt.setInt(++fieldIndex, recording.getStatus().getInteger());
                stmt.setLong(++fieldIndex, recording.getCallSessionFk());
                stmt.setObject(++fieldIndex, recording.getParticipantFk());
                stmt.setObject(++fieldIndex, recording.getModuleFk());
                stmt.executeUpdate();
            } catch (SQLException e) {
                log.error("Exception in create(recording=" + recording.toString() + ", dstNASes=" + dstNASes + "), sql=" + sql, e);
                throw e;
            }

            // One timestamp serves as queued_ts and transfered_ts of the NAS row and as queued_ts
            // of every queue entry, so all rows written by this call share it.
            long ts = System.currentTimeMillis();
            String sqlNas = new StringBuilder().append("INSERT INTO ")
                .append(getRecordingNasTableName(partitionId)).append(" (")
                .append("recording_fk, ")
                .append("nas_fk, ")
                .append("datacenter_fk, ")
                .append("queued_ts, ")
                .append("transfered_ts")
                .append(") VALUES (")
                .append("?, ")
                .append("?, ")

                .append("?, ")
                .append("?, ")
                .append("? ")
                .append(")").toString();
            try (PreparedStatement stmt = conn.prepareStatement(sqlNas)) {

                int fieldIndexNas = 0;

                stmt.setLong(++fieldIndexNas, id);
                // localNasFk is unboxed here; a recording without local NAS throws
                // NullPointerException, which the outer catch turns into CreateException before
                // commit.
                stmt.setLong(++fieldIndexNas, localNasFk);

                // transfer_elapsed_ms is not listed, so it takes its default 0; the datacenter is
                // bound as SQL NULL when the NAS has none.
                if (nasDatacenterFk == null) {
                    stmt.setNull(++fieldIndexNas, Types.BIGINT);
                }else {
                    stmt.setLong(++fieldIndexNas, nasDatacenterFk);
                }
                stmt.setLong(++fieldIndexNas, ts);
                stmt.setLong(++fieldIndexNas, ts);
                stmt.executeUpdate();
            } catch (SQLException e) {
                log.error("Exception in executeUpdate(sqlNas=" + sqlNas + ", recording_fk=" + id + ", nas_fk=" + localNasFk
                        + ", datacenter_fk=" + nasDatacenterFk + ", queued_ts=" + ts + ", transfered_ts=" + ts + ")", e);
                throw e;
            }

            // An empty destination list skips the queue inserts; a null list throws and ends as
            // CreateException.
            if (!dstNASes.isEmpty()) {
                Long currentDstNas = null;
                String sqlFileRepl = sqlInsertRecRepl();
                try (PreparedStatement stmt = conn.prepareStatement(sqlFileRepl)) {

                    for (Long dstNas : dstNASes) {
                        // currentDstNas tracks the row being bound so the error log names the
                        // destination that failed.
                        currentDstNas = dstNas;
                        int fieldIndexRepl = 0;
                        stmt.setLong(++fieldIndexRepl, id);
                        stmt.setLong(++fieldIndexRepl, localNasFk);
                        stmt.setLong(++fieldIndexRepl, dstNas);
                        stmt.setLong(++fieldIndexRepl, ts);
                        stmt.setInt(++fieldIndexRepl, 1);
                        // next_attempt_ts lies 150000 ms after queued_ts: with ts 1,000,000 the
                        // entry reads queued 1,000,000 and next attempt 1,150,000. Operation type
                        // here is 1, against 2 in filterKeepRecordingsInRegion.
                        stmt.setLong(++fieldIndexRepl, ts + 150000L);
                        stmt.executeUpdate();
                    }

                } catch (SQLException e) {
                    log.error("Exception in executeUpdate(sqlFileRepl=" + sqlFileRepl
                            + ", recording_fk=" + id + ", src_nas_fk=" + localNasFk + ", dst_nas_fk=" + currentDstNas
                            + ", queued_ts=" + ts + ", operation_type=" + 1 + ")", e);
                    throw e;
                }
            }

            // The id is given to the value only after commit, so a failed transaction leaves it
            // without one.
            tx.commit();
            recording.initId(id);
            recording.committed();
        } catch (Exception e) {
            log.error("Exception in create(recording=" + recording.toString() + ", dstNASes=" + dstNASes + ")", e);
            CreateException ce = new CreateException("Unable to create new recording");
			ce.initCause(e);
            throw ce;
        } finally {
            tx.end();
        }
    }

	// Lists non-deleted recordings matching the address, type, status and skill filters, then
	// appends the selector's SQL; the list is reversed in memory when the selector asks for it.
	@Override
	public List<RecordingValue> find(Address address, EnumSet<RecordingType> typeSet,
			EnumSet<RecordingStatus> statusSet, Selector<RecordingField> selector, Set<Long> skillFilter)
			throws DatabaseException {
		StringBuilder whereClause = new StringBuilder();

		// The filter always ends in deleted=0, so it is never empty and the selector text always
		// follows a separator.
		String filter = createRecordingFilter(address, typeSet, statusSet, skillFilter, accountId);
		if (!"".equals(filter)) {
			whereClause.append(filter);
            // A filtering selector adds its own condition, which needs AND; otherwise only a space
            // separates the filter from the selector's text.
            if (selector.isFiltering()) { whereClause.append(" AND "); }
            else { whereClause.append(' '); }
        }

        whereClause.append(selector.toSql());
        // No join is passed, so the skill subquery's reference to r.session_fk resolves against
        // the alias r that fetchInterval gives the recording table.
        List<RecordingValue> result = fetch(whereClause.toString(), UNLIMITED);

        if (selector.isResultReversed()) {
            Collections.reverse(result);
        }

        return result;
    }

	// Reads recordings with no voicemail link whose deleted flag equals deletedMark and that
	// satisfy the selector. Unlike fetchInterval it computes no localNasId and reads
	// pd_campaign_fk raw, so a recording without campaign has a null campaign id.
	@Override
	public List<RecordingValue> findToDelete(Selector<RecordingField> selector, boolean deletedMark)
			throws DatabaseException {
        ArrayList<RecordingValue> recordings = Lists.newArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			StringBuilder sql = new StringBuilder(512);
            // Columns are unqualified because the query has no alias; the left join with
            // recording_fk IS NULL keeps only recordings without a row in the voicemail link
            // table.
            sql.append("SELECT ")
                .append("id,")
                .append("pd_campaign_fk,")
                .append("number,")
                .append("created,")
                .append("call_session_id,")
                .append("session_fk,")
                .append("participant_fk,")
                .append("module_fk,")
                .append("flags,")
                .append("filename,")
                .append("name,")
                .append("length,")
                .append("user_group_fk,")
                .append("user_fk,")
                .append("recording_type,")
                .append("recording_status,")
                .append("nas_fk,")
                .append("backup_nas_fk,")
                .append("deleted ")
                .append(" FROM ").append(getTableName())
                .append(" LEFT JOIN ").append(attachmentTableName).append(" ON id=recording_fk")
                .append(" WHERE recording_fk IS NULL")
                .append(" AND deleted=").append(deletedMark ? 1 : 0)
                .append(" AND ").append(selector.toSql());

            if (log.isTraceEnabled()) {
                log.trace("findCallRecordings: sql=" + sql.toString());
            }

            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                RecordingValue v = new RecordingValue(rs.getLong("id"),
                    getNullableLong(rs, "pd_campaign_fk"), rs.getString("number"), rs.getLong("created"),
                    rs.getString("call_session_id"), rs.getLong("session_fk"), getNullableLong(rs, "participant_fk"), getNullableLong(rs, "module_fk"),
                    rs.getLong("flags"), rs.getString("filename"), getNullableLong(rs, "nas_fk"), getNullableLong(rs, "backup_nas_fk"),
                    rs.getString("name"), rs.getLong("length"),
                    getNullableLong(rs, "user_group_fk"), getNullableLong(rs, "user_fk"), RecordingType.valueOf(rs.getInt("recording_type")),
                    RecordingStatus.valueOf(rs.getInt("recording_status")));
                v.setDeleted(rs.getInt("deleted"));
                recordings.add(v);
			}
		} catch (NamingException ne) {
			throw new EJBException("Unable to fetch recording(s)", ne);
		} catch (SQLException e) {
            log.error("Exception when fetching recording(s) from " + getTableName(), e);
            throw new EJBException("Unable to fetch recording(s)");
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
        }

        // Reversal works on the collected list after the connection is closed.
        if (selector.isResultReversed()) {
            Collections.reverse(recordings);
        }

        return recordings;
    }

	// Finds recordings whose copy on nasId may be removed: the copy was queued within
	// [thresholdStart, thresholdEnd], both ends included, no replication entry has this NAS as
	// source, and another copy of the recording exists on a different NAS in this datacenter.
	@Override
	public List<RecordingValue> findToDeleteByNas(long nasId, long thresholdStart, long thresholdEnd) throws DatabaseException {
		ArrayList<RecordingValue> recordings = Lists.newArrayList();

		String sql = new String();

		try (Connection conn = getConnection()) {
			// The NOT EXISTS excludes copies still serving as source of a queued replication, and
			// the EXISTS demands a second local copy, so removing every returned copy still leaves
			// one in this datacenter.
			sql = "SELECT r.id,"
					+ "r.pd_campaign_fk,"
					+ "r.number,"
					+ "r.created,"
					+ "r.call_session_id,"
					+ "r.session_fk,"
					+ "r.participant_fk,"
					+ "r.module_fk,"
					+ "r.flags,"
					+ "r.filename,"
					+ "r.name,"
					+ "r.length,"
					+ "r.user_group_fk,"
					+ "r.user_fk,"
					+ "r.recording_type,"
					+ "r.recording_status,"
                    + "r.nas_fk,"
                    + "r.backup_nas_fk,"
					+ "r.deleted "
					+ " FROM "
					+ getRecordingNasTableName()
					+ " rn"
					+ "   INNER JOIN " + getTableName()
					+ " r ON r.id=rn.recording_fk"
					+ " WHERE rn.nas_fk=" + nasId
					+ " AND queued_ts BETWEEN " + thresholdStart + " AND " + thresholdEnd
					+ " AND NOT EXISTS (SELECT rq.id FROM " + RecordingReplicationQueueImpl.getTableName(partitionId)
					+ " rq "
					+ " WHERE rq.recording_fk=rn.recording_fk AND rq.src_nas_fk=" + nasId + ")"
					+ " AND EXISTS (SELECT rn1.id FROM " + getRecordingNasTableName() + " rn1"
					+ " WHERE rn1.recording_fk=rn.recording_fk "
					+ " AND rn1.datacenter_fk=" + datacenterId
					+ " AND rn1.nas_fk != " + nasId + ")";

			if (log.isDebugEnabled()) {
				log.debug("findToDeleteByNas(nasId=" + nasId + ", thresholdStart=" + thresholdStart + ", thresholdEnd="
						+ thresholdEnd + "): sql=" + sql);
			}

			// Nested handlers let the log name the failing step; each inner handler throws
			// EJBException, which is not an SQLException, so the outer handlers pass it on
			// untouched.
			try (Statement stmt = conn.createStatement()) {

				try (ResultSet rs = stmt.executeQuery(sql)) {
					while (rs.next()) {
						RecordingValue v = new RecordingValue(rs.getLong("id"),
								getNullableLong(rs, "pd_campaign_fk"), rs.getString("number"), rs.getLong("created"),
                            rs.getString("call_session_id"), rs.getLong("session_fk"), getNullableLong(rs, "participant_fk"), getNullableLong(rs, "module_fk"),
                            rs.getLong("flags"), rs.getString("filename"), getNullableLong(rs, "nas_fk"), getNullableLong(rs, "backup_nas_fk"), rs.getString("name"),
                            rs.getLong("length"),
                            getNullableLong(rs, "user_group_fk"), getNullableLong(rs, "user_fk"), RecordingType.valueOf(rs.getInt("recording_type")),
                            RecordingStatus.valueOf(rs.getInt("recording_status")));
                        v.setDeleted(rs.getInt("deleted"));
						recordings.add(v);
					}
				} catch (SQLException e) {
                    log.error("Exception in findToDeleteByNas(nasId=" + nasId + ", thresholdStart=" + thresholdStart
                            + ", thresholdEnd=" + thresholdEnd + "), can't select rows, sql=" + sql, e);
                    throw new EJBException("Unable to fetch recording(s)", e);
				}
			} catch (SQLException e) {
                log.error("Exception in findToDeleteByNas(nasId=" + nasId + ", thresholdStart=" + thresholdStart
						+ ", thresholdEnd=" + thresholdEnd + "), can't create statement, sql=" + sql, e);
                throw new EJBException("Unable to fetch recording(s)", e);
			}

		} catch (NamingException | SQLException ne) {
            log.error("Exception in findToDeleteByNas(nasId=" + nasId + ", thresholdStart=" + thresholdStart
					+ ", thresholdEnd=" + thresholdEnd + "), can't get database connection", ne);
            throw new EJBException("Unable to fetch recording(s)", ne);
		}

		return recordings;
    }

	// Counts non-deleted recordings through the inherited count(where) with the same filter as
	// find but no selector; any failure is logged with the where text and wrapped in
	// DatabaseException.
	@Override
	public long count(Address address, EnumSet<RecordingType> typeSet, EnumSet<RecordingStatus> statusSet,
			Set<Long> skillFilter) throws DatabaseException {
		String whereClause = createRecordingFilter(address, typeSet, statusSet, skillFilter, accountId);
		try {
			return count(whereClause);
		} catch (Exception e) {
			log.error("Failed to count recordings: where=" + whereClause, e);
			throw new DatabaseException(e);
		}
    }

	// Counts recordings without voicemail link that are either live and created before threshold
	// or soft-deleted and created before trashThreshold. With threshold 1000 and trashThreshold
	// 2000, a deleted row created at 1500 counts but a live one does not.
	@Override
	public long countToDelete(long threshold, long trashThreshold) throws DatabaseException {
		long n = 0;
		String sql = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			sql = "SELECT COUNT(r.id) "
					+ " FROM " + getTableName() + " r "
                    + " LEFT JOIN " + attachmentTableName + " v ON r.id=v.recording_fk"
                    + " WHERE v.recording_fk IS NULL"
					+ " AND ("
					+ "   ( r.deleted = 0 AND r.created < " + threshold + " )"
					+ "   OR "
					+ "   ( r.deleted = 1 AND r.created < " + trashThreshold + " )"
					+ " )";

			log.debug("countToDelete(" + threshold + ", " + trashThreshold + "), "
					+ " sql=" + sql);
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				n = rs.getLong(1);
			} else {
				// The DatabaseException thrown here for an empty result is caught just below and
				// wrapped in a second DatabaseException.
				throw new DatabaseException("Count query returned empty set for " + getTableName());
			}
		} catch (Exception e) {
			log.error("Failed to countToDelete(" + threshold + ", " + trashThreshold + "), "
					+ " sql=" + sql, e);
			throw new DatabaseException(e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		return n;
    }

	// Counts copies, not recordings, on one NAS queued strictly before threshold; a recording with
	// two rows on that NAS counts twice.
	@Override
	public long countToDeletePerNas(long nasId, long threshold) throws DatabaseException {
		long n = 0;
		String sql = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			sql = "SELECT COUNT(rn.id) "
					+ " FROM " + getRecordingNasTableName() + " rn "
					+ " WHERE nas_fk = " + nasId
					+ " AND queued_ts < " + threshold;

			log.debug("countToDeletePerNas(" + nasId + ", " + threshold + "), "
					+ " sql=" + sql);
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				n = rs.getLong(1);
			} else {
				throw new DatabaseException("Count query returned empty set");
			}
		} catch (Exception e) {
			log.error("Failed to countToDeletePerNas(" + nasId + ", " + threshold + "), "
					+ " sql=" + sql, e);
			throw new DatabaseException(e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		return n;
    }

	// Soft-deletes one recording by setting deleted to 1 and returns the rows changed: 0 when the
	// id does not exist or the recording is a voicemail body, which is never marked here.
	@Override
	public int markDeleted(long id) throws DatabaseException {
		String sql = new StringBuilder()
				.append("UPDATE ").append(getTableName())
				.append(" SET deleted=1")
				.append(" WHERE id=").append(id)
				.append(" AND recording_type!=").append(RecordingType.VOICEMAIL_BODY.getInteger())
				.toString();
		try {
			try (Connection conn = getConnection()) {
				try (Statement stmt = conn.createStatement()) {
					return stmt.executeUpdate(sql);
				}
			}
		} catch (Exception e) {
			log.error("Failed to mark deleted a call recording: id=" + id + ", sql=" + sql, e);
			throw new DatabaseException("Failed to mark deleted a call recording", e);
		}
    }

	// Soft-deletes every recording of a user except voicemail bodies; the number of rows changed
	// is not returned.
	@Override
	public void markAllDeleted(long userId) throws DatabaseException {
		String sql = new StringBuilder()
				.append("UPDATE ").append(getTableName())
				.append(" SET deleted=1")
				.append(" WHERE user_fk=").append(userId)
				.append(" AND recording_type!=").append(RecordingType.VOICEMAIL_BODY.getInteger())
				.toString();
		try {
			try (Connection conn = getConnection()) {
				try (Statement stmt = conn.createStatement()) {
					stmt.executeUpdate(sql);
				}
			}
		} catch (Exception e) {
			log.error("Failed to user call recordings as deleted: userId=" + userId
					+ ", sql=" + sql, e);
			throw new DatabaseException("Failed to mark user call recordings as deleted", e);
		}
	}

	// Hard-deletes the given recordings in one joinable transaction: their replication-queue
	// entries, then their NAS rows, then the recording rows. The returned count covers only
	// recording rows, and all three statements use the same IN clause built from ids.
	@Override
	public int remove(Collection<Long> ids) throws DatabaseException {
		int result = 0;
		String in = SqlUtil.getInStatement(ids);

        Transaction tx = TransactionUtils.beginJoinableTransaction();
		try (Connection conn = getConnection()) {
            StringBuilder sql = new StringBuilder(256);
            // Dependent rows are deleted before the recordings they point to, so at no point does
            // a queue or NAS row refer to a recording row this method has already removed.
            sql.append("DELETE FROM ").append(RecordingReplicationQueueImpl.getTableName(partitionId))
                .append(" WHERE ").append(" recording_fk ").append(in);
            try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
                stmt.execute();
            }


            sql = new StringBuilder(256);
            sql.append("DELETE FROM ").append(getRecordingNasTableName(partitionId))
                .append(" WHERE ").append(" recording_fk ").append(in);
            try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
                stmt.execute();
            }


            sql = new StringBuilder(256);
            sql.append("DELETE FROM ").append(getTableName())
					.append(" WHERE ").append(" id ").append(in);
			try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
				result = stmt.executeUpdate();
			}

            // Commit follows all three deletes; a failure becomes DatabaseException with the IN
            // clause in its message, and tx.end() runs either way.
            tx.commit();
        } catch (NamingException | SQLException e) {
			throw new DatabaseException("Unable to remove recordings " + in, e);
        } finally {
            tx.end();
        }
        return result;
    }

	// Passes genericUpdate a SET-and-WHERE fragment: flags 5 and id 7 give flags=5 WHERE id=7.
	@Override
	public void updateFlags(long id, long flags) throws EJBException {
		StringBuilder builder = new StringBuilder();
		builder.append("flags=").append(flags);
		builder.append(" WHERE id=").append(id);
		genericUpdate(builder.toString());
	}

	// Sets flags and status in one update and, when asked, clears rec_status_saved to NULL; with
	// the flag false that column keeps its value.
	@Override
	public void updateRecordingStatusAndFlags(
			long id,
			RecordingStatus recStatus,
			long flags,
			boolean setRecStatusSavedFieldNull) throws EJBException {
		StringBuilder builder = new StringBuilder();
		builder.append("flags=").append(flags);
		builder.append(", recording_status=").append(recStatus.getInteger());
		if (setRecStatusSavedFieldNull) {
			builder.append(", rec_status_saved = NULL");
		}
		builder.append(" WHERE id=").append(id);

		if (log.isInfoEnabled()) {
			log.info("going to update row with 'whatAndWhere'=" + builder.toString());
		}
		genericUpdate(builder.toString());
	}

	// Returns genericUpdate's result, which the other wrappers here discard.
	@Override
	public int updateRecordingStatus(long id, RecordingStatus recStatus) throws EJBException {
		StringBuilder builder = new StringBuilder();
		builder.append("recording_status=").append(recStatus.getInteger());
		builder.append(" WHERE id=").append(id);
		return genericUpdate(builder.toString());
	}

	// Binds filename and id as parameters, so the filename text needs no quoting.
	@Override
	public void updateFilename(long id, String filename) throws EJBException {
		String sql = "UPDATE " + getTableName() + " SET filename=? WHERE id=?";
		try (Connection conn = getConnection();
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setString(1, filename);
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (NamingException | SQLException e) {
			log.error("Exception when updating filename of recording id=" + id + " in " + getTableName(), e);
			throw new EJBException("Unable to update recording(s)", e);
		}
	}

	// Collects every id of one campaign, with makeNullableEqual shaping the condition for a null
	// campaign id.
	@Override
	public Collection<Long> findIDsByCampaignId(Long campaignId) throws EJBException {
		return fetchIDs(makeNullableEqual("pd_campaign_fk", campaignId), UNLIMITED);
	}

	// Ids of a campaign's recordings waiting for upload; unlike fetchForExport it neither excludes
	// soft-deleted rows nor requires a local NAS copy.
	@Override
	public Collection<Long> searchRecordingIDsForSending(Long campaignId) throws EJBException {
		StringBuilder where = new StringBuilder(256);
		addNullableEqual(where, "pd_campaign_fk", campaignId);
		where.append(" AND recording_status = ").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
		return fetchIDs(where.toString(), UNLIMITED);
	}

	// Splits the NAS copies queued before threshold into 10-minute batches and returns each
	// batch's end time in ascending order, the last capped at threshold.
	@Override
	public List<Long> calculateBatchesToDeleteByNas(long nasId, long threshold) throws DatabaseException {
		ArrayList<Long> ttt = new ArrayList<>();

		String sql = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			// 10 minutes in milliseconds
			long step = 10 * 60 * 1000;

			// queued_ts DIV step gives the index of the 10-minute slot; DISTINCT leaves one row
			// per occupied slot.
			sql = "SELECT DISTINCT (queued_ts DIV " + step + ") "
					+ "  FROM " + getRecordingNasTableName() + " r "
					+ " WHERE nas_fk = " + nasId
					+ " AND queued_ts < " + threshold
					+ " ORDER BY 1";

			log.debugf("calculateBatchesToDeleteByNas(%d, %d), sql=%s", nasId, threshold, sql);
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				// Slot index plus one, times step, ends the slot: queued_ts 1,250,000 is slot 2,
				// giving 1,800,000; with threshold 1,500,000 that end becomes 1,500,000, so no
				// batch reaches past threshold.
				long l = (rs.getLong(1) + 1) * step;
				if (l > threshold) {
					ttt.add(threshold);
				} else {
					ttt.add(l);
				}
			}
		} catch (Exception e) {
			log.error("Failed to calculateBatchesToDeleteByNas(" + nasId + ", " + threshold + "), "
					+ " sql=" + sql, e);
			throw new DatabaseException(e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		return ttt;
	}

    // Builds the WHERE text shared by find and count from the address, the type and status sets
    // and the skill filter, joined with AND. deleted=0 is always present, so the result is never
    // empty; the skill subquery refers to r.session_fk and needs the recording table aliased r.
    private static String createRecordingFilter(Address address,
        EnumSet<RecordingType> typeSet, EnumSet<RecordingStatus> statusSet,
        Set<Long> skillFilter, long accountId) {
        StringBuilder filterBuilder = new StringBuilder();

        if (address != null) {
            // Each address kind filters one column: AGENT on user_fk, SKILLS on user_group_fk
            // through Address.getSkillId, CAMPAIGN on pd_campaign_fk with IS NULL for a campaign
            // without id.
            switch (address.getType()) {
                case AGENT:
                    filterBuilder.append("user_fk=").append(address.getAgent().getAgentId());
                    break;
                case SKILLS:
                    filterBuilder.append("user_group_fk=").append(Address.getSkillId(address.getSkills()));
                    break;
                case CAMPAIGN:
                    Long campaignId = address.getCampaign().getCampaignID();
                    if (campaignId == null) {
                        filterBuilder.append("pd_campaign_fk IS NULL");
                    } else {
                        filterBuilder.append("pd_campaign_fk=").append(campaignId);
                    }
                    break;
                // Any other address type is rejected rather than ignored.
                default:
                    throw new IllegalArgumentException("unknown address " + address.getType());
            }
        }

        if (typeSet != null) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND ");
            }

            // The ids go into a sorted set, so the IN list comes out in ascending order for a
            // given set.
            Set<Integer> typeIds = Sets.newTreeSet();
            for (RecordingType type : typeSet) {
                typeIds.add(type.getInteger());
            }

            filterBuilder.append("recording_type ").append(SqlUtil.getInStatement(typeIds));
        }


        if (statusSet != null) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND ");
            }

            Set<Integer> statusIds = Sets.newTreeSet();
            for (RecordingStatus status : statusSet) {
                statusIds.add(status.getInteger());
            }

            filterBuilder.append("recording_status ").append(SqlUtil.getInStatement(statusIds));
        }

        if (filterBuilder.length() > 0) {
            filterBuilder.append(" AND ");
        }
		filterBuilder.append("deleted=").append(0);

        if (skillFilter != null) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND ");
            }

            // Skill ids are joined with | into a regex alternation, for example 5|9, giving the
            // test REGEXP '^[[:digit:]]+,(5|9)$'.
            StringBuilder skillList = new StringBuilder();
            for( Long skillId : skillFilter){
                if (skillList.length() > 0) {
                    skillList.append("|");
                }
                skillList.append(skillId);
            }
            // For the recording's session the subquery takes, among agent participants with a
            // non-zero user group, the minimum of a text made of an offset participant id, a comma
            // and the group; the regex passes when the group after the comma is a listed skill. A
            // session without such agent yields NULL, and the recording is excluded.
            filterBuilder
				.append("(SELECT min(concat_ws(',', 1000000000000000000+p.id, a.user_group_fk)) ")
                    .append(" FROM ").append(getCDRParticipantTableName(accountId)).append(" p")
				.append(" JOIN ").append(getCDRAgentTableName(accountId))
				.append(" a ON p.id=a.participant_fk AND p.participant_type_fk=2")
				.append(" WHERE a.user_group_fk!=0 AND a.user_group_fk is not null")
				.append(" AND p.session_fk = r.session_fk) ")
				.append("REGEXP '^[[:digit:]]+,(").append(skillList).append(")$'");
        }

        return filterBuilder.toString();
    }

    // Moves recordings created within the last fnfClearingPeriodInMS from FILE_NOT_FOUND back to
    // WAITING_FOR_UPLOAD and returns the row count. A period of 3,600,000 at time 10,000,000
    // resets rows created after 6,400,000.
    @Override
    public Integer clearFNF(long fnfClearingPeriodInMS) {
        StringBuilder builder = new StringBuilder();
        builder.append("recording_status = ").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
        builder.append(" WHERE recording_status = ").append(RecordingStatus.FILE_NOT_FOUND.getInteger());
        builder.append(" AND created > ").append(System.currentTimeMillis() - fnfClearingPeriodInMS);
        return genericUpdate(builder.toString());
    }

    // Removes one recording's copy row for a NAS and returns the rows deleted. A null NAS returns
    // 0 at once, and SQL or naming errors are logged and yield 0 rather than an exception.
    @Override
    public int deleteFromNAS(Long recId, Long nasId) {
        if (nasId == null) return 0;

        int i = 0;
        try (Connection conn = getConnection()) {
            StringBuilder sql = new StringBuilder()
                    .append("DELETE ")
                    .append("  FROM ").append(getRecordingNasTableName())
                    .append("    WHERE ")
                    .append("      recording_fk=" + recId + " AND nas_fk = ").append(nasId).append("");
            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
                i = st.executeUpdate();
            } catch(SQLException se){
                log.error("Error in deleteFromNAS(" + recId + ", " + nasId +"), unable to execute " + sql.toString(), se);
            }
        } catch (NamingException | SQLException e) {
            log.error("Error in deleteFromNAS(" + recId + ", " + nasId + ")", e);
        }
        return i;
    }

    // Like deleteFromNAS but for several NASes in one IN list; an empty collection returns 0
    // without a query, and errors are logged and yield 0.
    @Override
    public int deleteFromNASes( Long recId, Collection<Long> nasIds) {
        if (nasIds.isEmpty()) return 0;

        int i = 0;

        StringBuilder where = new StringBuilder();

        // Ids are joined with comma and space: [3, 8] gives nas_fk IN (3, 8).
        for (Long nasId : nasIds) {
            if (where.length()>0) {
                where.append(", ");
            }
            where.append(nasId);
        }

        try (Connection conn = getConnection()) {
            StringBuilder sql = new StringBuilder()
                    .append("DELETE ")
                    .append("  FROM ").append(getRecordingNasTableName())
                    .append("    WHERE ")
                    .append("      recording_fk=" + recId + " AND nas_fk IN (")
                    .append(where).append(")");
            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
                i = st.executeUpdate();
            }catch(SQLException se){
                log.error("Error in deleteFromNASes(" + recId + ", " + nasIds +"), unable to execute " + sql.toString(), se);
            }
        } catch (NamingException | SQLException e) {
            log.error("Error in deleteFromNASes(" + recId + ", " + nasIds + ")", e);
        }

        return i;
    }

    private String sqlFindNASes() {
        return "SELECT nas_fk FROM " + getRecordingNasTableName() +
                " WHERE recording_fk=?";
    }

    // All NAS ids holding the recording, in any datacenter; no DISTINCT is applied, so a
    // duplicated NAS row appears twice.
    @Override
    public Collection<Long> findNASes(Long recId) throws DatabaseException {
        ArrayList<Long> result = new ArrayList<>();
        try(Connection conn = getConnection(); PreparedStatement st = conn.prepareStatement(sqlFindNASes())) {
            st.setLong(1, recId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getLong("nas_fk"));
                }
            }
        } catch(NamingException | SQLException e){
            throw new DatabaseException(e);
        }
        return result;
    }

    // NAS ids of the recording's copies in the given datacenter; the parameter shadows the field,
    // so any datacenter may be asked about.
    @Override public Collection<Long> findLocalNASes(Long recId, Long datacenterId) throws EJBException {
        ArrayList<Long> localNASes = new ArrayList<>();
        try (Connection conn = getConnection()) {
            StringBuilder sql = new StringBuilder()
                .append("SELECT nas_fk ")
                .append("  FROM ").append(getRecordingNasTableName())
                .append("    WHERE ")
                .append("      recording_fk=? AND datacenter_fk=?");
            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {

                int count = 0;
                st.setLong(++count, recId);
                // datacenterId is unboxed for setLong, so a null argument throws
                // NullPointerException before the query runs, and nothing here catches it.
                st.setLong(++count, datacenterId);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        localNASes.add(rs.getLong("nas_fk"));
                    }
                } catch (SQLException e) {
                    log.error(e);
                    throw new EJBException("Error while fetching NASes from " + getRecordingNasTableName()
                        + " for recordingId=" + recId, e);
                }
            } catch (SQLException e) {
                log.error(e);
                throw new EJBException("Unable to execute " + sql.toString() + " for recording_fk=" + recId + ", datacenter_fk=" + datacenterId, e);
            }
        } catch (NamingException | SQLException e) {
            log.error(e);
            throw new EJBException("Unable to fetch NASes from " + getRecordingNasTableName()
                + " for recordingId=" + recId, e);
        }

        return localNASes;
    }

    @Override public Collection<Long> findRemoteNASes(Long recId, Long datacenterId) throws EJBException {
        ArrayList<Long> remoteNASes = new ArrayList<>();
        try (Connection conn = getConnection()) {
            // A copy counts as remote when its datacenter differs from the argument or is NULL, so
            // copies without datacenter always land here and never in findLocalNASes.
            StringBuilder sql = new StringBuilder()
                .append("SELECT nas_fk ")
                .append("  FROM ").append(getRecordingNasTableName())
                .append("    WHERE ")
                .append("      recording_fk=? AND ( datacenter_fk!=? OR datacenter_fk IS NULL )");
            try (PreparedStatement st = conn.prepareStatement(sql.toString())) {

                int count = 0;
                st.setLong(++count, recId);
                st.setLong(++count, datacenterId);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        remoteNASes.add(rs.getLong("nas_fk"));
                    }
                } catch (SQLException e) {
                    log.error(e);
                    throw new EJBException("Error while fetching NASes from " + getRecordingNasTableName()
                        + " for recordingId=" + recId, e);
                }
            } catch (SQLException e) {
                log.error(e);
                throw new EJBException("Unable to execute " + sql.toString() + " for recording_fk=" + recId + ", datacenter_fk=" + datacenterId, e);
            }
        } catch (NamingException | SQLException e) {
            log.error(e);
            throw new EJBException("Unable to fetch NASes from " + getRecordingNasTableName()
                + " for recordingId=" + recId, e);
        }

        return remoteNASes;
    }

    // INSERT ... SELECT from the recording table by id: a row is added only when the recording
    // exists, otherwise nothing is inserted.
    private String sqlAddNas() {
        return "INSERT INTO " + getRecordingNasTableName() + " (recording_fk,nas_fk,datacenter_fk,queued_ts,transfer_elapsed_ms,transfered_ts) " +
            "SELECT " +
            "  id, " +
            "  ?, " +
            "  ?, " +
            "  ?, " +
            "  ?, " +
            "  ? " +
            " FROM " + getTableName() +
            " WHERE id = ?";
    }

    // Records a copy of a recording on a NAS with its datacenter and timings, returning 1 when
    // added and 0 when the recording id is unknown. Errors reach the caller unwrapped.
    @Override public int addNas(
        long recordingId,
        long nasId,
        Long datacenterId,
        long queuedTs,
        long transferElapsedMs,
        long transferedTs
    ) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlAddNas())) {

                int count = 0;
                st.setLong(++count, nasId);
                if (datacenterId == null) {
                    st.setNull(++count, Types.BIGINT);
                } else {
                    st.setLong(++count, datacenterId);
                }
                st.setLong(++count, queuedTs);
                st.setLong(++count, transferElapsedMs);
                st.setLong(++count, transferedTs);
                // recordingId is bound last because its placeholder sits in the WHERE clause after
                // the five selected values.
                st.setLong(++count, recordingId);

                return st.executeUpdate();
            }
        }
    }

    // Distinct creation slots of the given width, newest first; the width is bound as the DIV
    // operand.
    private String sqlFindIntervals() {
        return "select distinct created div ? from `" + getTableName() + "` order by 1 desc";
    }

    @Override public Collection<Long> findIntervals(long interval) throws NamingException, SQLException {
        ArrayList<Long> result = new ArrayList<>(64);
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlFindIntervals())) {

                st.setLong(1, interval);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        // Turns the slot index back into a start time: interval 3,600,000 and
                        // created 7,300,000 give index 2 and start 7,200,000.
                        result.add(rs.getLong(1) * interval);
                    }
                }
            }
        }
        return result;
    }

    // Copies into a temporary table the NAS rows of RECORDING-type recordings created in [start,
    // end], both ends included, that have no replication-queue entry, keeping recording, transfer
    // time and NAS.
    private String sqlKeepRecordingsInRegionEnabled(String tmpTableName) {
        return "create temporary table `" + tmpTableName + "` " +
                "select rn.recording_fk, rn.transfer_elapsed_ms, rn.nas_fk " +
                "  from `" + getTableName() + "` r " +
                "    inner join `" + getRecordingNasTableName() + "` rn on rn.recording_fk=r.id " +
                "  where r.created between ? and ? " +
                "    and r.recording_type=? " +
                "    and not exists ( " +
                "        select rrq.id from `" + RecordingReplicationQueueImpl.getTableName(partitionId) + "` rrq " +
                "             where rrq.recording_fk=r.id)";
    }

    // Copies of one recording whose transfer_elapsed_ms is above zero, the candidates compared
    // against the chosen NAS's region.
    private String sqlSelectOutOfRegion(String tmpTableName) {
        return "select nas_fk from `" + tmpTableName + "` where recording_fk=? and transfer_elapsed_ms > 0";
    }

    // For one recording, compares the region of nasId with that of each copy having positive
    // transfer time and queues a replication from nasId to every copy in another region. Returns
    // the entries written, 0 when no region differs.
    private long filterKeepRecordingsInRegion(Connection conn, String tmpTableName, long recordingId, long nasId, Map<Long,Long> regionByNas) throws SQLException {
        long result = 0;
        Long region0 = regionByNas.get(nasId);
        ArrayList<Long> nases = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement(sqlSelectOutOfRegion(tmpTableName))) {
            st.setLong(1, recordingId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Long nas1 = rs.getLong(1);
                    // Objects.equals treats two NASes both absent from regionByNas as the same
                    // region, so no entry is queued between them.
                    if (!Objects.equals(region0, regionByNas.get(nas1))) {
                        nases.add(nas1);
                    }
                }
            }
        }
        if (nases.isEmpty()) {
            return result;
        }

        long ts = System.currentTimeMillis();

        // The caller's connection is reused because the temporary table is visible only on the
        // connection that created it.
        try (PreparedStatement stmt = conn.prepareStatement(sqlInsertRecRepl())) {

            for (Long dstNas : nases) {
                int i = 0;
                stmt.setLong(++i, recordingId);
                stmt.setLong(++i, nasId);
                stmt.setLong(++i, dstNas);
                stmt.setLong(++i, ts);
                // next_attempt_ts, the sixth placeholder of sqlInsertRecRepl, is set to the queue
                // time, so the first attempt may run right away.
                stmt.setInt(++i, 2);
                stmt.setLong(++i, ts);
                stmt.executeUpdate();
                result++;
            }
        }

        return result;
    }

    // Indexes are added after the copy so the per-recording lookups and the zero-transfer probe in
    // the loop can use them.
    private String sqlAlterTmp(String tmpTableName) {
        return "ALTER TABLE `" + tmpTableName + "` " +
                "  add index recording_index(recording_fk, transfer_elapsed_ms), " +
                " add index transfer_elapsed_index(transfer_elapsed_ms)";
    }

    // Picks any remaining row with zero transfer time; which one is unspecified, as there is no
    // ORDER BY.
    private String sqlKeepInRegion1(String tmpTableName) {
        return "select recording_fk, nas_fk from `" + tmpTableName + "` where transfer_elapsed_ms = 0 limit 1";
    }

    // Removes every row of one recording from the temporary table, which moves the loop forward.
    private String sqlDeleteTmp(String tmpTableName) {
        return "delete from `" + tmpTableName + "` where recording_fk=?";
    }

    private String sqlDropTmp(String tmpTableName) {
        return "drop temporary table if exists `" + tmpTableName + "`";
    }

    // For recordings created in [startTs, endTs] without queued replication, snapshots their NAS
    // rows into a temporary table, then repeatedly takes a zero-transfer copy, lets
    // filterKeepRecordingsInRegion queue replications to its copies in other regions, and removes
    // that recording from the snapshot. Returns the total queue entries written.
    @Override public long keepRecordingsInRegionEnabled(long startTs, long endTs, Map<Long,Long> regionByNas) throws NamingException, SQLException {
        long result = 0;
        // nextInt(9999) yields 0 to 9998 and %04d pads it, so 42 gives the suffix _tmpkeep0042.
        String tmpTableName = getRecordingNasTableName() + "_tmpkeep" + String.format("%04d", new Random().nextInt(9999));
        // Every step uses this one connection, since the temporary table exists only on it.
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlKeepRecordingsInRegionEnabled(tmpTableName))) {
                st.setLong(1, startTs);
                st.setLong(2, endTs);
                st.setInt(3, RecordingType.RECORDING.getInteger());
                st.executeUpdate();
            }
            try (PreparedStatement st = conn.prepareStatement(sqlAlterTmp(tmpTableName))) {
                st.executeUpdate();
            }
            String sql1 = sqlKeepInRegion1(tmpTableName);
            long recordingId = 0;
            long nasId = 0;
            boolean hasMore = true;
            // Each pass deletes the chosen recording's rows, so the loop ends once no
            // zero-transfer row remains; recordings whose copies all have positive transfer time
            // are never chosen and queue nothing.
            while (hasMore) {
                try (Statement st2 = conn.createStatement()) {
                    try (ResultSet rs = st2.executeQuery(sql1)) {
                        if (rs.next()) {
                            recordingId = rs.getLong(1);
                            nasId = rs.getLong(2);
                        } else {
                            hasMore = false;
                        }
                    }
                }
                if (hasMore) {
                    result += filterKeepRecordingsInRegion(conn, tmpTableName, recordingId, nasId, regionByNas);
                    try (PreparedStatement st3 = conn.prepareStatement(sqlDeleteTmp(tmpTableName))) {
                        st3.setLong(1, recordingId);
                        st3.executeUpdate();
                    }
                }
            }
            // The temporary table is dropped on the normal path only; an exception earlier skips
            // this statement.
            try (PreparedStatement st2 = conn.prepareStatement(sqlDropTmp(tmpTableName))) {
                st2.executeUpdate();
            }
        }
        return result;
    }

    // Probes for at most one NAS row whose recording row no longer exists.
    private String sqlSelectDE33425InconsistencyTypeOne() {
        return "select rn.id from `" + getRecordingNasTableName() + "` rn " +
                "  left join `" + getTableName() + "` r on r.id=rn.recording_fk" +
                " where r.id is null limit 1";
    }

    // True when at least one orphaned NAS row exists.
    private boolean isDE33425InconsistencyTypeOne() throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlSelectDE33425InconsistencyTypeOne())) {
                try (ResultSet rs = st.executeQuery()) {
                    return rs.next();
                }
            }
        }
    }

    // Multi-table DELETE removing every NAS row whose recording is absent from the recording
    // table.
    private String sqlFixDE33425InconsistencyTypeOne() {
        return "delete from rn.* using `" + getRecordingNasTableName() + "` rn " +
                "  left join `" + getTableName() + "` r on r.id=rn.recording_fk" +
                " where r.id is null";
    }

    // Runs the orphan probe first and issues the delete only when it finds a row, each on its own
    // connection; returns the rows deleted, or 0 when the probe finds none.
    @Override public int fixDE33425InconsistencyTypeOne() throws NamingException, SQLException {
        if (isDE33425InconsistencyTypeOne()) {
            try (Connection conn = getConnection()) {
                try (PreparedStatement st = conn.prepareStatement(sqlFixDE33425InconsistencyTypeOne())) {
                    return st.executeUpdate();
                }
            }
        }
        return 0;
    }

    // Groups NAS rows by recording and NAS for recordings created in the range, keeps groups with
    // more than one row, and returns every id above the group's smallest. LIMIT bounds groups, not
    // ids, so a group of three rows yields two ids. Orphaned rows fail the created range test and
    // are left to the orphan cleanup.
    private String sqlSelectDE33425InconsistencyTypeTwo() {
        return "select rn1.id from `" + getRecordingNasTableName() + "` rn1 " +
                "  inner join ( " +
                "    select rn.recording_fk, rn.nas_fk, count(rn.id), min(rn.id) as min_rn_id "+
                "      from `" + getRecordingNasTableName() + "` rn " +
                "        left join `" + getTableName() + "` r on r.id=rn.recording_fk " +
                "      where r.created between ? and ? " +
                "      group by 1,2 " +
                "      having count(rn.id) > 1 " +
                "      limit ? " +
                "  ) aaa on rn1.recording_fk = aaa.recording_fk " +
                "     and rn1.nas_fk = aaa.nas_fk " +
                "     and rn1.id > aaa.min_rn_id;";
    }

    // Fills buffer with up to buffer.length duplicate ids and returns how many were written; the i
    // < limit test stops once the groups yield more ids than the buffer holds.
    private int selectDE33425InconsistencyTypeTwo(long startTs, long endTs, long[] buffer) throws NamingException, SQLException {
        int limit = buffer.length;
        int i = 0;
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlSelectDE33425InconsistencyTypeTwo())) {
                st.setLong(1, startTs);
                st.setLong(2, endTs);
                st.setInt(3, limit);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next() && i < limit) {
                        buffer[i++] = rs.getLong(1);
                    }
                }
            }
        }
        return i;
    }

    private String sqlDeleteDE33425InconsistencyTypeTwo() {
        return "delete from `" + getRecordingNasTableName() + "` where id = ?";
    }

    // Deletes duplicate NAS rows for recordings created in [startTs, endTs] batch by batch, up to
    // 1000 ids per batch, one DELETE per id, and returns the total removed.
    @Override public long fixDE33425InconsistencyTypeTwo(long startTs, long endTs, long deadline) throws NamingException, SQLException {
        int n = 0;
        long total = 0;
        long[] buffer = new long[FIX_DE33425_INCONSYSTENCY_TYPE_TWO_BUFFER_SIZE];
        // Deleted rows no longer count toward a group, so each round selects fewer duplicates and
        // the loop ends when a select returns none.
        while ((n = selectDE33425InconsistencyTypeTwo(startTs, endTs, buffer)) > 0) {
            try (Connection conn = getConnection()) {
                try (PreparedStatement st = conn.prepareStatement(sqlDeleteDE33425InconsistencyTypeTwo())) {
                    for (int i = 0; i < n; i++) {
                        st.setLong(1, buffer[i]);
                        total += st.executeUpdate();
                    }
                }
            }
            // The deadline is checked only after a whole batch, so the method can run past it by
            // one batch, and with no time left it still handles the first batch.
            if (System.currentTimeMillis() > deadline) {
                break;
            }
        }
        return total;
    }

    // Returns the row's upload_priority, or 0, the column default, when no recording has this id.
    @Override public int getUploadPriority(long id) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(
                    "SELECT upload_priority " +
                            " FROM `" + getTableName() + "` " +
                            " WHERE id = ?"
            )) {
                st.setLong(1, id);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            }
        }
        return 0;
    }

    // Adds offset in SQL and clamps to the tinyint range -128 to 127: priority 120 with offset 20
    // becomes 127. Returns the rows updated, 0 for an unknown id.
    @Override public int incrementUploadPriority(long id, int offset) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(
                    "UPDATE `" + getTableName() + "` " +
                        " SET upload_priority = GREATEST(-128, LEAST(127, upload_priority + ?)) " +
                        "WHERE id = ? "
            )) {
                st.setInt(1, offset);
                st.setLong(2, id);
                return st.executeUpdate();
            }
        }
    }

    // Sets an absolute priority with the same clamp, so 300 is stored as 127 and -500 as -128.
    @Override public int setUploadPriority(long id, int uploadPriority) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(
                    "UPDATE `" + getTableName() + "` " +
                        " SET upload_priority = GREATEST(-128, LEAST(127, ?)) " +
                        " WHERE id = ? "
            )) {
                st.setInt(1, uploadPriority);
                st.setLong(2, id);
                return st.executeUpdate();
            }
        }
    }
}
