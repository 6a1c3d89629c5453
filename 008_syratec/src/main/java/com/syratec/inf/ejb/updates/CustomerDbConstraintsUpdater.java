/*
 * Adds the listed foreign keys to the customer database, first cleaning each referencing column so
 * that existing rows satisfy the new key. Every createForeignKey call in run goes through the
 * overrides here, which call enforceReferentialIntegrity and then the base implementation.
 * Cleaning sets dangling values to NULL in nullable columns and deletes rows whose non-nullable
 * column points nowhere. A failure while cleaning is logged, and the key creation is still
 * attempted.
 */
package com.syratec.inf.ejb.updates;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CustomerDbConstraintsUpdater extends MainDBUpdater
{

	/**
	 * Chooses DBKind.CUSTOMER for the base class. runForNewDomain is assigned after the base
	 * constructor runs, so it overrides whatever value that constructor sets.
	 */
	public CustomerDbConstraintsUpdater()
	{
		super(DBKind.CUSTOMER);
		this.runForNewDomain = false; 
	}           
      
	@Override
	public void run() throws Exception
	{     
		// The keys are processed in listed order. The five-argument calls pass no constraint name,
		// while the six-argument calls put an explicit name before the table, column, referenced
		// table and referenced column.
		createForeignKey(mainStmt, "agent_group_supervisors", "agent_group_fk", "agent_group", "id");
		createForeignKey(mainStmt, "campaign_acc_stats", "campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "cav", "cav_group_fk", "cav_group", "id");
		createForeignKey(mainStmt, "cav_restrictions", "cav_fk", "cav", "id");
		createForeignKey(mainStmt, "cav_restrictions", "crm_field_restriction_fk", "crm_field_restriction", "id");
		createForeignKey(mainStmt, "connector_disposition", "disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "connector_disposition", "connector_fk", "connector", "id");
		createForeignKey(mainStmt, "crm_restrictions", "crm_field_restriction_fk", "crm_field_restriction", "id");
		createForeignKey(mainStmt, "dial_profile_disposition", "profile_fk", "dial_profile", "id");
		createForeignKey(mainStmt, "dial_profile_disposition", "disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "dial_profile_field_views", "dial_profile_fk", "dial_profile", "id");
		createForeignKey(mainStmt, "dial_profile_field_views", "field_view_fk", "field_view", "id");
		createForeignKey(mainStmt, "disposition_ccf", "pd_disposition_fk", "pd_disposition", "id");
		// Both disposition_ccf columns reference cav, and these calls give each key its own
		// explicit name.
		createForeignKey(mainStmt, "fk_disposition_ccf_src_cav", "disposition_ccf", "src_cav_fk", "cav", "id");
		createForeignKey(mainStmt, "fk_disposition_ccf_dst_cav", "disposition_ccf", "dst_cav_fk", "cav", "id");
		createForeignKey(mainStmt, "domain_user_groups", "user_group_fk", "user_group", "id");
		createForeignKey(mainStmt, "email", "attachment_fk", "email_uploaded_file", "id");
		createForeignKey(mainStmt, "email", "disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "field_view", "cav_fk", "cav", "id");
		// Explicitly named keys for the parent and child columns of ivrscript_ivrscript, both
		// referencing ivr_script.
		createForeignKey(mainStmt, "fk_ivrscipt_parent_script", "ivrscript_ivrscript", "parent_script_fk", "ivr_script", "id");
		createForeignKey(mainStmt, "fk_ivrscipt_child_script", "ivrscript_ivrscript", "child_script_fk", "ivr_script", "id");
		createForeignKey(mainStmt, "pd_campaign", "profile_fk", "dial_profile", "id");
		// pd_campaign has several columns referencing prompt and ivr_script, and each key is
		// created with its own explicit name.
		createForeignKey(mainStmt, "fk_pd_campaign_hold_music_prompt", "pd_campaign", "hold_music_prompt_fk", "prompt", "id");
		createForeignKey(mainStmt, "fk_pd_campaign_ans_machine_prompt", "pd_campaign", "ans_machine_prompt_fk", "prompt", "id");
		createForeignKey(mainStmt, "fk_pd_campaign_queue_timeout_prompt", "pd_campaign", "queue_timeout_prompt_fk", "prompt", "id");
		createForeignKey(mainStmt, "fk_pd_campaign_ans_machine_ivrscript", "pd_campaign", "ans_machine_ivrscript_fk", "ivr_script", "id");
		createForeignKey(mainStmt, "fk_pd_campaign_queue_timeout_ivrscript", "pd_campaign", "queue_timeout_ivrscript_fk", "ivr_script", "id");
		createForeignKey(mainStmt, "pd_campaign", "wrapup_disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "pd_campaign", "wrapup_reasoncode_fk", "reason_code", "id");
		createForeignKey(mainStmt, "pd_campaign_connectors", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_campaign_connectors", "connector_fk", "connector", "id");
		createForeignKey(mainStmt, "pd_campaign_dispositions", "pd_disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "pd_campaign_dispositions", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_campaign_dnis", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_campaign_ivr_scripts", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_campaign_ivr_scripts", "ivr_script_fk", "ivr_script", "id");
		createForeignKey(mainStmt, "pd_disposition", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_disposition_user", "disposition_fk", "pd_disposition", "id");
		createForeignKey(mainStmt, "pd_emails_pd_email_uploaded_files", "attachments_fk", "email_uploaded_file", "id");
		createForeignKey(mainStmt, "pd_emails_pd_email_uploaded_files", "pd_email_fk", "email", "id");
		createForeignKey(mainStmt, "pd_list_state", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_list_state", "pd_list_fk", "pd_list", "id");
		createForeignKey(mainStmt, "pd_question", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "pd_question_restrictions", "pd_question_fk", "pd_question", "id");
		createForeignKey(mainStmt, "pd_question_restrictions", "crm_field_restriction_fk", "crm_field_restriction", "id");
		createForeignKey(mainStmt, "skill_group", "pd_campaign_fk", "pd_campaign", "id");
		createForeignKey(mainStmt, "skill_group", "user_group_fk", "user_group", "id");
		createForeignKey(mainStmt, "user_group_prompts", "user_group_fk", "user_group", "id");
		createForeignKey(mainStmt, "user_group_prompts", "prompt_fk", "prompt", "id");
		createForeignKey(mainStmt, "user_group_users", "user_group_fk", "user_group", "id");
		createForeignKey(mainStmt, "user_profile_field_views", "user_profile_fk", "user_profile", "id");
		createForeignKey(mainStmt, "user_profile_field_views", "field_view_fk", "field_view", "id");
		createForeignKey(mainStmt, "user_profile_user_groups", "user_profile_fk", "user_profile", "id");
		createForeignKey(mainStmt, "user_profile_user_groups", "user_group_fk", "user_group", "id");
		createForeignKey(mainStmt, "user_skill_level", "user_group_fk", "user_group", "id");
	}
	
	/**
	 * Overrides the unnamed-constraint form so every such key is preceded by a cleanup of orphaned
	 * values.
	 */
	@Override
	public void createForeignKey(Statement stmt, String tableName, String columnName, String referencedTableName, String referencedColumnName) throws SQLException
	{
		enforceReferentialIntegrity(stmt, tableName, columnName, referencedTableName, referencedColumnName);
		super.createForeignKey(stmt, tableName, columnName, referencedTableName, referencedColumnName);
	}

	/**
	 * Does the same for the form that carries an explicit constraint name.
	 */
	@Override
	public void createForeignKey(Statement stmt, String constraintName, String tableName, String columnName, String referencedTableName, String referencedColumnName)
			throws SQLException
	{
		enforceReferentialIntegrity(stmt, tableName, columnName, referencedTableName, referencedColumnName);
		super.createForeignKey(stmt, constraintName, tableName, columnName, referencedTableName, referencedColumnName);
	}
	
	/**
	 * Removes values of tableName.columnName that do not appear in
	 * referencedTableName.referencedColumnName. For a nullable cav_restrictions.cav_fk it runs:
	 * update cav_restrictions set cav_fk = NULL where cav_fk is not null and cav_fk not in (select
	 * id from cav). If the column is not nullable, the same condition drives delete from
	 * cav_restrictions.
	 */
	private void enforceReferentialIntegrity(Statement stmt, String tableName, String columnName, String referencedTableName, String referencedColumnName)
	{		
		log.info("Enforcing referential integrity for " + tableName + "." + columnName);
		try
		{
			StringBuilder sql = new StringBuilder();
			// A nullable column keeps its rows and loses only the dangling reference. Otherwise
			// the whole row is removed, since NULL is not allowed there.
			if (isNullableColumn(stmt, tableName, columnName)) {
				sql.append("update ").append(tableName).append(" set ").append(columnName).append(" = NULL");
			} else {
				sql.append("delete from ").append(tableName);
			}

			// The is not null test leaves rows that hold no reference untouched.
			sql.append(" where ").append(columnName).append(" is not null and ").append(columnName).append(" not in ")
					.append("(select ").append(referencedColumnName)
					.append(" from ").append(referencedTableName).append(")");

			log.debug("Trying to execute: " + sql.toString());
			stmt.executeUpdate(sql.toString());
			// getUpdateCount reports the rows changed or deleted by the statement just executed.
			log.info("Affected rows: " + stmt.getUpdateCount());

		}
		catch (SQLException e)
		{
			// Any SQL error here, including the missing-column error from isNullableColumn, is
			// logged and swallowed, so createForeignKey still calls the base implementation
			// afterwards.
			log.error("Exception while running update. Execution will continue.", e);
		}
	}

	/**
	 * Reads the column's definition with SHOW COLUMNS ... LIKE and returns its Null attribute. The
	 * result set stays open until stmt executes its next statement, which closes a Statement's
	 * current result under JDBC.
	 */
	private boolean isNullableColumn(Statement stmt, String tableName, String columnName) throws SQLException
	{
		// The table name is backquoted, and the column name goes inside single quotes as the LIKE
		// pattern.
		ResultSet rs = stmt.executeQuery("show columns from `" + tableName + "` like '" + columnName + "'");
		if (rs.next()) {
			return rs.getBoolean("Null");
		}
		// No matching row means the column is absent, and the exception ends up in
		// enforceReferentialIntegrity's handler.
		throw new SQLException("Column " + tableName + "." + columnName + " doesn't exist");
	}
}
