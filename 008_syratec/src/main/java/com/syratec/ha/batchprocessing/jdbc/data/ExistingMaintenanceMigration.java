/*
 * Immutable value for one existing maintenance migration together with the batch it belongs to,
 * built from the current row of a QueryReader.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import com.syratec.ha.batchprocessing.jdbc.query.QueryReader;

import java.sql.SQLException;

import lombok.Value;

@Value
public class ExistingMaintenanceMigration {

    long migrationId;
    int migrationState;
    long groupId;
    long batchId;
    String batchName;

    /**
     * The group id comes from the caller, not from a column. The row must provide migration_id,
     * migration_state, batch_id and batch_name.
     */
    public static ExistingMaintenanceMigration read(long groupId, QueryReader rs) throws SQLException {
        return new ExistingMaintenanceMigration(
                rs.getLong("migration_id"),
                rs.getInt("migration_state"),
                groupId,
                rs.getLong("batch_id"),
                rs.getString("batch_name")
        );
    }
}
