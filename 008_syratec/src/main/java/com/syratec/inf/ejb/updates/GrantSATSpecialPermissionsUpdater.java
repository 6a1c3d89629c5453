/*
 * Gives every user whose partition_fk is null the CAN_USE_SAT_UI special permission in one INSERT
 * IGNORE, with a (user id, permission id) tuple per user.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.sat.SATSpecialPermission;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public final class GrantSATSpecialPermissionsUpdater extends MainDBUpdater {
	@Override
	public void run() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Long userId : findSatUsers()) {
			if(sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(String.format("(%1$s, %2$s)", userId, SATSpecialPermission.CAN_USE_SAT_UI.getId()));
		}
		// With no matching users the builder stays empty and no statement is run.
		if (sb.length() > 0) {
			mainStmt.executeUpdate("INSERT IGNORE INTO sat_user_special_permissions (user_fk, sat_special_permission_fk) VALUES " + sb.toString());
		}
	}

	private Set<Long> findSatUsers() throws SQLException {
		Set<Long> result = new HashSet<>();
		// Unlike GrantDefaultSatPermissions, this selects users without joining roles, so users
		// with no role are included.
		String sql = "SELECT id FROM user_main WHERE partition_fk Is NULL";
		try (ResultSet rs = mainStmt.executeQuery(sql)) {
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		}
		return result;
	}
}
