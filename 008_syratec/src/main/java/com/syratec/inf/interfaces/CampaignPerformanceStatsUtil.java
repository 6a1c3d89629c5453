package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.inf.stats.ConnectionSupplier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Reads and deletes the campaign performance statistics rows (calls connected and abandoned per
 * campaign) of a partition's table.
 */
public class CampaignPerformanceStatsUtil {

    private static final Logger log = Logger.getLogger(CampaignPerformanceStatsUtil.class);

    /**
     * Offset of Pacific Standard Time from UTC in milliseconds; performance days are counted in
     * it.
     */
    public static final long PST_OFFSET = -8L * 60 * 60 * 1000;

    /**
     * One table per partition, named by StatsValue from the partition id and the
     * "campaign_performance" base.
     */
    public static String getTableName(long partitionId) {
        return StatsValue.getTableName(partitionId, "campaign_performance");
    }

    /**
     * Every row of the partition, ordered by campaign, window type and hour offset; whatever was
     * read before a failure (which is logged).
     */
    public static List<CampaignPerformanceStatsValue> getByPartitionId(Long partitionId, ConnectionSupplier connSupplier) {
        List<CampaignPerformanceStatsValue> result = new ArrayList<CampaignPerformanceStatsValue>();
        // The table name depends on the partition, so it is concatenated into the SQL; JDBC cannot
        // bind a table name as a parameter.
        String sql = "SELECT id, window_type, hour_offset, reset_time, total_calls, calls_connected, calls_abandoned, pd_campaign_fk"
            + " FROM " + getTableName(partitionId) + " ORDER BY pd_campaign_fk, window_type, hour_offset";
        // Result set, statement and connection are closed in reverse order by try-with-resources,
        // even after a failure.
        try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                // Every row gets the partition id passed in, not one read from the row.
                result.add(new CampaignPerformanceStatsValue(Long.valueOf(rs.getLong("id")), rs.getInt("window_type"),
                    rs.getInt("hour_offset"), rs.getLong("reset_time"), rs.getInt("total_calls"), partitionId,
                    rs.getInt("calls_abandoned"), rs.getInt("calls_connected"), rs.getLong("pd_campaign_fk")));
            }
        } catch (Exception ex) {
            // Any failure, including getting the connection, is only logged. The caller cannot
            // tell a partial list from a complete one.
            log.error("Error in getByPartitionId() query=" + sql, ex);
        }
        return result;
    }

    /**
     * Deletes the stored rows of the values; values without an id (null or 0) have none. A failure
     * is logged and the next value is tried.
     */
    public static void deleteValues(List<CampaignPerformanceStatsValue> values, ConnectionSupplier connSupplier) {
        for (CampaignPerformanceStatsValue value : values) {
            // A value without an id was never stored, so it is skipped without opening a
            // connection.
            if (value.getId() == null || value.getId().longValue() == 0) {
                continue;
            }
            // Each delete uses its own connection, so one failing row does not stop the rest.
            // Deleting n values opens n connections.
            try (Connection conn = connSupplier.get();
                 PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + getTableName(value.getPartitionId()) + " WHERE id=?")) {
                stmt.setLong(1, value.getId());
                // An id that matches no row deletes nothing and is not an error.
                stmt.execute();
            } catch (Exception ex) {
                log.error("Exception in deleteValues() for id " + value.getId(), ex);
            }
        }
    }
}
