/*
 * Copies the old domain_limits rows into name/value rows of domain_ws_properties in the main
 * database. run first copies the default limits, which are kept under domain_fk 0 in the old table
 * and NULL in the new one, but only when no default properties exist yet. It then copies the
 * current domain's limits. Each copy is one transaction that is rolled back and rethrown on any
 * failure.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

public class DomainLimitsToPropertiesUpdater extends LocalDomainUpdater {

    /**
     * If the database ignores a row, the insert reports 0 rows. The checks below turn that into an
     * exception that rolls back the whole domain's copy.
     */
    private static final String INSERT_SQL = " INSERT IGNORE INTO domain_ws_properties "
            + " (id, domain_fk, name, value) VALUES (?, ?, ?, ?)";

    // names of fields in old table domain_limits
    private static final String[] FIELDS = {"modify", "query", "upload", "upload_single", "report", "async_upload"};

    private void updateDefaultLimits() throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mainConn.createStatement();
            rs = stmt.executeQuery("SELECT EXISTS(SELECT * FROM domain_ws_properties WHERE domain_fk is NULL) ");
            // The default copy runs only when no default row exists yet, so running again does not
            // duplicate it.
            if (!rs.next() || rs.getInt(1) == 0) {
                updateDomainLimits(null);
            }
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }
    }

    /**
     * A null domainId becomes SQL NULL, which marks the default properties.
     */
    private static void setDomainId(PreparedStatement stmt, int fieldIndex, Long domainId) throws Exception {
        if (domainId == null) {
            stmt.setNull(fieldIndex, Types.BIGINT);
        } else {
            stmt.setLong(fieldIndex, domainId);
        }
    }

    private void updateDomainLimits(Long domainId) throws Exception {
        Statement stmtLimits = null;
        PreparedStatement stmtProperties = null;
        ResultSet rs = null;
        try {
            // Auto-commit is turned off so that all properties of one domain are committed or
            // rolled back together.
            mainConn.setAutoCommit(false);
            stmtLimits = mainConn.createStatement();
            stmtProperties = mainConn.prepareStatement(INSERT_SQL);

            // domain_fk = NULL is used by default limits
            long oldDomainId = domainId != null ? domainId : 0;

            rs = stmtLimits.executeQuery(" SELECT * FROM domain_limits WHERE domain_fk = " + oldDomainId);
            int sourceRowCount = 0;
            int destRowCount = 0;
            while (rs.next()) {
                ++sourceRowCount;

                // A timeout of -1 produces a single access.allowed=0 property instead of the
                // per-field limits.
                long timeout = rs.getLong("timeout");

                // timeout == -1 means "no access at all"
                if (timeout == -1) {
                    stmtProperties.setLong(1, IdFactory.getIdFor("DomainWSLimit"));
                    setDomainId(stmtProperties, 2, domainId);
                    stmtProperties.setString(3, "access.allowed");
                    stmtProperties.setInt(4, 0);
                    if (stmtProperties.executeUpdate() != 1) {
                        throw new Exception("Failed to add property \"access.allowed\"");
                    }
                    ++destRowCount;
                } else {
                    // The timeout goes from milliseconds to seconds with integer division. For
                    // example, 60000 becomes 60 and 1500 becomes 1.
                    timeout /= 1000;

                    for (String fieldName : FIELDS) {
                        int value = rs.getInt(fieldName);
                        // For example, field "upload_single" with timeout 60 gives
                        // "@UPLOAD_SINGLE.60". Each old row yields six properties, one per entry
                        // in FIELDS.
                        String propertyName = String.format("@%s.%d", fieldName.toUpperCase(), timeout);
                        stmtProperties.setLong(1, IdFactory.getIdFor("DomainWSLimit"));
                        setDomainId(stmtProperties, 2, domainId);
                        stmtProperties.setString(3, propertyName);
                        stmtProperties.setInt(4, value);
                        if (stmtProperties.executeUpdate() != 1) {
                            throw new Exception("Failed to add property \"" + propertyName + "\" ");
                        }
                        ++destRowCount;
                    }
                }
            }

            log.info(String.format("domainId = %d : %d source rows copied into %d rows",
                    domainId, sourceRowCount, destRowCount));

            mainConn.commit();
        } catch (Exception ex) {
            // Rollback happens before the exception is rethrown, so a failed domain leaves no
            // partial properties.
            SqlUtil.rollback(mainConn);
            throw ex;
        } finally {
            // Auto-commit is restored in every case, because mainConn is shared with the other
            // steps.
            mainConn.setAutoCommit(true);
            SqlUtil.close(rs);
            SqlUtil.close(stmtLimits);
            SqlUtil.close(stmtProperties);
        }
    }

    /**
     * The defaults are handled first, then the domain itself. The two steps are separate
     * transactions.
     */
    @Override
    public void run() throws Exception {
        // make sure default limits are initialized
        updateDefaultLimits();

        // update specific domain limits
        updateDomainLimits(domain.domainId);
    }
}
