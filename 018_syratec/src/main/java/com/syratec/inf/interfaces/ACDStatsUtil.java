/*
 * Reads and deletes ACD statistics rows for a partition with JDBC statements, turning each row
 * into an ACDStatsValue. Both getters share one query builder that can filter by user group. The
 * delete path opens a separate connection for every stored value. Failures in either path are
 * logged and not passed on, so a read may return an empty or partial list.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.stats.ConnectionSupplier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class ACDStatsUtil {

	private static final Logger log = Logger.getLogger(ACDStatsUtil.class);

	/**
	 * A null skillId reads the whole partition, the same as getByPartitionId.
	 */
	public static List<ACDStatsValue> getByUserGroupId(final Long skillId, final Long partitionId, final ConnectionSupplier connSupplier) throws SQLException {
		return readACDStatsValues(skillId, partitionId, connSupplier);
	}

	public static List<ACDStatsValue> getByPartitionId(final Long partitionId, final ConnectionSupplier connSupplier) throws SQLException {
		return readACDStatsValues(null, partitionId, connSupplier);
	}

	/**
	 * Values whose id is null or 0 are skipped; because a failing delete is only logged, the loop
	 * goes on with the remaining items.
	 */
	public static void deleteValues(final List<ACDStatsValue> vals, final ConnectionSupplier connSupplier) throws SQLException {
		for (ACDStatsValue item : vals) {
			if ((item.getId() != null) && (item.getId() != 0)) {
				deleteACDStatsValueFromDB(item, connSupplier);
			}
		}
	}

	private static void deleteACDStatsValueFromDB(ACDStatsValue value, ConnectionSupplier connSupplier) {
		try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				log.debug("deleteACDStatsValueFromDB(): id=" + value.getId() + ", partitionId=" + value.getPartitionId());

			}
			// The table is resolved from each value's own partition id, so one list may span
			// several partitions.
			String sql = "DELETE FROM "
					+ getACDTableName(value.getPartitionId())
					+ " WHERE id="
					+ value.getId();
			stmt.execute(sql);
			if (log.isDebugEnabled()) {
				log.debug("deleteACDStatsValueFromDB(): successfully deleted");
			}

		} catch (Exception e) {
			log.error("Exception in deleteACDStatsValueFromDB() ", e);
		}
	}

	/**
	 * The partition id is unboxed to long for the table name, so a null partitionId fails inside
	 * the try and yields an empty list.
	 */
	private static List<ACDStatsValue> readACDStatsValues(Long skillId, Long partitionId, ConnectionSupplier connSupplier) {
		List<ACDStatsValue> acdStatistics = new ArrayList<>();
		StringBuilder strBuff = new StringBuilder(512);
		try (Connection conn = connSupplier.get();
				Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				log.debug("readACDStatsValues(): skillId=" + skillId + ", partitionId=" + partitionId);
			}
			strBuff.append("SELECT id, window_type, hour_offset,");
			strBuff.append(" reset_time, total_calls, longest_queue_time, user_group_fk");
			strBuff.append(" FROM " + getACDTableName(partitionId));
			if (skillId != null) {
				strBuff.append(" WHERE user_group_fk = " + skillId);
			}
			// Rows come back grouped by user group, then by window type, then by hour offset.
			strBuff.append(" ORDER BY user_group_fk, window_type, hour_offset ");
			try (ResultSet rs = stmt.executeQuery(strBuff.toString())) {
				while (rs.next()) {
					acdStatistics.add(new ACDStatsValue(rs.getLong("id"),
							rs.getInt("window_type"),
							rs.getInt("hour_offset"),
							rs.getLong("reset_time"),
							rs.getInt("total_calls"),
							rs.getLong("user_group_fk"),
							rs.getLong("longest_queue_time"),
							partitionId)
					);
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Read " + acdStatistics.size() + " rows.");
			}
		} catch (Exception e) {
			// The query is logged as built so far; rows read before the failure stay in the
			// returned list.
			log.error("Error in readACDStatsValues() query=" + strBuff.toString(), e);
		}
		return acdStatistics;
	}

	public static String getACDTableName(long partitionId) {
		return StatsValue.getTableName(partitionId, "acd");
	}
}
