/*
 * Brings one domain's applied provisioning items in line with the shared prvsn_items catalog.
 * createProvisioningAction builds a ProvisioningAction whose ActionItemsFinder holds one SQL
 * filter for each domain feature. checkAndMakeProvisioning then opens a customer connection, runs
 * the finder's union query to list ADD, UPDATE and REMOVE items, and hands each item to a
 * Provisioner chosen by entity type. All items share one Statement on a connection with
 * auto-commit off, and each item is committed or rolled back on its own. The domain id, UTF-8
 * setting and logger are fixed at construction and passed to every provisioner.
 */
package com.syratec.cc.conf.prvsn;

import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Verify;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class CCProvisioningMgr {
    private final DBInfo dbInfo;
    private final Logger logger;
    /**
     * Read once from the account extents flags at construction and passed unchanged to each
     * provisioner.
     */
    private final boolean utf8Domain;
    private final long domainId;

    public CCProvisioningMgr(CallCenterService ccs, Logger parentLogger) {
        this.dbInfo = ccs.getDBInfo();
        // Child logger built from the parent logger's name with a Prvsn suffix, and shared with
        // the finder and provisioners.
        this.logger = Logger.getLogger(parentLogger.getName(), "Prvsn");
        this.utf8Domain = FlagsUtil.isSet(ccs.getPartitionLocal().getAccount().getExtents().getFlags(), 50);
        this.domainId = ccs.getDomainId();
    }

    /**
     * Lookup and SQL failures are logged at debug and rethrown wrapped in InfException, so callers
     * handle a single exception type.
     */
    private final Connection getConnection() throws InfException {
        try {
            return DBCon.getCustomerConnection(dbInfo);
        } catch (SQLException | NamingException e) {
            logger.debug("Could not get connection ", e);
            throw InfException.wrap(e);
        }
    }

    /**
     * Only IVR items have a provisioner; any other entity type fails Verify, which throws
     * VerifyException, so the null return is never reached.
     */
    private Provisioner createProvisioner(EntityId.EntityType type, Statement stm) {
        switch (type) {
            case IVR: return new IvrSuiteProvisioner(stm, dbInfo, domainId, utf8Domain, logger);
        }
        Verify.verify(false);
        return null;
    }

    private enum ActionType {
        ADD, UPDATE, REMOVE;
    }

    /**
     * One row of the finder's query: the action to take, the item id, its entity type and the
     * sys_name column.
     */
    private static class ActionItem {

        private final ActionType actionType;
        private final long prvsnItemId;
        private final EntityId.EntityType entityType;
        private final String suiteName;

        public ActionType getActionType() {
            return actionType;
        }

        public long getPrvsnItemId() {
            return prvsnItemId;
        }

        public EntityId.EntityType getEntityType() {
            return entityType;
        }

        public String getSuiteName() {
            return suiteName;
        }

        public ActionItem(ActionType actionType, long prvsnItemId, EntityId.EntityType entityType, String suiteName) {
            this.actionType = actionType;
            this.prvsnItemId = prvsnItemId;
            this.entityType = entityType;
            this.suiteName = suiteName;
        }

        public String toString() {
            return "CCProvisioningMgr.ActionItem(actionType=" + this.getActionType() + ", prvsnItemId=" + this.getPrvsnItemId() + ", entityType=" + this.getEntityType() + ", suiteName=" + this.getSuiteName() + ")";
        }
    }

    private static class ActionItemsFinder {

        private final Logger logger;
        /**
         * One SQL boolean expression per filter, keyed by enum; EnumMap iterates in the
         * declaration order of Filters, so the OR-joined clause always comes out in the same
         * order.
         */
        private final Map<Filters, String> filters;
        private final long domainId;

        private enum Filters {
            FOR_ALL_DOMAINS,
            BY_ANY_EXTENTS_FLAG,
            ALTOCLOUD_DOMAINS, ENGAGEMENT_WORKFLOW_DOMAINS, DOMAIN_WITH_SF_AGENTS,
            DOMAIN_WITH_CHAT_WO_EXT_ROUTING, DOMAIN_WITH_EXT_ROUTING
        }

        ActionItemsFinder(Logger logger, long domainId) {
            this.logger = logger;
            this.domainId = domainId;
            this.filters = new EnumMap<>(Filters.class);
        }

        /**
         * Formatted with %1$d as the domain id, which names the per-domain applied-items table,
         * and %2$s as the OR-joined filters. UPDATE rows are applied items whose catalog version
         * is newer and whose entity type is unchanged. ADD rows are matching catalog items that
         * have no applied row. REMOVE rows are applied items that are gone from the catalog or no
         * longer match. UNION also drops duplicate rows.
         */
        private final String findItemsForPrvsnQuery =
                // Find records affected by UPDATE
                " (SELECT " + SqlUtil.quoteSQLString (ActionType.UPDATE.toString ()) + ", pai.id, pai.entity_type, pai.sys_name, pi.id as sort_field " +
                        " FROM " + "prvsn_items" + " pi INNER JOIN " + "domain_%1$d_prvsn_applied_items" + " pai ON pi.id=pai.id " +
                        " WHERE pi.version > pai.version AND pai.entity_type = pi.entity_type AND ( %2$s ) " +
                        " ) UNION " +
                        // Find records affected by ADD
                        "( SELECT " + SqlUtil.quoteSQLString (ActionType.ADD.toString ()) + ", pi.id, pi.entity_type, pi.sys_name, pi.id " +
                        " FROM " + "prvsn_items" + " pi LEFT JOIN " + "domain_%1$d_prvsn_applied_items" + " pai ON pi.id=pai.id " +
                        " WHERE pai.id is NULL AND ( %2$s ) " +
                        " ) UNION " +
                        // Find records affected by REMOVE
                        "( SELECT " + SqlUtil.quoteSQLString (ActionType.REMOVE.toString ()) + ", pai.id, pai.entity_type, pai.sys_name, IF(pi.id IS NULL, -1, -pi.id) " +
                        " FROM " + "prvsn_items" + " pi RIGHT JOIN " + "domain_%1$d_prvsn_applied_items" + " pai ON pi.id=pai.id " +
                        " WHERE pi.id is NULL OR NOT( %2$s ) " +
                        ") ORDER BY sort_field";

        /**
         * Rows come back in sort_field order, so removals run first as negative ids, and an item
         * gone from the catalog sorts at -1. For example, removing items 7 and 3 and adding item 5
         * gives -7, -3, 5. The filters must be built first, because the query embeds their joined
         * text.
         */
        private List<ActionItem> findItemsForProvisioning(Statement stm) throws SQLException {
            List<ActionItem> result = new ArrayList<>();
            String query = String.format(findItemsForPrvsnQuery, domainId, concatAllFilters());
            try (ResultSet rs = stm.executeQuery(query)) {
                while (rs.next()) {
                    // The first column is the quoted enum name, so valueOf maps it back to the
                    // ActionType.
                    ActionType actionType = ActionType.valueOf(rs.getString(1));
                    long prvsnItemId = rs.getLong(2);
                    // Entity type is stored as a numeric database id and converted back to the
                    // enum.
                    EntityId.EntityType entityType = ObjectEmbeddedId.getEntityTypeByDbId(rs.getInt(3));
                    String suiteName = rs.getString(4);
                    ActionItem actionItem = new ActionItem(actionType, prvsnItemId, entityType, suiteName);
                    result.add(actionItem);
                }
            }
            logger.info("Found " + result.size() + " items for provisioning");
            return result;
        }

        private String concatAllFilters() {
            return String.join(" OR ", filters.values());
        }

        private void buildAllDomainFilter() {
            // Bit 0 of filter_flags marks an item for every domain.
            filters.put(Filters.FOR_ALL_DOMAINS, "((pi.filter_flags >> 0) & 1)");
        }

        private void buildAnyExtentsFlagsFilter(long customerExtentsFlags) {
            // Matches when the item's extents_flags share any bit with the domain's. For example,
            // domain flags 6 with item flags 4 give 4, which is true, while item flags 8 give 0.
            filters.put(Filters.BY_ANY_EXTENTS_FLAG, "(pi.extents_flags & " + customerExtentsFlags + ")");
        }

        /**
         * Bits 1 to 5 of filter_flags each mark an item for one domain feature, and each counts
         * only when its argument is true. For example, bit 1 set with Altocloud disabled gives 1
         * AND 0, which is false.
         */
        private void buildAltocloudDomainsFilter(boolean isAltocloudEnabled) {
            filters.put(Filters.ALTOCLOUD_DOMAINS, "(((pi.filter_flags >> 1) & 1) AND " + (isAltocloudEnabled ? 1 : 0) + ")");
        }

        private void buildEngagementWorkflowDomainsFilter(boolean isEwEnabled) {
            filters.put(Filters.ENGAGEMENT_WORKFLOW_DOMAINS, "(((pi.filter_flags >> 2) & 1) AND " + (isEwEnabled ? 1 : 0) + ")");
        }

        private void buildSfAgentsFilter(boolean sfAgentsPresence) {
            filters.put(Filters.DOMAIN_WITH_SF_AGENTS, "(((pi.filter_flags >> 3) & 1) AND " + (sfAgentsPresence ? 1 : 0) + ")");
        }

        private void buildChatWoExtRoutingFilter(boolean chatWoExtRouting) {
            filters.put(Filters.DOMAIN_WITH_CHAT_WO_EXT_ROUTING, "(((pi.filter_flags >> 4) & 1) AND " + (chatWoExtRouting ? 1 : 0) + ")");
        }

        private void buildExtRoutingFilter(boolean extRouting) {
            filters.put(Filters.DOMAIN_WITH_EXT_ROUTING, "(((pi.filter_flags >> 5) & 1) AND " + (extRouting ? 1 : 0) + ")");
        }
    }


    public class ProvisioningAction {

        private final ActionItemsFinder finder;

        /**
         * Created in the shown code only through createProvisioningAction, which fills in the
         * finder's filters.
         */
        private ProvisioningAction() {
            this.finder = new ActionItemsFinder(logger, domainId);
        }

        /**
         * Never throws: every failure is logged, and the completion message is logged either way.
         */
        public void checkAndMakeProvisioning() {
            try {
                logger.info("Check updates for provisioning");
                try (Connection con = getConnection()) {
                    boolean originalAutoCommit = con.getAutoCommit();
                    // With auto-commit off, each item's changes form a separate transaction; the
                    // finally block restores the caller's setting before the connection closes.
                    con.setAutoCommit(false);
                    try (Statement stm = con.createStatement()) {
                        List<ActionItem> items = finder.findItemsForProvisioning(stm);
                        // Even with nothing to do, the read is committed to end the open
                        // transaction.
                        if (items.isEmpty())
                            con.commit();
                        // Items run in query order; a failing item is rolled back and logged and
                        // the loop moves on, so items already committed stay applied.
                        for (ActionItem actionItem : items) {
                            try {
                                processActionItem(actionItem, stm);
                                con.commit();
                            } catch (InfException infException) {
                                logger.info("Could not execute " + actionItem + ": " + infException.getMessage());
                                con.rollback();
                            } catch (Exception exception) {
                                logger.warn("Unexpected problem while executing " + actionItem, exception);
                                con.rollback();
                            }
                        }
                    } catch (Exception provisioningFailure) {
                        // Failures outside the per-item handlers, such as the query itself, are
                        // logged here and rethrown to the outer handler, which logs them again.
                        logger.warn("Provisioning failed due to ", provisioningFailure);
                        throw provisioningFailure;
                    } finally {
                        con.setAutoCommit(originalAutoCommit);
                    }
                }
            } catch (Exception failure) {
                logger.warn("Provisioning failed due to ", failure);
            }
            logger.info("Provisioning completed");
        }
    }


    /**
     * Builds all seven filters from the domain's settings before returning, so the action is ready
     * to run; each later run reuses these same filters.
     */
    public ProvisioningAction createProvisioningAction(long customerExtentsFlags, boolean isAltocouldEnabled, boolean isEwEnabled,
                                                       boolean sfAgentsPresence, boolean chatWoExtRouting, boolean extRouting) {
        logger.debug("Build filter options ext_flags=" + customerExtentsFlags + ", altocloud=" + isAltocouldEnabled
                + ", isEwEnabled=" + isEwEnabled + ", sfAgentsPresence=" + sfAgentsPresence);
        ProvisioningAction prvsAction = new ProvisioningAction();
        prvsAction.finder.buildAllDomainFilter();
        prvsAction.finder.buildAnyExtentsFlagsFilter(customerExtentsFlags);
        prvsAction.finder.buildAltocloudDomainsFilter(isAltocouldEnabled);
        prvsAction.finder.buildEngagementWorkflowDomainsFilter(isEwEnabled);
        prvsAction.finder.buildSfAgentsFilter(sfAgentsPresence);
        prvsAction.finder.buildChatWoExtRoutingFilter(chatWoExtRouting);
        prvsAction.finder.buildExtRoutingFilter(extRouting);
        return prvsAction;
    }

    /**
     * Picks the provisioner by entity type and calls the matching method; an InfException reaches
     * checkAndMakeProvisioning, which rolls back only this item.
     */
    private void processActionItem(ActionItem actionItem, Statement stm) throws InfException {
        logger.info("Try to provision: " + actionItem);
        Provisioner prvsnr = createProvisioner(actionItem.getEntityType(), stm);
        switch (actionItem.actionType) {
            case ADD: {
                prvsnr.add(actionItem.prvsnItemId);
                break;
            }
            case REMOVE: {
                prvsnr.remove(actionItem.prvsnItemId);
                break;
            }
            case UPDATE: {
                prvsnr.update(actionItem.prvsnItemId);
                break;
            }
            default:
                Verify.verify(false);
        }
        logger.info("Done");
    }
}
