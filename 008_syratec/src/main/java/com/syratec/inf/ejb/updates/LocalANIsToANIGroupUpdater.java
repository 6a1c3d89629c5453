/*
 * Moves a domain's DNIS-prefix-to-ANI pairs from its settings XML in the main database into the
 * customer database as an ani_group named Default with local_ani rows. It then points
 * customer_settings and every dial_profile of the domain at that group. run reads the pairs,
 * builds the group in memory, then writes it. Writing happens only if at least one pair has a
 * non-blank area code and ANI. It is skipped when the domain already has groups but none is named
 * Default. All writes share one transaction that is rolled back on SQLException, and the prior
 * autocommit mode is restored afterwards.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.SqlUtil;
import com.syratec.util.XMLConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LocalANIsToANIGroupUpdater extends LocalDomainUpdater {

    private static final String ANI_GROUP_TABLE_NAME = "ani_group";
    private static final String LOCAL_ANI_TABLE_NAME = "local_ani";
    /**
     * The name is matched case-insensitively in checkForCreate, so an existing "DEFAULT" group is
     * reused; a new group gets this exact spelling.
     */
    private static final String DEFAULT_GROUP_NAME = "Default";
    private static final String DEFAULT_GROUP_DESCRIPTION = "Migrated from previous release.";

    /**
     * This is an in-memory group; its id and the ids of its local ANIs stay unset until fillIds
     * runs.
     */
    private static class AniGroup {
        long id;
        String name;
        String description;
        final Collection<LocalAni> localAnis = new ArrayList<LocalAni>();
    }

    private static class LocalAni {
        long id;
        String ani;
        String areaCode;
    }

    @Override
    public void run() throws Throwable {
        Map<String, String> destinations = readDnisPrefixesForAni();
        AniGroup aniGroup = migrate(destinations);
        update(aniGroup);
    }

    // null: no groups yet; -1: groups exist but none is the default one; otherwise the default group's id
    private Long checkForCreate() throws SQLException {
        Long id = null;
        String checkForUpdate =
            "select id, name from ani_group where domain_fk = " + domain.domainId;
        ResultSet rs = customerStmt.executeQuery(checkForUpdate);
        try {
            while (rs.next()) {
                // Any returned row first sets -1, so null survives only for a domain with no
                // groups. Example: rows "Sales", "default" return default's id, while "Sales"
                // alone returns -1.
                id = -1L;
                String name = rs.getString(2);
                if (DEFAULT_GROUP_NAME.compareToIgnoreCase(name) == 0) {
                    id = rs.getLong(1);
                    break;
                }
            }
        } finally {
            // The result set is closed even when reading throws.
            SqlUtil.close(rs);
        }
        return id;
    }

    private void createDefaultGroup(AniGroup aniGroup) throws SQLException {
        String createAniGroup = generateSqlForANIGroup(aniGroup);
        if (log.isDebugEnabled()) {
            log.debug("Execute query: " + createAniGroup);
        }
        customerStmt.execute(createAniGroup);
    }
    
    private void updateDefaultGroup(AniGroup aniGroup) throws SQLException {
        // Only the group's local_ani rows are removed; the ani_group row keeps its id, name and
        // description.
        String clearAniGroup =
            "delete from " + LOCAL_ANI_TABLE_NAME + " where group_fk = " + aniGroup.id;
        if (log.isDebugEnabled()) {
            log.debug("Execute query: " + clearAniGroup);
        }
        customerStmt.execute(clearAniGroup);
    }

    private void update(AniGroup aniGroup) throws SQLException {
        // An empty group, such as a domain with no usable pairs, writes nothing at all.
        if (aniGroup.localAnis.size() > 0) {
            Long id = checkForCreate();
            if (id != null && id < 0) {
                log.info("Skip update");
                return;
            }
            // Ids are drawn before the transaction, so a rollback still consumes them.
            fillIds(aniGroup, id);
            // The original autocommit setting is saved so the finally block can restore it after
            // the manual transaction.
            boolean autoCommit = customerConn.getAutoCommit();
            try {
                customerConn.setAutoCommit(false);
                if (id == null) {
                    createDefaultGroup(aniGroup);
                } else {
                    updateDefaultGroup(aniGroup);
                }
                for (LocalAni localANI : aniGroup.localAnis) {
                    String createLocalAni = generateSqlForLocalANI(localANI, aniGroup.id);
                    if (log.isDebugEnabled()) {
                        log.debug("Execute query: " + createLocalAni);
                    }
                    customerStmt.execute(createLocalAni);
                }
                
                // This upsert sets both ANI-group columns of the domain's customer_settings row to
                // the group id and the manual-calls flag to 1, overwriting existing values on a
                // duplicate key.
                String setDefaultAniGroups = "insert into customer_settings " +
                        "( ani_group_not_camp_calls_fk," +
                        " ani_group_basic_camp_calls_fk," +
                        " apply_group_to_manual_camp_calls," +
                        " domain_fk)" +
                        " Values (" + aniGroup.id + ", " +
                        aniGroup.id + ", " +
                        1 + ", " +
                        domain.domainId + ")" +
                    " on duplicate key " +
                    "update " +
                    "ani_group_not_camp_calls_fk = Values(ani_group_not_camp_calls_fk), " +
                    "ani_group_basic_camp_calls_fk = Values(ani_group_basic_camp_calls_fk), " +
                    "apply_group_to_manual_camp_calls = Values(apply_group_to_manual_camp_calls)";
                    
                if (log.isDebugEnabled()) {
                    log.debug("Execute query: " + setDefaultAniGroups);
                }
                customerStmt.execute(setDefaultAniGroups);
                
                // Every dial profile of the domain is repointed to this group, replacing any group
                // it used before.
                String updateDialProfiles = "update dial_profile set " +
                        "ani_group_fk = "+ aniGroup.id + ", " +
                        "apply_ani_group_to_manual_calls = " + 1 + 
                        " where domain_fk = " +domain.domainId;
                if (log.isDebugEnabled()) {
                    log.debug("Execute query: " + updateDialProfiles);
                }
                
                customerStmt.execute(updateDialProfiles);

                customerConn.commit();
            } catch (SQLException e) {
                // Only SQLException triggers the rollback, and it is rethrown afterwards.
                customerConn.rollback();
                throw e;
            } finally {
                customerConn.setAutoCommit(autoCommit);
            }
        }
    }

    private void fillIds(AniGroup aniGroup, Long id) {
        if (id != null) {
            aniGroup.id = id;
        } else {
            // A fresh "ANIGroup" id is drawn only when no group exists yet; otherwise the existing
            // Default id is kept.
            aniGroup.id = customerIdFactory.getIdFor("ANIGroup");
        }
        for (LocalAni localANI : aniGroup.localAnis) {
            // Every local ANI gets a new id even when the group is reused, since its old rows were
            // deleted first.
            localANI.id = customerIdFactory.getIdFor("LocalANI");
        }
    }

    private String generateSqlForANIGroup(AniGroup aniGroup) {
        // The text values go through SqlUtil.quoteSQLString, while the ids and domain id are
        // numeric and appended directly.
        return "insert into "
                + ANI_GROUP_TABLE_NAME
                + " set"
                + "  domain_fk = "
                + domain.domainId
                + ", id = " + aniGroup.id + ", name = " + SqlUtil.quoteSQLString(aniGroup.name)
                + ", description =" + SqlUtil.quoteSQLString(aniGroup.description);
    }

    private String generateSqlForLocalANI(LocalAni localANI, long aniGroupId) {
        return "insert into "
                + LOCAL_ANI_TABLE_NAME
                + " set"
                + "  group_fk = "
                + aniGroupId
                + ", id = " + localANI.id + ", area_code = " + SqlUtil.quoteSQLString(localANI.areaCode)
                + ", ani = " + SqlUtil.quoteSQLString(localANI.ani);
    }

    /**
     * Map keys are area codes and values are ANIs. Example: {"212":"5551234", "":"777"} yields one
     * LocalAni for 212, because blank keys or values are dropped.
     */
    private AniGroup migrate(Map<String, String> destinations) {
        AniGroup aniGroup = new AniGroup();
        aniGroup.name = DEFAULT_GROUP_NAME;
        aniGroup.description = DEFAULT_GROUP_DESCRIPTION;
        for (Map.Entry<String, String> destination : destinations.entrySet()) {
            String ani = destination.getValue();
            String areaCode = destination.getKey();
            if (StringUtils.isNotBlank(areaCode) && StringUtils.isNotBlank(ani)) {
                LocalAni localAni = new LocalAni();
                localAni.ani = ani;
                localAni.areaCode = areaCode;
                aniGroup.localAnis.add(localAni);
            }
        }

        return aniGroup;
    }

    /**
     * If the domain row is missing, the map stays empty and update later does nothing.
     */
    private Map<String, String> readDnisPrefixesForAni() throws SQLException , XMLConfig.XMLConfigException {
        String selectDomainConfig =
            "select settings from domain where id = " + domain.domainId;
        ResultSet rs = mainStmt.executeQuery(selectDomainConfig);
        try {
            Map<String, String> destinations = new HashMap<String, String>();
            if (rs.next()) {
                final String settings = rs.getString(1);
                DomainConfig domainConfig = new DomainConfig(settings);
                // getDnisPrefixesForAni fills the map passed to it instead of returning a new one.
                domainConfig.getDnisPrefixesForAni(destinations);
            }
            return destinations;
        } finally {
            SqlUtil.close(rs);
        }
    }
}
