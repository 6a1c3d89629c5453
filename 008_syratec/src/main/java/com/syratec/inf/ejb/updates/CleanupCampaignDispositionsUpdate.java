/*
 * Backs up, then deletes, the campaign disposition rows with flags equal to zero for campaigns of
 * one domain in the customer database. The three statements go to LocalDomainQueryUpdater in
 * dependency order: create the backup table, copy the matching rows into it, then delete them from
 * the live table.
 */
package com.syratec.inf.ejb.updates;

public class CleanupCampaignDispositionsUpdate extends LocalDomainQueryUpdater
{
    /**
     * LIKE copies the live table's columns and indexes, and IF NOT EXISTS lets this step run again
     * without error.
     */
    private static final String CREATE_BACKUP_TABLE = "CREATE TABLE IF NOT EXISTS pd_campaign_dispositions_de35223\n" +
                                                      "    LIKE pd_campaign_dispositions";
    private static final String FROM_CAMPAIGN_DISPOSITIONS =
            " FROM pd_campaign_dispositions cd\n" +
            "    JOIN pd_campaign c ON c.id=cd.pd_campaign_fk\n" +
            "    WHERE c.domain_fk=#DOMAIN_ID AND cd.flags=0";
    /**
     * INSERT IGNORE skips rows whose keys are already in the backup, so a rerun does not fail on
     * rows copied earlier.
     */
    private static final String BACKUP_ROWS = "INSERT IGNORE INTO pd_campaign_dispositions_de35223\n" +
                                              "    SELECT cd.* FROM pd_campaign_dispositions cd\n" +
                                              "    JOIN pd_campaign c ON c.id=cd.pd_campaign_fk\n" +
                                              "    WHERE c.domain_fk=#DOMAIN_ID AND cd.flags=0";
    private static final String DELETE_ROWS = "DELETE cd FROM pd_campaign_dispositions cd\n" +
                                              "    JOIN pd_campaign c ON c.id=cd.pd_campaign_fk\n" +
                                              "    WHERE c.domain_fk=#DOMAIN_ID AND cd.flags=0";
    private static final String[] QUERIES = new String[] {CREATE_BACKUP_TABLE, BACKUP_ROWS, DELETE_ROWS};

    public CleanupCampaignDispositionsUpdate()
    {
        super(DBKind.CUSTOMER, QUERIES);
    }
}
