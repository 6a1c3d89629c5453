/*
 * Builds the main-database file_replication_queue table in two ordered steps: first the table with
 * its eight base columns, then a non-unique index on (domain_fk, path), which needs the table to
 * exist.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class FileReplicationQueueUpdate extends CompositeUpdater {
	public FileReplicationQueueUpdate() {
		final String table = "file_replication_queue";

		add(new MainDBUpdater(table) {
			@Override
			public void run() throws SQLException {
				mainStmt.executeUpdate(
						"CREATE TABLE IF NOT EXISTS " + table + " ("
						+ "id bigint PRIMARY KEY auto_increment,"
						+ "operation_type smallint NOT NULL,"
						+ "domain_fk bigint NOT NULL,"
						+ "primary_nas_fk bigint NOT NULL,"
						+ "backup_nas_fk bigint NOT NULL,"
						+ "path varchar(250) NOT NULL,"
						+ "priority smallint NOT NULL,"
						+ "queued_time bigint NOT NULL"
						+ ")");
			}
		});

		// This index is removed again on the separate data source by FileReplicationQueueUpdater.
		add(new IndexUpdater(table, "domain_path_index", "", "domain_fk, path"));
	}
}
