/*
 * Builds and hands over an ordered sequence of database migrations, main DB and per-customer DB
 * alike, each tagged with a Release constant and a descriptive name. Each step goes through the
 * private update helper to the EJBService passed to the constructor. The steps are reusable
 * updater classes (column, index, foreign-key, stored-procedure and raw-query updaters),
 * CompositeUpdater groups that bundle several under one name, and anonymous subclasses whose run
 * method issues SQL through statements and connections the base classes supply. The service and
 * the static logger borrowed from EJBService are the only state shared between steps. Calls are
 * made strictly in source order, so a later step may rely on tables, columns or rows an earlier
 * one produced. apply returns the customer-data migration updater, and bdcForceTableRecreate is
 * the static helper used by one early step.
 */
package com.syratec.inf.ejb;

import static com.syratec.inf.ejb.Release.*;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.SystemDispositionAttributesUtil;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.datamodel.impl.CallbackTableImpl;
import com.syratec.datamodel.impl.DBSplitter;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.datamodel.impl.UsersSplitter;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.db.SqlProcFactory;
import com.syratec.ha.OperandType;
import com.syratec.ha.OperationType;
import com.syratec.inf.HostRole;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.Locations;
import com.syratec.inf.cdr.db.PreviewDataDBValue;
import com.syratec.inf.cdr.db.TextParticipantDBValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.AppTablesSplitter;
import com.syratec.inf.ejb.updates.AuditEventsTableUpdater;
import com.syratec.inf.ejb.updates.Base64FieldsDomainConfigUpdater;
import com.syratec.inf.ejb.updates.BdcUpdate1;
import com.syratec.inf.ejb.updates.CDRPSTNFlagsUpdater;
import com.syratec.inf.ejb.updates.CDRTablesUpdater2;
import com.syratec.inf.ejb.updates.CallingHoursMigrationUpdater;
import com.syratec.inf.ejb.updates.ClusterRolesUpdater;
import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.ColumnDefaultValueUpdater;
import com.syratec.inf.ejb.updates.ColumnForceUpdater;
import com.syratec.inf.ejb.updates.ColumnUpdater;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.ConnectorDispositionTableUpdater;
import com.syratec.inf.ejb.updates.CrmCriteriaUpdater;
import com.syratec.inf.ejb.updates.CustomerDBQueryUpdater;
import com.syratec.inf.ejb.updates.CustomerDBUpdater;
import com.syratec.inf.ejb.updates.CustomerDbConstraintsUpdater;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.DataSourcesUpdater;
import com.syratec.inf.ejb.updates.DialProfileDispositionTableUpdater;
import com.syratec.inf.ejb.updates.DialingListPrioritiesUpdater;
import com.syratec.inf.ejb.updates.DomainLimitsToPropertiesUpdater;
import com.syratec.inf.ejb.updates.ExtentsDefaultUserFlagsUpdater;
import com.syratec.inf.ejb.updates.FKColumnUpdater;
import com.syratec.inf.ejb.updates.FileReplicationQueueMove;
import com.syratec.inf.ejb.updates.FileReplicationQueueUpdate;
import com.syratec.inf.ejb.updates.FileReplicationQueueUpdater;
import com.syratec.inf.ejb.updates.ForeignKeyConstraint;
import com.syratec.inf.ejb.updates.FtpHostsUpdater;
import com.syratec.inf.ejb.updates.HostRolesUpdater;
import com.syratec.inf.ejb.updates.IndexUpdater;
import com.syratec.inf.ejb.updates.LocalANIsToANIGroupUpdater;
import com.syratec.inf.ejb.updates.LocalDomainQueryUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBQueryUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.MigrateCustomerDataUpdater;
import com.syratec.inf.ejb.updates.MissingContactCAVUpdater;
import com.syratec.inf.ejb.updates.PasswordComplexityUpdater;
import com.syratec.inf.ejb.updates.RemoveColumnUpdater;
import com.syratec.inf.ejb.updates.ReportsPermissionToRoleUpdater;
import com.syratec.inf.ejb.updates.SamlCustUpdater;
import com.syratec.inf.ejb.updates.SamlMainUpdater;
import com.syratec.inf.ejb.updates.SipProvidersUpdater;
import com.syratec.inf.ejb.updates.SqlProcUpdater;
import com.syratec.inf.ejb.updates.SystemCAVGroupUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.ejb.updates.UserFlagsUpdater;
import com.syratec.inf.ejb.updates.UserProfileRolesDataUpdater;
import com.syratec.inf.ejb.updates.UserRolesUpdater;
import com.syratec.inf.ejb.updates.WorksheetQuestionTypeUpdater;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CampaignPerformanceStatsUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.cc.interfaces.UserRole;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.stats.StatsManagerBase;
import com.syratec.inf.statutils.CampaignListStateManagerImpl;
import com.syratec.logging.Module;
import com.syratec.scheduler.ScheduleStatus;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.jboss.logging.Logger;

/**
 * Holds no migration state of its own: every step is built inside apply and passed straight to the
 * service, so the order of the update calls below is the only sequencing this class provides.
 */
public class OldUpdates {
	/**
	 * Reuses the EJBService logger, so messages from these steps appear in the same log stream as
	 * the service's own messages. It is static so the static bdcForceTableRecreate can use it.
	 */
	private final static Logger log = EJBService.log;

	/**
	 * The service that receives every registered step. It is set once in the constructor and never
	 * replaced.
	 */
	private final EJBService service;

	public OldUpdates(EJBService ejbService) {
		service = ejbService;
	}

	/**
	 * Every step in apply goes through here unchanged, so the release tag, the name string and the
	 * updater object reach service.update exactly as written at the call site.
	 */
	private void update(Release release, String name, Updater update) throws Throwable {
		service.update(release, name, update);
	}

	/**
	 * Makes well over four hundred update calls in a fixed order and returns the
	 * MigrateCustomerDataUpdater instance created further down. Any Throwable raised by
	 * service.update propagates out, and the calls after it are then not made. New steps belong at
	 * the end unless they have to run before an existing one.
	 */
	public Updater apply() throws Throwable {
		// An anonymous updater whose run body is empty, so running it changes nothing in any
		// database.
		update(R72, "test update", new Updater() {
			@Override
			public void run() throws Exception {
			}
		});
		// The roles are added in this order: Reporting, then every name in UserRole.ROLES (the
		// collection is converted with toArray(new String[0]) to fit the array or varargs
		// constructor), then two admin roles. The report-permission step comes last, after all
		// role rows have been requested.
		update(R80, "createUserRoles - reporting", new CompositeUpdater().add(new UserRolesUpdater("Reporting")).add(new UserRolesUpdater(UserRole.ROLES.toArray(new String[0]))).add(new UserRolesUpdater("SupportAdmin")).add(new UserRolesUpdater("RootProviderAdmin")).add(new ReportsPermissionToRoleUpdater()));
		// Bit 27 of pd_campaign.flags selects the campaigns whose ivr_schedule is cleared. A
		// nonzero result of the bitwise AND counts as true in the WHERE clause.
		update(R80, "cleanupCampains", new CustomerDBQueryUpdater("UPDATE pd_campaign SET ivr_schedule = NULL where flags & (1<<27)"));
		update(R80, "DUMMY", EJBService.DummyUpdater.create());
		// Delegates to the static helper below. That helper throws once it has dropped the HA
		// tables, so this step fails on a database that still has the old ha_operations.timestamp
		// column and succeeds otherwise.
		update(R80, "bdcForceTableRecreate", new Updater() {
			@Override
			public void run() throws Exception {
				bdcForceTableRecreate();
			}
		});
		update(R80, "bdcUpdate1", new BdcUpdate1());
		// The four prompt and IVR columns are updated one by one in the customer DB, each to the
		// 250-character string type.
		update(R80, "pd_campaign - answer machine changes", new CustomerDBUpdater() {
			@Override
			public void run() throws SQLException {
				updateDBColumn("pd_campaign", "ans_machine_prompt", ColType.STRING_250);
				updateDBColumn("pd_campaign", "queue_timeout_prompt", ColType.STRING_250);
				updateDBColumn("pd_campaign", "queue_timeout_ivr", ColType.STRING_250);
				updateDBColumn("pd_campaign", "ans_machine_ivr", ColType.STRING_250);
			}
		});
		// enforceColumnCorrectness receives both the expected type name and a full column
		// definition, which supplies the DDL used when the column is missing or differs.
		update(R80, "Add nas.datacenter_fk column", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				enforceColumnCorrectness("nas", "datacenter_fk", "bigint", "`datacenter_fk` BigInt Default NULL");
			}
		});

		// The same ColumnUpdater arguments are registered again on the next line under R73 with a
		// different name. The two registrations are separate entries and share nothing but the
		// column definition.
		update(R80, "ans_machine_wait_time", new ColumnUpdater("pd_campaign", "ans_machine_wait_time", ColType.INT, Integer.valueOf(20)));
		update(R73, "IVR for OB campaign", new ColumnUpdater("pd_campaign", "ans_machine_wait_time", ColType.INT, Integer.valueOf(20)));
		// For rules with bit 61 of type set, the mask 0x7F<<32 ORs seven consecutive bits, 32
		// through 38, into type. Example: type = 1<<61 becomes (1<<61) | 0x7F00000000.
		update(R73, "Dialing rules DOW support", new LocalDomainQueryUpdater(DBKind.CUSTOMER, "UPDATE dialing_rule SET type=(type|(0x7F<<32)) WHERE (type&(1<<61)) != 0 AND domain_fk=#DOMAIN_ID"));
		update(R73, "Campaign Lists Dialing Ratios support", new ColumnUpdater("pd_list_state", "dialing_ratio", ColType.INT, Integer.valueOf(1)));
		update(R73, "Dummy updater: Passwords complexity/history, user lockout", EJBService.DummyUpdater.create());
		update(R72, "Update default user flags", new ExtentsDefaultUserFlagsUpdater());
		// Builds the audit table name from the partition id, so partition 12 gets an index on
		// partition_12_audit over (event_category, object_id, event_type, ts). runForNewDomain
		// marks the step to run for newly created domains as well.
		update(R72, "Create event_category,object_id,event_type,ts index on audit tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				createIndex(customerStmt, "partition_" + domain.partitionId + "_audit", "event_category_object_event_type_ts_index", null, "`event_category`, `object_id`, `event_type`, `ts`");
			}
		}.runForNewDomain());
		// The idx column is added to event_type first so that AuditEventsTableUpdater, added
		// second, runs against a table that already has it.
		CompositeUpdater cu = new CompositeUpdater();
		cu.add(new ColumnUpdater("event_type", "idx", ColType.INT));
		cu.add(new AuditEventsTableUpdater());
		update(R72, "Update event_type table", cu);

		// REPLACE keyed on id 0 makes the placeholder user row exist with name [None] whether or
		// not a row 0 was there before. An existing row 0 is deleted and re-inserted.
		update(R73, "Add [None] item to User table ", new MainDBQueryUpdater("REPLACE INTO user (id, name) VALUES (0, '[None]')"));

		update(R73, "Passwords complexity/history, user lockout", new PasswordComplexityUpdater());
		update(R72, "Update name for system disposition Skipped to Declined", EJBService.DummyUpdater.create());
		// shared_flag is first added to report_folder in the main DB with default 0. Then, per
		// domain, folders owned by user 0 are marked shared.
		CompositeUpdater cuReportFolder = new CompositeUpdater();
		cuReportFolder.add(new ColumnUpdater("report_folder", "shared_flag", ColType.BYTE, Integer.valueOf(0)).forMainDB());
		// LocalDomainUpdater(true, false) is used where only mainStmt is touched, and (false,
		// true) where only customerStmt is, so the two flags appear to select which database
		// handles are opened per domain.
		cuReportFolder.add(new LocalDomainUpdater(true, false) {
			@Override
			public void run() throws SQLException {
				mainStmt.executeUpdate("UPDATE report_folder SET shared_flag=1 WHERE user_fk=0 AND domain_fk=" + domain.domainId);
			}});
		update(R73, "Update report_folder table", cuReportFolder);
		update(R80, "Data sources backup DB host and port",
			new CompositeUpdater()
					.add(new ColumnUpdater("datasources", "bkp_host", ColType.STRING_250))
					.add(new ColumnUpdater("datasources", "bkp_port", ColType.INT))
		);

		update(R73, "Update crm_number_info table", new ColumnUpdater("crm_number_info", "flags", ColType.LONG, Long.valueOf(0)));
		// The #partition_XXX_audit token stands in the query for a per-partition table name, so
		// each domain gets its own audit list table. IF NOT EXISTS keeps the statement harmless on
		// a second run.
		update(R73, "Create audit object list table", new LocalDomainQueryUpdater(DBKind.CUSTOMER, "CREATE TABLE IF NOT EXISTS #partition_XXX_audit_list "
			+ "(list_id BIGINT NOT NULL, list_type INT NOT NULL, object_id BIGINT NOT NULL,"
			+ "PRIMARY KEY (list_id, list_type, object_id) )"
		).runForNewDomain());

		update(R80, "Add ReportAdmin role", new UserRolesUpdater("ReportAdmin"));


		update(R73, "add column starting_connector_msg to connector table", new ColumnUpdater("connector", "starting_connector_msg", ColType.STRING_250));

		// Adds provider_fk to report_folder in the main DB, then, per domain, stamps every folder
		// of that domain with the domain's provider id from getProviderId.
		update(R80, "Add provider_fk to report_folder", new CompositeUpdater()
			.add(new ColumnUpdater("report_folder", "provider_fk", ColType.LONG).forMainDB())
			.add(new LocalDomainUpdater(true, false) {
				@Override
				public void run() throws SQLException {
					mainStmt.executeUpdate("UPDATE report_folder SET provider_fk = " + getProviderId() + " WHERE domain_fk = " + domain.domainId);
				}
			})
		);

		update(R73, "Copy provider.report_host_jbu contents to provider.report_hosts", new LocalDomainUpdater(true, false) {
			@Override
			public void run() throws SQLException {
				// Copies report_hosts_jbu into report_hosts only for the provider row returned by
				// getProviderId, so other providers' rows are untouched by this domain's run.
				mainStmt.executeUpdate("UPDATE provider SET report_hosts=report_hosts_jbu where id=" + getProviderId());
			}
		});
		update(R72, "Update partition's company_fk", new LocalDomainUpdater(true, false) {
			@Override
			public void run() throws SQLException {
				// Only a NULL company_fk on this domain's own partition row is replaced with 0. A
				// partition that already has a company keeps it.
				mainStmt.execute("UPDATE `partition` SET company_fk = 0 WHERE company_fk is NULL AND id=" + domain.partitionId);
			}
		});
		update(R73, "Campaign Lists change dialing ratios and priorities format", new ColumnUpdater("pd_list_state", "dialing_priority", ColType.INT, Integer.valueOf(1)));
		update(R73, "Does nothing: remained for compatibility issues", EJBService.DummyUpdater.create());
		update(R73, "Campaign Lists change dialing ratio default value", new ColumnForceUpdater("pd_list_state", "dialing_ratio", ColType.INT, Integer.valueOf(1)));
		// Same body as the R80 step above, but under R73 and with setMaxRelease(R75) on the
		// composite.
		update(R73, "Add provider_fk to report_folder", new CompositeUpdater()
			.add(new ColumnUpdater("report_folder", "provider_fk", ColType.LONG).forMainDB())
			.add(new LocalDomainUpdater(true, false) {
				@Override
				public void run() throws SQLException {
					mainStmt.executeUpdate("UPDATE report_folder SET provider_fk = " + getProviderId() + " WHERE domain_fk = " + domain.domainId);
				}
			}).setMaxRelease(R75)
		);
		update(R80, "Create file replication queue table", new FileReplicationQueueUpdate());
		update(R73, "Sip Provider tables re-structurization", new SipProvidersUpdater());
		update(R73, "Add codec_profile_fk column to partition table", new ColumnUpdater("partition", "codec_profile_fk", ColType.LONG));

		update(R72, "Add flags to bill_rate", new ColumnUpdater("bill_rate", "flags", ColType.LONG, Long.valueOf(0)));
		update(R80, "Create CDR tables -- stub", EJBService.DummyUpdater.create());
		update(R72, "Add area_code.state and .city columns", new CompositeUpdater()
			.add(new ColumnUpdater("area_code", "state", ColType.STRING_250))
			.add(new ColumnUpdater("area_code", "city", ColType.STRING_250))
		);
		// An Integer 0 is given as the default for a LONG column; the column type, not the boxed
		// default's Java type, decides the column definition.
		update(R80, "Add queue timestamp column to file_replicaion_queue table", new ColumnUpdater("file_replication_queue", "queued_time", ColType.LONG, Integer.valueOf(0)));
		update(R80, "Rework connectors-disposition relation", new ConnectorDispositionTableUpdater());
		update(R80, "Adding time_added column to pd_list_XXX", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// Dialing list tables are named pd_list_<id>. Ids whose table is absent in the
				// customer DB are skipped rather than failing the domain, for example list 7 with
				// no pd_list_7 table.
				for(Long listId : domain.getListIds()) {
					String listTableName = "pd_list_" + listId;
					if(tableExists(customerStmt, listTableName)) {
						updateCustomerDBColumn(listTableName, "time_added", ColType.LONG);
					}
				}
			}
		});
		// The three statements run in order: add modified1, fill it, then drop modified and rename
		// modified1 to modified. Reordering would lose the data, because the drop has to follow
		// the copy.
		update(R73, "CRM structure update: use long type instead timestamp", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				customerStmt.executeUpdate("Alter Table partition_" + domain.partitionId + "_crm Add Column modified1 Bigint NOT NULL Default '0'");
				// UNIX_TIMESTAMP gives seconds, and multiplying by 1000 stores milliseconds. A
				// modified value one second after the epoch becomes 1000.
				customerStmt.executeUpdate("Update partition_" + domain.partitionId + "_crm Set modified1 = UNIX_TIMESTAMP(modified)*1000");
				customerStmt.executeUpdate("Alter Table partition_" + domain.partitionId + "_crm "
					+ "Drop Column modified, Change Column modified1 modified Bigint NOT NULL Default '0'");
			}

		});
		update(R73, "Campaign Lists change dialing ratios and priorities format, correct value to 1", new MainDBUpdater("pd_list_state") {
			@Override
			public void run() throws SQLException {
				// Any dialing_ratio above 10 is reset to 1; values 1 to 10 are kept. Example: 25
				// becomes 1, 10 stays 10.
				mainStmt.execute("Update pd_list_state Set dialing_ratio = 1 Where dialing_ratio > 10");
			}
		});
		update(R80, "Migrate datasources table to data_source", new DataSourcesUpdater());
		update(R80, "Rework dial profile-disposition relation", new DialProfileDispositionTableUpdater());
		update(R72, "Update connector's dispositions", EJBService.DummyUpdater.create());
		update(R73, "Add inbound_delay_ms column to sip_providers table", new ColumnUpdater("sip_providers", "inbound_delay_ms", ColType.LONG));

		update(R80, "Rework disposition-user relation", new EJBService.DispositionUserTableUpdater());
		update(R80, "Add paid_time column to reason_code table", 
			new CompositeUpdater()
				.add(new ColumnUpdater("reason_code", "paid_time", ColType.BYTE, Integer.valueOf(0)))
				.add(new MainDBUpdater("reason_code"){
					@Override
					public void run() throws SQLException {
						// Only global reason codes (domain_fk IS NULL) of type 1 are marked as
						// paid; domain-specific codes keep the default 0 set by the column updater
						// just above.
						mainStmt.executeUpdate("UPDATE reason_code SET paid_time=1 WHERE domain_fk IS NULL and type=1");
					}
				})
		);
		update(R73, "Add min_dial_interval_ms column to sip_providers_channels table", new ColumnUpdater("sip_providers_channels", "min_dial_interval_ms", ColType.INT));

		update(R80, "Obsolete: former 'put system prompts into DB'", EJBService.DummyUpdater.create());
		update(R80, "Add pdc_dnis_fk column to dnis", new ColumnUpdater("dnis", "pdc_dnis_fk", ColType.LONG));
		update(R80, "Add recording_url column to provider table", new ColumnUpdater("provider", "recording_url", ColType.STRING_250));
		{
			CompositeUpdater holdMusicUpdater = new CompositeUpdater();
			// The column is created with a foreign key named fk_pd_campaign_prompt to prompt.id,
			// and only then does the hold-music updater run, so the references it writes are
			// checked by that constraint.
			holdMusicUpdater.add(new ColumnUpdater("pd_campaign", "hold_music_prompt_fk", ColType.LONG,
				new ForeignKeyConstraint("fk_pd_campaign_prompt", "hold_music_prompt_fk", "prompt", "id"), null));
			holdMusicUpdater.add(new EJBService.CampaignHoldMusicUpdater());
			update(R80, "Change campaign->hold music references from name to id", holdMusicUpdater);
		}
		update(R80, "Add extension column to pd_campaign table", new ColumnUpdater("pd_campaign", "extension", ColType.STRING_250));
		update(R80, "Add first_name & last_name to user table", new CompositeUpdater()
			.add(new ColumnUpdater("user", "first_name", ColType.STRING_250))
			.add(new ColumnUpdater("user", "last_name", ColType.STRING_250))
		);
		update(R80, "Dummy update: Add default value (true) for 'Active User Flag'", EJBService.DummyUpdater.create());
		update(R80, "Add HA operation types for Backup Group", new Updater() {
			@Override
			public void run() throws Exception {
				// Refreshes the ha_operation_types table from the OperationType enum, so newly
				// added enum values get database rows. The same helper is called for OperandType
				// further down.
				EJBService.updateEnumMapping(OperationType.class, "ha_operation_types");
			}});
		{
			// Four nullable id columns for prompts and IVR scripts are added before
			// SafeHarborMusicUpdater runs, because the composite executes its members in the order
			// they were added.
			CompositeUpdater promptsUpdater = new CompositeUpdater();
			promptsUpdater.add(new ColumnUpdater("pd_campaign", "ans_machine_prompt_fk", ColType.LONG));
			promptsUpdater.add(new ColumnUpdater("pd_campaign", "queue_timeout_prompt_fk", ColType.LONG));
			promptsUpdater.add(new ColumnUpdater("pd_campaign", "ans_machine_ivrscript_fk", ColType.LONG));
			promptsUpdater.add(new ColumnUpdater("pd_campaign", "queue_timeout_ivrscript_fk", ColType.LONG));
			promptsUpdater.add(new EJBService.SafeHarborMusicUpdater());
			update(R73, "Add columns containing prompts and ivr scripts for outbound campaigns, check safe harbor music", promptsUpdater);
		}
		update(R72, "Update supervisor icon", new MainDBUpdater("company_property"){
				@Override
				public void run() throws SQLException {
					// Sets a single company_property value matched by the property name.
					mainStmt.execute("UPDATE company_property SET value = 'five9/supervisor.gif' WHERE name = 'jnlp.supervisor.icon'");
				}});
		update(R73, "Put system prompts into DB", new MainDBUpdater("prompt") {
				@Override
				public void run() throws SQLException {
					// The same insertSystemPromptsSql text is executed again by a later step, so
					// the statement is expected to tolerate rows that already exist.
					mainStmt.executeUpdate(EJBService.insertSystemPromptsSql);
				}
			});
		update(R80, "Create CDR tables", new EJBService.CDRTablesUpdater());

		update(R73, "Add unique index to pd_list table", new MainDBUpdater("pd_list"){
			@Override
			public void run() throws SQLException {
				// Duplicate (domain_fk, name) pairs are renamed before the unique index is
				// created. MySQL refuses to build a UNIQUE index over rows that already break it,
				// so reversing these two lines would fail on such data.
				EJBService.renameDuplicatedListNames(mainStmt);
				createIndex(mainStmt, "pd_list", "domain_fk_name_index", "UNIQUE", "`domain_fk`, `name`");
			}
		});
		update(R80, "Update IVR scheduler for campaigns to remove references by name", new EJBService.CampaignIvrScheduleFromNameToIdUpdater());
		update(R73, "Partition to Partition Group relation", new ColumnUpdater("partition", "partition_group_fk", ColType.LONG));
		update(R73, "Correct custom dispositions name", EJBService.DummyUpdater.create());
		// created is a plain timestamp column, while modified is created NULL DEFAULT NULL with ON
		// UPDATE CURRENT_TIMESTAMP, so MySQL refreshes modified whenever a row is updated.
		update(R80, "Add created and modified fields to pd_list table", new CompositeUpdater()
			.add(new ColumnUpdater("pd_list", "created", ColType.TIMESTAMP))
			.add(new ColumnUpdater("pd_list", "modified", "timestamp", "modified TIMESTAMP NULL DEFAULT NULL ON UPDATE CURRENT_TIMESTAMP"))
		);
		// The host table is filled from domain_host in steps. First domain_host gains host_fk and
		// the host roles are populated. Next, host_fk defaults to the row's own id where unset,
		// and hosts are copied with their provider. Last, the role links are copied from
		// domain_host_roles to host_host_roles.
		CompositeUpdater moreRolesUpdater = new CompositeUpdater();
		moreRolesUpdater.add(new ColumnUpdater("domain_host", "host_fk", ColType.LONG));
		moreRolesUpdater.add(new HostRolesUpdater());
		// Rows that already have a host_fk, or have no id, are left alone, so the statement can be
		// repeated without overwriting links set earlier.
		moreRolesUpdater.add(new MainDBQueryUpdater("UPDATE domain_host SET host_fk = id WHERE host_fk IS NULL AND id is NOT NULL"));
		moreRolesUpdater.add(new MainDBUpdater("host"){
				@Override
				public void run() throws SQLException {
					// The LEFT JOINs keep domain hosts that have no provider link, giving them a
					// NULL provider_fk. INSERT IGNORE skips any domain host whose id already
					// exists in host.
					mainStmt.executeUpdate(
							"INSERT IGNORE INTO host(id, name, comments, provider_fk) "
							+ "SELECT dh.id as id, dh.name as name, dh.comments as comments, p.id as provider_fk "
							+ " FROM domain_host dh LEFT JOIN provider_domain_hosts pdh on pdh.domain_host_fk = dh.id "
							+ "LEFT JOIN provider p on p.id = pdh.provider_fk"
					);
					// Explicit ids were just inserted into host, so the id generator for Host is
					// advanced from the table. Otherwise later host creations could be handed an
					// id that is already taken.
					getNextIdForTable(mainStmt, "Host", "host", false);
				}
		});
		moreRolesUpdater.add(new MainDBQueryUpdater(
				"INSERT IGNORE INTO host_host_roles "
				+ "SELECT domain_host_fk as host_fk, host_role_fk FROM domain_host_roles"
		));
		update(R80, "Adding More Host Roles", moreRolesUpdater);
		update(R72, "Add partition.doc_ref column", new ColumnUpdater("partition", "doc_ref", ColType.TEXT));
		// Copies bit 26 into bit 32: (flags>>26)&1 isolates bit 26, shifting left by 32 moves it
		// into place, and the & ~(1<<32) clears bit 32 first. Example: with bit 26 set, bit 32
		// ends set; with bit 26 clear, bit 32 ends clear whatever it was before.
		update(R73,"Update connector flags (set bit ConnectorFlags.OPEN_EXTERNAL_BROWSER=32 equal to bit ConnectorFlags.OPEN_NEW_BROWSER=26)", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			"update connector set flags=flags & ~(1 << 32) | (((flags >> 26) & 1) << 32) where domain_fk = #DOMAIN_ID"
		));

		// flags2 on user and user_def_flags2 on extents are both created with default 0, so
		// existing users start with no flags2 bits set.
		CompositeUpdater flags2Updater = new CompositeUpdater();
		flags2Updater.add(new ColumnUpdater("user", "flags2", ColType.LONG, 0));
		flags2Updater.add(new ColumnUpdater("extents", "user_def_flags2", ColType.LONG, 0));
		update(R80, "Add Flags2 column to user table", flags2Updater);


		CompositeUpdater ftpCredentialsUpdater = new CompositeUpdater();
		ftpCredentialsUpdater.add(new ColumnUpdater("pd_disposition", "ftp_hostname", ColType.STRING_250));
		ftpCredentialsUpdater.add(new ColumnUpdater("pd_disposition","ftp_username", ColType.STRING_250));
		ftpCredentialsUpdater.add(new ColumnUpdater("pd_disposition","ftp_password", ColType.STRING_250));
		update(R80, "Add ftp_hostname, ftp_username, ftp_password column to pd_disposition table", ftpCredentialsUpdater);

		CompositeUpdater dataTypeUpdater = new CompositeUpdater();
		// Existing CRM field and number info rows get the STRING data type id as their default,
		// cast to Byte to match the BYTE column.
		dataTypeUpdater.add(new ColumnUpdater("crm_field_info", "data_type", ColType.BYTE, Byte.valueOf(CRMFieldDataType.STRING.getId())));
		dataTypeUpdater.add(new ColumnUpdater("crm_number_info","data_type", ColType.BYTE, Byte.valueOf(CRMFieldDataType.STRING.getId())));
		update(R80, "Add data_type column to crm_field_info table", dataTypeUpdater);

		CompositeUpdater wrapupUpdater = new CompositeUpdater();
		wrapupUpdater.add(new ColumnUpdater("pd_campaign", "wrapup_timeout_ms", ColType.INT, 0));
		// FKColumnUpdater adds wrapup_disposition_fk together with a foreign key to
		// pd_disposition.id, after the plain timeout column in the same composite.
		wrapupUpdater.add(new FKColumnUpdater("pd_campaign", "wrapup_disposition_fk", "pd_disposition", "id"));
		update(R80, "Add call wrap-up setting to pd_campaign table", wrapupUpdater);

		update(R80, "Set full admin permissions", new MainDBUpdater("user") {
			@Override
			public void run() throws SQLException {
				// The array is cloned so that subtracting 64 below does not alter the shared
				// UserAttributes.ADMIN_POSITIVE_FLAGS used elsewhere.
				int[] bits = UserAttributes.ADMIN_POSITIVE_FLAGS.clone();
				// flags2 keeps the admin bits starting from bit 64
				for(int i=0; i<bits.length; i++) bits[i] -= 64;
				// FlagsUtil.setFlags builds the mask from the shifted positions. For example, an
				// admin flag numbered 70 becomes bit 6 of the flags2 value.
				long flags = FlagsUtil.setFlags(0, true, bits);
				// The multi-table UPDATE joins user, user_roles and role, so only users holding
				// the DomainAdmin or PartitionAdmin role get this flags2 value, and it replaces
				// their previous flags2 outright.
				String sql = "update user as u, user_roles as ur, role as r set u.flags2=" + flags + " where u.id=ur.user_fk and ur.role_fk=r.id and (r.name='DomainAdmin' or r.name='PartitionAdmin')";
				mainStmt.executeUpdate(sql);
			}
		});

		update(R74, "Dummy updater: Create stats tables", EJBService.DummyUpdater.create());

		// pd_campaign_fk is added before the index change, because the new unique index includes
		// that column.
		CompositeUpdater pdDispositionUpdater = new CompositeUpdater();
		pdDispositionUpdater.add(new FKColumnUpdater("pd_disposition", "pd_campaign_fk", "pd_campaign", "id"));
		pdDispositionUpdater.add(new MainDBUpdater("pd_disposition"){
				@Override
				public void run() throws SQLException {
					// The old partition and name index is dropped before the new unique
					// (partition_fk, pd_campaign_fk, name) index is created, so the same
					// disposition name may now repeat across campaigns within one partition.
					dropIndex(mainStmt, "pd_disposition", "partition_name_index");
					createIndex(mainStmt, "pd_disposition", "partition_campaign_name_index", "UNIQUE", "`partition_fk`, `pd_campaign_fk`, `name`");
				}
		});
		update(R80, "Add pd_disposition.pd_campaign_fk column, change index partition_fk + campaign_fk + name",
			pdDispositionUpdater
		);

		update(R80, "Update CDR tables structure - placeholder", EJBService.DummyUpdater.create());
		update(R80, "Convert Worksheets to new CDR ", EJBService.DummyUpdater.create());
		// Creates the ACD, agent and campaign stats tables in the customer DB under the names the
		// base class derives for the current domain. runForNewDomain includes newly created
		// domains.
		update(R80, "Create stats tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				StatsManagerBase.createACDStatsTable(customerStmt, getACDStatsTableName());
				StatsManagerBase.createAgentStatsTable(customerStmt, getAgentStatsTableName());
				StatsManagerBase.createCampaignStatsTable(customerStmt, getCampaignStatsTableName());
			}
		}.runForNewDomain());
		update(R80, "Update CDR tables structure - stub", EJBService.DummyUpdater.create());
		update(R80, "Add call wrapup_reasoncode to pd_campaign table", new FKColumnUpdater("pd_campaign", "wrapup_reasoncode_fk", "reason_code", "id"));

		update(R80, "Add system crm field OWNER - DUMMY", EJBService.DummyUpdater.create());

		update(R80, "Update CDR tables structure - stub", EJBService.DummyUpdater.create());
		update(R80, "Update CDR tables structure - stub", EJBService.DummyUpdater.create());

		update(R80, "Add default value (true) for 'Active User Flag' - DUMMY", EJBService.DummyUpdater.create());
		update(R80, "Add user.agent_group_fk field", new ColumnUpdater("user", "agent_group_fk", ColType.LONG));

		// ColumnForceUpdater, unlike ColumnUpdater, is used on ha_operations.timestamp_ms and
		// ha_operands.opnd_order, both LONG columns.
		update(R80, "BDC: suppress insert-after-ejb-post-create", new CompositeUpdater()
			.add(new ColumnForceUpdater("ha_operations", "timestamp_ms", ColType.LONG))
			.add(new ColumnForceUpdater("ha_operands", "opnd_order", ColType.LONG))
		);
		// skipForNewDomain excludes freshly created domains, whose audit table would not carry the
		// object_data column this step migrates.
		update(R80, "drop object[2]_data, add object3_id to partition_XXX_audit", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				String tableName = getAuditTableName();
				// The SHOW COLUMNS result acts as the guard: when object_data is absent, the table
				// is treated as already migrated and only a warning is logged.
				ResultSet updateRequired = customerStmt.executeQuery("show columns from " + tableName + " like 'object_data' ");
				if(updateRequired.next()) {
					StringBuilder sql = new StringBuilder("UPDATE ");
					// For event_type 5, object_data is copied to object2_id only when it is 1 to
					// 15 digits. Example: '12345' gives 12345, while 'abc' or a 16-digit string
					// gives 0. Rows with NULL object_data keep their object2_id.
					sql.append(tableName).append(" set object2_id=if(object_data regexp '^[0-9]{1,15}$', cast(object_data as unsigned), 0)")
							.append(" where event_type=5")
							.append(" and object_data is not null");
					customerStmt.executeUpdate(sql.toString());
					// The ALTER runs after the UPDATE above, because it drops object_data, the
					// source of the copied values.
					String alterCode = "ADD COLUMN object3_id Bigint, DROP COLUMN object_data, DROP COLUMN object2_data, DROP COLUMN domain_fk";
					alterTable(customerStmt, tableName, alterCode);
				} else {
					log.warn("Table " + tableName + " doesn't have column 'object_data'. Looks like update is not required");
				}
				// The ResultSet is closed on both branches, after the migration or after the
				// warning.
				SqlUtil.close(updateRequired);
			}

		}.skipForNewDomain());
		update(R80, "Add start_date field to user table", new ColumnForceUpdater("user", "start_date", ColType.LONG));

		update(R80, "Adding data_center.dc_group column.", EJBService.DummyUpdater.create());
		CompositeUpdater domainHostToHostReplacement = new CompositeUpdater();
		domainHostToHostReplacement.add(new ColumnUpdater("host", "provider_fk", ColType.LONG));
		domainHostToHostReplacement.add(new MainDBUpdater("host"){
				@Override
				public void run() throws SQLException {
					// provider_fk is taken from the provider link of the domain_host that points
					// at the host. Hosts that already have a provider_fk are not overwritten.
					String updateProviderFk = "update host h, domain_host dh, provider_domain_hosts pdh " +
							"set h.provider_fk = pdh.provider_fk " +
							"where pdh.domain_host_fk = dh.id and dh.host_fk = h.id and h.provider_fk is null";
					mainStmt.executeUpdate(updateProviderFk);
				}
		});
		domainHostToHostReplacement.add(new MainDBUpdater("ha_operation_hosts") {
				@Override
				public void run() throws SQLException {
					String sql = "show tables like 'ha_operation_domain_hosts'";
					boolean exists;
					// Checks for the ha_operation_domain_hosts table before reading it; when it
					// does not exist, the copy is skipped and the step succeeds.
					try (ResultSet rs = mainStmt.executeQuery("show tables like 'ha_operation_domain_hosts'")) {
						exists = rs.next();
					}
					if(exists) {
						// Maps each operation's domain_host rows to host ids through
						// domain_host.host_fk. INSERT IGNORE skips pairs already in
						// ha_operation_hosts, and the inner joins drop domain hosts with no
						// matching host.
						String copyHAOperationsPerHost =
							"INSERT IGNORE INTO ha_operation_hosts " +
								"select operation_fk, h.id as host_fk " +
								"from ha_operation_domain_hosts hodh " +
									"inner join domain_host dh on dh.id = hodh.domain_host_fk " +
									"inner join host h on h.id = dh.host_fk";
						mainStmt.executeUpdate(copyHAOperationsPerHost);
					}
				}
		});
		update(R80, "Replacing references to host, instead of domain_host.", domainHostToHostReplacement);
		// Seeds the Host id counter as MAX(host.id)+1. INSERT IGNORE keeps an existing Host row in
		// id, and when host is empty MAX is NULL, so the inserted value is NULL.
		update(R80, "Registering latest host id in table id.",
				new MainDBQueryUpdater("INSERT IGNORE INTO id SELECT 'Host' AS name, MAX(id)+1 AS id FROM host"));
		update(R80, "Update event_type table", EJBService.DummyUpdater.create());

		update(R74, "Create partition_XX_recording tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				// The third argument true is passed to the table creator for the partition's
				// recording table in the customer DB, and runForNewDomain includes new domains.
				RecordingTableImpl.createTable(domain.partitionId, customerStmt, true);
			}
		}.runForNewDomain());

		update(R73, "Add user.pwd_set_time column", new ColumnUpdater("user", "pwd_set_time", ColType.LONG, Integer.valueOf(0)));
		update(R73, "Fill user.pwd_set_time for users of migrated domain", new LocalDomainUpdater(true, false) {
			@Override
			public void run() throws SQLException {
				// Each user of this partition gets the latest pwd_set_time recorded in
				// pwd_history. COALESCE gives 0 to users with no history rows.
				StringBuilder sql = new StringBuilder();
				sql.append(" UPDATE user");
				sql.append(" SET pwd_set_time =");
				sql.append("  COALESCE(( SELECT MAX(pwd_set_time)");
				sql.append("    FROM pwd_history");
				sql.append("    WHERE pwd_history.user_fk = user.id ), 0)");
				sql.append(" WHERE user.partition_fk = " + domain.partitionId);
				mainStmt.execute(sql.toString());
			}
		});
		update(R74, "Create partition_XX_callback tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				// Creates the partition's callback table in the customer DB, with the same
				// argument pattern as the recording table above.
				CallbackTableImpl.createTable(domain.partitionId, customerStmt, true);
			}
		}.runForNewDomain());

		update(R74, "Create shared_db_params table -- stub", EJBService.DummyUpdater.create());

		update(R80, "Update user.flags", new UserFlagsUpdater(15).setUserSplittedDBversion(false));

		update(R80, "Add cdr comments.flags column -- stub (moved to CDRTablesUpdater2)", EJBService.DummyUpdater.create());
		update(R80, "Adding reference to Host for BoardCfg.", new ColumnUpdater("board_cfg", "host_fk", ColType.LONG));

		update(R80, "Adding indexes to *_ranks tables.", new MainDBUpdater(DBKind.MAIN){
			@Override
			public void run() throws SQLException {
				// All three rank tables get the same unique (domain_host_fk, host_fk) index name.
				// Index names only need to be unique within a table, so reusing the name is
				// allowed.
				createIndex(mainStmt, "domain_host_audioencoder_host_ranks", "domain_host_fk_host_fk_index", "UNIQUE", "`domain_host_fk`, `host_fk`");
				createIndex(mainStmt, "domain_host_media_host_ranks", "domain_host_fk_host_fk_index", "UNIQUE", "`domain_host_fk`, `host_fk`");
				createIndex(mainStmt, "domain_host_sum_host_ranks", "domain_host_fk_host_fk_index", "UNIQUE", "`domain_host_fk`, `host_fk`");			
			}
		});

		update(R80, "Drop data_center.dc_group column.", EJBService.DummyUpdater.create());
		update(R80, "Add user.user_profile_fk column", new ColumnUpdater("user", "user_profile_fk", ColType.LONG));

		update(R80, "Update event_type table", new AuditEventsTableUpdater());
		update(R80, "Add user_profile.description column", new ColumnUpdater("user_profile", "description", ColType.STRING_250));

		update(R80, "alter account_xxx_cdr_ivr_module -- stub (moved to CDRTablesUpdater2)", EJBService.DummyUpdater.create());
		update(R80, "create mapping table for IVR error codes int->byte -- stub(ivr codes have been updated)", EJBService.DummyUpdater.create());

		// The flag 61 update is conditioned on bits 26 and 31 via setConditionBitsOn, and
		// setUserSplittedDBversion(false) is applied, as on the other user flag steps of this
		// period.
		update(R80, "user flags: User Can Review Voice Recordings"	, new UserFlagsUpdater(61).setUserSplittedDBversion(false).setConditionBitsOn(26, 31));

		update(R74, "Set USE_ALTERNATIVE_DIALER_ALGORITHM flags to true for outbound campaigns", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			"Update pd_campaign Set flags = flags | (1 << 45 ) " +
			"Where domain_fk = #DOMAIN_ID And flags & (1 << 27 ) "
		).skipForNewDomain());

		update(R80, "Dummy updater: add new dispostion Ringback.", EJBService.DummyUpdater.create());
		update(R80, "Dummy updater: correct custom dispositions name, after add new dispostion Ringback ", EJBService.DummyUpdater.create());

		update(R80, "create table for IVR module types: (id,typename)", EJBService.DummyUpdater.create());
		update(R80, "Update CDR tables structure -- stub", EJBService.DummyUpdater.create());
		update(R80, "Remove account_xxx_cdr_segment_event.cdr_event_fk -- stub", EJBService.DummyUpdater.create());
		update(R80, "Update CDR tables structure -- stub", EJBService.DummyUpdater.create());
		update(R80, "Update id table for account_xxx_cdr_ivr_module -- stub", EJBService.DummyUpdater.create());

		update(R80, "Create and fill new phone_area_codes table", new EJBService.PhoneAreaCodesUpdater());
		update(R80, "Migrate campaign state tables to the new structure", new EJBService.CampaignStateUpdater());
		// Creates a unique index on (user_group_fk, user_fk) and then copies user_group_users into
		// user_skill_level with fresh ids. The id factory is synced from the table before and
		// after the copy.
		update(R80, "Adding uniqueness by user and user group for UserSkillLevel bean.", new CustomerDBUpdater() {
			@Override
			public void run() throws SQLException {
				idFactory.initLongIdFromTable("user_skill_level", "UserSkillLevel", 0L);
				// startId is the next UserSkillLevel id after syncing with the table, for example
				// 101 when the largest existing id is 100.
				Long startId = idFactory.getIdFor("UserSkillLevel", 0L);

				createIndex(mainStmt, "user_skill_level", "user_group_fk_user_fk_index", "UNIQUE", "`user_group_fk`, `user_fk`");
				// The MySQL session variable starts at startId-1 and is incremented once per
				// selected row, so the copied rows get startId, startId+1, and so on.
				mainStmt.execute("set @usl_id:=" + (startId - 1));
				String migrateRecords = "insert ignore into user_skill_level(id, user_group_fk, user_fk, level)"
					+ " (select"
					+ "    @usl_id:=@usl_id+1 as id,"
					+ "    user_group_fk,"
					+ "    user_fk,"
					+ "    level"
					+ " from user_group_users)"
				;
				// The unique index was created first, so INSERT IGNORE drops rows that would
				// repeat a (user_group_fk, user_fk) pair. Those rows still consume a variable
				// value, which can leave gaps in the ids.
				mainStmt.executeUpdate(migrateRecords);
				// Resyncing after the bulk insert moves the generator past the ids the SQL
				// variable handed out. Without it the next generated id could collide with a
				// copied row.
				idFactory.initLongIdFromTable("user_skill_level", "UserSkillLevel", 0L);
			}
		});

		update(R74, "Remove unused system dispositions EXPIRED, NOT_ACCEPTED",
				new MainDBUpdater("pd_disposition") {
					@Override
					public void run() throws SQLException {
						// Applies the system disposition definitions through the main DB
						// connection in a single call.
						SystemDispositionAttributesUtil.getInstance().update(mainConn);
					}
				});
		update(R80, "Add new dispostion Ringback, remove EXPIRED, NOT_ACCEPTED, replaced with DUMMY updater", EJBService.DummyUpdater.create());
		update(R80, "Correct custom dispositions name, after add new dispostion Ringback, replaced with DUMMY updater ", EJBService.DummyUpdater.create());
		update(R80, "Remove unused", new MainDBUpdater("crm_field_restriction") {

			@Override
			public void run() throws SQLException {
				// Both columns are removed from crm_field_restriction by the base-class helper, in
				// the order listed.
				removeColumn("crm_field_restriction", "partition_fk");
				removeColumn("crm_field_restriction", "type");
			}
		});

		update(R80, "Add telephony host references to maintenance groups.", new CompositeUpdater()
			.add(new ColumnUpdater("maintenance_group", "primary_telephony_fk", ColType.LONG))
			.add(new ColumnUpdater("maintenance_group", "maintenance_telephony_fk", ColType.LONG))
		);
		update(R80, "Add pd_disposition.number_trnsfrs_confrncs", new ColumnUpdater("pd_disposition", "number_trnsfrs_cnfrncs", ColType.STRING_250));
		update(R80, "Add 'data_type' and 'view_type' columns to pd_question, 'type' column becomes unused", new CompositeUpdater(
			new ColumnUpdater("pd_question", "data_type", ColType.BYTE),
			new ColumnUpdater("pd_question", "view_type", ColType.BYTE)
		));
		update(R80, "Add default value (true) for CAN_ACCESS_ALL_CONTACT_RECORDS", new ExtentsDefaultUserFlagsUpdater());
		update(R80, "Add extents.max_ccf column", new ColumnUpdater("extents", "max_ccf", ColType.INT, Integer.valueOf(0)));
		update(R80, "Create shared_db_params table", new MainDBUpdater("shared_db_params") {
			@Override
			public void run() throws SQLException {
				// CREATE TABLE IF NOT EXISTS leaves an existing table as is. The two REPLACE
				// statements then overwrite the two parameters with '1000' and '0.1' on every run,
				// so any value changed earlier is reset.
				mainStmt.execute("CREATE TABLE IF NOT EXISTS"
					+ " `shared_db_params` ("
					+ " `param_name` varchar(255) NOT NULL,"
					+ " `param_value` varchar(255),"
					+ " PRIMARY KEY (`param_name`)"
					+ ") ENGINE=InnoDB DEFAULT CHARSET=latin1");
				mainStmt.execute("REPLACE `shared_db_params` SET `param_name` = 'SUM_LOAD_THRESHOLD',"
					+ "      `param_value` = '1000'");
				mainStmt.execute("REPLACE `shared_db_params` SET `param_name` = 'SUM_LOAD_THD_SENSITIVITY',"
					+ "      `param_value` = '0.1'");
			}
		});
		update(R80, "Alter partition_xxx_dnc table -- stub", EJBService.DummyUpdater.create());
		update(R80, "Create CDR tables if not exists", new EJBService.CDRCreateTablesUpdater());

		update(R80, "Add 'report_ftp_host', 'report_ftp_username' and 'report_ftp_password' columns to domain", new CompositeUpdater(
			new ColumnUpdater("domain", "report_ftp_host", ColType.STRING_250),
			new ColumnUpdater("domain", "report_ftp_username", ColType.STRING_250),
			new ColumnUpdater("domain", "report_ftp_password", ColType.STRING_250))
		);
		// Kept in a local because apply returns this exact instance at the end.
		Updater customerDataUpdater =  new MigrateCustomerDataUpdater();
		update(R80, "Migrate customer data to customer DBs", customerDataUpdater);
		update(R80, "Create partition_xxx_voicemail tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// Unlike the other table creators here, this one takes the customer Connection
				// rather than the Statement, and gets no extra flag.
				VoicemailTableImpl.createTable(domain.partitionId, customerConn);
			}
		}.runForNewDomain());
		update(R80, "Add session_fk, module_fk, participant_fk to partition_xxx_recording", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// session_fk is NOT NULL with default 0, while participant_fk and module_fk allow
				// NULL. The two indexes are created after the columns they cover exist.
				String tblName = "partition_"+domain.partitionId+"_recording";
				updateCustomerDBColumn(tblName, "session_fk", ColType.LONG, AllowNull.NO, Long.valueOf(0));
				updateCustomerDBColumn(tblName, "participant_fk", ColType.LONG, AllowNull.YES, null);
				updateCustomerDBColumn(tblName, "module_fk", ColType.LONG, AllowNull.YES, null);
				createIndex(customerStmt, tblName, "call_session_index", null, "call_session_id");
				createIndex(customerStmt, tblName, "session_index", null, "session_fk");
			}
		});
		update(R80, "Add created_time column to partition_xxx_crm", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// created_time is NOT NULL default 0, so existing CRM rows read as created at 0
				// until set. The modified column gets its own index next to the new one.
				String tblName = "partition_"+domain.partitionId+"_crm";
				updateCustomerDBColumn(tblName, "created_time", ColType.LONG, AllowNull.NO, Long.valueOf(0));
				createIndex(customerStmt, tblName, "created_time_index", null, "created_time");
				createIndex(customerStmt, tblName, "modified_index", null, "modified");
			}
		}.runForNewDomain());
		update(R80, "Modify TTS XML column to MEDIUMTEXT type", new ColumnUpdater("tts_prompt", "tts_xml", ColType.MEDIUMTEXT));
		update(R80, "Drop constraints in MainDB referred to customer tables", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// Membership in DBSplitter's table set classifies each table as belonging to one
				// side of the main/customer split.
				Set<String> tables = DBSplitter.getListOfTables();
				Set<String> allTables = new HashSet<>();
				// SHOW FULL TABLES with Table_type='BASE TABLE' leaves out views, which have no
				// CREATE TABLE constraints to scan.
				try(ResultSet rs = mainStmt.executeQuery("SHOW FULL TABLES WHERE Table_type='BASE TABLE'")) {
					while(rs.next()) allTables.add(rs.getString(1));
				}
				for(String table : allTables) {
					String[] lines;
					// The constraint lines are parsed from the second column of SHOW CREATE TABLE,
					// one line per array element.
					try(ResultSet rs2 = mainStmt.executeQuery("SHOW CREATE TABLE `" + table + "`")) {
						rs2.next();
						lines = rs2.getString(2).split("\n");
					}
					for(String line : lines) {
						// The pattern's four groups are used as constraint name, local column,
						// referenced table and referenced column. Lines that do not match are
						// ignored.
						Matcher m = DBSplitter.constraintPattern.matcher(line);
						if(m.find()) {
							String name = m.group(1);
							String field = m.group(2);
							String refTable = m.group(3);
							String refField = m.group(4);
							boolean b1 = tables.contains(table);
							boolean b2 = tables.contains(refTable);
							// drop only constraints crossing the main/customer DB boundary
							if((b1 && !b2) || (!b1 && b2)) {
								// The log line records the catalog of the main connection, so the
								// dropped constraint can be traced to the exact database.
								log.info(" -> " + mainConn.getCatalog() + "." + table + ": dropping constraint '" + name + "' " + field + "->" + refTable + "." + refField + "...");
								mainStmt.executeUpdate("ALTER TABLE `" + table + "` DROP FOREIGN KEY `" + name + "`");
							}
						}
					}
				}
			}
		});

		update(R80, "extend 'disposition_ccf' table with fk to 'ccf' - REMOVED", EJBService.DummyUpdater.create());
		update(R80, "extend 'field_view' table with 'order' field", new ColumnUpdater("field_view", "fieldOrder", ColType.INT, 0));

		update(R80, "EmptyUpdater: extend 'user_profile' table with new fields", EJBService.DummyUpdater.create());
		update(R80, "update serialized crm criterias to the new structure (dummy updater)", EJBService.DummyUpdater.create());
		update(R80, "Update CDR tables structure -- stub", EJBService.DummyUpdater.create());

		update(R80, "Remove modified_time_index on partition_xxx_crm", EJBService.DummyUpdater.create());
		// crm_criteria_xml starts as NULL, while the two boolean permissions default to 1, so
		// existing profiles keep being able to see other sessions and look up CRM.
		update(R80, "extend 'user_profile' table with new fields", new CompositeUpdater()
			.add(new ColumnUpdater("user_profile", "crm_criteria_xml", ColType.MEDIUMTEXT, Updater.NULL))
			.add(new ColumnUpdater("user_profile", "can_see_other_sessions", ColType.BOOLEAN, Integer.valueOf(1)))
			.add(new ColumnUpdater("user_profile", "can_lookup_crm", ColType.BOOLEAN, Integer.valueOf(1)))
		);
		update(R80, "Alter partition_xxx_dnc table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// add_method defaults to 0 and user_fk allows NULL. Indexes on modified,
				// add_method and user_fk follow once the columns exist.
				String tblName = "partition_"+domain.partitionId +"_dnc";
				updateCustomerDBColumn(tblName, "add_method", ColType.BYTE, AllowNull.NO, Integer.valueOf(0));
				updateCustomerDBColumn(tblName, "user_fk", ColType.LONG, AllowNull.YES, null);
				createIndex(customerStmt, tblName, "modified_index", null, "modified");
				createIndex(customerStmt, tblName, "add_method_index", null, "add_method");
				createIndex(customerStmt, tblName, "user_index", null, "user_fk");
			}
		});
		update(R80, "ensure there is no more than one domain host per host -- stub", EJBService.DummyUpdater.create());
		update(R80, "ensure host name is unique", new MainDBUpdater("host") {
			@Override
			public void run() throws SQLException {
				// The column is made NOT NULL before the unique key is added. Adding the unique
				// key fails if two hosts already share a name, and the step then stops with that
				// SQL error.
				mainStmt.execute("alter table host modify name varchar(250) not null");
				mainStmt.execute("alter table host add unique(name)");
			}
		});
		update(R80, "ensure host references provider and it is not null -- stub", EJBService.DummyUpdater.create());
		update(R80, "ensure provider name is unique", new MainDBUpdater("provider") {
			@Override
			public void run() throws SQLException {
				// Same two-step pattern as for host. A later step makes provider.name nullable
				// again, and the unique key added here stays.
				mainStmt.execute("alter table provider modify name varchar(250) not null");
				mainStmt.execute("alter table provider add unique(name)");
			}
		});
		update(R80, "ensure provider references data center and it is not null -- stub", EJBService.DummyUpdater.create());
		update(R80, "ensure data_center name is unique", new MainDBUpdater("data_center") {
			@Override
			public void run() throws SQLException {
				// Same pattern for data_center names: NOT NULL first, then the unique key.
				mainStmt.execute("alter table data_center modify name varchar(250) not null");
				mainStmt.execute("alter table data_center add unique(name)");
			}
		});

		update(R80, "Create CDR tables - for QOS", new EJBService.CDRTablesUpdater());

		update(R80, "Remove HA operation cause FK constraint", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// A missing constraint throws SQLException; the exception is logged at info level
				// and the step still counts as completed.
				try {
					mainStmt.executeUpdate("ALTER TABLE `ha_operations` DROP FOREIGN KEY `fk_ha_operations_cause`");
				}
				catch(SQLException e) {
					log.info(name+": Ignoring SQL exception " + e.getMessage());
				}
			}
		});
		update(R80, "New HA operation operand type SWITCHOVER_TIMEOUT", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				EJBService.updateEnumMapping(OperandType.class, "ha_operand_types");
			}
		});
		update(R80, "Create System CAV items - removed", EJBService.DummyUpdater.create());

		update(R80, "Create user_profile_roles table in MainDB (if not exist)", new EJBService.UserProfileRolesTableUpdater());
		update(R80, "Remove NOT NULL restrictions on foreign keys in provider, host and domain host -- stub", EJBService.DummyUpdater.create());
		update(R80, "Change last call id column type in campaign state table", new EJBService.CampaignLastCallIdUpdater());

		update(R80, "Add max asap time field to the dial profile", new ColumnUpdater("dial_profile", "max_asap_time", ColType.LONG, Long.valueOf(3600000L)));

		update(R80, "updateCampaignAnalyzeLevel", new CustomerDBQueryUpdater(
				"UPDATE pd_campaign SET analyze_level = 50 where analyze_level between 2 and 50"
		));

		update(R80, "Update file replication queue table", new CompositeUpdater()
				.add(new ColumnUpdater("file_replication_queue", "status", ColType.BYTE, Integer.valueOf(0)))
				.add(new IndexUpdater("file_replication_queue", "priority_index", null, "`priority`"))
			 );
		
		update(R80, "extend 'dial_profile' table with 'field_view_mode' field", new ColumnUpdater("dial_profile", "field_view_mode", ColType.INT, Integer.valueOf(0)));

		update(R80, "create table for IVR module types: (id,typename) -- stub", new EJBService.DummyUpdater());
		update(R80, "Update CDR tables structure -- stub", EJBService.DummyUpdater.create());
		update(R80, "Update NAS replication beans", new MainDBUpdater() {
					@Override
					public void run() throws Exception {
						// Both NAS columns become bigint before the foreign keys to nas(id) are
						// added, since the key needs matching column types. The old session table
						// is dropped last.
						mainStmt.executeUpdate("alter table nas_file_replication modify primary_nas_fk bigint");
						mainStmt.executeUpdate("alter table nas_file_replication modify backup_nas_fk bigint");
						mainStmt.executeUpdate("alter table nas_file_replication add foreign key (primary_nas_fk) references nas(id)");
						mainStmt.executeUpdate("alter table nas_file_replication add foreign key (backup_nas_fk) references nas(id)");
						mainStmt.executeUpdate("drop table if exists file_replication_session");
					}
				}
		);
		update(R80, "Correct partition_xxx_recording_voicemail table -- STUB", EJBService.DummyUpdater.create());
		update(R80, "extend 'user_profile' table with 'use_field_views", new ColumnUpdater("user_profile", "use_field_views", ColType.BOOLEAN, Integer.valueOf(0)));
		update(R74, "Add provider.ws_url column", new ColumnUpdater("provider", "ws_url", ColType.STRING_250));
		update(R80, "Add retention_period field to domain table", new ColumnUpdater("domain", "retention_period", ColType.SHORT));
		update(R80, "Update CDR tables structure -- stub", EJBService.DummyUpdater.create());

		// Existing folders get the R73 release's dbValue as their folder_release, cast to Byte for
		// the BYTE column.
		update(R80, "Add release information to report_folder table", new ColumnUpdater("report_folder", "folder_release", ColType.BYTE, Byte.valueOf(R73.dbValue)).forMainDB());

		// Three of the four columns live in extents, provider and tts_server respectively, each
		// defaulting to 0.
		update(R80, "add Recognizer licenses support", new CompositeUpdater()
			.add(new ColumnUpdater("extents", "nmb_free_recg_licenses", ColType.INT, new Integer(0)))
			.add(new ColumnUpdater("extents", "nmb_paid_recg_licenses", ColType.INT, new Integer(0)))
			.add(new ColumnUpdater("provider", "max_recg_licenses", ColType.INT, new Integer(0)))
			.add(new ColumnUpdater("tts_server", "max_recg_capacity", ColType.INT, new Integer(0)))
		);
		update(R80, "Rename max_capacity to max_tts_capacity", EJBService.DummyUpdater.create());
		update(R80, "Add new SUM error codes", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// ON DUPLICATE KEY UPDATE makes the insert an upsert: ids 17 and 18 get these
				// texts whether or not the rows existed.
				mainStmt.executeUpdate("insert into upload_errors (id, error_text) values "
					+ "(17, 'Disposition name is unknown'), "
					+ "(18, 'Of system dispositions, only No Disposition and DNC are allowed') "
					+ "on duplicate key update error_text = values(error_text)"
				);
			}
		});
		update(R80, "Add columns to pd_campaign to support distribution algorithm selection", new CompositeUpdater()
			.add(new ColumnUpdater("pd_campaign", "distr_algorithm", ColType.BYTE, Byte.valueOf((byte)0)))
			.add(new ColumnUpdater("pd_campaign", "time_frame", ColType.LONG, Long.valueOf(0)))
		);
		update(R80, "Add app_schedule.heartbeat field", new ColumnUpdater("app_schedule", "heartbeat", ColType.LONG));
		update(R74, "Create domain_limits table", new MainDBUpdater("domain_limits"){
			@Override
			public void run() throws Exception {
				// The domain_limits key is (domain_fk, timeout), so one domain can have several
				// limit rows, each for a different timeout value.
				mainStmt.execute("CREATE TABLE IF NOT EXISTS  `domain_limits` (`domain_fk` bigint(20) unsigned NOT NULL, "+  
					"`timeout` bigint(20) NOT NULL default '0',  "+ 
					"`modify` int(10) unsigned NOT NULL default '0',  "+  
					"`query` int(10) unsigned NOT NULL default '0',  "+ 
					"`upload` int(10) unsigned NOT NULL default '0',  "+ 
					"`upload_single` int(10) unsigned NOT NULL default '0',  "+ 
					 "PRIMARY KEY  (`domain_fk`,`timeout`)  "+ 
					") ENGINE=InnoDB DEFAULT CHARSET=latin1;"
				);					
			}
		});
		update(R80, "Insert system CAVs to cav and cav_group DB tables - DUMMY", EJBService.DummyUpdater.create());
		// The second foreign key passes an explicit constraint name, so the two keys from domain
		// to ftp.id do not end up with clashing names.
		update(R80, "Adding ftp_master_fk and ftp_backup_fk to domain table", new CompositeUpdater(
			new FKColumnUpdater("domain","ftp_master_fk", "ftp","id"),
			new FKColumnUpdater("domain","ftp_backup_fk", "ftp","id", "fk_domain_backup_ftp")
		));
		update(R80, "DUMMY: Replace legacy substitutions in campaign scripts/worksheets/connectors", EJBService.DummyUpdater.create());
		update(R80, "Adding Replicator role -- stub (moved to HostRolesUpdater)", EJBService.DummyUpdater.create());
		update(R80, "Fix provider, host and domain_host table constraints -- stub", EJBService.DummyUpdater.create());
		update(R80, "Populate host_roles table", new HostRolesUpdater());
		update(R80, "Add columns to crm_field_info to support new Id generation shema", new EJBService.CreateCrmFieldIds());
		update(R80, "Update crm structure, remove OWNER field, change type for NUMBERX fields ", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				// The customer Connection and Statement are both handed over, with the partition
				// id selecting which partition's CRM table is changed.
				CRMTableImpl.updateCRMStrucrure(domain.partitionId, customerConn, customerStmt);
			}
		});
		update(R80, "Update references to crm field ids", new EJBService.MigrateReferencesToCrmFieldIdsFromEmails());
		update(R80, "Update serialized crm criterias to the new structure (dummy updater)", EJBService.DummyUpdater.create());
		update(R80, "Adding Ftp network storage info to NAS.", new CompositeUpdater()
			.add(new ColumnUpdater("nas", "ftp_dnsname", "varchar", "ftp_dnsname varchar(128) binary"))	   
			.add(new ColumnUpdater("nas", "ftp_username", "varchar", "ftp_username varchar(128) binary"))	   
			.add(new ColumnUpdater("nas", "ftp_password", "varchar", "ftp_password varchar(128) binary"))	   
		);
		update(R80, "Remove unused field `sum_host_fk' from `provider' table", new RemoveColumnUpdater("provider", "sum_host_fk"));
		update(R80, "Set systemResult to id for custom dispostion", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception {
				// Within this partition, custom dispositions whose system_result is 1 get their
				// own id as system_result. Example: disposition 345 with system_result 1 ends with
				// system_result 345.
				String sql = "Update pd_disposition Set system_result = id Where partition_fk = "+ domain.partitionId +" And system_result = 1";
				customerStmt.executeUpdate(sql);
			}
		});
		update(R80,"Add columns to partition_xxx_campaign_stats to support IVR error/success option", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// Both new counters default to 0 in the campaign stats table named for the current
				// domain.
				updateCustomerDBColumn(getCampaignStatsTableName(), "calls_finished_in_ivr_success", ColType.INT, Integer.valueOf(0));
				updateCustomerDBColumn(getCampaignStatsTableName(), "calls_finished_in_ivr_error", ColType.INT, Integer.valueOf(0));
			}
		});

		update(R80, "Update worksheet questions to support typification", new WorksheetQuestionTypeUpdater());
		update(R80, "Add 'description' column to agent_group", new ColumnUpdater("agent_group", "description", ColType.STRING_250));
		update(R80, "Fix ID generation for CRMFieldRestriction", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception{
				// maxId is the largest id already in crm_field_restriction; the loop below draws
				// ids until the generator catches up with it.
				long maxId = IdFactory.getMaxIdFromTable(customerStmt, "crm_field_restriction", "id", true);
				int counter = 0;
				// Each call consumes one CRMFieldRestriction id until the returned value reaches
				// maxId. Example: with maxId 500 and a generator at 10, about 490 calls are made.
				// The counter caps the loop at 32768 iterations and then logs an error, after
				// which the step still completes.
				while (getNextIdForTable(customerStmt, "CRMFieldRestriction", "crm_field_restriction", true) < maxId) {
					if (++counter > 32768) {
						log.error("Cannot fix ID for CRMFieldResctriction. Max iteration count has been reached.");
						break;
					}
				}
			}
		});
		update(R80, "Add missing CDR events", new EJBService.CDRTablesUpdater());
		update(R80, "user flags: turn 'User Can View Data for All Agent Groups' for existing users", new UserFlagsUpdater(60).setUserSplittedDBversion(false));

		// SqlProcUpdater recreates each named stored routine from SqlProcFactory, and the first
		// argument is true for all four of these routines.
		update(R80, "Update getWebServersByUserName()", new SqlProcUpdater(true, SqlProcFactory.getWebServersByUserName));
		update(R80, "Update getDomainHostByDomainId()", new SqlProcUpdater(true, SqlProcFactory.getDomainHostByDomainId));
		update(R80, "Update getDomainHostByDomainName()", new SqlProcUpdater(true, SqlProcFactory.getDomainHostByDomainName));
		update(R80, "Update getProviderByUserName()", new SqlProcUpdater(true, SqlProcFactory.getProviderByUserName));
		update(R80, "Create missing CDR tables", new EJBService.CDRCreateTablesUpdater());
		update(R80, "Create partition_XXX_crm_campaign_list_state table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {				
				// This table creator receives the domain's dbInfo rather than an open statement or
				// connection.
				CampaignListStateManagerImpl.createTable(domain.partitionId, domain.dbInfo);
			}
		}.runForNewDomain());
		update(R80, "Create new role - ReportScheduler.", new HostRolesUpdater());
		update(R80, "Migrate FTP hosts", new FtpHostsUpdater());
		update(R80, "Correct indexes on partition_xxx_recording_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// voicemail_index is a plain index, while the composite (recording_fk,
				// voicemail_fk) index is unique, so a recording can be linked to a voicemail only
				// once.
				String tblName = "partition_"+domain.partitionId +"_recording_voicemail";
				createIndex(customerStmt, tblName, "voicemail_index", null, "`voicemail_fk`");
				createIndex(customerStmt, tblName, "recording_voicemail_index", "unique", "`recording_fk`,`voicemail_fk`");
			}
		});

		update(R80, "Add missing index to partition_xxx_callback tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tblName = CallbackTableImpl.getTableName(domain.partitionId);
				createIndex(customerStmt, tblName, "crm_index", null, "crm_fk");
			}
		});

		// Rows are copied from nas_domain_host to nas_host by mapping each domain host to its
		// host_fk. Domain hosts without a host_fk are left out, and INSERT IGNORE skips pairs
		// already present.
		update(R80, "Perform nas_domain_host->nas_host migration", new MainDBQueryUpdater(
			"insert ignore into nas_host (nas_fk, host_fk) select ndh.nas_fk as nas_fk, dh.host_fk as host_fk"
			+ " from nas_domain_host ndh inner join domain_host dh on dh.id = ndh.domain_host_fk"
			+ " where dh.host_fk is not null"
		));

		// board_cfg.host_fk is filled from the linked domain_host, only where it is still NULL.
		update(R80, "Update board_cfg.host_fk", new MainDBQueryUpdater(
			"update board_cfg bc, domain_host dh set bc.host_fk = dh.host_fk where bc.domain_host_fk = dh.id and bc.host_fk is null"
		));
		
		update(R80, "Migrate *_host_ranks tables", new EJBService.RanksTablesUpdater());
		
		update(R80, "Add campaign_fk field to partition_xxx_voicemail", new LocalDomainUpdater() {
			@Override
			public void run() throws Exception {
				String tableName = "partition_"+ domain.partitionId + "_voicemail";
				// campaign_fk is added with the short ColumnType-only signature, without a
				// nullability or default argument.
				updateCustomerDBColumn(tableName, "campaign_fk", ColType.LONG);				
			}
		});

		update(R80, "Update last_disposition column for pd_campaign_XXX_number_state tables", new EJBService.CampaignNumberStateTableUpdater());
		update(R80, "Update CDR tables structure", new CDRTablesUpdater2());
		update(R80, "Fill bill_rate_type table -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Create bill_rate.bill_rate_type_fk column -- STUB", EJBService.DummyUpdater.create());
		
		// Ensures a user_group row with id 0. If one exists, only its name is overwritten and the
		// description stays.
		update(R80, "Update user_group - add default skill", new CustomerDBQueryUpdater(
			"insert into user_group(id,name,description) values (0,'Default skill', 'Default skill') "
			+ "ON DUPLICATE KEY UPDATE name=VALUES(name)"
		));
		// DCConstraintsUpdater runs first, then the foreign keys are added down the chain provider
		// to data_center, host to provider, and domain_host to host.
		update(R80, "Fix provider, host and domain_host table constraints", new CompositeUpdater()
			.add(new EJBService.DCConstraintsUpdater())
			.add(new FKColumnUpdater("provider", "data_center"))
			.add(new FKColumnUpdater("host", "provider"))
			.add(new FKColumnUpdater("domain_host", "host")));
		
		update(R74, "Add dial_plan_fk column to dnis table", new FKColumnUpdater("dnis", "dial_plan"));
		update(R74, "Add is_dnis_dial_plan column to dial_plan table", new ColumnUpdater("dial_plan", "is_dnis_dial_plan", ColType.BYTE, Integer.valueOf(0)));
		// NULL flags are set to 0 before the column is forced to NOT NULL default 0. Changing a
		// column to NOT NULL over NULL rows would otherwise fail or silently convert them.
		update(R74, "Ensure column bill_rate.flags is not null default 0", new CompositeUpdater()
			.add(new MainDBQueryUpdater("update bill_rate set flags=0 where flags is null"))
			.add(new ColumnForceUpdater("bill_rate", "flags", ColType.LONG, Long.valueOf(0)))
		);
		// Each rank table gets two foreign keys, to domain_host and to host, following the unique
		// indexes added on the same pairs earlier.
		update(R80, "Adding foreign keys to *_ranks tables.", new CompositeUpdater()
			.add(new FKColumnUpdater("domain_host_sum_host_ranks", "domain_host"))
			.add(new FKColumnUpdater("domain_host_sum_host_ranks", "host"))
			.add(new FKColumnUpdater("domain_host_media_host_ranks", "domain_host"))
			.add(new FKColumnUpdater("domain_host_media_host_ranks", "host"))
			.add(new FKColumnUpdater("domain_host_audioencoder_host_ranks", "domain_host"))
			.add(new FKColumnUpdater("domain_host_audioencoder_host_ranks", "host"))
		);
		update(R80, "Replace legacy substitutions in campaign scripts/worksheets/connectors", new CompositeUpdater()
			.add(new EJBService.ReplaceLegacySubstitutionsInCampaignScriptsUpdater()) 
			.add(new EJBService.ReplaceLegacySubstitutionsInCampaignWorksheetsUpdater()) 
			.add(new EJBService.ReplaceLegacySubstitutionsInConnectorsUpdater()) 
		);

		update(R80, "Add software_version column to provider table", new ColumnUpdater("provider", "software_version", ColType.STRING_128));
		update(R80, "extend 'codec_profile' table with 'rfc2833_ptype", new ColumnUpdater("codec_profile", "rfc2833_ptype", ColType.INT, Integer.valueOf(101)));
		update(R80, "Create partition_xxx_file_request tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
					FileRequestTableImpl.createTable(domain.partitionId, customerConn, true);
				}
		}.runForNewDomain());
		// Members are marked setIgnoreErrors(true) so that dropping a key, index or table that is
		// not there does not stop the composite. The foreign key is attempted under both
		// fk_disposition_ccf_ccf and fk_disposition_ccf_CCF, which differ only in case. Most
		// members also carry skipForNewDomain.
		update(R80, "Replacing CAV with CCF", new CompositeUpdater()
			.add(new CustomerDBQueryUpdater("truncate table disposition_ccf").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop foreign key fk_disposition_ccf_CAV").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop foreign key fk_disposition_ccf_ccf").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop foreign key fk_disposition_ccf_CCF").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop index fk_disposition_ccf_CCF").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop index uk_ccf_fk").setIgnoreErrors(true).skipForNewDomain())
			.add(new RemoveColumnUpdater("disposition_ccf",	"cav_fk"))
			.add(new RemoveColumnUpdater("disposition_ccf",	"ccf_fk").skipForNewDomain())
			.add(new CustomerDBQueryUpdater("drop table ccf").setIgnoreErrors(true).skipForNewDomain())
			.add(new CustomerDBQueryUpdater("drop table ccf_restrictions").setIgnoreErrors(true).skipForNewDomain())
			.add(new ColumnUpdater("cav", "is_ccf", ColType.BOOLEAN, Integer.valueOf(0)).skipForNewDomain())
			.add(new FKColumnUpdater("disposition_ccf", "src_cav_fk", "cav", "id", "fk_disposition_ccf_src_cav").skipForNewDomain())
			.add(new CustomerDBQueryUpdater("alter table disposition_ccf drop foreign key fk_disposition_ccf_dst_cav").setIgnoreErrors(true).skipForNewDomain())
			.add(new FKColumnUpdater("disposition_ccf", "dst_cav_fk", "cav", "id", AllowNull.NO, "fk_disposition_ccf_dst_cav").skipForNewDomain().skipForNewDomain())
		);
		// Each UPDATE nulls a reference column when the campaign flags or mode show the referenced
		// feature unused. Example: ans_machine_prompt_fk is cleared when bit 40 or bit 16 is off,
		// or when analyze_level is 1. The customer DB constraint step is registered later than
		// this one.
		update(R80, "Preparing pd_campaign and connector tables to foreign keys introduction", new CompositeUpdater()
			.add(new CustomerDBQueryUpdater("update pd_campaign set profile_fk=null where mode<>1"))
			.add(new CustomerDBQueryUpdater("update pd_campaign set wrapup_reasoncode_fk=null where wrapup_disposition_fk is null or flags & (1<<49) = 0"))
			.add(new CustomerDBQueryUpdater("update pd_campaign set ans_machine_prompt_fk=null where flags & (1<<40) = 0 or flags & (1<<16) = 0 or analyze_level=1"))
			.add(new CustomerDBQueryUpdater("update pd_campaign set ans_machine_ivrscript_fk=null where flags & (1<<41) = 0 or flags & (1<<16) = 0 or analyze_level=1"))
			.add(new CustomerDBQueryUpdater("update pd_campaign set queue_timeout_prompt_fk=null where flags & (1<<42) = 0"))
			.add(new CustomerDBQueryUpdater("update pd_campaign set queue_timeout_ivrscript_fk=null where flags & (1<<43) = 0"))
			.add(new CustomerDBQueryUpdater("delete from connector_disposition where connector_fk in (select id from connector where flags & (1<<24) = 0)"))
		);
		// Campaigns that point at a dial profile that no longer exists are switched to mode 0.
		// Under SQL NOT IN rules a NULL profile_fk never matches, so those campaigns keep their
		// mode.
		update(R80, "Set campaign mode to BASIC if dial profile doesn't exist", new CustomerDBQueryUpdater("update pd_campaign set mode=0 where profile_fk not in (select id from dial_profile)"));
		update(R80, "Create constraints in customer databases -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Create constraints in customer databases for new domains -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Populate partition_xxx_voicemail table", new EJBService.VoicemailDataConverter());
		update(R80, "Fix partition_xxx_recording tables", new EJBService.RecordingsColIdxUpdater());
		
		update(R80, "Create enableUpdate() stored procedure", new SqlProcUpdater(true, SqlProcFactory.enableUpdate));
		update(R80, "Update serialized crm criterias to the new structure", new CrmCriteriaUpdater());
		update(R80, "Create new role - TZ Corrector.", new HostRolesUpdater());

		update(R80, "Remove disposition_ccf.crm_field_info_fk field", new RemoveColumnUpdater("disposition_ccf", "crm_field_info_fk"));
		update(R80, "Remove foreign key on field_view.crm_field_info_fk", new CustomerDBUpdater() {
			@Override
			public void run() throws Exception {
				// Although this is a CustomerDBUpdater, the base class's mainStmt is what is
				// passed to removeForeignKey here.
				removeForeignKey(mainStmt, "field_view", "crm_field_info_fk");
			}
		});
		update(R80, "Create constraints in customer databases", new CustomerDbConstraintsUpdater());
		update(R80, "Drop constraints on obsolete tables", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// Constraints are dropped one column at a time, both on each of the two link
				// tables.
				removeForeignKey(mainStmt, "nas_domain_host", "nas_fk");
				removeForeignKey(mainStmt, "nas_domain_host", "domain_host_fk");
				removeForeignKey(mainStmt, "nas_pruner_host", "pruner_host_fk");
				removeForeignKey(mainStmt, "nas_pruner_host", "nas_fk");
			}
		});
		update(R80, "Remove not-null constraint in ranks tables.", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// Both rank columns become nullable with no default.
				updateDBColumn("domain_host_sum_host_ranks", "domain_host_fk", ColType.LONG, AllowNull.YES, null);
				updateDBColumn("domain_host_sum_host_ranks", "host_fk", ColType.LONG, AllowNull.YES, null);
			}
		});
		update(R80, "Make bill_rate_type.name not nullable", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// The column is forced to a NOT NULL 250-character string. buildColumnDefinition
				// supplies the full DDL text from the same type, nullability and default
				// arguments.
				enforceColumnCorrectness(mainStmt, "bill_rate_type", "name", ColType.STRING_250.getMysqlType(), AllowNull.NO, null, true, buildColumnDefinition("name", ColType.STRING_250, AllowNull.NO, null));
			}
		});
		update(R80, "Insert system CAVs and CRMs to cav and cav_group DB tables - DUMMY", EJBService.DummyUpdater.create());
		update(R80, "Rename CRM to Contacts in SUM error messages - stub", EJBService.DummyUpdater.create());
		// The FK column dnis.number_category_fk is added before NumberCategoryUpdater runs in the
		// same composite.
		update(R80, "Add column dnis.number_category_fk", new CompositeUpdater(
			new FKColumnUpdater("dnis", "number_category"),
			new EJBService.NumberCategoryUpdater()
		));
		

		update(R74,"Add report column to domain_limits DUMMY", EJBService.DummyUpdater.create());
		update(R74,"Add did_ani column to domain DUMMY", EJBService.DummyUpdater.create());
		update(R80,"Add file_length to partition_xxx_file_request DUMMY", EJBService.DummyUpdater.create());


		update(R80, "Fill column dnis.number_category_fk DUMMY", EJBService.DummyUpdater.create());
		
		update(R80, "Add report column to domain_limits", new ColumnUpdater("domain_limits", "report", ColType.INT, Integer.valueOf(0)));
		update(R80, "Add did_ani column to domain", new ColumnUpdater("domain", "did_ani", ColType.STRING_250));
		update(R80, "Add file_length to partition_xxx_file_request", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tblName = FileRequestTableImpl.getTableName(domain.partitionId);
				updateCustomerDBColumn(tblName, "file_length", ColType.LONG, AllowNull.NO, Long.valueOf(0));
			}
		});
		update(R80, "Fill column dnis.number_category_fk", new EJBService.DNISNumberCategoryUpdater());
		

		update(R80, "Add new dispostions Ringback, Voicemail Returned, remove EXPIRED, NOT_ACCEPTED", EJBService.DummyUpdater.create());
		update(R80, "Correct custom dispositions name, after add new dispostions Ringback, , Voicemail Returned ", EJBService.DummyUpdater.create());
		update(R80, "Add apply_to_all_disp column to cav", new ColumnUpdater("cav", "apply_to_all_disp", ColType.BYTE, Byte.valueOf((byte)0)));
		update(R80, "Update getDomainHostByDomainIdFunc()", new SqlProcUpdater(true, SqlProcFactory.getDomainHostByDomainIdFunc));
		update(R80, "Update getTelephonyHostByDomainId()", new SqlProcUpdater(true, SqlProcFactory.getTelephonyHostByDomainId));
		update(R80, "Update getTelephonyHostByDomainIdFunc()", new SqlProcUpdater(true, SqlProcFactory.getTelephonyHostByDomainIdFunc));
		update(R80, "Add missing CDR events -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Create partition local copies of ALL system dispositions", EJBService.DummyUpdater.create());
		// The column default is changed first, so new rows get 3600000. Existing rows that hold 0
		// are then raised to 3600000 (60 x 60 x 1000); other existing values are kept.
		update(R80, "Set default value for max_asap_time column of dial_profile table to 3600000", new CompositeUpdater()
			.add(new ColumnDefaultValueUpdater("dial_profile", "max_asap_time", "3600000"))
			.add(new CustomerDBQueryUpdater("update dial_profile set max_asap_time = 3600000 where max_asap_time = 0 "))
		);
		// Moves one flag from flags into flags2: 1<<(86-64) sets bit 22 of flags2 and ~(1<<14)
		// clears bit 14 of flags. Only users of this partition who had bit 14 set are touched.
		update(R80, "Change ADMIN_FLAG_CAN_ACCESS_IP_RANGE from 14 to 86", new LocalDomainQueryUpdater(DBKind.MAIN,
			"update user set flags2=flags2 | (1<<(86-64)), flags = flags & ~(1<<14) where partition_fk=#PARTITION_ID and (flags&(1<<14))!=0"
		));
		update(R80, "Add file replication type", new ColumnUpdater("nas_file_replication", "bdc", ColType.BOOLEAN, Integer.valueOf(1)));
		update(R80, "Add type column to replication queue table", new ColumnUpdater("file_replication_queue", "file_type", ColType.BYTE, Integer.valueOf(0)));
		update(R80, "Add deleted field to partition_xxx_recording", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_" + domain.partitionId + "_recording";
				// The column is added only when the partition's recording table exists, so domains
				// without one pass quietly.
				if(tableExists(customerStmt, tableName)) updateCustomerDBColumn(tableName, "deleted", ColType.BOOLEAN, AllowNull.NO, Integer.valueOf(0));
			}
		});
		update(R80, "Add deleted field to partition_xxx_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_" + domain.partitionId + "_voicemail";
				// Unlike the recording step above, this adds deleted without checking that the
				// voicemail table exists.
				updateCustomerDBColumn(tableName, "deleted", ColType.BOOLEAN, AllowNull.NO, Integer.valueOf(0));
			}
		});
		update(R80, "Remove postponed field from partition_xxx_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_" + domain.partitionId + "_voicemail";
				removeColumn(customerStmt, tableName, "postponed");
			}
		});
		update(R80, "Fix partition_xxx_recording indices -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Fix partition_xxx_voicemail indices -- STUB", EJBService.DummyUpdater.create());
		update(R80, "Add trash_retention_period field to domain table", new ColumnUpdater("domain", "trash_retention_period", ColType.SHORT));
		// MainDBQueryUpdater takes several statements here, one upsert per error id (8001 to 8003
		// and 8014 to 8016). Each overwrites the text when the id exists.
		update(R80, "Rename CRM to Contacts in SUM error messages", new MainDBQueryUpdater(
				"insert into upload_errors (id, error_text) values "
				+ "(8001, 'There were 0 matches found in Contacts') on duplicate key update error_text=values(error_text)",
				"insert into upload_errors (id, error_text) values "
				+ "(8002, 'There was 1 match found in Contacts') on duplicate key update error_text=values(error_text)",
				"insert into upload_errors (id, error_text) values "
				+ "(8003, 'There were several matches found in Contacts') on duplicate key update error_text=values(error_text)",
				"insert into upload_errors (id, error_text) values "
				+ "(8014, 'There were 0 matches found in Contacts to update the list') on duplicate key update error_text=values(error_text)",
				"insert into upload_errors (id, error_text) values "
				+ "(8015, 'There was 1 match found in Contacts to update the list') on duplicate key update error_text=values(error_text)",
				"insert into upload_errors (id, error_text) values "
				+ "(8016, 'There were several matches found in Contacts to update the list') on duplicate key update error_text=values(error_text)"
		));
		update(R80, "Fix partition_xxx_recording indices", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_" + domain.partitionId + "_recording";
				// The new index on created is added and crm_index removed only if the recording
				// table exists.
				if(tableExists(customerStmt, tableName)) {
					createIndex(customerStmt, tableName, "created_index", null, "created");
					removeIndex(customerStmt, tableName, "crm_index");
				}							
			}
		});
		update(R80, "Fix partition_xxx_voicemail indices", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_" + domain.partitionId + "_voicemail";
				// Three old indexes are removed before the three new single-column indexes are
				// created on the voicemail table.
				removeIndex(customerStmt, tableName, "campaign_index");
				removeIndex(customerStmt, tableName, "by_call");
				removeIndex(customerStmt, tableName, "select_postponed");
				createIndex(customerStmt, tableName, "user_group_index", null, "user_group_fk");
				createIndex(customerStmt, tableName, "user_index", null, "user_fk");
				createIndex(customerStmt, tableName, "created_index", null, "created");
			}
		});

		update(R80, "Add missing CDR events", new EJBService.CDRTablesUpdater());
		update(R80, "Replace Minutes with Hours for dial profile crm criteria", new EJBService.RemoveMinutesFromCrmCriteria());
		update(R80, "Rename back max_tts_capacity to max_capacity", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				try {
					// Renames the column back to max_capacity as an integer. When the rename
					// fails, for example because the column already has the old name, the
					// exception is logged at info level and the step still completes.
					mainStmt.executeUpdate("alter table tts_server change max_tts_capacity max_capacity integer");									
				}
				catch(Exception e) {
					log.info("Got following error: " + e.getMessage() + ". Probably renaming already performed.");
				}					
			}
		});
		
		update(R80, "create end_ts index for partition_XXX_audit", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws SQLException {
				// skipForNewDomain keeps this index step to domains that existed before it was
				// introduced.
				createIndex(customerStmt, getAuditTableName(), "end_ts_index", null, "`end_ts`");

			}
		}.skipForNewDomain());

		update(R80, "create mapping table for IVR error codes int->byte", new EJBService.IVRErrorCodesUpdater("ivr_error_codes"));
		update(R80, "For calls without campaign, store 0, not NULL", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {				
				String tableName = "account_" + domain.accountId + "_cdr_participant";
				// NULL campaign_fk values become 0 before the column is redefined with default 0,
				// so existing participant rows satisfy the new definition.
				customerStmt.executeUpdate("update "+ tableName +" set campaign_fk=0 where campaign_fk is NULL");
				updateCustomerDBColumn(tableName, "campaign_fk", ColType.LONG, Long.valueOf(0));				
			}			
		}.skipForNewDomain());
		// Makes pd_campaign hold a row 0 named [None]; if row 0 exists, only its name is reset.
		update(R80, "Add (0,'[None]) to pd_campaign'", new CustomerDBQueryUpdater("insert into pd_campaign (id, name) values (0, '[None]') "
				+ "on duplicate key update name = values(name)"));

		update(R80, "Insert system CAVs and CRMs to cav and cav_group DB tables - DUMMY", EJBService.DummyUpdater.create());
		update(R80, "Update system disposition reference id for campaign dispositions DUMMY", EJBService.DummyUpdater.create());
		update(R80, "Fill bill_rate_type table", new MainDBUpdater(DBKind.MAIN) {
			@Override
			public void run() throws Exception {
				// Locations.fillTable fills bill_rate_type before the foreign key is created, so
				// existing bill_rate_type_fk values have rows to point at.
				Locations.fillTable(mainConn);
				// The column is smallint, nullable, with default 0, and the full DDL string is
				// given for when it must be created or changed.
				enforceColumnCorrectness(mainStmt, "bill_rate", "bill_rate_type_fk", "smallint", AllowNull.YES, Integer.valueOf(0), false, "`bill_rate_type_fk` smallint unsigned default 0");
				createForeignKey(mainStmt, "bill_rate", "bill_rate_type_fk", "bill_rate_type", "id");
			}
		});
		update(R80, "Change bill_rate_type_fk to smallint in CDR", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// The per-account PSTN CDR table's column becomes an unsigned NOT NULL smallint
				// with default 0.
				updateCustomerDBColumn("account_" + domain.accountId + "_cdr_pstn", "bill_rate_type_fk", "smallint", AllowNull.NO, Integer.valueOf(0), false, "bill_rate_type_fk smallint unsigned not null default 0");
			}
		});

		update(R80, "Change bill_rate_type_fk to smallint in main db", new MainDBUpdater(){
			@Override
			public void run() throws Exception {
				// The foreign key is removed before either column's type changes and recreated
				// afterwards. MySQL will not alter a column inside a foreign key to a different
				// type while the constraint exists.
				removeForeignKey(mainStmt, "bill_rate", "bill_rate_type_fk");
				enforceColumnCorrectness("bill_rate_type", "id", "smallint", "id smallint unsigned not null");
				enforceColumnCorrectness("bill_rate", "bill_rate_type_fk", "smallint", "bill_rate_type_fk smallint unsigned default 0");
				createForeignKey(mainStmt, "bill_rate", "bill_rate_type_fk", "bill_rate_type", "id");
			}
		});

		update(R80, "Add version fields in ivr_script table", new ColumnUpdater("ivr_script", "version", ColType.INT, Integer.valueOf(0)));
		update(R80, "Remove unused system disposition reference for campaign dispositions -- DUMMY", EJBService.DummyUpdater.create());
		update(R80, "Reset ADMIN_FLAG_FULL_PERMISSIONS flag if ADMIN_FLAG_CAN_ACCESS_IP_RANGE flag is not set -- ROLLED BACK", EJBService.DummyUpdater.create());
		update(R80, "Change db_server.host column to NOT NULL", new MainDBUpdater(DBKind.MAIN) {
			@Override
			public void run() throws Exception {
				// host becomes a NOT NULL case-sensitive varchar(250). NULL host values present at
				// that point would make the change fail or be converted, depending on the server
				// mode.
				enforceColumnCorrectness(mainStmt, "db_server", "host", "varchar", AllowNull.NO, null, true, "host varchar(250) binary not null");
			}
		});
		update(R80, "Set CAN_BARGE_IN_MONITOR and CAN_WHISPER_MONITOR flag if CAN_SILENT_MONITOR flag is set -- DUMMY", EJBService.DummyUpdater.create());
		update(R80, "ensure provider name is nullable (for 7.4 compatibility)", new MainDBUpdater("provider") {
			@Override
			public void run() throws SQLException {
				// Drops the NOT NULL made by the earlier provider step; the unique key added then
				// stays.
				mainStmt.execute("alter table provider modify name varchar(250)");
			}
		});

		// 292057776128 is the mask of the campaign dialing mode bits
		update(R80, "Predictive campaigns with disabled Monitor Drop Level setting migrate to Power", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			new StringBuilder().append(
				"update pd_campaign set flags=(flags & ~" ).append(292057776128L).append(") | "
			).append(
				CampaignAttributes.DialingMode.POWER.getBitMask()
			).append(" where (flags & ").append(292057776128L).append("=").append(CampaignAttributes.DialingMode.PREDICTIVE.getBitMask()
			).append(") AND ( flags & (1 << ").append(17).append(")=0) AND (flags & (1 << ").append(27).append(")<>0)"
		).toString()));	
			
		update(R80, "Insert system CAVs and CRMs to cav and cav_group DB tables", new SystemCAVGroupUpdater());
		update(R80, "REVERT Update system disposition reference id for campaign dispositions - DUMMY", EJBService.DummyUpdater.create());
		// UPDATE IGNORE lets MySQL skip rows whose renaming would break a unique key instead of
		// failing. Only schedules of type 1 in this partition whose name contains either marker
		// are renamed.
		update(R80, "Set user-friendly names for scheduled updates", new LocalDomainQueryUpdater(DBKind.MAIN,
			"UPDATE IGNORE app_schedule as1 SET name = 'Scheduled update' "
			+ "WHERE app_schedule_type_fk=1 and partition_fk=#PARTITION_ID  "
			+ "AND (name like '%SCHEDULE-LIST#%' OR name like '%SCHEDULE-CRM#%' )"
		).skipForNewDomain());
		
		// For each campaign disposition of this domain, the COALESCE swaps in the referenced
		// disposition's system_result when that value is 0 or negative, and otherwise keeps the
		// current pd_disposition_fk.
		update(R80, "REVERT Update system disposition reference id for campaign dispositions", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			"UPDATE IGNORE pd_campaign_dispositions cd1 "
			+ "SET pd_disposition_fk = COALESCE( "
			+ "(select system_result from pd_disposition d where partition_fk=#PARTITION_ID and id=pd_disposition_fk and system_result<=0),"
			+ " pd_disposition_fk)  "
			+ "WHERE pd_campaign_fk in (select id from pd_campaign where domain_fk=#DOMAIN_ID) "
		).skipForNewDomain());
		// Same move-bit pattern as above: bit 56 of flags is cleared and bit 26 of flags2 (90-64)
		// is set for users of the partition who had bit 56.
		update(R80, "Change CAN_REJECT_CALLS from 56 to 90 for 7.4->8.0 migration", new LocalDomainQueryUpdater(DBKind.MAIN,
			"update user set flags2=flags2 | (1<<(90-64)), flags = flags & ~(1<<56) where partition_fk=#PARTITION_ID and (flags&(1<<56))!=0"
		).skipForNewDomain());
		update(R80, "Add new values to time_intervals_day table", new EJBService.TimeIntervalTableUpdater("time_intervals_day", 1L, 366L));
		update(R74, "Add async_upload column to domain_limits", new ColumnUpdater("domain_limits", "async_upload", ColType.INT, Integer.valueOf(0)));
		// Users with bit 31 set also get bits 56 and 57 set. Bits already on stay on, since only
		// OR is applied.
		update(R80, "Set CAN_BARGE_IN_MONITOR and CAN_WHISPER_MONITOR flag if CAN_SILENT_MONITOR flag is set", new LocalDomainQueryUpdater(DBKind.MAIN,
			"update user set flags=flags | (1<<56)  | (1<<57)"
			+ " where partition_fk=#PARTITION_ID  and (flags & (1<<31))!=0"
		));
		
		update(R80, "Add new dispostion Forced Logout", new CustomerDBUpdater() {
			@Override
			public void run() throws SQLException {
				// The main DB disposition update comes first, then per-partition name correction,
				// then per-partition local copies. The same three-step group is repeated later
				// under R805 and again under R811.
				SystemDispositionAttributesUtil.getInstance().update(mainConn);
			}
		});

		update(R80, "Correct custom dispositions name, after add new dispostion Forced Logout", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws SQLException {
				SystemDispositionAttributesUtil utils = SystemDispositionAttributesUtil.getInstance();
				log.info("Going to modify custom disposition names for partition" + domain.partitionId);
				// Works through the customer connection for this partition only; the partition id
				// is logged first, so a failure can be tied to its partition.
				utils.updateDispositionNameForPartition(customerConn, domain.partitionId);
			}
		});

		update(R80, "Create partition local copies of ALL system dispositions", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception {
				SystemDispositionAttributesUtil.getInstance().update(customerConn, Long.valueOf(domain.partitionId));
			}
		}.runForNewDomain());

		update(R80, "Create domain_ws_properties table", new MainDBUpdater("domain_ws_properties") {
			@Override
			public void run() throws Exception {
				// domain_ws_properties is keyed by id, with a unique (domain_fk, name) index, so
				// one domain cannot hold two properties with the same name. The foreign key to
				// domain.id is added right after.
				mainStmt.execute("CREATE TABLE IF NOT EXISTS `domain_ws_properties` ( `id` bigint(20)  not null,  `domain_fk` bigint(20),  `name` "
				+ "varchar(250) not null,  `value` int(11) not null default '0',  PRIMARY KEY   (`id`),  UNIQUE INDEX `domain_name_index` "
				+ "(`domain_fk`, `name`) ) ENGINE=InnoDB DEFAULT CHARSET=latin1;");
				createForeignKey(mainStmt, "domain_ws_properties", "domain_fk", "domain", "id");
			}
		});
		// Runs after the table creation above, since it copies domain limits into that table.
		update(R80, "Copy domain limits to domain_ws_properties table", new DomainLimitsToPropertiesUpdater());
		update(R80, "Set full privileges to PartitionAdmin", new EJBService.FullAdminPrivilegesUpdater());
		update(R80, "Change column type of account_xxx_cdr_session.disposition_user_fk", new LocalDomainUpdater() {
			@Override
			public void run() throws Exception {
				String sessionTable = "account_" + domain.accountId + "_cdr_session";
				String fieldName = "disposition_user_fk";
				// NULL values become 0 before the column is made LONG with default 0. The index on
				// the column is then created.
				customerStmt.executeUpdate("update "+ sessionTable +" set "+ fieldName +"=0 where "+ fieldName +" is null");
				updateCustomerDBColumn(sessionTable, fieldName, ColType.LONG, Long.valueOf(0));				
				createIndex(customerStmt, sessionTable, "disposition_user_index", null, fieldName);
			}		
		});
		// CREATE TABLE IF NOT EXISTS with a composite key (object_id, lock_type) allows one lock
		// row per object and lock type.
		update(R80, "Create shared_db_locks table", new CustomerDBQueryUpdater(
			"create table if not exists shared_db_locks("
			+ "  object_id bigint not null,"
			+ "  lock_type int not null,"
			+ "  primary key (object_id, lock_type)) engine=innodb"
		));
		update(R80, "Add CDR events for incoming voicemail", new EJBService.CDRSegmentEventsUpdater()); 
		// The composite adds a unique index on itsp_trunk names and a plain index on dnis.grp, and
		// also holds a DummyUpdater.
		update(R80MR, "Create db elements related to ITSP switchover feature", new CompositeUpdater()
			.add(new IndexUpdater("itsp_trunk", "name_index", "unique", "`name`"))
			.add(new IndexUpdater("dnis", "grp_index", null, "`grp`"))
			.add(new EJBService.DummyUpdater())
		);
		update(R80, "update table for IVR module types: (id,typename)", new EJBService.IVRModulesTypeUpdater("ivr_module_types"));
		update(R80, "Add all key fields empty SUM warning", new MainDBQueryUpdater("insert into upload_errors (id, error_text) values "
				+ "(8017, 'Entry with all key fields empty has been ignored') on duplicate key update error_text=values(error_text)"
		));
		update(R80, "Create indexes in dnis table on `master_dnis_fk` and `pdc_dnis_fk`", new CompositeUpdater()
			.add(new IndexUpdater("dnis", "master_dnis_index", null, "`master_dnis_fk`"))
			.add(new IndexUpdater("dnis", "pdc_dnis_index", null, "`pdc_dnis_fk`"))
		);
		update(R80, "Update upload_debug_xxx tables structure", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "upload_debug_" + domain.partitionId;
				if(tableExists(customerStmt, tableName)) {
					// Checks the type of msg: the table is truncated and the column altered only
					// when msg exists and is not already mediumtext. All debug rows are lost on
					// that path.
					ResultSet rs = customerStmt.executeQuery("show columns from " + tableName + " like 'msg'");
					if(rs.next() && !rs.getString("Type").equalsIgnoreCase("mediumtext")) {
						// The ResultSet is closed before customerStmt runs another statement;
						// under JDBC, running a new statement on the same Statement closes its
						// open ResultSet anyway.
						rs.close();
						customerStmt.executeUpdate("truncate table " + tableName);
						customerStmt.executeUpdate("alter table " + tableName + " modify column msg mediumtext null");
					}
				}
			}
		});
		// Each of the four NAS references gets its own constraint name, then the plain
		// http_export_path column is added to nas.
		update(R80MR, "Add references from `domain` to `nas` table, add `nas.http_export_path` field", new CompositeUpdater()
			.add(new FKColumnUpdater("domain", "recordings_nas_fk", "nas", "id", "fk_domain_recordings_nas"))
			.add(new FKColumnUpdater("domain", "bkp_recordings_nas_fk", "nas", "id", "fk_domain_bdc_recordings_nas"))
			.add(new FKColumnUpdater("domain", "prompts_nas_fk", "nas", "id", "fk_domain_prompts_nas"))
			.add(new FKColumnUpdater("domain", "bkp_prompts_nas_fk", "nas", "id", "fk_domain_bkp_prompts_nas"))
			.add(new ColumnUpdater("nas", "http_export_path", ColType.STRING_250))			
		);
		update(R80, "Increase account_xxx_session_worksheet_items.answer size", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "account_" + domain.accountId + "_session_worksheet_items";
				String columnName = "answer";
				// The expected length is 2048. The ALTER runs only when the table and the column
				// exist and the column's maxLen differs, so a second run only logs.
				long answerMaxLen = 2048L;
				if(tableExists(customerStmt, tableName)) {
					Updater.ColumnProperties p = getColumnProperties(customerStmt, tableName, columnName);
					if(p != null) {
						if(p.maxLen != answerMaxLen) {
							String sql = "alter table "+ tableName +" modify column "+ columnName +" varchar("+ answerMaxLen +") binary not null";
							log.debug("going to execute: " + sql);
							customerStmt.executeUpdate(sql);
						}
						else log.info("Column " + tableName + "." + columnName + " is already of proper type");
					}
					else log.info("Column " + tableName + "." + columnName + " not found.");
				}
				else log.info("Table " + tableName + " not found.");
			}
		});
		update(R80MR, "Change flag for training mode of campaigns", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// Campaigns in mode 2 of this domain move to mode 0 and have bit 52 set, so the
				// old mode value is kept as a flag. Example: a mode-2 campaign ends with mode 0
				// and bit 52 on.
				String sqlQuery = "update pd_campaign set flags = (flags | (1<< 52)), mode = 0 where mode = 2 and domain_fk=" + domain.domainId; 
				customerStmt.executeUpdate(sqlQuery);
			}			
		});
		update(R80MR, "Set user premission ADMIN_FLAG_CAN_ACCESS_RECORDING_COLUMN=true by default", new UserFlagsUpdater(true, true, 87).setUserSplittedDBversion(false));
		update(R80MR, "Move calling hours settings from domain config to dialing rules table", new CallingHoursMigrationUpdater());
		update(R80MR, "Add nas_fk field to the partition_xxx_recording", new LocalDomainUpdater(true,true){
			@Override
			public void run() throws Exception {
				String tableName = RecordingTableImpl.getTableName(domain.partitionId);
				// nasId stays 0 unless the join finds a NAS attached to the domain's host. Only
				// the first row is used when several NAS match.
				Long nasId = 0L;
				if(tableExists(customerStmt, tableName)) {
					updateCustomerDBColumn(tableName, "nas_fk", ColType.LONG, AllowNull.YES, Long.valueOf(0));
					try(ResultSet rs = mainStmt.executeQuery("SELECT nas.id FROM nas, nas_host AS nh, domain_host AS dh "
							+ "WHERE nas.id=nh.nas_fk AND dh.host_fk=nh.host_fk AND dh.id=" + domain.domainHostId
					)) {
						if(rs.next()) {
							nasId = rs.getLong(1);							
						}
						if(nasId!=null && nasId!=0L) {
							log.info("going to update recording.nas_fk to "+ nasId);
							// Only recordings with nas_fk 0 or NULL are pointed at the found NAS,
							// so rows already assigned to a NAS keep their value.
							int rowsUpdated = customerStmt.executeUpdate("UPDATE "+ tableName +" SET nas_fk="+ nasId +" WHERE nas_fk=0 OR nas_fk is NULL");
							log.info(""+rowsUpdated+" rows updated");
						}
					}
				}
			}
		});
		update(R80MR, "Set CAN_CONFIGURE_AUTO_ANSWER user flag", new UserFlagsUpdater(true, true, 91).setUserSplittedDBversion(false));

		update(R80MR, "Add conn_id column to upload_debug table", new LocalDomainUpdater(false, true){
			@Override
			public void run() throws Throwable {
				String tableName = "upload_debug_" + domain.partitionId;
				if(tableExists(customerStmt, tableName)) {
					// Adds conn_id only when the debug table exists, then indexes it as
					// conn_id_idx.
					updateCustomerDBColumn(tableName, "conn_id", ColType.LONG, null);
					createIndex(customerStmt, tableName, "conn_id_idx", null, "conn_id");
				}					
			}
		});
		// The backup is taken first, the table is then altered, and the last step migrates rows
		// from the backup. The three must stay in this order.
		update(R80, "Backup user_profile_roles table", new EJBService.UserProfileRolesTableBackupUpdater());
		update(R80, "Add domain_fk column to user_profile_roles table", new EJBService.UserProfileRolesTableUpdater());
		update(R80, "Migrate old existing user profile roles from user_profile_roles_backup", new UserProfileRolesDataUpdater());
		update(R80MR, "Add messaging host role", new SplitMessagingFromCoreRoleUpdate());
		update(R80MR, "Add unique index for sip_code to sip_providers_codes table - DUMMY", EJBService.DummyUpdater.create());
		// The old sip_code index is dropped with errors ignored, for the case where it does not
		// exist, and a unique index on (sip_code, sip_provider_fk) replaces it.
		update(R80MR, "Add unique index for sip_code+sip_provider_fk to sip_providers_codes table", new CompositeUpdater()
			.add(new MainDBQueryUpdater("ALTER TABLE sip_providers_codes DROP INDEX sip_code").setIgnoreErrors(true))
			.add(new IndexUpdater("sip_providers_codes", "sip_code_sip_provider_fk_index", "unique", "`sip_code`, `sip_provider_fk`"))
		);


		update(R80MR, "Update dnis_to_sip_proxy stored procedure", new SqlProcUpdater(true, SqlProcFactory.dnisToSipProxy));

		update(R80MR, "Add backup_nas_fk field to the partition_xxx_recording", new LocalDomainUpdater(true,true){
			@Override
			public void run() throws Exception {
				String tableName = RecordingTableImpl.getTableName(domain.partitionId);
				if(tableExists(customerStmt, tableName)) updateCustomerDBColumn(tableName, "backup_nas_fk", ColType.LONG, AllowNull.YES, null);
			}
		});
		update(R80MR, "Update *nas fields in domain attributes", new LocalDomainUpdater(true,true) {
			@Override
			public void run() throws Exception {
				Long nasId = 0L;
				try(ResultSet rs = mainStmt.executeQuery("SELECT nas.id FROM nas, nas_host AS nh, domain_host AS dh "
						+ "WHERE nas.id=nh.nas_fk AND dh.host_fk=nh.host_fk AND dh.id=" + domain.domainHostId
				)) {
					if(rs.next()) {
						nasId = rs.getLong(1);							
					}
					if(nasId!=null && nasId!=0L) {
						// Both NAS references are set to the found NAS only when both are still
						// NULL for this domain. A domain with either one set keeps its settings.
						String statement = "UPDATE domain SET prompts_nas_fk=" + nasId + ", recordings_nas_fk=" + nasId + " " +
								"WHERE prompts_nas_fk IS NULL AND recordings_nas_fk IS NULL AND id=" + domain.domainId;
						int rowsUpdated = mainStmt.executeUpdate(statement);
						log.info("Main DB: new domain prompts_nas_fk and recordings_nas_fk fields: " + rowsUpdated + " rows updated");
					}
				}
			}
		});
		update(R80MR, "Update aged links to the /five9inf/audio alternatives in the main DB", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// Rewrites media paths in two columns of both domain and domain_host.
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("domain", "hold_music", mainStmt);
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("domain", "backup_msg", mainStmt);
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("domain_host", "hold_music", mainStmt);
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("domain_host", "backup_msg", mainStmt);
			}
		});
		update(R80, "Add provider.ws_url_supervisor column", new ColumnUpdater("provider", "ws_url_supervisor", ColType.STRING_250));
		update(R80MR, "Create default domain config", new EJBService.DefaultDomainConfigUpdater());
		update(R80MR, "Change phone number columns size in crm_numbers and dnc tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// Both phone number columns become NOT NULL STRING_20 in the domain's CRM numbers
				// table and DNC table.
				updateCustomerDBColumn(getCRMNumbersTableName(), "number", ColType.STRING_20, AllowNull.NO, null);
				updateCustomerDBColumn(getDNCTableName(), "number", ColType.STRING_20, AllowNull.NO, null);
			}
		});
		update(R80MR, "Update SystemCAVGroup: add call_id", new EJBService.DummyUpdater());
		update(R80MR, "Create index on account_xxx_cdr_segment.participant2_fk", new LocalDomainUpdater(false,true){
			@Override
			public void run() throws Exception {				
				String segmentTable = "account_" + domain.accountId + "_cdr_segment";								
				// The index is created only when the account's segment table exists.
				if(tableExists(customerStmt, segmentTable)){
					createIndex(customerStmt, segmentTable, "participant2_index", null, "participant2_fk");
				}					
			}
		});		
		update(R80MR, "Update SystemCAVGroup - DUMMY", new EJBService.DummyUpdater());
		update(R80MR, "Update Worksheet question multichoice format in crm_field_restriction", new EJBService.WorksheetMultichoiceFieldRestrictionUpdater());
		update(R80MR, "Clear IS_TRANSFERRED_TO_SKILL flag for automatic transfers", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Throwable {
				String segTable = "account_" + domain.accountId + "_cdr_segment";
				String segEvtTable = "account_" + domain.accountId + "_cdr_segment_event";
				String pptTable = "account_" + domain.accountId + "_cdr_participant";
				// A single-row probe tells whether the segments table has any data. When it is
				// empty, the update is skipped and only an info message is logged.
				try( ResultSet rs = customerStmt.executeQuery("select 1 from " + segTable + " limit 1") ) {
					if(rs.next()) {
						// The probe's ResultSet is closed before customerStmt runs the UPDATE, as
						// that statement object is reused.
						SqlUtil.close(rs);
						// Clears bit 33 on PSTN participants unless a segment with them as
						// participant1 or participant2 has a TRANSFER_TO_SKILL event with bit 2 in
						// its flags. Participants with such an event keep bit 33.
						customerStmt.executeUpdate(
							"update " + pptTable + " ppt"
								+ " set  ppt.flags = ppt.flags  &~ (1<<33)"
								+ "where  ppt.participant_type_fk = " + ParticipantType.PSTN.getId()
								+ " and ppt.flags & (1<<33) != 0"
								+ " and not exists("
								+ "   select *"
								+ "   from " + segTable + " seg"
								+ "       inner join " + segEvtTable + " seg_evt"
								+ "           on seg.id = seg_evt.segment_fk"
								+ "   where"
								+ "       seg.participant1_fk = ppt.id"
								+ "       and seg_evt.cdr_event_type_fk = " + SegmentEvent.TRANSFER_TO_SKILL.getId()
								+ "       and seg_evt.flags & (1<<2) != 0"
								+ ") "
								+ "and not exists("
								+ "   select *"
								+ "   from " + segTable + " seg"
								+ "       inner join " + segEvtTable + " seg_evt"
								+ "           on seg.id = seg_evt.segment_fk"
								+ "   where"
								+ "       seg.participant2_fk = ppt.id"
								+ "       and seg_evt.cdr_event_type_fk = " + SegmentEvent.TRANSFER_TO_SKILL.getId()
								+ "       and seg_evt.flags & (1<<2) != 0"
								+ ")"
						);
					}
					else log.info("CDR segments table is empty: nothing to do.");
				}
			}
		}.skipForNewDomain());
		
		update(R80MR, "Update aged links to the /five9inf/audio alternatives in the customer DB (once per table)", new CustomerDBUpdater() {
			@Override
			public void run() throws Exception {
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("prompt", "filename", mainStmt);
			}
		});
		
		// Both survey references are FK columns on pd_campaign, one to cav and one pointing back
		// at pd_campaign itself.
		CompositeUpdater surveyUpdater = new CompositeUpdater();
		surveyUpdater.add(new FKColumnUpdater("pd_campaign", "survey_cav_fk", "cav", "id"));
		surveyUpdater.add(new FKColumnUpdater("pd_campaign", "survey_campaign_fk", "pd_campaign", "id"));
		update(R80MR, "Add settings to campaign for survey", surveyUpdater);

		CompositeUpdater surveyColumnsUpdater = new CompositeUpdater();
		surveyColumnsUpdater.add(new ColumnUpdater("pd_campaign", "survey_name", ColType.STRING_250));
		surveyColumnsUpdater.add(new ColumnUpdater("pd_campaign", "survey_description", ColType.STRING_250));
		update(R80MR, "Add pd_campaign.survey_name and pd_campaign_survey_description columns", surveyColumnsUpdater);
		
		update(R80MR, "Update CRM field multichoice format in crm_field_restriction", new EJBService.CRMMultichoiceFieldRestrictionUpdater());
		update(R80MR, "Update CAV multichoice format in crm_field_restriction", new EJBService.CAVMultichoiceFieldRestrictionUpdater());
		// Adds plain indexes for the user and schedule lookups on user_launch, app_task and
		// app_schedule.
		update(R80, "Create indexes for SUM tables", new CompositeUpdater()
			.add(new IndexUpdater("user_launch", "user_index", null, "`user_fk`"))
			.add(new IndexUpdater("app_task", "app_schedule_index", null, "`app_schedule_fk`"))
			.add(new IndexUpdater("app_schedule", "app_schedule_type_partition_index", null, "`app_schedule_type_fk`, `partition_fk`"))
			.add(new IndexUpdater("app_schedule", "user_index", null, "`user_fk`"))
		);
		
		update(R80MR, "Create missing CDR tables", new EJBService.CDRCreateTablesUpdater());
		update(R80MR, "Change list's dialing priorities -- STUB", EJBService.DummyUpdater.create());
		// Each NAS with no data center gets the data center of the provider of a host it is
		// attached to, reached through nas_host, host and provider. NAS rows that already have a
		// data center are left unchanged.
		update(R80MR, "Fill nas.datacenter_fk", new MainDBQueryUpdater(
			"update nas join nas_host nh on nh.nas_fk=nas.id join host h on nh.host_fk=h.id join provider p on h.provider_fk=p.id "
			+ "set nas.datacenter_fk=p.data_center_fk "
			+ "where nas.datacenter_fk is null"
		));

		update(R80MR, "Drop old-style upload_debug tables", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			"drop table if exists upload_debug_#PARTITION_ID"
		));

		update(R80MR, "Create sum_table_repository tables -- STUB", EJBService.DummyUpdater.create());
		// The table is dropped before being created, so any rows in sum_table_repository are
		// discarded and the table starts empty on every run.
		update(R80MR, "Create sum_table_repository tables", new CustomerDBQueryUpdater(
		"DROP TABLE IF EXISTS `sum_table_repository`",
		"CREATE TABLE `sum_table_repository` ( "
		+ "`id` bigint not null, "
		+ "`hash` varchar(255) BINARY NOT NULL, "
		+ "`suffix` varchar(255) BINARY NOT NULL, "
		+ "`last_access` bigint NOT NULL,  "
		+ "PRIMARY KEY  (`id`),  "
		+ "KEY `last_access_index` (`last_access`),  "
		+ "KEY `hash_index` (`hash`)) "
		+ "ENGINE=InnoDB DEFAULT CHARSET=latin1"
		));


		update(R80MR, "Set CAN_CONFIGURE_AUTO_ANSWER user flag, dummy", new EJBService.DummyUpdater());
		update(R80MR, "Set user premission ADMIN_FLAG_CAN_ACCESS_RECORDING_COLUMN=true by default, dummy", new EJBService.DummyUpdater());
		// The same UserFlagsUpdater arguments as the earlier R80MR steps for flags 91 and 87,
		// registered again under new names.
		update(R80MR, "Set CAN_CONFIGURE_AUTO_ANSWER user flag, duplicate", new UserFlagsUpdater(true, true, 91).setUserSplittedDBversion(false));
		update(R80MR, "Set user premission ADMIN_FLAG_CAN_ACCESS_RECORDING_COLUMN=true by default, duplicate", new UserFlagsUpdater(true, true, 87).setUserSplittedDBversion(false));

		update(R80MR, "Change list's dialing priorities", new DialingListPrioritiesUpdater());
		// The #partition_XXX_recording token names the per-partition table; a campaign reference
		// of 0 becomes NULL there.
		update(R80MR, "Convert pd_campaign_fk value from 0 to NULL", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			"UPDATE #partition_XXX_recording SET pd_campaign_fk=NULL WHERE pd_campaign_fk=0"
		));
		update(R80MR, "Update SystemCAVGroup - add new CAVs", new SystemCAVGroupUpdater());
		update(R80MR, "Remove static TTS before introducing NAS paths", new LocalDomainQueryUpdater( DBKind.CUSTOMER
				, "DELETE FROM tts_prompt WHERE domain_fk = #DOMAIN_ID"));

		// Sets bit 17 on campaigns with bit 27 set and both bits 34 and 38 clear.
		update(R80MR, "Enable maximum drop level control for Predictive mode", new CustomerDBQueryUpdater(
				"UPDATE pd_campaign SET flags=flags|(1<<17) WHERE " +
				"flags&(1<<34)=0 AND flags&(1<<38)=0 AND flags&(1<<27)!=0"));

		update(R80RDC, "placeholder", new EJBService.DummyUpdater());
		update(R80RDC, "placeholder", new EJBService.DummyUpdater());
		update(R80RDC, "placeholder", new EJBService.DummyUpdater());

		update(R80MR, "Update SystemCAVGroup - add new CAVs", new SystemCAVGroupUpdater());
		update(R80RDC, "Add field `schedule_type` to app_schedule", new ColumnUpdater("app_schedule", "schedule_type", ColType.INT));
		update(R80RDC, "Fill field `type` in app_schedule", new EJBService.ScheduleTypeUpdater());
		update(R80RDC, "Add nice_cti_host field to the domain table", new ColumnUpdater("domain", "nice_cti_host", ColType.STRING_250));
		
		update(R80RDC, "Create getProviderByDomainName() stored dunction", new SqlProcUpdater(true, SqlProcFactory.getProviderByDomainName));
		
		// Campaigns with bit 38 and bit 27 set but bit 34 clear get bit 34, line2agent 1.0 and
		// monitor_level 3. After the change, bit 34 keeps them out of a second run.
		update(R80RDC, "Changing progressive mode behavior. All campaigns in Progressive => Power(1:1)", new CustomerDBQueryUpdater("UPDATE pd_campaign SET line2agent=1.0, flags=flags|(1<<34), monitor_level=3 WHERE flags&(1<<34)=0 AND flags&(1<<38)!=0 AND flags&(1<<27)!=0"));

		update(R80RDC, "Add `length` to partition_xxx_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "partition_"+ domain.partitionId + "_voicemail";
				// length is added as NOT NULL default 0, so the following step only has to fill
				// voicemails that have recordings.
				updateCustomerDBColumn(tableName, "length", ColType.LONG, AllowNull.NO, Long.valueOf(0));
			}
		}.skipForNewDomain());
		update(R80RDC, "Fill `length` of partition_xxx_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Throwable {
				final String partitionPrefix = "partition_"+ domain.partitionId;
				final String partition_xxx_voicemail = partitionPrefix +"_voicemail";
				final String partition_xxx_recording = partitionPrefix +"_recording";
				final String partition_xxx_recording_voicemail = partitionPrefix +"_recording_voicemail";
				// Sums recording lengths per voicemail through the recording_voicemail link table.
				// Example: two linked recordings of 3000 and 2000 give the voicemail length 5000.
				// Voicemails without linked recordings are skipped by the inner join and keep 0.
				customerStmt.executeUpdate("update "+ partition_xxx_voicemail + " as v "
						+ " inner join ("
						+ "    select r2v.voicemail_fk, sum(r.length) as totalLength "
						+ "     from "+ partition_xxx_recording_voicemail +" as r2v"
						+ "        inner join "+ partition_xxx_recording +" as r"
						+ "        on r2v.recording_fk = r.id"
						+ "      group by r2v.voicemail_fk"
						+ "    ) as aggregates"
						+ "  on aggregates.voicemail_fk = v.id"
						+ "  set v.length = aggregates.totalLength"
				);											
			}
		}.skipForNewDomain());
		update(R80MR, "Add 'asap_max_dial_attemps' to dial_profile", new ColumnUpdater("dial_profile", "asap_max_dial_attemps", ColType.BYTE, Byte.valueOf((byte)0)));
		update(R80MR, "Update PDEmailUploaded.filename (change the absolute filename to the relative filename)", new EJBService.EmailPathUpdater());
		update(R80MR, "Update aged links to the /five9inf/audio alternatives in the customer DB (once per table)", new CustomerDBUpdater() {
			@Override
			public void run() throws Exception {
				EJBService.MediaPathUpdaterStaticMethods.updateTableField("email_uploaded_file", "filename", mainStmt);
			}
		});


		update(R80GR, "Create campaign performance stats table", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws SQLException {
				// Creates the performance stats table and seeds it from the existing campaign
				// stats rows of window type 0, copied as window type 6.
				String tableName = getCampaignPerformanceStatsTableName();
				StatsManagerBase.createCampaignPerformanceStatsTable(customerStmt, tableName);
				StringBuilder insert = new StringBuilder();
				insert.append("INSERT IGNORE INTO ");
				insert.append(tableName);
				insert.append(" (id, window_type, hour_offset, reset_time, total_calls, calls_connected, calls_abandoned, pd_campaign_fk) ");
				insert.append("(SELECT id,");
				insert.append(String.valueOf(6)).append(",");
				// PST_OFFSET is added before rounding, so day boundaries follow that offset rather
				// than the raw epoch.
				long currentTime = System.currentTimeMillis() + CampaignPerformanceStatsUtil.PST_OFFSET;
				long rollPeriod = 86400000L;
				long length = 30L;
				// day-rounded time and its offset in days from the start of the 30-day period
				long roundedTime = (currentTime/rollPeriod) * rollPeriod;
				long periodStart = ((currentTime/rollPeriod)/length)*(length*rollPeriod);
				int offset = (int)((roundedTime - periodStart)/rollPeriod);
				insert.append(offset).append(",");
				insert.append(roundedTime).append(",");
				insert.append(" total_calls, calls_connected, calls_abandoned, campaign_fk FROM ");
				insert.append(getCampaignStatsTableName());
				insert.append(" WHERE window_type=").append(String.valueOf(0));
				insert.append(")");			
				// INSERT IGNORE skips campaign ids already in the performance table, so repeating
				// the step does not duplicate rows.
				customerStmt.executeUpdate(insert.toString());
			}
		}.runForNewDomain());
		update(R80GR, "Create doe_master_pos_wait() procedure", new SqlProcUpdater(true, SqlProcFactory.kuznetsovMasterPosWait));
		update(R80GR, "Add pd_question.deleted column", new ColumnUpdater("pd_question", "deleted", ColType.BOOLEAN, Boolean.valueOf(false)));
		update(R80GR, "Create index on domain(name)", new IndexUpdater("domain", "domain_name_index", null, "name"));
		// Sets bit 29 of the domain's flags only when nice_cti_host is filled for that domain.
		update(R80GR, "Set NICE_RECORDING_ENABLED flag", new LocalDomainQueryUpdater(DBKind.MAIN,
				" UPDATE domain SET flags = flags | ( 1 << 29 )"
				+ " WHERE id = #DOMAIN_ID AND nice_cti_host IS NOT NULL"
		));
		// Rewrites field_view rows that point at a predefined CAV of the group with system_id -2,
		// except the CUSTOMER_CRM_ID one. Each is switched to the CRM field given by the CAV's
		// system_id, and its cav_fk is cleared.
		update(R80GR, "Fix incorrect entries in field_view table", new LocalDomainQueryUpdater( DBKind.CUSTOMER,
				"update   field_view fv" +
						"       inner join cav" +
						"           on fv.cav_fk = cav.id" +
						"       inner join cav_group cg" +
						"           on cg.id = cav.cav_group_fk" +
						" set" +
						"   fv.crm_field_info_fk = cav.system_id," +
						"   fv.related_field_type_id  = " + RelatedFieldType.CRM.getDbId() + "," +
						"   fv.cav_fk = null" +
						" where" +
						"   cg.system_id = " +  -2L +
						" and   fv.related_field_type_id = " + RelatedFieldType.PREDEFINED_CAV.getDbId() +
						" and   cav.system_id != " + SystemCAVGroup.CUSTOMER_CRM_ID.getId() +
						" and   cg.domain_fk = #DOMAIN_ID"
		));
		update(R80GR, "Create acquire_lock stored procedure",
			new SqlProcUpdater(false, SqlProcFactory.acquireLock));
		update(R80GR, "Add NICE licenses to extents", new CompositeUpdater()
			.add(new ColumnUpdater("extents", "nice_named_agent_licenses", ColType.INT, new Integer(0)))
			.add(new ColumnUpdater("extents", "nice_screen_recording_licenses", ColType.INT, new Integer(0)))
			.add(new ColumnUpdater("extents", "nice_iex_licenses", ColType.INT, new Integer(0)))
		);
		update(R80GR, "Add OS login to user", new ColumnUpdater("user", "os_login", ColType.STRING_250));
		update(R80GR, "Add nice_flags to user", new ColumnUpdater("user", "nice_flags", ColType.INT, new Integer(0)));
		update(R80GR, "Add nice_flags to user_profile", new ColumnUpdater("user_profile", "nice_flags", ColType.INT, new Integer(0)));
		update(R80GR, "Create index on account_xxx_session_comments.crm_fk", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Throwable {
				createIndex(customerStmt, "account_" + domain.accountId + "_session_comments", "crm_index", null, "crm_fk");
			}
		});
		update(R80GR, "Add missing CAVs for CRM fields", new MissingContactCAVUpdater());
		
		update(R80GR, "DUMMY: inbound line utilization monitoring update was here", new EJBService.DummyUpdater());
		update(R804, "DUMMY: Whispering updater was here", new EJBService.DummyUpdater());		
		update(R804, "Add column notice_emails to pd_campaign table", new ColumnUpdater("pd_campaign", "notice_emails", ColType.TEXT));
		update(R804, "Add index for email column on notice_sent_emails table", new IndexUpdater("notice_sent_emails", "email_index", "", "email"));
		update(R804, "Add from_prefix field to email table in Customer DBs", new ColumnUpdater("email", "from_prefix", ColType.STRING_250, Updater.NULL));
		// The new column is nullable with no default and gets a named foreign key to domain.id.
		update(R804, "Add domain_fk column to notice_sent_emails column.", new ColumnUpdater("notice_sent_emails", "domain_fk",
				ColType.LONG, AllowNull.YES, null, new ForeignKeyConstraint("fk_domain_notice_sent_emails", "domain_fk", "domain", "id")));

		update(R804, "Create new host role 'singleton'", new CreateRoleUpdate(HostRole.SINGLETON));		
		// The new whisper prompt column with its foreign key is added before the old preview
		// column is removed.
		update(R804, "Add whispering prompt field to pdcampaign (and remove previously added one for preview)", new CompositeUpdater(
			new ColumnUpdater("pd_campaign", "whisper_prompt_fk", ColType.LONG, AllowNull.YES, null,
				new ForeignKeyConstraint("fk_pd_campaign_whisper_prompt", "whisper_prompt_fk", "prompt", "id")),
			new RemoveColumnUpdater("pd_campaign", "whisper_preview_prompt_fk")));
		update(R804, "Add accept_url column to provider table", new ColumnUpdater("provider", "accept_url", ColType.STRING_250));
		update(R80GR, "Add inbound_line_utilization_threshold and inbound_line_utilization_emails to pd_campaign", new CompositeUpdater()
				.add(new ColumnUpdater("pd_campaign", "inbound_line_utilization_threshold", ColType.INT, new Integer(80)))
				.add(new ColumnUpdater("pd_campaign", "inbound_line_utilization_emails", ColType.TEXT))
		);
		update(R804, "Add prompt, ivr, maxTime fields to pd_disposition (Leave Message For AM)", new CompositeUpdater()
				.add(new ColumnUpdater("pd_disposition", "max_time_leave_voice_msg", ColType.INT, Integer.valueOf(0)))
				.add(new ColumnUpdater("pd_disposition", "prompt_leave_voice_msg_fk", ColType.LONG, AllowNull.YES, null, new ForeignKeyConstraint("fk_pd_disposition_prompt_leave_voice_msg", "prompt_leave_voice_msg_fk", "prompt", "id")))
				.add(new ColumnUpdater("pd_disposition", "ivr_leave_voice_msg_fk", ColType.LONG, AllowNull.YES, null, new ForeignKeyConstraint("fk_pd_disposition_ivr_leave_voice_msg", "ivr_leave_voice_msg_fk", "ivr_script", "id")))
		);
		update(R804, "user flags: give all tabs in reporting to users having Reporting role -- DUMMY", new EJBService.DummyUpdater());
		// Flag 30 is only set for users holding the DomainSupervisor role.
		update(R804, "user flags: give Dashboard menu access to users having Supervisor role", new UserFlagsUpdater(30).setUserSplittedDBversion(false).setConditionRolesPresent("DomainSupervisor"));
		update(R804, "Create foreign key constraints for user_canned_reports -- DUMMY", new EJBService.DummyUpdater());
		update(R804, "Add file_transfer_credentials_fk column to pd_campaign table.", new ColumnUpdater("pd_campaign",
				"file_transfer_credentials_fk", ColType.LONG, AllowNull.YES, null,
				new ForeignKeyConstraint("fk_pd_campaign_file_transfer_credentials", "file_transfer_credentials_fk", "file_transfer_credentials", "id"))
		);
		// The file_transfer_credentials_fk column on pd_campaign is added before this filler runs;
		// the same column-then-filler order is used for pd_disposition below.
		update(R804, "Fill in file_transfer_credentials table and pd_campaign.file_transfer_credentials_fk field", new EJBService.CampaignFileTransferCredentialFiller());
		
		update(R804, "Add file_transfer_credentials_fk column to pd_disposition table.", new ColumnUpdater("pd_disposition",
				"file_transfer_credentials_fk", ColType.LONG, AllowNull.YES, null,
				new ForeignKeyConstraint("fk_pd_disposition_file_transfer_credentials", "file_transfer_credentials_fk", "file_transfer_credentials", "id"))
		);
		update(R804, "Fill in file_transfer_credentials table and pd_disposition.file_transfer_credentials_fk field", new EJBService.DispositionFileTransferCredentialFiller());
		
		update(R804, "Fill file_transfer_credentials table and file_request.file_transfer_credentials_fk field -- DUMMY", new EJBService.DummyUpdater());
		update(R804, "Fill customer_settings table", new EJBService.DomainFileTransferCredentialFiller());
		update(R804, "File replication schedule", new CompositeUpdater()
				.add(new ColumnUpdater("nas_file_replication", "schedule", ColType.STRING_128))
				.add(new ColumnUpdater("file_replication_queue", "replication_id", ColType.LONG, Updater.NULL))
		);
		update(R804, "Remove column max_silence_leave_voice_msg from table pd_disposition", new RemoveColumnUpdater("pd_disposition", "max_silence_leave_voice_msg"));

		update(R804, "Create foreign key constraints for user_canned_reports", new MainDBUpdater(DBKind.MAIN){
			@Override
			public void run() throws Exception {
				// The two foreign keys are created on user_canned_report before the similarly
				// named user_canned_reports table is dropped.
				createForeignKey(mainStmt, "user_canned_report", "user_fk", "user", "id");
				createForeignKey(mainStmt, "user_canned_report", "report_fk", "report", "id");
				mainStmt.executeUpdate("DROP TABLE IF EXISTS user_canned_reports");
			}
		});
		update(R804, "Change values in 'data' field of partition_XXX_crm_data tables, make them ordered by ids -- DUMMY", new EJBService.DummyUpdater());
		update(R804, "Change values in 'value' field of account_XXX_cdr_ccf tables, make them ordered by ids -- DUMMY", new EJBService.DummyUpdater());
		
		update(R804, "Fill file_transfer_credentials table and file_request.file_transfer_credentials_fk field", new EJBService.FileTransferCredentialFiller());
		update(R804, "ITSP rework DB updates -- DUMMY", new EJBService.DummyUpdater());
		update(R804, "Add SRTP support for codec profiles", new CompositeUpdater()
				.add(new ColumnUpdater("codec_profile", "crypto_suites", ColType.STRING_250, Updater.NULL))
				.add(new EJBService.InsertListOfSecureCodecProfilesUpdater())
		);

		// The sip_providers columns are added and the indexes on sip_providers_codes and
		// sip_providers_groups ensured before ITSPReworkMigrationUpdater runs last in the
		// composite.
		update(R804, "ITSP rework DB updates", new CompositeUpdater()
				.add(new ColumnUpdater("dnis", "fail_sip_code", ColType.INT, Updater.NULL))
				.add(new ColumnUpdater("sip_providers", "grp", ColType.STRING_255, Updater.NULL))
				.add(new ColumnUpdater("sip_providers", "ping_interval", ColType.INT, Integer.valueOf(0)))
				.add(new ColumnUpdater("sip_providers", "ping_method", ColType.STRING_255, Updater.NULL))
				.add(new ColumnUpdater("sip_providers", "cps", ColType.FLOAT, Integer.valueOf(0)))
				.add(new ColumnUpdater("sip_providers", "channels", ColType.INT, Integer.valueOf(0)))
				.add(new IndexUpdater("sip_providers_codes", "sip_code_sip_provider_fk_index", "unique", "`sip_code`, `sip_provider_fk`"))
				.add(new ColumnUpdater("sip_providers", "proxy", ColType.STRING_250, Updater.NULL))
				.add(new IndexUpdater("sip_providers_groups", "grp_index", "unique", "`grp`"))
				.add(new EJBService.ITSPReworkMigrationUpdater())
		);
		update(R804, "Change values in 'data' field of partition_XXX_crm_data tables, make them ordered by ids", new EJBService.CrmMultiselectValuesOrderingByIdsUpdater());
		update(R804, "Change values in 'value' field of account_XXX_cdr_ccf tables, make them ordered by ids", new EJBService.CavMultiselectValuesOrderingByIdsUpdater());
		// Five user flags, 121 to 125, are set by one updater.
		update(R804, "user flags: give all tabs in reporting to users", new UserFlagsUpdater(121, 122, 123, 124, 125).setUserSplittedDBversion(false));
		update(R804, "Change values in 'value' field of crm_field_restriction tables, make them ordered by ids", new EJBService.DefaultCavMultiselectValuesOrderingByIdsUpdater());
		update(R804, "Change default_value of cav tables, make them ordered by ids", new EJBService.DefaultValueForCavOrderingByIdsUpdater());

		// Gives the Reporting role to every DomainAdmin of this partition. INSERT IGNORE skips
		// users who already have it, and skipForNewDomain leaves new domains out.
		update(R804, "Add Reporting role to users with DomainAdmin role",new LocalDomainQueryUpdater(DBKind.MAIN,
				 "INSERT IGNORE INTO user_roles (role_fk, user_fk) " +
				 "SELECT (select id from role where name='Reporting') as role_id, user_fk FROM user_roles join user on user.id=user_fk " +
			 	 "WHERE role_fk=(select id from role where name='DomainAdmin') AND user.partition_fk = #PARTITION_ID").skipForNewDomain());
			
		update(R805, "Add new Queue Callback dispositions",
			new CustomerDBUpdater() {
				@Override
				public void run() throws SQLException {
					SystemDispositionAttributesUtil.getInstance().update(mainConn);
				}
			});
		
		update(R805, "Correct custom disposition names", new LocalDomainUpdater(false,true) {

			@Override
			public void run() throws SQLException {
				log.info("Going to modify custom disposition names for partition" + domain.partitionId);
				
				SystemDispositionAttributesUtil.getInstance().updateDispositionNameForPartition(customerConn, domain.partitionId);
			}
		});
		update(R805, "Create partition local copies of ALL system dispositions", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception {
				SystemDispositionAttributesUtil.getInstance().update(customerConn, Long.valueOf(domain.partitionId));
			}
		}.runForNewDomain());
		update(R805, "Add security_question_fk field to user table", new ColumnUpdater("user", "security_question_fk", ColType.LONG, Updater.NULL));
		update(R805, "Add security_question_answer field to user table", new ColumnUpdater("user", "security_question_answer", ColType.STRING_250, Updater.NULL));
		update(R805, "DUMMY: Add 'can_reset_pwd' field to domain table", EJBService.DummyUpdater.create());
		// Despite its name string, this composite adds two pwd_reset_request indexes and then runs
		// SecurityQuestionUpdater.
		update(R805, "Add area_code.state and .city columns", new CompositeUpdater()
				.add(new IndexUpdater("pwd_reset_request", "request_hash_index", null, "`request_hash`"))
				.add(new IndexUpdater("pwd_reset_request", "expiration_time_index", null, "`expiration_time`"))
				.add(new EJBService.SecurityQuestionUpdater())
		);
	
		
		update(R805, "Put new system prompts into DB - DUMMY", new EJBService.DummyUpdater());	
		update(R805, "Put new system prompts into DB", new MainDBUpdater("prompt") {
			@Override
			public void run() throws SQLException {
				mainStmt.executeUpdate(EJBService.insertSystemPromptsSql);
			}
		});
		// The flag column is added first, then two nullable references to ani_group, each with its
		// own named foreign key.
		update(R805, "ANI group update for customer_settings table", new CompositeUpdater()
				.add(new ColumnUpdater("customer_settings", "apply_group_to_manual_camp_calls", ColType.BYTE, Byte.valueOf((byte)0)))
				.add(new ColumnUpdater("customer_settings", "ani_group_basic_camp_calls_fk", ColType.LONG,
					new ForeignKeyConstraint("fk_ani_group_basic_camp_calls", "ani_group_basic_camp_calls_fk", "ani_group", "id"), null)
				)
				.add(new ColumnUpdater("customer_settings", "ani_group_not_camp_calls_fk", ColType.LONG,
					new ForeignKeyConstraint("fk_ani_group_not_camp_calls", "ani_group_not_camp_calls_fk", "ani_group", "id"), null)
				)
		);
		// ani_group_fk gets a foreign key and also an index with the same name as the column.
		update(R805, "ANI group update for dial_profile table", new CompositeUpdater()
				.add(new ColumnUpdater("dial_profile", "ani_group_fk", ColType.LONG,
					new ForeignKeyConstraint("fk_ani_group", "ani_group_fk", "ani_group", "id"), null)
				)
				.add(new IndexUpdater("dial_profile", "ani_group_fk", null, "ani_group_fk"))
				.add(new ColumnUpdater("dial_profile", "apply_ani_group_to_manual_calls", ColType.BYTE, Byte.valueOf((byte)0)))
		);
		// The SQL comes from CallType.getTableUpdateSQL, so the call types written follow the
		// current CallType definitions. It is run again later under R82.
		update(R805, "Adding Queue Callback call type to CDR table", new MainDBQueryUpdater(CallType.getTableUpdateSQL()));
		update(R805, "Alter password policies fields to NULLable", new EJBService.AlterPwdPolicyFieldsToNullableUpdater());
		update(R805, "Update domain config with max auto calls threshold", new EJBService.AutoCallsThresholdDomainConfigUpdater());
		update(R805, "DUMMY: Migrate LocalANIs to ANI groups", new EJBService.DummyUpdater());	
		update(R805, "Migrate LocalANIs to ANI groups", new LocalANIsToANIGroupUpdater());
		// The defaults come from the policy entries' own default values, converted to Integer for
		// the BOOLEAN columns.
		update(R805, "Add 'can_reset_pwd' and 'quest_cant_contain_pwd' fields to domain table", new CompositeUpdater()
			.add(new ColumnUpdater("domain", "can_reset_pwd", ColType.BOOLEAN, Integer.valueOf(PwdPolicyEntry.CANRESETPASSWORD.getDefValue())))
			.add(new ColumnUpdater("domain", "quest_cant_contain_pwd", ColType.BOOLEAN, Integer.valueOf(PwdPolicyEntry.QUESTCANTCONTAINPWD.getDefValue())))
		);
		update(R805, "Add field call_user_group_fk partition_xxx_callback tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tblName = CallbackTableImpl.getTableName(domain.partitionId);
				// The column is a nullable bigint in the partition's callback table.
				enforceColumnCorrectness(customerStmt, tblName, "call_user_group_fk", "bigint", AllowNull.YES, null, true, "`call_user_group_fk` bigint null");			
			}
		});
		update(R805, "Add unique index to local_ani table", 
			new IndexUpdater("local_ani", "uk_area_code_group_fk", "unique", "`area_code`,`group_fk`")
		);
		update(R805, "Add post_query field to connector table and update url field", new CompositeUpdater()
			.add(new ColumnUpdater("connector", "post_query", ColType.TEXT))
			.add(new LocalDomainQueryUpdater( DBKind.CUSTOMER,
				"UPDATE connector SET post_query=substring_index(url, '?', -1), url=substring_index(url, '?', 1) " +
				"WHERE (post_query IS NULL) " +
				"AND (flags & (1 << 16 )) " +
				"AND (flags & (1 << 28))"
			))
		);
		update(R805, "Update compare operators in CrmCriteriaXML for contact fields of type SET", new EJBService.CrmCriteriaXMLUpdater2());
		
		update(R805, "Rename account_xxx_cdr_pstn.bill_rate_type_fk to location_fk", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Throwable {
				String tableName = "account_" + domain.accountId + "_cdr_pstn";
				// The rename runs only while bill_rate_type_fk still exists, so on a second run
				// the column is already location_fk and nothing happens.
				if(columnExists(customerStmt, tableName, "bill_rate_type_fk")) {
					executeUpdate("alter table " + tableName
						+ " change column bill_rate_type_fk location_fk smallint not null default 0"
					);
				}
			}
		});
		// Column types are aligned first, then orphaned carrier_fk values are set to 0, and then
		// the foreign key is created.
		update(R805, "Update carrier and carrier_groups tables", new CompositeUpdater(
					new ColumnUpdater("carrier", "id", ColType.SHORT_UNSIGNED, AllowNull.NO, null)
				, new ColumnUpdater("carrier_groups", "id", ColType.SHORT_UNSIGNED, AllowNull.NO, null)
				, new ColumnUpdater("carrier_groups", "carrier_fk", ColType.SHORT_UNSIGNED, AllowNull.YES, null)
				, new MainDBQueryUpdater("update carrier_groups set carrier_fk = 0 where carrier_fk not in (select id from carrier)")
				, new FKColumnUpdater("carrier_groups", "carrier_fk", ColType.SHORT_UNSIGNED, "carrier", "id", "fk_carrier_groups_carrier")
		));
		// location is filled from bill_rate_type before bill_rate.location_fk is added and copied,
		// so the copied values have matching location rows.
		update(R805, "Populate location table", new MainDBQueryUpdater("insert into location (id, name) select id, name from bill_rate_type"));
		update(R805, "Add bill_rate.location_fk", new CompositeUpdater(
					new FKColumnUpdater("bill_rate", "location_fk", ColType.SHORT_UNSIGNED, "location", "id", "fk_bill_rate_location")
				, new MainDBQueryUpdater("update bill_rate set location_fk = bill_rate_type_fk")
		));

		update(R805, "Add foreign keys routing_priority table", new CompositeUpdater(
					new FKColumnUpdater("routing_priority", "location_fk", ColType.SHORT_UNSIGNED, "location", "id", "fk_routing_priority_location")
				, new FKColumnUpdater("routing_priority", "carrier_group_fk", ColType.SHORT_UNSIGNED, "carrier_groups", "id", "fk_routing_priority_carrier_group")
				, new FKColumnUpdater("routing_priority", "partition_fk", ColType.LONG, "partition", "id", "fk_routing_priority_partition")
				, new FKColumnUpdater("routing_priority", "host_fk", ColType.LONG, "host", "id", "fk_routing_priority_host")
				, new FKColumnUpdater("routing_priority", "dial_plan_fk", ColType.LONG, "dial_plan", "id", "fk_routing_priority_dial_plan")
		));
		
		update(R805, "Collect entried for carrier_groups table", new EJBService.CarrierGroupsCollector());
		
		update(R805, "extend 'dial_profile' table with 'cti_force_to_view_cavs' field", new ColumnUpdater("dial_profile", "cti_force_to_view_cavs", ColType.BYTE, Byte.valueOf((byte)0)));
		
		
		update(R805, "DUMMY: Add unique index to web_host table", new EJBService.DummyUpdater());
		update(R805, "Add unique index to ws_host table", new CompositeUpdater()
			.add(new MainDBQueryUpdater("DROP TABLE IF EXISTS web_host"))
			.add(new IndexUpdater("ws_host", "hostfk_service_unique_index", "unique", "`host_fk`,`service_type`"))
		);
		update(R805, "Create new host role - Web Service.", new HostRolesUpdater());
		
		// Repeats the type alignment of carrier and carrier_groups ids with carrier_fk updated
		// first.
		update(R805, "Fix carrier and carrier_groups tables - ID field type", new CompositeUpdater()
					.add(new ColumnUpdater("carrier_groups", "carrier_fk", ColType.SHORT_UNSIGNED, AllowNull.YES, null))
					.add(new ColumnUpdater("carrier", "id", ColType.SHORT_UNSIGNED, AllowNull.NO, null))
					.add(new ColumnUpdater("carrier_groups", "id", ColType.SHORT_UNSIGNED, AllowNull.NO, null))
		);

		update(R805, "Add 'login_time' column to partition_xxx_agent_stats", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				updateCustomerDBColumn(getAgentStatsTableName(), "login_time", ColType.LONG, Long.valueOf(0));			
				log.debug("going to update partition_xxx_agent_stats.login_time");
				// For rows still at 0, login_time becomes the sum of break, session, internal call
				// and idle time. Example: 10+200+30+60 gives 290.
				int rowsUpdated = customerStmt.executeUpdate("UPDATE " + getAgentStatsTableName()
					+ " SET login_time=sum_break_time+sum_session_time+sum_internal_call_time+sum_idle_time WHERE login_time=0");
				log.debug(""+rowsUpdated+" rows updated");
			}
		});
		update(R805, "DUMMY: Change type of pd_campaign.monitor_level from int(11) to numeric(4,1)", new EJBService.DummyUpdater());
		// monitor_level becomes NUMERIC(4,1), one decimal place, with default 0.
		update(R805, "Change type of pd_campaign.monitor_level from int(11) to numeric(4,1)", new ColumnUpdater("pd_campaign", "monitor_level", ColType.NUMERIC_4_1, Float.valueOf(0f)));
		update(R805, "Add foreign key acct_stmt and account tables", new CompositeUpdater(
					new FKColumnUpdater("acct_stmt", "contact_fk", ColType.LONG, "contact", "id", "fk_acct_stmt_contact")
				, new FKColumnUpdater("account", "contact_fk", ColType.LONG, "contact", "id", "fk_account_contact")
		));
		update(R805, "Add acw and 3rd party time columns account_xxx_cdr_pstn", new LocalDomainUpdater(false,true){
			@Override
			public void run() throws Throwable {				
				String tableName = "account_" + domain.accountId + "_cdr_pstn";
				String participantTableName = "account_" + domain.accountId + "_cdr_participant";
				String acwDurationName = "acw_duration";
				String thirdPatyDurationName = "third_party_talk_duration";
				// Both duration columns become NOT NULL INT default 0 before the UPDATE fills
				// them, since the UPDATE writes into them.
				enforceColumnCorrectness(customerStmt, tableName, "acw_duration", ColType.INT.getMysqlType(), AllowNull.NO, 0, false, buildColumnDefinition("acw_duration", ColType.INT, AllowNull.NO, 0));
				enforceColumnCorrectness(customerStmt, tableName, "third_party_talk_duration", ColType.INT.getMysqlType(), AllowNull.NO, 0, false, buildColumnDefinition("third_party_talk_duration", ColType.INT, AllowNull.NO, 0));
				// acw_duration is acw_end_time minus bill_end_time, floored at 0: 5000 and 3000
				// give 2000, 3000 and 5000 give 0. The third-party duration is bill_end_time minus
				// acw_end_time, also floored at 0, for participants with the 524288 flag bit or
				// one of the three third-party call types, and 0 otherwise.
				executeUpdate(customerStmt, new StringBuilder().append(
					"update " + tableName + " pstn join " + participantTableName + " part on part.id=pstn.participant_fk set ")
					.append(acwDurationName + " = greatest(acw_end_time-bill_end_time, 0), ")
					.append(thirdPatyDurationName + " = if( (part.flags & " + 524288 + ") != 0 OR pstn.cdr_call_type_fk in (")
					.append(CallType.THIRDPARTY_CONFERENCE.getId() + "," + CallType.THIRDPARTY_CONSULT.getId() + "," + CallType.THIRDPARTY_TRANSFER.getId())
					.append("),greatest(pstn.bill_end_time - pstn.acw_end_time, 0),0)")
					.toString()
				);
			}
		});
		update(R804, "Add PIN column to user table", new ColumnUpdater("user", "pin", ColType.STRING_250));

		update(R806, "Add vm_cc_email column to user table", new ColumnUpdater("user", "vm_cc_email", ColType.STRING_250));
		update(R806, "Add new ANI fields to dial_profile table", new CompositeUpdater()
			.add(new ColumnUpdater("dial_profile", "def_ani_for_conferences", ColType.STRING_255))
			.add(new ColumnUpdater("dial_profile", "def_ani_for_transfers", ColType.STRING_255))
			.add(new ColumnUpdater("dial_profile", "apply_outb_mapping_to_manual_calls", ColType.BOOLEAN, AllowNull.NO, 0))
			.add(new ColumnUpdater("dial_profile", "crm_field_for_outb_ani_fk", ColType.LONG))
			.add(new ColumnUpdater("dial_profile", "crm_field_for_transconf_ani_fk", ColType.LONG))
			.add(new ColumnUpdater("dial_profile", "transconf_ani_group_fk", ColType.LONG,
				new ForeignKeyConstraint("fk_transconf_ani_group", "transconf_ani_group_fk", "ani_group", "id"), null))
		);
		update(R806, "Update dial profile with default transfer and conference ANI fields", new EJBService.DialProfileDefaultAnisForTransferAndConferenceUpdater());
		update(R806, "Copy 'Record in G.711' flag value to new 'Record VM and Greetings in G.711' flag", new LocalDomainUpdater(true, false) {
			@Override
			public void run() throws Throwable {
				// The format indexes place 27 as the target bit and 26 as the condition bit, so
				// for this account bit 27 is set wherever bit 26 is set.
				mainStmt.executeUpdate(String.format(
					"UPDATE extents SET flags = flags | (1 << %3$s)"
					+ " WHERE account_fk=%1$s AND (flags & (1 << %2$s)) != 0"
					, domain.accountId, 26, 27
				));
			}
		});
		update(R806, "Add analytics_url column to provider table", new ColumnUpdater("provider", "analytics_url", ColType.STRING_250));
		// Same pattern as flags2: flags3 on user and user_def_flags3 on extents both start at 0.
		CompositeUpdater flags3Updater = new CompositeUpdater();
		flags3Updater.add(new ColumnUpdater("user", "flags3", ColType.LONG, 0));
		flags3Updater.add(new ColumnUpdater("extents", "user_def_flags3", ColType.LONG, 0));
		update(R806, "Add Flags3 column to user table", flags3Updater);

		update(R81, "Add dedicated_ws_server_fk column to domain table", new CompositeUpdater()
			.add(new ColumnUpdater("domain", "dedicated_ws_server_fk", ColType.LONG))
			.add(new IndexUpdater("domain", "dedicated_ws_server_index", null, "`dedicated_ws_server_fk`"))
		);
		update(R81, "Add new softphone_type column to station, station_group, partition and provider tables", new CompositeUpdater()
			.add(new ColumnUpdater("station", "softphone_type", ColType.INT))
			.add(new ColumnUpdater("station_group", "softphone_type", ColType.INT))
			.add(new ColumnUpdater("partition", "softphone_type", ColType.INT))
			.add(new ColumnUpdater("provider", "softphone_type", ColType.INT))
		);
		update(R806, "createUserRoles - analytics", new CompositeUpdater().add(new UserRolesUpdater("Analytics")).add(new UserRolesUpdater(UserRole.ROLES.toArray(new String[0]))));
		update(R806, "Add columns for Birst login to provider table", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "analytics_space_id", ColType.STRING_250))
			.add(new ColumnUpdater("provider", "analytics_ssopassword", ColType.STRING_250))
		);
		update(R81, "Add new num_sf_agents column to extents table",
			new CompositeUpdater()
					.add(new ColumnUpdater("extents", "num_sf_agents", ColType.INT, new Integer(0)))
					.add(new LocalDomainUpdater(true, false) {
				@Override
				public void run() throws Throwable {
					// For this account, num_sf_agents is copied from num_agents after the column
					// is added with default 0.
					mainStmt.executeUpdate(String.format(
							"UPDATE extents SET num_sf_agents = num_agents WHERE account_fk=%1$s"
							, domain.accountId));
				}
			}));
		update(R81, "Add analytics_space_fk to the partition table - dummy", EJBService.DummyUpdater.create());		
		update(R81, "Add end_time column to account_XXX_cdr_ivr table - dummy", EJBService.DummyUpdater.create());
		
		update(R811, "Add view tenant - dummy", EJBService.DummyUpdater.create());
		update(R806, "Add analytics_space_fk to the partition table", new FKColumnUpdater("partition", "analytics_space_fk", "analytics_space", "id"));

		update(R811, "Add new Queue Callback dispositions",
			new CustomerDBUpdater() {
				@Override
				public void run() throws SQLException {
					SystemDispositionAttributesUtil.getInstance().update(mainConn);
				}
			});
		update(R811, "Correct custom disposition names", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws SQLException {
				log.info("Going to modify custom disposition names for partition" + domain.partitionId);
				
				SystemDispositionAttributesUtil.getInstance().updateDispositionNameForPartition(customerConn, domain.partitionId);
			}
		});
		update(R811, "Create partition local copies of ALL system dispositions", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception {
				SystemDispositionAttributesUtil.getInstance().update(customerConn, Long.valueOf(domain.partitionId));
			}
		}.runForNewDomain());
						
		update(R806, "Add end_time column to account_XXX_cdr_ivr table", new EJBService.CDRIvrEndTimeUpdater());
		update(R811, "Set COULD_USE_BOTH_TYPES_OF_SOFTPHONE flag", EJBService.DummyUpdater.create());
		update(R811, "Add software_subtype column to domain_host_software", new ColumnUpdater("domain_host_software", "software_subtype", ColType.INT, AllowNull.NO, Integer.valueOf(0)));
		update(R806, "Add index for (`pd_campaign_fk`, `recording_status`, `deleted`) columns to partition_xxx_recording table", EJBService.DummyUpdater.create());
		update(R806, "Update extents flags - enable links", new MainDBQueryUpdater("update extents set flags = flags | "+ FlagsUtil.setFlags(0, true,  new int[] { 32, 33, 34} )));
		update(R806, "add 'billing_url' column", new CompositeUpdater().add(new ColumnUpdater("provider", "billing_url", ColType.STRING_250)).add(new ColumnUpdater("domain", "billing_url", ColType.STRING_250)));
		update(R811, "Dummy updater: set new agent flags to permit transfer/conference to agents/skills", new EJBService.DummyUpdater());

		// These two bit numbers are used as conditions here and again later when the deprecated
		// flags are cleaned.
		final int CAN_CREATE_CONFERENCE_TO_FLAG = 32;
		final int CAN_TRANSFER_CALLS_TO_FLAG = 18;
		// Flags 92 and 93 are granted where bit 18 is set, and flags 94 and 95 where bit 32 is
		// set. The two conditions are independent.
		update(R806, "user flags: set new agent flags to permit transfer/conference to agents/skills", new CompositeUpdater()
			.add(new UserFlagsUpdater(92, 93)
			.setUserSplittedDBversion(false)
			.setConditionBitsOn(CAN_TRANSFER_CALLS_TO_FLAG))

			.add(new UserFlagsUpdater(94, 95)
			.setUserSplittedDBversion(false)
			.setConditionBitsOn(CAN_CREATE_CONFERENCE_TO_FLAG)
			)
		);

		update(R811, "Add time_zone field into user table", new ColumnUpdater("user", "time_zone", ColType.STRING_64));
		update(R811, "Add time_zone field into user_profile table", new ColumnUpdater("user_profile", "time_zone", ColType.STRING_64));
		update(R811, "Dummy updater: Add new num_svisors and num_mob_svisors columns to extents table", new EJBService.DummyUpdater());
		update(R811, "Dummy updater: user flags, separate supervisor flags for campaigns", new EJBService.DummyUpdater());
		// Flags 138 to 143 are granted to users with bit 36 set.
		update(R811, "user flags: separate supervisor flags for campaigns", new UserFlagsUpdater(
			138,
			139,
			140,
			141,
			142,
			143)
			.setUserSplittedDBversion(false)
			.setConditionBitsOn(36)
		);
		update(R81, "Replace the index for (`pd_campaign_fk`, `recording_status`, `deleted`) with index for (`pd_campaign_fk`, `recording_status`, `deleted`, `created`) columns in the partition_xxx_recording table", new EJBService.RecordingsTableIndexUpdater2());
		update(R81, "Add new num_svisors and num_mob_svisors columns to extents table",
			new CompositeUpdater()
					.add(new ColumnUpdater("extents", "num_svisors", ColType.INT, new Integer(0)))
					.add(new ColumnUpdater("extents", "num_mob_svisors", ColType.INT, new Integer(0)))
				.add(new LocalDomainUpdater(true, false) {
				@Override
				public void run() throws Throwable {
					// Every extents row of the account gets 99999 as num_svisors, and
					// num_mob_svisors stays at the column default 0.
					int unlimited = 99999;
					mainStmt.executeUpdate(String.format(
							"UPDATE extents SET num_svisors = %1$s "
							+ " WHERE account_fk=%2$s"
							, unlimited, domain.accountId));
				}
				}));

		update(R812, "Add columns to domain_host_software for specific software configurations", new CompositeUpdater()
			.add(new ColumnUpdater("domain_host_software", "domain_fk", ColType.LONG))
			.add(new ColumnUpdater("domain_host_software", "username", ColType.STRING_250))
		);
		update(R81, "Update Five9 company property with new logo",
				new MainDBQueryUpdater("update company_property set value='/img/favicon.png' where " +
				"name='web.dialog.icon' and company_fk in (select id from company where name='Five9')"));
		// The view is defined over the partition table. Each later redefinition with CREATE OR
		// REPLACE adds columns and must come after those columns are added.
		update(R812, "Add view tenant",
				new MainDBQueryUpdater("create or replace view tenant as select id, name, comments, flags, dsn, reseller_fk, account_fk, settings, ds_name, db_name, disabled_at"
						+ ", company_fk, codec_profile_fk, partition_group_fk, doc_ref, softphone_type, analytics_space_fk from `partition`"));
		update(R812, "Split app_schedule, app_task and app_aux_entity tables from MainDB", new LocalDomainUpdater(true, true) {
			@Override
			public void run() throws Exception {
				log.info("Going to split app_* tables from MainDB for domain=" + domain.partitionId);
				// AppTablesSplitter gets both connections, since it moves the app tables from the
				// main DB into this partition's customer DB.
				new AppTablesSplitter(domain.partitionId, mainConn, customerConn).run();
			}
		});
		update(R812, "Dummy updater: extents flags: turn on outbound dialing modes", new EJBService.DummyUpdater());
		update(R812, "Add index on 'name'-'domain_fk' columns to route_set table",
			new IndexUpdater("route_set", "route_set_name_domain_fk_index", "unique", "`name`, `domain_fk`"));
		update(R812, "Partition Admin flags: User Can Access Billing Tab", new UserFlagsUpdater(144).setUserSplittedDBversion(false).setConditionRolesPresent("PartitionAdmin"));
		update(R812, "Dummy updater: extents flags: turn on outbound dialing modes", new EJBService.DummyUpdater());
		update(R812, "Create new host roles: web-sat", new CompositeUpdater()
			.add(new HostRolesUpdater())
			.add(new MainDBUpdater(DBKind.MAIN) {
				@Override
				public void run() throws Exception {
					// Every host with the WEB role also gets the WEB_SAT role. INSERT IGNORE skips
					// hosts that already have both.
					String sql = "INSERT IGNORE INTO host_host_roles (host_fk, host_role_fk) SELECT host_fk, " + HostRole.WEB_SAT.getDbPK()
						+ " FROM host_host_roles hr WHERE hr.host_role_fk=" + HostRole.WEB.getDbPK();
					mainStmt.executeUpdate(sql);
				}
			})
		);
		// The first array holds the extents flag bits this step turns on. The second array,
		// holding only 18, is also passed to the updater.
		update(R811, "extents flags: turn on outbound dialing modes", new EJBService.ExtentsFlagsUpdater(new int[] { 36, 38, 37, 39 }, new int[] { 18 }));
		update(R811, "Update Five9 company property with new slogan",
				new MainDBQueryUpdater("update company_property set value='Cloud Contact Center Software' where " +
				"name='web.header.slogan' and company_fk in (select id from company where name='Five9')"));
		update(R811, "Update Five9 company property with new logo",
				new MainDBQueryUpdater("update company_property set value='/images/five9_logo_84_44.png' where " +
				"name='web.header.logo_image' and company_fk in (select id from company where name='Five9')"));

		// REPLACE rewrites the matching prefix inside property names. A later R90 step issues the
		// same two statements again.
		update(R82, "Update Five9 Admin and Super jnlp template substitutor names", new MainDBQueryUpdater(
			"update company_property set name = REPLACE(name, 'jnlp.administrator', 'jnlp.domainAdmin') WHERE name LIKE '%jnlp.administrator%'",
			"update company_property set name = REPLACE(name, 'jnlp.supervisor', 'jnlp.domainSupervisor') WHERE name LIKE '%jnlp.supervisor%'"
		));


		update(R82, "DUMMY: UTF8 encoding of campaign scripts", new EJBService.DummyUpdater());
		update(R82, "Create new role - Dashboard.", new HostRolesUpdater());



		update(R82, "DUMMY: Add media_type column to account_XXX_cdr_ivr tables", new EJBService.DummyUpdater());
		update(R82, "DUMMY - Create and fill cdr_media_type table.", new EJBService.DummyUpdater());

		update(R82, "Move the file replication queue to the separate database", new FileReplicationQueueMove());
		update(R82, "Add Call.mediatype CAV.", new EJBService.AddCavUpdater(SystemCAVGroup.CALL_MEDIATYPE));
		update(R82, "Add parent_session_fk and parent_session_relation column to account_XXX_cdr_session tables",
			new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// parent_session_fk is a plain LONG, and parent_session_relation a BYTE defaulting
				// to 0, on the account's session CDR table.
				String tableName = "account_"+ domain.accountId +"_cdr_session";
				updateCustomerDBColumn(tableName, "parent_session_fk", ColType.LONG);
				updateCustomerDBColumn(tableName, "parent_session_relation", ColType.BYTE, 0);
			}
		}.skipForNewDomain()
		);
		update(R82, "Add scc_user_settings_fk column to user table", new ColumnUpdater("user", "scc_user_settings_fk", ColType.LONG, Updater.NULL));
		update(R82, "Add scc_user_settings_fk column to user_profile table", new ColumnUpdater("user_profile", "scc_user_settings_fk", ColType.LONG, Updater.NULL));
		update(R82, "Add version to the unique index of ws_host table", new MainDBUpdater("ws_host"){
			@Override
			public void run() throws SQLException {
				dropIndex(mainStmt, "ws_host", "hostfk_service_unique_index");
				createIndex(mainStmt, "ws_host", "hostfk_service_version_unique_index", "UNIQUE", "`host_fk`,`service_type`, `version`");
			}
		});
		update(R812, "Update domain config Base64 fields", new Base64FieldsDomainConfigUpdater());
		update(R82, "Create and fill cdr_media_type table.", new EJBService.CDRMediaTypeUpdater());
		update(R82, "Add media_type column to account_XXX_cdr_participant tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				String tableName = "account_"+ domain.accountId +"_cdr_participant";
				updateCustomerDBColumn(tableName, "media_type", ColType.BYTE, Integer.valueOf(1));
			}
		}.skipForNewDomain());			
		update(R82, "Adding Visual call type to CDR table", new MainDBQueryUpdater(CallType.getTableUpdateSQL()));

		update(R82, "Adding account_XXX_cdr_text table", new EJBService.CDRTablesCreationUpdater(TextParticipantDBValue.kind));
		
		update(R82, "Create and fill tables for MultiChannel Data", new EJBService.MultiChannelDataUpdater());
		update(R82, "DUMMY", EJBService.DummyUpdater.create());
		update(R82, "DUMMY", EJBService.DummyUpdater.create());
		update(R82, "DUMMY: add 'sococare_url' column", EJBService.DummyUpdater.create());
		// The main DB part of the user split is registered before the customer DB part, and the
		// [None] row is created in user_cust afterwards.
		update(R82,
					"Split user table, main part: create user_main view, add schedule_text column to domain table",
					UsersSplitter.getMainDBUpdater()
		);
		update(R82,
					"Split user table, customer part: move user (MainDB) to user_cust (CustomerDB). Move user_launch, " +
						"pwd_history, pwd_reset_request, user_profile_roles to Customer DB",
					UsersSplitter.getCustomerDBUpdater()
		);
		update(R82, "Create [None] user in user_cust table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Throwable {
				// REPLACE on id 0 makes the placeholder user exist in the customer table, like the
				// main DB row created earlier.
				customerStmt.executeUpdate("REPLACE INTO user_cust (id, name) VALUES (0, '[None]')");
			}
		}.runForNewDomain());
		update(R82, "Add rep_ds_name and stat_ds_name to partition", new CompositeUpdater(
			new ColumnUpdater("partition", "rep_ds_name", ColType.STRING_250),
			new ColumnUpdater("partition", "stat_ds_name", ColType.STRING_250)
		));
		// Redefines the view to add rep_ds_name and stat_ds_name, the two columns added to
		// partition by the step just before.
		update(R82, "Update view tenant with rep_ds_name and stat_ds_name", new MainDBQueryUpdater(
				"create or replace view tenant as select id, name, comments, flags, dsn, reseller_fk, account_fk, settings, "
						+ "ds_name, db_name, disabled_at, company_fk, codec_profile_fk, "
						+ "partition_group_fk, doc_ref, softphone_type, analytics_space_fk, rep_ds_name, stat_ds_name from `partition`")
		);
		update(R82, "add 'sococare_url' column", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "sococare_url", ColType.STRING_250))
			.add(new ColumnUpdater("domain", "sococare_url", ColType.STRING_250))
			.add(new ColumnUpdater("domain", "bdc_sococare_url", ColType.STRING_250))
		);
		update(R82, "Create scc_tracking_tables", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// A separate Statement is opened on the customer connection and closed by
				// try-with-resources. The table is created only when SHOW TABLES finds no
				// scc_tracking_tables.
				try(Statement st = customerConn.createStatement()) {
					try(ResultSet rs = st.executeQuery("SHOW TABLES LIKE 'scc_tracking_tables'")) {
						if(!rs.next()) {
							st.executeUpdate("create table if not exists scc_tracking_tables ("
								+ "      id int primary key not null auto_increment,"
								+ "      table_name varchar(255),"
								+ "      has_id_pk tinyint not null,"
								+ "      key table_name_index(table_name)"
								+ "  ) comment 'Triggers-based syncronization with SoCoCare, to be removed'");
						}
					}
				}
			}
		}.runForNewDomain());
		update(R82, "Create extents_scc_tracking table in MainDB", new MainDBQueryUpdater(
			"create table if not exists extents_scc_tracking ("
			+ " extents_fk bigint not null primary key,"
			+ " enabled tinyint not null,"
			+ " sync_ts bigint not null default 0,"
			+ " index sync_ts_index(sync_ts))"
		));
		// Flag 96 is set only for users holding the Agent role.
		update(R82, "Agent flag: allows an agent select Recycle Disp. TRUE by default", new UserFlagsUpdater(true, true, 96).setConditionRolesPresent("Agent"));
		update(R82, "Add dashboard_settings column to user_cust table", new ColumnUpdater("user_cust", "dashboard_settings", ColType.MEDIUMTEXT, Updater.NULL));
		update(R82, "Add new SUM error messages", new MainDBQueryUpdater("insert into upload_errors (id, error_text) values "
				+ "(-1001, 'Parse error'), "
				+ "(-1002, 'Duplicate Contact record key'), "
				+ "(-1003, 'No Contact record was created') "
				+ "on duplicate key update error_text=values(error_text)"
		));
		update(R82, "Add new reason code 'Text' to reason_code table", new EJBService.DefaultSystemReasonCodesUpdater());
		update(R82, "DUMMY: Agent flags: call/xfer/conf to: external/inbound/agents/skills", EJBService.DummyUpdater.create());
		update(R82, "Add nas for resources field to `domain` table", new CompositeUpdater()
			.add(new FKColumnUpdater("domain", "resources_nas_fk", "nas", "id", "fk_domain_resources_nas"))
			.add(new FKColumnUpdater("domain", "bkp_resources_nas_fk", "nas", "id", "fk_domain_bdc_resources_nas"))
		);
		update(R82, "add 'sococare_reports_url' column", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "sococare_reports_url", ColType.STRING_250))
			.add(new ColumnUpdater("domain", "sococare_reports_url", ColType.STRING_250))
		);
		update(R82, "Add references to avatar resource id from user", new FKColumnUpdater("user_cust", "avatar_res_fk", "custom_resource", "id"));
		update(R82, "add 'rec_status_saved', 'upload_priority' columns and 'ix_campaign_count_n_rows2' index to the recording table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// rec_status_saved is nullable with no default, while upload_priority is NOT NULL
				// default 0. The composite index is created after both exist because it includes
				// upload_priority.
				updateCustomerDBColumn(getRecordingTableName(), "rec_status_saved", ColType.BYTE, AllowNull.YES, null);
				updateCustomerDBColumn(getRecordingTableName(), "upload_priority", ColType.BYTE, AllowNull.NO, Integer.valueOf(0));
				createIndex(customerStmt, getRecordingTableName(), "ix_campaign_count_n_rows2", null,
					"`pd_campaign_fk`, `recording_status`, `deleted`, `created`, `upload_priority`");
			}
		});
		update(R82, "add 'scc_dashboard_url' and 'vcc_dashboard_url' columns", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "scc_dashboard_url", ColType.STRING_250))
			.add(new ColumnUpdater("provider", "vcc_dashboard_url", ColType.STRING_250))
		);
		update(R82, "Add vivr_max_number_lines to pd_campaign", new CompositeUpdater()
			.add(new ColumnUpdater("pd_campaign", "vivr_max_number_lines", ColType.INT, Integer.valueOf(20)))
		);
		update(R82, "Agent flags: call/xfer/conf to: external/inbound/agents/skills", new EJBService.AgentCallXferConfPermissionUpdater());
		update(R82, "add 'scc_rest_api_url' column", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "scc_rest_api_url", ColType.STRING_250))
		);
		update(R82, "Add Call.tcpa_consent_date CAV.", new EJBService.AddCavUpdater(SystemCAVGroup.CALL_TCPA_CONSENT_DATE));
		update(R82, "Fix HAMODULE metaname.", new UpdateLogModuleMetaName(Module.HAMANAGER, "HAManager"));

		final int CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS = 38;
		final int CAN_MAKE_CALL_TO_FLAG = 20;
		// The four deprecated flag numbers include the two constants defined above, and the change
		// is limited to users holding the Agent role.
		update(R82, "Agent flags: clean deprecated make call/xfer/conf to flags", new UserFlagsUpdater(false, true,
			CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS, CAN_MAKE_CALL_TO_FLAG, CAN_CREATE_CONFERENCE_TO_FLAG, CAN_TRANSFER_CALLS_TO_FLAG)
			.setConditionRolesPresent("Agent")
		);
		update(R82, "Add columns to partition_xxx_campaign_stats to support FCC connected calls", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// The new counter defaults to -1 rather than 0, so existing rows keep -1 until
				// written.
				updateCustomerDBColumn(getCampaignStatsTableName(), "fcc_calls_connected", ColType.INT, Integer.valueOf(-1));
			}
		});
		update(R82, "Change column type for the 'name' column in the partition_xxx_recording", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				updateCustomerDBColumn(getRecordingTableName(), "name", ColType.MEDIUMTEXT, AllowNull.YES, NULL);
			}
		});
		update(R82, "Change column type for the 'comment' column in the partition_xxx_voicemail", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				updateCustomerDBColumn(getVoicemailTableName(), "comment", ColType.MEDIUMTEXT, AllowNull.YES, NULL);
			}
		});
		update(R82, "Adding Queue Callback call type to CDR table", new MainDBQueryUpdater("insert ignore into call_type (id, name) values (8, 'Visual')"));
		update(R82, "Set DELETED status to scheduled reports with deleted owner", EJBService.DummyUpdater.create());

		update(R82, "add indexes to improve SAT GR panel perfomance",  new CompositeUpdater()
			.add(
				new IndexUpdater("ha_operands", "operation_fk_ha_operand_type_fk", null, "`operation_fk`, `ha_operand_type_fk`")
				).add(new IndexUpdater("ha_operation_domains", "domain_fk_operation_fk","unique", "`domain_fk`, `operation_fk`"))
		);
		update(R82, "extend 'interaction_type_fk' column from TINYINT to INT", new LocalDomainUpdater(false,true) {
			@Override
			public void run() throws Exception {
					// The account's multichannel table column becomes a nullable INT, and the
					// interaction_type id a NOT NULL INT default 0, so both sides of the reference
					// widen together.
					updateCustomerDBColumn("account_" + domain.accountId + "_multi_channel_data",
						"interaction_type_fk", ColType.INT, AllowNull.YES, null);
					updateCustomerDBColumn("interaction_type", "id", ColType.INT, AllowNull.NO, Integer.valueOf(0));
			}
		});
		update(R82, "Add id column and indexes to partition_xxx_audit table", new EJBService.PartitionAuditUpdater());
		update(R82, "Create and fill tables (extended) for MultiChannel Data",
						new EJBService.MultiChannelDataUpdater());
		// Scheduled items whose owner id is not in user_cust get the DELETED status number. Items
		// with a NULL user_fk do not match under NOT IN and keep their status.
		update(R82, "Set DELETED status to scheduled reports with deleted owner", new LocalDomainQueryUpdater(DBKind.CUSTOMER,
			" UPDATE app_schedule SET status = " + ScheduleStatus.DELETED.number() +
			" WHERE user_fk not in (select id from user_cust)"
			));

		update(R85, "Optimize getDomainHostByDomainIdFunc()", new SqlProcUpdater(true, SqlProcFactory.getDomainHostByDomainIdFunc));
		// Only NAS rows whose flags are exactly 0 get bits 16, 17 and 18, which sets flags to
		// 458752 (65536+131072+262144). Rows with any flag already set are left as they are.
		update(R85, "Enable NASFlags NAS_FOR_RECORDINGS, NAS_FOR_PROMPTS, NAS_FOR_RESOURCES for exiting NASes",
			new MainDBQueryUpdater("update nas "
				+ " set flags = flags"
				+ "  | ( 1 << 16)"
				+ "  | ( 1 << 17)"
				+ "  | ( 1 << 18)"
				+ " where flags = 0")
		);
		update(R85, "add country_code to extents table", new MainDBUpdater() {
					@Override
					public void run() throws Exception {
						// The column is varchar(250) with latin1 binary collation, matching
						// country_code.id as set by a later step for the foreign key.
						enforceColumnCorrectness("extents", "country_code", "varchar(250)",
								"`country_code` varchar(250) CHARACTER SET latin1 COLLATE latin1_bin DEFAULT NULL");
					}
		});
		update(R85, "add columns for international numbering support to country_code table", new MainDBUpdater() {
					@Override
					public void run() throws Exception {
						// Two prefix columns are varchar(20). For flags, the expected type string
						// is varchar(20) while the DDL given is bigint(20) NOT NULL default 0.
						enforceColumnCorrectness("country_code", "national_prefix", "varchar(20)", "`national_prefix` varchar(20) Default NULL");
						enforceColumnCorrectness("country_code", "international_prefix", "varchar(20)", "`international_prefix` varchar(20) Default NULL");
						enforceColumnCorrectness("country_code", "flags", "varchar(20)", "`flags` bigint(20) not null Default 0");
					}
				});
		
		// INSERT IGNORE leaves existing rows for ids '1' and '44' unchanged.
		update(R85, "Inserting country codes for UK and Northern America (if missed)", new MainDBQueryUpdater(
				"insert ignore into country_code (id,gmt_offset,country_name) values "
				+ " ('1',0,'North American Region'),"
				+ "  ('44',0,'UK') "
		));
		// COALESCE turns a NULL flags into 0 before bit 0 is set for ids '1' and '44'. The two
		// following statements then set each one's national and international prefix.
		update(R85, "Enabling country code dialing values for US and UK", new CompositeUpdater()
			.add(new MainDBQueryUpdater(
				"update country_code "
						+ " set flags = coalesce(flags,0)"
						+ "  | ( 1 << 0)"
						+ "  where id in ('1','44')"))
				.add(new MainDBQueryUpdater(
						"update country_code "
						+ " set national_prefix = '1', international_prefix = '011'"
						+ "  where id = '1'"
				))
				.add(new MainDBQueryUpdater(
						"update country_code "
						+ " set national_prefix = '0', international_prefix = '00'"
						+ "  where id = '44'"))
		);
		update(R85, "add column 'notes' in 'domain' table", new MainDBUpdater() {
					@Override
					public void run() throws Exception {
						enforceColumnCorrectness("domain", "notes", "varchar(250)", "`notes` varchar(250) Default NULL");
					}
				});
		update(R85, "Adding account_XXX_cdr_preview table", new EJBService.CDRTablesCreationUpdater(PreviewDataDBValue.kind));
		// The two international dialing columns are removed from extents after country_code gains
		// its own prefix columns above.
		update(R85, "Remove extra columns from extents table - international dialing", new CompositeUpdater()
					.add(new RemoveColumnUpdater("extents", "intl_dialing_prefix"))
					.add(new RemoveColumnUpdater("extents", "national_prefix"))
		);
		update(R85, "DUMMY: Add columns for international numbering support to phone_area_code table", EJBService.DummyUpdater.create());
		update(R85, "DUMMY: Create foreign key for extents.country_code->country_code.id", EJBService.DummyUpdater.create());
		update(R85, "DUMMY: Remove columns from phone_area_code table", EJBService.DummyUpdater.create());
		update(R85, "DUMMY: Create phone_area_code_ext table for international numbering support", EJBService.DummyUpdater.create());
		update(R85, "DUMMY: Create foreign key for extents.country_code->country_code.id", EJBService.DummyUpdater.create());

		update(R85, "Remove columns from phone_area_code table", new CompositeUpdater()
			.add(new RemoveColumnUpdater("phone_area_code", "int_code").forMainDB())
			.add(new RemoveColumnUpdater("phone_area_code", "int_code_len").forMainDB())
		);

		update(R85, "DUMMY: Create phone_area_code_ext table for international numbering support", EJBService.DummyUpdater.create());
		// Both sides are first forced to the same varchar(250) latin1 binary definition, and only
		// then is the foreign key created. MySQL requires matching types and collations for the
		// two columns of a foreign key.
		update(R85, "Create foreign key for extents.country_code->country_code.id", new CompositeUpdater()
			.add(new MainDBUpdater() {
				@Override
				public void run() throws Exception {
						enforceColumnCorrectness("country_code", "id", "varchar(250)", "`id` varchar(250) CHARACTER SET latin1 COLLATE latin1_bin NOT NULL DEFAULT ''");
						enforceColumnCorrectness("extents", "country_code", "varchar(250)", "`country_code` varchar(250) CHARACTER SET latin1 COLLATE latin1_bin DEFAULT NULL");
				}
			})
			.add(new FKColumnUpdater("extents","country_code", ColType.STRING_250, "country_code", "id", "extents_countrycode_fk"))
		);
		update(R85, "DUMMY: Add column 'del_rec_on_ftp_upload' to 'domain_properties' table", EJBService.DummyUpdater.create());
		update(R85, "Create phone_area_code_ext table for international numbering support", new EJBService.PhoneAreaCodeExtUpdater());
		update(R85, "add index to improve clearing FileNotFound flag", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// The index covers (recording_status, created) on the domain's recording table.
				createIndex(customerStmt, getRecordingTableName(), "status_created_index", null, "`recording_status`,`created`");
			}
		});
		update(R85, "New HA operation operand type GRACEFUL_ANNOUNCEMENT_TIMEOUT; add HA operation types for graceful GR", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				// Refreshes both HA enum mapping tables, operand types first and then operation
				// types.
				EJBService.updateEnumMapping(OperandType.class, "ha_operand_types");
				EJBService.updateEnumMapping(OperationType.class, "ha_operation_types");
			}
		});
		update(R82, "Add column 'del_rec_on_ftp_upload' to 'domain_properties' table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
					// The column is added as a NOT NULL BYTE with default 0 in the customer
					// domain_settings table.
					updateCustomerDBColumn("domain_settings", "del_rec_on_ftp_upload", ColType.BYTE, AllowNull.NO, Integer.valueOf(0));					
			}
		});

		update(R82, "add 'scc_rest_api_url_int' column", new CompositeUpdater()
			.add(new ColumnUpdater("provider","scc_rest_api_url_int", ColType.STRING_250))
		);

		// Each agent flag is granted where its own condition bit is on: 104 where 103 is set, 105
		// where 98 is set, and 106 where 100 is set.
		update(R82, "Agent flags: speed dial numbers for make call/xfer/conf", new CompositeUpdater()
			.add(new UserFlagsUpdater (104).setConditionBitsOn(103).setConditionRolesPresent("Agent"))
			.add(new UserFlagsUpdater (105).setConditionBitsOn(98).setConditionRolesPresent("Agent"))
			.add(new UserFlagsUpdater (106).setConditionBitsOn(100).setConditionRolesPresent("Agent"))
		);
		update(R85, "Create table 'mgr_states' in Five9GRDS datasource", new MainDBUpdater(){
			@Override
			public void run() throws Exception {
				Connection conn = null;
				Statement stmt = null;
				try {
					// The table goes into the database reached by DBCon.getGRConnection, not the
					// main DB statement the base class provides. The statement and connection are
					// closed in finally even if the CREATE fails.
					conn = DBCon.getGRConnection();
					stmt = conn.createStatement();
					stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `mgr_states` (`id` bigint(20) NOT NULL AUTO_INCREMENT,`ts` bigint(20) NOT NULL,`data_center_fk` bigint(20) NOT NULL,`host_fk` bigint(20) NOT NULL,`domain_fk` bigint(20) NOT NULL,`op_id` varchar(250) DEFAULT NULL,`role` varchar(250) DEFAULT NULL,`state` varchar(250) NOT NULL,`data` varchar(250) DEFAULT NULL,PRIMARY KEY (`id`),KEY `mgr_states_ts_index` (`ts`),KEY `mgr_states_op_id_index` (`op_id`),KEY `mgr_states_domain_fk_op_id_index` (`domain_fk`,`op_id`),KEY `mgr_states_domain_fk_ts_index` (`domain_fk`,`ts`)) ENGINE=InnoDB DEFAULT CHARSET=latin1;");
				} finally {
					SqlUtil.close(stmt);
					SqlUtil.close(conn);
				}				
			}
		});

		update(R90, "Add index maintenance_group.primary_core_fk", new CompositeUpdater()
			.add(new IndexUpdater("maintenance_group", "primary_core_fk_index", null, "`primary_core_fk`"))
			.add(new IndexUpdater("maintenance_group", "primary_telephony_fk_index", null, "`primary_telephony_fk`"))
		);
		update(R90, "DUMMY: Add unique index for SAML-related fields (domain_saml)", EJBService.DummyUpdater.create());
		
		update(R90, "DUMMY: Add SAML/SSO related columns to 'domain_settings' table", EJBService.DummyUpdater.create());
		
		
		
		update(R90, "Add index on ivr_error_codes.code", new CompositeUpdater().add(new IndexUpdater("ivr_error_codes", "code_index", null, "`code`")));

		update(R90, "Add secure column to cav table", new ColumnUpdater("cav", "secure", ColType.BOOLEAN, Integer.valueOf(0)).skipForNewDomain());


		update(R90, "Add strategies_xml column to 'pd_campaign' table", new ColumnUpdater("pd_campaign", "strategies_xml", ColType.MEDIUMTEXT, Updater.NULL));
		update(R90, "Add alpha2_code (2-letter) column to 'country_code' table", new MainDBUpdater() {
			@Override
			public void run() throws Exception {
				enforceColumnCorrectness("country_code", "alpha2_code", "char(2)", "`alpha2_code` char(2) Default NULL");
			}
		});
		// Fills alpha2_code by numeric id: id 1 gets 'US' and id 44 gets 'GB'.
		update(R90, "Fill 2-letter country codes for US and UK", new CompositeUpdater()
			.add(new MainDBQueryUpdater("update country_code set alpha2_code='US' where id=1"))
			.add(new MainDBQueryUpdater("update country_code set alpha2_code='GB' where id=44"))
		);
		
		update(R90, "Set LIVE CONNECT flag for PSTN participant - DUMMY", EJBService.DummyUpdater.create());
		update(R90, "Set LIVE CONNECT flag for PSTN participant", new CDRPSTNFlagsUpdater());
		
		update(R90, "Put new system prompts into DB - DUMMY", EJBService.DummyUpdater.create());
		update(R90, "Adjust 'domain_saml' table structure; remove 'user_saml' table", new SamlMainUpdater());
		update(R90, "Add SAML/SSO related columns to user_cust, domain_settings", new SamlCustUpdater());
		
		update(R90, "Add cluster_nodes to db_server", new CompositeUpdater().add(new ColumnUpdater("db_server", "cluster_nodes", ColType.STRING_250)));


		// Sets 'GB' for id 44 again and rewrites extents rows that stored 'UK' as their country
		// code to 'GB'.
		update(R90, "Fill 2-letter country codes for US and UK", new CompositeUpdater()
			.add(new MainDBQueryUpdater("update country_code set alpha2_code='GB' where id=44"))
			.add(new MainDBQueryUpdater("update extents set country_code='GB' where country_code='UK'"))
		);
		update(R90, "Remove obsolette index and add new one for the partition_xxx_file_request table", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws SQLException {
				// The old index is removed before the new four-column fetch_regular index is
				// created on the domain's file request table.
				removeIndex(customerStmt, FileRequestTableImpl.getTableName(domain.partitionId), "select_for_executing");
				createIndex(customerStmt, FileRequestTableImpl.getTableName(domain.partitionId), "fetch_regular", null,
				"`file_transfer_credentials_fk`,`state`,`priority`,`created`");
			}
		});
		update(R90, "Add alternative data sources to partition", new CompositeUpdater()
			.add(new FKColumnUpdater("partition", "alternative_ds_dc_fk", ColType.LONG, "data_center", "id", "alternativeds_datacenter_fk"))
			.add(new ColumnUpdater("partition", "alternative_ds_name", ColType.STRING_250, Updater.NULL))
			.add(new ColumnUpdater("partition", "alternative_rep_ds_name", ColType.STRING_250, Updater.NULL))
			.add(new ColumnUpdater("partition", "alternative_stat_ds_name", ColType.STRING_250, Updater.NULL))
		);
		update(R90, "Update view tenant with alternative data sources", new MainDBQueryUpdater(
				"create or replace view tenant as select id, name, comments, flags, dsn, reseller_fk, account_fk, settings, "
						+ "ds_name, db_name, disabled_at, company_fk, codec_profile_fk, "
						+ "partition_group_fk, doc_ref, softphone_type, analytics_space_fk, rep_ds_name, stat_ds_name, "
						+ "alternative_ds_dc_fk, alternative_ds_name, alternative_rep_ds_name, alternative_stat_ds_name from `partition`")
		);
		update(R90, "Correct SUM error message for DE8106, added check if no numbers specified", new MainDBQueryUpdater(
				"insert into upload_errors (id, error_text) values "
				+ "(7, '\"Redial\" disposition with dial timeout > 0 has been encountered  while several or zero numbers are in the uploaded list') "
				+ "on duplicate key update error_text=values(error_text)"
		));
		// The FTP_CHIEF role row is created first, so the insert below can reference its key.
		update(R90, "Create new host role 'ftp-chief' and add this role to hosts which have role 'replicator'", new CompositeUpdater()
			.add(new CreateRoleUpdate(HostRole.FTP_CHIEF))
			.add(new MainDBUpdater() {
				@Override
				public void run() throws Exception {
					// Hosts of the current provider that have the REPLICATOR role also get
					// FTP_CHIEF. INSERT IGNORE skips hosts already linked.
					String sql = "INSERT IGNORE INTO host_host_roles (host_fk, host_role_fk) SELECT h.id," + HostRole.FTP_CHIEF.getDbPK()
						+ " FROM host_roles hr,host_host_roles hhr,host h,provider p"
						+ " WHERE hr.id=hhr.host_role_fk AND hhr.host_fk=h.id AND h.provider_fk=p.id AND p.id=" + getProviderId()
						+ " AND hr.id=" + HostRole.REPLICATOR.getDbPK();
					mainStmt.executeUpdate(sql);
				}
			})
		);
		update(R90, "Add farm_fk column to domain table, create index on farm.state", new CompositeUpdater()
			.add(new FKColumnUpdater("domain", "farm_fk", ColType.LONG, "farm", "id", "domain_farm_fk"))
			.add(new IndexUpdater("farm", "farm_state_index", null, "`state`"))
			.add(new IndexUpdater("farm", "farm_version_index", null, "`version`"))
			.add(new IndexUpdater("farm", "farm_name_index", "unique", "`name`"))
		);
		// Renames the role row only while it still has the old name, so later runs do nothing.
		update(R90, "Rename host role 'files-exchange-chief' to 'ftp-chief'", new MainDBQueryUpdater(
				"UPDATE host_roles SET name='" + HostRole.FTP_CHIEF.getDbName() + "'"
				+ " WHERE id=" + HostRole.FTP_CHIEF.getDbPK() + " AND name='files-exchange-chief'"
		));
		update(R90, "Renaming prompt (DE8594)", new MainDBUpdater("prompt") {
			@Override
			public void run() throws SQLException {
				mainStmt.executeUpdate("update prompt set name = 'QC3PleaseEnterYourPhoneNumberE164' where id = -30");
			}
		});
		update(R90, "Increase size of fields (DE8633)", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Throwable {
				customerStmt.executeUpdate("alter table qcb_backup modify column config longtext not null");
				customerStmt.executeUpdate("alter table qcb_backup modify column info longtext not null");
			}
		});
		// Unique indexes on name and short_name are created before ClusterRolesUpdater runs, so
		// duplicate role names would be refused from then on.
		update(R90, "Add indexes to cluster_role table", new CompositeUpdater()
			.add(new IndexUpdater("cluster_role", "cluster_role_name_index", "unique", "`name`"))
			.add(new IndexUpdater("cluster_role", "cluster_role_short_name_index", "unique", "`short_name`"))
			.add(new ClusterRolesUpdater())
		);
		// Four unique indexes on the cluster table: name, route key, virtual host with port, and
		// virtual IP with port.
		update(R90, "Add indexes to cluster table", new CompositeUpdater()
			.add(new IndexUpdater("cluster", "cluster_name_index", "unique", "`name`"))
			.add(new IndexUpdater("cluster", "cluster_route_key_index", "unique", "`route_key`"))
			.add(new IndexUpdater("cluster", "cluster_virtual_host_port_index", "unique", "`virtual_host`, `port`"))
			.add(new IndexUpdater("cluster", "cluster_virtual_ip_port_index", "unique", "`virtual_ip`, `port`"))
		);
		update(R90, "Alter table channel_cfg add index board_cfg_register_group_index (board_cfg_fk, register_group_fk)",
			new IndexUpdater("channel_cfg", "board_cfg_register_group_index", null, "`board_cfg_fk`, `register_group_fk`"));
		update(R90, "Add indexes to cluster_member table", new CompositeUpdater()
			.add(new IndexUpdater("cluster_member", "cluster_member_name_index", "unique", "`name`"))
			.add(new IndexUpdater("cluster_member", "cluster_member_host_port_index", "unique", "`host`, `port`"))
		);
		update(R90, "Add indexes to load_balancer table", new IndexUpdater("loadbalancer", "loadbalancer_name_index", "unique", "`name`"));
		update(R90, "Add indices to the replication table", new FileReplicationQueueUpdater());
		update(R90, "MGR-aware getDomainHostByDomainIdFunc()", new SqlProcUpdater(true, SqlProcFactory.getDomainHostByDomainIdFunc));
		update(R90, "add 'web_reporting_url' column", new CompositeUpdater()
			.add(new ColumnUpdater("provider", "web_reporting_url", ColType.STRING_250))
		);
		update(R90, "Add host, user_name and user_password columns to load_balancer table", new CompositeUpdater()
			.add(new ColumnUpdater("loadbalancer", "host", ColType.STRING_250))
			.add(new ColumnUpdater("loadbalancer", "user_password", ColType.STRING_250))
			.add(new ColumnUpdater("loadbalancer", "user_name", ColType.STRING_250))
			.add(new FKColumnUpdater("cluster_member", "data_center_fk", "data_center", "id"))
		);
		update(R90, "Update Five9 company property with login_URL and email_phone", new EJBService.InitDefaultCompanyPropertiesUpdater());
		// INSERT IGNORE adds the id -1 code only if row -1 does not exist.
		update(R90, "Add \"user defined\" ivr error code (DE9087)", new MainDBQueryUpdater(
				"INSERT IGNORE INTO ivr_error_codes (id, description, code) VALUES (-1, 'User defined error code', -1)"
		));
		update(R90, "Fix company_property entries for domainAdmin and domainSupervisor", new MainDBQueryUpdater(
			"update company_property set name = REPLACE(name, 'jnlp.administrator', 'jnlp.domainAdmin') WHERE name LIKE '%jnlp.administrator%'",
			"update company_property set name = REPLACE(name, 'jnlp.supervisor', 'jnlp.domainSupervisor') WHERE name LIKE '%jnlp.supervisor%'"
		));
		update(R90, "Add softphone default settings to domain_settings table - DUMMY", EJBService.DummyUpdater.create());
		update(R90, "Add softphone default settings to domain_settings table (2)", new LocalDomainUpdater(false, true) {
			@Override
			public void run() throws Exception {
				// The column is created with default 3, and existing rows at 0 are raised to 3.
				// Any other nonzero value is kept.
				updateCustomerDBColumn("domain_settings", "softphone_default_flags", ColType.INT, AllowNull.NO, Long.valueOf(3L));
				customerStmt.executeUpdate("UPDATE domain_settings SET softphone_default_flags = " + Long.valueOf(3L)
					+ " WHERE softphone_default_flags=0");
			}
		});
		update(R90, "Create new role - freedom-dashboard.", new HostRolesUpdater());
		// Returns the same MigrateCustomerDataUpdater instance that was registered as "Migrate
		// customer data to customer DBs".
		return customerDataUpdater;
    }

    /**
     * Returns normally when ha_operations has no timestamp column. When the column exists, it
     * drops the HA operation tables and then throws, so the step fails and the run stops at this
     * point.
     */
    private static void bdcForceTableRecreate() throws Exception {
		String tableName = "ha_operations";
		if (log.isDebugEnabled()) log.debug("Checking " + tableName);
		Connection conn = null;
		Statement stmtUpdate = null;
		PreparedStatement stmtSelect = null;
		try {
			// Uses an application connection from DBCon rather than an updater-supplied statement,
			// because this static helper has no updater context.
			conn = DBCon.getAppConnection(true);
			stmtSelect = conn.prepareStatement("show columns from ha_operations like 'timestamp'");
			ResultSet res = stmtSelect.executeQuery();
			if(res.next()) {
				log.info("Going to modify DB for table " + tableName);
				stmtUpdate = conn.createStatement();
				// The four linked HA tables are dropped before ha_operations itself, and IF EXISTS
				// lets the batch succeed when some are already gone.
				stmtUpdate.addBatch("drop table IF EXISTS ha_operation_domains");
				stmtUpdate.addBatch("drop table IF EXISTS ha_operation_domain_hosts");
				stmtUpdate.addBatch("drop table IF EXISTS ha_operation_providers");
				stmtUpdate.addBatch("drop table IF EXISTS ha_operands");
				stmtUpdate.addBatch("drop table IF EXISTS ha_operations");
				stmtUpdate.executeBatch();
				log.fatal("\n\t\t========= PLEASE RESTART JBOSS TO COMPLETE DATABASE UPDATE =======\n");
				// The thrown SQLException is caught by the catch below, logged as an error and
				// rethrown, so the caller receives it.
				throw new SQLException("========= PLEASE RESTART JBOSS TO COMPLETE DATABASE UPDATE =======");
			}
		} catch (Exception e) {
			log.error("Error while modifying DB for table " + tableName, e);
			throw e;
		} finally {
			// Statements and connection are closed on every path, including the deliberate throw;
			// a statement that was never created is still null here when passed to the close
			// helpers.
			EJBService.closeStatement(stmtSelect);
			EJBService.closeStatement(stmtUpdate);
			EJBService.closeConnection(conn);
		}
	}		
}
