/*
 * Cleans multichannel agent audit events that have no vcc audit link, on top of the generic
 * cleanup in DataCleanupWorkerImpl. getCleanupIntervals finds the per-day ranges to clean.
 * performCleanupForInterval runs the base cleanup and then deletes the scc details and the events
 * inside each interval.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class MultichannelAuditDataCleanupWorker extends DataCleanupWorkerImpl {

	public static final int DEF_MAX_EVENTS_IN_BATCH = 10000;

	public static final String MAX_EVENTS_IN_BATCH_NAME =
			"com.syratec.inf.cleanup.cdr_cleanup_max_multichannel_audit_events_in_batch";

	/**
	 * Read once when the class loads, so changing the system property later has no effect; without
	 * the property, 10000 is used.
	 */
	public static final int MAX_EVENTS_IN_BATCH = PropUtil.getSystemPropertyInt(
			MAX_EVENTS_IN_BATCH_NAME, DEF_MAX_EVENTS_IN_BATCH);

	public MultichannelAuditDataCleanupWorker(DataRetentionTypeSettingValue settings, DBInfo dbInfo,
			TenantCleanupState tenantCleanupState) {
		super(settings, dbInfo, tenantCleanupState);
	}


	/**
	 * Uses the tenant's AGENT_AUDIT period rather than this worker's own settings.
	 */
	@Override
	public int getRetentionPeriodDays() {
		return tenantCleanupState.getSettings().getPeriodSettingsForType(DataRetentionType.AGENT_AUDIT).getRetentionPeriodDays();
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.cleanup.DataCleanupWorkerImpl#performCleanupForInterval(com.syratec.inf.cleanup.DataCleanupWorkerImpl.CleanupInterval) */
	@Override
	protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
		log.debug("Multichannel Audit Cleanup for interval " + interval);
		// The base cleanup for the interval runs before the unlinked events are removed.
		super.performCleanupForInterval(interval);
		// scc details of audit events without a vcc audit link go first
		executeDelete("partition_{partition_id}_audit_scc",
				"DELETE al \nFROM partition_{partition_id}_audit_scc"
						+ " as al \nINNER JOIN partition_{partition_id}_audit_event as a "
						+ "ON al.audit_event_fk = a.id "
						+ "\nWHERE a.vcc_audit_fk IS NULL AND a.ts BETWEEN {interval_start} AND {interval_end}");

		// then the audit events without a vcc audit link
		executeDelete("partition_{partition_id}_audit_event",
				"DELETE a \nFROM partition_{partition_id}_audit_event as a "
						+ "\nWHERE a.vcc_audit_fk IS NULL "
						+ "AND a.ts BETWEEN {interval_start} AND {interval_end}");

	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.cleanup.DataCleanupWorkerImpl#getCleanupIntervals() */
	@Override
	public List<CleanupInterval> getCleanupIntervals() throws SQLException {
		final long keepTs = getCleanupMaxTimestampToKeep();
		// Groups unlinked events older than the cutoff by day, giving each day's first and last ts
		// and its row count.
		final String sql = "SELECT min(a.ts) start_ts, max(a.ts) end_ts, count(*) cnt "
				+ "FROM partition_{partition_id}_audit_event a "
				+ "WHERE a.vcc_audit_fk IS NULL AND a.ts < " + keepTs + " GROUP BY " + roundByDaySQL(
				"a.ts");
		// Passes the per-day rows and the batch size to loadCleanupIntervalsImpl, which builds the
		// intervals.
		return loadCleanupIntervalsImpl(sql, MAX_EVENTS_IN_BATCH);
	}
}
