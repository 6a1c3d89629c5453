/*
 * Marks the geo dataset named in geo_dataset_default as default by setting its is_default to 1; if
 * that table has no row, nothing changes.
 */
package com.syratec.inf.ejb.updates;

import java.sql.ResultSet;

public final class SyncDefGeoDatasetUpdater extends MainDBUpdater {

    @Override
    public void run() throws Exception {
        try (ResultSet rs = mainStmt.executeQuery(
                "SELECT geo_dataset_fk FROM geo_dataset_default")) {
            if (rs.next()) {
                mainStmt.executeUpdate("UPDATE geo_dataset SET is_default=1 WHERE id=" + rs.getLong(1));
            }
        }
    }
}
