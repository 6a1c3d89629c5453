/*
 * Grants the role named Reporting to each user of the current domain whose flags have the report
 * mask bit set. The rows are built from user and domain_users in the main database.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.EJBService;

public class ReportsPermissionToRoleUpdater extends LocalDomainUpdater {

    public ReportsPermissionToRoleUpdater() {
        super(true, false);
    }

    @Override
    public void run() throws Exception {

        long roleId = EJBService.getRoleIdByName("Reporting", mainConn);
        long canRunReportMask = 1073741824L;

        // INSERT IGNORE makes rows that would clash with a unique key be skipped rather than
        // failing the whole statement. A nonzero AND with the mask selects users holding that
        // flag.
        String sql = String.format(
                "INSERT IGNORE INTO user_roles (user_fk, role_fk) SELECT id, %1$d " +
                        " FROM user u WHERE ((u.flags & %2$d) != 0) && (u.id IN (select user_fk from domain_users where domain_fk=%3$d))",
                roleId, canRunReportMask, domain.domainId
        );

        log.debug("going to execute: " + sql);
        mainStmt.executeUpdate(sql);
    }
}
