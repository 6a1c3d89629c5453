/*
 * Stores and queries rows that record, for one partition, which files are on which NAS, in a table
 * whose name is built from the partition id. Static methods create and drop that table, either on
 * a connection obtained from a DBInfo or on a caller's Statement. Instance methods open a
 * connection per call and close it through try-with-resources before returning. Every read builds
 * its SQL with sqlSelect, which aliases the table as file_nas, and maps each row with read into a
 * new FileNasValue. checkNas and findAbandoned also join a table named prompt, so that table must
 * be reachable on the same connection.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileNasTableImpl extends CustomerTableImpl {

	private static final Logger LOG = Logger.getLogger(FileNasTableImpl.class);

	public static final String TABLE_BASE = "partition";
	public static final String TABLE_CATEGORY = "file_nas";

	public FileNasTableImpl(long partitionId, DBInfo dbInfo) {
		// The name comes from the inherited getTableName with the same base, category and
		// partition id that the static create and drop methods pass, so all of them address the
		// same table.
		super(getTableName(TABLE_BASE, TABLE_CATEGORY, Long.valueOf(partitionId)), dbInfo, null);
	}

	@Override
	protected Logger getLogger() {
		return LOG;
	}

	/** Creates the table, optionally only if it does not exist yet
	* @throws CreateException */
	public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {

		try {
			// The connection and statement are closed even when the DDL fails.
			try(Connection conn = getConnection(dbInfo)) {
				try(Statement stmt = conn.createStatement()) {
					createTable(partitionId, stmt, onlyIfNotExist);
				}
			}
		} catch (Exception ex) {
			// Any failure is logged with its stack trace and replaced by a CreateException that
			// carries no cause, so the log is the only record of the original error.
			LOG.error("Exception in createTable(partitionId=" + partitionId + ")", ex);
			throw new CreateException("Could not create table");
		}

	}

	public static void createTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException {
		String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, Long.valueOf(partitionId));
		LOG.debug("Creating table " + tableName);
		// With onlyIfNotExist false this fails with an SQLException if the table already exists.
		// size is the only nullable column, but insert and update always bind a long to it.
		stmt.execute(
			"CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + tableName
			+ "` ("
			+"  `id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT, "
			+"  `filename` varchar(255) NOT NULL,"
			+"  `nas_fk` bigint(20) NOT NULL DEFAULT '0',"
			+"  `queued_ts` bigint NOT NULL DEFAULT '0',"
			+"  `size` bigint,"
			+"  `transfer_elapsed_ms` bigint NOT NULL DEFAULT '0',"
			+"  `transfered_ts` bigint NOT NULL DEFAULT '0',"
			+"  `type` int NOT NULL DEFAULT '0',"
			+"  KEY `filename_nas_index` (`filename`, `nas_fk`),"
			+"  KEY `nas_queued_index` (`nas_fk`, `queued_ts`)"
			+" ) "
		);

	}

	/** Remove table if exists
	 * @throws SQLException */
	public static void removeTable(long partitionId, Statement stmt) throws SQLException {
		String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, Long.valueOf(partitionId));
		// IF EXISTS makes this a no-op when the table is absent.
		stmt.execute("DROP TABLE IF EXISTS `" + tableName + "`");
		LOG.debug("Dropped table " + tableName);
	}

	/** Remove table if exists
	 * @throws RemoveException */
	public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
		try {
			try(Connection conn = getConnection(dbInfo)) {
				try(Statement stmt = conn.createStatement()) {
					removeTable(partitionId, stmt);
				}
			}
		} catch (Exception ex) {
			// The EJB exception has no cause constructor, so the cause is attached with initCause,
			// whose Throwable return type forces the cast.
			throw (RemoveException) new RemoveException(
					"Could not drop table " + getTableName(TABLE_BASE, TABLE_CATEGORY, Long.valueOf(partitionId))
					).initCause(ex);
		}

	}

	/**
	 * where is appended verbatim after a space, so it must be a complete clause such as "WHERE
	 * id=?".
	 */
	private String sqlDelete(String where) {
		return "DELETE FROM `" + getTableName() + "` " + where;
	}


	/**
	 * Deletes entity
	 * @result 1 row is deleted, 0 row was not found
	 */
	public int delete(long id) throws SQLException, NamingException {

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlDelete("WHERE id=?"))) {
				st.setLong(1, id);
				// id is the primary key, so the count is 0 or 1.
				return st.executeUpdate();

			}
		}
	}


	/**
	 * Deletes entity
	 * @result 1 row is deleted, 0 row was not found
	 */
	public int delete(FileNasValue v) throws SQLException, NamingException {
		// v must not be null; only its id is used.
		return delete(v.getId());
	}

	/**
	 * Deletes entities with the given filename
	 * @result number of deleted rows
	 */
	public int deleteByFilename(String filename) throws SQLException, NamingException {

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlDelete("WHERE filename = ?"))) {
				st.setString(1, filename);
				// Removes matching rows for every NAS, not just one.
				return st.executeUpdate();

			}
		}
	}

	/**
	 * Deletes entities with the given filename on the given NAS
	 * @result number of deleted rows
	 */
	public int deleteByFilenameAndNas(String filename, Long nasId) throws SQLException, NamingException {

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlDelete("WHERE filename = ? and nas_fk = ?"))) {
				st.setString(1, filename);
				// nasId is unboxed here, so a null value throws NullPointerException before any
				// SQL runs.
				st.setLong(2, nasId);
				return st.executeUpdate();

			}
		}
	}

	/**
	 * Returns an empty list, never null, when nothing matches.
	 */
	public Collection<FileNasValue> findByFilename(String filename) throws SQLException, NamingException {
		ArrayList<FileNasValue> result = new ArrayList<FileNasValue>();

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlSelect(" WHERE filename = ?"))) {
				st.setString(1, filename);

				try(ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						result.add(read(rs, new FileNasValue()));
					}
				}
			}
		}

		return result;
	}

	public Collection<FileNasValue> findByFilenameAndNas(String filename, Long nasId) throws SQLException, NamingException {
		ArrayList<FileNasValue> result = new ArrayList<FileNasValue>();

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlSelect(" WHERE filename = ? and nas_fk = ?"))) {
				st.setString(1, filename);
				// Unboxing nasId throws NullPointerException when it is null.
				st.setLong(2, nasId);

				try(ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						result.add(read(rs, new FileNasValue()));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Gets entity
	 * @result null, if not found
	 */
	public FileNasValue get(long id) throws SQLException, NamingException {

		try(Connection conn = getConnection()){

			// Shares this connection with the private get, which closes only its statement and
			// result set.
			return get(conn, id);
		}

	}

	/**
	 * where follows the alias directly, so it must begin with a space and may start with a JOIN,
	 * as findAbandoned does.
	 */
	private String sqlSelect(String where) {
		return "SELECT "
		+" file_nas.id, "
		+" file_nas.filename, "
		+" file_nas.nas_fk,"
		+" file_nas.queued_ts,"
		+" file_nas.size,"
		+" file_nas.transfer_elapsed_ms, "
		+" file_nas.transfered_ts,"
		+" file_nas.type"
		+" FROM `" + getTableName() + "` file_nas "
			+ where;
	}

	/**
	 * Columns are read by label; a NULL size comes back from getLong as 0.
	 */
	private FileNasValue read(ResultSet rs, FileNasValue v) throws SQLException {
		v.setId(rs.getLong("id"));
		v.setFilename(rs.getString("filename"));
		v.setNasId(rs.getLong("nas_fk"));
		v.setQueuedTs(rs.getLong("queued_ts"));
		v.setSize(rs.getLong("size"));
		v.setTransferElapsedMs(rs.getLong("transfer_elapsed_ms"));
		v.setTransferedTs(rs.getLong("transfered_ts"));
		v.setType(rs.getInt("type"));

		return v;
	}

	/**
	 * Gets entity
	 * @result null, if not found
	 */
	private FileNasValue get(Connection conn, long id) throws SQLException {
		try(PreparedStatement st = conn.prepareStatement(sqlSelect(" WHERE id = ?"))) {
			st.setLong(1, id);

			try(ResultSet rs = st.executeQuery()) {
				// id is the primary key, so at most one row can match.
				if (rs.next()) {
					FileNasValue v = read(rs, new FileNasValue());

					return v;
				}
				return null;
			}

		}
	}

	/**
	 * id is left out so AUTO_INCREMENT assigns it; the placeholder order here must match the
	 * binding order in insert.
	 */
	private String sqlInsert() {
		String sql = "INSERT INTO `" + getTableName() + "` ("
		+"  filename, "
		+" nas_fk,"
		+" queued_ts,"
		+" size,"
		+" transfer_elapsed_ms, "
		+" transfered_ts,"
		+" type "
		+" ) VALUES ( /* filename */ ? "
		+", "
		+" /* nas_fk */ ?"
		+","
		+" /* queued_ts */ ?"
		+","
		+" /* size */ ?"
		+","
		+" /* transfer_elapsed_ms */ ?"
		+", "
		+" /* transfered_ts */ ?"
		+","
		+" /* type */ ?"
		+")";
		return sql;
	}

	/**
	 * Inserts new entity
	 * @result id of created entity
	 */
	public long insert(FileNasValue v) throws SQLException, NamingException {
		// Stays 0, and v keeps its old id, if the driver returns no generated key.
		long id = 0;

		try(Connection conn = getConnection()){
			try(PreparedStatement st = conn.prepareStatement(sqlInsert(), Statement.RETURN_GENERATED_KEYS)) {
				// The pre-increment gives 1-based parameter indexes 1 to 7, in the column order of
				// sqlInsert.
				int i=0;

				st.setString(++i, v.getFilename());
				st.setLong(++i, v.getNasId());
				st.setLong(++i, v.getQueuedTs());
				st.setLong(++i, v.getSize());
				st.setLong(++i, v.getTransferElapsedMs());
				st.setLong(++i, v.getTransferedTs());
				st.setInt(++i, v.getType());

				st.executeUpdate();
				try (ResultSet rs = st.getGeneratedKeys()) {
					if (rs.next()) {
						id = rs.getLong(1);
						// v's id is overwritten with the generated key.
						v.setId(id); // update local copy
					}
				}

			}
		}

		return id;
	}

	private String sqlUpdate() {
		return "UPDATE `" + getTableName() + "` SET "
		+" filename = ?, "
		+" nas_fk = ?,"
		+" queued_ts = ?,"
		+" size = ?,"
		+" transfer_elapsed_ms = ?, "
		+" transfered_ts = ?,"
		+" type = ? WHERE id = ?";
	}

	/**
	 * Updates entity
	 * @result 1 row is updated, 0 row was not found
	 */
	public int update(FileNasValue v) throws SQLException, NamingException {
	try(Connection conn = getConnection()){
			try(PreparedStatement st = conn.prepareStatement(sqlUpdate())) {
				// Binds the seven columns in sqlUpdate order, then id as parameter 8 for the WHERE
				// clause.
				int i=0;

				st.setString(++i, v.getFilename());
				st.setLong(++i, v.getNasId());
				st.setLong(++i, v.getQueuedTs());
				st.setLong(++i, v.getSize());
				st.setLong(++i, v.getTransferElapsedMs());
				st.setLong(++i, v.getTransferedTs());
				st.setInt(++i, v.getType());
				st.setLong(++i, v.getId());

				return st.executeUpdate();

			}
		}
	}

	/**
	 * Selects one entry per filename of the given types that is not yet on the given NAS,
	 * skipping system prompts
	 */
	private String sqlCheckNas(int[] types) {
		// The types are written into the SQL text as decimal ints, e.g. {1, 3} gives "1, 3"; only
		// the NAS id is a bound parameter.
		StringBuilder strTypes = new StringBuilder();

		for(int i=0; i<types.length; i++) {
			if (i>0) {
				strTypes.append(", ");
			}
			strTypes.append(types[i]);
		}

		// fn2 finds a row with the same filename on the target NAS; requiring fn2.id is null keeps
		// only filenames absent from it. The prompt join matches only PROMPT-type rows whose
		// prompt has a negative id, and those are dropped. Grouping by filename with min(id)
		// yields one row per filename. Example: a.wav has id 5 on NAS 1 and id 9 on NAS 2;
		// checking NAS 3 returns row 5, while checking NAS 2 returns nothing for a.wav.
		return sqlSelect(" WHERE id in ("
				+ "   select min(fn1.id) "
				+ "    from `" + getTableName() + "` fn1 "
				+ "      left join `" + getTableName() + "` fn2 "
				+ "        on fn2.filename=fn1.filename and fn2.nas_fk=? "
				+ "      left join prompt on fn1.type=" + ReplicableFileType.PROMPT.ordinal()
				+ "        and prompt.filename=fn1.filename and prompt.id < 0 "
				+ "    where fn1.type in (" + strTypes + ") and fn2.id is null "
				+ " and prompt.id is null /* exclude system */ "
				+ "    group by fn1.filename "
				+ ")");
	}

	public Collection<FileNasValue> checkNas(Long nasId, int[] types) throws SQLException, NamingException {

		ArrayList<FileNasValue> result = new ArrayList<FileNasValue>();
		// Null or empty types return an empty list without touching the database, which also
		// avoids building an empty IN list.
		if (types == null || types.length == 0) {
			return result;
		}

		try(Connection conn = getConnection()) {
			try(PreparedStatement st = conn.prepareStatement(sqlCheckNas(types))) {
				// Parameter 1 is the only placeholder, fn2.nas_fk; a null nasId throws
				// NullPointerException here.
				st.setLong(1, nasId);

				try(ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						result.add(read(rs, new FileNasValue()));
					}
				}
			}
		}

		return result;
	}

	/*
	* Find prompt-type files that no longer have a matching prompt
	*/
	public Collection<FileNasValue> findAbandoned(long startId, int limit) throws SQLException, NamingException {

		ArrayList<FileNasValue> result = new ArrayList<FileNasValue>();
		try(Connection conn = getConnection()) {
			// Rows are ordered by id and start after startId, so paging is done by passing the
			// last id of one page as the next startId, e.g. 0 with limit 100, then the highest id
			// returned.
			try(PreparedStatement st = conn.prepareStatement(sqlSelect(
				" LEFT JOIN prompt ON prompt.filename=file_nas.filename"
				+ "   WHERE file_nas.type=? AND prompt.filename is null AND file_nas.id > ? ORDER BY file_nas.id LIMIT ?"
			))) {
				// The type column holds the enum ordinal, so reordering the ReplicableFileType
				// constants changes which stored rows match.
				st.setInt(1, ReplicableFileType.PROMPT.ordinal());
				st.setLong(2, startId);
				st.setInt(3, limit);

				try(ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						result.add(read(rs, new FileNasValue()));
					}
				}
			}
		}

		return result;
	}
}
