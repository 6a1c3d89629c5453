/*
 * Registers the legacy database migrations with the inherited updater manager, each under an
 * integer version number, and defines the custom updaters those versions need. The constructor is
 * the one place where versions are listed; add folds several updaters for one version into a
 * CompositeUpdater so each version maps to a single entry. Updaters use the connections and
 * statements inherited from their base types (mainConn, mainStmt, customerConn, customerStmt), and
 * per-domain ones also read fields of the domain they are given, such as domainId, partitionId and
 * accountId. Static helpers at the end look up roles, check update counts and turn old serialized
 * criteria into the XML written to new columns.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.campaign.disposition.UpdateDispositions;
import com.syratec.cc.crm.LegacyCrmCriteriaImpl;
import com.syratec.cc.eventLog.EventLoggerImpl;
import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaCondition;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.SystemDispositionAttributesUtil;
import com.syratec.cc.utils.WorksheetConverter;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.ejb.EJBService;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.interfaces.CallTypes;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.util.CompareOperator;
import com.syratec.util.Compression;
import com.syratec.util.CompressionException;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jboss.invocation.MarshalledValue;
import org.jboss.logging.Logger;

public class LegacyUpdates extends LegacyUpdaterManager {
	/**
	 * Shares EJBService's logger, so every migration message from this class goes to the same log
	 * as the service.
	 */
	private static final Logger log = EJBService.log;
    
    /**
     * With two or more updaters, wraps them in a CompositeUpdater in argument order, so later ones
     * can rely on earlier ones (for example a column added before the updater that fills it). With
     * exactly one it is registered directly. At least one updater is required: an empty call fails
     * at updates[0] with ArrayIndexOutOfBoundsException.
     */
    void add (int version, Updater...updates){
    	if (updates.length > 1){
    		CompositeUpdater cu = new CompositeUpdater();
    		for (Updater u: updates){
    			cu.add(u);
    		}
    		super.add(version, cu);
    	}else{
    		super.add(version, updates[0]);
    	}
    }

	/**
	 * Hands the version manager, id cache and domain filter to the base manager, then registers
	 * every version in ascending order. The numbers have gaps (0, 1, 4, 5, ...), so a new
	 * migration needs a number not used below.
	 */
	public LegacyUpdates(DBObjectVersionManager dbObjVerMan,
			LocalIdsCache localIdsCache, long domainIdFilter) {
		super(dbObjVerMan, localIdsCache, domainIdFilter);

		// Each ColumnUpdater names the table, the column and its ColType; where a fourth argument
		// is given it is the value passed with that column, such as 0 for the counters here.
		add(0,  new ColumnUpdater("extents", "num_outbound_lines", ColType.INT, 0),
				new ColumnUpdater("extents", "max_recordings", ColType.INT, 0),
				new ColumnUpdater("domain", "pruner_host", ColType.STRING_250),
				new ColumnUpdater("pd_recording", "domain_fk", ColType.LONG),
				new ColumnUpdater("domain", "batch_ftp_host", ColType.STRING_250),
				new ColumnUpdater("intl_bill_rate", "grp", ColType.STRING_250),
				new ColumnUpdater("bill_rate", "surcharge", ColType.DOUBLE, 0.0),
				new ColumnUpdater("intl_bill_rate", "surcharge", ColType.DOUBLE, 0.0),
				new ColumnUpdater("account", "balance_updated_ts", ColType.LONG),
				new ColumnUpdater("trunk_cfg", "isdn_general_cc_behavior", ColType.INT, 0),
				
				new ColumnUpdater("pd_campaign", "ivr_script", ColType.MEDIUMTEXT)
				);
		add(1,  new ColumnUpdater("domain", "settings", ColType.MEDIUMTEXT),
				new ColumnUpdater("user", "supervisor_settings", ColType.MEDIUMTEXT),
				new ColumnUpdater("user", "agent_settings", ColType.MEDIUMTEXT)
				);
		add(4,  new ColumnUpdater("dnis", "domain_host_fk", ColType.LONG),
				new ColumnUpdater("dnis", "grp", ColType.STRING_250),
				new ColumnUpdater("dnis", "date_assigned", ColType.STRING_250),
				new ColumnUpdater("dnis", "date_available", ColType.STRING_250)
				);
		add(5,  new ColumnUpdater("channel_cfg", "register_group_fk", ColType.LONG),
				new ColumnUpdater("domain", "telephony_host_fk", ColType.LONG)
				);
		add(6,  new ColumnUpdater("user", "email", ColType.STRING_250) 
				); 
		add(7,  new ColumnUpdater("dial_profile", "max_dial_time", ColType.INT, 15000) 
				); 
		add(8,  new ColumnUpdater("provider", "min_reg_exp", ColType.LONG),
				new ColumnUpdater("provider", "max_reg_exp", ColType.LONG) 
				); 
		add(9, new ColumnUpdater("domain_host", "jnlp_codebase", ColType.STRING_250), 
				new ColumnUpdater("domain_host", "jnlp_jar_path", ColType.STRING_250) 
				);
		// IndexUpdater takes the table, the index name, either null or "unique", and the
		// backquoted column list used for the index.
		add(11,  new IndexUpdater("partition", "account_index", null, "`account_fk`"),
				new IndexUpdater("partition", "name_index", null, "`name`"),
				new IndexUpdater("partition_domains", "partition_domain_index", "unique", "`partition_fk`, `domain_fk`" ),
				new IndexUpdater("provider_partitions","partition_provider_index", "unique", "`partition_fk`, `provider_fk`")
				);
		add(12,   new ColumnUpdater("provider", "host", ColType.STRING_250) 
				);
		add(16, new ColumnUpdater("area_code", "time_zone", ColType.STRING_250),
				new ColumnUpdater("intl_bill_rate", "time_zone", ColType.STRING_250)
				);
		add(17,   new ColumnUpdater("connector", "url", ColType.TEXT) 
				);
		add(18,   new ColumnUpdater("user_group_users", "level", ColType.INT, 1) 
				);
		add(19, new ColumnUpdater("user", "supervisor_settings", ColType.MEDIUMTEXT),
				new ColumnUpdater("user", "agent_settings", ColType.MEDIUMTEXT)
				);
		add(20,   new ColumnUpdater("provider", "backup_sip_proxy", ColType.STRING_250) 
				);
		add(22,  new IndexUpdater("channel_cfg", "board_cls_trunk_bchannel_index", "unique", "`board_cfg_fk`, `cls`, `trunk`, `bchannel`" ),
				new IndexUpdater("channel_cfg", "board_chan_index", "unique", "`board_cfg_fk`, `chan_id`" )
				 );
		add(23,   new ColumnUpdater("partition", "settings", ColType.MEDIUMTEXT) 
				);
		// Copies domain_host_fk into telephony_host_fk only where telephony_host_fk is still NULL,
		// so domains that already have a telephony host keep it; the column comes from version 5.
		add(24, new MainDBQueryUpdater("UPDATE domain SET telephony_host_fk = domain_host_fk WHERE telephony_host_fk IS NULL")
				);
		// Gives RootSystemAdmin to every user holding SystemAdmin and RootProviderAdmin to every
		// user holding ProviderAdmin. assignUserRoles catches and logs its own failures, so a
		// missing role in the first call does not stop the second.
		add(26, new MainDBUpdater(){
					@Override
					public void run() throws Exception {
						assignUserRoles(mainConn, "RootSystemAdmin", "SystemAdmin");
						assignUserRoles(mainConn, "RootProviderAdmin", "ProviderAdmin");
					}
				}
		);
		add(27, new FillSystemUsersTableUpdater());
		// A unique index on provider_fk plus name means each provider can hold only one account
		// profile of a given name.
		add(28, new IndexUpdater("account_profile", "provider_name_index", "unique", "`provider_fk`, `name`"));	
		add(29,   new ColumnUpdater("domain_host", "jnlp_url", ColType.STRING_250) );
		add(30,   new ColumnUpdater("domain_host_software", "jnlp_timestamp", ColType.STRING_250) );
		// 5*1024*1024 gives 5242880, the value handed with the new vm2email_max_vm_size column.
		add(31, new ColumnUpdater("domain", "vm2email_reply_to_addr", ColType.STRING_250),
			new ColumnUpdater("domain", "vm2email_max_vm_size", ColType.INT, 5*1024*1024)
			);
		add(50, new ColumnUpdater("user", "auto_login", ColType.BYTE, 0),
				new ColumnUpdater("user", "agent_launch_station_type", ColType.STRING_128),
				new ColumnUpdater("user", "agent_launch_station", ColType.STRING_128),
				new ColumnUpdater("user", "svisor_launch_station_type", ColType.STRING_128),
				new ColumnUpdater("user", "svisor_launch_station", ColType.STRING_128),
				new ColumnUpdater("domain_host_software", "software_type_fk", ColType.LONG),
				new IndexUpdater("software_type", "software_type_name_index", "unique", "`name`")
				 );
		add(52, new ColumnUpdater("trunk_cfg", "bad_calls_count", ColType.INT, 100),
				new ColumnUpdater("trunk_cfg", "restart_count", ColType.INT, 5));
		add(53, new ColumnUpdater("extents", "nmb_free_tts_license", ColType.INT, 30),
				new ColumnUpdater("extents", "nmb_paid_tts_licenses", ColType.INT, 0),
				new ColumnUpdater("provider", "tts_service", ColType.STRING_250),
				new ColumnUpdater("provider", "tts_service_backup", ColType.STRING_250),
				new ColumnUpdater("provider", "max_tts_licenses", ColType.INT, 0)
				 );
		add(54,   new ColumnUpdater("pd_recording", "user_group_fk", ColType.LONG) );
		add(55, new ColumnUpdater("user", "forward_calls", ColType.BYTE, 0),
				new ColumnUpdater("user", "forward_call_to", ColType.STRING_128),
				new ColumnUpdater("user", "forward_ring_timeout", ColType.INT, 15)
				);
		add(57, new ColumnUpdater("user_group","flags", ColType.LONG, 0L),
				new ColumnUpdater("user_group","keep_vmails_days_interval", ColType.LONG, 0L),
				new ColumnUpdater("user_group","keep_vmails_weeks_interval", ColType.LONG, 0L),
				new ColumnUpdater("user_group","keep_vmails_interval_type", ColType.INT, 0)
				);
		add(59, new ColumnUpdater("pd_campaign", "queue_timeout", ColType.LONG, 1L) 
				);
		add(60, new ColumnUpdater("trunk_cfg", "restart_netcauses", ColType.STRING_255, "44") 
				);
		add(61, new ColumnUpdater("connector", "dispositions", ColType.BLOB)
				);
		add(62, new ColumnUpdater("user_launch", "type", ColType.BYTE, 0)
				);
		add(63, new ColumnUpdater("app_schedule", "is_shared", ColType.BYTE, 0) 
				);
		add(64, new ColumnDefaultValueUpdater("pd_campaign", "queue_timeout", "1")
				);
		// Runs per domain on the customer database: for campaigns whose flags have bit 27 set, it
		// sets bit 30 and recomputes queue_timeout. With mode 1 and a dial profile max_queue_time
		// of 30000 the timeout becomes 30000/1000 = 30; any value under 2000, another mode, or no
		// matching profile (the LEFT JOIN yields NULL, and NULL > 1999 is not true) gives 1.
		add(65, new LocalDomainUpdater(){
					@Override
					public void run() throws Exception {
						log.info("Going to modify pd_campaign table: add queue_timeout and PLACE_AGENT_ONBREAK_ON_NO_ANSWER" +
								"to campaign flags for domain " + domain.domainId);
						String sql = String.format("update pd_campaign as c " +
								"left join dial_profile as d on d.id=c.profile_fk " +
								"set c.flags = c.flags | (1 << 30), " +
								"c.queue_timeout = if (c.mode = 1 and d.max_queue_time > 1999,d.max_queue_time/1000, 1) " +
								"where c.domain_fk = %1$d and (c.flags & (1<<27))",
								domain.domainId);
						customerStmt.executeUpdate(sql);
					}
		});
		add(69, new ColumnUpdater("tts_voice", "language_code", ColType.STRING_250) 
				);
		// The two XML columns are added first in this composite so DialProfileUpdater, which
		// writes into them, finds them present.
		add(71, new ColumnUpdater("dial_profile", "crm_criteria_xml", ColType.MEDIUMTEXT),
				new ColumnUpdater("dial_profile", "disposition_criteria_xml", ColType.MEDIUMTEXT),
				new DialProfileUpdater()
				);
		add(75, new ColumnUpdater("pd_campaign", "crm_redial_timeout", ColType.LONG, 0L),
				new ColumnUpdater("pd_campaign", "external_flags", ColType.BYTE, 0),
				new ColumnUpdater("pd_list", "external_flags", ColType.BYTE, 0),
				
				new ColumnUpdater("tts_voice", "language_code", ColType.STRING_250) 
				);
		add(77, new ColumnUpdater("app_schedule", "next_run_time", ColType.LONG)
				);
		add(78, new ColumnUpdater("extents", "schedule_report_limit", ColType.INT, 10),
				new ColumnUpdater("extents", "custom_report_limit", ColType.INT, 999) 
			);
		// Built once from 0 with flag positions 37, 38 and 39 turned on by FlagsUtil, and kept as
		// a long so positions above 31 fit.
		final long defFlags = 
			FlagsUtil.setFlags(0L,true,
				 new int[]{37, 38, 39});
		add(79, new ColumnUpdater("extents", "user_def_flags", ColType.LONG, defFlags)
				);
		add(80, new IndexUpdater("speed_dial", "domain_code_index", "unique", "`domain_fk`, `code`") 
				);
		add(82, new ColumnUpdater("domain_host_software", "template_name", ColType.STRING_250)
				);
		add(87, new IndexUpdater("user_launch", "type_user_software_index", null, "`type`, `user_fk`, `software_name`"),
				new IndexUpdater("user_launch", "type_launchtime_index", null, "`type`, `launch_time`")
				);	
		add(88, new ColumnUpdater("crm_field_info", "sequence_order", ColType.BYTE, 0),
				new ColumnUpdater("crm_number_info", "sequence_order", ColType.BYTE, 0)
				);
		add(89, new DefaultSequenceOrderForCRMColumnUpdater().runForNewDomain()
				);
		add(94, new ColumnUpdater("pd_campaign", "state_since_time", ColType.LONG)
				);

		// Works on the per-partition audit table, whose name is built from the partition id
		// (partition 12 gives partition_12_audit), adding end_ts and two non-unique indexes on it.
		add(95, new LocalDomainUpdater(){
					@Override
					public void run() throws Exception {
			            final String tableName = "partition_" + domain.partitionId + "_audit";
						// add column
				        updateCustomerDBColumn(tableName, "end_ts", ColType.LONG);
				        //add index
				        createIndex(customerStmt, tableName, 
				        		"event_category_event_type_index",
				        		null,
				        		"`event_category`, `event_type`");
				        createIndex(customerStmt, tableName, 
				        		"object_index",
				        		null,
				        		"`object_id`");
					}
				}.runForNewDomain()
				);
		// Registered without runForNewDomain, unlike its neighbours at 97 and 201.
		add(96, new SystemCallResultsUpdater()
				);
		add(97, new CustomerDispositionNamesUpdater().runForNewDomain()
				);
		add(98, new UploadErrorTableUpdater()
				);
		add(99, new ColumnUpdater("ivr_script", "description", ColType.MEDIUMTEXT)
				);
		add(200, new ColumnUpdater("pd_campaign", "dialer_opts", ColType.MEDIUMTEXT)
				);
		add(201, new DefaultReasonCodesUpdater().runForNewDomain()
				);
		add(202, new ColumnUpdater("prompt", "tts_xml", ColType.MEDIUMTEXT)
				);
		add(203, new ColumnUpdater("prompt", "duration", ColType.LONG),
				new ColumnUpdater("prompt", "file_size", ColType.LONG)
				);
		add(204, new ColumnUpdater("extents", "play_pause_conference_wait", ColType.INT, 300),
				new ColumnUpdater("extents", "play_files_skill_limit", ColType.INT, 20),
				new ColumnUpdater("extents", "play_conference_resource_limit", ColType.FLOAT, 0.9f)
				);
		add(205, new UpdateDispositions.EmailNotificationsUpdater()
				);
		add(206, new ColumnUpdater("reason_code", "shortcut", ColType.CHAR)
				);
		add(208, new EJBService.DefaultSystemReasonCodesUpdater()
				);
		add(209, new ColumnUpdater("dnis", "master_dnis_fk", ColType.LONG));
		// The first updater changes the column default so rows created later carry flag 48; the
		// second ORs flag 48 into the existing rows of each domain's account.
		add(214, new LegacyUpdates.UserDefFlagsDefaultValueUpdater(48),
	    		new LegacyUpdates.UserDefFlagsUpdater(48)
				);
		add(215, new ColumnUpdater("app_schedule", "processor_id", ColType.LONG)
				);
		add(217, new RemoveReferenceToUnusedDispositionsUpdater()
				);
		add(218, new ColumnUpdater("ivr_script", "data1", ColType.MEDIUMTEXT)
				);
		add(219, new SyncCallTypeTableUpdater());
		// Periods and spans are in milliseconds: one hour is 3,600,000, half an hour 1,800,000, a
		// quarter hour 900,000, and ten days 864,000,000. The day table is given 1L and 10L
		// instead.
		add(220, new EJBService.TimeIntervalTableUpdater("time_intervals_hour", 1 * 60 * 60 * 1000L, 10 * 24 * 60 * 60 * 1000L),
				 new EJBService.TimeIntervalTableUpdater("time_intervals_half_hour", 30 * 60 * 1000L, 10 * 24 * 60 * 60 * 1000L),
				 new EJBService.TimeIntervalTableUpdater("time_intervals_quarter_hour", 15 * 60 * 1000L, 10 * 24 * 60 * 60 * 1000L),
				 new EJBService.TimeIntervalTableUpdater("time_intervals_day", 1L, 10L)
				 );
		// The zscript column is added before the updater that fills it; the IVR updater works on
		// ivr_script.data1, added at version 218.
		add(222, new ColumnUpdater("pd_campaign", "zscript", ColType.MEDIUMBLOB),
				 new ZipCampaignScriptAndUnzipScheduleUpdater(),
				 new UnzipIVRScriptsUpdater()
				 );
		// Clears ivr_schedule for every campaign whose flags have bit 27 set.
		add(224, new CustomerDBQueryUpdater("UPDATE pd_campaign SET ivr_schedule = NULL where flags & (1<<27)")
		 		);
		add(300, new ColumnUpdater("email", "subject", ColType.TEXT)
				);
		// Both columns are set up here so that version 302 can move values from
		// app_schedule_status_fk into status.
		add(301, new ColumnForceUpdater("app_schedule", "app_schedule_status_fk", ColType.LONG, 0L),
				 new ColumnUpdater("app_schedule", "status", ColType.LONG, 0L)
				);
		add(302, new StatusInAppScheduleTableUpdater()
				);
		add(303, new ColumnUpdater("provider", "codec_profile_fk", ColType.LONG),
				 new ColumnUpdater("station_group", "codec_profile_fk", ColType.LONG),
				 new ColumnUpdater("station", "codec_profile_fk", ColType.LONG)
				 );
		add(304, new ColumnUpdater("pd_campaign", "max_preview_time", ColType.LONG, 120000L)
				);
		add(309, new ColumnUpdater("pd_campaign_dispositions", "flags", ColType.LONG, 3L)
				);
		add(310, new ColumnUpdater("domain", "agent_from_id", ColType.STRING_250) 
				); 
		add(311, new ColumnUpdater("domain", "wfm_address", ColType.STRING_250) 
				); 
		add(313, new ColumnUpdater("tts_server", "mainserver_flag", ColType.BYTE, 0) 
				); 
		add(316, new ColumnUpdater("user_group", "greeting_path", ColType.STRING_250) 
				); 
		add(318, new ColumnUpdater("partition", "disabled_at", ColType.LONG)
				); 
		add(319, new InsertPreviewDialingDispositionsForCampaignsUpdater().runForNewDomain()
				); 
		add(320, new ColumnUpdater("domain_host_software", "config_name", ColType.STRING_250)
				); 
	    add(323, new InsertListOfCodecProfilesUpdater()
	    		);
	    add(324, new WorksheetQuestionCriteriaUpdater()
	    		);
	    add(325, new CrmCriteriaXMLUpdater()
	    		);
	    add(326, new EventLogTablesCreationUpdater().runForNewDomain()
	    		);
	    // Order matters: company_fk must exist and company 0 must be created before
	    // InitPartitionsCompanyUpdater points partitions without a company at id 0.
	    add(327, new MaxDialTimeOfDialProfileUpdater()
	    		);
	    add(330, new ColumnUpdater("partition", "company_fk", ColType.LONG),
	    		new InitDefaultCompanyUpdater(),
	    		new EJBService.InitDefaultCompanyPropertiesUpdater(),
	    		new InitPartitionsCompanyUpdater()
	    		);
	    add(331, new CampaignDispositionsFlagsUpdater());
	    add(332, new UpdateDispositions.RemoveDeadReferenceFromIMNotificationsUpdater());
	    // A unique index on pd_campaign_fk plus pd_list_fk allows one state row per campaign and
	    // list pair.
	    add(333, new IndexUpdater ("pd_list_state", "campaign_list_index", "unique",
	    		"`pd_campaign_fk`, `pd_list_fk`"));
	    add(344, new ColumnUpdater("pd_campaign", "ans_machine_prompt", ColType.STRING_250),
	     		 new ColumnUpdater("pd_campaign", "queue_timeout_prompt", ColType.STRING_250),
	     		 new ColumnUpdater("pd_campaign", "queue_timeout_ivr", ColType.STRING_250),
	    		 new ColumnUpdater("pd_campaign", "ans_machine_ivr", ColType.STRING_250)
	    	 );
	    add(345, new ColumnUpdater("nas", "datacenter_fk", ColType.LONG)
				); 
	    add(346, new ColumnUpdater("pd_campaign", "ans_machine_wait_time", ColType.INT, 20)
	    		 );
	}
    
	
	/**
	 * Accepts null so callers can use it from a catch block without checking whether the
	 * connection was obtained.
	 */
	private static void rollback(Connection conn) throws SQLException{
		if (conn != null){
			conn.rollback();
		}
	}
	
	
    /**
     * Copies each provider's admin into provider_sysusers, then makes sure every provider has a
     * user holding the SupportAdmin role linked through that table, creating one with the
     * SupportAdmin and Support roles where none exists. All work runs in one transaction on
     * mainConn, so either every provider is handled or nothing is kept. Any failure is logged by
     * the outer catch and not rethrown, so the rest of the migration goes on.
     */
    private class FillSystemUsersTableUpdater extends MainDBUpdater{
    	
		public void run() throws SQLException {
			final String TABLE_PROVIDER_SYSUSERS = "provider_sysusers";
			log.info(String.format("Updating database: copying \"Provider has Admin\" relation to \"%1$s\" table", TABLE_PROVIDER_SYSUSERS));
			try{
			    Statement stmt = null;
			    PreparedStatement stmtLocateRootSupportAdmin = null; 
			    PreparedStatement stmtAddRootSupportAdminUser = null; 
			    PreparedStatement stmtAddRootSupportAdminRelation = null; 
			    ResultSet rs = null;
			    try{
			        
			    	// Autocommit is turned off so the bulk copy, new users, role rows and links
			    	// commit or roll back together; the finally block turns it back on.
			    	mainConn.setAutoCommit(false);

			    	stmt = mainConn.createStatement();
			        
			        // INSERT IGNORE skips rows that would break a unique key, so provider and
			        // admin pairs already present are left alone and a rerun does not fail on
			        // them.
			        String sql = ""
			        	+ "INSERT IGNORE INTO provider_sysusers (provider_fk, user_fk)"
			        	+ " SELECT pr.id, pr.admin_fk"
			        	+ " FROM provider AS pr";
					log.debug("going to execute: " + sql);
		            int count = stmt.executeUpdate(sql);
		            log.debug("Number of created \"Provider has admin\" relations: " + count);
		            
		            //sql to prepare in loop
		            String sqlLocateRootSupportAdmin = ""
					+ " SELECT su.user_fk"
		        	+ " FROM provider AS pr, provider_sysusers AS su, user_roles AS ur, role AS r"
					+ " WHERE (pr.id = ?)"
					+ " AND (pr.id = su.provider_fk)"
					+ " AND (su.user_fk = ur.user_fk)"
		        	+ "   AND (ur.role_fk = r.id)"
					+ " AND (r.name = '%1$s')";
        			// The role name is put into the SQL text once, before preparing, so each
        			// execution only binds the provider id.
        			sqlLocateRootSupportAdmin = String.format(sqlLocateRootSupportAdmin, "SupportAdmin");
			        stmtLocateRootSupportAdmin = mainConn.prepareStatement(sqlLocateRootSupportAdmin);
			        
			        String sqlAddRootSupportAdminUser = 
			        	"INSERT INTO user (id, name)"
			        	+ " VALUES (?, ?)";
				    stmtAddRootSupportAdminUser = mainConn.prepareStatement(sqlAddRootSupportAdminUser);
	
					String sqlAddRootSupportAdminRelation = 
				    	"INSERT INTO provider_sysusers (provider_fk, user_fk)"
				    	+ " VALUES (?, ?)";
				    stmtAddRootSupportAdminRelation = mainConn.prepareStatement(sqlAddRootSupportAdminRelation);
			        
			        
			        sql = "SELECT id FROM provider";
					log.debug("going to execute: " + sql);
        			rs = stmt.executeQuery(sql);
        			// The provider ids are read with stmt while the three prepared statements do
        			// the per-provider work, so the open result set is not replaced by those
        			// queries.
        			while (rs.next()){
        				long providerId = rs.getLong(1);
        				log.debug("processing provider " + providerId);
        				
        				stmtLocateRootSupportAdmin.setLong(1, providerId);
        				log.debug("going to execute: " + sqlLocateRootSupportAdmin);
						ResultSet rs1 = stmtLocateRootSupportAdmin.executeQuery();
						
						// Any row means some user linked to this provider already holds
						// SupportAdmin, so nothing is created for it.
						if (rs1.next()){
        					//nothing to do
        					log.debug(String.format("Provider %1$d already has a SupportAdmin user", providerId));
						} else {
        					log.debug("going to add SupportAdmin for provider " + providerId);
        					// The id comes from the shared id factory under the "User" key; the
        					// name embeds the provider id, so provider 7 gets RootSupport7.
        					long newUserId = idFactory.getIdFor("User");
        					String userName = "RootSupport" + providerId;
        					
        					stmtAddRootSupportAdminUser.setLong(1, newUserId);
        					stmtAddRootSupportAdminUser.setString(2, userName);
        					log.debug(String.format("going to execute: %1$s with args: %2$d; %3$s", sqlAddRootSupportAdminUser, newUserId, userName));
        					// Exactly one inserted row is required; any other count throws, which
        					// rolls back the work for every provider in this run.
        					checkResult(1
        							, stmtAddRootSupportAdminUser.executeUpdate()
        							, "Adding new user");
        					
        					// Role rows go through mainConn inside the same open transaction, so
        					// they are rolled back too if a later step fails.
        					addRoleToUser(newUserId, "SupportAdmin", mainConn);
        					addRoleToUser(newUserId, "Support", mainConn);
        					
        					stmtAddRootSupportAdminRelation.setLong(1, providerId);
        					stmtAddRootSupportAdminRelation.setLong(2, newUserId);
        					log.debug(String.format("going to execute: %1$s with args: %2$d; %3$d", sqlAddRootSupportAdminRelation, providerId, newUserId));
        					checkResult(1
        							, stmtAddRootSupportAdminRelation.executeUpdate()
        							, "Adding \"Provider's RootSupportAdmin\" relation");
        				}
        			}

                    // A single commit after the loop covers every provider processed.
                    mainConn.commit();
            	} catch (Exception ex){
            		// Rolls back before rethrowing so the outer catch logs a failure with no
            		// partial changes left behind.
            		rollback(mainConn);
            		throw ex;
                } finally {
            		// Autocommit is restored before the statements are closed, whether the run
            		// committed or rolled back.
            		mainConn.setAutoCommit(true);
        			EJBService.closeResultSet(rs);
        			EJBService.closeStatement(stmt);
        			EJBService.closeStatement(stmtLocateRootSupportAdmin);
        			EJBService.closeStatement(stmtAddRootSupportAdminUser);
        			EJBService.closeStatement(stmtAddRootSupportAdminRelation);
        		}
			} catch (Exception ex){
				// The exception stops here: run returns normally after logging it.
				log.error("Error while duplication \"Provider has administrator\" relation: " + ex.getMessage(), ex);
        	}
		}

    }
    
    
    /**
     * For each dial profile of the domain, reads the old serialized crm_criteria and
     * disposition_criteria and writes their XML form into the columns added in version 71; values
     * that are null, not MarshalledValue, or empty maps become NULL. A failure is logged and not
     * rethrown, and rows after the failing one are not processed.
     */
    private class DialProfileUpdater extends LocalDomainUpdater{
    	public DialProfileUpdater() {
    		super(false, true);
    	}
    	
    	@Override
    	public void run() throws Exception {
		    Statement stmtSelect = null;
		    PreparedStatement stmtUpdate = null;
		    ResultSet rs = null;
		    try {
				stmtSelect = customerConn.createStatement();
				stmtUpdate = customerConn. prepareStatement(
						"update dial_profile "
						+ "set crm_criteria_xml = ? , disposition_criteria_xml = ? "
						+ "where id= ?");
				log.info("Going to modify dial_profile table for domain " + domain.domainId);
				String sql = String.format(
						"select id, crm_criteria, disposition_criteria "
						+ "from dial_profile "
						+ "where domain_fk = %1$d", domain.domainId);
				// Selecting with one statement and updating with a separate prepared one keeps the
				// result set open while rows are written.
				rs = stmtSelect. executeQuery(sql);
				while (rs. next()) {
					long id = rs. getLong(1);
					Object oldCrm = rs.getObject(2);
					Object oldDispo = rs.getObject(3);
					
					// Both values are converted before any parameter is bound, so a conversion
					// error leaves the row unchanged and ends the loop through the catch.
					String dispoXml = convertDispoCriteria(oldDispo);
					String crmXml = convertCrmCriteria(oldCrm);  
					
					stmtUpdate.setString(1, crmXml);
					stmtUpdate.setString(2, dispoXml);
					stmtUpdate.setLong(3, id);
					stmtUpdate.executeUpdate();
				}
			} catch (Exception e) {
				log.error("Error while modifying dial_profile table:", e);
			} finally {
				EJBService.closeResultSet(rs);
				EJBService.closeStatement(stmtUpdate);
				EJBService.closeStatement(stmtSelect);
			}
    	}
    }
    
    
    /**
     * For the domain's partition, sets sequence_order equal to type in both crm_field_info and
     * crm_number_info, giving a default order that follows the type value. Errors are logged and
     * swallowed.
     */
    static class DefaultSequenceOrderForCRMColumnUpdater extends LocalDomainUpdater{

 
		@Override
		public void run() {
		    // The partition id is appended when each statement runs, so partition 5 gives "...
		    // where partition_fk = 5".
		    String sqlFieldInfo = "Update crm_field_info set sequence_order = type where partition_fk = ";
		    String sqlNumberInfo = "Update crm_number_info set sequence_order = type where partition_fk = ";

			try {
				log.info("Going to create default sequence order for CRM Column for partition" + domain.partitionId);
				
				if (log.isDebugEnabled()) {
					log.debug("going to execute " + sqlFieldInfo + domain.partitionId);
				}
				customerStmt.executeUpdate(sqlFieldInfo + domain.partitionId);
				
				if (log.isDebugEnabled()) {
					log.debug("going to execute " + sqlNumberInfo + domain.partitionId);
				}
				customerStmt.executeUpdate(sqlNumberInfo + domain.partitionId);
			} catch (Exception e) {
				log.error("Error while modifying crm infos tables:", e);
			}

		}

    }

    
    /**
     * Hands the whole update to SystemDispositionAttributesUtil, passing mainConn.
     */
    private class SystemCallResultsUpdater extends CustomerDBUpdater{
		public void run() throws Exception {
			SystemDispositionAttributesUtil.getInstance().update(mainConn);
		}
    }
    
    
    /**
     * Delegates to the shared utility for the domain's partition on the customer connection.
     */
    private class CustomerDispositionNamesUpdater extends LocalDomainUpdater{
		public void run() throws Exception {
			SystemDispositionAttributesUtil utils = SystemDispositionAttributesUtil.getInstance();
			log.info("Going to modify custom disposition names for partition" + domain.partitionId);
			utils.updateDispositionNameForPartition(customerConn, domain.partitionId);
		}
    }
    
    
    /**
     * Writes the fixed error texts for ids 1 to 7 and 14 to 16 into upload_errors, then indexes
     * error_text.
     */
    private class UploadErrorTableUpdater extends MainDBUpdater {

    	@Override
    	public void run() throws Exception {
            log.info("Updating upload_errors table");

    		// ON DUPLICATE KEY UPDATE overwrites the text of an existing id with the one given
    		// here, so a rerun resets every listed text and adds none twice.
    		String sql = "insert into upload_errors ( `id`, `error_text` )"
    			+ "values "
    			+ "(  1, 'There were 0 matches found in CRM' )"
    			+ ", ( 2, 'There was 1 match found in CRM' )"
    			+ ", ( 3, 'There were several matches found in CRM' )"
    			+ ", ( 4, 'There were 0 matches found in list' )"
    			+ ", ( 5, 'There was 1 match found in list' )"
    			+ ", ( 6, 'There were several matches found in list' )"
    			+ ", ( 7, '\"Redial\" disposition with dial timeout > 0 has been encountered while several numbers are in the uploaded list' )"
    			+ ", (14, 'There were 0 matches found in CRM to update the list' )"
    			+ ", (15, 'There was 1 match found in CRM to update the list' )"
    			+ ", (16, 'There were several matches found in CRM to update the list')"
    			
    			+ " on duplicate key update "
    			+ "  `error_text` = values(`error_text`);"
    			;
            if (log.isDebugEnabled()) {
				log.debug("going to execute " + sql);
			}
			mainStmt.executeUpdate(sql);
			
			log.info("upload_errors table updated");
			
	        createIndex("upload_errors", "error_text_index", null, "`error_text`");
        }
    }
    
    
	/**
	 * Adds the default NOT_READY and LOGOUT reason codes that the domain does not yet have,
	 * matched by name within each type. Existing rows with a null name or another type are
	 * ignored. All missing codes go into one multi-row INSERT, which runs only if at least one is
	 * missing; errors are logged and rethrown.
	 */
	private class DefaultReasonCodesUpdater extends LocalDomainUpdater{
		public void run() throws Exception {
		    ResultSet rs = null;
			try {
				log.info("Going to add default reason codes for domain " + domain.domainId);
				HashMap<String, Boolean> notReadyMap = new HashMap<String, Boolean>();
				HashMap<String, Boolean> logoutMap = new HashMap<String, Boolean>();
				
				//get existing reason codes
				rs = customerStmt.executeQuery("SELECT type, name FROM reason_code WHERE domain_fk="+domain.domainId);
				// Only names are used as keys, so the same name under NOT_READY and under LOGOUT
				// counts as two separate codes.
				while (rs.next()){
					long type = rs.getLong(1);
					String name = rs.getString(2);
					if (name == null) {
						continue;
					}
					
					//index it by name
					if (type == ReasonCodeType.NOT_READY.getDbValue()){
						notReadyMap.put(name, true);
					} else if (type == ReasonCodeType.LOGOUT.getDbValue()){
						logoutMap.put(name, true);
					}
				}
				// The existing codes are all read, so the result set is closed now; clearing the
				// reference leaves the finally block nothing more to close here.
				SqlUtil.close(rs);
				rs = null;
				
				
				//create missing reason codes
				StringBuilder buf = new StringBuilder();
				buf.append("INSERT INTO reason_code (id, name, type, enabled, domain_fk) VALUES ");
				// first stays true until a row is appended, which decides both the comma before
				// each later row and whether the INSERT runs at all.
				boolean first = true;
				for (String name : ReasonCodeType.NOT_READY.getDefNames()){
					
					long id = idFactory.getIdFor("ReasonCode");
					
					if (notReadyMap.get(name) == null){
						if (first){
							first = false;
						} else {
							buf.append(", ");
						}
						// Each row is written as (id,'name',type,1,domainId), with enabled fixed
						// at 1; id 501, type 2 and domain 42 would give (501,'name',2,1,42).
						buf.append("(");
						buf.append(id);
						buf.append(",'");
						buf.append(name);
						buf.append("',");
						buf.append(ReasonCodeType.NOT_READY.getDbValue());
						buf.append(",");
						buf.append(1);
						buf.append(",");
						buf.append(domain.domainId);
						buf.append(")");
					}
				}
				
				// Continues in the same VALUES list, so the first flag carries over from the
				// NOT_READY loop.
				for (String name : ReasonCodeType.LOGOUT.getDefNames()){
					
					long id = idFactory.getIdFor("ReasonCode");
					
					if (logoutMap.get(name) == null){
						if (first){
							first = false;
						} else {
							buf.append(", ");
						}
						buf.append("(");
						buf.append(id);
						buf.append(",'");
						buf.append(name);
						buf.append("',");
						buf.append(ReasonCodeType.LOGOUT.getDbValue());
						buf.append(",");
						buf.append(1);
						buf.append(",");
						buf.append(domain.domainId);
						buf.append(")");
					}
				}
				
				// Skips the statement when nothing is missing, since a bare "VALUES " would not be
				// valid SQL.
				if (!first){
					customerStmt.executeUpdate(buf.toString());
				}
			} catch (Exception e) {
				log.error("Error while modifying dial_profile table:", e);
				throw e;
			} finally {
				SqlUtil.close(rs);
			}
		}
	}
	
	
    /**
     * Changes the default of extents.user_def_flags so it also has the given flag positions set.
     * The current default is read from information_schema; a NULL default counts as 0. The ALTER
     * is issued only when the new default differs, so running it again with the same flags issues
     * nothing.
     */
    private class UserDefFlagsDefaultValueUpdater extends MainDBUpdater {

        int[] flagsToSet;

        public UserDefFlagsDefaultValueUpdater(int ...flagsToSet){
        	this.flagsToSet = flagsToSet;
        }

        public void run() throws SQLException {
            String tableName = "extents";
            String columnName = "user_def_flags";
			
            if (log.isTraceEnabled()) {
                log.trace("Attempting to set default value for " + tableName + "." + columnName + " column");
            }

            try {
            	ResultSet rs = null;
                try {
                    //to get current "default" value
                    String sql = "Select column_default From information_schema.columns Where table_schema = schema() And table_name = '" 
                        + tableName + "' And column_name = '" + columnName + "'";
                    if (log.isDebugEnabled()) {
                        log.debug("going to execute " + sql);
                    }
                    rs = mainStmt.executeQuery(sql);
                    if (rs.next()){
                    	String user_def_flags_default_value_str = rs.getString("column_default");
                    	// Closed before mainStmt runs the ALTER, since executing again on that
                    	// statement would close its open result set.
                    	rs.close();
            			rs = null;
            			
                    	// The default is parsed as a long; a value that is not a plain number
                    	// throws NumberFormatException, which is not caught by the SQLException
                    	// handler below.
                    	Long user_def_flags_default_value = 
                    		(user_def_flags_default_value_str != null) ? Long.parseLong(user_def_flags_default_value_str) : null;
                    	
                    	Long new_user_def_flags_default_value = 
                    		FlagsUtil.setFlags(
                    				(user_def_flags_default_value != null) ? user_def_flags_default_value : 0L, 
                    				true, 
                    				this.flagsToSet);
                    	
                    	if (new_user_def_flags_default_value == null && user_def_flags_default_value != null ){
                    		sql =
                    			"Alter Table `" + tableName + "` Alter Column `" + columnName + "` "
                    			+ "DROP DEFAULT";
                    		if (log.isDebugEnabled()) {
                    			log.debug("going to execute " + sql);
                    		}
                            mainStmt.executeUpdate(sql);
                        } else if (user_def_flags_default_value == null ||
                        		!user_def_flags_default_value.equals(new_user_def_flags_default_value)){
                        	// Runs when there was no default or the stored one differs: a default
                        	// of '0' with flag 48 gives a new value with that bit set and so an
                        	// ALTER, while a second run finds the same value and skips this.
                        	sql =
                        		"Alter Table `" + tableName + "` Alter Column `" + columnName + "`"
                                + " SET DEFAULT '" + new_user_def_flags_default_value + "'";
                    		if (log.isDebugEnabled()) {
                    			log.debug("going to execute " + sql);
                    		}
                            mainStmt.executeUpdate(sql);
                        }
                    }
                } finally {
                    SqlUtil.close(rs);
                }
                log.info("Default value for " + tableName + "." + columnName + " column is set");
            } catch (SQLException e) {
            	log.error("Error while setting default value for " + tableName + "." + columnName + " column", e);
            	throw e;
            }

        }

    }

    
    /**
     * ORs the flag mask into user_def_flags of every extents row of the domain's account; other
     * bits are kept, so a rerun leaves the value unchanged.
     */
    private class UserDefFlagsUpdater extends LocalDomainUpdater{

    	int[] flagsToSet;

    	public UserDefFlagsUpdater(int ...flagsToSet){
    		super(true, false);
    		this.flagsToSet = flagsToSet;
    	}

    	@Override
    	public void run() throws SQLException {
    		if (log.isDebugEnabled()) {
        		log.debug("Attempting updateUserDefFlags: flagsToSet=" + this.flagsToSet);
        	}
            try {
                StringBuilder sqlQuery = new StringBuilder();
                sqlQuery.append("update ");
                sqlQuery.append("extents ");
                sqlQuery.append("set user_def_flags = (user_def_flags | ");
                // The mask is built from 0 with only the requested positions set, so only those
                // bits are added by the OR.
                sqlQuery.append(FlagsUtil.setFlags(0L, true, this.flagsToSet));
                sqlQuery.append(") ");
                sqlQuery.append("where account_fk=").append(domain.accountId);
                
                String sql = sqlQuery.toString();
                if (log.isDebugEnabled()) {
                	log.debug("going to execute SQL statement: " + sql);
                }
                mainStmt.executeUpdate(sql);
            } catch (SQLException e) {
                log.error("Error while updating extents.user_def_flags: ", e);
                throw e;
            }        

    	}

    }   
    
    /**
     * Delegates to the shared utility for this domain on the customer connection and rethrows any
     * SQLException after logging it.
     */
    private class RemoveReferenceToUnusedDispositionsUpdater	extends LocalDomainUpdater{
    	public void run() throws SQLException {
            try {
                SystemDispositionAttributesUtil.removeReference(customerConn, domain.domainId);
            } catch (SQLException e) {
                log.error("Can't remove reference on unused dipositions ", e);
                throw e;
            }        
    	}
    }
    
    /**
     * For each campaign of the domain, compresses the plain-text script into zscript and replaces
     * ivr_schedule with its decompressed text. Null values stay null. Every row is rewritten, even
     * when nothing changed, and SQLExceptions are logged and rethrown.
     */
    private class ZipCampaignScriptAndUnzipScheduleUpdater extends LocalDomainUpdater {
    	public void run() throws SQLException {
    		if (log.isDebugEnabled()) {
    			log.debug("Attempting zipCampaignScriptAndUnzipSchedule");
    		}
    		
    		PreparedStatement stmtUpdate = null;
    		ResultSet rs = null;
    		try {
    			stmtUpdate = customerConn. prepareStatement(
    					"update pd_campaign "
    					+ "set zscript = ? , ivr_schedule = ? "
    					+ "where id = ?");

    			log.info("Going to modify pd_campaign table for domain " + domain.domainId);
    			String sql = String.format(
    					"select id, script, ivr_schedule "
    					+ "from pd_campaign "
    					+ "where domain_fk = %1$d", domain.domainId);
    			rs = customerStmt.executeQuery(sql);
    			while (rs.next()) {
    				long id = rs.getLong(1);
    				String script = rs.getString(2);
    				String data = rs.getString(3);
    				
    				// A schedule that is not compressed comes back from decompressFromBase64
    				// unchanged, so it is written back as it was.
    				String schedule = (data == null) ? null : decompressFromBase64(data); 
    				// getBytes() uses the platform default charset, so the compressed bytes depend
    				// on that setting.
    				byte[] zscript = (script == null) ? null : Compression.compress(script.getBytes());  

    				stmtUpdate.setBytes(1, zscript);
    				stmtUpdate.setString(2, schedule);
    				stmtUpdate.setLong(3, id);
    				stmtUpdate.executeUpdate();
    			}
    		} catch (SQLException e) {
    			log.error("Error while modifying pd_campaign table:", e);
    			throw e;
    		} finally {
    			EJBService.closeResultSet(rs);
    			EJBService.closeStatement(stmtUpdate);
    		}
    	}
    }
    
    /**
     * Replaces each compressed ivr_script.data1 of the domain with its decompressed text. Rows
     * with a null value or with text that is not compressed are skipped, so only changed rows are
     * written.
     */
    private class UnzipIVRScriptsUpdater extends LocalDomainUpdater {
    	public void run() throws SQLException {
    		if (log.isDebugEnabled()) {
    			log.debug("Attempting unzipIVRScripts");
    		}
    		
    		PreparedStatement stmtUpdate = null;
    		ResultSet rs = null;
    		try {
    			stmtUpdate = customerConn. prepareStatement(
    					"update ivr_script "
    					+ "set data1 = ? "
    					+ "where id = ?");

    			log.info("Going to modify ivr_script table for domain " + domain.domainId);
    			String sql = String.format(
    					"select id, data1 "
    					+ "from ivr_script "
    					+ "where domain_fk = %1$d", domain.domainId);
    			rs = customerStmt.executeQuery(sql);
    			while (rs.next()) {
    				String data = rs.getString(2);
    				if (data == null) {
    					continue;
    				}

    				long id = rs.getLong(1);
    				String script = decompressFromBase64(data);
    				
    				// An unchanged result means the value was not compressed, so no update is
    				// needed.
    				if (data.equals(script)){
    					continue;
    				}

    				stmtUpdate.setString(1, script);
    				stmtUpdate.setLong(2, id);
    				stmtUpdate.executeUpdate();
    			}
    		} catch (SQLException e) {
    			log.error("Error while modifying ivr_script table:", e);
    			throw e;
    		} finally {
    			EJBService.closeResultSet(rs);
    			EJBService.closeStatement(stmtUpdate);
    		}
    	}
    }

    
    /**
     * For the domain's partition, moves app_schedule_status_fk into status where status is still 0
     * and the old column is non-zero, then sets the old column to 0. MySQL evaluates single-table
     * UPDATE assignments left to right, so status receives the old value before it is cleared. The
     * status = 0 test keeps a rerun from overwriting rows already moved.
     */
    private class StatusInAppScheduleTableUpdater extends LocalDomainUpdater{
    	
    	public void run() throws SQLException {
            try {
            	log.info(String.format("Going to copy status field values for partition #%1$d", domain.partitionId));
                String sql = 
                	String.format(
                		"UPDATE app_schedule"
        				+ " SET status = app_schedule_status_fk, app_schedule_status_fk = 0"
        				+ " WHERE partition_fk = %1$d"
        				+ " AND (status = 0)"
        				+ " AND (app_schedule_status_fk <> 0)"
        				
        				, domain.partitionId);

                if (log.isDebugEnabled()) {
                	log.debug("updateStatusInAppScheduleTable: going to execute SQL statement: " + sql);
                }
                int result = mainStmt.executeUpdate(sql);
                if (log.isDebugEnabled()) {
                	log.debug("updateStatusInAppScheduleTable: SQL statement returns " + result);
                }

            } catch (SQLException e) {
                log.error("Error while modifying pd_disposition table:", e);
                throw e;
            }        

    	}

    }
    
    /**
     * Delegates to the shared utility for this domain and rethrows any SQLException after logging
     * it.
     */
    private class InsertPreviewDialingDispositionsForCampaignsUpdater	extends LocalDomainUpdater{
    	public void run() throws SQLException {
            try {
                SystemDispositionAttributesUtil.insertPreviewDialingDispositionsForCampaigns(customerConn, domain.domainId);
            } catch (SQLException e) {
                log.error("Can't insert preview dialing dispositions for campaigns ", e);
                throw e;
            }        
    	}
    }
    
    /**
     * Loads the worksheet questions of the domain's campaigns, rebuilds each as a PDQuestionValue
     * from its serialized options and answer_criteria, and lets WorksheetConverter update it. A
     * row is written back only when the converter returns true. Rows whose serialized columns are
     * not MarshalledValue are logged and skipped, and any other error ends the updater with a log
     * entry and no exception.
     */
    private class WorksheetQuestionCriteriaUpdater extends LocalDomainUpdater{
		public void run() throws Exception {
	        if (log.isDebugEnabled()) {
	            log.debug("Attempting updateWorksheets");
	        }

	        PreparedStatement updateStatement = null;
	        ResultSet rs = null;
	        String tableName = "pd_question";
	        String campaignFk = "pd_campaign_fk";
	        try {
	        	StringBuilder updateQuery = new StringBuilder();
	        	updateQuery.append("UPDATE ").append(tableName);
	        	updateQuery.append(" SET name=?, idx=?, type=?, description=?, options=?, answer_criteria=?");
	        	updateQuery.append(" WHERE id=?");
				updateStatement = customerConn.prepareStatement(updateQuery.toString());
				
				// With no campaigns the query is skipped, which also avoids building "IN ()",
				// which is not valid SQL.
				if (!domain.getCampaignIds().isEmpty()){
					StringBuilder sqlQuery = new StringBuilder();
					sqlQuery.append("SELECT id, name, idx, type, description, options, answer_criteria FROM ").append(tableName);
					sqlQuery.append(" WHERE ").append(campaignFk).append(" IN (");
					// Campaign ids are joined with commas, so ids 3 and 8 give "IN (3,8)".
					sqlQuery.append(StrUtils.join(domain.getCampaignIds().iterator(), ",")).append(")");
					String sql = sqlQuery.toString();
					
					if (log.isDebugEnabled()) {
						log.debug("going to execute SQL statement: "+sql);
					}
					rs = customerStmt.executeQuery(sql);
					
					while (rs.next()) {
						Long id = rs.getLong("id");
						String name = rs.getString("name");
						int idx = rs.getInt("idx");
						int type = rs.getInt("type");
						String description = rs.getString("description");
						Object obj = rs.getObject("options");
						if (obj != null && (!(obj instanceof MarshalledValue))) {
							log.error("Wrong type of "+tableName+".options column: " + obj.getClass().getSimpleName() + " instead of MarshalledValue");
							continue;
						}
						MarshalledValue marshalledOptions = (MarshalledValue)obj;
						// The stored object is deserialized with MarshalledValue.get() and cast to
						// the expected map; a different stored type would fail on the cast and end
						// the run through the catch.
						HashMap<String, Object> options = (marshalledOptions != null) ? (HashMap<String, Object>)marshalledOptions.get() : null;
						
						obj = rs.getObject("answer_criteria");
						if (obj != null && (!(obj instanceof MarshalledValue))) {
							log.error("Wrong type of "+tableName+".answer_criteria column: " + obj.getClass().getSimpleName() + " instead of MarshalledValue");
							continue;
						}
						MarshalledValue marshalledAnswerCriteria = (MarshalledValue)obj;
						Collection<AnswerCriteriaValue> answerCriteria = (marshalledAnswerCriteria != null) ? (Collection<AnswerCriteriaValue>)marshalledAnswerCriteria.get() : null;
						
						PDQuestionValue q = new PDQuestionValue(id, name, idx, type, null, null, description, options, answerCriteria);
						
						// A true result means the question was changed and must be saved; false
						// leaves the row as it is.
						if (WorksheetConverter.convertQuestionToLatestVersion(q)) {
	                        updateStatement.setString(1, q.getName());
	                        updateStatement.setInt(2, q.getIdx());
	                        // The type is written back as read from the row, not taken from the
	                        // converted question.
	                        updateStatement.setInt(3, type);
	                        updateStatement.setString(4, q.getDescription());
	                        // Options and criteria are wrapped in MarshalledValue again so they
	                        // are stored in the same serialized form they were read in.
	                        updateStatement.setObject(5, new MarshalledValue(q.getOptions()));
	                        updateStatement.setObject(6, new MarshalledValue(q.getAnswerCriteria()));
	                        updateStatement.setLong(7, q.getId());
	                        updateStatement.execute();
                        }
					}
				}
	        } catch (Exception e) {
	            log.error("Error updating "+tableName+" table (will be ignored): ", e);
				// Errors are logged and ignored here, so the migration goes on with the remaining
				// updaters.
				return;
	        } finally {
	        	SqlUtil.close(rs);
	        	SqlUtil.close(updateStatement);
	        }

		}
    }
    
    
    /**
     * Inserts ten codec profiles with fixed ids 1 to 10; INSERT IGNORE leaves any id that already
     * exists untouched, so rows already present keep their values.
     */
    private class InsertListOfCodecProfilesUpdater	extends MainDBUpdater{
    	public void run() throws SQLException {
    		try {
    			if (log.isDebugEnabled()) {
    				log.debug("Inserting list of codec profiles...");
    			}
    			StringBuilder q = new StringBuilder(1024);
    			
    			q.append("INSERT IGNORE INTO codec_profile (id,name,flags,codecs,ptime) VALUES ");
    			q.append("(1,'Low Bandwidth (G723,G729,ptime=30ms,ss=1)',0,'g723,g729',30),");
    			q.append("(2,'Low Bandwidth (G723,G729,ptime=20ms,ss=1)',0,'g723,g729',20),");
    			q.append("(3,'Low Bandwidth (G723,G729,ptime=30ms,ss=0)',1,'g723,g729',30),");
    			q.append("(4,'Low Bandwidth (G723,G729,ptime=20ms,ss=0)',1,'g723,g729',20),");
    			q.append("(5,'High Bandwidth (G711u,G711a,ptime=20ms,ss=0)',1,'g711u,g711a',20),");
    			q.append("(6,'High Bandwidth (G711u,G711a,ptime=40ms,ss=0)',1,'g711u,g711a',40),");
    			q.append("(7,'GSM Codec (GSM,ptime=40ms,ss=1)',0,'gsm',40),");
    			q.append("(8,'GSM Codec (GSM,ptime=20ms,ss=1)',0,'gsm',20),");
    			q.append("(9,'GSM Codec (GSM,ptime=40ms,ss=0)',1,'gsm',40),");
    			q.append("(10,'GSM Codec (GSM,ptime=20ms,ss=0)',1,'gsm',20)");
    			
    			mainStmt.executeUpdate(q.toString());
    		} catch (SQLException e) {
    			log.error("Exception when inserting list of codec profiles", e);
    			throw e;
    		}
    	}

    }
    
    /**
     * Creates call_type if absent and writes every entry of CallTypes.getMap() with one REPLACE
     * each, so an existing id gets the current name and missing ids are added; ids no longer in
     * the map are not removed.
     */
    private class SyncCallTypeTableUpdater  extends MainDBUpdater{
    	public void run() throws SQLException {
			try {
				log.info("Going to add call_type table");
				mainStmt.executeUpdate("create table IF NOT EXISTS call_type ( id bigint(20) NOT NULL PRIMARY KEY , name varchar(32) )");
				
				Map<Long, String> callTypeMap = CallTypes.getMap();
				
				String sql1 = "REPLACE INTO call_type (id, name) VALUES ";
				for (Long key : callTypeMap.keySet()){
					// The name is put into the SQL text inside single quotes, one statement per
					// map entry.
					mainStmt.executeUpdate(sql1 + "( " + key + ", '" + callTypeMap.get(key) + "' )");
				}
				
			}catch(SQLException e){
				log.error("Error while adding data to call_type table:", e);
				throw e;
			}
		}
    }
    
    
    /**
     * Creates the event log tables for the domain's partition through EventLoggerImpl and rethrows
     * any failure after logging it.
     */
    private class EventLogTablesCreationUpdater	extends LocalDomainUpdater{
		@Override
		public void run() throws Exception {
			try {
				EventLoggerImpl.createEventLogTable(customerConn, domain.partitionId);
			}catch(Exception e){
				log.error("Error while creating Event log tables", e);
				throw e;
			}
		}
    }
    
    /**
     * Renames the groupingType tag to conditionGrouping inside every non-null crm_criteria_xml of
     * dial_profile, on mainConn and not limited to one domain. The same prepared statement runs
     * twice, once for the opening tag and once for the closing one, so both ends of each element
     * change.
     */
    private class CrmCriteriaXMLUpdater	extends CustomerDBUpdater{
		@Override
		public void run() throws SQLException {
			PreparedStatement stmtUpdate = null;
			try {
				stmtUpdate = mainConn. prepareStatement(
						"update dial_profile "
						+ "set crm_criteria_xml = replace(crm_criteria_xml,?,?) "
						+ "where crm_criteria_xml is not null");

				log.info("Going to modify dial_profile table");
				
				//replace <groupingType>
				stmtUpdate.setString(1, "<groupingType>");
				stmtUpdate.setString(2, "<conditionGrouping>");
				stmtUpdate.executeUpdate();
				
				//replace </groupingType>
				stmtUpdate.setString(1, "</groupingType>");
				stmtUpdate.setString(2, "</conditionGrouping>");
				stmtUpdate.executeUpdate();
			} catch (SQLException e) {
				log.error("Error while modifying dial_profile table:", e);
				throw e;
			} finally {
				SqlUtil.close(stmtUpdate);
			}
		}
    }
    
    /**
     * Raises every dial_profile max_dial_time below 10000 ms to 10000: a profile with 8000 becomes
     * 10000, one with 15000 is left alone.
     */
    private class MaxDialTimeOfDialProfileUpdater extends CustomerDBUpdater{
		public void run() throws Exception {
			PreparedStatement stmtUpdate = null;
			try {
				stmtUpdate = mainConn. prepareStatement(
						"update dial_profile "
						+ "set max_dial_time = ? "
						+ "where max_dial_time < ?");

				log.info("Going to modify dial_profile table");
				stmtUpdate.setInt(1, 10000);	//10 second
				stmtUpdate.setInt(2, 10000);	//10 second
				stmtUpdate.executeUpdate();
			} catch (Exception e) {
				log.error("Error while modifying dial_profile table:", e);
				throw e;
			} finally {
				SqlUtil.close(stmtUpdate);
			}
		}
    }
    
    /**
     * Upserts company id 0 with a fixed name; ON DUPLICATE KEY UPDATE means a rerun resets the
     * name instead of failing on the existing id.
     */
    private class InitDefaultCompanyUpdater extends MainDBUpdater {
    	
    	@Override
    	public void run() throws SQLException {
    		PreparedStatement stmt = null;
    		try {
    			stmt = mainConn.prepareStatement("INSERT INTO company (id, name) VALUES (?, ?) ON DUPLICATE KEY UPDATE name=?");
    			stmt.setLong(1, 0L);
    			stmt.setString(2, "Acme");
    			stmt.setString(3, "Acme");
				stmt.execute();
			} catch (SQLException e) {
				log.error("Error while modifying company table:", e);
				throw e;
			} finally {
				SqlUtil.close(stmt);
			}
    	}
    }
    
    /**
     * Points every partition that still has no company at company 0, the row created by
     * InitDefaultCompanyUpdater earlier in the same version.
     */
    private class InitPartitionsCompanyUpdater extends MainDBUpdater {
    	
    	@Override
    	public void run() throws SQLException {
    		PreparedStatement stmt = null;
    		try {
    			stmt = mainConn.prepareStatement("UPDATE partition SET company_fk = ? WHERE company_fk is NULL");
    			stmt.setLong(1, 0L);
    			stmt.execute();
			} catch (SQLException e) {
				log.error("Error while modifying partition table:", e);
				throw e;
			} finally {
				EJBService.closeStatement(stmt);
			}
    	}
    }
    
    /**
     * For dispositions of the domain's campaigns that have exactly one of the two low flag bits
     * set, sets both: flags 1 or 2 become 3, while 0 and 3 are left as they are. Rows with
     * pd_disposition_fk of 0 or less are not touched.
     */
    private class CampaignDispositionsFlagsUpdater extends LocalDomainUpdater {
    	public void run() throws SQLException {
    		PreparedStatement updateStatement = null;
			try {
				StringBuilder updateQuery = new StringBuilder();

				updateQuery.append("UPDATE pd_campaign_dispositions AS cd");
				updateQuery.append(" INNER JOIN pd_campaign AS c ON cd.pd_campaign_fk=c.id AND c.domain_fk=?");
				updateQuery.append(" SET cd.flags = (cd.flags | 3)");
				updateQuery.append(" WHERE (cd.flags & 3) <> 0 AND (cd.flags & 3) <> 3 AND cd.pd_disposition_fk > 0;");

				updateStatement = customerConn.prepareStatement(updateQuery
						.toString());
				updateStatement.setLong(1, domain.domainId);

				updateStatement.execute();
			} catch (SQLException e) {
				log.error("Can't update pd_campaign_dispositions", e);
				throw e;
			} finally {
				SqlUtil.close(updateStatement);
			}
    	}
    }
    
    
    // ======================================================================================
    // conversion/helper functions
    
    public static long getRoleIdByName(Statement stmt, String roleName) throws Exception{
        // Requires exactly one role with the given name: none throws, and several throw as well.
        // The name goes into the SQL text inside single quotes.
        ResultSet rs = stmt.executeQuery(
        	String.format("SELECT id FROM role WHERE name = '%1$s'"
        			, roleName));
        if (! rs.next()){
        	throw new Exception(String.format("There is no role named '%1$s'", roleName));
        }
        long id = rs.getLong(1);
        if (rs.next()){
        	throw new Exception(String.format("DB IS INCONSISTENT! THERE ARE MANY ROLES NAMED '%1$s' BUT ONLY ONE HAS BEEN EXPECTED", roleName));
        }
        return id;
    }

    /**
     * Throws with the message and both counts when an update did not touch the expected number of
     * rows, for example "Adding new user. 1 has been expected but 0 found".
     */
    private static void checkResult(long expectedResult, long result, String msg) throws Exception{
        if (result != expectedResult){
        	 throw new Exception(String.format("%1$s. %2$d has been expected but %3$d found", msg, expectedResult, result));
        }        
    }

    /**
     * In its own transaction, gives roleToAssign to every user who already holds
     * toUpdateUsersWithRole. INSERT IGNORE skips users who already have the role, so a rerun adds
     * nothing. Any failure is rolled back and logged, and the method then returns without
     * throwing.
     */
    private static void assignUserRoles(Connection conn, String roleToAssign, String toUpdateUsersWithRole) throws Exception {
		log.info(
				String
						.format(
								"Updating database: assigning %1$s role to users already assigned with %2$s role",
								roleToAssign, toUpdateUsersWithRole));
		try {
			conn.setAutoCommit(false);
			// The statement is closed by try-with-resources before the catch and finally blocks
			// run, so autocommit is restored after it is closed.
			try (Statement stmt = conn.createStatement()) {
				long idRoleToAssign = getRoleIdByName(stmt, roleToAssign);
				long idToUpdateUsersWithRole = getRoleIdByName(stmt,
						toUpdateUsersWithRole);

				// With role ids 5 (to assign) and 2 (already held) this becomes "SELECT
				// ur.user_fk, 5 FROM user_roles AS ur WHERE ur.role_fk = 2".
				String sql = "INSERT IGNORE INTO user_roles (user_fk, role_fk) "
						+ " SELECT ur.user_fk, %1$d"
						+ " FROM user_roles AS ur"
						+ " WHERE ur.role_fk = %2$d";
				sql = String.format(sql, idRoleToAssign,
						idToUpdateUsersWithRole);

				log.debug("going to execute: " + sql);
				int count = stmt.executeUpdate(sql);

				conn.commit();

				log
						.info(String.format(
								"%1$s role has been assigned to %2$d user(s)",
								roleToAssign, count));
				
			} catch (Exception ex) {
				rollback(conn);
				throw ex;
			} finally {
				conn.setAutoCommit(true);
			}
		} catch (Exception ex) {
			log
					.error(
							"Error while assigning Root Admin roles to already existing adminstrators: "
									+ ex.getMessage(), ex);
		}
	}

    /**
     * Looks the role up through EJBService's own lookup, not the one in this class, then inserts
     * one user_roles row and requires exactly one row changed. It does not touch autocommit, so it
     * takes part in whatever transaction the caller has open on conn.
     */
    private static void addRoleToUser(long userId, String roleName, Connection conn) throws Exception{
        long roleId = EJBService.getRoleIdByName(roleName, conn);
        
        Statement stmtAddRoleToUser = null;
        try{
            String sqlAddRoleToUser = String.format(
            		"INSERT INTO user_roles (user_fk, role_fk) VALUES (%1$d, %2$d)"
            		, userId, roleId);
            stmtAddRoleToUser = conn.createStatement();
			log.debug(String.format("going to execute: " + sqlAddRoleToUser));
            checkResult(1, stmtAddRoleToUser.executeUpdate(sqlAddRoleToUser), "Adding role to created user");
        } finally {
            EJBService.closeStatement(stmtAddRoleToUser);
        }
    }
    
	/**
	 * Turns the old serialized map from count to list of ids into a DispositionCriteria and
	 * returns its marshalled text. Null, values other than MarshalledValue, and empty maps all
	 * give null, which the caller writes as NULL.
	 */
	private static String convertDispoCriteria(Object obj) throws Exception{
		if (obj != null && obj instanceof MarshalledValue){
			MarshalledValue stored = (MarshalledValue)obj;
		    HashMap<Integer, List<Long>> old = (HashMap<Integer, List<Long>>) stored.get();
		    if (old.isEmpty()){
		    	return null;
		    	
		    } else {
			    DispositionCriteria dc = new DispositionCriteria();
			    for (Integer count : old.keySet()) {
			        dc.addEntry(count, old.get(count));
			    }
			    return dc.marshall();
		    }
		}
	    return null;
	}
	
	
	/**
	 * Turns the old map from field name to list of values into a legacy CRM criteria with a custom
	 * grouping: values of one field are ORed, fields are ANDed. For {"state": ["NY", "NJ"], "zip":
	 * ["10001"]} the conditions are 1 state=NY, 2 state=NJ, 3 zip=10001 and the grouping is "(1 OR
	 * 2) AND (3)". Group order follows the map's iteration order. Null, non-MarshalledValue and
	 * empty input give null.
	 */
	private static String convertCrmCriteria(Object obj) throws Exception{
		if (obj != null && obj instanceof MarshalledValue){
		    MarshalledValue stored = (MarshalledValue)obj;
		    Map<String, Vector<String>> oldCriteria = 
		    	(Map<String, java.util.Vector<String>>) stored.get();
		    if (oldCriteria.isEmpty()){
		    	return null;
		    }

            StringBuffer conditionGrouping = new StringBuffer();
            List<LegacyCrmCriteriaCondition> conditions = new ArrayList<LegacyCrmCriteriaCondition>();
            for (String field : oldCriteria.keySet()) {
                // The first group opens with "(", every later one with " AND (", so no leading AND
                // appears.
                if (conditionGrouping.length() == 0) {
                    conditionGrouping.append("(");
                } else {
                    conditionGrouping.append(" AND (");
                }
                
                StringBuffer subGroup = new StringBuffer();
                String newFieldName = field;
                // The old field "number" is renamed to "number1" in the new criteria; other names
                // pass through unchanged.
                if (field.compareTo("number") == 0){
                    newFieldName = "number1";
                }
                
                for (String value : oldCriteria.get(field)) {
                    // Each value becomes an EQUALS condition after CCUtils.stripQualifier with the
                    // double-quote character.
                    conditions.add(new LegacyCrmCriteriaCondition(
                            newFieldName, CompareOperator.EQUALS, 
                            CCUtils.stripQualifier(value, '"')));

                    // The condition's reference is its 1-based position in the overall list, read
                    // right after it is added, so numbers keep counting across fields.
                    int index = conditions.size();
                    if (subGroup.length() == 0) {
                        subGroup.append(Integer.toString(index));
                    } else {
                        subGroup.append(" OR " + Integer.toString(index));
                    }
                }
                conditionGrouping.append(subGroup);
                conditionGrouping.append(")");
            }
            
            LegacyCrmCriteriaImpl newCriteria = new LegacyCrmCriteriaImpl();
            // CUSTOM tells the criteria to combine the numbered conditions by the expression built
            // above.
            newCriteria.setFilterParams(conditions, ConditionGrouping.CUSTOM, conditionGrouping.toString());
			return newCriteria.marshall();
		}
	    return null;
	}
	
	
	/**
	 * Returns the decompressed text when data is Base64 compressed and the input unchanged when it
	 * is not (CompressionException); any other failure is thrown, so the updater fails instead of
	 * writing over the stored value. Callers compare the result with the input to tell whether
	 * anything was decompressed.
	 */
	private static String decompressFromBase64 (String data){
        if (log.isDebugEnabled()) {
            log.debug("Attempting decompressFromBase64 from " + data);
        }
        try {
			// new String(bytes) decodes with the platform default charset.
			return new String(Compression.decompressBase64(data));
		} catch (CompressionException e) {
			// not compressed: the data is returned as it is
		}
        return data;
	}	
}
