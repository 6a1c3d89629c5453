/*
 * Brings file_replication_queue on the separate data source to its current layout: it creates the
 * full table with all indexes when missing, otherwise adjusts the indexes of an existing table.
 * Index changes all use one statement from FTSQLQueriesBDC, and errors are logged and rethrown.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.fileTransfer.database.FTSQLQueriesBDC;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.Connection;
import java.sql.Statement;

public class FileReplicationQueueUpdater extends Updater
{
	@Override
	public void run() throws Throwable {
		String table = "file_replication_queue";
		Connection conn = null;
		Statement stmt = null;

		// Same skip rule as the data move: simulator-style setups with domains in the main
		// database have no separate table.
		if (PropUtil.allowDomainsInMainDb() && (!PropUtil.forceDataCenterSeparateDS())) {
			log.warn("assuming simulator, skip creating/moving the separate data source");
			return;
		}

		try {
			conn = FTSQLQueriesBDC.getConnection();
			stmt = conn.createStatement();
			// here check if the table was already created and don't drop if it was
			stmt.execute("CREATE TABLE IF NOT EXISTS file_replication_queue ("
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
					+ "KEY `file_type_idx` (`file_type`),"
					+ "KEY `status_idx` (`status`),"
					+ "KEY `priority_index` (`priority`)"
					+ ")");
			// CREATE TABLE IF NOT EXISTS does nothing to a table that already exists, so the newer
			// indexes are added here for older tables. The empty string is the index type
			// argument, as with IndexUpdater.
			createIndex(stmt, table, "nases_and_repl", "", "`backup_nas_fk`,`primary_nas_fk`, `replication_id`");
			createIndex(stmt, table, "file_type_idx", "", "`file_type`");
			createIndex(stmt, table, "status_idx", "", "`status`");
			// Drops domain_path_index, the (domain_fk, path) index created by
			// FileReplicationQueueUpdate, plus two older index names absent from the current
			// schema.
			removeIndex(stmt, table, "domain_path_index");
			removeIndex(stmt, table, "backup_nas_fk");
			removeIndex(stmt, table, "domain_fk_2");
		} catch (Throwable e) {
			// Rethrown so the caller sees the update failed; the finally block still closes the
			// statement and connection.
			log.warn("Failed to update the " + table + " table", e);
			throw e;
		} finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}
}
