/*
 * Mutable holder for a domain row and its primary and backup hosts, filled from one QueryReader
 * row. Only domainId is final, so Lombok's @Data constructor takes just that id. Every other field
 * is set by read, except lastHaOperation, which read leaves null.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import com.syratec.ha.batchprocessing.jdbc.query.QueryReader;

import java.sql.SQLException;

import lombok.Data;
import lombok.experimental.FieldDefaults;
import lombok.val;

import static lombok.AccessLevel.PRIVATE;

@Data
@FieldDefaults(level = PRIVATE)
public class JDBCDomain {
    final long domainId;
    String domainName;
    boolean isEnabled;
    boolean isBDCConfigured;
    boolean isPCODomain;
    boolean isMclTelecom;
    Long pdcNvoipFarmId;
    Long bdcNvoipFarmId;
    JDBCHost primaryHost;
    JDBCHost backupHost;
    Long farmId;
    String lastHaOperation;

    public static JDBCDomain read(QueryReader rs) throws SQLException {
        // The id is taken from the domain_exists column, not from a column named after the id.
        val result = new JDBCDomain(rs.getLong("domain_exists"));
        result.domainName = rs.getString("domain_name");
        result.isEnabled = rs.getBoolean("enabled");
        result.isBDCConfigured = rs.getBoolean("bdc_configured");
        result.isPCODomain = rs.getBoolean("pco_domain");
        result.isMclTelecom = rs.getBoolean("mcl_telecom");
        // QueryReader.getLong returns a Long here, so nullable farm ids can stay null instead of
        // becoming zero.
        result.pdcNvoipFarmId = rs.getLong("pdc_nvoip_farm_id");
        result.bdcNvoipFarmId = rs.getLong("bdc_nvoip_farm_id");
        // Both hosts share one column layout. The "prim" prefix reads prim_host_id, prim_host_name
        // and so on, and "bkp" reads bkp_host_id and the rest.
        result.primaryHost = readHost("prim", rs);
        result.backupHost = readHost("bkp", rs);
        result.farmId = rs.getLong("farm_id");
        return result;
    }

    // Reads the host columns sharing the given prefix; null when the host id column is null.
    private static JDBCHost readHost(String prefix, QueryReader rs) throws SQLException {
        val hostId = rs.getLong(prefix + "_host_id");
        // A null host id means the row has no such host, so the field stays null and the other
        // prefixed columns are not read.
        if (hostId == null) {
            return null;
        }
        return new JDBCHost(
                hostId,
                rs.getString(prefix + "_host_name"),
                rs.getLong(prefix + "_provider_id"),
                rs.getString(prefix + "_provider_version"),
                rs.getLong(prefix + "_dc_id"),
                rs.getString(prefix + "_dc_name")
        );
    }

}
