/*
 * Deletes CRM records by their modified timestamp, batch by batch, together with their rows in
 * campaign, list and partition tables. beforeCleanup stores keepTs, creates a per-account temp
 * table and loads the domain's list and campaign ids once. For each interval,
 * performCleanupForInterval refills the temp table with the interval's crm ids and modified
 * values. cleanupTables then deletes every row whose crm_fk matches, and deletes the crm rows
 * last. afterCleanup empties the temp table.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CRMDataCleanupWorker extends DataCleanupWorkerImpl {

    public static final int DEF_MAX_RECORDS_IN_BATCH = 10000;
    public static final String MAX_RECORDS_IN_BATCH_NAME = "com.syratec.inf.cleanup.crm_cleanup_max_crm_records_in_batch";
    /**
     * Read once when the class is initialized, with DEF_MAX_RECORDS_IN_BATCH as the default passed
     * to PropUtil.
     */
    public static final int MAX_RECORDS_IN_BATCH = PropUtil.getSystemPropertyInt(MAX_RECORDS_IN_BATCH_NAME, DEF_MAX_RECORDS_IN_BATCH);

    public static final String TMP_TABLE_NAME = "crm_clean_tmp_{account_id}";
    /**
     * Besides the crm id, ts keeps each record's modified value.
     */
    public static final String CREATE_CRM_CLEANUP_TEMP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TMP_TABLE_NAME + " " +
                    "(id bigint PRIMARY KEY, ts bigint not null) ENGINE=InnoDB";

    public static final String TRUNCATE_CRM_CLEANUP_TEMP_TABLE_SQL = "TRUNCATE TABLE " + TMP_TABLE_NAME;
    /**
     * Both ends of BETWEEN are included, so a record modified exactly at interval_end belongs to
     * this batch.
     */
    public static final String FILL_CRM_CLEANUP_TEMP_TABLE_SQL =
            "INSERT INTO " + TMP_TABLE_NAME +
                    " SELECT id, modified FROM partition_{partition_id}_crm WHERE (modified BETWEEN {interval_start} AND {interval_end})";

    protected long keepTs;

    public static final String LF = "\n";

    /**
     * Replaced in beforeCleanup and reused for every interval. Lists or campaigns created after
     * that load are not visited in this run.
     */
    protected List<Long> listIds = new ArrayList<>();
    protected List<Long> campaignIds = new ArrayList<>();


    public CRMDataCleanupWorker(DataRetentionTypeSettingValue settings, DBInfo dbInfo, TenantCleanupState state) {
        super(settings, dbInfo, state);
    }

    @Override
    protected void beforeCleanup() throws SQLException {
        super.beforeCleanup();
        keepTs = getCleanupMaxTimestampToKeep();
        log.info("CRM cleanup for "+ dbInfo + " minTimestampToKeep=" + keepTs);
        executeUpdate(CREATE_CRM_CLEANUP_TEMP_TABLE_SQL);
        loadListIds();
        loadCampaignIds();
    }

    protected void loadListIds() throws SQLException {
        listIds = loadLongs("SELECT id FROM pd_list c WHERE c.domain_fk={domain_id}");
        log.debug("Lists found: "+listIds.size());
    }

    protected void loadCampaignIds() throws SQLException {
        // Keeps only this domain's campaigns whose flags share at least one bit with the mask.
        campaignIds = loadLongs("SELECT id FROM pd_campaign c WHERE c.domain_fk={domain_id} AND (flags & 402653184) != 0");
        log.debug("Campaigns found: "+campaignIds.size());
    }

    @Override
    protected void afterCleanup() throws SQLException {
        executeUpdate(TRUNCATE_CRM_CLEANUP_TEMP_TABLE_SQL);
    }

    @Override
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        log.debug("CRM Cleanup for interval " + interval);
        super.performCleanupForInterval(interval);

        // Emptied first so only this interval's ids drive the deletes. A leftover id would also
        // collide with the primary key on refill.
        executeUpdate(TRUNCATE_CRM_CLEANUP_TEMP_TABLE_SQL);
        executeUpdate(FILL_CRM_CLEANUP_TEMP_TABLE_SQL);
        cleanupTables();
    }

    protected void cleanupTables() throws SQLException {
        // Each delete starts from the temp table and joins the target on crm_fk. Its match
        // therefore does not depend on the crm rows, which are removed last.
        executeDelete(
                "partition_{partition_id}_crm_campaign_list_state",
                "{verb} t \n" +
                        " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                        " INNER JOIN partition_{partition_id}_crm_campaign_list_state as t " +
                        " ON t.crm_fk=tmpt.id ");
        // lists
        for(Long listId : listIds) {
            // One table per list, named from its id: list 42 gives pd_list_42.
            String tblName = "pd_list_"+listId;
            executeDelete(
                    tblName,
                    "{verb} t \n" +
                            " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                            " INNER JOIN "+tblName+" as t " +
                            " ON t.crm_fk=tmpt.id ");
        }
        // campaigns
        for(Long campaignId : campaignIds) {
            // number state
            String tblNameCampNumberState = "pd_campaign_"+campaignId+"_number_state";
            // Per-campaign tables follow the same pattern: campaign 7 gives
            // pd_campaign_7_number_state and pd_campaign_7_state.
            executeDelete(
                    tblNameCampNumberState,
                    "{verb} t \n" +
                            " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                            " INNER JOIN " + tblNameCampNumberState + " as t " +
                            " ON t.crm_fk=tmpt.id ");
            // campaign state
            String tblNameCampState = "pd_campaign_"+campaignId+"_state";
            executeDelete(
                    tblNameCampState,
                    "{verb} t \n" +
                            " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                            " INNER JOIN " + tblNameCampState + " as t " +
                            " ON t.crm_fk=tmpt.id ");

        }
        // numbers
        executeDelete(
                "partition_{partition_id}_crm_numbers",
                "{verb} t \n" +
                        " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                        " INNER JOIN partition_{partition_id}_crm_numbers as t " +
                        " ON t.crm_fk=tmpt.id ");
        // data
        executeDelete(
                "partition_{partition_id}_crm_data",
                "{verb} t \n" +
                        " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                        " INNER JOIN partition_{partition_id}_crm_data as t " +
                        " ON t.crm_fk=tmpt.id ");
        // crm
        executeDelete(
                "partition_{partition_id}_crm",
                "{verb} t \n" +
                        " FROM " + TMP_TABLE_NAME + " as tmpt \n" +
                        " INNER JOIN partition_{partition_id}_crm as t " +
                        " ON t.id=tmpt.id ");
    }

    @Override
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        String crmTableName = getCRMTableName();
        // Relies on keepTs from beforeCleanup. Intervals are built over the modified column,
        // capped at MAX_RECORDS_IN_BATCH records.
        return loadCleanupIntervals(crmTableName, "modified", keepTs, MAX_RECORDS_IN_BATCH);
    }
}
