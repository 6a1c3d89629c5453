/*
 * Copies route endpoints from nvoip_cluster_sbc_route_endpoints into vfe_cluster through the
 * VfeCluster entity home, but only when a vfe_cluster table exists. Each source row creates one
 * entity, linked to the cluster found by its cluster_fk.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.LocalHomes;

import java.sql.ResultSet;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 *  Updater copies/converts data from cluster_sbc_route_endpoints to vfe_cluster table
 */
public class VfeClusterUpdater extends MainDBUpdater {

    @Override
    public void run() throws Exception {
        boolean isUpdateNeeded = false;
        // MySQL's SHOW TABLES LIKE returns a row only if the table exists, so the copy is skipped
        // on schemas without vfe_cluster.
        try (ResultSet rs = mainStmt.executeQuery("show tables like 'vfe_cluster'")) {
            if (rs.next()) {
                isUpdateNeeded = true;
            }
        }
        log.debug("cluster_sbc_route_endpoints : isUpdateNeeded = " + isUpdateNeeded);
        if (isUpdateNeeded) {
            //copy data to vfe_cluster
            try (ResultSet rs1 = mainStmt.executeQuery("select cluster_fk, route_endpoints from nvoip_cluster_sbc_route_endpoints")) {
                while (rs1.next()) {
                    // A missing cluster or a failed create is logged, and only that row is
                    // skipped. Any other exception ends the run.
                    try {
                        log.debug("cluster_sbc_route_endpoints : cluster_fk = " + rs1.getLong("cluster_fk") + ", route_endpoints=" + rs1.getString("route_endpoints"));
                        LocalHomes.getVfeClusterHome(true).create(rs1.getString("route_endpoints"), LocalHomes.getClusterHome(true).findByPrimaryKey(rs1.getLong("cluster_fk")));

                    } catch (FinderException fe) {
                        log.warn("FinderException while copy data to cluster_sbc_route_endpoints", fe);
                    } catch (CreateException ce) {
                        log.warn("CreateException while copy data to cluster_sbc_route_endpoints", ce);
                    }
                }
            }
        }
    }
}
