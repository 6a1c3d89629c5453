/*
 * Inserts the given region names into the main database's region table, each flagged is_usa and
 * given a new id, in one multi-row statement.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;

public class PredefinedUSARegionsUpdater extends MainDBUpdater {

	private final String[] regions;

	public PredefinedUSARegionsUpdater(String... regions) {
		this.regions = regions;
	}

	@Override
	public void run() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String region : regions) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// An id is taken from IdFactory for every name, including rows that INSERT IGNORE
			// later skips.
			sb.append(buildValue(IdFactory.getIdFor("Region"), region));
		}

		mainStmt.executeUpdate("INSERT IGNORE INTO region (id, name, is_usa) VALUES " + sb);
	}

	private static String buildValue(Long id, String name) {
		// An id of 5 yields "(5, " + the quoted name + ", true)".
		return String.format("(%1$d, %2$s, true)", id, SqlUtil.quoteSQLString(name));
	}
}
