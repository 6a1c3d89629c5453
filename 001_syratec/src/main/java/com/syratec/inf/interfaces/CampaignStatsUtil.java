/*
 * Reads and deletes rows of a per-partition campaign statistics table over plain JDBC statements,
 * each call opening and closing its own connection from the supplied ConnectionSupplier.
 * getByCampaignId and getByPartitionId both route to readCampaignStatsValues, which builds one
 * SELECT, maps every row to a CampaignStatsValue and rethrows any failure as an unchecked
 * exception. deleteValues walks a list and issues one DELETE per stored row; failures there are
 * only logged. getCampaignTableName links both paths to the naming rule in
 * StatsValue.getTableName.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.stats.ConnectionSupplier;
import com.syratec.util.LongIntMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class CampaignStatsUtil {

    private static final Logger log = Logger.getLogger(CampaignStatsUtil.class);

    /**
     * Returns only the rows whose campaign_fk equals campaignId, ordered by window type and hour
     * offset; a failed query is rethrown as an unchecked exception.
     */
    public static List<CampaignStatsValue> getByCampaignId(final Long campaignId, final Long partitionId, final ConnectionSupplier connSupplier) throws FinderException {
        return readCampaignStatsValues(campaignId, partitionId, connSupplier);
    }

    /**
     * Passes a null campaign id, so no WHERE clause is added and every row of the partition's
     * table comes back, ordered by campaign_fk, then window_type, then hour_offset; errors surface
     * as IllegalStateException.
     */
    public static List<CampaignStatsValue> getByPartitionId(final Long partitionId, final ConnectionSupplier connSupplier) throws FinderException {
        return readCampaignStatsValues(null, partitionId, connSupplier);
    }

    /**
     * Items with a null or zero id are skipped, while any other id, negative ones included,
     * triggers its own DELETE on a fresh connection. The helper logs and swallows its exceptions,
     * so one failed delete does not stop the loop.
     */
    public static void deleteValues(final List<CampaignStatsValue> vals, final ConnectionSupplier connSupplier) throws NamingException, FinderException, RemoveException {
        for (CampaignStatsValue item : vals) {
            if ((item.getId() != null) && (item.getId() != 0)) {
                deleteCampaignStatsValueFromDB(item, connSupplier);
            }
        }
    }

    /**
     * The table name comes from the value's own partition id, so a null partition id fails inside
     * the try and, like any SQL error, is only logged.
     */
    private static void deleteCampaignStatsValueFromDB(final CampaignStatsValue value, final ConnectionSupplier connSupplier) {

        try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement()) {
            if (log.isDebugEnabled()) {
                log.debug("deleteCampaignStatsValueFromDB(): id=" + value.getId());
            }
            final String sql = "DELETE FROM " + getCampaignTableName(value.getPartitionId()) + " WHERE id=" + value.getId();
            stmt.execute(sql);
            if (log.isDebugEnabled()) {
                log.debug("deleteCampaignStatsValueFromDB(): successfully delete");
            }
        } catch (Exception ex) {
            log.error("Exception in deleteCampaignStatsValueFromDB() ", ex);
        }
    }

    /**
     * Every exception is logged with the query text and rethrown as an unchecked exception, so no
     * partial list is returned.
     */
    private static List<CampaignStatsValue> readCampaignStatsValues(Long campaignId, Long partitionId, ConnectionSupplier connSupplier) {

        List<CampaignStatsValue> campaignStatistics = new ArrayList<>();

        // Declared outside the try so the catch block can log whatever part of the query was built
        // before the failure.
        StringBuilder strBuff = new StringBuilder(2048);
        try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement()) {

            if (log.isDebugEnabled()) {
                log.debug("readCampaignStatsValues(): campaignId=" + campaignId + ", partitionId=" + partitionId);
            }

            strBuff.append(" SELECT id, window_type, hour_offset, reset_time, total_calls, total_call_charges,");
            strBuff.append(" sum_call_time, sum_session_time, sum_wrap_time, calls_connected, fcc_calls_connected, calls_abandoned, calls_rejected,");
            strBuff.append(" disposition_counter, skill_counter, campaign_fk, sum_available_time, calls_handled,");
            strBuff.append(" calls_no_party_contact, calls_skipped, longest_hold_time, total_longest_hold_time,");
            strBuff.append(" total_calls_associated_with_agents, service_level_for_queue_time, service_level_for_talk_time,");
            strBuff.append(" sum_speed_of_answer, cnt_speed_of_answer, calls_skipped_in_preview, calls_finished_in_ivr_success, calls_finished_in_ivr_error");

            // The partitionId is unboxed here, so a null partition ends up as a logged and
            // rethrown error.
            strBuff.append(" FROM " + getCampaignTableName(partitionId));

            // With a null campaign id the filter is left out, which is how getByPartitionId reads
            // the whole table; the id is appended as a literal number.
            if (campaignId != null) {
                strBuff.append(" WHERE campaign_fk = " + campaignId);
            }

            strBuff.append(" ORDER BY campaign_fk, window_type, hour_offset ");

            // The ResultSet is not in the try-with-resources list; it is closed when its Statement
            // closes at the end of the block.
            final ResultSet rs = stmt.executeQuery(strBuff.toString());

            while (rs.next()) {

                // Numeric getters return 0 for SQL NULL, so absent counts become zeros; the two
                // counter blobs are decoded through LongIntMap.fromByteArray, and every row is
                // tagged with the partitionId that chose the table rather than with a column
                // value.
                campaignStatistics.add(new CampaignStatsValue(Long.valueOf(rs.getLong("id")), rs.getInt("window_type"), rs.getInt("hour_offset"), rs.getLong("reset_time"),
                        rs.getInt("total_calls"), rs.getDouble("total_call_charges"), rs.getLong("sum_call_time"), rs.getLong("sum_session_time"), rs.getLong("sum_wrap_time"),
                        rs.getInt("calls_connected"), rs.getInt("fcc_calls_connected"), rs.getInt("calls_abandoned"), rs.getInt("calls_rejected"),
                        LongIntMap.fromByteArray(rs.getBytes("disposition_counter")), LongIntMap.fromByteArray(rs.getBytes("skill_counter")), rs.getLong("campaign_fk"),
                        rs.getLong("sum_available_time"), rs.getInt("calls_handled"), rs.getInt("calls_no_party_contact"), rs.getInt("calls_skipped"), rs.getLong("longest_hold_time"),
                        rs.getLong("total_longest_hold_time"), rs.getInt("total_calls_associated_with_agents"), rs.getDouble("service_level_for_queue_time"), rs
                        .getDouble("service_level_for_talk_time"), rs.getLong("sum_speed_of_answer"), rs.getInt("cnt_speed_of_answer"), rs.getInt("calls_skipped_in_preview"), rs
                        .getInt("calls_finished_in_ivr_success"), rs.getInt("calls_finished_in_ivr_error"), partitionId));
            }

            if (log.isDebugEnabled()) {
                log.debug("Read " + campaignStatistics.size() + " rows.");
            }

        } catch (Exception ex) {
            log.error("Error in readCampaignStatsValues() query=" + strBuff.toString(), ex);
            // Wrapping in IllegalStateException turns every failure into a runtime exception, even
            // though getByCampaignId and getByPartitionId declare FinderException.
            throw new IllegalStateException("Error in readCampaignStatsValues()", ex);
        }
        return campaignStatistics;
    }

    /**
     * Example: partitionId 7 gives partition_7_campaign_stats.
     */
    public static String getCampaignTableName(long partitionId) {
        return StatsValue.getTableName(partitionId, "campaign");
    }
}
