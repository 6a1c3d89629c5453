/*
 * Looks up the host and port of an enabled member of an enabled cluster with the UI role that
 * belongs to the given domain's farm, using the application database connection. On any failure it
 * logs an error and returns a pair of empty strings, or the values read from the row.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class WebAgentUtils {

    final static Logger log = Logger.getLogger(WebAgentUtils.class);

    /**
     * Never returns null; callers must check for an empty or blank host to detect failure.
     */
    public static Pair<String, String> getWebAgentURL(Long domainId) { // [host, port]
        Pair<String, String> result = new Pair<String, String>("","");
        if (domainId == null) {
            log.error("getWebAgentURL: Domain id is null.");
            return result;
        }

        String query = " SELECT c.virtual_host as host, "
                + "c.port as port, cr.short_name as "
                + "role, cm.data_center_fk as "
                + "data_center_id, dc.name as "
                + "data_center_name "
                + "FROM domain d "
                + "   LEFT JOIN farm_cluster fc on fc.farm_fk = d.farm_fk "
                + "   LEFT JOIN cluster c on c.id = fc.cluster_fk "
                + "   LEFT JOIN cluster_role cr on cr.id = c.cluster_role_fk "
                + "   LEFT JOIN cluster_member cm on cm.cluster_fk = c.id "
                + "   LEFT JOIN data_center dc on dc.id = cm.data_center_fk "
                + "WHERE d.id=" + domainId + " and cr.short_name in ('UI') "
                + "and c.state='enabled' and cm.state='enabled'";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = DBCon.getAppConnection(false);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            // Only the first row is read, and without ORDER BY which member comes first is left to
            // the database.
            if (rs.next()) {
                result.first = rs.getString(1);
                result.second = rs.getString(2);
                // A blank or null host falls through to the error log and returns the pair as
                // read, for example (null, "8080"), not the empty defaults.
                if (!StrUtils.isBlank(result.first)) {
                    return result;
                }
            }
            log.error("getWebAgentURL: Can't get host.");

        } catch (Exception e) {
            log.error(e);
        } finally {
            // Closed in reverse order of opening, whether the method returns from inside the try
            // or after an exception.
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return result;
    }
}
