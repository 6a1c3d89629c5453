/*
 * Gives every user whose partition_fk is null the default SAT permissions of each role they hold.
 * findSatUsers groups role names by user id, and run merges the defaults for those roles in a
 * SatPermissionsHolder. updatePermissions then writes one INSERT IGNORE per user, with a row for
 * each target and action pair.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;
import com.syratec.inf.web.SatPermissionsHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Grant default SAT permissions for all SAT users.
 *
 */
public final class GrantDefaultSatPermissions extends MainDBUpdater {
    public GrantDefaultSatPermissions() {
    }

    @Override
    public void run() throws SQLException {
        // Users with no role are never returned, because the query joins user_roles and role with
        // inner joins.
        for (Map.Entry<Long, Set<String>> user : findSatUsers().entrySet()) {
            SatPermissionsHolder holder = new SatPermissionsHolder();
            for (String role : user.getValue()) {
                holder.add(DefaultPermissions.getPermissions(role));
            }
            updatePermissions(user.getKey(), holder.getPermissions());
        }
    }

    private void updatePermissions(long userId, Map<SatPermissionTarget, Set<SatPermissionAction>> permissions) throws SQLException {
        log.debug("add sat permissions for user " + userId + "; " + permissions);

        String sqlValues = permissionsToSql(permissions, userId);
        // A user whose roles give no permissions yields an empty string; this check keeps a VALUES
        // clause with no tuples from being sent.
        if (!sqlValues.isEmpty()) {
            // INSERT IGNORE makes MySQL skip rows that clash with a unique key instead of failing
            // the whole statement.
            String sql = "INSERT IGNORE INTO sat_permission (id, target, action, user_fk) VALUES " + sqlValues;
            log.debug("permission-sql: " + sql);
            mainStmt.executeUpdate(sql);
        }
    }

    private Map<Long, Set<String>> findSatUsers() throws SQLException {
        Map<Long, Set<String>> result = new HashMap<>();
        String sql = "SELECT u.id, r.name " +
                "FROM user_main u " +
                "JOIN user_roles ur on ur.user_fk = u.id " +
                "JOIN role r ON r.id = ur.role_fk " +
                "WHERE u.partition_fk IS NULL";
        try (ResultSet rs = mainStmt.executeQuery(sql)) {
            while (rs.next()) {
                long userId = rs.getLong(1);
                // Each result row holds one user and one role, so roles are collected into a set
                // per user id, and a repeated role is kept once.
                Set<String> roles = result.get(userId);
                if (roles == null) {
                    roles = new HashSet<>();
                    result.put(userId, roles);
                }
                roles.add(rs.getString(2));
            }
        }
        return result;
    }

    private String permissionsToSql(Map<SatPermissionTarget, Set<SatPermissionAction>> permissions, long userId) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SatPermissionTarget, Set<SatPermissionAction>> entry : permissions.entrySet()) {
            for (SatPermissionAction action : entry.getValue()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Each tuple takes a fresh id from idFactory under SatPermission. Example: a
                // target with two actions gives two tuples separated by a comma, each with its own
                // id and the same user id.
                sb.append(String.format("(%1$s, %2$s, %3$s, %4$s)",
                        idFactory.getIdFor("SatPermission"),
                        SqlUtil.quoteSQLString(entry.getKey().getDbValue()),
                        SqlUtil.quoteSQLString(action.getDbValue()),
                        userId));
            }
        }
        return sb.toString();
    }
}
