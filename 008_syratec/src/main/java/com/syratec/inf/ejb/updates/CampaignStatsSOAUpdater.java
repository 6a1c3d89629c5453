/*
 * Sets up cnt_speed_of_answer on this partition's campaign statistics table through
 * updateCustomerDBColumn, with INT, AllowNull.NO and 0. It then copies calls_connected into that
 * column on every row. The column step must come first.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.CampaignStatsUtil;

public class CampaignStatsSOAUpdater extends LocalDomainUpdater {
    public CampaignStatsSOAUpdater() {
        super(false, true);
    }

    @Override
    public void run() throws Throwable {
        String tableName = CampaignStatsUtil.getCampaignTableName(domain.partitionId);
        updateCustomerDBColumn(tableName, "cnt_speed_of_answer", ColType.INT, AllowNull.NO, 0);
        String sql = "UPDATE " + tableName + " SET cnt_speed_of_answer = calls_connected";
        log.debug("Going to execute SQL: " + sql);
        executeUpdate(sql);
    }
}
