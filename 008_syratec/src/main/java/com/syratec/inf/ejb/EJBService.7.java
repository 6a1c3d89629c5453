package com.syratec.inf.ejb;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.LocalDomainQueryUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MultiselectValuesOrderingByIdsUpdater;
import com.syratec.inf.fileTransfer.common.FTCredentialUtil;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.scheduler.ScheduleType;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFileUtilImpl;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

@VccService(name="EJB", dependsOn = "Configuration")
@MBean(objectName="five9.inf:service=EJB", description="EJB Service.")
public class EJBService {

    public static final Logger log = Logger.getLogger(EJBService.class);

    /**
     * Lists the restriction_type 4 and 5 restrictions used by CRM fields in this domain's
     * partition.
     */
    static class CRMMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public CRMMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM crm_restrictions c")
                .append(" JOIN crm_field_restriction r ON r.id=c.crm_field_restriction_fk")
                .append(" WHERE c.partition_fk=").append(domain.partitionId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }
    
    /**
     * Lists the restriction_type 4 and 5 restrictions of CAVs in groups owned by this domain.
     */
    static class CAVMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public CAVMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM cav_group cg")
                .append(" JOIN cav ON cg.id=cav.cav_group_fk")
                .append(" JOIN cav_restrictions cr ON cr.cav_fk=cav.id")
                .append(" JOIN crm_field_restriction r ON r.id = cr.crm_field_restriction_fk")
                .append(" WHERE cg.domain_fk=").append(domain.domainId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }
    
    /**
     * Lists the restriction_type 4 and 5 restrictions of worksheet questions in this domain's
     * campaigns.
     */
    static class WorksheetMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public WorksheetMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM pd_campaign c")
                .append(" JOIN pd_question q ON c.id=q.pd_campaign_fk")
                .append(" JOIN pd_question_restrictions qr ON qr.pd_question_fk=q.id")
                .append(" JOIN crm_field_restriction r ON r.id=qr.crm_field_restriction_fk")
                .append(" WHERE c.domain_fk=").append(domain.domainId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }

    static class MediaPathUpdaterStaticMethods {
        // rewrites the old audio root prefixes stored in the given column
        public static void updateTableField(String tableName, String fieldName, Statement statement) throws SQLException {
            // The two replaces must run in this order. A value like '/home/five9inf/audio.net/x'
            // becomes '/five9inf/audio.net/x' in the first pass and '/five9inf/audio/x' in the
            // second. Each WHERE clause limits the update to rows that still carry the old prefix,
            // so running it again updates no rows.
            String statementTxt = "UPDATE " + tableName + " SET " + fieldName + "=replace(" + fieldName + ", '/home/five9inf/audio', '/five9inf/audio') WHERE " + fieldName + " LIKE '/home/five9inf/audio%'";
            int rowsUpdated = statement.executeUpdate(statementTxt);
            log.info("DB: " + tableName + "." + fieldName + " : " + rowsUpdated + " rows updated: '/home/five9inf/audio' -> '/five9inf/audio");

            statementTxt = "UPDATE " + tableName + " SET " + fieldName + "=replace(" + fieldName + ", '/five9inf/audio.net/', '/five9inf/audio/') WHERE " + fieldName + " LIKE '/five9inf/audio.net/%'";
            rowsUpdated = statement.executeUpdate(statementTxt);
            log.info("DB: " + tableName + "." + fieldName + " : " + rowsUpdated + " rows updated: '/five9inf/audio.net/' -> '/five9inf/audio/'");
        }
    }

    /**
     *  this updater sets the schedule_type field and the name of app_schedule records with
     *  app_schedule_type_fk = 1, depending on the name prefix "REALTIME-%", "SCHEDULE-%", "IMMEDIATE-%" or "WS-%".
     */
    static class ScheduleTypeUpdater extends LocalDomainQueryUpdater {

        private static final String SCHEDULED_PREFIX = "SCHEDULE-%";
        private static final String REALTIME_PREFIX = "REALTIME-%";
        private static final String WS_IMMEDIATE_PREFIX = "IMMEDIATE-%";
        private static final String WS_SCHEDULED_PREFIX = "WS-%";
        /**
         * One UPDATE sets both columns. Both CASEs test the original name, since the SET
         * expressions read the row's old values. For example, 'WS-nightly' gets FtpFastWS and is
         * renamed 'Scheduled update'. A name matching no prefix gets FtpUI and keeps its name.
         * '#PARTITION_ID' is a placeholder that the superclass is given along with the query text.
         */
        private static final String UPDATE_SQL =
                new StringBuilder().append(" UPDATE app_schedule ")
                .append("SET   ")
                .append(" schedule_type = CASE   ")
                .append(    "    WHEN name LIKE '").append(REALTIME_PREFIX).append("' THEN ").append(ScheduleType.RealtimeUI.value)
                .append(    "      WHEN name LIKE '").append(SCHEDULED_PREFIX).append("' THEN ").append(ScheduleType.FtpUI.value)
                .append(    "      WHEN name LIKE '").append(WS_IMMEDIATE_PREFIX).append("' THEN ").append(ScheduleType.ImmediateWS.value)
                .append(    "      WHEN name LIKE '").append(WS_SCHEDULED_PREFIX).append("' THEN ").append(ScheduleType.FtpFastWS.value)
                .append(    "      ELSE ").append(ScheduleType.FtpUI.value).append(   " END,")
                .append( "    name = CASE   ")
                    .append(  "    WHEN name LIKE '").append(REALTIME_PREFIX).append("' THEN '").append("Realtime update").append("'")
                    .append(  "      WHEN name LIKE '").append(SCHEDULED_PREFIX).append("' THEN '").append("Scheduled update").append("'")
                    .append(  "      WHEN name LIKE '").append(WS_IMMEDIATE_PREFIX).append("' THEN '").append("Immediate update").append("'")
                    .append(  "      WHEN name LIKE '").append(WS_SCHEDULED_PREFIX).append("' THEN '").append("Scheduled update").append("'")
                    .append(  "      ELSE name  END ")
                .append(  "  WHERE partition_fk = ").append("#PARTITION_ID").append( " AND app_schedule_type_fk = 1").toString();

        public ScheduleTypeUpdater() {
            super(DBKind.MAIN, UPDATE_SQL);
        }

    }
    /**
     * goes through campaigns.
     * if file_transfer_credentials_fk field is null for a campaign, assigns a FK to the campaign to the value found in ftp_* fields.
    */
    static class CampaignFileTransferCredentialFiller extends LocalDomainUpdater {
        public CampaignFileTransferCredentialFiller() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in a pd_campaign table for domainId="+domain.domainId);

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_campaign set file_transfer_credentials_fk = ? where id = ?");
                // Rows with a NULL or empty ftp_hostname are left with a NULL key.
                String sql = String.format("SELECT id, ftp_hostname, ftp_username, ftp_password FROM pd_campaign WHERE file_transfer_credentials_fk IS NULL AND domain_fk = %1$d AND ftp_hostname IS NOT NULL AND ftp_hostname<>''", domain.domainId);
                rs = customerStmt.executeQuery(sql);

                int nCredentials = 0;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    Long ftc_fk;
                    log.info("going to insert a value (" + credential + ") into the credentials table");
                    // An insert failure, or a null id after the insert, only skips this campaign.
                    // Its key stays NULL, so a later run selects it again. SQLExceptions thrown by
                    // the update itself are rethrown after logging.
                    try {
                        FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                        ftc_fk = credential.getId();
                        if (ftc_fk == null) {
                            throw new Exception("credentials table returned null as ID of created object for " + credential);
                        }
                    } catch (Exception e) {
                        log.warn("failed to create a credentials: " + credential, e);
                        continue;
                    }
                    // The update is only reached with a non-null id, because every failure above
                    // continues the loop.
                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();
                    ++nCredentials;
                }
                log.info("domain " + domain.domainId + ": " + nCredentials + " credentials were created for campaigns");

            } catch (SQLException e) {
                log.error("Error while modifying pd_campaign table:", e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }
    /**
     * goes through dispositions.
     * if file_transfer_credentials_fk field is null for a disposition, assigns a FK to a credentials set with the
     * same host, user, and password.
    */
    static class DispositionFileTransferCredentialFiller extends LocalDomainUpdater {
        public DispositionFileTransferCredentialFiller() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in a pd_disposition table for partition_fk=" + domain.partitionId + "(domain_fk="+domain.domainId+")");

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_disposition set file_transfer_credentials_fk = ? where id = ?");
                // Dispositions are selected by partition_fk, but the credentials are inserted
                // under domainId.
                String sql = String.format("SELECT id, ftp_hostname, ftp_username, ftp_password FROM pd_disposition WHERE file_transfer_credentials_fk IS NULL AND partition_fk = %1$d AND ftp_hostname IS NOT NULL AND ftp_hostname<>''", domain.partitionId);
                rs = customerStmt.executeQuery(sql);

                Map<FTCredentials, Long> credentials = new HashMap<FTCredentials, Long>();
                Long ftc_fk;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    // Reuses the id already inserted for an identical triple, so each triple is
                    // written once per run.
                    if (credentials.containsKey(credential)) {
                        ftc_fk = credentials.get(credential);
                    } else {
                        log.info("going to insert a value (" + credential + ") into the credentials table");
                        try {
                            FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                            ftc_fk = credential.getId();
                            credentials.put(credential,ftc_fk);
                            if (ftc_fk == null) {
                                throw new Exception("credentials table returned null as ID of created object for " + credential);
                            }
                        } catch (Exception e) {
                            log.warn("failed to create a credentials: " + credential, e);
                            continue;
                        }
                    }

                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();

                }
                // Counts the distinct triples attempted, not the number of dispositions updated.
                log.info("domain " + domain.domainId + ": " + credentials.size() + " credentials were created for dispositions");

            } catch (SQLException e) {
                log.error("Error while modifying pd_disposition table:", e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    /**
     * Makes file_transfer_credentials_fk on the partition's request table a nullable key to
     * file_transfer_credentials. It then fills the key from each row's hostname, username and
     * password.
     */
    static class FileTransferCredentialFiller extends LocalDomainUpdater {

        public FileTransferCredentialFiller() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            String tableName = FileRequestTableImpl.getTableName(domain.partitionId);
            // Order matters here. The column is first made a nullable bigint and its foreign key
            // is dropped. Only then are the 0 values cleared and the key rebuilt against
            // file_transfer_credentials.id. A row still holding 0 would have no matching
            // credentials id, so the key could not be created before the cleanup.
            enforceColumnCorrectness(customerStmt, tableName, "file_transfer_credentials_fk", "bigint", AllowNull.YES, null, false, "`file_transfer_credentials_fk` BigInt Default null");
            removeForeignKey(customerStmt, tableName, "file_transfer_credentials_fk");
            // Legacy rows use 0 to mean "no credentials". This turns them into NULL, so the key
            // can be created and the select below picks those rows up.
            customerStmt.executeUpdate("update "+tableName+" set file_transfer_credentials_fk=null where file_transfer_credentials_fk=0");
            createForeignKey(customerStmt, "fk_" + tableName + "_ftc", tableName, "file_transfer_credentials_fk", "file_transfer_credentials", "id");

            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in " + tableName + " table for partition_fk=" + domain.partitionId + "(domain_fk="+domain.domainId+")");

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update "+tableName+" set file_transfer_credentials_fk = ? where id = ?");
                // Unlike the campaign and disposition fillers, this has no hostname filter. Every
                // request row with no credentials gets a credentials record, even one with an
                // empty host.
                rs = customerStmt.executeQuery("SELECT id, hostname, username, password FROM " + tableName + " WHERE file_transfer_credentials_fk IS NULL");

                // Holds one credentials id per distinct host, user and password triple. For
                // example, ten rows that share two triples insert two credentials and reuse them
                // for the other eight rows.
                Map<FTCredentials, Long> credentials = new HashMap<FTCredentials, Long>();
                Long ftc_fk;
                int nRows = 0;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    if (credentials.containsKey(credential)) {
                        ftc_fk = credentials.get(credential);
                    } else {
                        log.info("going to insert a value (" + credential + ") into the credentials table");
                        try {
                            FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                            ftc_fk = credential.getId();
                            if (ftc_fk == null) {
                                throw new Exception("credentials table returned null as ID of created object for " + credential);
                            }
                            // The id is cached only once it is known to be non-null. A failed
                            // insert is therefore retried on the next row with the same triple.
                            credentials.put(credential, ftc_fk);
                        } catch (Exception e) {
                            // A failed insert skips just this row, which keeps its NULL key and is
                            // picked up on a later run.
                            log.warn("failed to create a credentials: " + credential, e);
                            continue;
                        }
                    }

                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();
                    ++nRows;
                }
                // nRows counts updated requests; credentials.size() counts distinct records
                // inserted.
                log.info("domain " + domain.domainId + ": " + nRows + " requests were updated and " + credentials.size() + " credentials were created for file_transfer_requests");

            } catch (SQLException e) {
                log.error("Error while modifying " + tableName + " table:",e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    /**
     * Rewrites the stored filenames of uploaded email files from absolute paths to NAS-relative
     * ones.
     */
    static class EmailPathUpdater extends LocalDomainUpdater {

        public EmailPathUpdater() {
            super(false, true);
        }
        
        /**
         * Rewrites absolute email upload paths for the domain's partition as relative ones.
         * Failures are logged and swallowed, so run() never throws from here. One bad email is
         * skipped and the rest are still processed.
         */
        private void proceed() {
            try {
                NASFileUtilImpl.initIfNeed();
                PDEmailUploadedFileLocalHome emailLocalHome = PDEmailUploadedFileUtil.getLocalHome(domain.partitionId);
                for (PDEmailUploadedFileLocal emailLocal : emailLocalHome.findAllByPartition(domain.partitionId)) {
                    try {
                        String filename = emailLocal.getFilename();
                        // Only names that start with the separator are treated as absolute and
                        // rewritten. Names that are already relative are left alone, so running
                        // this again changes nothing.
                        if (!filename.startsWith(File.separator)) {
                            //it seems that it's already in correct format
                            continue;
                        }
                        String newFilename = FileUtils.getNasFileUtil().getRelativePath(new File(filename));
                        String oldPrefix = AudioConstants.AUDIO_ROOT_PATH + File.separator;
                        if (oldPrefix.length() > 1 && newFilename.startsWith(oldPrefix)) {
                            // Once NAS-relative, a path may still begin with the audio root. That
                            // prefix is stripped too, so stored names end up relative to it. The
                            // length check means a blank root (a prefix of just the separator)
                            // strips nothing.
                            newFilename = newFilename.substring(oldPrefix.length());
                        }
                        
                        log.info("EmailPathUpdater: going to change filename '" + filename + "' to '" + newFilename + "'");
                        emailLocal.setFilename(newFilename);
                    } catch(Throwable th) {
                        // Catches Throwable per email, so that one bad record does not stop the
                        // others in the partition.
                        log.warn("EmailPathUpdater: failed to proceed the email with id=" + emailLocal.getId() + " : trying to continue");
                    }
                }
            } catch (Throwable th) {
                // Outer guard for failures in the NAS init or the home lookup. The whole domain is
                // skipped with a warning, and the updater still counts as finished.
                log.warn("EmailPathUpdater: failed to update email paths for domain#" + domain.domainId);
            }
        }

        
        @Override
        public void run() throws Exception {
            proceed();
        }
        
    }

    /**
     * Reorders multiselect CAV values in the account's cdr_ccf table. Only fields that have a
     * restriction_type 5 restriction are touched.
     */
    static class CavMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        
        private static final String MULTISELECT_TYPES_QUERY =
            "select distinct cav_restrictions.cav_fk from crm_field_restriction join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk where crm_field_restriction.restriction_type=5";
        
        private final String DATA_QUERY_BEGIN = "select * from account_%1$d_cdr_ccf where ccf_fk in (%2$s) ";
        /**
         * In the Java source this literal is eight backslashes, which is four in the SQL text. The
         * filter limits the rows to values that contain a backslash. Values without one are never
         * read or rewritten.
         */
        private final String DATA_QUERY_END = "and value like '%\\\\\\\\%'";
        private final String DATA_UPDATE_QUERY = "update account_%1$d_cdr_ccf set value=? where session_fk=? and ccf_fk=?";
        
        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_QUERY;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            // types is joined into a comma list such as '12,15'. That list is only valid SQL if
            // types is non-empty.
            String query = String.format(DATA_QUERY_BEGIN, domain.accountId, StringUtils.join(types, ",")) + DATA_QUERY_END;
            return query;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return String.format(DATA_UPDATE_QUERY, domain.accountId);
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long sessionFk = rs.getLong("session_fk");
            stmt.setLong(2, sessionFk);
            long ccfFk = rs.getLong("ccf_fk");
            stmt.setLong(3, ccfFk);
            if (log.isDebugEnabled()) {
                log.debug("Update value from '" + oldValue + "' to '" + newValue + "' session_fk=" + sessionFk + ", ccf_fk=" + ccfFk);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Reorders multiselect CRM data in the partition's crm_data table. Only field types with a
     * restriction_type 5 restriction are touched.
     */
    static class CrmMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {

        /**
         * Returns the distinct crm_field_info types that have a restriction_type 5 restriction.
         * These become the type list of the data query.
         */
        private static final String MULTISELECT_TYPES_QUERY =
            "select distinct crm_field_info.type as type from crm_field_info join crm_restrictions on crm_field_info.id=crm_restrictions.type join crm_field_restriction on crm_restrictions.crm_field_restriction_fk=crm_field_restriction.id where crm_field_restriction.restriction_type=5";

        private final String DATA_QUERY_BEGIN = "select * from partition_%1$d_crm_data where type in (%2$s) ";
        /**
         * Same backslash filter as the CAV updater, applied to the data column.
         */
        private final String DATA_QUERY_END = "and data like '%\\\\\\\\%'";
        private final String DATA_UPDATE_QUERY = "update partition_%1$d_crm_data set data=? where crm_fk=? and type=?";

        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_QUERY;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            String query = String.format(DATA_QUERY_BEGIN, domain.partitionId, StringUtils.join(types, ",")) + DATA_QUERY_END;
            return query;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return String.format(DATA_UPDATE_QUERY, domain.partitionId);
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("data");
            String newValue = makeOrder(oldValue);
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            // Writes the reordered data back, keyed by crm_fk and type.
            String oldValue = rs.getString("data");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long crmFk = rs.getLong("crm_fk");
            stmt.setLong(2, crmFk);
            long type = rs.getLong("type");
            stmt.setLong(3, type);
            if (log.isDebugEnabled()) {
                log.debug("Update data from '" + oldValue + "' to '" + newValue + "' crm_fk=" + crmFk + ", type=" + type);
            }
            stmt.executeUpdate();
        }
    }
    
    /**
     * Reorders the type 10 default values of CAVs that have a restriction_type 5 restriction.
     */
    static class DefaultCavMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        
        /**
         * Collects every restriction id attached to a CAV that has at least one restriction_type 5
         * restriction. The data query then keeps only those of type 10. The list may contain
         * duplicates, which the IN clause tolerates.
         */
        private static final String MULTISELECT_TYPES_RESTRICTION_IDS = 
                "select crm_field_restriction_fk from cav_restrictions join "
                + "(select cav_restrictions.cav_fk cavId from crm_field_restriction join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk "
                + "where crm_field_restriction.restriction_type=5) crmFks on cav_restrictions.cav_fk=crmFks.cavId";
        private final String DATA_SELECT_BEGIN = 
                "select * from crm_field_restriction where restriction_type=10 and value like '%\\\\\\\\%' and id in ";
        private final String DATA_SELECT_END = "(%1$s)";
        private final String DATA_UPDATE = "update crm_field_restriction set value=? where id=?";
        
        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_RESTRICTION_IDS;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            // Builds "... id in (a,b,c)". An empty id list would give "in ()".
            String query = DATA_SELECT_BEGIN + String.format(DATA_SELECT_END, StringUtils.join(types, ","));
            return query;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return DATA_UPDATE;
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            // Rewrites the default value in place, keyed by the restriction id.
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long id = rs.getLong("id");
            stmt.setLong(2, id);
            if (log.isDebugEnabled()) {
                log.debug("Update default cav value from '" + oldValue + "' to '" + newValue + "' id=" + id);
            }
            stmt.executeUpdate();
        }
    }
}
