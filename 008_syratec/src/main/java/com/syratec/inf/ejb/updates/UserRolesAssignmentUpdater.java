/*
 * Gives a new role to every user and user profile of the current domain that already holds at
 * least one of a set of required roles. The constructor fixes the role names. run resolves all of
 * them to ids in one query on mainStmt, then issues two INSERT IGNORE ... SELECT statements: one
 * on user_roles through mainStmt, filtered by the domain's partition, and one on
 * user_profile_roles through customerStmt, filtered by the domain id. Any name that cannot be
 * resolved aborts run before either insert executes.
 */
package com.syratec.inf.ejb.updates;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class UserRolesAssignmentUpdater extends LocalDomainUpdater {
    private final String newRole;
    private final ImmutableList<String> requiredRoles;

    /**
     * requiredRoles must be non-null and non-empty. newRole is not checked here, but a null
     * newRole later fails in getRoleIdsByName as an unknown role.
     */
    public UserRolesAssignmentUpdater(String newRole, String... requiredRoles) {
        super(true, true);
        Preconditions.checkNotNull(requiredRoles, "required roles must not be null");
        Preconditions.checkArgument(requiredRoles.length != 0, "required roles should be specified");
        this.newRole = newRole;
        this.requiredRoles = ImmutableList.copyOf(requiredRoles);
    }

    @Override
    public void run() throws SQLException {
        List<String> referencedRoles = new ArrayList<>(requiredRoles);
        referencedRoles.add(newRole);
        Map<String, Long> roleIdsByName = getRoleIdsByName(mainStmt, referencedRoles);

        // Joins the ids in requiredRoles order, so ids 4 and 9 become "4, 9" for the IN clause. In
        // the formats below, %1$d takes the new role's id and %3$d takes the partition or domain
        // id.
        String requiredRoleIds = requiredRoles.stream()
                .map(roleIdsByName::get)
                .map(Object::toString)
                .collect(Collectors.joining(", "));
        // INSERT IGNORE makes MySQL skip rows that clash with a unique key instead of failing.
        // This matters because the join selects a user once per matching required role.
        String usersUpdate = String.format(
                "INSERT IGNORE INTO user_roles (user_fk, role_fk) %n" +
                        "SELECT um.id as user_fk, %1$d as role_fk FROM user_main um %n" +
                        "    JOIN user_roles ur ON ur.user_fk=um.id %n" +
                        "    WHERE um.partition_fk=%3$d AND ur.role_fk in (%2$s) %n",
                roleIdsByName.get(newRole),
                requiredRoleIds,
                domain.partitionId);
        log.debugv("going to execute: {0}", usersUpdate);
        mainStmt.executeUpdate(usersUpdate);

        // update user_profile
        String userProfilesUpdate = String.format(
                "INSERT IGNORE INTO user_profile_roles (user_profile_fk, role_fk) %n" +
                        "SELECT up.id as user_profile_fk, %1$d as role_fk FROM user_profile up %n" +
                        "    JOIN user_profile_roles upr on upr.user_profile_fk=up.id %n" +
                        "    WHERE up.domain_fk=%3$d AND upr.role_fk in (%2$s)",
                roleIdsByName.get(newRole),
                requiredRoleIds,
                domain.domainId);
        log.debugv("going to execute: {0}", userProfilesUpdate);
        customerStmt.executeUpdate(userProfilesUpdate);
    }

    /**
     * Builds "SELECT id, name FROM role WHERE name in ('a', 'b')" from the non-null names. If
     * every name is null, the WHERE clause is dropped and all roles are read. Rows with a null
     * name or a null id are skipped.
     */
    private static Map<String, Long> getRoleIdsByName(Statement stmt, Collection<String> roles) throws SQLException {
        Preconditions.checkNotNull(roles, "required roles should be specified");
        String rolesQuery = "SELECT id, name FROM role";
        String rolesList = roles.stream()
                .filter(Objects::nonNull).map(role -> String.format("'%1$s'", role))
                .collect(Collectors.joining(", "));
        if (!rolesList.isEmpty()) {
            rolesQuery += String.format(" WHERE name in (%1$s)", rolesList);
        }
        Map<String, Long> result = new HashMap<>();
        try (ResultSet rs = stmt.executeQuery(rolesQuery)) {
            while (rs.next()) {
                String name = rs.getString("name");
                if (rs.wasNull()) {
                    continue;
                }
                long id = rs.getLong("id");
                if (!rs.wasNull()) {
                    result.put(name, id);
                }
            }
        }

        // Compares the input count, which includes duplicates and nulls, with the number of
        // distinct names found. For example, ["admin", null] yields one map entry and throws with
        // [null]. A repeated name also throws, with an empty list.
        if (roles.size() != result.size()) {
            List<String> unknownRoles = roles.stream()
                    .filter(role -> !result.containsKey(role))
                    .collect(Collectors.toList());
            throw new IllegalArgumentException("Unknown roles: " + unknownRoles);
        }

        return result;
    }
}
