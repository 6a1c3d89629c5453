/*
 * Recreates one domain's applied provisioning items table. The table is dropped and then created
 * again empty, so any rows it held are lost.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.conf.prvsn.sql.Definitions;

public class CreateProvisioningAppliedItemsTableUpdater extends LocalDomainUpdater {

    /**
     * sys_name is unique, so one name can be stored only once per domain table.
     */
    private static final String CREATE_PRVSN_APPLIED_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS `%1$s` "
            + "("
            + "`id` BIGINT(20) NOT NULL,"
            + "`sys_name` varchar(255) CHARACTER SET latin1 NOT NULL,"
            + "`entity_id` BIGINT(20) NOT NULL,"
            + "`entity_type` INT(11) NOT NULL,"
            + "`version` BIGINT(20) NOT NULL,"
            + "PRIMARY KEY  (`id`),"
            + "UNIQUE KEY `uk_sys_name` (`sys_name`)"
            + ") ENGINE=InnoDB";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS `%1$s`";

    public CreateProvisioningAppliedItemsTableUpdater() {
        super(false, true);
        runForNewDomain = true;
    }

    @Override
    public void run() throws Throwable {

        // The table name comes from Definitions and the domain id, so each domain gets its own
        // table.
        final String prvsnAppliedItemsTable = Definitions.getPrvsnAppliedItemsTable(domain.domainId);
        customerStmt.executeUpdate(String.format(DROP_TABLE, prvsnAppliedItemsTable));

        // IF NOT EXISTS has no effect after the drop, so this always creates the table with this
        // definition.
        customerStmt.executeUpdate(String.format(CREATE_PRVSN_APPLIED_ITEMS_TABLE, prvsnAppliedItemsTable));

    }
}
