/*
 * Writes the records that tie maintenance groups to migration batches. It obtains an IdHolder for
 * new rows, inserts the groups in one multi-row INSERT, and then marks each maintenance group's
 * row for a given batch as its active one. The insert and the update run on a Connection from the
 * caller and rethrow any SQLException wrapped in a RuntimeException. updateActiveMaintenanceGroup
 * finds its rows through migration_batch_fk, so it links only groups whose rows for that batch are
 * already inserted.
 */
package com.syratec.ha.batchprocessing.jdbc.driver;

import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigrationGroup;
import com.syratec.ha.batchprocessing.jdbc.query.Query;
import com.syratec.ha.batchprocessing.jdbc.query.QueryWriter;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

class MaintenanceDriver {
    /**
     * Returns the IdHolder that the id factory for the main database creates for count values,
     * with both name arguments set to MigrationBatchMaintenanceGroup and 1L passed as given. No
     * Connection is taken; the factory is looked up on each call.
     */
    IdHolder reserveDomainGroupMigrationIds(int count) {
        return IdFactory.getFactoryForDB(DBInfo.MAIN).createLongIdHolder("MigrationBatchMaintenanceGroup", "MigrationBatchMaintenanceGroup", 1L, count);
    }

    /**
     * Inserts every group in a single statement: migrations.size() is passed with a row template
     * of 19 markers, one per listed column. With 3 groups the lambda binds 3 × 19 = 57 values, row
     * by row in the collection's iteration order.
     */
    void insertMigrationGroups(Collection<JDBCMigrationGroup> migrations, Connection connection) {
        try (
                QueryWriter insertQuery = Query.insert(
                        connection,
                        // language=SQL
                        """
                                INSERT INTO migration_batch_maintenance_group (id,
                                                                               migration_batch_mg_state,
                                                                               failed_reason,
                                                                               failed_reason_msg,
                                                                               skipped_reason,
                                                                               skipped_reason_msg,
                                                                               committed_at,
                                                                               forced_at,
                                                                               announcement_time_sec,
                                                                               max_switchover_time_sec,
                                                                               migration_duration,
                                                                               maintenance_group_fk,
                                                                               migration_batch_fk,
                                                                               board_cfg_fk,
                                                                               target_host_fk,
                                                                               target_provider_fk,
                                                                               target_fdm_farm_fk,
                                                                               source_host_fk,
                                                                               source_provider_fk)
                                VALUES\s""",
                        migrations.size(),
                        "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                )
        ) {
            // The write chain must follow the column list exactly. Adding a column means changing
            // the list, the template and this chain together, or values land in the wrong columns.
            migrations.forEach(
                    migration ->
                            insertQuery.write(migration.getId())
                                    .write(migration.getMigrationBatchMgState())
                                    .write(migration.getFailedReason())
                                    .write(migration.getFailedReasonMsg())
                                    .write(migration.getSkippedReason())
                                    .write(migration.getSkippedReasonMsg())
                                    .write(migration.getCommittedAt())
                                    .write(migration.getForcedAt())
                                    .write(migration.getAnnouncementTimeSec())
                                    .write(migration.getMaxSwitchoverTimeSec())
                                    .write(migration.getMigrationDuration())
                                    .write(migration.getMaintenanceGroup())
                                    .write(migration.getMigrationBatch())
                                    .write(migration.getBoardCfg())
                                    .write(migration.getTargetHost())
                                    .write(migration.getTargetProvider())
                                    .write(migration.getTargetFdmFarm())
                                    .write(migration.getSourceHost())
                                    .write(migration.getSourceProvider())
            );
            // The statement runs once, after the values of every row have been bound.
            insertQuery.executeUpdate();
        } catch (SQLException e) {
            // we can't proceed despite failed batches inserting
            throw new RuntimeException(e);
        }
    }

    /**
     * For each listed maintenance group, sets last_active_migration_batch_maintenance_group_fk to
     * the id of that group's migration_batch_maintenance_group row for batchId. The collection
     * holds maintenance group ids and is matched against mg.id. A group with no row for that batch
     * is left unchanged by the join condition.
     */
    void updateActiveMaintenanceGroup(Collection<Long> migrations, long batchId, Connection connection) {
        try (
                QueryWriter updateDomains = Query.update(
                        connection,
                        // language=SQL
                        """
                                UPDATE
                                    maintenance_group AS mg,
                                    migration_batch_maintenance_group mbmg
                                SET mg.last_active_migration_batch_maintenance_group_fk = mbmg.id
                                WHERE mg.id = mbmg.maintenance_group_fk
                                  AND mbmg.migration_batch_fk = ?
                                  AND mg.id IN (%PLACEHOLDER%);""",
                        migrations.size()
                )
        ) {
            // batchId is written first because its ? comes before the IN list.
            updateDomains.write(batchId).write(migrations).executeUpdate();
        } catch (SQLException e) {
            // We can't continue despite failed update operation
            throw new RuntimeException(e);
        }

    }
}
