/*
 * Deletes a tenant's multichannel interaction rows, and the rows tied to them by session_guid, one
 * time interval at a time, after first running the inherited interval cleanup. Each delete joins
 * back to account_{account_id}_multi_channel_data on a session_start_time inside the interval, so
 * dependent tables are emptied first and the data table last. getCleanupIntervals builds the
 * intervals from that data table and its start-time column, bounded by the newest timestamp to
 * keep and a per-batch row limit.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class MultichannelInteractionDataCleanupWorker extends DataCleanupWorkerImpl {

	public static final int DEF_MAX_INTERACTIONS_IN_BATCH = 10000;
	public static final String MAX_INTERACTIONS_IN_BATCH_NAME =
			"com.syratec.inf.cleanup.cdr_cleanup_max_multichannel_interactions_in_batch";
	/**
	 * Read once when the class loads, with 10000 passed as the fallback, so the limit stays fixed
	 * for the rest of the JVM run.
	 */
	public static final int MAX_INTERACTIONS_IN_BATCH = PropUtil.getSystemPropertyInt(
			MAX_INTERACTIONS_IN_BATCH_NAME, DEF_MAX_INTERACTIONS_IN_BATCH);

	public static final String WHERE_COND = "WHERE d.session_start_time BETWEEN {interval_start} AND {interval_end}";

	public static final String FROM_DATA = "FROM account_{account_id}_multi_channel_data as d \n";

	public MultichannelInteractionDataCleanupWorker(DataRetentionTypeSettingValue settings, DBInfo dbInfo,
			TenantCleanupState tenantCleanupState) {
		super(settings, dbInfo, tenantCleanupState);
	}

	@Override
	public int getRetentionPeriodDays() {
		// Retention for this worker comes from the tenant's text-data retention setting, not from
		// the settings object handed to the constructor.
		return tenantCleanupState.getSettings().getTextDataRetention();
	}

	@Override
	protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
		log.debug("Multichannel Interaction Cleanup for interval " + interval);

		super.performCleanupForInterval(interval);
		String whereCond = WHERE_COND;

		/*
		 * delete account_*_multi_channel_transcripts_export
		 */
		String sql =
				"DELETE a \n" +
				FROM_DATA +
				"INNER JOIN account_{account_id}_multi_channel_transcripts_export as a on d.session_guid=a.session_guid \n" +
				whereCond;
		executeDelete("account_{account_id}_multi_channel_transcripts_export", sql);

		/*
		 * delete account_*_multi_channel_worksheet_items
		 */
		sql =
				"DELETE ad \n" +
				FROM_DATA +
				"INNER JOIN account_{account_id}_multi_channel_worksheet as a on d.session_guid=a.session_guid \n" +
				"INNER JOIN account_{account_id}_multi_channel_worksheet_items as ad on ad.worksheet_fk=a.id \n" +
				whereCond;
		// Items are reached only through worksheet.id, so they must go before the worksheet rows;
		// once those are deleted this join can no longer find them.
		executeDelete("account_{account_id}_multi_channel_worksheet_items", sql);

		/*
		 * delete account_*_multi_channel_worksheet
		 */
		sql =
				"DELETE a \n" +
				FROM_DATA +
				"INNER JOIN account_{account_id}_multi_channel_worksheet as a on d.session_guid=a.session_guid \n" +
				whereCond;
		executeDelete("account_{account_id}_multi_channel_worksheet", sql);

		/*
		 * delete account_{account_id}_multi_channel_action
		 */
		sql =
				"DELETE a \n" +
				FROM_DATA +
				"INNER JOIN account_{account_id}_multi_channel_action as a on d.session_guid=a.session_guid \n" +
				whereCond;
		executeDelete("account_{account_id}_multi_channel_action", sql);

		/*
		 * delete account_{account_id}_multi_channel_data
		 */
		sql =
				"DELETE d \n" +
				FROM_DATA +
				whereCond;
		// Runs last because every earlier delete finds its rows by joining to these data rows;
		// deleting them first would leave the other tables' rows unmatched.
		executeDelete("account_{account_id}_multi_channel_data", sql);
	}

	@Override
	public List<CleanupInterval> getCleanupIntervals() throws SQLException {
		long keepTs = getCleanupMaxTimestampToKeep();
		return loadCleanupIntervals("account_{account_id}_multi_channel_data",
				"session_start_time", keepTs, MAX_INTERACTIONS_IN_BATCH);
	}
}
