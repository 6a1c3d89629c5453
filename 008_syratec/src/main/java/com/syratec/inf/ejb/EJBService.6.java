package com.syratec.inf.ejb;
import com.syratec.cc.cav.ObsoleteCav;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.CustomerDBUpdater;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NumberCategory;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Compression;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import org.jboss.logging.Logger;

@VccService(name = "EJB", dependsOn = {"Configuration"})
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {


    public static final Logger log = Logger.getLogger(EJBService.class);


    public static class ReplaceLegacySubstitutionsInCampaignScriptsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException, DataFormatException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_campaign set zscript = ? where id = ?");
                String sql = String.format("select id, zscript from pd_campaign where domain_fk = %1$d", domain.domainId);
                rs = customerStmt.executeQuery(sql);
                while (rs.next()) {
                    long campaignId = rs.getLong(1);
                    byte[] compressedScript = rs.getBytes(2);
                    // Campaigns with no script are skipped.
                    if (compressedScript == null) {
                        continue;
                    }
                    // The decode here and the encode below both use the platform default charset,
                    // so the rewrite keeps that encoding.
                    String originalScript = new String(Compression.decompress(compressedScript));
                    String updatedScript = ObsoleteCav.replaceObsoleteSubstitutions(originalScript);
                    // Unchanged scripts are not written back, which keeps a rerun free of writes.
                    if (originalScript.equals(updatedScript)) {
                        log.debug("campaign (id=" + campaignId + ") is ok - has no legacy substitutions");
                        continue;
                    }
                    log.info("going to fix legacy substitutions for campaign script, campaing id = " + campaignId);
                    stmtUpdate.setBytes(1, Compression.compress(updatedScript.getBytes()));
                    stmtUpdate.setLong(2, campaignId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }

    }

    public static class ReplaceLegacySubstitutionsInCampaignWorksheetsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_question set description = ? where id = ?");
                StringBuilder sql = new StringBuilder();
                sql.append(" select q.id, q.description");
                sql.append(" from pd_question q , pd_campaign c");
                // Only questions whose text contains '@' are read. All other rows are never
                // touched.
                sql.append(" where q.pd_campaign_fk = c.id and c.domain_fk = " + domain.domainId + " and q.description LIKE '%@%'");
                rs = customerStmt.executeQuery(sql.toString());
                while (rs.next()) {
                    long questionId = rs.getLong(1);
                    String originalQuestionText = rs.getString(2);
                    String updatedQuestionText = ObsoleteCav.replaceObsoleteSubstitutions(originalQuestionText);
                    // StrUtils.equals is used so that a null description counts as unchanged
                    // rather than throwing.
                    if (StrUtils.equals(originalQuestionText, updatedQuestionText))
                        continue;
                    log.info("going to fix legacy substitutions for pd_question, pd_question id = " + questionId);
                    stmtUpdate.setString(1, updatedQuestionText);
                    stmtUpdate.setLong(2, questionId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    public static class ReplaceLegacySubstitutionsInConnectorsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update connector set url = ? where id = ?");
                // As with worksheets, only URLs containing '@' are examined.
                String sql = "select id, url from connector where domain_fk = " + domain.domainId + " and url LIKE '%@%'";
                rs = customerStmt.executeQuery(sql);
                while (rs.next()) {
                    long connectorId = rs.getLong(1);
                    log.debug("processing connector: id =" + connectorId);
                    String originalUrl = rs.getString(2);
                    String updatedUrl = ObsoleteCav.replaceObsoleteSubstitutions(originalUrl);
                    if (StrUtils.equals(originalUrl, updatedUrl)) {
                        log.trace("Connector (id=" + connectorId + ") is ok - has no legacy substitutions");
                        continue;
                    }
                    log.info("going to fix legacy substitutions for connector, connector id = " + connectorId);
                    stmtUpdate.setString(1, updatedUrl);
                    stmtUpdate.setLong(2, connectorId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    static class DCConstraintsUpdater extends MainDBUpdater {
        @Override
        public void run() throws Exception {
            dropConstraintIfExists("provider", "data_center");
            dropConstraintIfExists("host", "provider");
            dropConstraintIfExists("domain_host", "host");

            // The fk columns are made nullable only after their constraints are dropped.
            updateDBColumn("provider", "data_center_fk", ColType.LONG, AllowNull.YES, null);

            updateDBColumn("host", "provider_fk", ColType.LONG, AllowNull.YES, null);

            updateDBColumn("domain_host", "host_fk", ColType.LONG, AllowNull.YES, null);
            // The old index is removed before the unique one is created under a new name.
            removeIndex(mainStmt, "domain_host", "host_fk");
            createIndex(mainStmt, "domain_host", "host_index", "unique", "host_fk");

        }

        private void dropConstraintIfExists(String tableName, String refTableName) {
            try {
                log.info("Dropping constraint between " + tableName + " and " + refTableName + " if exists");
                // A null result means there is no foreign key from tableName to refTableName.
                // Errors are logged and swallowed, so the column changes below still run.
                Updater.FKProperties p = Updater.FKProperties.get(mainStmt, tableName, null, refTableName, null);
                if (p != null) {
                    log.debug("Dropping constraint " + p.fkName);
                    mainStmt.executeUpdate("alter table " + tableName + " drop foreign key " + p.fkName);
                } else {
                    log.debug("No constraint found -- nothing to do");
                }
            } catch (Exception e) {
                log.error("Cannot drop constraint between " + tableName + " and " + refTableName, e);
            }
        }
    }

    private static class CreateCrmFieldIdColumns extends CustomerDBUpdater{

        public CreateCrmFieldIdColumns() {
        }

        public void run() throws Exception {
            String fieldInfoTblName = "crm_field_info";

            String idFieldName = "id";

            enforceColumnCorrectness(fieldInfoTblName, idFieldName, "bigint", "`id` BigInt Null");
            createIndex(fieldInfoTblName, "id_index", "unique", idFieldName);

            String numberInfoTblName = "crm_number_info";
            enforceColumnCorrectness(numberInfoTblName, idFieldName, "bigint", "`id` BigInt Null");
            createIndex(numberInfoTblName, "id_index", "unique", idFieldName);
        }
    }

    private static class FillCrmFieldIdColumns extends LocalDomainUpdater {

        private class FieldInfo {
            byte type;
            long id;
        }

        public void run() throws Exception {
            fillIds("crm_field_info");
            fillIds("crm_number_info");
        }

        private void fillIds(String tableName) throws Exception {
            String selectFields = "Select id, type From " + tableName + " Where partition_fk = " + domain.partitionId;
            ResultSet rs = null;
            Collection<FieldInfo> fieldInfos = new ArrayList<>();

            try {
                if (log.isDebugEnabled())
                    log.debug("Execute query: " + selectFields);

                rs = customerStmt.executeQuery(selectFields);

                while (rs.next()){
                    FieldInfo fieldInfo = new FieldInfo();

                    fieldInfo.id = rs.getLong(1);
                    fieldInfo.type = rs.getByte(2);

                    fieldInfos.add(fieldInfo);
                }
            } finally {
                SqlUtil.close(rs);
            }

            // remove already filled fields.
            Iterator<FieldInfo> iterator = fieldInfos.iterator();
            while (iterator.hasNext()) {
                FieldInfo fieldInfo = iterator.next();
                // A NULL id reads back as 0 through getLong, so 0 means "not yet filled". Rows
                // that already have an id are dropped from the work list. Both tables draw their
                // new ids from the crm_field_info sequence.
                if (fieldInfo.id == 0)
                    fieldInfo.id = getNextIdForCustomerTable("crm_field_info", 1000L);
                else
                    iterator.remove();
            }

            if (fieldInfos.size() > 0) {
                String updateFields = "update " + tableName + " set id=%1$d" +
                        " Where partition_fk = " + domain.partitionId + " And type = %2$d";

                for (FieldInfo fieldInfo : fieldInfos) {
                    // The update matches on partition and type, not on a row id. Every row in the
                    // partition with that type gets the same id.
                    String sql = String.format(updateFields, fieldInfo.id, fieldInfo.type);

                    if (log.isDebugEnabled())
                        log.debug("Execute query: " + sql);

                    customerStmt.executeUpdate(sql);
                }
            }
        }

    }

    static class CreateCrmFieldIds extends CompositeUpdater {
        public CreateCrmFieldIds() {
            // The order matters: the id columns and unique indexes must exist before
            // FillCrmFieldIdColumns writes into them.
            super(new CreateCrmFieldIdColumns(), new FillCrmFieldIdColumns());
        }
    }

    static class MigrateReferencesToCrmFieldIdsFromEmails extends LocalDomainUpdater {
        public void run() throws Exception {
            Map<Long, Long> oldToNewIds = CRMTableImpl.getIdsForMigration(domain.partitionId, customerConn);
            log.info("Going to modify references from emails to crm field ids" + domain.partitionId);
            CRMTableImpl.migrateEmailsToNewCrmId(oldToNewIds, domain.partitionId, customerConn);
        }
    }

    static class RanksTablesUpdater extends MainDBUpdater {
        RanksTablesUpdater() {
            super(DBKind.MAIN);
        }

        private void executeWithIdNumbering(String idToken, String tableName, String sql) throws Exception {
            if (log.isDebugEnabled())
                log.debug("Running update for table " + tableName);

            // The counter starts one below the table's next id because the insert pre-increments
            // @nextId for each row. For example, a next id of 500 sets @nextId to 499, so the
            // inserted rows get ids 500, 501 and so on.
            long nextId = getNextIdForTable(mainStmt, idToken, tableName, false) - 1;
            mainStmt.executeUpdate("set @nextId=" + nextId);

            mainStmt.executeUpdate(sql);

            // update next id for the table after the inserts
            getNextIdForTable(mainStmt, idToken, tableName, false);
        }

        public void run() throws Exception {

            // The "not in" subquery skips domain hosts that already have ranks in the target
            // table, so a rerun adds nothing for them. This first insert also uses "insert
            // ignore", so rows that clash on a key are dropped silently.
            executeWithIdNumbering("AudioEncoderHostRank", "domain_host_audioencoder_host_ranks", "insert ignore into domain_host_audioencoder_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    aehr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    aehr.`rank` as 'rank' from audioencoder_host_ranks aehr       inner join domain_host dh               on aehr.audioencoder_host_fk = dh.id where   dh.host_fk is not null and    aehr.domain_host_fk not in (select domain_host_fk from domain_host_audioencoder_host_ranks)");

            // There is no "ignore" here, so a key clash aborts this insert and the updater. The
            // "not in" filter is the only rerun guard.
            executeWithIdNumbering("MediaHostRank", "domain_host_media_host_ranks", "insert into domain_host_media_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    mhr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    mhr.`rank` as 'rank' from media_host_ranks mhr       inner join domain_host dh               on mhr.media_host_fk = dh.id where   dh.host_fk is not null and    mhr.domain_host_fk not in (select domain_host_fk from domain_host_media_host_ranks)");

            executeWithIdNumbering("SumHostRank", "domain_host_sum_host_ranks", "insert into domain_host_sum_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    shr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    shr.`rank` as 'rank' from sum_host_ranks shr       inner join domain_host dh               on shr.sum_host_fk = dh.id where   dh.host_fk is not null and    shr.domain_host_fk not in (select domain_host_fk from domain_host_sum_host_ranks)");
        }
    }


    static class CampaignNumberStateTableUpdater extends LocalDomainUpdater {

        public void run() throws Exception {
            String columnName = "last_disposition";
            // Errors are caught per campaign, so one failing campaign table does not stop the
            // rest. Campaigns without a number_state table are skipped.
            for (Long campaignId : domain.getCampaignIds()) {
                try {
                    String tableName = "pd_campaign_" + campaignId + "_number_state";
                    if (tableExists(customerStmt, tableName)) {
                        updateCustomerDBColumn(tableName, columnName, ColType.LONG);
                        if (log.isDebugEnabled())
                            log.debug("Column " + columnName + " updated for campaign " + campaignId);
                    } else {
                        if (log.isDebugEnabled())
                            log.debug("Skip update for column " + columnName + " for campaign " + campaignId);
                    }
                } catch (Throwable th) {
                    log.error("Error when update column for campaign id=" + campaignId, th);
                }
            }
        }

    }

    static class RecordingsColIdxUpdater extends LocalDomainUpdater {

        RecordingsColIdxUpdater() {
            super(false, true);
        }

        public void run() throws Exception {
            // Each partition has its own recording table. If it is missing, nothing is done.
            String tblName = "partition_" + domain.partitionId + "_recording";
            if (tableExists(customerStmt, tblName)) {
                removeIndex(customerStmt, tblName, "pd_campaign_index");
                // The new composite index is created before the old columns are removed.
                createIndex(customerStmt, tblName, "campaign_recording_status_index", null, "`pd_campaign_fk`, `recording_status`");
                removeColumn(customerStmt, tblName, "postponed");
                removeColumn(customerStmt, tblName, "crm_fk");
                removeColumn(customerStmt, tblName, "state");
            }
        }
    }


    static class NumberCategoryUpdater extends MainDBUpdater {
        NumberCategoryUpdater() {
            super(DBKind.MAIN);
        }

        public void run() throws Exception {

            // Insert ignore leaves existing categories untouched, so a rerun only adds missing
            // ones.
            PreparedStatement stmt = mainConn.prepareStatement("insert ignore into number_category (id, name) values (?, ?)");
            for (NumberCategory category : NumberCategory.values()) {
                stmt.setLong(1, category.getId());
                stmt.setString(2, category.getName());
                stmt.executeUpdate();
            }
        }
    }


    static class DNISNumberCategoryUpdater extends CustomerDBUpdater {

        public void run() throws Exception {
            Connection conn = null;
            Statement stmt = null;
            try {
                conn = DBCon.getAppConnection(true);
                stmt = conn.createStatement();
                // Only rows whose category is still null are set. Names matching none of the
                // patterns get category 0.
                stmt.executeUpdate(
                        "update dnis set number_category_fk = case " +
                            "when name like '8%' and dial_plan_fk is null then 1 " +
                            "when name like '8%' and dial_plan_fk is not null then 2 " +
                            "when name like '555%' then 3 else 0 end " +
                        "where number_category_fk is null");
                log.debug("DNISes updated: " + stmt.getUpdateCount());
            } finally {
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }

        }
    }


    static class DomainFileTransferCredentialFiller extends LocalDomainUpdater {

        public DomainFileTransferCredentialFiller() {
            super(true, true);
            setRunForNewDomain(true);
        }

        public void run() throws Exception {
            log.info("Attempting to fill in the customer_settings table for the domainId=" + domain.domainId);
            try {
                ResultSet rs = customerStmt.executeQuery("select domain_fk from customer_settings where domain_fk = " + domain.domainId);
                // A settings row is created only when the domain has none, which makes reruns
                // no-ops. If the domain row itself is missing, nothing is inserted.
                if (!rs.next()) {
                    // This reassigns rs, so the first result set is never closed here.
                    rs = mainStmt.executeQuery("select  ftp_host, ftp_username, ftp_password, report_ftp_host, report_ftp_username, report_ftp_password from domain where id = " + domain.domainId);
                    if (rs.next()) {
                        FTCredentials recordingCredentials = new FTCredentials(rs.getString("ftp_host"), rs.getString("ftp_username"), rs.getString("ftp_password"));
                        FTCredentials reportCredentials = new FTCredentials(rs.getString("report_ftp_host"), rs.getString("report_ftp_username"), rs.getString("report_ftp_password"));
                        CustomerSettingsUtil.insertToDatabasePlainSQL(recordingCredentials, reportCredentials, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                        log.info("domain " + domain.domainId + ": a customer settings object was created");
                    }
                } else {
                    log.debug("Customer settings have been already created for domain " + domain.domainId);
                }
            } catch (Exception e) {
                log.error("Failed to create a customer settings object for domain " + domain.domainId);
                // The error is logged and then rethrown, so the updater still reports failure.
                throw e;
            }
        }
    }


    static class ITSPReworkMigrationUpdater extends MainDBUpdater {

        /**
         * Ids come from this updater's idFactory, so the migrated rows share its id sequence.
         */
        private class IdFactoryProvider implements ITSPRework.IdProvider {
            public Long getIdFor(String name) throws Exception {
                return idFactory.getIdFor(name);
            }
        }

        public void run() throws Exception {
            // get providers ids.
            Collection<Long> providers = new ArrayList<>();
            // Provider ids are read fully before migrating because the migration reuses mainStmt.
            // Running another query on a JDBC Statement closes any open result set on it.
            try (ResultSet rs = mainStmt.executeQuery("SELECT id FROM provider")) {
                while (rs.next())
                    providers.add(rs.getLong(1));
            }

            IdFactoryProvider idFactoryProvider = new IdFactoryProvider();

            // migrate provider groups and hosts.
            ITSPRework.migrateProvidersGroupsAndHosts(mainStmt, idFactoryProvider, "default", 19);

            // migrate proxies.
            for (Long providerId : providers)
                ITSPRework.migrateProxies(mainStmt, idFactoryProvider, providerId);
        }
    }


    static class FullAdminPrivilegesUpdater extends LocalDomainUpdater {

        public FullAdminPrivilegesUpdater() {
            super(true, false);
        }

        public void run() throws SQLException {
            // admin flag bits are shifted down by 64 to address the flags2 column.
            int[] bits = UserAttributes.ADMIN_POSITIVE_FLAGS.clone();
            for (int i = 0; i < bits.length; i++) {
                // For example, bit 65 becomes bit 1 of flags2. The array is cloned first so the
                // shared ADMIN_POSITIVE_FLAGS array stays unchanged.
                bits[i] -= 64;
            }
            // Only the shifted admin bits are set here. The OR in the update below keeps every
            // other bit already in flags2.
            long flags = FlagsUtil.setFlags(0, true, bits);

            mainStmt.executeUpdate("update user as u, user_roles as ur, role as r set u.flags2=u.flags2 | " + flags +
                    " where u.partition_fk=" + domain.partitionId +
                    " AND u.id=ur.user_fk and ur.role_fk=r.id and (r.name='DomainAdmin' or r.name='PartitionAdmin')");
        }

    }


    static class UserProfileRolesTableBackupUpdater extends MainDBUpdater {

        @Override
        public void run() {
            // The rename is skipped when the table is missing or already has domain_fk, which
            // marks the new layout. This lets the updater run more than once.
            if (!tableExists(mainStmt, "user_profile_roles") || columnExists(mainStmt, "user_profile_roles", "domain_fk"))
                return;

            try {
                // A failed rename is only logged, so the run continues and the later table
                // creation still happens.
                mainStmt.executeUpdate("ALTER TABLE user_profile_roles RENAME user_profile_roles_backup");
            } catch (SQLException e) {
                log.warn("Exception while trying to rename user_profile_roles table " + e.getMessage());
            }
        }
    }

    static class UserProfileRolesTableUpdater extends MainDBUpdater {

        @Override
        public void run() {
            try {
                // IF NOT EXISTS keeps an existing table as is. A failure is logged, not thrown, so
                // the update chain goes on.
                mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS `user_profile_roles` (" +
                        "  `domain_fk` bigint(20) NOT NULL, " +
                        " `user_profile_fk` bigint(20) NOT NULL, " +
                        " `role_fk` bigint(20) NOT NULL, " +
                        " PRIMARY KEY  (`domain_fk`, `user_profile_fk`,`role_fk`), " +
                        " KEY `domain_fk` (`domain_fk`), " +
                        " KEY `role_fk` (`role_fk`), " +
                        " KEY `user_profile_fk` (`user_profile_fk`), " +
                        " CONSTRAINT `fk_user_profile_roles_Domain` FOREIGN KEY (`domain_fk`) REFERENCES `domain` (`id`), " +
                        "  CONSTRAINT `fk_user_profile_roles_User_Profile_roles` FOREIGN KEY (`role_fk`) REFERENCES `role` (`id`))");
            } catch (SQLException e) {
                log.error("Exception while creating user_profile_roles table", e);
            }
        }
    }

    static class DefaultDomainConfigUpdater extends LocalDomainUpdater {
        private String defaultConfig;

        public DefaultDomainConfigUpdater() {
            super(true, false);
            try {
                // If building the default config fails, defaultConfig stays null and the failure
                // is only logged.
                defaultConfig = new DomainConfig(null).getXML();
            } catch (Exception e) {
                log.error("Exception while creation of default domain config", e);
            }
        }


        public void run() throws Throwable {
            // Only domains whose settings are null or empty get the default. Existing settings are
            // kept.
            mainStmt.executeUpdate("update domain set settings = " +SqlUtil.quoteSQLString(defaultConfig) +" where settings is null or length(settings)=0" );
        }
    }

    private static class MultichoiceFieldRestrictionUpdater extends LocalDomainUpdater {

        public MultichoiceFieldRestrictionUpdater() {
            super(false, true);
        }

        protected String getQuery() {
            return "";
        }

        private static String convertValue(String v) {
            List<String> list = new ArrayList<>(Arrays.asList(v.split("\\\\s*")));

            // A value is rewritten only when the split yields exactly two parts. The first part is
            // repeated, so "a" and "b" become a\a\b. Any other value is returned unchanged.
            if (list.size() == 2 && list.get(1) != null && list.get(0) != null) {
                return list.get(0) + "\\" + list.get(0) + "\\" + list.get(1);
            }

            return v;
        }

        public void run() throws Throwable {

            ResultSet rs = null;
            PreparedStatement stmt = null;


            try {
                String tableName = "crm_field_restriction";

                String query = getQuery();

                log.debug("Going to execute query: " + query);
                rs = customerStmt.executeQuery(query);

                // The update statement is prepared only when the query returns at least one row.
                if (rs.next()) {
                    stmt = customerConn.prepareStatement("UPDATE " + tableName + " SET value=? WHERE id=?");
                    do {

                        long id = rs.getLong(1);
                        String value = rs.getString(2);

                        // Rows with id 0 or a null value are skipped. Because this is a do-while,
                        // continue still advances through rs.next().
                        if (id == 0 || value == null)
                            continue;

                        String newValue = convertValue(value);
                        // Only values that actually change are written.
                        if (!value.equals(newValue)) {
                            stmt.setString(1, newValue);
                            stmt.setLong(2, id);
                            stmt.executeUpdate();
                        }
                    } while (rs.next());
                }
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
            }
        }
    }
}
