/*
 * Immutable value describing an existing migration of a domain: its state, source and target
 * hosts, and owning batch. It is filled from the current row of a QueryReader.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import com.syratec.ha.batchprocessing.jdbc.query.QueryReader;

import java.sql.SQLException;

import lombok.Value;

@Value
public class ExistingMigration {

    long domainId;
    String domainName;
    long migrationId;
    int migrationState;
    String sourceHost;
    String targetHost;
    long batchId;
    String batchName;

    /**
     * The domain id comes from the caller. All other fields are read by column name, including
     * domain_name, source_host and target_host.
     */
    public static ExistingMigration read(long domainId, QueryReader rs) throws SQLException {
        return new ExistingMigration(
                domainId,
                rs.getString("domain_name"),
                rs.getLong("migration_id"),
                rs.getInt("migration_state"),
                rs.getString("source_host"),
                rs.getString("target_host"),
                rs.getLong("batch_id"),
                rs.getString("batch_name")
        );
    }
}
