/*
 * Removes a tenant's data in three ordered phases, each of which the context runs in its own
 * transaction. The first deletes rows keyed by the partition or domain in the application
 * database. The second removes the partition, its account contact and its id factories, and the
 * last drops the customer database itself. Every row deletion goes through deleteFromTable, which
 * rewrites a SELECT into a DELETE, so each query below names its rows in SELECT form.
 */
package com.syratec.rr.cleanup;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.rr.ExportImportExecutor;
import com.syratec.rr.context.CleanUpContext;
import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.state.Phase;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CleanupProcedure extends ExportImportExecutor<CleanUpContext> {

  public CleanupProcedure(CleanUpContext context) {
    super(context);
  }

  /**
   * Registers the phases in the order they must run; the returned context is the same object,
   * ready for start().
   */
  public ExecutionContext initiate() {
    return context.addPhase(
        Phase.transactional("Clean up old domain", this::cleanUp),
        Phase.transactional("delete account", this::deleteAccount),
        Phase.transactional("drop database", this::dropDb));
  }

  public void cleanUp() throws Exception {
    try (Connection connection = DBCon.getAppConnection(true)) {
      Long domainId = context.getDomainId();
      Long partitionId = context.getPartition().getId();
      // Child rows are deleted before the rows their subqueries look up: station needs
      // station_group, dnis_info needs dnis and user_roles needs user_main still present,
      // otherwise the subquery would match nothing and those children would stay behind.
      deleteFromTable(
          connection,
          partitionId,
          "SELECT "
              + " * "
              + "FROM "
              + "  dnis_info "
              + "WHERE "
              + "  dnis_fk IN ( "
              + "   SELECT "
              + "      d.id "
              + "    FROM "
              + "      dnis d "
              + "    WHERE "
              + "      d.partition_fk = ?"
              + ")");
      deleteFromTable(
          connection,
          partitionId,
          "SELECT "
              + "  * "
              + "FROM "
              + " station "
              + "WHERE "
              + "  station_group_fk IN ( "
              + "   SELECT "
              + "      id "
              + "   FROM "
              + "     station_group "
              + "   WHERE "
              + "     partition_fk = ?"
              + ")");
      deleteFromTable(
          connection,
          partitionId,
          "SELECT "
              + "  * "
              + "FROM "
              + "  station_group "
              + "WHERE "
              + "  partition_fk = ?");
      deleteFromTable(
          connection, partitionId, "SELECT " + "  * " + "FROM " + "  dnis " + "WHERE " + "  partition_fk = ?");
      // Domain-scoped tables take the domain id as their only parameter, while the
      // partition-scoped ones above and below take the partition id.
      deleteFromTable(
          connection,
          domainId,
          "SELECT " + "  * " + "FROM " + "  domain_user_groups " + "WHERE " + "  domain_fk = ?");
      deleteFromTable(
          connection,
          domainId,
          "SELECT " + "  * " + "FROM " + "  domain_users " + "WHERE " + "  domain_fk = ?");
      deleteFromTable(
          connection,
          partitionId,
          "SELECT "
              + "  * "
              + "FROM "
              + "  user_roles "
              + "WHERE "
              + "  user_fk IN ( "
              + "   SELECT "
              + "      id "
              + "    FROM "
              + "      user_main "
              + "    WHERE "
              + "    partition_fk = ?"
              + ")");
      deleteFromTable(
          connection, partitionId, "SELECT " + "  * " + "FROM " + "  user_main " + "WHERE " + "  partition_fk = ?");
      deleteFromTable(
          connection,
          domainId,
          "SELECT " + " * " + "FROM " + "  domain_saml " + "WHERE " + "  domain_fk = ?");
    }
  }

  // Turns the given SELECT query into a DELETE of the same rows
  @VisibleForTesting
  protected void deleteFromTable(Connection connection, long id, String query) throws SQLException {
    // The greedy pattern replaces everything from the first SELECT through the last asterisk, so
    // "SELECT  * FROM  dnis WHERE  partition_fk = ?" becomes "DELETE FROM  dnis WHERE
    // partition_fk = ?"; inner subqueries stay intact because they select columns, not an
    // asterisk.
    try (PreparedStatement cleanup = connection.prepareStatement(query.replaceAll("SELECT.*\\*", "DELETE"))) {
      // Every query here has exactly one placeholder, bound to the partition, domain or account
      // id.
      cleanup.setLong(1, id);
      cleanup.executeUpdate();
    }
  }

  @VisibleForTesting
  protected void deleteAccount() throws Exception {
    // Both ids are read before remove(), and the partition id is still used after it to close that
    // partition's id factory.
    Long accountId = context.getPartition().getAccount().getId();
    Long partitionId = context.getPartition().getId();
    context.getPartition().remove();
    try (Connection connection = DBCon.getAppConnection(true)) {
      // Deletes the contact that the account row points to through its contact_fk column.
      deleteFromTable(
          connection,
          accountId,
          "SELECT "
              + " * "
              + "FROM "
              + "  contact "
              + "WHERE "
              + " id IN ( "
              + "   SELECT "
              + "      a.contact_fk "
              + "    FROM "
              + "      account a "
              + "    WHERE "
              + "      a.id = ?)");
    }
    // The id factories are closed only after the rows are gone; getDbInfo returns the value the
    // context cached at construction.
    IdFactory.closeFactoryForPartition(partitionId);
    IdFactory.closeFactoryForDB(context.getDbInfo());
  }

  @VisibleForTesting
  protected void dropDb() throws Exception {
    // Opens a customer connection from the stored DBInfo and drops the database named by its
    // dbName; as the last phase, it runs after the application rows above are removed.
    try (Connection connection = DBCon.getCustomerConnection(context.getDbInfo())) {
      try (PreparedStatement cleanup =
          connection.prepareStatement("DROP DATABASE " + context.getDbInfo().dbName)) {
        cleanup.executeUpdate();
      }
    }
  }
}
