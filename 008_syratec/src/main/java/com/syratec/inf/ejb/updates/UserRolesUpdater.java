/*
 * Creates each named role in the role table unless a row with that name already exists, all in one
 * transaction on mainConn. For each name it first queries by name and skips the name when found;
 * otherwise it takes an id and inserts (id, name). Any exception rolls the whole batch back and is
 * rethrown, and auto-commit is restored in every case.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * User roles updater create a few roles at once
 *
 */
public final class UserRolesUpdater extends MainDBUpdater {
    private final String[] rolesNames;

    /**
     * Names are kept as given. If a name repeats, its second occurrence finds the row inserted
     * earlier in the same transaction and is skipped.
     */
    public UserRolesUpdater(String ... rolesNames) {
        this.rolesNames = rolesNames;
    }

    @Override
    public void run() throws Exception {
        final String tablerole = "role";

        PreparedStatement stmtCreateRole = null;
        ResultSet rs = null;

        try {
            mainConn.setAutoCommit(false);
            log.info("Creating user roles: " + Arrays.asList(rolesNames));

            try (PreparedStatement stmtAlreadyExists = mainConn.prepareStatement("SELECT id FROM role WHERE name = ?")) {
                stmtCreateRole = mainConn.prepareStatement("INSERT INTO role VALUES(?, ?)");

                long id = 0;
                for (String roleName : rolesNames) {
                    log.debug(String.format("validating if role '%1$s' already exists", roleName));
                    stmtAlreadyExists.setString(1, roleName);
                    rs = stmtAlreadyExists.executeQuery();
                    if (rs.next()) {
                        SqlUtil.close(rs);
                        log.debug(String.format("role '%1$s' already exists - creation is skipped", roleName));
                        continue;
                    }

                    SqlUtil.close(rs);
                    // The first role actually created gets its id from getNextIdForTable, and
                    // every later one in the same run gets it from idFactory. This works because
                    // id is still 0 only before the first insert.
                    id = id == 0 ? getNextIdForTable(mainStmt, "Role", tablerole, false) : idFactory.getIdFor("Role");

                    log.debug(String.format("creating new user role: id = %1$d name = '%2$s'", id, roleName));
                    stmtCreateRole.setLong(1, id);
                    stmtCreateRole.setString(2, roleName);
                    int updateResult = stmtCreateRole.executeUpdate();

                    // An insert that affects anything other than one row becomes an exception, so
                    // the catch block rolls back all roles created so far.
                    if (updateResult != 1) {
                        throw new Exception(String.format("Failed to add user role '%1$s': executeUpdate() returned %2$d", roleName, updateResult));
                    }
                }
                mainConn.commit();
                log.info("User roles have been created.");
            }
        } catch (Exception ex) {
            SqlUtil.rollback(mainConn);
            throw ex;
        } finally {
            // Leaves mainConn in auto-commit mode whether the run committed or rolled back.
            mainConn.setAutoCommit(true);
            SqlUtil.close(stmtCreateRole);
        }

    }

}
