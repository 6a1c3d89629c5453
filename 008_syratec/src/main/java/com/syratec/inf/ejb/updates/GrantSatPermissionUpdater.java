package com.syratec.inf.ejb.updates;

import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This updater grants all specified {@link SatPermissionAction actions} over a certain {@link SatPermissionTarget target} to all users that possess
 * actions (specified by {@code existingActions}) on a given {@code existingTarget}.
 *
 * @see #GrantSatPermissionUpdater(SatPermissionTarget, Set, SatPermissionTarget, Set)
 */
public final class GrantSatPermissionUpdater extends MainDBUpdater {

	private final SatPermissionTarget existingTarget;
	private final Set<String> existingActions;
	private final SatPermissionTarget newTarget;
	private final Set<SatPermissionAction> newActions;

	/**
	 * Constructor with single actions.
	 */
	public GrantSatPermissionUpdater(SatPermissionTarget existingTarget, SatPermissionAction existingAction, SatPermissionTarget newTarget, SatPermissionAction newAction) {
		this(existingTarget, existingAction.getDbValue(), newTarget, newAction);
	}

	/**
	 * Constructor with an existing action that is not necessarily defined in the enum.
	 */
	public GrantSatPermissionUpdater(SatPermissionTarget existingTarget, String existingAction, SatPermissionTarget newTarget, SatPermissionAction newAction) {
		this(existingTarget, Collections.singleton(existingAction), newTarget, Collections.singleton(newAction));
	}

	/**
	 * Constructor with a single existing action.
	 */
	public GrantSatPermissionUpdater(SatPermissionTarget existingTarget, SatPermissionAction existingAction, SatPermissionTarget newTarget, Set<SatPermissionAction> newActions) {
		this(existingTarget, Collections.singleton(existingAction.getDbValue()), newTarget, newActions);
	}

	/**
	 * Constructor with a single granted action.
	 */
	public GrantSatPermissionUpdater(SatPermissionTarget existingTarget, Set<SatPermissionAction> existingActions, SatPermissionTarget newTarget, SatPermissionAction newAction) {
		this(existingTarget,
				existingActions.stream().map(SatPermissionAction::getDbValue).collect(Collectors.toSet()),
				newTarget, Collections.singleton(newAction));
	}

	/**
	 * Constructor that grants the set of new actions to users possessing all of the existing actions.
	 */
	public GrantSatPermissionUpdater(SatPermissionTarget existingTarget, Set<String> existingActions, SatPermissionTarget newTarget, Set<SatPermissionAction> newActions) {
		this.existingTarget = existingTarget;
		this.existingActions = existingActions;
		this.newTarget = newTarget;
		this.newActions = newActions;
	}

	@Override
	public void run() throws Exception {

		Set<Long> usersIds = getUsers();

		log.debug("users to update: " + usersIds);

		if (usersIds.isEmpty()) {
			return;
		}

		// INSERT IGNORE makes reruns harmless: grants a user already has are skipped and do not
		// stop the batch.
		try (PreparedStatement stmt = mainConn.prepareStatement("INSERT IGNORE INTO sat_permission (id, target, action, user_fk) VALUES (?, ?, ?, ?)")) {
			for (SatPermissionAction newAction : newActions) {
				for (long userId : usersIds) {
					// One id is taken per row before the batch runs, including rows that get
					// ignored.
					stmt.setLong(1, idFactory.getIdFor("SatPermission"));
					stmt.setString(2, newTarget.getDbValue());
					stmt.setString(3, newAction.getDbValue());
					stmt.setLong(4, userId);
					stmt.addBatch();
				}
			}
			// The whole grant goes out as a single batch, with one row for each new action and
			// user pair.
			stmt.executeBatch();
		}
	}

	private Set<Long> getUsers() throws SQLException {

		Set<Long> result = new HashSet<Long>();

		// detects all users that posses permissions over existing target & all existing actions
		final String sql = String.format(
				"SELECT user_fk, COUNT(*)"
				+ " FROM sat_permission"
				+ " WHERE target='%1$s' AND action IN (%2$s)"
				+ " GROUP BY user_fk HAVING COUNT(*)=%3$s",
				existingTarget.getDbValue(),
				existingActions.stream().map(v -> "'" + v + "'").collect(Collectors.joining(", ")),
				existingActions.size());
		log.debug("SQL: " + sql);
		try (ResultSet rs = mainStmt.executeQuery(sql)) {
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		}

		return result;
	}

}
