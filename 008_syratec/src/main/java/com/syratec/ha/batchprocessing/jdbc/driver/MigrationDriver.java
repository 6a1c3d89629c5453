/*
 * Reads, inserts, updates and deletes rows of migration_batch_domain over a connection the caller
 * supplies, using the SQL text from JDBCQueries and the Query helpers to bind values. Every method
 * opens a QueryWriter in try-with-resources. It writes bind values in the order their ? markers
 * appear in the SQL, runs the statement and turns any SQLException into a RuntimeException. The
 * select methods group the returned rows into a map keyed by domain id. No method here commits or
 * closes the connection, so transaction boundaries belong to the caller.
 */
package com.syratec.ha.batchprocessing.jdbc.driver;

import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.DELETE_EXISTING_MIGRATIONS_FOR_DOMAIN_LIST_IN_BATCH;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.DELETE_MIGRATION_QUERY;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.INSERT_MIGRATION_QUERY;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.INSERT_MIGRATION_VALUES_TEMPLATE;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.SELECT_ACTIVE_MIGRATIONS_ON_HOSTS_QUERY;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.SELECT_EXISTING_MIGRATIONS_QUERY;
import static com.syratec.ha.batchprocessing.jdbc.query.JDBCQueries.UPDATE_DOMAIN_MIGRATION_BATCH_STATE_DURATION_FAILED_RESOLUTION;
import static com.syratec.ha.batchprocessing.jdbc.query.Query.insert;
import static com.syratec.ha.batchprocessing.jdbc.query.Query.prepareQuery;
import static com.syratec.ha.batchprocessing.jdbc.query.Query.update;

import com.syratec.ha.batchprocessing.jdbc.data.ExistingMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigration;
import com.syratec.ha.batchprocessing.jdbc.query.Query;
import com.syratec.ha.batchprocessing.jdbc.query.QueryReader;
import com.syratec.ha.batchprocessing.jdbc.query.QueryWriter;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.IdHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class MigrationDriver {
  /**
   * Returns the migration rows for the given domains that are in state 0 or 1 or that belong to
   * existingBatch. existingBatch is written before the domain list because its ? comes before the
   * IN list in the SQL. A domain with no matching row is absent from the map rather than mapped to
   * an empty set.
   */
  Map<Long, Set<ExistingMigration>> selectMigrations(Collection<Long> domains, long existingBatch, Connection connection) {
    try (final QueryWriter migrationExist =
             Query.select(connection, SELECT_EXISTING_MIGRATIONS_QUERY, domains.size())) {
      final Map<Long, Set<ExistingMigration>> results = new HashMap<>(domains.size());
      final QueryReader rs = migrationExist.write(existingBatch).write(domains).executeQuery();
      while (rs.next()) {
        final long domainId = rs.getLong("domain_id");
        // Each row is added to the set for its domain, and that set is created when the first row
        // for the domain arrives.
        results.computeIfAbsent(domainId, key -> new HashSet<>()).add(ExistingMigration.read(domainId, rs));
      }
      return results;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  Map<Long, Set<ExistingMigration>> selectActiveMigrationsOnHosts(
      Collection<Long> hosts, Connection connection) {
    final Map<Long, Set<ExistingMigration>> results = new HashMap<>();
    // The query text holds two PLACEHOLDER markers, one for the source host list and one for the
    // target host list. For that reason prepareQuery is applied twice with the same count before
    // the statement is built.
    try (final QueryWriter selectActive =
        Query.select(
            connection,
            prepareQuery(
                hosts.size(),
                prepareQuery(hosts.size(), SELECT_ACTIVE_MIGRATIONS_ON_HOSTS_QUERY)))) {
      // The host list is bound twice, first for the source_host_fk IN list and then for the
      // target_host_fk IN list. A migration whose source and target hosts are both listed still
      // comes back as a single row.
      final QueryReader rs = selectActive.write(hosts).write(hosts).executeQuery();
      while (rs.next()) {
        final long domainId = rs.getLong("domain_id");
        results.computeIfAbsent(domainId, key -> new HashSet<>()).add(ExistingMigration.read(domainId, rs));
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return results;
  }

  /**
   * Returns a holder from the main database's id factory that covers count ids under the
   * MigrationBatchDomain name.
   */
  IdHolder reserveDomainMigrationIds(int count) {
    IdGen idFactory = IdFactory.getFactoryForDB(DBInfo.MAIN);
    return idFactory.createLongIdHolder("MigrationBatchDomain", "MigrationBatchDomain", 1L, count);
  }

  void insertMigrations(Collection<JDBCMigration> migrations, Connection connection) {
    // The row count and the one-row values template are passed together with the INSERT text, so
    // one statement carries every migration in the collection.
    try (final QueryWriter insertQuery =
             insert(connection,
                  INSERT_MIGRATION_QUERY,
                  migrations.size(),
                  INSERT_MIGRATION_VALUES_TEMPLATE)) {
      // Each migration writes 25 values in exactly the column order of INSERT_MIGRATION_QUERY.
      // Adding or moving a column means changing the SQL column list, the values template and this
      // chain together.
      migrations.forEach(
        migration ->
          insertQuery.write(migration.getMigrationId()).write(migration.getMigrationMode())
            .write(migration.getBatchMigrationState()).write(migration.getSkipReasonId())
            .write(migration.getSkipReasonMessage())
            .write(migration.getCommittedAt())
            .write(migration.getForcedAt()).write(migration.getAnnouncementTimeSec())
            .write(migration.getMaxSwitchoverTimeSec()).write(migration.getMigrationDuration())
            .write(migration.getDomainId()).write(migration.getSourceFarmId())
            .write(migration.getTargetFarmId()).write(migration.getMigrationBatchLocal())
            .write(migration.getTargetHostId()).write(migration.getSourceHostId())
            .write(migration.getSourceProvider()).write(migration.getTargetHostInInactiveDcId())
            .write(migration.getTargetProvider()).write(migration.getMigrationBatchMaintenanceGroupId())
            .write(migration.getPdcTargetHostId()).write(migration.getBdcTargetHostId())
            .write(migration.getPdcTargetNVOIPFarmId()).write(migration.getBdcTargetNVOIPFarmId())
            .write(migration.getNasMigrationTimeoutMin()));
      insertQuery.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  void updateMigrationsBatchStateDurationFailedResolution(
      Collection<Long> migrations,
      int state,
      int duration,
      Integer failReason,
      String failReasonMsg,
      Connection connection) {
    try (final QueryWriter updateQuery =
        update(
            connection,
            UPDATE_DOMAIN_MIGRATION_BATCH_STATE_DURATION_FAILED_RESOLUTION,
            migrations.size())) {
      // duration is written twice because the SQL both tests it and assigns it. failReason and
      // failReasonMsg may be null, and they are stored only for rows whose state ends up as 3.
      updateQuery
          .write(state)
          .write(duration)
          .write(duration)
          .write(failReason)
          .write(failReasonMsg)
          .write(migrations)
          .executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Deletes rows by their own migration ids, whatever domain or batch they belong to.
   */
  void deleteMigrations(Collection<Long> migrations, Connection connection) {
    try (final QueryWriter deleteQuery =
        update(connection, DELETE_MIGRATION_QUERY, migrations.size())) {
      deleteQuery.write(migrations).executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Removes the given domains' rows only within batchId. batchId is bound first because its ?
   * comes before the IN list.
   */
  void deleteMigrations(Collection<Long> domains, long batchId, Connection connection) {
    try (final QueryWriter deleteQuery =
        update(
            connection,
            DELETE_EXISTING_MIGRATIONS_FOR_DOMAIN_LIST_IN_BATCH,
            domains.size())) {
      deleteQuery.write(batchId).write(domains).executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
