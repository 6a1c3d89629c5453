/*
 * Reads and deletes per-campaign statistics rows with JDBC, mapping each row of a partition's
 * campaign table to a CampaignStatsValue. A read can filter by campaign and is sorted by campaign,
 * window type and hour offset; a failed read is logged and surfaces as IllegalStateException. A
 * delete runs one statement per value on its own connection and only logs a failure, so a batch
 * keeps going past an error.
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
	 * A null campaignId reads all campaigns in the partition. FinderException is declared, but
	 * a read error is logged and rethrown as an unchecked exception.
	 */
	public static List<CampaignStatsValue> getByCampaignId(final Long campaignId, final Long partitionId, final ConnectionSupplier connSupplier)
			throws FinderException {
		return readCampaignStatsValues(campaignId, partitionId, connSupplier);
	}

	/**
	 * Reads every campaign in the partition; errors surface the same unchecked way.
	 */
	public static List<CampaignStatsValue> getByPartitionId(final Long partitionId, final ConnectionSupplier connSupplier) throws FinderException {
		return readCampaignStatsValues(null, partitionId, connSupplier);
	}

	/**
	 * Entries with a null or 0 id are skipped, and a delete that fails does not stop the loop.
	 */
	public static void deleteValues(final List<CampaignStatsValue> vals, final ConnectionSupplier connSupplier)
			throws NamingException, FinderException, RemoveException {
		for (CampaignStatsValue item : vals) {
			if ((item.getId() != null) && (item.getId() != 0)) {
				deleteCampaignStatsValueFromDB(item, connSupplier);
			}
		}
	}

	private static void deleteCampaignStatsValueFromDB(CampaignStatsValue value, ConnectionSupplier connSupplier) {
		try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				// Only the id is logged, though the target table still depends on the value's
				// partition id.
				log.debug("deleteCampaignStatsValueFromDB(): id=" + value.getId());
			}
			String sql = "DELETE FROM "
					+ getCampaignTableName(value.getPartitionId())
					+ " WHERE id="
					+ value.getId();
			stmt.execute(sql);
			if (log.isDebugEnabled()) {
				log.debug("deleteCampaignStatsValueFromDB(): successfully delete");
			}
		} catch (Exception e) {
			log.error("Exception in deleteCampaignStatsValueFromDB() ", e);
		}
	}

	/**
	 * The 2048-character buffer sizes for this long query. If an error occurs, it is logged and
	 * rethrown as an unchecked exception.
	 */
	private static List<CampaignStatsValue> readCampaignStatsValues(Long campaignId, Long partitionId, ConnectionSupplier connSupplier) {
		List<CampaignStatsValue> campaignStatistics = new ArrayList<>();
		StringBuilder strBuff = new StringBuilder(2048);
		try (Connection conn = connSupplier.get();
				Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				log.debug("readCampaignStatsValues(): campaignId=" + campaignId + ", partitionId=" + partitionId);
			}
			// Every selected column must appear among the columns read by name below. A missing
			// one fails the whole read.
			strBuff.append(" SELECT id, window_type, hour_offset, reset_time, total_calls, total_call_charges,");
			// Each piece starts with a space, so adjacent fragments stay separated once joined.
			strBuff.append(" sum_call_time, sum_session_time, sum_wrap_time, calls_connected, fcc_calls_connected, calls_abandoned, calls_rejected,");
			strBuff.append(" disposition_counter, skill_counter, campaign_fk, sum_available_time, calls_handled,");
			// This piece is joined with + before it is appended; its trailing comma carries the
			// column list on into the next piece.
			strBuff.append(" calls_no_party_contact, calls_skipped, longest_hold_time, total_longest_hold_time,"
							+ " total_calls_associated_with_agents, service_level_for_queue_time, service_level_for_talk_time,");
			strBuff.append(" sum_speed_of_answer, cnt_speed_of_answer, calls_talked, acw_counter, calls_skipped_in_preview, calls_finished_in_ivr_success, calls_finished_in_ivr_error");
			// partitionId is unboxed for the table name, so a null value fails the read with the
			// IllegalStateException below.
			strBuff.append(" FROM " + getCampaignTableName(partitionId));
			if (campaignId != null) {
				strBuff.append(" WHERE campaign_fk = " + campaignId);
			}
			// The ordering keeps all rows of one campaign together, sorted by window type and hour
			// offset.
			strBuff.append(" ORDER BY campaign_fk, window_type, hour_offset ");
			ResultSet rs = stmt.executeQuery(strBuff.toString());
			while (rs.next()) {
				// Values are read by column name and passed in the constructor's own order;
				// disposition_counter and skill_counter are byte columns decoded into LongIntMap,
				// and partitionId comes from the argument.
				campaignStatistics
						.add(new CampaignStatsValue(rs.getLong("id"),
								rs.getInt("window_type"),
								rs.getInt("hour_offset"),
								rs.getLong("reset_time"),
								rs.getInt("total_calls"),
								rs.getDouble("total_call_charges"),
								rs.getLong("sum_call_time"),
								rs.getLong("sum_session_time"),
								rs.getLong("sum_wrap_time"),
								rs.getInt("calls_connected"),
								rs.getInt("fcc_calls_connected"),
								rs.getInt("calls_abandoned"),
								rs.getInt("calls_rejected"),
								LongIntMap.fromByteArray(rs.getBytes("disposition_counter")),
								LongIntMap.fromByteArray(rs.getBytes("skill_counter")),
								rs.getLong("campaign_fk"),
								rs.getLong("sum_available_time"),
								rs.getInt("calls_handled"),
								rs.getInt("calls_no_party_contact"),
								rs.getInt("calls_skipped"),
								rs.getLong("longest_hold_time"),
								rs.getLong("total_longest_hold_time"),
								rs.getInt("total_calls_associated_with_agents"),
								rs.getDouble("service_level_for_queue_time"),
								rs.getDouble("service_level_for_talk_time"),
								rs.getLong("sum_speed_of_answer"),
								rs.getInt("cnt_speed_of_answer"),
								rs.getInt("calls_talked"),
								rs.getInt("acw_counter"),
								rs.getInt("calls_skipped_in_preview"),
								rs.getInt("calls_finished_in_ivr_success"),
								rs.getInt("calls_finished_in_ivr_error"),
								partitionId));
			}
			if (log.isDebugEnabled()) {
				log.debug("Read " + campaignStatistics.size() + " rows.");
			}
		} catch (Exception e) {
			// The query is logged as built so far, which may be incomplete if the failure came
			// before it was finished.
			log.error("Error in readCampaignStatsValues() query=" + strBuff.toString(), e);
			throw new IllegalStateException("Error in readCampaignStatsValues()", e);
		}
		return campaignStatistics;
	}

	/**
	 * Reads and deletes both call this, so both address the table that StatsValue.getTableName
	 * gives for the kind "campaign".
	 */
	public static String getCampaignTableName(long partitionId) {
		return StatsValue.getTableName(partitionId, "campaign");
	}
}
