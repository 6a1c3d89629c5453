/*
 * Rebuilds one domain's subscription status table so that it holds a single row with status 0. The
 * table is dropped, created again and seeded, and the same steps also run for new domains.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.connectors.subs.SubscriptionStatusDbMeta;

public class ConnectorSubscriptionsStatusTableUpdater extends LocalDomainUpdater {
    private final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `%1$s` (`status` TINYINT NOT NULL," +
            "PRIMARY KEY  (`status`) ) ENGINE=InnoDB";
    private final static String DROP_TABLE = "DROP TABLE IF EXISTS `%1$s`";

    public ConnectorSubscriptionsStatusTableUpdater() {
        super(false, true);
        runForNewDomain = true;
    }

    @Override
    public void run() throws Throwable {
        // The table name depends on the domain id, so each domain has its own status table.
        final String statusTableName = SubscriptionStatusDbMeta.getStatusTableName(domain.domainId);
        // Dropping first means the CREATE below always runs, and the insert never hits the primary
        // key on status.
        customerStmt.executeUpdate(String.format(DROP_TABLE, statusTableName));

        customerStmt.executeUpdate(String.format(CREATE_TABLE, statusTableName));
        customerStmt.executeUpdate("INSERT INTO " + statusTableName
                + " SET " + "status"
                + "=" + 0);

    }
}
