/*
 * Holds the CRM fields configured for AMP, built from the crm_field_id column of the customer
 * database table amp_crm_fields and resolved against the service's CRM table. initAmpCrmFieldIds
 * loads the ids and resolves them; onCrmFieldRemoved drops one id and resolves again. Both writers
 * run under the sync monitor and publish a new unmodifiable set through the volatile ampCrmFields,
 * so getAmpCrmFields reads without locking.
 */
package com.syratec.cc.conf;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.DBCon;
import com.google.common.collect.Iterables;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class AmpCrmFieldsCfg {
    private final org.jboss.logging.Logger log;
    private final CallCenterService ccs;
    /**
     * Starts as an empty set so readers before initialization see no fields rather than null.
     */
    private volatile Set<CRMFieldInfo> ampCrmFields;
    // set by initAmpCrmFieldIds()
    private Set<Long> ampCrmFieldIds;
    private final Object sync = new Object();

    public AmpCrmFieldsCfg(Logger log, CallCenterService ccs) {
        this.log = log;
        this.ccs = ccs;
        this.ampCrmFields = Collections.emptySet();
    }

    public void initAmpCrmFieldIds() {
        synchronized(sync) {
            this.ampCrmFieldIds = Collections.unmodifiableSet(loadAmpCrmFieldIds());
            this.ampCrmFields = Collections.unmodifiableSet(resolveAmpCrmFields());
        }
    }

    public Set<CRMFieldInfo> getAmpCrmFields() {
        return ampCrmFields;
    }

    public void onCrmFieldRemoved(Long id) {
        synchronized(sync) {
            // Requires initAmpCrmFieldIds to have run, since ampCrmFieldIds is unset before that.
            // Example: with ids {5, 7}, removing 7 copies the set, drops 7 and resolves {5};
            // removing 9 changes nothing.
            if(ampCrmFieldIds.contains(id)) {
                Set<Long> newAampCrmFieldIds = new HashSet<>(ampCrmFieldIds);
                newAampCrmFieldIds.remove(id);
                this.ampCrmFieldIds = Collections.unmodifiableSet(newAampCrmFieldIds);
                this.ampCrmFields = Collections.unmodifiableSet(resolveAmpCrmFields());
            }
        }
    }

    private Set<CRMFieldInfo> resolveAmpCrmFields() {
        Set<CRMFieldInfo> result = new HashSet<>();
        // Ids with no matching field in the CRM table are skipped, so the result may be smaller
        // than the id set.
        for (Long crmFieldId : ampCrmFieldIds) {
            CRMFieldInfo crmFieldInfo = ccs.getCRMTable().getFieldInfoById(crmFieldId);
            if (crmFieldInfo != null) {
                result.add(crmFieldInfo);
            }
        }
        if (!result.isEmpty()) {
            log.info("Following AMP fields were resolved: " + Iterables.toString(result));
            return result;
        } else {
            return Collections.emptySet();
        }
    }

    private Set<Long> loadAmpCrmFieldIds() {
        Connection conn = null;
        try {
            conn = DBCon.getCustomerConnection(ccs.getDBInfo());
            Statement stmt = null;
            try {
                stmt = conn.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
                ResultSet rs = null;
                try {
                    String query = "SELECT crm_field_id FROM amp_crm_fields";
                    rs = stmt.executeQuery(query);
                    // The set stays null until the first row arrives, so zero rows skip the return
                    // below and fall through to the empty set, as do a NamingException or
                    // SQLException, which are logged rather than thrown.
                    Set<Long> result = null;
                    while (rs.next()) {
                        if (result == null) {
                            result = new HashSet<>();
                        }
                        long crmFieldId = rs.getLong(1);
                        result.add(crmFieldId);
                    }
                    if (result != null) {
                        log.info("Following AMP field ids were found: " + Iterables.toString(result));
                        return result;
                    }
                } finally {
                    // Result set, statement and connection are closed in reverse order of opening,
                    // each in its own finally so an earlier failure still closes the outer
                    // resources.
                    SqlUtil.close(rs);
                }
            } finally {
                SqlUtil.close(stmt);
            }
        } catch (NamingException e) {
            log.error("loadAmpCrmFields is aborted with error: ", e);
        } catch (SQLException e) {
            log.error("loadAmpCrmFields is aborted with error: ", e);
        } finally {
            SqlUtil.close(conn);
        }
        log.info("No AMP fields were found.");
        return Collections.emptySet();
    }
}
