/*
 * Removes IVR call-detail rows, first modules and then branches, for the sessions listed in the
 * account's cdr_clean_tmp table. It reuses the inherited CDR cleanup flow but sets its own cutoff.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;

import java.sql.SQLException;

public class IVRDetailsCleanupWorker extends CDRDataCleanupWorker {

	public IVRDetailsCleanupWorker(DataRetentionTypeSettingValue settings, DBInfo dbInfo,
			TenantCleanupState tenantCleanupState) {
		super(settings, dbInfo, tenantCleanupState);
	}

	@Override
	public long getCleanupMaxTimestampToKeep() {
		// The cutoff is DomainCleanupSettings.startOfDay given the negated retention period; for
		// example, 30 days becomes startOfDay(-30).
		int days = settings.getRetentionPeriodDays();
		return DomainCleanupSettings.startOfDay(-days);
	}

	@Override
	protected void cleanupTables() throws SQLException {
		// Modules go first because they are found by joining through ivr_branch; deleting the
		// branches first would leave no path to these modules.
		executeDelete("account_{account_id}_cdr_ivr_module",
				" {verb} ivr_module  \n"
						+ " FROM account_{account_id}_cdr_ivr_module as ivr_module \n"
						+ " INNER JOIN account_{account_id}_cdr_ivr_branch as ivr_branch "
						+ " ON ivr_module.cdr_ivr_branch_fk = ivr_branch.id \n"
						+ " INNER JOIN account_{account_id}_cdr_participant as participant "
						+ " ON participant.id = ivr_branch.participant_fk \n"
						+ " INNER JOIN cdr_clean_tmp_{account_id} as session \n"
						+ "ON session.id=participant.session_fk ");

		executeDelete("account_{account_id}_cdr_ivr_branch",
				" {verb} ivr_branch \n"
						+ " FROM account_{account_id}_cdr_ivr_branch as ivr_branch \n"
						+ " INNER JOIN account_{account_id}_cdr_participant as participant "
						+ " ON ivr_branch.participant_fk=participant.id \n"
						+ " INNER JOIN cdr_clean_tmp_{account_id} as session \n"
						+ " ON session.id = participant.session_fk ");
	}
}
