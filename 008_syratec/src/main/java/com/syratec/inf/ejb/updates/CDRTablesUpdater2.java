/*
 * Migrates one account's CDR tables to the current layout. It first has CDRDBWritingManager create
 * any missing tables for domain.accountId. Then, table by table, it renames old columns, fixes
 * types, nullability and defaults, adds primary keys, and finally creates the query indexes.
 * Renames are attempted directly and their SQLException swallowed when the old column is gone; a
 * following updateCustomerDBColumn call makes the target column right either way, so the steps
 * cope with tables in several earlier states. The IVR module table is handled specially: a newly
 * added id column is numbered and its next id recorded in the partition id table before it becomes
 * the primary key.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.db.CDRDBWritingManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CDRTablesUpdater2 extends LocalDomainUpdater 
{
	public CDRTablesUpdater2()
	{
		super(true, true);
		runForNewDomain();
	}
	
	@Override
	public void run() throws Exception
	{
		// create new tables
		CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);

		// tables names
		String prefix = "account_"+domain.accountId+"_";
		// All names share the account prefix, so account 42 gives account_42_session_worksheet,
		// account_42_cdr_pstn and so on.
		String wstable = prefix+"session_worksheet";
		String wsitems_table = prefix+"session_worksheet_items";
		String pstntable = prefix+"cdr_pstn";
		String agenttable = prefix+"cdr_agent";
		String segment_table = prefix+"cdr_segment";
		String segmenteventtable = prefix+"cdr_segment_event";
		String cdr_acd_table = prefix+"cdr_acd";
		String cdr_acd_skills_table = prefix+"cdr_acd_skills";
		String ivr_branch_table = prefix+"cdr_ivr_branch";
		String ivr_table = prefix+"cdr_ivr";
		String cdr_participant_table = prefix+"cdr_participant";
		String cdr_session_table = prefix+"cdr_session";

		localIdFactory.getIdFor(cdr_session_table);

		log.debug("Updating CDR tables for "+domain);

		// worksheet
		updateCustomerDBColumn(wstable, "id", ColType.LONG, AllowNull.NO, null);
		// The id column is made non-null on the line before, ahead of being declared the primary
		// key here.
		createPrimaryKey(customerStmt, wstable, "id");
		updateCustomerDBColumn(wstable, "user_fk", ColType.LONG);
		updateCustomerDBColumn(wstable, "start_time", ColType.LONG, null);
		updateCustomerDBColumn(wstable, "duration", ColType.INT, 0);
		updateCustomerDBColumn(wstable, "start_time", ColType.LONG, null);
		updateCustomerDBColumn(wstable, "flags", ColType.BYTE, 0);
		updateCustomerDBColumn(wstable, "session_fk", ColType.LONG, AllowNull.NO, null);
		
		// worksheet items
		createPrimaryKey(customerStmt, wsitems_table, "`worksheet_fk`, `pd_question_fk`");

		// pstn
		try
		{
			// Renames the old carrier column; when it does not exist the statement throws and the
			// error is ignored, and the next call still makes sure carrier_group_fk exists with
			// the wanted type.
			customerStmt.executeUpdate("alter table "+pstntable+" change column `carrier_fk` `carrier_group_fk` smallint unsigned not null default 0");
		}
		catch (SQLException e)
		{
			// no carrier_fk field found, ignore
		}
		updateCustomerDBColumn(pstntable, "carrier_group_fk", ColType.SHORT_UNSIGNED, AllowNull.NO, 0);
		// There are three cases. If only the old flags column exists, it is renamed so its data is
		// kept. If both exist, the old one is dropped. If the old one is missing, nothing is done
		// here.
		if( columnExists(customerStmt, pstntable, "bill_rate_type_flags") ) 
		{
			if (!columnExists(customerStmt, pstntable, "bill_rate_type_fk"))
			{
				StringBuilder sql = new StringBuilder();
				sql.append("alter table ").append(pstntable).append(' ');
					sql.append("change column `bill_rate_type_flags`");
					sql.append(" `bill_rate_type_fk` smallint unsigned not null default 0");
				log.debug("Going to execute: "+sql);
				customerStmt.executeUpdate(sql.toString());
			}
			else
			{
				removeColumn(customerStmt, pstntable, "bill_rate_type_flags");
			}
		}
		updateCustomerDBColumn(pstntable, "consult_count", ColType.BYTE, 0);
		updateCustomerDBColumn(pstntable, "consult_duration", ColType.INT, 0);
		updateCustomerDBColumn(pstntable, "conference_count", ColType.BYTE, 0);
		updateCustomerDBColumn(pstntable, "conference_duration", ColType.INT, 0);
		updateCustomerDBColumn(pstntable, "session_fk", ColType.LONG, AllowNull.YES, null);
		updateCustomerDBColumn(pstntable, "ani", ColType.STRING_255, AllowNull.NO, null);
		updateCustomerDBColumn(pstntable, "dnis", ColType.STRING_255, AllowNull.NO, null);
		updateCustomerDBColumn(pstntable, "cdr_call_type_fk", ColType.BYTE, AllowNull.NO, null);
		// Nulls are filled from bill_end_time first, so existing rows hold a value before
		// acw_end_time is made non-null.
		customerStmt.executeUpdate("update "+pstntable+" set acw_end_time=bill_end_time where acw_end_time is null");
		updateCustomerDBColumn(pstntable, "acw_end_time", ColType.LONG, AllowNull.NO, null);

		// agent
		updateCustomerDBColumn(agenttable, "consult_count", ColType.BYTE, 0);
		updateCustomerDBColumn(agenttable, "consult_duration", ColType.INT, 0);
		updateCustomerDBColumn(agenttable, "conference_count", ColType.BYTE, 0);
		updateCustomerDBColumn(agenttable, "conference_duration", ColType.INT, 0);
		updateCustomerDBColumn(agenttable, "cdr_call_type_fk", ColType.BYTE, AllowNull.NO, null);
		updateCustomerDBColumn(agenttable, "user_group_fk", ColType.LONG, AllowNull.YES, null);

		// cdr acd
		updateCustomerDBColumn(cdr_acd_table, "session_fk", ColType.LONG, AllowNull.YES, null);
		updateCustomerDBColumn(cdr_acd_table, "user_group_fk", ColType.LONG, AllowNull.NO, null);
		createPrimaryKey(customerStmt, cdr_acd_skills_table, "`participant_fk`, `user_group_fk`");

		// cdr_ivr
		updateCustomerDBColumn(ivr_table, "minute_rate", ColType.DOUBLE, AllowNull.NO, 0);
		updateCustomerDBColumn(ivr_table, "amount", ColType.DOUBLE, AllowNull.NO, 0);
		// rename error_code to error_code_fk
		try
		{
		  // Uses the same rename pattern as the PSTN carrier column, logging at info level when
		  // the old column is missing.
		  customerStmt.executeUpdate("alter table "+getIVRModuleTableName()+" change column `error_code` `error_code_fk` tinyint null");
		}
		catch (SQLException e)
		{
		  log.info("no "+getIVRModuleTableName()+".error_code field found, renaming is not needed");
		}
	  updateCustomerDBColumn(getIVRModuleTableName(), "error_code_fk", ColType.BYTE, AllowNull.YES, null);
	  updateCustomerDBColumn(getIVRModuleTableName(), "number_of_attempts", ColType.BYTE, AllowNull.YES, null);
	  updateCustomerDBColumn(getIVRModuleTableName(), "module_type_fk", ColType.BYTE, AllowNull.YES, null);
    
    // Starts true, so if the check query fails both the renumbering and the primary key step are
    // skipped.
    boolean ivrModuleIdExists = true;
	  ResultSet rs = null;
	  try
	  {
	    // Checked before the next updateCustomerDBColumn call, which may add the id column; a
	    // false result therefore means the column is new in this run.
	    rs = customerStmt.executeQuery("show columns from "+getIVRModuleTableName()+" like 'id'");
	    ivrModuleIdExists = rs.next();
	  }
	  catch (SQLException e)
	  {
	    log.error("Exception while obtaining information about "+getIVRModuleTableName(), e);
	  }
	  finally
	  {
	    SqlUtil.close(rs);
	  }
    updateCustomerDBColumn(getIVRModuleTableName(), "id", ColType.LONG, AllowNull.NO, null);
    
	  if (!ivrModuleIdExists)
	  {
  	  log.info("id column created; now preparing to make it primary key.");
	    // renumber identifiers
	    try
	    {
	  		customerStmt.executeUpdate("set @rowId = 0");
	  		// The user variable numbers the rows 1, 2, 3 and on in the order the update visits
	  		// them, giving each row a distinct id.
	  		customerStmt.executeUpdate("update "+getIVRModuleTableName()+" set id = (select @rowId := @rowId + 1)");
	  		// The next free id is the highest plus one: with 5 rows that is 6, and on an empty
	  		// table coalesce turns the null maximum into 0, giving 1.
	  		rs = customerStmt.executeQuery("select coalesce(max(id), 0)+1 from "+getIVRModuleTableName());
	  		long maxModuleId = 1l;
	  		if (rs.next())
	  		{
	  		  maxModuleId = rs.getLong(1);
	  		}
	  		
	  		rs.close();
	  		// Upserts the next id under the module table's name, so an existing row for that name
	  		// is overwritten with the new value.
	  		customerStmt.executeUpdate("insert into "+getPartitionIdTableName()+" (name, id) values ('"+getIVRModuleTableName()+"', "+maxModuleId+
	  		    ") on duplicate key update id = "+maxModuleId);
	    }
	    catch (SQLException e)
	    {
	      log.error("Exception while renumbering identifiers in "+getIVRModuleTableName(), e);
	      // Treating the column as existing makes the check below skip the primary key when
	      // numbering failed.
	      ivrModuleIdExists = true;
	    }
	    finally
      {
        SqlUtil.close(rs);
      }
	  }
	  
	  if (!ivrModuleIdExists)
    {
	    // Reached only for an id column added in this run and numbered without error.
	    createPrimaryKey(customerStmt, getIVRModuleTableName(), "`id`");
    }

	    // supervisor_fk -> user_fk
		removeColumn(customerStmt, getCommentsTableName(), "supervisor_fk");
		try
		{
		  customerStmt.executeUpdate("alter table "+getCommentsTableName()+" change column `comment_text` `comments_text` mediumtext binary not null");
		}
		catch (SQLException e)
		{
		  log.info("no "+getCommentsTableName()+".comment_text field found, renaming is not needed");
		}
		updateCustomerDBColumn(getCommentsTableName(), "comments_text", ColType.MEDIUMTEXT, AllowNull.NO, null);
		updateCustomerDBColumn(getCommentsTableName(), "flags", ColType.BYTE, AllowNull.NO, 0);
		updateCustomerDBColumn(getCommentsTableName(), "user_fk", ColType.LONG, AllowNull.YES, null);

		// ivr branch
		updateCustomerDBColumn(ivr_branch_table, "name", ColType.STRING_255, AllowNull.NO, null);

		// segment event
		try {
			// Drops the segment event primary key; when there is none the error is ignored.
			customerStmt.executeUpdate("ALTER TABLE "+segmenteventtable+" DROP PRIMARY KEY");
		} catch (SQLException e) {}
		updateCustomerDBColumn(segmenteventtable, "segment_fk", ColType.LONG, AllowNull.NO, null);
		try
		{
			customerStmt.executeUpdate("alter table "+segmenteventtable+" change column `cdr_event_fk` `cdr_event_type_fk` tinyint not null");
		}
		catch (SQLException e)
		{
			log.info("no "+segmenteventtable+".cdr_event_fk field found, renaming is not needed");
		}
		updateCustomerDBColumn(segmenteventtable, "cdr_event_type_fk", ColType.BYTE, AllowNull.NO, null);
		updateCustomerDBColumn(segmenteventtable, "end_time", ColType.LONG, AllowNull.YES, null);

		// create indices
		createIndex(customerStmt, getIVRModuleTableName(), "ivr_branch_start_time_index", null, "`cdr_ivr_branch_fk`, `start_time`");
		createIndex(customerStmt, cdr_acd_table, "session_index", null, "`session_fk`");
		createIndex(customerStmt, cdr_acd_table, "start_time_index", null, "`start_time`");
		createIndex(customerStmt, agenttable, "session_index", null, "`session_fk`");
		createIndex(customerStmt, agenttable, "start_time_index", null, "`start_time`");
		createIndex(customerStmt, agenttable, "user_index", null, "`user_fk`");
		createIndex(customerStmt, getCommentsTableName(), "session_index", null, "`session_fk`");
		createIndex(customerStmt, ivr_branch_table, "participant_index", null, "`participant_fk`");
		createIndex(customerStmt, ivr_table, "session_index", null, "`session_fk`");
		createIndex(customerStmt, ivr_table, "start_time_index", null, "`start_time`");
		createIndex(customerStmt, cdr_participant_table, "session_is_initial_index", null, "`session_fk`, `is_initial`");
		createIndex(customerStmt, cdr_participant_table, "session_participant_type_index", null, "`session_fk`, `participant_type_fk`");
		createIndex(customerStmt, cdr_participant_table, "campaign_index", null, "`campaign_fk`");
		createIndex(customerStmt, pstntable, "bill_end_time_amount_index", null, "`bill_end_time`, `amount`");
		createIndex(customerStmt, pstntable, "create_time_index", null, "`create_time`");
		createIndex(customerStmt, pstntable, "session_index", null, "`session_fk`");
		createIndex(customerStmt, segment_table, "participant1_participant2_index", null, "`participant1_fk`, `participant2_fk`");
		createIndex(customerStmt, segment_table, "start_time_index", null, "`start_time`");
		createIndex(customerStmt, segmenteventtable, "segment_start_time_index", null, "`segment_fk`, `start_time`");
		createIndex(customerStmt, cdr_session_table, "disposition_create_time_index", null, "`disposition_fk`, `create_time`");
		createIndex(customerStmt, cdr_session_table, "crm_index", null, "`crm_fk`");
		createIndex(customerStmt, cdr_session_table, "list_idx", null, "`list_fk`");
		createIndex(customerStmt, cdr_session_table, "create_time_index", null, "`create_time`");
		createIndex(customerStmt, wstable, "session_index", null, "`session_fk`");
		createIndex(customerStmt, wstable, "start_time_index", null, "`start_time`");
	}
}
