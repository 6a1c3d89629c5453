/*
 * Widens long text columns in a domain's customer database, but only for accounts whose extents
 * flags have bit 50 set. run reads the flags through the account home. It then calls the inherited
 * enforceColumnCorrectness once per column, passing the table, column, target type (longtext or
 * mediumtext), nullability and a full column definition. Table names that embed the account or
 * partition id are built from the current domain. When the flag is clear, nothing is touched. Any
 * Throwable, including one from the account lookup, is logged with the domain and rethrown.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.FlagsUtil;

public class TextColumnsWidthUpdater extends LocalDomainUpdater {

    public TextColumnsWidthUpdater() {
    }

    @Override
    public void run() throws Throwable {
        try {
            // The starting 0 is always overwritten by the next line; if the lookup throws, the
            // value is never read.
            long extentsFlags = 0;

            // Reads the flags through the account's extents using domain.accountId. A finder or
            // lookup failure goes to the catch below and aborts the whole update.
            extentsFlags = LocalHomes.getAccountHome(false).findByPrimaryKey(domain.accountId).getExtents().getFlags();
            // account extents flag bit 50 enables widening of *TEXT columns
            if (FlagsUtil.isSet(extentsFlags, 50)) {


                // Argument order for every call below: statement, table, column, target type,
                // nullability, two further fixed arguments (null and false in every call), then
                // the column definition text. This table is per account; for an account id of 7
                // the name becomes account_7_session_comments.
                enforceColumnCorrectness(
                    customerStmt, "account_" + domain.accountId + "_session_comments", "comments_text", "longtext",
                    AllowNull.NO, null, false, "`comments_text` longtext NOT NULL"
                );
                // From here on, most tables have fixed names shared by every domain. Only the
                // per-partition tables further down are named from domain ids.
                enforceColumnCorrectness(
                    customerStmt, "app_aux_entity", "params", "longtext", AllowNull.YES, null, false,
                    "`params` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "app_schedule", "data", "longtext", AllowNull.YES, null, false,
                    "`data` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "app_schedule", "params", "longtext", AllowNull.YES, null, false,
                    "`params` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "app_task", "data", "longtext", AllowNull.YES, null, false, "`data` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "auto_rule", "actions", "longtext", AllowNull.YES, null, false,
                    "`actions` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "auto_rule", "conditions", "longtext", AllowNull.YES, null, false,
                    "`conditions` longtext"
                );
                // The target type is chosen per column. Columns such as connector.url and
                // post_query get mediumtext, while script and XML columns get longtext.
                enforceColumnCorrectness(
                    customerStmt, "connector", "post_query", "mediumtext", AllowNull.YES, null, false,
                    "`post_query` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "connector", "url", "mediumtext", AllowNull.YES, null, false,
                    "`url` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "dial_profile", "crm_criteria_xml", "longtext", AllowNull.YES, null, false,
                    "`crm_criteria_xml` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "dial_profile", "disposition_criteria_xml", "longtext", AllowNull.YES, null, false,
                    "`disposition_criteria_xml` longtext"
                );
                // dispositions_ui_layout is mediumtext even though the two dial_profile columns
                // just before it are longtext.
                enforceColumnCorrectness(
                    customerStmt, "dial_profile", "dispositions_ui_layout", "mediumtext", AllowNull.YES, null, false,
                    "`dispositions_ui_layout` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "dialing_rule", "field_values", "longtext", AllowNull.YES, null, false,
                    "`field_values` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "domain_language_prompt", "tts_xml", "longtext", AllowNull.YES, null, false,
                    "`tts_xml` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "domain_settings", "settings", "mediumtext", AllowNull.YES, null, false,
                    "`settings` mediumtext"
                );
                // domain_settings.sso_x509_certificate gets mediumtext, like settings just above
                // it.
                enforceColumnCorrectness(
                    customerStmt, "domain_settings", "sso_x509_certificate", "mediumtext", AllowNull.YES, null, false,
                    "`sso_x509_certificate` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "email", "send_to", "mediumtext", AllowNull.YES, null, false,
                    "`send_to` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "email", "subject", "mediumtext", AllowNull.YES, null, false,
                    "`subject` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "ivr_script", "data", "longtext", AllowNull.YES, null, false, "`data` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "ivr_script", "data1", "longtext", AllowNull.YES, null, false,
                    "`data1` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "ivr_script", "description", "longtext", AllowNull.YES, null, false,
                    "`description` longtext"
                );
                // Partition tables are named from domain.partitionId. For a partition id of 3 this
                // is partition_3_callback, and the next two calls use partition_3_recording and
                // partition_3_voicemail.
                enforceColumnCorrectness(
                    customerStmt, "partition_" + domain.partitionId + "_callback", "comments", "mediumtext",
                    AllowNull.YES, null, false, "`comments` mediumtext"
                );
                // For the recording table, the name column becomes longtext and stays nullable.
                enforceColumnCorrectness(
                    customerStmt, "partition_" + domain.partitionId + "_recording", "name", "longtext",
                    AllowNull.YES, null, false, "`name` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "partition_" + domain.partitionId + "_voicemail", "comment", "longtext",
                    AllowNull.YES, null, false, "`comment` longtext"
                );
                // Seven pd_campaign columns follow. The e-mail, notice and sys_msg columns get
                // mediumtext and the rest get longtext.
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "dialer_opts", "longtext", AllowNull.YES, null, false,
                    "`dialer_opts` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "inbound_line_utilization_emails", "mediumtext",
                    AllowNull.YES, null, false, "`inbound_line_utilization_emails` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "ivr_schedule", "longtext", AllowNull.YES, null, false,
                    "`ivr_schedule` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "ivr_script", "longtext", AllowNull.YES, null, false,
                    "`ivr_script` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "notice_emails", "mediumtext", AllowNull.YES, null, false,
                    "`notice_emails` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "strategies_xml", "longtext", AllowNull.YES, null, false,
                    "`strategies_xml` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_campaign", "sys_msg", "mediumtext", AllowNull.YES, null, false,
                    "`sys_msg` mediumtext "
                );
                // pd_list_state.last_considered_crm_data gets longtext and stays nullable.
                enforceColumnCorrectness(
                    customerStmt, "pd_list_state", "last_considered_crm_data", "longtext", AllowNull.YES, null, false,
                    "`last_considered_crm_data` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "pd_question", "description", "mediumtext", AllowNull.YES, null, false,
                    "`description` mediumtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "prompt", "tts_xml", "longtext", AllowNull.YES, null, false, "`tts_xml` longtext"
                );
                // key_text and comments_text are the only columns here passed with AllowNull.NO;
                // their definition text also carries NOT NULL.
                enforceColumnCorrectness(
                    customerStmt, "security_key", "key_text", "mediumtext", AllowNull.NO, null, false,
                    "`key_text` mediumtext NOT NULL"
                );
                enforceColumnCorrectness(
                    customerStmt, "system_overridden_prompt", "tts_xml", "longtext", AllowNull.YES, null, false,
                    "`tts_xml` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "tts_prompt", "tts_xml", "longtext", AllowNull.YES, null, false,
                    "`tts_xml` longtext"
                );
                // Three user_cust settings columns, one per kind of settings, all become nullable
                // longtext.
                enforceColumnCorrectness(
                    customerStmt, "user_cust", "agent_settings", "longtext", AllowNull.YES, null, false,
                    "`agent_settings` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "user_cust", "dashboard_settings", "longtext", AllowNull.YES, null, false,
                    "`dashboard_settings` longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "user_cust", "supervisor_settings", "longtext", AllowNull.YES, null, false,
                    "`supervisor_settings`  longtext"
                );
                enforceColumnCorrectness(
                    customerStmt, "user_group", "motd", "mediumtext", AllowNull.YES, null, false,
                    " `motd` mediumtext"
                );
                // Last column in the list; once it is done, run returns without touching anything
                // else.
                enforceColumnCorrectness(
                    customerStmt, "user_profile", "crm_criteria_xml", "longtext", AllowNull.YES, null, false,
                    "`crm_criteria_xml` longtext"
                );
            }
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so errors are also logged with the domain
            // before being rethrown unchanged.
            log.error("When extending *TEXT tables in domain " + domain.toString(), e);
            throw e;
        }
    }
}
