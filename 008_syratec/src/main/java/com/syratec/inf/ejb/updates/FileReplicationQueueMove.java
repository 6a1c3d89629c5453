/*
 * Copies the current domain's rows of file_replication_queue from the main database into a table
 * of the same name on the separate data source, then deletes them from the main database. The
 * target table is created first if it is missing. Rows are read through the inherited mainStmt and
 * written as multi-row INSERT statements on a connection from FTSQLQueriesBDC, flushed whenever
 * the buffer nears a configurable length. The main-database DELETE runs only after every INSERT
 * has executed, so a failure part-way leaves the source rows in place.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.fileTransfer.database.FTSQLQueriesBDC;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class FileReplicationQueueMove extends LocalDomainUpdater {

	/**
	 * Same schema as FileReplicationQueueUpdater; IF NOT EXISTS keeps an existing target table and
	 * its rows when this runs again.
	 */
	static final String fileReplicationQueueCreateQuery = "CREATE TABLE IF NOT EXISTS file_replication_queue ("
			+ "`id` bigint PRIMARY KEY auto_increment,"
			+ "`operation_type` smallint NOT NULL,"
			+ "`domain_fk` bigint NOT NULL,"
			+ "`primary_nas_fk` bigint NOT NULL,"
			+ "`backup_nas_fk` bigint NOT NULL,"
			+ "`path` varchar(250) NOT NULL,"
			+ "`priority` smallint NOT NULL,"
			+ "`queued_time` bigint NOT NULL,"
			+ "`status` tinyint(4) NOT NULL DEFAULT '0',"
			+ "`file_type` tinyint(4) NOT NULL DEFAULT '0',"
			+ "`replication_id` bigint(20) DEFAULT NULL,"
			+ "KEY `domain_fk` (`domain_fk`,`file_type`),"
			+ "KEY `backup_nas_fk2` (`backup_nas_fk`,`primary_nas_fk`, `domain_fk`),"
			+ "KEY `nases_and_repl` (`backup_nas_fk`,`primary_nas_fk`, `replication_id`),"
			+ "KEY `file_type_idx` (`file_type`)," + "KEY `status_idx` (`status`),"
			+ "KEY `priority_index` (`priority`)"
			+ ")";

	@Override
	public void run() throws Throwable {
		String table = "file_replication_queue";
		Connection conn = null;
		Statement stmt = null;
		ResultSet mainRs = null;

		// With domains allowed in the main database and no forced separate data source, nothing is
		// created or moved.
		if (PropUtil.allowDomainsInMainDb() && (!PropUtil.forceDataCenterSeparateDS())) {
			log.warn("assuming simulator, skip creating/moving the separate data source");
			return;
		}

		try {
			conn = FTSQLQueriesBDC.getConnection();
			stmt = conn.createStatement();
			// here check if the table was already created and don't drop if it was
			stmt.execute(fileReplicationQueueCreateQuery);

			String allFields = "id, operation_type, domain_fk, primary_nas_fk, backup_nas_fk, path, priority, queued_time, status, file_type, replication_id";
			String selectQuery = "SELECT " + allFields + " FROM " + table + " WHERE domain_fk=" + domain.domainId;

			// The default is 100 * 1024 = 102400 characters, so a batch is flushed once it reaches
			// 101376. The check runs after a whole row is appended, so the 1024-character margin
			// is what absorbs that last row.
			int queryLen = PropUtil.getSystemPropertyInt("com.syratec.db.maxQueryLength", 100 * 1024);
			StringBuilder sb = new StringBuilder(queryLen);

			String initialQuery = "INSERT INTO " + table + " (" + allFields + ") values ";
			// True while the buffer holds only the INSERT prefix; it decides whether a comma goes
			// before the next tuple and whether a final flush is needed.
			boolean initial = true;
			int rows = 0;
			mainRs = mainStmt.executeQuery(selectQuery);
			sb.append(initialQuery);
			while (mainRs.next()) {
				if (!initial) {
					sb.append(',');
				}
				sb.append('(');
				sb.append(mainRs.getLong(1)).append(',');
				sb.append(mainRs.getInt(2)).append(',');
				sb.append(mainRs.getLong(3)).append(',');
				sb.append(mainRs.getLong(4)).append(',');
				sb.append(mainRs.getLong(5)).append(", '");
				// path is the only text column, so it is the only value escaped and wrapped in
				// quotes.
				sb.append(SqlUtil.escapeSQL(mainRs.getString(6))).append("',");
				sb.append(mainRs.getInt(7)).append(',');
				sb.append(mainRs.getLong(8)).append(',');
				sb.append(mainRs.getInt(9)).append(',');
				sb.append(mainRs.getInt(10)).append(',');

				// getLong returns 0 for SQL NULL, so wasNull is checked to write NULL rather than
				// 0.
				long replicationId = mainRs.getLong(11);
				if (mainRs.wasNull()) {
					sb.append("NULL");
				} else {
					sb.append(replicationId);
				}
				sb.append(')');

				rows++;

				if (sb.length() >= queryLen - 1024) {
					stmt.execute(sb.toString());
					// Resets the buffer to the bare prefix without allocating a new builder.
					sb.replace(0, sb.length(), initialQuery);
					initial = true;
				} else {
					initial = false;
				}
			}

			String deleteQuery = "DELETE FROM " + table + " WHERE domain_fk=" + domain.domainId;

			// Skipped when the domain had no rows or the last row triggered a flush, so a prefix
			// with no values is never executed.
			if (!initial) {
				stmt.execute(sb.toString());
			}
			log.info(table + ": " + rows + " rows were moved for the domain " + domain.domainId);

			// Runs on the main database only after all inserts succeeded; any exception above
			// skips it.
			mainStmt.execute(deleteQuery);

		} catch (Throwable e) {
			log.warn("Failed to create the new table and move the rows for domain " + domain.domainId + " from the main DB to the new DS", e);
			throw e;
		} finally {
			// Closes the result set and the separate data source's statement and connection;
			// mainStmt is left open.
			SqlUtil.close(mainRs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}

}
