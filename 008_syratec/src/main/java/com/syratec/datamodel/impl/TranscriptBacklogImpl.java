/*
 * Keeps pending remote file transfers in a database table and uses it as a shared work queue. Rows
 * are written by add/offer/update, read by get, and claimed by poll/remove. A claim reads one row
 * whose next_attempt_ts has passed, then pushes that timestamp forward with a compare-and-set
 * UPDATE, so only one concurrent poller wins a given row. peek and element read a due row without
 * claiming it. The forward shift is one static value shared by every instance.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.TranscriptBacklogValue;
import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.NoSuchElementException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Connections come from the inherited getConnection methods; each public call opens and closes its
 * own connection.
 */
public class TranscriptBacklogImpl extends CustomerTableImpl {

	private static final Logger LOG = Logger.getLogger(TranscriptBacklogImpl.class);
	
	public static final String TABLE_NAME = "multi_channel_backlog";
	/**
	 * Matches the varchar width of remote_file in createTable; trim cuts values to this length.
	 */
	public static final int MAX_REMOTE_FILE_LENGTH = 10240;
	/**
	 * Matches the varchar width of remote_url in createTable.
	 */
	public static final int MAX_REMOTE_URL_LENGTH = 250;
	/**
	 * Matches the varchar width of last_error_message in createTable.
	 */
	public static final int MAX_LAST_ERROR_MESSAGE_LENGTH = 250;
	public static final String NEXT_ATTEMPT_SHIFT_MS_PROPERTY = "com.syratec.datamodel.impl.TranscriptBacklogImpl.nextAttemptShiftMs";
	/**
	 * 150000 ms is 150 seconds, which is how long a claimed row stays invisible to pollers unless
	 * it is updated.
	 */
	public static final long NEXT_ATTEMPT_SHIFT_MS_DEFAULT = 150000L;
	
	/**
	 * Long.getLong falls back to the default when the system property is missing or is not a valid
	 * long. The value is read once, when the class loads.
	 */
	private static long nextAttemptShiftMs = Long.getLong(NEXT_ATTEMPT_SHIFT_MS_PROPERTY, NEXT_ATTEMPT_SHIFT_MS_DEFAULT);
	/**
	 * Due means next_attempt_ts strictly before the bound timestamp. With no ORDER BY, the
	 * database chooses which due row LIMIT 1 returns. The timestamp is selected as well, so poll1
	 * can use it as the expected value in its compare-and-set.
	 */
	private static final String PEEK_SQL
		= "SELECT id, next_attempt_ts FROM `" + TABLE_NAME + "` "
			+ " WHERE next_attempt_ts < ? LIMIT 1";
	/**
	 * Compare-and-set: the row changes only if next_attempt_ts still holds the value just read. If
	 * another poller claimed it first, 0 rows are affected.
	 */
	private static final String POLL_SQL
		= "UPDATE `" + TABLE_NAME + "`"
			+ " SET next_attempt_ts = ? "
			+ " WHERE id = ? and next_attempt_ts = ?";
	
	public TranscriptBacklogImpl(DBInfo dbInfo) {
		super(TABLE_NAME, dbInfo, null);
	}
	
	public static long getNextAttemptShiftMs() {
		return nextAttemptShiftMs;
	}

	/**
	 * Takes effect on the next claim made by any instance.
	 */
	public static void setNextAttemptShiftMs(long nextAttemptShiftMs) {
		TranscriptBacklogImpl.nextAttemptShiftMs = nextAttemptShiftMs;
	}
	
	/**
	 * Changes the given object in place and returns that same object; null is returned unchanged.
	 * For example, a 300-character remote URL keeps its first 250 characters. Call it before add
	 * or update so values fit their columns.
	 */
	public static TranscriptBacklogValue trim(TranscriptBacklogValue backlog) {
		if (backlog==null) return backlog;
		if (backlog.getRemoteFile()!=null &&
			backlog.getRemoteFile().length()>MAX_REMOTE_FILE_LENGTH)
			backlog.setRemoteFile(
				backlog.getRemoteFile().substring(0, MAX_REMOTE_FILE_LENGTH));
		if (backlog.getRemoteUrl()!=null &&
			backlog.getRemoteUrl().length()>MAX_REMOTE_URL_LENGTH)
			backlog.setRemoteUrl(
				backlog.getRemoteUrl().substring(0, MAX_REMOTE_URL_LENGTH));
		if (backlog.getLastErrorMessage()!=null &&
			backlog.getLastErrorMessage().length()>MAX_LAST_ERROR_MESSAGE_LENGTH)
			backlog.setLastErrorMessage(
				backlog.getLastErrorMessage().substring(0, MAX_LAST_ERROR_MESSAGE_LENGTH));
		return backlog;
	}

	/**
	 * Logs any failure and rethrows it as a CreateException that has no cause attached.
	 */
	public static void createTable(DBInfo dbInfo, boolean onlyIfNotExist)
	  throws CreateException
	  {
		try (
			Connection conn = getConnection(dbInfo);
			Statement stmt = conn.createStatement();
		) {
			createTable(stmt, onlyIfNotExist);
		} catch (Exception e) {
			LOG.error("Exception in createTable(dbInfo=" + dbInfo + ")", e);
			throw new CreateException("Could not create table");
		}
	}

	/**
	 * onlyIfNotExist adds IF NOT EXISTS, so an existing table is left alone instead of raising an
	 * error. The composite index on credentials and next_attempt_ts serves the filtered peek query
	 * that sqlPeek builds.
	 */
	public static void createTable(Statement stmt, boolean onlyIfNotExist)
	  throws SQLException
	  {

		LOG.debug("Creating table " + TABLE_NAME);
		stmt.execute(
			"CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + TABLE_NAME + "` ("
			+ "  `id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT, "
			+ "  `session_guid` varchar(45) NOT NULL,"
			+ "  `campaign_fk` bigint DEFAULT NULL,"
			+ "  `file_transfer_credentials_fk` bigint NOT NULL,"
			+ "  `media_type_fk` tinyint DEFAULT NULL,"
			+ "  `json_file` varchar(250) DEFAULT NULL,"
			+ "  `remote_file` varchar(" + MAX_REMOTE_FILE_LENGTH + "),"
			+ "  `remote_file_as_sid` varchar(250) DEFAULT NULL,"
			+ "  `flags` bigint NOT NULL DEFAULT '0',"
			+ "  `remote_file_ts` bigint NOT NULL DEFAULT '0',"
			+ "  `remote_url` varchar(" + MAX_REMOTE_URL_LENGTH + "),"
			+ "  `remote_size` bigint not null default 0,"
			+ "  `next_attempt_ts` bigint not null default 0,"
			+ "  `queued_ts` bigint not null default 0,"
			+ "  `transfer_started_ts` bigint not null default 0,"
			+ "  `transfer_finished_ts` bigint not null default 0,"
			+ "  `last_error_ts` bigint not null default 0,"
			+ "  `last_error_message` varchar(" + MAX_LAST_ERROR_MESSAGE_LENGTH + "),"
			+ "  `error_count` bigint not null default 0,"
			+ "  `deadline` bigint not null default 0,"
			+ "  `run_fk` bigint not null default 0,"
			+ "  KEY `session_guid_index` (`session_guid`),"
			+ "  KEY `next_attempt_ts_index` ( `next_attempt_ts` ),"
			+ "  KEY `credentials_next_attempt_ts_index` (`file_transfer_credentials_fk`, `next_attempt_ts`)"
			+ " ) "
		);
	}

	/**
	 * IF EXISTS makes dropping a missing table succeed silently.
	 */
	public static void removeTable(Statement stmt)
	  throws SQLException
	  {
		stmt.execute("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");
		LOG.debug("Dropped table " + TABLE_NAME);
	}

	public static void removeTable(DBInfo dbInfo)
	  throws RemoveException
	  {
		try (
			Connection conn = getConnection(dbInfo);
			Statement stmt = conn.createStatement();
		){
			removeTable(stmt);
		} catch (Exception e) {
			// initCause keeps the underlying exception, which the RemoveException constructor
			// cannot take.
			throw (RemoveException) new RemoveException("Could not drop table " + TABLE_NAME).initCause(e);
		}
	}

	/**
	 * Returns the affected row count, 0 or 1 because id is the primary key. A null argument fails
	 * at getId.
	 */
	public int delete(
		TranscriptBacklogValue backlog
	) throws SQLException, NamingException {
		String sql = "DELETE FROM `" + TABLE_NAME + "` WHERE id=?";
		int result = 0;
		try (
			Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);
		){
			ps.setLong(1, backlog.getId());
			result = ps.executeUpdate();
		}
		return result;
	}

	/**
	 * Inserts every column except flags, which keeps its default of 0.
	 */
	public long add(
		TranscriptBacklogValue backlog
	) throws SQLException, NamingException {
		if (backlog == null) {
			throw new NullPointerException();
		}
		long result = 0;

		// The id column gets 0 so the auto-increment assigns the key, which is read back below.
		String sql = "INSERT INTO `" + TABLE_NAME + "` ("
			+ " id, "
			+ " session_guid, "
			+ " campaign_fk,"
			+ " file_transfer_credentials_fk,"
			+ " media_type_fk,"
			+ " json_file,"
			+ " remote_file,"
			+ " remote_file_as_sid,"
			+ " remote_file_ts,"
			+ " remote_url, "
			+ " remote_size,"
			+ " next_attempt_ts,"
			+ " queued_ts,"
			+ " transfer_started_ts,"
			+ " transfer_finished_ts,"
			+ " last_error_ts,"
			+ " last_error_message,"
			+ " error_count,"
			+ " deadline,"
			+ " run_fk"
			+ " ) VALUES ("
			+ " 0, "
			+ " ?, "
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?, "
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?,"
			+ " ?"
			+ " )"
		;

		try (
			Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(
				sql, PreparedStatement.RETURN_GENERATED_KEYS
			);
		){
			// Bind order must follow the 19 placeholders in the column list exactly; adding a
			// column means editing both.
			int fieldNumber = 1;
			ps.setString(fieldNumber++, backlog.getSessionGuid());
			// campaign_fk is the only nullable number column, so a null value is bound as SQL NULL
			// instead of being unboxed.
			if (backlog.getCampaignId() == null) {
				ps.setNull(fieldNumber++, Types.BIGINT);
			} else {
				ps.setLong(fieldNumber++, backlog.getCampaignId());
			}
			ps.setLong(fieldNumber++, backlog.getFileTransferCredentialsId());
			ps.setInt(fieldNumber++, backlog.getMediaTypeId());
			ps.setString(fieldNumber++, backlog.getJsonFile());
			ps.setString(fieldNumber++, backlog.getRemoteFile());
			ps.setString(fieldNumber++, backlog.getRemoteFileAsSID());
			ps.setLong(fieldNumber++, backlog.getRemoteFileTs());
			ps.setString(fieldNumber++, backlog.getRemoteUrl());
			ps.setLong(fieldNumber++, backlog.getRemoteSize());
			ps.setLong(fieldNumber++, backlog.getNextAttemptTs());
			ps.setLong(fieldNumber++, backlog.getQueuedTs());
			ps.setLong(fieldNumber++, backlog.getTransferStartedTs());
			ps.setLong(fieldNumber++, backlog.getTransferFinishedTs());
			ps.setLong(fieldNumber++, backlog.getLastErrorTs());
			ps.setString(fieldNumber++, backlog.getLastErrorMessage());
			ps.setLong(fieldNumber++, backlog.getErrorCount());
			ps.setLong(fieldNumber++, backlog.getDeadline());
			ps.setLong(fieldNumber++, backlog.getRunId());
			ps.executeUpdate();
			//get id
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// If the driver returns no generated key, the result stays 0 and the id is not set
				// on the object.
				if (rs.next()) {
					result = rs.getLong(1);
					backlog.setId(result);
				}
			}
		}
		return result;
	}

	/**
	 * Turns database failures into a logged 0 return, so callers test for 0 instead of catching
	 * exceptions.
	 */
	public long offer(TranscriptBacklogValue backlog) {
		long result = 0;
		try {
			result = this.add(backlog);
		} catch (SQLException|NamingException e) {
			LOG.error("Exception in offer(" + backlog + ")", e);
			result = 0;
		}
		return result;
	}


	/**
	 * Does not claim the row. Throws NoSuchElementException when nothing is due, or when the row
	 * is deleted between the two queries.
	 */
	public TranscriptBacklogValue element()
	  throws SQLException, NamingException
	  {
		try (Connection conn = getConnection()) {
			long resultId = 0;
			try (
				PreparedStatement ps = conn.prepareStatement(PEEK_SQL);
			){
				// The cutoff is the JVM clock, so it is compared against timestamps in epoch
				// milliseconds.
				ps.setLong(1, System.currentTimeMillis());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						resultId = rs.getLong(1);
					} else {
						throw new NoSuchElementException();
					}
				}
			}
			// Reuses the same connection for the full-row read instead of opening a second one.
			TranscriptBacklogValue result = this.get(conn, resultId);
			if (result == null) {
				throw new NoSuchElementException();
			}
			return result;
		} 
	}


	public TranscriptBacklogValue get(long id)
	  throws SQLException, NamingException
	  {
		try (Connection conn = getConnection()) {
			return this.get(conn, id);
		} 
	}

	/**
	 * Returns null when no row has this id; otherwise it copies every column into a new value
	 * object.
	 */
	private TranscriptBacklogValue get(Connection conn, long id) throws SQLException {
		String sql = "SELECT "
			+ " id, "
			+ " session_guid, "
			+ " campaign_fk,"
			+ " file_transfer_credentials_fk,"
			+ " media_type_fk,"
			+ " json_file,"
			+ " remote_file,"
			+ " remote_file_as_sid,"
			+ " remote_file_ts,"
			+ " remote_url, "
			+ " remote_size,"
			+ " next_attempt_ts,"
			+ " queued_ts,"
			+ " transfer_started_ts,"
			+ " transfer_finished_ts,"
			+ " last_error_ts,"
			+ " last_error_message,"
			+ " error_count,"
			+ " deadline,"
			+ " run_fk"
			+ " FROM `" + TABLE_NAME + "` file_export_queue WHERE id = ?";

		TranscriptBacklogValue result = new TranscriptBacklogValue();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					result.setId(rs.getLong("id"));
					result.setSessionGuid(rs.getString("session_guid"));
					// getLong returns 0 for SQL NULL, so wasNull is checked to bring back the null
					// campaign.
					result.setCampaignId(rs.getLong("campaign_fk"));
					if (rs.wasNull()) result.setCampaignId(null);
					result.setFileTransferCredentialsId(
						rs.getLong("file_transfer_credentials_fk"));
					result.setMediaTypeId(rs.getInt("media_type_fk"));
					result.setJsonFile(rs.getString("json_file"));
					result.setRemoteFile(rs.getString("remote_file"));
					result.setRemoteFileAsSID(rs.getString("remote_file_as_sid"));
					result.setRemoteFileTs(rs.getLong("remote_file_ts"));
					result.setRemoteUrl(rs.getString("remote_url"));
					result.setRemoteSize(rs.getLong("remote_size"));
					result.setNextAttemptTs(rs.getLong("next_attempt_ts"));
					result.setQueuedTs(rs.getLong("queued_ts"));
					result.setTransferStartedTs(rs.getLong("transfer_started_ts"));
					result.setTransferFinishedTs(rs.getLong("transfer_finished_ts"));
					result.setLastErrorTs(rs.getLong("last_error_ts"));
					result.setLastErrorMessage(rs.getString("last_error_message"));
					result.setErrorCount(rs.getLong("error_count"));
					result.setDeadline(rs.getLong("deadline"));
					result.setRunId(rs.getLong("run_fk"));
				} else {
					return null;
				}
			}
		}
		return result;
	}


	/**
	 * A null or empty collection gives the plain PEEK_SQL. Otherwise the ids are joined into an
	 * exclusion list, for example [4, 7] becomes NOT IN (4,7). This skips rows whose credentials
	 * id is listed. The ids are concatenated into the SQL text, not bound as parameters.
	 */
	protected static String sqlPeek(
		Collection<Long> limitedDestinationIds
	) {
		StringBuilder limitSB = null;
		if (limitedDestinationIds != null) {
			for (Long ldi: limitedDestinationIds) {
				if (limitSB == null) {
					limitSB = new StringBuilder().append(ldi);
				} else {
					limitSB.append(",").append(ldi);
				}
			}
		}
		if (limitSB == null) {
			return PEEK_SQL;
		} else {
			return "SELECT id, next_attempt_ts FROM `" + TABLE_NAME + "` "
				+ " WHERE next_attempt_ts < ? "
				+ "   AND file_transfer_credentials_fk"
				+ "                      NOT IN (" + limitSB.toString() + ") "
				+ " LIMIT 1";
		}
	}

	/**
	 * Same lookup as element, but honours the exclusion list. It returns null both when nothing is
	 * due and when an error was logged.
	 */
	public TranscriptBacklogValue peek(Collection<Long> limitedDestinationIds) {
		TranscriptBacklogValue result = null;
		String sql = sqlPeek(limitedDestinationIds);
		try (Connection conn = getConnection()) {
			long resultId = 0;
			try (
				PreparedStatement ps = conn.prepareStatement(sql);
			){
				ps.setLong(1, System.currentTimeMillis());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						resultId = rs.getLong(1);
					} else {
						return null;
					}
				}
			}
			result = get(conn, resultId);
		} catch (SQLException|NamingException e) {
			LOG.error("Exception in peek()", e);
		}
		return result;
	}


	/**
	 * Because errors are logged and turned into null, a caller cannot tell an empty queue from a
	 * failure.
	 */
	public TranscriptBacklogValue poll(Collection<Long> limitedDestinationIds) {
		try {
			return this.poll1(limitedDestinationIds);
		} catch (SQLException|NamingException e) {
			LOG.error("Exception in poll()", e);
			return null;
		}
	}
	
	/**
	 * Loops read-then-claim until the compare-and-set updates a row, up to 10000 rounds. A lost
	 * race means another poller changed next_attempt_ts, so the next round searches again with a
	 * fresh clock. Returns null as soon as no due row is found.
	 */
	private TranscriptBacklogValue poll1(Collection<Long> limitedDestinationIds)
	  throws SQLException, NamingException
	  {
		String sql = sqlPeek(limitedDestinationIds);
		try (Connection conn = getConnection()) {
			int n = 0;
			int affectedRows = 0;
			long resultId = 0;
			while (affectedRows == 0 && n++ < 10000) {
				// A new timestamp each round keeps the cutoff current and sets the base for the
				// new next_attempt_ts.
				long currentTs = System.currentTimeMillis();
				long resultNextAttemptTs = 0;
				try (
					PreparedStatement ps = conn.prepareStatement(sql);
				){
					ps.setLong(1, currentTs);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							resultId = rs.getLong(1);
							resultNextAttemptTs = rs.getLong(2);
						} else {
							return null;
						}
					}
				}
				//lock item in storage
				try (
					PreparedStatement ps = conn.prepareStatement(POLL_SQL);
				) {
					// With the default shift, a claim made at 1,000,000 sets next_attempt_ts to
					// 1,150,000. The row stays out of peek results until the clock passes that
					// time.
					ps.setLong(1, currentTs + nextAttemptShiftMs);
					ps.setLong(2, resultId);
					ps.setLong(3, resultNextAttemptTs);
					affectedRows = ps.executeUpdate();
				}
			}
			// Re-reads the row, so the returned object carries the pushed-forward next_attempt_ts.
			return this.get(conn ,resultId);
		} 
	}

	/**
	 * Claims like poll, but lets database errors propagate and throws NoSuchElementException when
	 * nothing is due.
	 */
	public TranscriptBacklogValue remove(Collection<Long> limitedDestinationIds)
	  throws SQLException, NamingException
	  {
		TranscriptBacklogValue result = poll1(limitedDestinationIds);
		if (result == null) {
			throw new NoSuchElementException();
		}
		return result;
	}

	/**
	 * An id of 0 marks an object that was never inserted, so it is rejected. Every column except
	 * id and flags is overwritten from the object. Its next_attempt_ts therefore sets when the row
	 * is next due.
	 */
	public long update(TranscriptBacklogValue backlog)
	  throws SQLException, NamingException
	  {
		if (backlog == null || backlog.getId() == 0) {
			throw new NullPointerException();
		}
		long result = 0;
		String sql = "UPDATE  `" + TABLE_NAME + "` SET  session_guid = ?, "
			+ " campaign_fk = ?,"
			+ " file_transfer_credentials_fk = ?,"
			+ " media_type_fk = ?,"
			+ " json_file = ?,"
			+ " remote_file = ?,"
			+ " remote_file_as_sid = ?,"
			+ " remote_file_ts = ?,"
			+ " remote_url = ?, "
			+ " remote_size = ?,"
			+ " next_attempt_ts = ?,"
			+ " queued_ts = ?,"
			+ " transfer_started_ts = ?,"
			+ " transfer_finished_ts = ?,"
			+ " last_error_ts = ?,"
			+ " last_error_message = ?,"
			+ " error_count = ?,"
			+ " deadline = ?, "
			+ " run_fk = ? "
			+ " WHERE id=?";

		try (
			Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);
		){
			// Same bind order as add, with the id added last for the WHERE clause.
			int fieldNumber = 1;
			ps.setString(fieldNumber++, backlog.getSessionGuid());
			if (backlog.getCampaignId() == null) {
				ps.setNull(fieldNumber++, Types.BIGINT);
			} else {
				ps.setLong(fieldNumber++, backlog.getCampaignId());
			}
			ps.setLong(fieldNumber++, backlog.getFileTransferCredentialsId());
			ps.setInt(fieldNumber++, backlog.getMediaTypeId());
			ps.setString(fieldNumber++, backlog.getJsonFile());
			ps.setString(fieldNumber++, backlog.getRemoteFile());
			ps.setString(fieldNumber++, backlog.getRemoteFileAsSID());
			ps.setLong(fieldNumber++, backlog.getRemoteFileTs());
			ps.setString(fieldNumber++, backlog.getRemoteUrl());
			ps.setLong(fieldNumber++, backlog.getRemoteSize());
			
			ps.setLong(fieldNumber++, backlog.getNextAttemptTs());
			ps.setLong(fieldNumber++, backlog.getQueuedTs());
			ps.setLong(fieldNumber++, backlog.getTransferStartedTs());
			ps.setLong(fieldNumber++, backlog.getTransferFinishedTs());
			ps.setLong(fieldNumber++, backlog.getLastErrorTs());
			ps.setString(fieldNumber++, backlog.getLastErrorMessage());
			ps.setLong(fieldNumber++, backlog.getErrorCount());
			ps.setLong(fieldNumber++, backlog.getDeadline());
			ps.setLong(fieldNumber++, backlog.getRunId());
			ps.setLong(fieldNumber++, backlog.getId());
			// Returns the id only when a row matched; 0 means no row with that id was updated.
			if (ps.executeUpdate() > 0) {
				result = backlog.getId();
			}
		}
		return result;
	}

	/**
	 * Gives the inherited code this class's logger.
	 */
	@Override
	protected Logger getLogger() {
		return LOG;
	}

}
