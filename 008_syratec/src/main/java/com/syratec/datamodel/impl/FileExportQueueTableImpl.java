/*
 * Keeps a per-partition file export queue in two SQL tables: a queue table holding one row per
 * transfer entry, and a join table linking each entry to one or more recording ids. Static
 * createTable and removeTable build or drop both tables. Instance methods build their SQL from
 * table names fixed in the constructor, and most open a new connection per call. add writes the
 * queue row, reads its generated id, then writes the links; get reads a row and then its linked
 * recording ids. poll claims a due entry by pushing its next_attempt_ts forward with a conditional
 * update; peek and element only read.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Queue-style entry points differ in error handling: offer, peek and poll log SQL and naming
 * errors and return 0 or null, while add, element and remove let them propagate.
 */
public class FileExportQueueTableImpl extends CustomerTableImpl
{
	private final static Logger LOG = Logger.getLogger(FileExportQueueTableImpl.class);

    /**
     * These two parts and the partition id go through getTableName to name the queue table; the
     * join table name is instead built literally as "partition_" + id + "_" +
     * TABLE_JOIN_RECORDING.
     */
    public static final String TABLE_BASE = "partition";
	public static final String TABLE_CATEGORY = "file_export_queue";
	public static final String TABLE_JOIN_RECORDING = "recording_file_export";

	/**
	 * These limits size the varchar columns in createTable.
	 */
	public static final int MAX_REMOTE_FILE_LENGTH = 10240;
	public static final int MAX_REMOTE_URL_LENGTH = 250;
	public static final int MAX_LAST_ERROR_MESSAGE_LENGTH = 250;

	/**
	 * The shift is read once per instance from this system property when the object is built, so a
	 * property change later affects only instances created afterwards.
	 */
	public static final String NEXT_ATTEMPT_SHIFT_MS_PROPERTY = "com.syratec.datamodel.impl.FileExportQueueTableImpl.nextAttemptShiftMs";
	/**
	 * 150000 ms is 150 seconds: a claimed entry stays hidden from peekSQL for that long unless it
	 * is updated meanwhile.
	 */
	public static final long NEXT_ATTEMPT_SHIFT_MS_DEFAULT = 150000L;
	private long nextAttemptShiftMs = Long.getLong(NEXT_ATTEMPT_SHIFT_MS_PROPERTY, NEXT_ATTEMPT_SHIFT_MS_DEFAULT);

	// partition_1_recording_file_export
	private final String recordingFileExportTableName;

	/**
	 * peekSQL returns any one row whose next_attempt_ts is before the given time; with LIMIT 1 and
	 * no ORDER BY, which due row comes back is up to the database.
	 */
	private final String peekSQL;
	/**
	 * pollSQL changes next_attempt_ts only if it still holds the value read by peekSQL, so its
	 * update count tells whether this caller won the claim.
	 */
	private final String pollSQL;

	// Constructors -----------------------------------------------------------

	public FileExportQueueTableImpl(long partitionId, DBInfo dbInfo) {
		super(getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId), dbInfo, null);

		// Must match the name built in createTable and removeTable, or queries would hit a
		// different table.
		this.recordingFileExportTableName = "partition_" + partitionId + "_" + TABLE_JOIN_RECORDING;

		this.peekSQL = "SELECT id, next_attempt_ts FROM `" + getTableName() + "` WHERE next_attempt_ts < ? LIMIT 1";
		this.pollSQL = "UPDATE `" + getTableName() + "` SET next_attempt_ts = ? WHERE id = ? and next_attempt_ts = ?";
	}

	// Create / Remove --------------------------------------------------------

	/**
	 * Creates a new FileExportQueueTable table.
	 */
	public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {
		// Any failure, including a failed connection, is logged and turned into a CreateException
		// that carries no cause.
		try (final Connection conn = getConnection(dbInfo)) {
			try (final Statement stmt = conn.createStatement()) {
				createTable(partitionId, stmt, onlyIfNotExist);
			}
		}
		catch (Exception e) {
			LOG.error("Exception in createTable(partitionId=" + partitionId + ")", e);
			throw new CreateException("Could not create table");
		}
	}

	/**
	 * Creates a new FileExportQueueTable table.
	 */
	public static void createTable(long partitionId, final Statement stmt, boolean onlyIfNotExist) throws SQLException {
		String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
		LOG.debug("Creating table " + tableName);
		// next_attempt_ts is compared with System.currentTimeMillis() by peekSQL and is indexed
		// because every peek and poll filters on it.
		stmt.execute("CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") +
				"`" + tableName + "` (" +
				"  `id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT, " +
				"  `file_export_rule_fk` bigint not null default 0," +
				"  `ftp_destination_fk` bigint not null default 0," +
				"  `file_type` int not null default 0," +
				"  `remote_file` varchar(" + MAX_REMOTE_FILE_LENGTH + ")," +
				"  `remote_url` varchar(" + MAX_REMOTE_URL_LENGTH + ")," +
				"  `remote_size` bigint not null default 0," +
				// tracking
				"  `next_attempt_ts` bigint not null default 0," +
				"  `queued_ts` bigint not null default 0," +
				"  `transfer_started_ts` bigint not null default 0," +
				"  `transfer_finished_ts` bigint not null default 0," +
				"  `last_error_ts` bigint not null default 0," +
				"  `last_error_message` varchar(" + MAX_LAST_ERROR_MESSAGE_LENGTH + ")," +
				"  `error_count` bigint not null default 0," +
				"  `deadline` bigint not null default 0," +
				"  `run_fk` bigint not null default 0," +
				"  KEY `next_attempt_ts_index` ( `next_attempt_ts` )" +
				" ) ");

		// The join table has no primary key, so the same entry and recording pair can be stored
		// more than once; its two indexes serve lookups by recording and by queue entry.
		tableName = "partition_" + partitionId + "_" + TABLE_JOIN_RECORDING;
		LOG.debug("Creating table " + tableName);
		stmt.execute("CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") +
				"`" + tableName + "` (" +
				"  `file_export_queue_fk` bigint not null default 0," +
				"  `recording_fk` bigint not null default 0," +
				"  KEY `file_export_queue_fk_index` ( `file_export_queue_fk` )," +
				"  KEY `recording_fk_index` ( `recording_fk` ) " +
				") ");
	}

	/**
	 * Deletes (drops) a FileExportQueueTable table.
	 */
	public static void removeTable(long partitionId, final Statement stmt) throws SQLException {
		// The join table is dropped before the queue table; IF EXISTS means a missing table is not
		// an error.
		String tableName = "partition_" + partitionId + "_" + TABLE_JOIN_RECORDING;
		stmt.execute("DROP TABLE IF EXISTS `" + tableName + "`");
		LOG.debug("Dropped table " + tableName);

		tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
		stmt.execute("DROP TABLE IF EXISTS `" + tableName + "`");
		LOG.debug("Dropped table " + tableName);
	}

	/**
	 * Deletes (drops) a FileExportQueueTable table.
	 */
	public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
		try (final Connection conn = getConnection(dbInfo)) {
			try (final Statement stmt = conn.createStatement()) {
				removeTable(partitionId, stmt);
			}
		} catch (Exception e) {
			// initCause returns Throwable, hence the cast; the original exception stays attached
			// as the cause.
			throw (RemoveException) new RemoveException("Could not drop table " +
					getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId)).initCause(e);
		}
	}

	// Queue Implementation ---------------------------------------------------

	public boolean contains(long recordingId) throws SQLException, NamingException {

		// True as soon as any join row names the recording, whatever the state of its queue entry.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT recording_fk ");
		sql.append(" FROM `").append(recordingFileExportTableName).append("` recording_file_export ");
		sql.append("  WHERE recording_file_export.recording_fk=? ");
		sql.append("  LIMIT 1");

		LOG.debug(sql.toString());
		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				st.setLong(1, recordingId);
				try (ResultSet rs = st.executeQuery()) {
					return rs.next();
				}
			}
		}
	}

	/**
	 * Although written as a LEFT JOIN, the WHERE test on transfer_finished_ts is never true for a
	 * missing queue row, so only links to existing unfinished entries count; a null recordingId
	 * fails on unboxing at setLong.
	 */
	public boolean pending(Long recordingId) throws SQLException, NamingException {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT recording_fk ");
		sql.append(" FROM `").append(recordingFileExportTableName).append("` recording_file_export ");
		sql.append("    LEFT JOIN `").append(getTableName()).append("` file_export_queue ");
		sql.append("      ON recording_file_export.file_export_queue_fk=file_export_queue.id ");
		sql.append(" WHERE recording_file_export.recording_fk=? AND file_export_queue.transfer_finished_ts <= 0 ");
		sql.append("  LIMIT 1");

		LOG.debug(sql.toString());
		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				st.setLong(1, recordingId);
				try (ResultSet rs = st.executeQuery()) {
					return rs.next();
				}
			}
		}
	}

	/**
	 * Multi-table DELETE with USING removes every join row of the recording together with the
	 * queue rows they point to; the returned count adds both tables. An entry linked to other
	 * recordings is removed too, while their join rows stay.
	 */
	public int cleanup(long recordingId) throws SQLException, NamingException {

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append("recording_file_export, ");
		sql.append("file_export_queue ");
		sql.append("  USING `").append(recordingFileExportTableName).append("` recording_file_export ");
		sql.append("    LEFT JOIN `").append(getTableName()).append("` file_export_queue ");
		sql.append(" ON recording_file_export.file_export_queue_fk=file_export_queue.id ");
		sql.append(" WHERE recording_file_export.recording_fk=?");

		LOG.debug(sql.toString());
		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				st.setLong(1, recordingId);
				return st.executeUpdate();
			}
		}
	}

	/**
	 * Driven from the queue table with a LEFT JOIN, so an entry with no links is still removed;
	 * for an entry linked to three recordings the returned count is 4.
	 */
	public int delete(FileExportQueueValue v) throws SQLException, NamingException {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append("recording_file_export, ");
		sql.append("file_export_queue ");
		sql.append("  USING `").append(getTableName()).append("` file_export_queue ");
		sql.append("    LEFT JOIN `").append(recordingFileExportTableName).append("` recording_file_export ");
		sql.append(" ON recording_file_export.file_export_queue_fk=file_export_queue.id ");
		sql.append("  WHERE file_export_queue.id=?");

		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				st.setLong(1, v.getId());
				return st.executeUpdate();
			}
		}
	}

	public long add(FileExportQueueValue v) throws SQLException, NamingException {
		// Rejecting a null or empty recording list means every entry written here gets at least
		// one link.
		if (v == null || v.getRecordingIds() == null || v.getRecordingIds().isEmpty()) throw new NullPointerException();

		// Stays 0 if the driver returns no generated key, and the join rows below would then be
		// written with queue fk 0.
		long id = 0;

		StringBuilder sql = new StringBuilder();
		// Inserting 0 into the AUTO_INCREMENT id lets the database assign the next id, which is
		// read back through getGeneratedKeys.
		sql.append("INSERT INTO `").append(getTableName()).append("` ")
				.append("( ")
				.append("id, ")
				.append(" file_export_rule_fk, ")
				.append(" ftp_destination_fk, ")
				.append("file_type, ")
				.append("remote_file, ")
				.append("remote_url, ")
				.append(" remote_size, ")
				.append("next_attempt_ts, ")
				.append("queued_ts, ")
				.append("transfer_started_ts, ")
				.append("transfer_finished_ts, ")
				.append("last_error_ts, ")
				.append("last_error_message, ")
				.append("error_count, ")
				.append("deadline, ")
				.append("run_fk ")
				.append(") ")
				.append("VALUES ")
				.append("( ")
				.append("0, ") // id
				.append(" ?, ")
				.append(" ?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append(" ?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("?, ")
				.append("? ")
				.append(")");

		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
				// The fifteen bindings must follow the column order of the INSERT list above.
				int i = 1;
				st.setLong(i++, v.getFileExportRuleId());
				st.setLong(i++, v.getFtpDestinationId());
				st.setInt(i++, v.getFileType());
				st.setString(i++, v.getRemoteFile());
				st.setString(i++, v.getRemoteUrl());
				st.setLong(i++, v.getRemoteSize());
				st.setLong(i++, v.getNextAttemptTs());
				st.setLong(i++, v.getQueuedTs());
				st.setLong(i++, v.getTransferStartedTs());
				st.setLong(i++, v.getTransferFinishedTs());
				st.setLong(i++, v.getLastErrorTs());
				st.setString(i++, v.getLastErrorMessage());
				st.setLong(i++, v.getErrorCount());
				st.setLong(i++, v.getDeadline());
				st.setLong(i++, v.getRunId());
				st.executeUpdate();
				try (ResultSet rs = st.getGeneratedKeys()) {
					if (rs.next()) {
						id = rs.getLong(1);
						// The new id is written back into the caller's value.
						v.setId(id);
					}
				}
			}

			// Runs on the same connection after the queue row exists, one execute per recording
			// id; a recording listed twice yields two identical join rows.
			sql = new StringBuilder();
			sql.append("INSERT INTO `").append(recordingFileExportTableName).append("` ")
					.append(" (file_export_queue_fk, recording_fk) ")
					.append("VALUES (?, ?)");

			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				for (Long recordingId : v.getRecordingIds()) {
					st.setLong(1, id);
					st.setLong(2, recordingId);
					st.execute();
				}
			}
		}
		return id;
	}

	/**
	 * Only SQL and naming errors become a logged 0; the NullPointerException from add for bad
	 * input still reaches the caller.
	 */
	public long offer(FileExportQueueValue v) {
		try {
			return add(v);
		} catch (SQLException | NamingException e) {
			LOG.error("Exception in offer(" + v + ")", e);
		}
		return 0;
	}

	/**
	 * Same lookup as peek, but with nothing due, or with the row deleted between the two queries,
	 * it throws NoSuchElementException instead of returning null.
	 */
	public FileExportQueueValue element() throws SQLException, NamingException {
		try (final Connection conn = getConnection()) {
			long id = 0;
			try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
				st.setLong(1, System.currentTimeMillis());
				try (ResultSet rs = st.executeQuery()) {
					if (rs.next()) {
						id =rs.getLong(1);
					}
					else {
						throw new NoSuchElementException();
					}
				}
			}
			// Reuses the open connection so the row and its links are read without a second
			// connection.
			FileExportQueueValue v = get(conn, id);
			if (v == null) throw new NoSuchElementException();
			return v;
		}
	}

	/**
	 * Returns null when no queue row has this id.
	 */
	public FileExportQueueValue get(long id) throws SQLException, NamingException {
		try (Connection conn = getConnection()) {
			return get(conn, id);
		}
	}

	/**
	 * The recording ids come from a second query on the join table, in whatever order the database
	 * returns them.
	 */
	private FileExportQueueValue get(Connection conn, long id) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(" id, ");
		sql.append(" file_export_rule_fk, ");
		sql.append(" ftp_destination_fk, ");
		sql.append("file_type, ");
		sql.append("remote_file, ");
		sql.append("remote_url, ");
		sql.append(" remote_size, ");
		sql.append("next_attempt_ts, ");
		sql.append("queued_ts, ");
		sql.append("transfer_started_ts, ");
		sql.append("transfer_finished_ts, ");
		sql.append("last_error_ts, ");
		sql.append("last_error_message, ");
		sql.append("error_count, ");
		sql.append("deadline, ");
		sql.append("run_fk ");
		sql.append("FROM `").append(getTableName()).append("` file_export_queue ");
		sql.append("WHERE id = ?");

		FileExportQueueValue v = new FileExportQueueValue();
		try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
			st.setLong(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next()) {
					v.setId(rs.getLong("id"));
					v.setFileExportRuleId(rs.getLong("file_export_rule_fk"));
					v.setFtpDestinationId(rs.getLong("ftp_destination_fk"));
					v.setFileType(rs.getInt("file_type"));
					v.setRemoteFile(rs.getString("remote_file"));
					v.setRemoteUrl(rs.getString("remote_url"));
					v.setRemoteSize(rs.getLong("remote_size"));
					v.setNextAttemptTs(rs.getLong("next_attempt_ts"));
					v.setQueuedTs(rs.getLong("queued_ts"));
					v.setTransferStartedTs(rs.getLong("transfer_started_ts"));
					v.setTransferFinishedTs(rs.getLong("transfer_finished_ts"));
					v.setLastErrorTs(rs.getLong("last_error_ts"));
					v.setLastErrorMessage(rs.getString("last_error_message"));
					v.setErrorCount(rs.getLong("error_count"));
					v.setDeadline(rs.getLong("deadline"));
					v.setRunId(rs.getLong("run_fk"));
				}
				else {
					return null;
				}
			}
		}

		sql = new StringBuilder();
		sql.append("SELECT recording_fk FROM `" + getRecordingFileExportTableName() + "` WHERE file_export_queue_fk=?");
		ArrayList<Long> recordingIds = new ArrayList<>();
		try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
			st.setLong(1, id);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					recordingIds.add(rs.getLong(1));
				}
			}
		}

		v.setRecordingIds(recordingIds);
		return v;
	}

	/**
	 * Reads without claiming, so repeated calls can return the same entry; null means nothing due
	 * or a logged error.
	 */
	public FileExportQueueValue peek() {
		try (final Connection conn = getConnection()) {
			long id = 0;
			try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
				st.setLong(1, System.currentTimeMillis());
				try (ResultSet rs = st.executeQuery()) {
					if (rs.next()) {
						id =rs.getLong(1);
					}
					else {
						return null;
					}
				}
			}
			return get(conn, id);
		} catch (SQLException | NamingException e) {
			LOG.error("Exception in peek()", e);
		}
		return null;
	}

	public FileExportQueueValue poll() {
		try {
			return poll1();
		} catch (SQLException | NamingException e) {
			LOG.error("Exception in poll()", e);
		}
		return null;
	}

	/**
	 * Each round reads the current time, finds one due entry and tries to claim it with pollSQL. n
	 * == 0 means another poller moved that entry first, so the loop retries with a fresh time.
	 * Example: two pollers both read id 7 with next_attempt_ts 500; the first sets it to its ts +
	 * 150000 and gets n = 1, the second matches no row, gets n = 0 and looks again, returning null
	 * once nothing is due.
	 */
	private FileExportQueueValue poll1() throws SQLException, NamingException {
		try (final Connection conn = getConnection()) {
			int i = 0;
			int n = 0;
			long id = 0;
			// At most 10000 rounds; if all of them lose the race the loop ends and the last id
			// read is still looked up.
			while (n == 0 && i++ < 10000) {
				long ts = System.currentTimeMillis();
				long nextAttemptTs;
				try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
					st.setLong(1, ts);
					try (ResultSet rs = st.executeQuery()) {
						if (rs.next()) {
							id = rs.getLong(1);
							nextAttemptTs = rs.getLong(2);
						}
						else {
							return null;
						}
					}
				}
				// claim the entry only if no one else has shifted its next attempt meanwhile
				try (PreparedStatement st1 = conn.prepareStatement(pollSQL)) {
					// The new time is the poll time plus the shift, not the old next_attempt_ts
					// plus the shift; at ts 1000000 with the default it becomes 1150000.
					st1.setLong(1, ts + nextAttemptShiftMs);
					st1.setLong(2, id);
					st1.setLong(3, nextAttemptTs);
					n = st1.executeUpdate();
				}
			}
			// Read after the update, so the returned value already carries the new
			// next_attempt_ts.
			return get(conn, id);
		}
	}

	/**
	 * Claims exactly as poll does, but errors propagate and an empty queue raises
	 * NoSuchElementException.
	 */
	public FileExportQueueValue remove() throws SQLException, NamingException {
		FileExportQueueValue v = poll1();
		if (v == null) throw new NoSuchElementException();
		return v;
	}

	public long update(FileExportQueueValue v) throws SQLException, NamingException {
		// An id of 0 is refused because the WHERE clause needs the row's real id.
		if (v == null
				|| v.getId() == 0) throw new NullPointerException();
		// All stored columns except id are overwritten from v; the join table is not touched, so a
		// changed recording list in v is not saved.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(" `").append(getTableName()).append("`");
		sql.append(" SET ");
		sql.append(" file_export_rule_fk = ?, ");
		sql.append(" ftp_destination_fk = ?,");
		sql.append(" file_type = ?,");
		sql.append(" remote_file = ?,");
		sql.append(" remote_url = ?, ");
		sql.append(" remote_size = ?,");
		sql.append(" next_attempt_ts = ?,");
		sql.append(" queued_ts = ?,");
		sql.append(" transfer_started_ts = ?,");
		sql.append(" transfer_finished_ts = ?,");
		sql.append(" last_error_ts = ?,");
		sql.append(" last_error_message = ?,");
		sql.append(" error_count = ?,");
		sql.append(" deadline = ?, ");
		sql.append(" run_fk = ? ");
		sql.append(" WHERE id=?");

		try (Connection conn = getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
				int i = 1;
				st.setLong(i++, v.getFileExportRuleId());
				st.setLong(i++, v.getFtpDestinationId());
				st.setInt(i++, v.getFileType());
				st.setString(i++, v.getRemoteFile());
				st.setString(i++, v.getRemoteUrl());
				st.setLong(i++, v.getRemoteSize());
				st.setLong(i++, v.getNextAttemptTs());
				st.setLong(i++, v.getQueuedTs());
				st.setLong(i++, v.getTransferStartedTs());
				st.setLong(i++, v.getTransferFinishedTs());
				st.setLong(i++, v.getLastErrorTs());
				st.setString(i++, v.getLastErrorMessage());
				st.setLong(i++, v.getErrorCount());
				st.setLong(i++, v.getDeadline());
				st.setLong(i++, v.getRunId());
				st.setLong(i++, v.getId());

				// Returns 0 when no row matched the id, otherwise the entry's id.
				if (st.executeUpdate() <= 0) return 0;
			}
		}
		return v.getId();
	}

	// Other ----------------------------------------------------------------

	@Override
	protected Logger getLogger() {
		return LOG;
	}

	// Getters / Setters ----------------------------------------------------

	public long getNextAttemptShiftMs() {
		return nextAttemptShiftMs;
	}

	/**
	 * Affects later polls on this instance only; the default comes from the system property.
	 */
	public void setNextAttemptShiftMs(long nextAttemptShiftMs) {
		this.nextAttemptShiftMs = nextAttemptShiftMs;
	}

	/**
	 * Used by get to read an entry's recording ids.
	 */
	public String getRecordingFileExportTableName() {
		return recordingFileExportTableName;
	}
}
