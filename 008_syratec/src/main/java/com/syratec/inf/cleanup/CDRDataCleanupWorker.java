/*
 * Deletes an account's CDR session data in batches, together with every row tied to those
 * sessions. beforeCleanup stores the retention timestamp in keepTs and creates a per-account temp
 * table of session ids. getCleanupIntervals passes keepTs and the batch cap to
 * loadCleanupIntervals over the session table's create_time column. For each interval,
 * performCleanupForInterval refills the temp table with that interval's session ids, and
 * cleanupTables deletes matching rows from each dependent table before the sessions themselves.
 * afterCleanup empties the temp table when the run ends.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.SQLException;
import java.util.List;

public class CDRDataCleanupWorker extends DataCleanupWorkerImpl {

    public static final int DEF_MAX_SESSIONS_IN_BATCH = 10000;
    public static final String MAX_SESSIONS_IN_BATCH_NAME = "com.syratec.inf.cleanup.cdr_cleanup_max_sessions_in_batch";
    /**
     * Resolved once, when the class is initialized, through PropUtil from the named system
     * property, with DEF_MAX_SESSIONS_IN_BATCH passed as the default. Changing the property later
     * in the process has no effect.
     */
    public static final int MAX_SESSIONS_IN_BATCH = PropUtil.getSystemPropertyInt(MAX_SESSIONS_IN_BATCH_NAME, DEF_MAX_SESSIONS_IN_BATCH);

    /**
     * Set in beforeCleanup and read by getCleanupIntervals. If getCleanupIntervals ran first it
     * would see the Java default of 0.
     */
    protected long keepTs;

    public static final String LF = "\n";

    /**
     * One temp table per account, so runs for different accounts use separate tables. Between
     * fills it holds only the session ids of the current interval.
     */
    public static final String TMP_TABLE_NAME = "cdr_clean_tmp_{account_id}";
    /**
     * IF NOT EXISTS lets a later run reuse the table, because afterCleanup truncates it rather
     * than dropping it. The primary key on id rejects an id inserted twice.
     */
    public static final String CREATE_CDR_CLEANUP_TEMP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TMP_TABLE_NAME + " " +
                    "(id bigint PRIMARY KEY) ENGINE=InnoDB";

    public static final String TRUNCATE_CDR_CLEANUP_TEMP_TABLE_SQL = "TRUNCATE TABLE " + TMP_TABLE_NAME;
    /**
     * BETWEEN includes both ends: with interval_start 1000 and interval_end 2000, sessions created
     * at 1000 and at 2000 are both selected. Sessions with cdr_call_type_fk 77 never enter the
     * temp table. Every delete below joins through that table, so neither those sessions nor their
     * child rows are removed.
     */
    public static final String FILL_CDR_CLEANUP_TEMP_TABLE_SQL =
            "INSERT INTO " + TMP_TABLE_NAME +
                    " SELECT id FROM account_{account_id}_cdr_session WHERE " +
                    "(create_time BETWEEN {interval_start} AND {interval_end}) AND cdr_call_type_fk <> 77";

    public static final String TMP_JOIN = " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF;

    /**
     * Reaches the session through segment, then participant via participant1_fk. It must therefore
     * run while those segment and participant rows still exist. Segment events whose segment links
     * to the session only through another participant column are not matched.
     */
    public static final String SEG_EV_SQL = " {verb} segment_event " +
            " FROM account_{account_id}_cdr_segment_event as segment_event " + LF +
            " INNER JOIN account_{account_id}_cdr_segment as segment " + LF +
            " ON segment_event.segment_fk = segment.id " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " + LF +
            " ON participant.id = segment.participant1_fk " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk";

    public static final String SEG_EV_TABLE = "account_{account_id}_cdr_segment";

    /**
     * Matches segments through participant1_fk only. It runs after the segment-event delete, which
     * needs these segment rows for its own join.
     */
    public static final String SEG_SQL = " {verb} segment " + LF +
            " FROM account_{account_id}_cdr_segment as segment " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " + LF +
            " ON segment.participant1_fk = participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk";

    public static final String SEG_TABLE = "account_{account_id}_cdr_segment";

    /**
     * Two hops, module to branch to participant. It must come before the IVR branch and
     * participant deletes, or the join finds no rows and the modules stay behind.
     */
    public static final String IVR_MODULE_SQL = " {verb} ivr_module  " + LF +
            " FROM account_{account_id}_cdr_ivr_module as ivr_module " + LF +
            " INNER JOIN account_{account_id}_cdr_ivr_branch as ivr_branch " +
            " ON ivr_module.cdr_ivr_branch_fk = ivr_branch.id " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " +
            " ON participant.id = ivr_branch.participant_fk " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            "ON session.id=participant.session_fk ";
    public static final String IVR_MODULE_TABLE = "account_{account_id}_cdr_ivr_module";

    public static final String IVR_BRANCH_SQL = " {verb} ivr_branch " + LF +
            " FROM account_{account_id}_cdr_ivr_branch as ivr_branch " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " +
            " ON ivr_branch.participant_fk=participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk ";

    public static final String IVR_BRANCH_TABLE = "account_{account_id}_cdr_ivr_branch";

    public static final String ACD_SKILLS_SQL = " {verb} acd_skills " + LF +
            " FROM account_{account_id}_cdr_acd_skills as acd_skills " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " +
            " ON acd_skills.participant_fk=participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk ";

    public static final String ACD_SKILLS_TABLE = "account_{account_id}_cdr_acd_skills";

    /**
     * Unlike the other queries, the join condition leaves participant_fk unqualified.
     */
    public static final String PART_QOS_SQL = " {verb} part_qos " + LF +
            " FROM account_{account_id}_cdr_participant_qos as part_qos " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant" +
            " ON participant_fk=participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk ";

    public static final String PART_QOS_TABLE = "account_{account_id}_cdr_participant_qos";

    public static final String PART_VMS_SQL = " {verb} part_vms " + LF +
            " FROM account_{account_id}_cdr_participant_vms as part_vms " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " +
            " ON part_vms.participant_fk=participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk ";

    public static final String PART_VMS_TABLE = "account_{account_id}_cdr_participant_vms";

    /**
     * Tables keyed directly by session_fk join the temp table without going through participant.
     * Their position relative to the participant delete therefore does not change what they match.
     */
    public static final String ACD_SQL = " {verb} acd " + LF +
            " FROM account_{account_id}_cdr_acd as acd " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON acd.session_fk=session.id ";

    public static final String ACD_TABLE = "account_{account_id}_cdr_acd";


    public static final String AGENT_SQL = " {verb} agent " + LF +
            " FROM account_{account_id}_cdr_agent as agent " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON agent.session_fk=session.id ";

    public static final String AGENT_TABLE = "account_{account_id}_cdr_agent";

    public static final String CALL_SURVEY_SQL = " {verb} call_survey " + LF +
            " FROM account_{account_id}_cdr_call_survey as call_survey " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON call_survey.session_fk=session.id ";

    public static final String CALL_SURVEY_TABLE = "account_{account_id}_cdr_call_survey";

    public static final String DISPOSITION_INFO_SQL = " {verb} dispinfo " + LF +
            " FROM account_{account_id}_cdr_disposition_info as dispinfo " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON dispinfo.session_fk=session.id ";

    public static final String DISPOSITION_INFO_TABLE = "account_{account_id}_cdr_disposition_info";

    public static final String CCF_SQL = " {verb} ccf " + LF +
            " FROM account_{account_id}_cdr_ccf as ccf " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON ccf.session_fk=session.id ";
    public static final String CCF_TABLE = "account_{account_id}_cdr_ccf";

    public static final String IVR_SQL = " {verb} ivr " + LF +
            " FROM account_{account_id}_cdr_ivr as ivr " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON ivr.session_fk=session.id ";
    public static final String IVR_TABLE = "account_{account_id}_cdr_ivr";

    public static final String PSTN_SQL = " {verb} pstn " + LF +
            " FROM account_{account_id}_cdr_pstn as pstn " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON pstn.session_fk=session.id ";
    public static final String PSTN_TABLE = "account_{account_id}_cdr_pstn";

    public static final String BILLING_SQL = " {verb} billing " + LF +
            " FROM account_{account_id}_cdr_billing as billing " + LF +
            " INNER JOIN account_{account_id}_cdr_participant as participant " +
            " ON billing.participant_fk=participant.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON session.id = participant.session_fk ";
    public static final String BILLING_TABLE = "account_{account_id}_cdr_billing";

    public static final String PREVIEW_SQL = " {verb} preview " + LF +
            " FROM account_{account_id}_cdr_preview as preview " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON preview.session_fk=session.id ";
    public static final String PREVIEW_TABLE = "account_{account_id}_cdr_preview";

    public static final String TEXT_SQL = " {verb} ctext " + LF +
            " FROM account_{account_id}_cdr_text as ctext " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON ctext.session_fk=session.id ";
    public static final String TEXT_TABLE = "account_{account_id}_cdr_text";

    public static final String COMMENTS_SQL = " {verb} comments " + LF +
            " FROM account_{account_id}_session_comments as comments " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON comments.session_fk=session.id ";
    public static final String COMMENTS_TABLE = "account_{account_id}_session_comments";

    public static final String PART_SQL = " {verb} participant " + LF +
            " FROM account_{account_id}_cdr_participant as participant " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON participant.session_fk=session.id ";
    public static final String PART_TABLE = "account_{account_id}_cdr_participant";

    /**
     * Work items reach the session only through their worksheet, so this runs before WKSHEET_SQL
     * removes the worksheet rows.
     */
    public static final String WK_ITEM_SQL = " {verb} work_items " + LF +
            " FROM account_{account_id}_session_worksheet_items work_items " + LF +
            " INNER JOIN account_{account_id}_session_worksheet worksheet ON work_items.worksheet_fk = worksheet.id " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON worksheet.session_fk=session.id ";
    public static final String WK_ITEM_TABLE = "account_{account_id}_session_worksheet_items";

    public static final String WKSHEET_SQL = " {verb} worksheet " + LF +
            " FROM account_{account_id}_session_worksheet worksheet " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " as session " + LF +
            " ON worksheet.session_fk=session.id ";
    public static final String WKSHEET_TABLE = "account_{account_id}_session_worksheet";

    /**
     * The session rows themselves, matched on id rather than on a session_fk column.
     */
    public static final String SESSION_SQL = " {verb} session " + LF +
            " FROM account_{account_id}_cdr_session session " + LF +
            " INNER JOIN " + TMP_TABLE_NAME + " tmp ON session.id=tmp.id ";
    public static final String SESSION_TABLE = "account_{account_id}_cdr_session";


    public CDRDataCleanupWorker(DataRetentionTypeSettingValue settings, DBInfo dbInfo, TenantCleanupState state) {
        super(settings, dbInfo, state);
    }

    @Override
    protected void beforeCleanup() throws SQLException {
        // The superclass setup runs before getCleanupMaxTimestampToKeep is called.
        super.beforeCleanup();
        keepTs = getCleanupMaxTimestampToKeep();
        log.info("CDR cleanup for " + dbInfo + " minTimestampToKeep=" + keepTs);
        // The temp table has to exist before the first interval truncates and fills it.
        executeUpdate(CREATE_CDR_CLEANUP_TEMP_TABLE_SQL);
    }

    @Override
    protected void afterCleanup() throws SQLException {
        // Truncated rather than dropped. The next run's CREATE ... IF NOT EXISTS then finds an
        // empty table.
        executeUpdate(TRUNCATE_CDR_CLEANUP_TEMP_TABLE_SQL);
    }

    /**
     * Order matters because most queries find their rows by joining through other CDR tables. Rows
     * reached through participant (segment events, segments, IVR modules and branches, skills,
     * QoS, VMS, billing) go first. Then come rows keyed directly by session, then work items
     * before worksheets, then participants, and finally sessions. Moving a parent table earlier
     * would empty a join and leave its children in place.
     */
    protected void cleanupTables() throws SQLException {
        executeDelete(SEG_EV_TABLE, SEG_EV_SQL);
        executeDelete(SEG_TABLE, SEG_SQL);
        executeDelete(IVR_MODULE_TABLE, IVR_MODULE_SQL);
        executeDelete(IVR_BRANCH_TABLE, IVR_BRANCH_SQL);
        executeDelete(ACD_SKILLS_TABLE, ACD_SKILLS_SQL);
        executeDelete(PART_QOS_TABLE, PART_QOS_SQL);
        executeDelete(PART_VMS_TABLE, PART_VMS_SQL);
        executeDelete(BILLING_TABLE, BILLING_SQL);

        executeDelete(ACD_TABLE, ACD_SQL);
        executeDelete(AGENT_TABLE, AGENT_SQL);
        executeDelete(PSTN_TABLE, PSTN_SQL);
        executeDelete(TEXT_TABLE, TEXT_SQL);
        executeDelete(IVR_TABLE, IVR_SQL);
        executeDelete(PREVIEW_TABLE, PREVIEW_SQL);
        executeDelete(CCF_TABLE, CCF_SQL);
        executeDelete(CALL_SURVEY_TABLE, CALL_SURVEY_SQL);
        executeDelete(DISPOSITION_INFO_TABLE, DISPOSITION_INFO_SQL);
        executeDelete(COMMENTS_TABLE, COMMENTS_SQL);
        executeDelete(WK_ITEM_TABLE, WK_ITEM_SQL);
        executeDelete(WKSHEET_TABLE, WKSHEET_SQL);
        // Only after every participant-joined table is done, since those deletes find their rows
        // through participant.session_fk.
        executeDelete(PART_TABLE, PART_SQL);
        // Last, so every earlier delete has already used the session ids while they still matched.
        executeDelete(SESSION_TABLE, SESSION_SQL);
    }

    @Override
    protected void performCleanupForInterval(CleanupInterval interval) throws SQLException {
        log.debug("CDR Cleanup for interval " + interval);
        super.performCleanupForInterval(interval);

        // Emptied first so the batch holds only this interval's sessions. Otherwise ids from the
        // previous interval would stay in every join, and inserting an id already present would
        // fail on the primary key.
        executeUpdate(TRUNCATE_CDR_CLEANUP_TEMP_TABLE_SQL);
        executeUpdate(FILL_CDR_CLEANUP_TEMP_TABLE_SQL);
        cleanupTables();
    }

    @Override
    public List<CleanupInterval> getCleanupIntervals() throws SQLException {
        String sessionTableName = getCDRSessionTableName();
        return loadCleanupIntervals(sessionTableName, "create_time", keepTs, MAX_SESSIONS_IN_BATCH);
    }
}
