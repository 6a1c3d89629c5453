/*
 * Reads and deletes per-agent statistics rows in a partition's agent table with JDBC, building one
 * wide AgentStatsValue from each row. A read can filter by agent. A read failure is logged and
 * raised as IllegalStateException. Delete failures are only logged, so the remaining deletes still
 * run, each on its own connection.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.stats.ConnectionSupplier;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class AgentStatsUtil {

	private static final Logger log = Logger.getLogger(AgentStatsUtil.class);

	/**
	 * A null agentId reads every agent in the partition, as getByPartitionId does.
	 */
	public static List<AgentStatsValue> getByUserId(final Long agentId, final Long partitionId, final ConnectionSupplier connSupplier)
			throws SQLException {
		return readAgentStatsValues(agentId, partitionId, connSupplier);
	}

	public static List<AgentStatsValue> getByPartitionId(final Long partitionId, final ConnectionSupplier connSupplier) throws SQLException {
		return readAgentStatsValues(null, partitionId, connSupplier);
	}

	/**
	 * Only values with a non-null, non-zero id are deleted; the others are skipped silently.
	 */
	public static void deleteValues(final List<AgentStatsValue> vals, final ConnectionSupplier connSupplier) throws NamingException, FinderException,
			RemoveException {
		for (AgentStatsValue item : vals) {
			if ((item.getId() != null) && (item.getId() != 0)) {
				deleteAgentStatsValueFromDB(item, connSupplier);

			}
		}
	}

	private static void deleteAgentStatsValueFromDB(AgentStatsValue value, ConnectionSupplier connSupplier) {
		try (Connection conn = connSupplier.get(); Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				log.debug("deleteAgentStatsValueFromDB(): id=" + value.getId() + ", partitionId=" + value.getPartitionId());
			}
			// The table is chosen from each value's own partition id.
			String sql = "DELETE FROM "
					+ getAgentTableName(value.getPartitionId())
					+ " WHERE id="
					+ value.getId();
			stmt.execute(sql);
			if (log.isDebugEnabled()) {
				log.debug("deleteAgentStatsValueFromDB(): successfully delete");
			}
		} catch (Exception e) {
			log.error("Exception in deleteAgentStatsValueFromDB() ", e);
		}
	}

	/**
	 * On error, the query built so far is logged and the error is rethrown unchecked, so no
	 * partial or empty list is returned.
	 */
	private static List<AgentStatsValue> readAgentStatsValues(Long agentId, Long partitionId, ConnectionSupplier connSupplier) {
		List<AgentStatsValue> agentStatistics = new ArrayList<>();
		StringBuilder strBuff = new StringBuilder(512);
		try (Connection conn = connSupplier.get();
				Statement stmt = conn.createStatement()) {
			if (log.isDebugEnabled()) {
				log.debug("readAgentStatsValues(): agentId=" + agentId + ", partitionId=" + partitionId);
			}
			// Columns are read back by name below, so their order in this list need not match the
			// constructor's argument order; user_fk, for instance, is selected last but passed
			// after acw_counter.
			strBuff.append("SELECT id, window_type, hour_offset, reset_time, total_calls, total_call_charges, ");
			strBuff.append("sum_call_time, sum_session_time, sum_wrap_time, num_breaks, sum_break_time, ");
			strBuff.append("call_type_counter, disposition_counter, campaign_counter, calls_answered, calls_handled, ");
			strBuff.append("hold_counter, acw_counter, sum_idle_time, occupancy, utilization, ");
			strBuff.append("login_time, sum_internal_call_time, sum_vm_processing_time, sum_vm_ready_time, ");
			strBuff.append("processed_vms_count, sum_hold_time, sum_preview_time, calls_skipped_in_preview, user_fk ");
			// partitionId is unboxed here, so a null value fails the read and surfaces as the
			// IllegalStateException.
			strBuff.append("FROM " + getAgentTableName(partitionId));
			if (agentId != null) {
				strBuff.append(" WHERE user_fk = " + agentId);
			}
			// The ordering groups rows per agent, then by window type and hour offset.
			strBuff.append(" ORDER BY user_fk, window_type, hour_offset ");
			ResultSet rs = stmt.executeQuery(strBuff.toString());
			while (rs.next()) {
				// The three counter columns are read as bytes and decoded by IntIntMap and
				// LongIntMap; partitionId comes from the argument, not from the row.
				agentStatistics
						.add(new AgentStatsValue(rs.getLong("id"),
								rs.getInt("window_type"),
								rs.getInt("hour_offset"),
								rs.getLong("reset_time"),
								rs.getInt("total_calls"),
								rs.getDouble("total_call_charges"),
								rs.getLong("sum_call_time"),
								rs.getLong("sum_session_time"),
								rs.getLong("sum_wrap_time"),
								rs.getInt("num_breaks"),
								rs.getLong("sum_break_time"),
								IntIntMap.fromByteArray(rs.getBytes("call_type_counter")),
								LongIntMap.fromByteArray(rs.getBytes("disposition_counter")),
								LongIntMap.fromByteArray(rs.getBytes("campaign_counter")),
								rs.getInt("calls_answered"),
								rs.getInt("calls_handled"),
								rs.getInt("hold_counter"),
								rs.getInt("acw_counter"),
								rs.getLong("user_fk"),
								rs.getLong("sum_idle_time"),
								rs.getDouble("occupancy"),
								rs.getDouble("utilization"),
								rs.getLong("login_time"),
								rs.getLong("sum_internal_call_time"),
								rs.getLong("sum_vm_processing_time"),
								rs.getLong("sum_vm_ready_time"),
								rs.getLong("processed_vms_count"),
								rs.getLong("sum_hold_time"),
								rs.getLong("sum_preview_time"),
								rs.getInt("calls_skipped_in_preview"),
								partitionId));
			}
			// The debug guard avoids building the message when debug logging is off.
			if (log.isDebugEnabled()) {
				log.debug("Read " + agentStatistics.size() + " rows.");
			}
		} catch (Exception e) {
			log.error("Error in readAgentStatsValues() query=" + strBuff.toString(), e);
			throw new IllegalStateException("Could not read agent statistics", e);
		}
		return agentStatistics;
	}

	/**
	 * Reads and deletes both call this, so both address the table that StatsValue.getTableName
	 * gives for the kind "agent".
	 */
	public static String getAgentTableName(long partitionId) {
		return StatsValue.getTableName(partitionId, "agent");
	}
}
