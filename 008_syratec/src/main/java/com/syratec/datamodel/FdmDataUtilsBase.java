/*
 * Static helpers for subclasses that manage customer-database tables. createTable builds a CREATE
 * TABLE statement from a fixed id column, the caller's fields, and shared audit columns and keys,
 * then runs it only when "show tables like" finds no match. lazyDelete fetches batches over one
 * manually committed connection and deletes each object in its own transaction. It pauses between
 * batches until a fetch comes back empty or the iteration limit is passed.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FdmDataUtilsBase {

    private static final Logger LOG = LoggerFactory.getLogger(FdmDataUtilsBase.class);

    /**
     * Audit columns added to every table after the caller's fields; the first four also get an
     * index through SPECIAL_FIELD_KEYS.
     */
    private static final List<String> SPECIAL_FIELDS = Arrays.asList(
            "`created_by_user_fk` bigint not null",
            "`modified_by_user_fk` bigint default null",
            "`creation_timestamp` bigint not null",
            "`modification_timestamp` bigint default null",
            "`version` bigint not null"
    );
    private static final List<String> SPECIAL_FIELD_KEYS = Arrays.asList(
            "key `created_by_user_fk_idx` (`created_by_user_fk`)",
            "key `modified_by_user_fk_idx` (`modified_by_user_fk`)",
            "key `creation_timestamp_idx` (`creation_timestamp`)",
            "key `modification_timestamp_idx` (`modification_timestamp`)"
    );
    private static final String IDENTIFIER_FIELD = "`id` bigint not null";
    private static final String PRIMARY_KEY = "primary key (`id`)";
    static final String CREATE_TABLE_CLAUSE_TEMPLATE = "create table if not exists `%s` (%n";

    protected static void createTable(Connection conn, String tableName, List<String> fieldDefinitions,
            List<String> keyDefinitions, List<String> constraintDefinitions) throws SQLException {
        // Parts are joined in this order: id, caller fields, audit columns, primary key, caller
        // keys, audit keys, constraints. Every list must be non-null because List::stream is
        // called on each one, so pass an empty list to add nothing.
        String fullContent = Stream.of(Collections.singletonList(IDENTIFIER_FIELD), fieldDefinitions, SPECIAL_FIELDS,
                Collections.singletonList(PRIMARY_KEY), keyDefinitions, SPECIAL_FIELD_KEYS, constraintDefinitions)
                .flatMap(List::stream)
                .collect(Collectors.joining(",\n", "", "\n"));
        // Each joined line gets four spaces of indent. In MULTILINE mode ^ does not match after
        // the final newline, so the closing parenthesis sits unindented on its own line.
        String createTableSql = String.format(CREATE_TABLE_CLAUSE_TEMPLATE, tableName) + fullContent.replaceAll(
                "(?m)^", "    ") + ")";
        createTableIfNotExists(conn, tableName, createTableSql);
    }

    private static void createTableIfNotExists(Connection conn, String tableName, String tableDefenition)
            throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("show tables like ?")) {
            stmt.setString(1, tableName);
            try (ResultSet rs = stmt.executeQuery()) {
                // Any matching row counts as an existing table, so no DDL runs and an existing
                // definition is never altered.
                if (rs.next()) {
                    return;
                }
            }
        } catch (SQLException ex) {
            LOG.error("Cannot find whether {} table exists in the database or not", tableName, ex);
            throw ex;
        }

        try (Statement stmt = conn.createStatement()) {
            LOG.debug("Creating table " + tableName);
            stmt.execute(tableDefenition);
        } catch (SQLException ex) {
            LOG.error("Cannot create table " + tableName, ex);
            throw ex;
        }
    }

    protected static <T> void lazyDelete(DBInfo dbInfo,
            Function<Connection, Collection<T>> getObjectsToDeleteFunction,
            BiConsumer<Connection, T> deleteObjectBiConsumer,
            String objectNameToLog,
            String parametersToLog,
            int maxIterations,
            long sleepMilliseconds) {
        Connection conn = null;
        boolean oldAutocommit = false;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            oldAutocommit = conn.getAutoCommit();
            // Autocommit is off so that every commit is explicit: deleteObjectInTransaction
            // commits after each object, and an empty fetch commits before the loop ends.
            conn.setAutoCommit(false);
            boolean needSleep = false;
            int iterationsCount = 0;
            // The check allows maxIterations + 1 batches. With maxIterations 2, batches run at
            // counts 0, 1 and 2; the counter then ends at 3, and the limit error is logged without
            // another fetch.
            while (iterationsCount <= maxIterations) {
                Collection<T> objectsOrObjectIds = getObjectsToDeleteFunction.apply(conn);
                if (objectsOrObjectIds.isEmpty()) {
                    conn.commit();
                    break;
                }
                // The first batch is deleted at once. Every later batch is fetched first and then
                // waits sleepMilliseconds before its deletions.
                if (needSleep) {
                    sleep(objectNameToLog, parametersToLog, sleepMilliseconds);
                } else {
                    needSleep = true;
                }
                for (T objectOrObjectId : objectsOrObjectIds) {
                    deleteObjectInTransaction(conn, deleteObjectBiConsumer, objectOrObjectId);
                }
                iterationsCount++;
            }
            if (iterationsCount > maxIterations) {
                LOG.error("Max number of iterations ({}) exceeded while deleting {} ({})", maxIterations,
                        objectNameToLog, parametersToLog);
            }
        } catch (SQLException | NamingException | RuntimeException e) {
            // Errors are logged and not rethrown. The rollback undoes only the current uncommitted
            // work, because earlier objects were already committed one by one.
            LOG.error("Cannot delete {} ({})", objectNameToLog, parametersToLog, e);
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                    LOG.error("failed to rollback");
                }
            }
        } finally {
            try {
                if (conn != null) {
                    // Restores the earlier autocommit setting before closing. If getting the
                    // connection failed, conn is null and this block is skipped.
                    conn.setAutoCommit(oldAutocommit);
                    conn.close();
                }
            } catch (SQLException ex) {
                LOG.error("Cannot close connection", ex);
            }
        }
    }

    private static void sleep(String objectNameToLog, String parametersToLog, long sleepMilliseconds) {
        try {
            Thread.sleep(sleepMilliseconds);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored and the failure is rethrown unchecked; lazyDelete's
            // RuntimeException handler catches it, rolls back and stops.
            Thread.currentThread().interrupt();
            String msg = String.format("Deleting of %s was interrupted (%s)", objectNameToLog, parametersToLog);
            LOG.error(msg, ex);
            throw new RuntimeException(msg, ex);
        }
    }

    private static <T> void deleteObjectInTransaction(Connection conn, BiConsumer<Connection, T> deleteObjectBiConsumer,
            T objectOrObjectId) throws SQLException {
        try {
            // The BiConsumer cannot throw SQLException, so the SQL catch here covers commit
            // failures. Rethrowing ends the whole lazyDelete run after only this object is rolled
            // back.
            deleteObjectBiConsumer.accept(conn, objectOrObjectId);
            conn.commit();
        } catch (RuntimeException | SQLException error) {
            try {
                conn.rollback();
            } catch (RuntimeException | SQLException rollbackError) {
                LOG.error("Unable to rollback transaction", rollbackError);
            }
            throw error;
        }
    }

}
