/*
 * Copies the names of partition-level dispositions onto the campaign-level dispositions that share
 * their system_result. run first finds, within the domain's partition, each name and system_result
 * pair from rows with no campaign and a positive system_result, where another row with the same
 * system_result has a different name. It then writes that name onto every campaign row with the
 * same system_result.
 */
package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SyncNameOfCampaignCustomDispositions extends LocalDomainUpdater {

    public SyncNameOfCampaignCustomDispositions() {
        super(false, true);
        setRunForNewDomain(false);
    }

    @Override
    public void run() throws Throwable {
        // The self-join on differing names returns only system results whose names disagree
        // somewhere in the partition; the other row (d2) can be a campaign row or another row
        // without a campaign.
        String findNeedToSync = "SELECT DISTINCT d1.name, d1.system_result " +
                " FROM pd_disposition d1 INNER JOIN pd_disposition d2 ON d1.partition_fk=d2.partition_fk " +
                "AND d1.system_result=d2.system_result " +
                "AND d1.name <> d2.name " +
                "WHERE d1.partition_fk=" + domain.partitionId +
                " AND d1.system_result > 0 AND d1.pd_campaign_fk IS NULL";
        String updateNames = "UPDATE pd_disposition SET name=? WHERE partition_fk=? AND system_result=? AND pd_campaign_fk IS NOT NULL";
        try (PreparedStatement updateStmt = customerConn.prepareStatement(updateNames);
             ResultSet rs = customerStmt.executeQuery(findNeedToSync)) {
            // If two partition-level rows share a system_result but have different names, both are
            // returned, and the update for whichever comes last in the result wins.
            while (rs.next()) {
                final String name = rs.getString(1);
                final long systemResult = rs.getLong(2);
                log.debug(String.format("Sync dispo names: name=%s, partitionId=%d, systemResult=%d", name, domain.partitionId, systemResult));
                updateStmt.setString(1, name);
                updateStmt.setLong(2, domain.partitionId);
                updateStmt.setLong(3, systemResult);
                updateStmt.executeUpdate();
            }
        }
    }
}
