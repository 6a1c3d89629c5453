package com.syratec.inf.ejb;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.db.CDRDBWritingManager;
import com.syratec.inf.cdr.db.ValueKind;
import com.syratec.inf.cdr.impl.ModuleDescriptionVisitor;
import com.syratec.inf.cdr.impl.ModuleEnumeratorVisitor;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.interfaces.InteractionType;
import com.syratec.inf.interfaces.MediaSubtype;
import com.syratec.inf.interfaces.OutReachInd;
import com.syratec.inf.interfaces.WorkItemStatus;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import javax.xml.bind.JAXBException;
import org.jboss.logging.Logger;

@VccService(name = "EJB", dependsOn = "Configuration")
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {

    public static final Logger log = Logger.getLogger(EJBService.class);

    /**
     * Creates the per-account CDR tables on the customer database, and also runs when a new domain
     * is created.
     */
    static class CDRCreateTablesUpdater extends LocalDomainUpdater {

        public CDRCreateTablesUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws SQLException {
            CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
        }
    }

    /**
     * Keeps the shared cdr_event_type table on the main database in step with SegmentEvent.
     */
    static class CDRSegmentEventsUpdater extends MainDBUpdater {

        public CDRSegmentEventsUpdater() {
            super("cdr_event_type");
        }

        @Override
        public void run() throws Exception {
            mainStmt.executeUpdate(SegmentEvent.getCreateTableSQL());
            mainStmt.executeUpdate(SegmentEvent.getTableUpdateSQL());
        }
    }

    /**
     * Runs in order: shared lookup tables on the main database first, then segment events, then
     * the per-account CDR tables.
     */
    static class CDRTablesUpdater extends CompositeUpdater {

        public CDRTablesUpdater() {
            add(new MainDBUpdater("cdr_call_type") {
                @Override
                public void run() throws SQLException {
                    mainStmt.executeUpdate(CallType.getCreateTableSQL());
                    mainStmt.executeUpdate(CallType.getTableUpdateSQL());
                    mainStmt.executeUpdate(ParticipantType.getCreateTableSQL());
                    mainStmt.executeUpdate(ParticipantType.getTableUpdateSQL());
                    // Carrier and carrier-group seed rows use INSERT IGNORE, so repeated runs keep
                    // any existing names for these ids.
                    mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS carrier (" +
                            "id smallint unsigned not null," +
                            " name varchar(32) binary not null," +
                            " primary key (`id`)," +
                            " unique index `name_index` (`name`)" +
                            ") engine = innodb");

                    mainStmt.executeUpdate("insert ignore into carrier (`id`, `name`) values" +
                            " (0, '[default]')," +
                            " (1, 'XL')," +
                            " (2, 'NOVATEL')," +
                            " (3, 'QWEST')");

                    mainStmt.executeUpdate("create table if not exists `carrier_groups` (" +
                            "`id` smallint unsigned not null," +
                            " `name` varchar(32) binary not null," +
                            " `carrier_fk` smallint unsigned null," +
                            " primary key (`id`)," +
                            " unique index `name_index` (`name`)" +
                            ") engine = innodb");

                    // The default group points at carrier 0, the default carrier inserted above.
                    mainStmt.executeUpdate("insert ignore into carrier_groups (`id`, `name`, `carrier_fk`) values" +
                            " (0, '[default]', 0)");
                }
            });
            add(new CDRSegmentEventsUpdater());
            add(new LocalDomainUpdater(false, true) {
                @Override
                public void run() throws SQLException {
                    CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
                }
            });
        }
    }

    /**
     * With no kind, creates all CDR tables and runs for new domains. With a kind, creates only
     * that table and is skipped for new domains.
     */
    static class CDRTablesCreationUpdater extends LocalDomainUpdater {

        private ValueKind kind = null;

        public CDRTablesCreationUpdater() {
            super(false, true);
            runForNewDomain();
        }

        public CDRTablesCreationUpdater(ValueKind kind) {
            super(false, true);
            skipForNewDomain();
            this.kind = kind;
        }

        @Override
        public void run() throws SQLException {
            if (kind == null) {
                CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
            } else {
                CDRDBWritingManager.createTable(kind, customerStmt, domain.accountId, log);
            }
        }

    }

    static class CDRMediaTypeUpdater extends LocalDomainUpdater {


        public CDRMediaTypeUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws Exception {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS cdr_media_type (" +
                    "id tinyint NOT NULL PRIMARY KEY, " +
                    "name varchar(64) NOT NULL)");

            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO cdr_media_type (id, name) VALUES ");
            boolean first = true;
            // INSERT IGNORE leaves existing names unchanged, so a renamed item does not update its
            // stored row. If the list is empty, the statement ends at VALUES and fails.
            for (MediaType item : MediaType.getItemsForDB()) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }
            customerStmt.executeUpdate(buf.toString());

        }
    }

    static class DialResultUpdater extends LocalDomainUpdater {

        public DialResultUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS dial_result (" +
                    "id bigint(20) NOT NULL PRIMARY KEY, " +
                    "name varchar(255) NOT NULL)");

            // A single prepared statement is reused for every row. INSERT IGNORE lets this run
            // repeatedly without duplicate-key errors.
            try (PreparedStatement stmt = customerConn.prepareStatement("INSERT IGNORE INTO dial_result (id, name) values (?, ?)")) {
                for (DialResult item : DialResult.values()) {
                    stmt.setLong(1, item.getId());
                    stmt.setString(2, item.getName());
                    stmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Creates the per-account multi-channel data table and fills its lookup tables.
     */
    static class MultiChannelDataUpdater extends LocalDomainUpdater {
        boolean updateTwitterFacebook = true;
        boolean updateInteractionTypeOnly = false;

        public MultiChannelDataUpdater() {
            super(false, true);
            runForNewDomain();
        }

        public MultiChannelDataUpdater(boolean updateTwitterFacebook, boolean updateInteractionTypeOnly) {
            this();
            this.updateTwitterFacebook = updateTwitterFacebook;
            this.updateInteractionTypeOnly = updateInteractionTypeOnly;

        }

        @Override
        public void run() throws Exception {
            // This mode only refreshes the interaction_type table. It skips creating the data
            // table and the other lookup tables.
            if (updateInteractionTypeOnly) {
                updateInteractionType();
                return;
            }
            createMultiChannelDataTable();
            updateInteractionType();
            updateWorkItemStatus();
            updateOutreachInd();
        }

        private void updateInteractionType() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`interaction_type` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");

            // Runs before the INSERT IGNORE below. Otherwise an old row still holding id 1 or 2
            // would block the matching new entries from being inserted.
            if (updateTwitterFacebook) {
                updateTwitterFacebook();
            }

            // INSERT IGNORE keeps rows that already exist, including renamed ones, and adds only
            // missing ids. If an enum has no values, the statement ends after VALUES and fails.
            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO interaction_type (id, name) VALUES ");
            boolean first = true;
            for (InteractionType item : InteractionType.values()) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }
            // InteractionType and MediaSubtype share one table and one statement, so their ids
            // must not collide. With INSERT IGNORE, a duplicate id silently keeps whichever row
            // came first.
            for (MediaSubtype item : MediaSubtype.values()) {
                if (!first) {
                    buf.append(", ");
                } else {
                    first = false;
                }
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        private void updateTwitterFacebook() throws SQLException {
            String[] oldval = {"Twitter", "Facebook"};
            InteractionType[] newval = {InteractionType.TWITTER, InteractionType.FACEBOOK};
            // Only ids 1 and 2 are checked, paired by index with oldval and newval. A row at id
            // i+1 whose name still matches the old text is moved to the new id and then deleted.
            for (int i = 0; i <= 1; i++) {
                String cName = null;
                boolean needFix = false;
                try (ResultSet rs = customerStmt.executeQuery(String.format("select name from interaction_type " +
                        "where id=%1$d", i + 1))) {
                    if (rs.next()) {
                        cName = rs.getString(1);
                        if (cName.equalsIgnoreCase(oldval[i])) {
                            needFix = true;
                        }
                    }
                } catch (Exception e) {
                    log.error("Error while getting interaction_type", e);
                }
                // Rows in multi_channel_data are repointed before the old type row is deleted, so
                // no reference is left on the removed id. If the lookup failed, needFix stays
                // false and nothing is changed for that id.
                if (needFix) {
                    customerStmt.executeUpdate(String.format(
                            "update account_%1$d_multi_channel_data set interaction_type_fk=%2$d where interaction_type_fk=%3$d", domain.accountId, newval[i].getId(), i + 1));
                    customerStmt.executeUpdate(String.format(
                            "delete from interaction_type where id=%1$d", i + 1));
                }

            }
        }

        private void updateWorkItemStatus() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`work_item_status` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");
            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO work_item_status (id, name) VALUES ");
            boolean first = true;
            for (WorkItemStatus item : WorkItemStatus.ALL) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        private void updateOutreachInd() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`outreach_ind` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");
            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO outreach_ind (id, name) VALUES ");
            boolean first = true;
            for (OutReachInd item : OutReachInd.ALL) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        private void createMultiChannelDataTable() throws SQLException {

            // The table name holds the account id, for example account_42_multi_channel_data for
            // account 42. IF NOT EXISTS leaves an existing table's columns as they are.
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    " `account_" + domain.accountId + "_multi_channel_data` (" +
                    "`user_fk` bigint(20) NOT NULL, " +
                    "`user_group_fk` bigint(20), " +
                    "`campaign_fk` bigint(20), " +
                    "`parent_session_guid` varchar(45), " +
                    "`session_guid` varchar(45) NOT NULL PRIMARY KEY, " +
                    "`session_start_time` bigint(20) NOT NULL, " +
                    "`session_end_time` bigint(20) NOT NULL, " +
                    "`media_type_fk` tinyint(4), " +
                    "`disposition_fk` bigint(20), " +
                    "`work_item_status_fk` int(10), " +
                    "`handle_time` bigint(20) NOT NULL default '0', " +
                    "`progress_time` bigint(20) NOT NULL default '0', " +
                    "`resolution_time` bigint(20) NOT NULL default '0', " +
                    "`queue_time` bigint(20) NOT NULL default '0', " +
                    "`fcr_time` bigint(20) NOT NULL default '0', " +
                    "`interaction_type_fk` int(10), " +
                    "`outreach_ind_fk` int(10), " +
                    "`customer_id` varchar(45), " +
                    "KEY `session_end_time_index` (`session_end_time`))");
        }
    }

    static class ExtentsFlagsUpdater extends LocalDomainUpdater {
        private final long flags;
        private final long condition;
        private final boolean set;


        /**
         * Always sets bits, never clears them. The set can be limited to rows that already carry
         * one of conditionalBits.
         */
        public ExtentsFlagsUpdater(int[] bits, int[] conditionalBits) {
            this.flags = FlagsUtil.setFlags(0, true, bits);
            this.condition = FlagsUtil.setFlags(0, true, conditionalBits);
            this.set = true;
        }

        /**
         * Unconditional form. Set is true to add bits and false to remove them.
         */
        public ExtentsFlagsUpdater(int[] bits, boolean set) {
            this.flags = FlagsUtil.setFlags(0, true, bits);
            this.condition = 0;
            this.set = set;
        }

        @Override
        public void run() throws SQLException {
            // "|" sets every bit in flags, while "&~" clears them. Only the bits named by the
            // constructor are touched, and all other bits in the extents row stay as they were.
            final String operatorSql = set ? "|" : "&~";
            // A zero condition means no filter. Otherwise the update applies only to rows that
            // already have at least one of the conditional bits. For example, conditionalBits {3}
            // gives condition 8 and the filter "AND (flags & 8)".
            final String conditionSql = condition == 0 ? "" : String.format(" AND (flags & %1$d)", condition);
            final String sql = String.format("UPDATE extents SET flags=flags %1$s %2$d WHERE account_fk=%3$d %4$s",
                    operatorSql, flags, domain.accountId, conditionSql);

            log.trace("going to execute sql: " + sql);
            mainStmt.executeUpdate(sql);
        }

    }


    /**
     * Moves one flag bit to another position in each extents row of the account.
     */
    static class ExtentsFlagsMoveUpdater extends LocalDomainUpdater {
        private final long sourceflag;
        private final int fromBit;
        private final int toBit;


        public ExtentsFlagsMoveUpdater(int fromBit, int toBit) {
            this.fromBit = fromBit;
            this.toBit = toBit;
            this.sourceflag = FlagsUtil.setFlags(0, true, new int[]{fromBit});
        }


        @Override
        public void run() throws SQLException {
            // Clears the fromBit position, then ORs the old value of fromBit into toBit. For
            // example, with fromBit=2, toBit=5 and flags=0b000100, the result is 0b100000. Any bit
            // already set at toBit is kept, because it is ORed rather than overwritten.
            final String sql = String.format("UPDATE extents SET flags=(flags&(~(%1$d)))|(((flags >> %2$d)&1) << %3$d) WHERE account_fk=%4$d",
                    sourceflag, fromBit, toBit, domain.accountId);

            log.trace("going to execute sql: " + sql);
            mainStmt.executeUpdate(sql);
        }

    }


    /**
     * Fills the main-database table of IVR module type ids and names from the module classes.
     */
    static class IVRModulesTypeUpdater extends MainDBUpdater {
        String tableName = null;

        public IVRModulesTypeUpdater(String tablenameToCheckVersion) {
            this.tableName = tablenameToCheckVersion;
        }

        void createIVRModulesTable() throws SQLException {
            log.info("Going to add " + tableName + " table");
            mainStmt.executeUpdate("create table IF NOT EXISTS " +
                    tableName + " ( " +
                    "id tinyint NOT NULL PRIMARY KEY , " +
                    "typename varchar(64))");
        }

        void fillIVRModulesTable() throws SQLException {
            StringBuilder sql = new StringBuilder("INSERT INTO " + tableName + " (id, typename) VALUES ");
            boolean first = true;
            Collection<Class<? extends Module>> modules = IVRScript.getModulesClasses();
            ModuleEnumeratorVisitor enumerator = new ModuleEnumeratorVisitor();
            ModuleDescriptionVisitor descriptor = new ModuleDescriptionVisitor();
            for (Class<? extends Module> moduleClass : modules) {
                Module module;
                try {
                    // A module that cannot be built is logged and left out, and the loop carries
                    // on. The visitors are reused, so their results are read right after each
                    // accept.
                    module = moduleClass.newInstance();
                } catch (Throwable e) {
                    log.error("Failed to instantiate the module: " + moduleClass);
                    continue;
                }
                module.accept(enumerator);
                module.accept(descriptor);

                if (!first) {
                    sql.append(",");
                }
                String moduleType = SqlUtil.quoteSQLString(descriptor.getResult());
                sql.append("( ").append(enumerator.getResult()).append(", ").append(moduleType).append(")");
                first = false;
            }
            // An upsert, so typename is refreshed for ids already present, while rows for modules
            // no longer listed are kept. If every module fails to instantiate, the statement has
            // no rows and fails.
            sql.append(" ON DUPLICATE KEY UPDATE typename=VALUES(typename) ");
            mainStmt.executeUpdate(sql.toString());
        }


        @Override
        public void run() throws SQLException {
            createIVRModulesTable();
            fillIVRModulesTable();
        }
    }

    /**
     * Fills the IVR system-error table from IvrModuleSystemError.
     */
    static class IVRErrorCodesUpdater extends MainDBUpdater {
        String tableName = null;

        public IVRErrorCodesUpdater(String tablenameToCheckVersion) {
            this.tableName = tablenameToCheckVersion;
        }

        void createIVRCodesTable() throws SQLException {
            log.info("Going to add " + tableName + " table");
            mainStmt.executeUpdate("create table IF NOT EXISTS " +
                    tableName + " ( " +
                    "id bigint NOT NULL PRIMARY KEY , " +
                    "description varchar(128), " +
                    "code tinyint )");
        }

        void fillIVRCodesTable() throws SQLException {
            // REPLACE overwrites existing rows by id, so description and code always follow the
            // current enum values.
            StringBuilder sql = new StringBuilder("REPLACE INTO " + tableName + " (id, description, code) VALUES ");
            boolean first = true;
            for (IvrModuleSystemError error : IvrModuleSystemError.values()) {
                if (!first) {
                    sql.append(",");
                }
                sql.append("( ").append(error.getErrorCode()).append(", ").
                        append(SqlUtil.quoteSQLString(error.getDescription())).append(" ,").
                        append(error.getPersistentValue()).append(")");
                first = false;
            }
            mainStmt.executeUpdate(sql.toString());
        }


        @Override
        public void run() throws SQLException {
            createIVRCodesTable();
            fillIVRCodesTable();
        }
    }

    /**
     * Sets hold_music_prompt_fk from the hold_music name of each campaign.
     */
    static class CampaignHoldMusicUpdater extends LocalDomainUpdater {

        CampaignHoldMusicUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            HashMap<String, Long> prompts = new HashMap<>();
            // Reads prompts of this domain plus those with a null domain and a negative id. If
            // names repeat, the last row read wins.
            try (ResultSet rsPrompts = customerStmt.executeQuery(
                    "select id, name from prompt where domain_fk=" +
                            domain.domainId + " or domain_fk is null and id < 0")) {
                while (rsPrompts.next()) {
                    prompts.put(rsPrompts.getString(2), rsPrompts.getLong(1));
                }
            }

            // Pairs are collected first and updated afterwards, because customerStmt is still in
            // use by the open ResultSet while the loop runs.
            List<Pair<Long, Long>> campAndPrompts = new ArrayList<>();
            try (ResultSet rsCampaigns = customerStmt.executeQuery("select id, hold_music, " +
                    "hold_music_prompt_fk from pd_campaign where hold_music is not null and domain_fk=" + domain.domainId)) {
                while (rsCampaigns.next()) {
                    String promptName = rsCampaigns.getString(2);
                    Long promptId = prompts.get(promptName);
                    // A campaign whose prompt name is not found is logged and left unchanged.
                    if (promptId == null) {
                        log.error("Failed to set hold music on campaign id=" + rsCampaigns.getLong(1) + ": prompt " + promptName + " not found");
                    } else {
                        campAndPrompts.add(new Pair<>(rsCampaigns.getLong(1), promptId));
                    }
                }
            }

            for (Pair<Long, Long> pair : campAndPrompts) {
                customerStmt.executeUpdate(String.format(
                        "update pd_campaign set hold_music_prompt_fk=%2$d where id=%1$d", pair.first, pair.second));
            }
        }
    }

    /**
     * Rewrites each campaign's stored IVR schedule so that entries refer to script ids instead of
     * names.
     */
    static class CampaignIvrScheduleFromNameToIdUpdater extends LocalDomainUpdater {

        CampaignIvrScheduleFromNameToIdUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            Statement stmt = null;
            try {
                // A separate updatable statement is used, because customerStmt serves the script
                // lookup, and the campaign rows are rewritten in place through updateRow.
                stmt = customerConn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

                HashMap<String, Long> ivrs = new HashMap<>();
                try (ResultSet rsIvrs = customerStmt.executeQuery(
                        "select id, name from ivr_script where domain_fk=" + domain.domainId)) {
                    while (rsIvrs.next()) {
                        ivrs.put(rsIvrs.getString(2), rsIvrs.getLong(1));
                    }
                }

                try (ResultSet rsCampaigns = stmt.executeQuery(
                        "select id, name, ivr_schedule from pd_campaign where domain_fk=" +
                                domain.domainId + " and ivr_schedule is not null")) {

                    while (rsCampaigns.next()) {
                        String scheduleStr = rsCampaigns.getString(3);
                        String cpgName = rsCampaigns.getString(2);
                        IvrSchedule schedule;
                        try {
                            schedule = ScheduleSerializer.getInstance().unmarshall(scheduleStr);
                        } catch (JAXBException e) {
                            log.error("Could not de-serialize schedule", e);
                            continue;
                        }
                        List<ScheduleEntry> entries = schedule.getEntries();
                        for (ScheduleEntry entry : entries) {
                            // An entry whose name is not in ivrs ends up with a null script id. It
                            // is logged but still saved.
                            entry.mapNameToId(ivrs);
                            if (entry.getScriptId() == null) {
                                log.error("Campaign " + cpgName + " contains entry which is not mapped into IVR script " + entry);
                            }
                        }
                        try {
                            scheduleStr = ScheduleSerializer.getInstance().marshall(schedule);
                        } catch (JAXBException e) {
                            log.error("Could not serialize schedule", e);
                            continue;
                        }
                        rsCampaigns.updateString(3, scheduleStr);
                        rsCampaigns.updateRow();
                    }
                }

            } finally {
                // Closes the extra statement even when the query or an update throws.
                SqlUtil.close(stmt);
            }
        }
    }
}
