/*
 * Finds the ids of all users who hold the role named by existingUserRole, then grants each of them
 * every action in newActions on newTarget. It does this by writing rows into sat_permission with
 * multi-row INSERT IGNORE statements of at most INSERT_BATCH_SIZE rows each. Every row gets a
 * fresh id from idFactory. When no user holds the role, no statement is run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Grant all specified (or all of the target's) actions on the given {@link SatPermissionTarget} to all users with the specified {@code existingUserRole}.
 */
public final class GrantSatPermissionToRoleUpdater extends MainDBUpdater {

	/**
	 * This is the most rows one INSERT statement may carry. The buffer is sent and reset once the
	 * running row count reaches it.
	 */
	private static final int INSERT_BATCH_SIZE = 10;

	private final String existingUserRole;
	private final SatPermissionTarget newTarget;
	private final Set<SatPermissionAction> newActions;


	public GrantSatPermissionToRoleUpdater(String existingUserRole, SatPermissionTarget newTarget) {
		// Without an explicit set, every action of the target is granted, copied into a new
		// HashSet.
		this(existingUserRole, newTarget, new HashSet<>(newTarget.getActions()));
	}

	public GrantSatPermissionToRoleUpdater(String existingUserRole, SatPermissionTarget newTarget, Set<SatPermissionAction> newActions) {
		this.existingUserRole = existingUserRole;
		this.newTarget = newTarget;
		this.newActions = newActions;
	}

	@Override
	public void run() throws Exception {

		StringBuilder sql = new StringBuilder();
		Set<Long> usersIds = getUsers();

		if (usersIds.isEmpty()) {
			return;
		}

		int i = 0;
		for (long userId : usersIds) {
			for (SatPermissionAction newAction : newActions) {
				// Worked example: 3 users × 4 actions = 12 rows. Rows 1–10 go out in one statement
				// when i hits 10, i resets to 0, and rows 11–12 are sent by the final flush after
				// the loops.
				if (++i > 1) { // 1st value won't be prepended with a comma
					sql.append(',');
				}
				// Each tuple is (newId,'target','action',userId), with the target and action db
				// values spliced between single quotes.
				sql.append('(').append(idFactory.getIdFor("SatPermission")).append(",'").append(newTarget.getDbValue()).append("','").append(newAction.getDbValue()).append("',").append(userId).append(')');

				// not to have too big statement:
				if (i >= INSERT_BATCH_SIZE) {
					insert(sql);
					sql = new StringBuilder();
					i = 0;
				}
			}
		}
		if (i > 0) { // any buffered rows still left?
			insert(sql);
		}
	}

	private void insert(StringBuilder sql) throws SQLException {
		// The INSERT prefix is prepended to the buffered tuples, so callers only ever build the
		// VALUES list.
		sql.insert(0, "INSERT IGNORE INTO sat_permission (id, target, action, user_fk) VALUES ");
		log.debug("SQL: " + sql.toString());
		mainStmt.executeUpdate(sql.toString());
	}

	private Set<Long> getUsers() throws SQLException {

		Set<Long> result = new HashSet<Long>();

		// The role name is placed into the quoted literal as given. A user linked to the role by
		// several rows appears once, because results land in a Set.
		final String sql = String.format(
				"SELECT user_fk from user_roles JOIN role ON role.id = user_roles.role_fk WHERE role.name='%1$s'",
				existingUserRole);
		log.debug("SQL: " + sql);
		try (ResultSet rs = mainStmt.executeQuery(sql)) {
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		}

		return result;
	}

}
