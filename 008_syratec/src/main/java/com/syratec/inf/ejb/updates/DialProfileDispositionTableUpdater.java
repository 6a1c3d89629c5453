/*
 * Rebuilds the current domain's rows in dial_profile_disposition from each dial profile's
 * disposition_criteria_xml. It first deletes every row linked to the domain's profiles. It then
 * reads the profiles whose XML is not null, extracts the disposition ids through
 * DispositionCriteria and inserts one (profile, disposition) row per id. A failed insert is logged
 * and skipped. A failure while reading one profile's XML is logged, and the loop goes on to the
 * next profile.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This updates the dispositions list for each dialing profile out of xml to dial_profile_disposition table
 */
public class DialProfileDispositionTableUpdater extends LocalDomainUpdater {

	public DialProfileDispositionTableUpdater() {
		super(false, true);
	}

	@Override
	public void run() throws SQLException {
        // delete all records of this domain's dial profiles from dial_profile_disposition table.
		customerStmt.execute("delete from cd using dial_profile_disposition as cd inner join dial_profile as c on cd.profile_fk=c.id and c.domain_fk=" + domain.domainId);

        // The select runs after the delete, so running the updater again rebuilds the same rows
        // instead of adding to them.
        String selectSql = "SELECT id, disposition_criteria_xml FROM dial_profile WHERE disposition_criteria_xml IS NOT NULL AND domain_fk=" + domain.domainId;
        String insertSql = "INSERT INTO `dial_profile_disposition` (`profile_fk`, `disposition_fk`) VALUES (%1$d, %2$d)";

        // A second statement is needed because executing anything else on customerStmt would close
        // the result set being iterated.
        Statement insertStmt = customerConn.createStatement();
        ResultSet rs = null;
        try {
            rs = customerStmt.executeQuery(selectSql);
            while(rs.next()) {
                Long profileId = rs.getLong(1);
                String xml = rs.getString(2);

                // XML without the text "entries" is not parsed at all, so the profile gets no
                // rows.
                if(xml.indexOf("entries") >= 0) {
                    try {
                        for(Long dispo : DispositionCriteria.getDispositionIdsUsedInCriteria(xml)) {
                            try {
                                // Both ids are formatted as numbers with %d. If one row fails, the
                                // other ids of the same profile are still tried.
                                insertStmt.executeUpdate(String.format(insertSql, profileId, dispo));
                                if (log.isDebugEnabled())
                                    log.debug("Successfully inserted (" + profileId + "," + dispo + ")");
                            }
                            catch(SQLException e) {
                                log.warn("Failed to insert line into dial_profile_disposition table: " +
                                        "dial_profile_fk=" + profileId +
                                        ", disposition_fk=" + dispo +
                                        "! Exception: "+e.toString());
                                }
                        }
                    } catch(Exception e) {
                        // This catch is reached when reading the ids fails. The profile keeps
                        // whatever rows were inserted before the failure, and the loop continues.
                        log.info("Could not read dispositions list from dial profile " + profileId, e);
                    }
                }
            }
        } finally {
            // Only the result set and insertStmt are closed here; customerStmt stays open.
            SqlUtil.close(rs);
            SqlUtil.close(insertStmt);
        }
	}
}
