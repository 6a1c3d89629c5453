package com.syratec.inf.ejb;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.UserCannedReportValue;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.StrUtils;
import com.google.common.base.Joiner;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import org.jboss.logging.Logger;

@VccService(name = "EJB", dependsOn = {"Configuration"})
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {

    public static final Logger log = Logger.getLogger(EJBService.class);

    static class RemoveCavDuplicatesUpdater extends LocalDomainUpdater {

        private final String cavName;

        RemoveCavDuplicatesUpdater(String cavName) {
            this.cavName = cavName;
        }

        private Collection<Long> getCavIds() throws SQLException
        {
            log.info("Going to get duplicate ids for cav: " + cavName);
            ArrayList<Long> ids = new ArrayList<>();

            // Ordered by id descending, so remove() walks from the newest duplicate toward the
            // oldest. Only rows with a negative system_id are picked up.
            try (PreparedStatement stmn = customerConn.prepareStatement("select id from cav where name=?  and  system_id < 0 order by id desc")) {
                stmn.setString(1, cavName);
                try (ResultSet rs = stmn.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                }
            }
            return ids;
        }

        private void remove(Collection<Long> ids)
        {
            int cavCount = ids.size();
            log.info("Going to remove duplicates, count=" + cavCount);
            // Only ids that a delete reports as removed count down, so a cav that is skipped as
            // ccf or fails to delete still counts as remaining. With three ids where the first is
            // ccf, the next two are removed and the third is kept.
            for (Long id : ids) {
                // Stops once one counted cav is left, so the name keeps at least one row. Ids come
                // newest first from getCavIds, so the oldest non-ccf row is the one usually kept.
                if (cavCount < 2) {
                    break;
                }
                // A cav referenced by disposition_ccf is never deleted. If the check itself fails
                // it returns false, so that cav is treated as deletable.
                if (isCcfCav(id)) {
                    log.info("Skip due to it's ccf, id="+id);
                    continue;
                }
                // Dependent rows go first: field views and their dial profile links, then
                // restrictions, and the cav row last. Deleting the cav first could leave rows
                // pointing at a missing cav or be refused by foreign keys.
                removeFieldViews(id);
                removeRestrictions(id);
                if (removeCav(id)) {
                    cavCount--;
                }
            }
            log.info("Duplicates has been removed");
        }

        private boolean isCcfCav(Long id)
        {
            log.info("Going to check ccf, id="+id);
            try (ResultSet rs = customerStmt.executeQuery("select id from disposition_ccf where src_cav_fk=" +id);){
                return rs.next();
            } catch (SQLException e) {
                log.warn("Couldn't check whether cav is ccf, reason: " + e.getMessage());
            }
            return false;
        }


        private void removeFieldViews(Long id) {
            log.info("Going to select id from field_view where cav_fk=" +id);
            String query = "select id from field_view where cav_fk=?";
            try(PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, id);
                try(ResultSet rs = stmn.executeQuery()) {
                    while(rs.next()) {
                        Long fieldViewId = rs.getLong(1);
                        // The dial profile links to this field view are removed before the field
                        // view itself, which is the row they reference.
                        removeDialProfileFieldViews(fieldViewId);
                        removeFieldView(fieldViewId);
                    }
                }
            } catch (SQLException e) {
                log.warn("Failed to get field_view id" , e);
            }
        }


        private void removeDialProfileFieldViews (Long fieldViewId) {
            log.info("Going to remove dial_profile_field_views where field_view_fk=" + fieldViewId);
            String query = "delete from dial_profile_field_views where field_view_fk=?";
            try (PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, fieldViewId);
                stmn.execute();
            } catch (SQLException e) {
                log.warn("Failed to remove from dial_profile_field_views", e);
            }
        }

        private void removeFieldView (Long id) {
            log.info("Going to remove field_view where id=" + id);
            String query = "delete from field_view where id=?";
            try (PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, id);
                stmn.execute();
            } catch (SQLException e) {
                log.warn("Failed to remove from field_view", e);
            }
        }

        private void removeRestrictions(Long id)
        {
            log.info("Going to remove restrictions, id=" + id);

            // The restriction ids are read before the cav_restrictions links are deleted, since
            // those links are the only way to find them. An empty list returns early, which also
            // avoids building an empty "in ()" clause.
            Collection<Long> restrictionIds = getRestrictionIds(id);
            if (restrictionIds.isEmpty()) return;

            try {
                int count = customerStmt.executeUpdate("delete from cav_restrictions where cav_fk=" + id);
                log.info("restrictions has been deleted, row count = " + count);
            } catch (SQLException e) {
                log.warn("Failed to delete restrictions, reason: " + e.getMessage());
            }
            // Builds a comma list for the IN clause, for example ids 5 and 9 give "5,9". Every
            // failure in this method is logged and swallowed, so cleanup goes on with the next
            // step.
            String ids = Joiner.on(",").skipNulls().join(restrictionIds);
            try {
                int count = customerStmt.executeUpdate("delete from crm_field_restriction where id in (" + ids + ")");
                log.info("restriction values has been deleted, row count = " + count);
            } catch (SQLException e) {
                log.warn("Failed to delete restriction values, reason: " + e.getMessage());
            }
        }

        private Collection<Long> getRestrictionIds(Long id)
        {
            ArrayList<Long> ids = new ArrayList<>();
            try(ResultSet rs = customerStmt.executeQuery("select crm_field_restriction_fk from cav_restrictions where cav_fk=" + id);) {

                while(rs.next()) {
                    ids.add(rs.getLong(1));
                }
            } catch (SQLException e) {
                log.warn("Failed to get restriction ids, reason: " + e.getMessage());
            }
            return ids;
        }

        private boolean removeCav(Long id)
        {
            log.info("Going to remove cav, id=" + id);

            try {
                int count = customerStmt.executeUpdate("delete from cav where id=" + id);
                log.info("Cav has been deleted, row count = " + count);
                // Returns true even when zero rows were deleted. Only an SQLException counts as
                // failure here.
                return true;
            } catch (SQLException e) {
                log.warn("Couldn't delete cav, reason: " + e.getMessage());
            }

            return false;
        }

        @Override
        public void run() throws Exception {

            Collection<Long> ids = getCavIds();
            // With one id or none there is nothing duplicated, so remove() runs only when at least
            // two cavs share the name.
            if (ids.size() > 1) {
                remove(ids);
            }
        }
    }

    static class FixRestrictionsOfCavTcpaConcentDateUpdater extends LocalDomainUpdater {

        public FixRestrictionsOfCavTcpaConcentDateUpdater() {
            // setRunForNewDomain(false) keeps this updater off new domains and runs it only on
            // existing ones.
            super(false, true);
            setRunForNewDomain(false);
        }

        private boolean restrictionsExist() throws SQLException {
            String cavName = SystemCAVGroup.CALL_TCPA_CONSENT_DATE.getName();
            log.info("Going to check restrictions for " + cavName);

            try(ResultSet rs = customerStmt.executeQuery("select id from cav_restrictions inner join cav on cav_fk=id where name='" + cavName + "'")) {

                if (rs.next()) {
                    return true;
                }
            }
            return false;
        }

        private void addRestrictions() throws SQLException{
            log.info("Going to add restrictions");

            Long cavId = getCavId();

            if (null == cavId) {
                log.info("Failed to get id for cav");
                return;
            }

            // Each restriction row takes its own id from the customer id factory. The date and
            // time formats are stored as literal patterns next to the internal type code.
            long dateFormatId = customerIdFactory.getIdFor("CRMFieldRestriction");
            int count = customerStmt.executeUpdate("insert into crm_field_restriction values"
                            + " (" + dateFormatId + "," +
                            CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal() +
                            ", '" + "yyyy-MM-dd" + "')");
            log.info("Date fromat has been added, row count = " + count);

            long timeFormatId = customerIdFactory.getIdFor("CRMFieldRestriction");
            count = customerStmt.executeUpdate("insert into crm_field_restriction values"
                    + " (" + timeFormatId + "," +
                    CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal() +
                            ", '" + "HH:mm:ss.SSS" + "')");
            log.info("Time fromat has been added, row count = " + count);

            // The links to the cav are inserted after both restriction rows exist, so each link
            // refers to a row that is already present.
            count = customerStmt.executeUpdate("insert into cav_restrictions values (" + cavId + "," + dateFormatId + ")");
            log.info("Date restriction has been added, row count = " + count);

            count = customerStmt.executeUpdate("insert into cav_restrictions values (" + cavId + "," + timeFormatId + ")");
            log.info("Time restriction has been added, row count = " + count);

        }

        private Long getCavId() throws SQLException
        {
            log.info("Going to get cav id");
            String cavName = SystemCAVGroup.CALL_TCPA_CONSENT_DATE.getName();

            try(ResultSet rs = customerStmt.executeQuery("select id from cav where name='" + cavName + "'")) {

                if (!rs.next()) {
                    return null;
                }

                return rs.getLong(1);
            }
        }

        @Override
        public void run() throws Exception {

            // Runs only when no restriction at all is linked to the TCPA consent date cav. This
            // keeps reruns from adding a second date/time pair.
            if (!restrictionsExist()) {
                addRestrictions();
            }
        }
    }

    private static class WebSessionExpirationDomainConfigUpdater extends LocalDomainUpdater{
        
        public WebSessionExpirationDomainConfigUpdater() {
            super(false, true);
        }
        
        @Override
        public void run() throws Throwable {
            try {
                String sqlQuery = "SELECT settings FROM domain_settings WHERE id=" + domain.domainId;
                ResultSet rs = customerStmt.executeQuery(sqlQuery);
                try {
                    if(rs.next()) {
                        String domainSettings = rs.getString(1);
                        DomainConfig domainConfig = new DomainConfig(domainSettings);
                        // The setting is written only when settings is null or the expiration flag
                        // is blank. An explicit value that is already there is never overwritten,
                        // and the default written is false.
                        if(domainSettings == null || StrUtils.isBlank(domainConfig.getElemValue(DomainConfig.STR_WEB_SESSION_EXPIRATION_ENABLED_PATH))) {
                            domainConfig.setWebSessionExpirationEnabled(false);
                            domainSettings = domainConfig.getXML();
                            String sqlUpdate = "UPDATE domain_settings SET settings = "
                                + SqlUtil.quoteSQLString(domainSettings) + " WHERE id=" + domain.domainId;
                            log.debug("Going to execute SQL: " + sqlUpdate);
                            customerStmt.executeUpdate(sqlUpdate);
                        }
                    } else {
                        log.error("Query '"+sqlQuery+"' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
                
    }
    
    static class MoveDataToReportTables extends LocalDomainUpdater {

        boolean onlyRelease7Reports = false;

        public  MoveDataToReportTables(boolean onlyRelease7Reports) {
            super(true, true);
            setRunForNewDomain(false);
            this.onlyRelease7Reports = onlyRelease7Reports;
        }

        @Override
        public void run() throws Exception {
            try {

                List<Long> folderIds = new ArrayList<>();
                // first copy all the folders linked to this domain
                String sqlFolderCondition =
                        "(type=0 and folder_release<5 and provider_fk=(select max(provider_fk) from report_folder where type=0 and folder_release<5 and provider_fk < 1000000000000000000))";

                // In release 7 mode the domain's release 7 reports are removed first and then
                // copied in again. Otherwise the domain's own custom folders are added to the
                // selection.
                if (onlyRelease7Reports){
                    ReportDBUtil.removeRelease7Reports(domain.dbInfo);
                }
                else
                {
                    sqlFolderCondition += " OR domain_fk=" + domain.domainId; // all the current domain custom folders
                }

                Object[] rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT id, name, description, type, user_fk, shared_flag, folder_release FROM report_folder WHERE " + sqlFolderCondition);
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    ReportFolderValue folder = new ReportFolderValue(((Long) row[0]), ((String) row[1]), ((String) row[2]), ((Integer) row[3]), ((Long) row[4]), ((Integer) row[5]), ((Integer) row[6]));
                    folderIds.add(folder.getId());

                    try {
                        ReportDBUtil.createFolder(domain.dbInfo, folder);
                    } catch (CreateException e) {
                        log.debug("Folder with id=" + folder.getId() + " already exist");
                    }

                }
        
                // then all the reports linked to those folders
                String mergedFolderIds = StrUtils.join(folderIds,",");
                // With no folders, the later "in (...)" would be empty, so the method returns and
                // skips the reports, canned reports and id counters.
                if (mergedFolderIds.length() == 0){
                    log.warn("No report folders to migrate to customerDB");
                    return;
                }
                        
                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT r.id, r.type, r.name, r.description, r.definition, r.folder_fk FROM report r WHERE r.folder_fk in ("+mergedFolderIds.toString()+")");
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    ReportValue report = new ReportValue(((Long) row[0]), ((Integer) row[1]), ((String) row[2]), ((String) row[3]), ((String) row[4]), ((Long) row[5]));
                    try {
                        ReportDBUtil.createReport(domain.dbInfo, report, report.getFolderId(), true);
                    } catch (CreateException e) {
                        log.debug("Report with id=" + report.getId() + " already exist");
                    }
                }

                
                // Release 7 mode copies only folders and reports. User canned reports and id
                // counters are skipped.
                if (onlyRelease7Reports){
                    return;
                }
                // canned reports of the users in this partition

                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT c.id, c.rank, c.report_fk, c.user_fk FROM user_canned_report c join user_main u on u.id=c.user_fk WHERE u.partition_fk=" + domain.partitionId);
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    UserCannedReportValue cannedReport = new UserCannedReportValue(((Long)row[0]), ((Integer)row[1]), ((Long)row[2]), ((Long)row[3]));
                    ReportDBUtil.createUserCannedReport(domain.dbInfo, cannedReport.getRank(), cannedReport.getReportId(), cannedReport.getUserId());
                }

                // copy the id counters of the report tables
        
                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT name, id from id WHERE name='ReportFolder' or name like 'ReportFolder\\_%' or name='Report' or name like 'Report\\_%' or name='UserCannedReport' or name like 'UserCannedReport\\_%'");
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    try{
                        // Counter names are mapped to table names. UserCannedReport and
                        // ReportFolder are replaced before the bare Report, so that
                        // "ReportFolder_3" becomes "report_folder_3" and not "report" followed by
                        // "Folder_3".
                        String name = ((String) row[0]).replace("ReportFolder", "report_folder").replace("UserCannedReport", "report_canned").replace("Report", "report");
                        ReportDBUtil.createIdRecord(domain.dbInfo, name, ((Long) row[1]));
                    } catch (SQLException e) {
                        log.error("Report id record cannot be created", e);
                    }
                }
            } catch(FinderException e) {
                log.error("Exception while moving reports and report folders", e);
            }
        }

    }

    static class PartitionVoicemailUpdater extends LocalDomainUpdater {

        final static String ALTER_TABLE_CLAUSE_TEMPLATE = "alter table `%s`%n";
        final static Map<String, String> indexInfo;
        
        static {
            // The LinkedHashMap keeps the order the indexes are listed in, so the ALTER clauses
            // come out in that order. The keys must match the key_name values that SHOW INDEX
            // reports.
            Map<String, String> indexInfoTmp = new LinkedHashMap<>();
            indexInfoTmp.put("state_index", "add key `state_index` (`state`)");
            indexInfoTmp.put("deleted_index", "add key `deleted_index` (`deleted`)");
            indexInfoTmp.put("recording_type_user_index", "add key `recording_type_user_index` (`recording_type`, `user_fk`)");
            indexInfoTmp.put("recording_type_user_group_index", "add key `recording_type_user_group_index` (`recording_type`, `user_group_fk`)");
            indexInfoTmp.put("vm_processing_session_ix", "add key `vm_processing_session_ix` (`processing_session_fk`)");

            indexInfo = Collections.unmodifiableMap(indexInfoTmp);
        }

        public PartitionVoicemailUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
           String tableName = VoicemailTableImpl.getTableName(domain.partitionId);
           Set<String> existingIndexes = new HashSet<>();

           try(ResultSet rs = customerStmt.executeQuery("Show Index From `" + tableName + "`")) {
               while(rs.next()) {
                   existingIndexes.add(rs.getString("key_name"));
               }
           } catch (SQLException e) {
            // Errors are logged and rethrown, so unlike the other updaters, a failure here reaches
            // the caller.
            log.error("Exception while obtaining information about " + tableName, e);
            throw e;
           }
           
           // All missing indexes are added in one ALTER TABLE statement with comma-separated
           // clauses, for example "alter table `t`\n    add key a,\n    add key b".
           StringBuilder sqlString = new StringBuilder(String.format(ALTER_TABLE_CLAUSE_TEMPLATE, tableName));

           boolean firstIndex = true;
           for (Map.Entry<String, String> entry : indexInfo.entrySet()) {
               String name = entry.getKey();
               if (existingIndexes.contains(name)) {
                   log.info("\"" + name + "\" index already exists on \"" + tableName + "\" table");
               } else {
                   log.debug("\"" + name + "\" index will be created on \"" + tableName + "\" table");
                   if (firstIndex) {
                       firstIndex = false;
                   } else {
                       sqlString.append(",\n");
                   }
                   sqlString.append("    ").append(entry.getValue());
               }
           }
           // firstIndex is still true only when every index already exists. In that case no ALTER
           // is issued, so reruns do nothing.
           if (!firstIndex) {
               try {
                log.debug("Creating indexes on \"" + tableName + "\" table");
                customerStmt.executeUpdate(sqlString.toString());
               } catch (SQLException e) {
                log.error("Exception while altering " + tableName, e);
                throw e;
               }
           }
        }
    }

    private interface CampaignMigrator {

        void migrateCampaignState(long campaignId, int oldState) throws SQLException;
    }
}
