/*
 * Makes sure the domain's customer database holds the predefined system CAV groups and their CAVs,
 * and adds CAVs built from the partition's CRM field definitions. run first adjusts the system_id
 * columns of cav_group and cav, then builds the CRM CAVs, then walks the system groups.
 * updateSystemCAVs finds or inserts each group by system_id and domain. updateSystemGroupCavs then
 * finds each CAV by system_id among the domain's groups, updates it when a stored attribute
 * differs, or inserts it together with its field restrictions. Nearly all SQL runs on the shared
 * customerStmt, so each ResultSet is closed before the next statement runs on it.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldType;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CrmMappedContentType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SystemCAVGroupUpdater extends LocalDomainUpdater {
    /**
     * CRM field type codes from -128 to 7 are system fields and codes from 8 to 127 are custom
     * fields; getCRMFields tests only the system bounds and treats any other code as custom.
     */
    protected static final int FIRST_VALID_IDX_FOR_SYSTEM_FIELD = -128;
    protected static final int LAST_VALID_IDX_FOR_SYSTEM_FIELD = 7;
    protected static final int FIRST_VALID_IDX_FOR_CUSTOM_FIELD = 8;
    protected static final int LAST_VALID_IDX_FOR_CUSTOM_FIELD = 127;

    public SystemCAVGroupUpdater() {
        super(false, true);
        setRunForNewDomain(true);
    }

    /**
     * Looks up each CAV by system_id in any of the domain's groups. An existing row is rewritten
     * when its name, description, type, default value or group differs; a missing row is inserted
     * with a new id and its field restrictions. Restrictions are written only on insert, not on
     * update.
     */
    private void updateSystemGroupCavs(Long groupId, Collection<CAVFullValue> cavs) throws SQLException {
        ResultSet rs = null;
        try {
            for (CAVFullValue cav : cavs) {
                String sql =
                    "SELECT id, name, system_id, description, type, default_value, cav_group_fk " +
                    "FROM cav WHERE system_id=" + cav.getSystemId() + " " +
                    "AND cav_group_fk IN (SELECT id FROM cav_group " +
                    "WHERE domain_fk=" + domain.domainId + ")";
                if (log.isDebugEnabled()) {
                    log.debug("Going to execute query: " + sql);
                }
                rs = customerStmt.executeQuery(sql);
                if (rs.next()) {
                    Long cavId = rs.getLong(1);
                    String name = rs.getString(2);
                    // The system_id value is not kept, because the WHERE clause already fixes it
                    // to cav.getSystemId().
                    rs.getLong(3);
                    String description = rs.getString(4);
                    int type = rs.getInt(5);
                    String defaultValue = rs.getString(6);
                    long cavGroup = rs.getLong(7);
                    // The row's values are already copied out, and any further SQL on customerStmt
                    // would close this result set anyway; nulling it keeps the finally block from
                    // closing it a second time.
                    SqlUtil.close(rs);
                    rs = null;
                    // Name and description are compared with equals on the CAV's values, so those
                    // must be non-null; default values are compared null-safely. For example, a
                    // stored null default and a null CAV default count as equal, so a row that
                    // also matches on name, description, type and group is skipped without a
                    // write.
                    if (cav.getName().equals(name)
                            && cav.getDescription().equals(description)
                            && cav.getType().getId() == type
                            && Objects.equals(cav.getDefaultValue(), defaultValue)
                            && cavGroup == groupId) {
                        continue;
                    }
                    // A null default is written as SQL null rather than a quoted string.
                    // cav_group_fk is set to groupId, so a system CAV found in another of the
                    // domain's groups is moved into this one.
                    sql = "UPDATE cav SET name=" + SqlUtil.quoteSQLString(cav.getName()) +
                            ", description=" + SqlUtil.quoteSQLString(cav.getDescription()) +
                            ", type=" + cav.getType().getId() +
                            ", default_value=" + (cav.getDefaultValue() != null ? SqlUtil.quoteSQLString(cav.getDefaultValue()) : "null") +
                            ", cav_group_fk=" + groupId +
                            " WHERE id=" + cavId;

                    log.debug("Going to execute sql " + sql);
                    customerStmt.executeUpdate(sql);


                } else {
                    SqlUtil.close(rs);
                    rs = null;
                    //
                    // CAV for system group is not found - create it
                    //
                    Long cavId = customerIdFactory.getIdFor("CAV");

                    log.debug("Creating new system CAV " + cav + " in group " + groupId);

                    sql = new StringBuilder()
                            .append("INSERT INTO cav (id, name, system_id, description, type, default_value, cav_group_fk, is_ccf) VALUES (")
                            .append(cavId).append(",")
                            .append(SqlUtil.quoteSQLString(cav.getName())).append(",")
                            .append(cav.getSystemId()).append(",")
                            .append(SqlUtil.quoteSQLString(cav.getDescription())).append(",")
                            .append(cav.getType().getId()).append(",")
                            .append(cav.getDefaultValue() != null
                                    ? SqlUtil.quoteSQLString(cav.getDefaultValue())
                                    : "null").append(",")
                            .append(groupId).append(",")
                            .append(0)
                            .append(")")
                            .toString();

                    log.debug("Going to execute sql " + sql);
                    customerStmt.executeUpdate(sql);
                    //
                    // Create CRM field restrictions and pre-requisite DB structs
                    //
                    for (CRMFieldRestrictionValue r : cav.getFieldRestrictions()) {
                        Long rid = customerIdFactory.getIdFor("CRMFieldRestriction");

                        sql = "INSERT INTO crm_field_restriction (id, restriction_type, value) VALUES ("
                                + rid + ","
                                + r.getRestrictionType().getRestrictionTypeInternal() + ","
                                + SqlUtil.quoteSQLString(r.getValue())
                                + ")";

                        log.debug("Going to execute sql " + sql);
                        customerStmt.executeUpdate(sql);

                        sql = "INSERT INTO cav_restrictions (cav_fk, crm_field_restriction_fk) VALUES ("
                                + cavId + ","
                                + rid
                                + ")";

                        log.debug("Going to execute sql " + sql);
                        customerStmt.executeUpdate(sql);
                    }
                }
            }
        } finally {
        	SqlUtil.close(rs);
        }
    }

    /**
     * Resolves the id of each system group in this domain, inserting the group when it is absent,
     * and then syncs that group's CAVs.
     */
    private void updateSystemCAVs(Collection<CAVGroupFullValue> groups, Collection<CAVFullValue> crmCavs) throws SQLException {
        Long groupId;
        ResultSet rs = null;
        try {
            for (CAVGroupFullValue group : groups) {
                rs = customerStmt.executeQuery(
                    "SELECT id FROM cav_group WHERE system_id=" + group.getSystemId() +
                    " AND domain_fk=" + domain.domainId);
                // An existing group keeps its stored name and description; only a missing group is
                // written.
                if (rs.next()) {
                    groupId = rs.getLong(1);
                    SqlUtil.close(rs);
                    rs = null;

                } else {
                    //
                    // CAV Group for system group is not found - create it
                    //
                    SqlUtil.close(rs);
                    rs = null;
                    groupId = customerIdFactory.getIdFor("CAVGroup");

                    log.debug("Creating new system CAVGroup " + group);

                    String sql =
                        "INSERT INTO cav_group (id, name, system_id, description, domain_fk) " +
                        "VALUES (" + groupId + "," +
                        SqlUtil.quoteSQLString(group.getName()) + "," +
                        group.getSystemId() + "," +
                        SqlUtil.quoteSQLString(group.getDescription()) + "," +
                        domain.domainId + ")";

                    log.debug("Going to execute sql " + sql);
                    customerStmt.executeUpdate(sql);
                }
                // Checking cavs of current group
                ArrayList<CAVFullValue> cavs = new ArrayList<>();
                // The group's CAVs are copied into a new list so that adding the CRM CAVs below
                // does not change the group's own collection.
                cavs.addAll(group.getCavs());

                // CRM field CAVs go into the system group with id -2
                if (group.getSystemId() == -2L) {
                    cavs.addAll(crmCavs);
                }
                // groupId is passed down so that matched CAVs are updated into this group and new
                // ones are inserted into it.
                updateSystemGroupCavs(groupId, cavs);
            }
        } finally {
            SqlUtil.close(rs);
        }
    }

    /**
     * Reads the partition's rows from the given CRM table in sequence_order and turns each into a
     * field descriptor classified by its type code. When updateRestrictions is true, it also
     * attaches restrictions from crm_restrictions, matched by the same type code. The map keeps
     * only the last field read for each type, so if two rows share a type, only the later one
     * receives restrictions.
     */
    private Collection<CRMFieldInfoLight> getCRMFields(
            Statement stmt, String tableName, long partitionId, boolean updateRestrictions) throws SQLException {
        ArrayList<CRMFieldInfoLight> res = new ArrayList<>();
        Map<Integer, CRMFieldInfoLight> map = new HashMap<>();

        String sql = "SELECT id, type, name, data_type FROM " + tableName + " " +
        		"WHERE partition_fk="+partitionId + " " +
        		"ORDER BY sequence_order";

        log.debug("Going to execute query " + sql);

        ResultSet rs = null;
        try {
	        rs = stmt.executeQuery(sql);

	        while (rs.next()) {
	            long field_id = rs.getLong(1);
	            int type = rs.getInt(2);
	            String name = rs.getString(3);
	            byte dataType = rs.getByte(4);
	            // For example, type 5 lies within -128 to 7 and is SYSTEM; type 8, or any value
	            // below -128 or above 7, is CUSTOM.
	            CRMFieldType fieldType = type >= FIRST_VALID_IDX_FOR_SYSTEM_FIELD &&
	                                    type <= LAST_VALID_IDX_FOR_SYSTEM_FIELD ? CRMFieldType.SYSTEM
										: CRMFieldType.CUSTOM;
	            CRMFieldInfoLight cav = new CRMFieldInfoLight(
	                    name, field_id, CRMFieldViewType.SHORT, fieldType, CrmMappedContentType.NONE,
	                    CRMFieldDataType.getCRMFieldDataTypeFromId(dataType), new ArrayList<CRMFieldRestrictionValue>());
	            res.add(cav);
	            map.put(type, cav);
	        }

	        // Closed before the restriction query runs on the same statement; nulling it keeps the
	        // finally block from closing it twice.
	        SqlUtil.close(rs);
	        rs = null;

	        if (updateRestrictions) {
	            sql = "SELECT cr.type, r.restriction_type, r.value "
	                + "FROM crm_field_restriction r JOIN crm_restrictions cr ON (cr.crm_field_restriction_fk=r.id) WHERE "
	                + "cr.partition_fk=" + domain.partitionId;

	            log.debug("Going to execute query " + sql);
	            rs = stmt.executeQuery(sql);
	            while (rs.next()) {
	                int type = rs.getInt(1);
	                int restrictionType = rs.getInt(2);
	                String restrictionValue = rs.getString(3);
	                CRMFieldInfoLight crm = map.get(type);
	                // Restrictions whose type matches no field loaded above are ignored.
	                if (crm != null) {
	                    crm.getRestrictions().add(CRMFieldRestrictionValue.unsafeCreate(
	                            null, CRMFieldRestrictionType.getCRMFieldRestrictionType(restrictionType), restrictionValue));
	                }
	            }
	        }
        } finally {
        	SqlUtil.close(rs);
        }
        return res;
    }


    /**
     * Collects fields from crm_number_info without restrictions and then from crm_field_info with
     * restrictions, and turns them into CAV values via SystemCAVGroup.createCRMSystemCAVs.
     */
    private Collection<CAVFullValue> getCRMCavsToCreate() throws SQLException {
        Collection<CRMFieldInfoLight> crms = new ArrayList<>();
        crms.addAll(getCRMFields(customerStmt, "crm_number_info", domain.partitionId, false));
        crms.addAll(getCRMFields(customerStmt, "crm_field_info" , domain.partitionId, true));

        return SystemCAVGroup.createCRMSystemCAVs(crms, null);
    }

    @Override
    public void run() throws Exception {
        // Called before any query below compares or inserts system ids, so both system_id columns
        // are handled as LONG first.
        updateCustomerDBColumn("cav_group", "system_id", ColType.LONG);
        updateCustomerDBColumn("cav", "system_id", ColType.LONG);

        // The CRM CAVs are built outside the try block, so a failure here propagates without the
        // log entry below.
        Collection<CAVFullValue> crmCavs = getCRMCavsToCreate();
        try {
            updateSystemCAVs(SystemCAVGroup.getSystemGroups(), crmCavs);
        } catch (Exception e) {
            log.error("Exception while creation of system CAVs in DB", e);
            throw e;
        }
    }
}
