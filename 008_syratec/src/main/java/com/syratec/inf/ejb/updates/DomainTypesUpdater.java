/*
 * Upserts the fixed list of six domain types into domain_type in one statement. ON DUPLICATE KEY
 * UPDATE overwrites the name of an existing id, so a rerun only refreshes the names. buildValue
 * renders one tuple; for example, (2L, "Developer") gives (2, 'Developer').
 */
package com.syratec.inf.ejb.updates;

public class DomainTypesUpdater extends MainDBUpdater {

	@Override
	public void run() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(buildValue(1L, "Acme Internal")).append(",");
		sb.append(buildValue(2L, "Developer")).append(",");
		sb.append(buildValue(3L, "Failover")).append(",");
		sb.append(buildValue(4L, "Partner")).append(",");
		sb.append(buildValue(5L, "Production")).append(",");
		sb.append(buildValue(6L, "Trial"));
		String query = "INSERT INTO domain_type (id,name) VALUES " + sb + " ON DUPLICATE KEY UPDATE name=VALUES(name)";
		mainStmt.executeUpdate(query);
	}

	private static String buildValue(Long id, String name) {
		return String.format("(%1$d, '%2$s')", id, name);
	}

}
