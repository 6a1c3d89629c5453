package com.syratec.inf.ejb;
import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.AbstractCavUpdater;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.MultiselectValuesOrderingByIdsUpdater;
import com.syratec.inf.ejb.updates.UserFlagsUpdater;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.google.common.base.Preconditions;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

@VccService(
    name = "EJB",
    dependsOn = "Configuration"
)
@MBean(
    objectName = "five9.inf:service=EJB",
    description = "EJB Service."
)
public class EJBService {

    public static final Logger log = Logger.getLogger(EJBService.class);

    static class CarrierGroupsCollector extends CarrierGroupsAbstractUpdater {

        @Override
        public void run() throws Exception {
            Statement stmt = null;

            try {
                stmt = mainConn.createStatement();

                // The union removes duplicates across both tables, so each group name is resolved
                // only once per run.
                ResultSet rs = stmt.executeQuery("select distinct grp from channel_cfg where grp is not null union " +
                                                     "select distinct grp from sip_providers_channels where grp is not null");

                while (rs.next()) {
                    getCarrierGroupByName(rs.getString(1));
                }

                // Runs after every group has been resolved, so the carrier id counter is seeded
                // from the table contents only once the loop is done.
                idFactory.initShortIdFromTable("carrier", "Carrier", 1L);
            } catch (Exception e) {
                log.error("Error populating carrier_groups table", e);
                // A failure is logged and swallowed, so the updater ends normally and the carrier
                // id counter is not seeded.
                return;
            } finally {
                SqlUtil.close(stmt);
            }
        }
    }


    /**
     * This class create or update carrier groups
     *
    */
    public abstract static class CarrierGroupsAbstractUpdater extends MainDBUpdater {

        /**
         * Name-to-id cache for one updater instance; it keeps repeat names from costing another
         * query or insert.
         */
        private final HashMap<String, Short> carrierGroupsByName = new HashMap<String, Short>();

        public CarrierGroupsAbstractUpdater() {
            super(DBKind.MAIN);
        }

        /**
         * Returns the id of the named group, inserting a new row with carrier_fk 0 when none
         * exists. Results are cached, so a name looked up twice in one run is never inserted
         * twice.
         */
        protected short getCarrierGroupByName(String name) throws SQLException {
            // A name found in the database is not put into the cache, so a later lookup of the
            // same name queries again.
            Short groupId = carrierGroupsByName.get(name);
            if (groupId == null) {
                ResultSet rs = mainStmt.executeQuery("select id from carrier_groups where name = " + SqlUtil.quoteSQLString(name));

                if (rs.next()) {
                    groupId = rs.getShort(1);
                } else {
                    // An empty cache means this is the first lookup in this instance, so the id
                    // counter is seeded from the table before the first id is taken from it.
                    if (carrierGroupsByName.isEmpty()) {
                        idFactory.initShortIdFromTable("carrier_groups",
                                                       "CarrierGroup",
                                                       1L);
                    }
                    groupId = IdFactory.getShortIdFor("CarrierGroup");
                    mainStmt.executeUpdate("insert into carrier_groups (id, name, carrier_fk) values (" +
                                               groupId + ", " + SqlUtil.quoteSQLString(name) + ", 0)");
                }
            }

            return groupId;
        }
    }

    static class AutoCallsThresholdDomainConfigUpdater extends LocalDomainUpdater {

        public AutoCallsThresholdDomainConfigUpdater() {
            super(true, false);
        }

        @Override
        public void run() throws Throwable {
            try {
                String sqlQuery = "SELECT settings FROM domain WHERE id="+domain.domainId;
                ResultSet rs = mainStmt.executeQuery(sqlQuery);
                try {
                    if(rs.next()){
                        String domainSettings = rs.getString(1);
                        DomainConfig domainConfig = new DomainConfig(domainSettings);
                        // Overwrites whatever threshold the stored settings held with 100, for
                        // each domain this runs on.
                        domainConfig.setAutoCallsThreshold(100); //default value to database
                        domainSettings = domainConfig.getXML();
                        String sqlUpdate = "UPDATE domain SET settings = " + SqlUtil.quoteSQLString(domainSettings) + 
                        " WHERE id="+domain.domainId;
                        log.debug("Going to execute SQL: " + sqlUpdate);
                        mainStmt.executeUpdate(sqlUpdate);

                    } else {
                        // A missing domain row is only logged, and the domain is left unchanged.
                        log.error("Query '" + sqlQuery + "' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                // Any failure is logged and swallowed, so the remaining updaters still run.
                log.error("Unexpected error!", ex);
            }
        }

    }

    /**
     * Ensure all password policy fields in domain table are NULLable
     *
     */
    static class AlterPwdPolicyFieldsToNullableUpdater extends CompositeUpdater {
        /**
         * Order matters: the columns must become nullable before part 2 writes NULL into them.
         */
        public AlterPwdPolicyFieldsToNullableUpdater() {
            add(new AlterPwdPolicyFieldsToNullableUpdaterPart1());
            add(new AlterPwdPolicyFieldsToNullableUpdaterPart2());
        }
    }

    private static class AlterPwdPolicyFieldsToNullableUpdaterPart1 extends MainDBUpdater {
        @Override
        public void run() throws Exception {

            // Only the column definitions change here: each becomes nullable and gets its policy
            // default. Existing values are left for part 2.
            String alterSQL = "ALTER TABLE domain "
                    + "MODIFY min_pwd_len tinyint(4) NULL default " + PwdPolicyEntry.MIN_LENGTH.getDefValue() + ", "
                    + "MODIFY min_capital_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.CAPITAL_SMBL.getDefValue() + ", "
                    + "MODIFY min_digital_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.DIGIT.getDefValue() + ", "
                    + "MODIFY min_special_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.SPECIAL_SMBL.getDefValue() + ", "
                    + "MODIFY admin_lockout_limit tinyint(4) NULL default " + PwdPolicyEntry.ADMINLOCKOUT.getDefValue() + ", "
                    + "MODIFY user_lockout_limit tinyint(4) NULL default " + PwdPolicyEntry.LOCKOUT.getDefValue() + ", "
                    + "MODIFY pwd_history_size tinyint(4) NULL default " + PwdPolicyEntry.REUSELIFE.getDefValue() + ", "
                    + "MODIFY pwd_expiration smallint(6) NULL default "+ PwdPolicyEntry.TIMELIFE.getDefValue();

            log.info("changing nullability for password policy fields: " + alterSQL);

            mainStmt.execute(alterSQL);
        }
    }

    private static class AlterPwdPolicyFieldsToNullableUpdaterPart2 extends LocalDomainUpdater {
        public AlterPwdPolicyFieldsToNullableUpdaterPart2() {
            super(true, false);
        }

        @Override
        public void run() throws Throwable {

            log.info("updating default values for password policy fields - domain " + domain.domainId);

            // The pattern uses MessageFormat, so both {0} become the column name. For example,
            // min_pwd_len gives "UPDATE domain SET min_pwd_len = NULL WHERE min_pwd_len <= 0 AND
            // id=...".
            String updatePattern = "UPDATE domain SET {0} = NULL WHERE {0} <= 0 AND id="+domain.domainId;
            String[] fields = new String[] {
                    "min_pwd_len",
                    "min_capital_chars_cnt",
                    "min_digital_chars_cnt",
                    "min_special_chars_cnt",
                    "admin_lockout_limit",
                    "user_lockout_limit",
                    "pwd_history_size",
                    "pwd_expiration"
            };

            // Zero or negative stored values become NULL, one column at a time.
            for (String field : fields) {
                mainStmt.execute(MessageFormat.format(updatePattern, field));
            }

            // insure correct data
            mainStmt.execute("UPDATE domain SET pwd_history_size=NULL WHERE pwd_expiration IS NULL AND id="+domain.domainId);
        }
    }


    static class DialProfileDefaultAnisForTransferAndConferenceUpdater extends LocalDomainUpdater {

        public DialProfileDefaultAnisForTransferAndConferenceUpdater() {
            super(true, true);
        }

        @Override
        public void run() throws Exception {
           try {
                // The domain's ANI is read from the main database, and dial profiles are changed
                // in the customer database.
                String domainAniQuery = "SELECT ani FROM domain WHERE id="+domain.domainId;
                ResultSet rs = mainStmt.executeQuery(domainAniQuery);
                try {
                    if(rs.next()){
                        String domainAni = rs.getString(1);
                        try {
                            log.info("Going to update default transfer/conference ANIs in dial_profile table for domain " + domain.domainId);
                            // Transfers take the profile's own ani, and conferences take the
                            // domain ANI. Only rows where both defaults are still NULL are
                            // touched, so running this again changes nothing.
                            customerStmt.executeUpdate("update dial_profile set " +
                                               "def_ani_for_transfers=ani , " +
                                               "def_ani_for_conferences = " + SqlUtil.quoteSQLString(domainAni) + " " +
                                               "where " +
                                               "domain_fk=" + domain.domainId + " AND " +
                                               "def_ani_for_transfers IS NULL AND " +
                                               "def_ani_for_conferences IS NULL");
                        } catch (Exception e) {
                            log.error("Error while modifying dial_profile table:", e);
                        }

                    } else {
                        log.error("Query '" + domainAniQuery + "' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
    }
    static class CDRIvrEndTimeUpdater extends LocalDomainUpdater {
        public CDRIvrEndTimeUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
           try {
                // The column must exist and be non-null with default 0 before the backfill below,
                // which tests end_time = 0.
                enforceColumnCorrectness(
                        customerStmt,
                        getIVRTableName(),
                        "end_time",
                        "bigint",
                        AllowNull.NO,
                        new Long(0),
                        true,
                        "end_time bigint not null default 0");

                createIndex(customerStmt, getIVRTableName(), "end_time_index", null, "`end_time`");
                // Only rows still at 0 are filled. For example, start_time 1000 and duration 250
                // give end_time 1250.
                customerStmt.executeUpdate(new StringBuilder().append("UPDATE ")
                        .append(getIVRTableName())
                        .append(" SET end_time = start_time + duration WHERE end_time = 0")
                        .toString());

            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
    }

    static class RecordingsTableIndexUpdater2 extends LocalDomainUpdater {
        RecordingsTableIndexUpdater2() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
            String tblName = "partition_" + domain.partitionId + "_recording";
            // Partition tables may not exist, so a missing one is skipped.
            if (tableExists (customerStmt, tblName)) {
                // The two older indexes are dropped before the combined index on campaign, status,
                // deleted and created is built.
                removeIndex (customerStmt, tblName, "ix_campaign_status_deleted");
                removeIndex (customerStmt, tblName, "campaign_recording_status_index");
                createIndex (
                        customerStmt,
                        tblName,
                        "ix_campaign_count_n_rows",
                        null,
                        "`pd_campaign_fk`, `recording_status`, `deleted`, `created`");
            }
        }
    }

    static class AddCavUpdater extends LocalDomainUpdater {

        private final CAVFullValue cav;

        public AddCavUpdater(CAVFullValue cav) {
            super(false, true);
            setRunForNewDomain(false);
            this.cav = cav;
        }

        private void addCav() throws Exception {
            long groupId;
            ResultSet rs = null;
            try {
                // The system group of a domain is the row with system_id -1. Without it the CAV is
                // not inserted and an exception is raised.
                rs = customerStmt.executeQuery("SELECT id FROM cav_group WHERE system_id=-1 AND domain_fk="+domain.domainId);
                if (rs.next()) {
                    groupId = rs.getLong(1);
                } else {
                    throw new Exception("Couldn't get cav_group_id for domain: "+domain.domainId);
                }
            } finally {
                SqlUtil.close(rs);
            }

            // The id comes from the customer id factory before the insert. It is consumed even if
            // the insert then fails.
            Long cavId = customerIdFactory.getIdFor("CAV");
            log.debug("Creating new system CAV "+cav+" in group "+groupId);

            String sql = new StringBuilder().append("INSERT INTO cav (id, name, system_id, description, type, cav_group_fk, is_ccf) VALUES ").
                    append("(").append(cavId).append(",").
                    append(SqlUtil.quoteSQLString(cav.getName())).append(",").
                    append(cav.getSystemId()).append(",").
                    append(SqlUtil.quoteSQLString(cav.getDescription())).append(",").
                    append(cav.getType().getId()).append(",").
                    append(groupId).append(",").
                    append(0).
                    append(")").toString();

            log.debug("Going to execute sql "+sql);
            customerStmt.executeUpdate(sql);
        }

        @Override
        public void run() throws Exception {
            try {
                addCav();
            } catch (Exception e) {
                log.error("Exception while adding "+cav.getFullName()+" CAV in DB", e);
                // Logged and rethrown, so the failure still reaches the caller.
                throw e;
            }
        }
    }

    static class AddRestrictionsToSystemCavUpdater extends AbstractCavUpdater {

        private final CAVFullValue cav;

        public AddRestrictionsToSystemCavUpdater(CAVFullValue cav) {
            setRunForNewDomain(false);
            // Only system CAVs are accepted; any other CAV fails here with an
            // IllegalArgumentException.
            Preconditions.checkArgument(cav.isSystem());
            this.cav = cav;
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupSystemId = CAVValueUtils.getCAVGroupSystemId(cav);
                long groupId = findGroupId(groupSystemId);
                long cavId = findCavId(groupId, cav);

                List<CRMFieldRestrictionValue> dbRest = readRestrictions(cavId);
                for (CRMFieldRestrictionValue sysRestriction : cav.getFieldRestrictions()) {
                    boolean found = false;
                    for (CRMFieldRestrictionValue dbRestriction : dbRest) {
                        // A restriction counts as present when both its type and its value match,
                        // with nulls equal to each other. Only the missing ones are added, so
                        // running this again adds nothing.
                        if (Objects.equals(sysRestriction.getRestrictionType(), dbRestriction.getRestrictionType())
                                && Objects.equals(sysRestriction.getValue(), dbRestriction.getValue())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        addRestriction(cavId, sysRestriction);
                    }
                }


            } catch (Exception e) {
                log.error("Exception while adding restrictions of "+cav.getFullName()+" CAV in DB", e);
                throw e;
            }
        }

    }

    static class AgentCallXferConfPermissionUpdater extends CompositeUpdater {
        /**
         * The new transfer, call and conference permission bits. They are cleared first so that
         * each bit reflects only the older flags that were set afterwards.
         */
        private final int[] bitsToClean = new int[] {97,98,99,100,101,102,103};

        AgentCallXferConfPermissionUpdater() {
            int CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS = 38;
            int CAN_MAKE_CALL_TO_FLAG = 20;
            int CAN_CREATE_CONFERENCE_TO_FLAG = 32;
            int CAN_TRANSFER_CALLS_TO_FLAG = 18;
            //clean old permissions
            add(new UserFlagsUpdater(false, true, bitsToClean).setConditionRolesPresent("Agent"));
            //set new bits from existing permissions
            add(new UserFlagsUpdater(true, true, 103).setConditionBitsOn(CAN_MAKE_CALL_TO_FLAG).setConditionRolesPresent("Agent"));
            // Bits 102 and 101 need both the call flag and the inbound campaign flag.
            add(new UserFlagsUpdater(true, true, 102, 101).setConditionBitsOn(CAN_MAKE_CALL_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 98).setConditionBitsOn(CAN_TRANSFER_CALLS_TO_FLAG).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 97).setConditionBitsOn(CAN_TRANSFER_CALLS_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 100).setConditionBitsOn(CAN_CREATE_CONFERENCE_TO_FLAG).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 99).setConditionBitsOn(CAN_CREATE_CONFERENCE_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
        }
    }

    static class PartitionAuditUpdater extends LocalDomainUpdater {

        public PartitionAuditUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
            ResultSet rs = null;

            // Starts as true, so if the column check fails the alter is skipped rather than run
            // against an unknown table state.
            boolean idColumnExists = true;
            try {
                rs = customerStmt.executeQuery(new StringBuilder().append("show columns from ")
                        .append(getAuditTableName())
                        .append(" like 'id'")
                        .toString());
                // Any row returned means the id column already exists.
                idColumnExists = rs.next();
            } catch (SQLException e) {
                log.error("Exception while obtaining information about " + getAuditTableName(), e);
            } finally {
                SqlUtil.close(rs);
            }

            if (!idColumnExists) {
                log.debug("No id column in "+getAuditTableName()+". Executing update.");

                try {

                    // Adds the id with auto_increment to fill existing rows, together with the
                    // primary key and the two new indexes.
                    customerStmt.executeUpdate(new StringBuilder().append("alter table ")
                            .append(getAuditTableName())
                            .append(" add column `id` bigint not null auto_increment first, ")
                            .append("add primary key (`id`), ")
                            .append("add index `event_category_object2_event_type_index` (`event_category`,`object2_id`,`event_type`), ")
                            .append("add index `event_category_object3_event_type_index` (`event_category`,`object3_id`,`event_type`)")
                            .toString());

                    // Then auto_increment is removed, leaving a plain non-null bigint column.
                    customerStmt.executeUpdate(new StringBuilder().append("alter table ")
                            .append(getAuditTableName())
                            .append(" modify column `id` bigint not null")
                            .toString());

                } catch (SQLException e) {
                    log.error("Exception while altering " + getAuditTableName(), e);
                } finally {
                    SqlUtil.close(rs);
                }

            }

        }
    }

    static class PhoneAreaCodeExtUpdater extends MainDBUpdater {
    	private final String tableName = "phone_area_code_ext";

        /**
         * The primary key on code and the unique key on int_code mean overlapping source rows
         * would make the insert fail.
         */
        private final String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
    			"`code` varchar(20) character set latin1 collate latin1_bin default NULL,"+
    			"`code_len` int NOT NULL default '0',"+
    			"`time_zone` varchar(250) character set latin1 collate latin1_bin default NULL,"+
    			"`gmt_offset` int(11) NOT NULL default '0',"+
    			"`int_code` varchar(20) character set latin1 collate latin1_bin default NULL,"+
    			"`int_code_len` int NOT NULL default '0',"+
    			"PRIMARY KEY  (`code`),"+
    			"KEY `code_len_index` (`code_len`),"+
    			"UNIQUE KEY `int_code_index` (`int_code`),"+
    			"KEY `int_code_len_index` (`int_code_len`)"+
    			") ENGINE=InnoDB DEFAULT CHARSET=latin1";

        /**
         * International numbers get the prefix 011 for code and + for int_code. For country 44 and
         * city 20, code is 0114420 with code_len 3+2+2=7, and int_code is +4420 with int_code_len
         * 1+2+2=5.
         */
        private final String selectFromInternational = "SELECT "+
        		"CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as code,"+
        		" 3 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as code_len,"+
        		" time_zone,"+
        		" gmt_offset,"+
        		" CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as int_code,"+
        		" 1 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as int_code_len"+
        		" FROM intl_bill_rate";

        /**
         * Local area codes get the prefix +1, so area code 415 gives int_code +1415 with
         * int_code_len 3+2=5.
         */
        private final String selectFromLocal = "SELECT id as code, char_length(id) as code_len, " +
        		"time_zone, gmt_offset, concat('+1', id) as int_code, char_length(id) + 2 as " +
        		"int_code_len FROM area_code";
        
        private final String deleteAllData = "DELETE FROM `"+tableName+"`";

        private String insertFromSource(String source) {
             return "INSERT INTO `"+tableName+"` "+source;
        }

        @Override
        public void run() throws Exception {
        	// The table is rebuilt on every run: it is created if missing, otherwise emptied, and
        	// then refilled from both sources.
        	if (!tableExists(mainStmt, tableName)) {
        		mainStmt.executeUpdate(createTable);
        	} else {
        		mainStmt.executeUpdate(deleteAllData);
        	}

        	mainStmt.executeUpdate(insertFromSource(selectFromLocal));
        	mainStmt.executeUpdate(insertFromSource(selectFromInternational));
        }
    }

    static class RemoveCavDuplicatesUpdater extends LocalDomainUpdater {

        private final String cavName;

        public RemoveCavDuplicatesUpdater(String cavName) {
            super(false, true);
            setRunForNewDomain(false);
            this.cavName = cavName;
        }

    }


    /**
     * Implements update that changes values order
    */
    static class DefaultValueForCavOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        private static final String MULTISELECT_TYPES_RESTRICTION_IDS = new StringBuilder()
                .append("select distinct cav_restrictions.cav_fk cavId from crm_field_restriction ")
                .append("join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk ")
                .append("where crm_field_restriction.restriction_type=5")
                .toString();
        /**
         * The LIKE pattern is escaped once by Java and again by SQL. It matches default values
         * that contain a backslash.
         */
        private final String DATA_SELECT_BEGIN = "select * from cav where default_value like '%\\\\\\\\%' and id in ";
        private final String DATA_SELECT_END = "(%1$s)";
        private final String DATA_UPDATE = "update cav set default_value=? where id=?";

        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_RESTRICTION_IDS;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            // For types [3, 7] this gives "... and id in (3,7)".
            String query = DATA_SELECT_BEGIN + String.format(DATA_SELECT_END, StringUtils.join(types, ","));
            return query;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return DATA_UPDATE;
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("default_value");
            String newValue = makeOrder(oldValue);
            // A value is already in order when reordering it leaves it unchanged.
            if(oldValue.equals(newValue))
                return true;
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("default_value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long id = rs.getLong("id");
            stmt.setLong(2, id);
            if (log.isDebugEnabled())
                log.debug("Update default_value in cav table from '" + oldValue + "' to '" + newValue + "' id=" + id);
            stmt.executeUpdate();
        }
    }


    static class SecurityQuestionUpdater extends MainDBUpdater {

        @Override
        public void run() throws SQLException {
            ResultSet rs = null;
            try {
                // Existing question names are mapped to ids, so only standard questions that are
                // missing get inserted.
                rs = mainStmt.executeQuery("SELECT id, name FROM security_question ORDER BY id");
                Map<String, Long> map = new HashMap<String, Long>();
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String name = rs.getString(2);
                    map.put(name, id);
                }
                for (String q : SecurityQuestionBean.STANDARD_QUESTIONS) {
                    if (map.get(q) == null) {
                        // INSERT IGNORE skips a row that would clash with an existing key instead
                        // of failing the run.
                        String sql = "INSERT IGNORE INTO security_question (id, name) VALUES (" +
                                idFactory.getIdFor("SecurityQuestion") +
                                ", " +
                                SqlUtil.quoteSQLString(q) +
                                ")";
                        log.debug("Going to execute SQL " + sql);
                        mainStmt.executeUpdate(sql);
                    }
                }
            } finally {
                SqlUtil.close(rs);
            }
        }
    }
}
