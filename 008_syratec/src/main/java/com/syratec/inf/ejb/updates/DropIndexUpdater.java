package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

/**
 * Drops an index from a table; the table scope is detected from the table name.
 */
public final class DropIndexUpdater extends MainDBUpdater {

	private final String tableName;
	private final String indexName;

	public DropIndexUpdater(String tableName, String indexName) {
		this.tableName = tableName;
		this.indexName = indexName;

		// This sets the scope from the table name when the object is built, before run uses
		// mainStmt.
		autodetectTableScope(tableName);
	}

	@Override
	public void run() throws SQLException {
		log.info("Version check is passed for DropIndexUpdater " + toString());

		dropIndex(mainStmt, tableName, indexName);
	}

}
