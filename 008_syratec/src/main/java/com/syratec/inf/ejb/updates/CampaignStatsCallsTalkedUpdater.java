package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.CampaignStatsUtil;

/**
 * Fills calls_talked and acw_counter fields in Campaign Stats records
 * according to calls_connected field of these records.
 */
public class CampaignStatsCallsTalkedUpdater extends com.syratec.inf.ejb.updates.LocalDomainUpdater {

    public CampaignStatsCallsTalkedUpdater()
    {
        super(false, true);
    }

    @Override
    public void run() throws Throwable
    {
        // Applies to every row of the partition's campaign table, and running it twice leaves the
        // same values because both columns copy calls_connected.
        String sql = "UPDATE " + CampaignStatsUtil.getCampaignTableName(domain.partitionId) + " SET calls_talked = calls_connected, acw_counter = calls_connected";
        log.debug("Going to execute SQL: " + sql);
        executeUpdate(sql);
    }

}
