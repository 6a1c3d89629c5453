package com.syratec.inf.ejb;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.CrmCriteriaUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.StrUtils;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import org.jboss.logging.Logger;

@VccService(name = "EJB", dependsOn = "Configuration")
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {
	public static final Logger log = Logger.getLogger(EJBService.class);


    /////////////// Db Structure migration ////////////////////////////////////////////////////////////

	private interface CampaignMigrator {
		public void migrateCampaignState(long campaignId, int version) throws SQLException;
	}

	static class SafeHarborMusicUpdater extends LocalDomainUpdater {
		public SafeHarborMusicUpdater() {
			super(true, true);
			runForNewDomain();
		}

		@Override
		public void run() throws SQLException {
			final String getBackupMsgRequest = "SELECT backup_msg FROM domain WHERE id=" + domain.domainId;
			String backupMsg = null;
			try (ResultSet backupRs = mainStmt.executeQuery(getBackupMsgRequest)) {
				if (backupRs.next()) {
					backupMsg = backupRs.getString(1);
				}
			}
			// Without a backup message there is nothing to link, so no prompt is created and no
			// campaign is changed.
			if (StrUtils.isBlank(backupMsg)) { // no safe harbor message defined
				return;
			}

			// Global prompts, those with a null domain_fk, are matched as well, so an existing
			// shared prompt is reused.
			String getPromptRequest = "SELECT id FROM prompt WHERE (domain_fk=" + domain.domainId +
					" OR domain_fk is null) AND filename=" + SqlUtil.quoteSQLString(backupMsg);
			Long promptId = null;
			try (ResultSet promptRs = customerStmt.executeQuery(getPromptRequest)) {
				if (promptRs.next()) {
					promptId = promptRs.getLong(1);
				}
			}
			if (promptId == null) {
				log.info("Prompt is not defined for safe harbor message file " + backupMsg);
			} else {
				log.info("Prompt with id=" + promptId + " is found for safe harbor message file " + backupMsg);
			}

			// When no prompt exists for the file, a free name is chosen per domain, including
			// global prompts: SafeHarborMessage, then SafeHarborMessage1, SafeHarborMessage2, and
			// so on.
			if (promptId == null) {
				// find unique name for prompt
				promptId = new Long(getNextIdForTable("Prompt"));
				final String promptNameTemplate = "SafeHarborMessage";
				String promptName;
				int idx = 0;
				boolean hasNext;
				do {
					promptName = promptNameTemplate + (idx > 0 ? idx : "");
					try (ResultSet nameRs = customerStmt.executeQuery("SELECT id FROM prompt WHERE name='" +
							promptName + "' AND (domain_fk is null OR domain_fk=" + domain.domainId + ")")) {
						hasNext = nameRs.next();
					}
					++idx;
				} while (hasNext);

				String createPromptRequest = "INSERT INTO prompt (id, name, description, filename, domain_fk) VALUES " +
						"(" + promptId + ",'" + promptName + "'," +
						"'Music used to play prompt when outbound campaign failed to transfer call',"
						+ SqlUtil.quoteSQLString(backupMsg) + "," + domain.domainId + ")";
				customerStmt.executeUpdate(createPromptRequest);
				log.info("New prompt with id=" + promptId + " is successfully created");
			}

			// point matching campaigns of the domain at the prompt and set the safe harbor music flag
			String updateCampaignsRequest = "UPDATE pd_campaign SET queue_timeout_prompt_fk=" + promptId +
					", flags=flags|" + (1L << 42) +
					" WHERE domain_fk=" + domain.domainId +
					" AND (flags & " + ((1L << 43) | (1L << 42) | (1L << 27)) + ")=" + (1L << 27);
			int rowsAffected = customerStmt.executeUpdate(updateCampaignsRequest);
			log.info(rowsAffected + " campaigns were updated to set safe harbor music");
		}
	}

	static class PhoneAreaCodesUpdater extends Updater{
		private final String createTable = "CREATE TABLE `phone_area_code` (" +
				"`code` varchar(20) character set latin1 collate latin1_bin default NULL," +
				"`code_len` int NOT NULL default '0'," +
				"`time_zone` varchar(250) character set latin1 collate latin1_bin default NULL," +
				"`gmt_offset` int(11) NOT NULL default '0'," +
				"PRIMARY KEY  (`code`)," +
				"KEY `code_len_index` (`code_len`)" +
				") ENGINE=InnoDB DEFAULT CHARSET=latin1";
		private final String hasTable = "SHOW tables like 'phone_area_code'";
		/**
		 * International codes are built as 011 + country code + optional city code. For example,
		 * country 44 with city 20 gives 0114420 with length 7.
		 */
		private final String selectFromInternational = "SELECT CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as code, 3 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as code_len, time_zone, gmt_offset FROM intl_bill_rate";
		private final String selectFromLocal = "SELECT id as code, char_length(id) as code_len, time_zone, gmt_offset FROM area_code";

		private static String insertFromSource(String source){
			return "INSERT INTO `phone_area_code` " + source;
		}

		/**
		 * update db with new table if needed
		 */
		private void updateDB(Statement statement) throws SQLException {
			// The table is created and filled only when it does not exist yet, so this runs at
			// most once per database. Local area codes are inserted before international ones.
			boolean migrationComplete = true;
			try (ResultSet rs = statement.executeQuery(hasTable)) {
				migrationComplete = rs.next();
			}
			if (migrationComplete) {
				return;
			}

			statement.executeUpdate(createTable);
			statement.executeUpdate(insertFromSource(selectFromLocal));
			statement.executeUpdate(insertFromSource(selectFromInternational));
		}

		@Override
		public void run() throws Throwable {
			Connection connection = null;
			Statement statement = null;
			try {
				connection = DBCon.getAppConnection(true);
				statement = connection.createStatement();

				updateDB(statement);
			} finally {
				SqlUtil.close(statement);
				SqlUtil.close(connection);
			}
		}
	}

	/*
	The version of a pd_campaign_%n%_state table is recognized by its column count:
		3 columns  - version 1
		17 columns - version 2
		11 columns - version 3 if `last_call_id` is a varchar, otherwise version 4
	Any other column count gives -1.
	*/

	private static abstract class BaseCampaignStateUpdater extends LocalDomainUpdater implements CampaignMigrator {
		protected BaseCampaignStateUpdater(boolean needMainDb, boolean needCustomerDb) {
			super(needMainDb, needCustomerDb);
		}

		private static class ColumnInfo {
			public String name;
			public String type;
		}

		protected static ColumnInfo findColumnByName(String name, List<ColumnInfo> columns) {
			for (ColumnInfo column : columns) {
				if (column.name.equals(name)) {
					return column;
				}
			}
			return null;
		}

		protected int getCampaignStateTableVersion(String table) throws SQLException {
			List<ColumnInfo> columns = new LinkedList<>();
			try (ResultSet rs =
				   customerStmt.executeQuery("SHOW COLUMNS FROM " + table)) {
				while (rs.next()) {
					ColumnInfo columnInfo = new ColumnInfo();
					columnInfo.name = rs.getString(1);
					// The type is lower-cased so the prefix check on "varchar" does not depend on
					// how the server reports case.
					columnInfo.type = rs.getString(2).toLowerCase();
					columns.add(columnInfo);
				}
			}
			int size = columns.size();
			switch (size) {
				// The column count identifies the table layout: 11 columns is version 3 or 4, 17
				// is version 2, 3 is version 1, and any other count gives -1. With 11 columns, the
				// type of last_call_id tells versions 3 and 4 apart.
				case 0xB:
					ColumnInfo lastCallId = findColumnByName("last_call_id", columns);
					if (lastCallId.type.startsWith("varchar")) {
						return 3;
					}
					return 4;
				case 0x11:
					return 2;
				case 3:
					return 1;
				default:
					return -1;
			}
		}

		protected List<Long> getDomainCampaigns(long domainId) throws SQLException {
			try (ResultSet rs =
				   customerStmt.executeQuery("SELECT id FROM pd_campaign WHERE domain_fk = " + domainId)) {
				LinkedList<Long> campaignIds = new LinkedList<>();
				while (rs.next()) {
					campaignIds.add(rs.getLong(1));
				}
				return campaignIds;
			}
		}

		protected boolean tableExists(String table) throws SQLException {
			try (ResultSet rs =
				   customerStmt.executeQuery("SHOW TABLES LIKE '" + table + "'")) {
				return rs.next();
			}
		}

		protected static String getCampaignStateTableName(Long campaignId){
			return "pd_campaign_" + campaignId + "_state";
		}

		protected static String getCampaignNumberStateTableName(Long campaignId){
			return "pd_campaign_" + campaignId + "_number_state";
		}

		@Override
		public void run() throws SQLException {
			List<Long> campaignIds = getDomainCampaigns(domain.domainId);
			log.debug("got " + campaignIds.size() + " campaigns to migrate for domain " + domain.domainId);
			try {
				// Campaigns without a state table are skipped. An exception here is logged and
				// ends the loop for this domain without being rethrown, so the remaining campaigns
				// of the domain are not migrated.
				for (Long campaignId : campaignIds) {
					String table = getCampaignStateTableName(campaignId);
					if (!tableExists(table)) {
						log.debug("no " + table + " found, nothing to migrate");
						continue;
					}

					log.info("migrating table " + table);
					int version = getCampaignStateTableVersion(table);
					migrateCampaignState(campaignId, version);
				}
			} catch (Exception e) {
				log.error("exception when performing campaign migration: ", e);
			}
		}
	}

	static class CampaignStateUpdater extends BaseCampaignStateUpdater {

		public CampaignStateUpdater() {
			super(false, true);
		}

		private final String[] columnsToAlter = {
				"`type` `state` tinyint(4) NOT NULL default '0'",
				"`active_number` `active_number_index` tinyint(4) NOT NULL default '0'",
				"`attempt_counter` `redial_attempt` tinyint(4) NOT NULL default '0'"

		};

		private final String[] columnsToAdd = {
				"`consideration_time` int default 0",
				"`state_change_time` int default 0",
				"`last_call_id` varchar(48) default NULL",
				"`last_agent_id` bigint(20) default NULL",
				"`skip_time` int unsigned  default NULL",
				"`skip_reason` tinyint(4) NOT NULL default '0'",
				"`create_time` int default 0"
		};

		private final String[] keysToAdd = {
				"`state_index` (`state`)",
				"`consideration_time_index` (`consideration_time`)",
				"`skip_time_index` (`skip_time`)",
				"`create_time_index` (`create_time`)",
				"`state_change_time_index` (`state_change_time`)"
		};

		private final String[] columnsToDrop = {
				"`next_dial_time`",
				"`n1_last_disposition`",
				"`n1_disposition_time`",
				"`n1_redial_counter`",
				"`n1_next_dial_time`",
				"`n2_last_disposition`",
				"`n2_disposition_time`",
				"`n2_redial_counter`",
				"`n2_next_dial_time`",
				"`n3_last_disposition`",
				"`n3_disposition_time`",
				"`n3_redial_counter`",
				"`n3_next_dial_time`"
		};

		private final String campaignNumberState =
				"CREATE TABLE IF NOT EXISTS `pd_campaign_%campaignId%_number_state` (" +
				"`crm_fk` bigint(20) NOT NULL," +
				"`type` tinyint(4) NOT NULL default '1'," +
				"`last_disposition` int default NULL," +
				"`last_disposition_time` int default NULL," +
				"`dial_attempt` int unsigned  NOT NULL default '0'," +
				"`next_dial_time` int default NULL," +
				"`reset_counter` tinyint(4) NOT NULL default '0'," +
				" `last_reset_time` int unsigned  default NULL," +
				"PRIMARY KEY  (`crm_fk`, `type`)," +
				"KEY `type_index` (`type`)," +
				"KEY `last_disposition_index` (`last_disposition`)," +
				"KEY `last_disposition_time_index` (`last_disposition_time`)," +
				"KEY `dial_attempt_index` (`dial_attempt`)," +
				"KEY `next_dial_time_index` (`next_dial_time`)" +
				") ENGINE=InnoDB DEFAULT CHARSET=latin1";

		@Override
		public void migrateCampaignState(long campaignId, int version) throws SQLException {
			String table = getCampaignStateTableName(campaignId);

			// Only version 2 tables (17 columns) have the n1..n3 columns this migration reads, so
			// every other version is left untouched.
			if (version != 2){
				log.info("table " + table + " version(" + version + ") does not match the update, skipping it");
				return;
			}

			// The order matters. The renames run first so that the `state` column exists before
			// keysToAdd indexes it and before the consideration_time update reads it.
			for (String stmt : columnsToAlter) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " CHANGE COLUMN " + stmt);
			}

			for (String stmt : columnsToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + stmt);
			}

			for (String stmt : keysToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD KEY " + stmt);
			}

			customerStmt.executeUpdate("UPDATE " + table +
					" SET create_time = " +
					"     LEAST( COALESCE(n1_disposition_time, 2147483647000), " +
					"            COALESCE(n2_disposition_time, 2147483647000), " +
					"            COALESCE(n3_disposition_time, 2147483647000) ) DIV 1000");

			customerStmt.executeUpdate("UPDATE " + table +
					" SET consideration_time = IF(state = 4, next_dial_time DIV 1000, 0 )");

			customerStmt.executeUpdate(campaignNumberState.replaceAll("%campaignId%", (campaignId + "")));

			// Each row is split into up to three number_state rows, one per number slot n1..n3,
			// with the slot number stored as type. Slots with no last disposition are skipped.
			for (int numberType = 1; numberType <= 3; numberType++){
				String statement = "INSERT INTO pd_campaign_" + campaignId + "_number_state " +
						"SELECT crm_fk, " + numberType + " AS type, n" + numberType + "_last_disposition AS last_disposition, n" +
						numberType + "_disposition_time DIV 1000 AS last_disposition_time," +
						"n" + numberType + "_redial_counter AS dial_attempt, " +
						"IF(n" + numberType +
						"_next_dial_time = -1," +
						"    -1," +
						"    GREATEST(n" + numberType + "_next_dial_time, next_dial_time) DIV 1000)," +
								  "0 AS reset_counter," +
								  "NULL AS last_reset_time " +
						" FROM " + table +
						" WHERE n" + numberType + "_last_disposition IS NOT NULL";
				customerStmt.executeUpdate(statement);
			}

			// Columns are dropped only after the copies above, because those INSERT and UPDATE
			// statements still read them.
			for (String stmt : columnsToDrop){
				customerStmt.executeUpdate("ALTER TABLE " + table + " DROP COLUMN " + stmt);
			}
		}
	}

	static class VoicemailDataConverter extends LocalDomainUpdater {
		public VoicemailDataConverter() {
			super(false, true);
		}

		@Override
		public void run() throws Exception {
			final String recTable = "partition_" + domain.partitionId + "_recording";
			final String vmTable = "partition_" + domain.partitionId + "_voicemail";
			final String vmRefTable = "partition_" + domain.partitionId + "_recording_voicemail";

			// The crm_fk column on the recording table marks the old layout. Without it, there is
			// nothing to convert.
			boolean needConversion = columnExists(customerStmt, recTable, "crm_fk");
			if (!needConversion) {
				log.info("Cannot populate voicemail tables: corresponding recording table has new 8.0 format. Either this is a new domain or voicemail update has already been performed.");
				return;
			}

			Long vmId = IdFactory.getFactoryForPartition(domain.partitionId).getIdFor(vmTable, 0L);
			if (vmId == null) {
				throw new Exception("Can't get id for " + vmTable);
			}

			try {
				// All three steps run as one transaction. On any failure they are rolled back and
				// the error is rethrown, and auto-commit is always restored afterwards.
				customerConn.setAutoCommit(false);
				// 1. Fill recording_voicemail table with new vm ids
				customerStmt.executeUpdate("set @nextId=" + (vmId - 1));

				log.debug("Filling " + vmRefTable + " with vmId starting from " + vmId);
				// skip recordings that already have a voicemail reference
				customerStmt.executeUpdate("insert into " + vmRefTable + "(`recording_fk`, `voicemail_fk`) " +
						"select id, @nextId := @nextId+1 " +
						"from " + recTable + " as rec " +
						"where (rec.flags & (1 << 16)) != 0 " +
						"and rec.id not in (select recording_fk from " + vmRefTable + ")");
				log.debug("Rows copied: " + customerStmt.getUpdateCount());

				// 2. Fill voicemail table
				log.debug("Filling " + vmTable);
				customerStmt.executeUpdate("insert into " + vmTable +
						"(`id`, `comment`, `number`, `call_session_id`, `created`, `call_session_fk`, `processing_session_fk`, `flags`, `user_fk`, `crm_fk`, `user_group_fk`, `state`, `recording_type`, `campaign_fk`) " +
						"select ref.voicemail_fk, `name`, `number`, `call_session_id`, `created`, `session_fk`, NULL, `flags`, `user_fk`, `crm_fk`, `user_group_fk`, `state`, `recording_type`, `pd_campaign_fk` " +
						"from " + recTable + " as rec inner join " + vmRefTable + " as ref on rec.id = ref.recording_fk " +
						"where ref.voicemail_fk >= " + vmId);

				log.debug("Rows copied: " + customerStmt.getUpdateCount());

				// 3. Update state of copied recordings to new state
				log.debug("Updating state");
				// Only rows with flag bit 16 set are converted. This update is the last step
				// before commit, so a failure leaves every recording in its old state.
				customerStmt.executeUpdate("update " + recTable + " set recording_type=5 where (flags & (1 << 16)) != 0");
                customerConn.commit();
			} catch (Exception e) {
				try {
					customerConn.rollback();
				} catch (Exception ignored) {
				}
				throw e;
			} finally {
				customerConn.setAutoCommit(true);
			}

			// The id factory is re-seeded from the table, because this run took voicemail ids
			// directly in SQL and did not go through the factory.
			IdFactory.getFactoryForPartition(domain.partitionId).initLongIdFromTable(vmTable, vmTable, 0L);
		}
	}

	static class RemoveMinutesFromCrmCriteria extends CrmCriteriaUpdater {
		@Override
		protected void updateProfile(DialProfile profile) {
			if (profile.crmCriteria != null) {
				try {
					CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();
					// Unmarshalling serves as a format check. If it throws, the profile is logged
					// and left unchanged.
					newCriteria.unmarshall(profile.crmCriteria);
			final String MINUTES_PATTERN = "<type>MINUTES</type>";
			final String HOURS = "<type>HOURS</type>";
			String newCrmCriteria = profile.crmCriteria.replaceAll(MINUTES_PATTERN, HOURS);
			// The replacement is one character shorter per match, so a change in length means at
			// least one MINUTES type was replaced.
			if(newCrmCriteria.length() != profile.crmCriteria.length()){
				profile.crmCriteria = newCrmCriteria;
				profile.wasUpdated = true;
				}
				}
				catch (Exception e){
					log.error("unknown CrmCriteria format " + profile + " it is corrupted: \n ", e);
				}
			}
		}
	}

	static class CampaignLastCallIdUpdater extends BaseCampaignStateUpdater {


		private final String[] columnsToDrop = {
				"`last_call_id`"
		};

		private final String[] columnsToAdd = {
				"`last_call_id` BIGINT default NULL AFTER `redial_attempt`"
		};

		public CampaignLastCallIdUpdater() {
			super(false, true);
		}

		@Override
		public void migrateCampaignState(long campaignId, int version) throws SQLException {
			String table = getCampaignStateTableName(campaignId);

			// Only version 3 tables, with 11 columns and a varchar last_call_id, are converted.
			// Afterwards the column is no longer varchar, so the table reads as version 4 and a
			// second run skips it.
			if (version != 3) {
				log.info("table " + table + " version (" + version + ") does not match, skipping it");
				return;
			}

			for (String col : columnsToDrop) {
				// The column is dropped and re-added as BIGINT rather than altered in place, so
				// its old values are lost.
				customerStmt.executeUpdate("ALTER TABLE " + table + " DROP COLUMN " + col);
			}

			for (String col : columnsToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + col);
			}
		}
	}
}
