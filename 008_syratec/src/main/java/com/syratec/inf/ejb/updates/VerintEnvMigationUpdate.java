/*
 * Links one domain to its Verint environment, and where possible to a RIS pair, by writing
 * verint_env_fk and ris_pair_fk on the domain row. run first checks that the domain's partition
 * has at least one of six Verint tenant features. It then tries three lookups in fixed order (RIS
 * primary URL, EM address, login URL) and stops at the first hit. The lookups store their results
 * in envId and risPairId, which updateDomain then reads. All SQL runs on mainStmt after
 * replaceLocalObjectPattern processes the #PARTITION_ID and #DOMAIN_ID markers.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Update domain table by filling verint env and ris pair links
 *
 */
public class VerintEnvMigationUpdate extends LocalDomainUpdater {

    /**
     * Any returned row means Verint is enabled for this partition; the feature ids only decide
     * which rows count.
     */
    private static final String IS_VERINT_ENABLED = "SELECT DISTINCT partition_fk FROM partition_tenant_features WHERE tenant_feature_fk IN ("
            + TenantFeature.VERINT_CALL_RECORDING.getId() + ","
            + TenantFeature.VERINT_WORKFORCE_MANAGEMENT.getId() + ","
            + TenantFeature.VERINT_PERFORMANCE_MANAGEMENT.getId() + ","
            + TenantFeature.VERINT_TEXT_RECORDING.getId() + ","
            + TenantFeature.VERINT_PERFORMANCE_MANAGEMENT_MULTICHANNEL.getId() + ","
            + TenantFeature.VERINT_WORKFORCE_MANAGEMENT_MULTICHANNEL.getId()
            + ")  AND partition_fk = " + "#PARTITION_ID";
    /**
     * Only this lookup yields a RIS pair id. LIMIT 1 keeps a single match when several pairs share
     * the domain's RIS address.
     */
    private static final String FIND_ENV_BY_RIS = "SELECT e.id, r.id FROM verint_env e "
            + "   INNER JOIN ris_pair r ON e.id=r.verint_env_fk "
            + "  INNER JOIN domain d ON d.id = #DOMAIN_ID && d.wfm_ris_address = r.primary_url LIMIT 1";
    private static final String FIND_ENV_BY_EM = "SELECT e.id FROM verint_env e INNER JOIN domain d ON d.id = #DOMAIN_ID && d.wfm_em_address = e.em_url LIMIT 1";
    private static final String FIND_ENV_BY_LOGIN_URL = "SELECT e.id FROM verint_env e INNER JOIN domain d ON d.id = #DOMAIN_ID && d.verint_url = e.login_url LIMIT 1";
    private static final String UPDATE_DOMAIN = "UPDATE domain SET %s WHERE id = #DOMAIN_ID";
    private static final String SET_ENV_AND_RIS = "verint_env_fk = %d, ris_pair_fk = %d";
    private static final String SET_ENV ="verint_env_fk = %d";
    /**
     * Set by the find methods and read by updateDomain. risPairId stays null unless the RIS lookup
     * matched, and in that case the shorter SET clause is chosen.
     */
    private Long envId;
    private Long risPairId;

    public VerintEnvMigationUpdate() {
        super(true, false);
    }

    @Override
    public void run() throws Throwable {
        if (isVerint()) {
            // The short-circuit order makes RIS win over EM and EM win over login URL. A later
            // lookup runs only if every earlier one found nothing.
            if (!findByRIS() && !findByEM() && !findByLoginURL()) {
                log.warn("VerintEnvMigationUpdate: The verint env is not found for domain with enabled verint dId=" + domain.domainId);
            } else {
                updateDomain();
            }
        }
        else {
            log.debug("VerintEnvMigationUpdate: Verint is disabled. Skip verint env migration for domainId=" + domain.domainId);
        }
    }

    private void updateDomain() throws SQLException {
        log.debugf("VerintEnvMigationUpdate: Going to set verint env and ris pair for domainId %d with %d and %d ", domain.domainId, envId, risPairId);
        if (envId == null) {
            return;
        }
        // For example, envId 7 and risPairId 3 give "UPDATE domain SET verint_env_fk = 7,
        // ris_pair_fk = 3 WHERE id = #DOMAIN_ID" before the marker is replaced. With no RIS match,
        // only verint_env_fk = 7 is set.
        String setValue = (risPairId == null) ? String.format(SET_ENV, envId) : String.format(SET_ENV_AND_RIS, envId, risPairId);
        String lastQuery = "";
        try {
            lastQuery = replaceLocalObjectPattern(String.format(UPDATE_DOMAIN, setValue));
            log.debug("VerintEnvMigationUpdate: going to execute: " + lastQuery);
            mainStmt.executeUpdate(lastQuery);
        } catch (SQLException e) {
            log.error("Exception " + e.getMessage() + " while running query " + lastQuery);
            throw e;
        }
    }

    private boolean findByLoginURL() throws SQLException {
        try (ResultSet rs = replacePatternsAndExec(FIND_ENV_BY_LOGIN_URL)) {
            if (rs.next()) {
                envId = rs.getLong(1);
                log.debug("VerintEnvMigationUpdate.findByLoginURL(): verint env is found dId=" + domain.domainId);
                return true;
            }
        }
        return false;
    }

    private boolean findByEM() throws SQLException {
        try (ResultSet rs = replacePatternsAndExec(FIND_ENV_BY_EM)) {
            if (rs.next()) {
                envId = rs.getLong(1);
                log.debug("VerintEnvMigationUpdate.findByEM(): verint env is found dId=" + domain.domainId);
                return true;
            }
        }

        return false;
    }

    private boolean findByRIS() throws SQLException {
        try (ResultSet rs = replacePatternsAndExec(FIND_ENV_BY_RIS)) {
            if (rs.next()) {
                envId = rs.getLong(1);
                risPairId = rs.getLong(2);
                log.debug("VerintEnvMigationUpdate.findByRIS(): verint env is found dId=" + domain.domainId);
                return true;
            }
        }

        return false;
    }

    private boolean isVerint() throws SQLException {
        try (ResultSet rs = replacePatternsAndExec(IS_VERINT_ENABLED)) {
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The returned ResultSet belongs to mainStmt, so each caller closes it before the next query;
     * another query on mainStmt would close a result set that is still open. Errors are logged
     * with the final SQL and rethrown.
     */
    private ResultSet replacePatternsAndExec(String sql) throws SQLException {
        String lastQuery = "";
        try {
            lastQuery = replaceLocalObjectPattern(sql);
            log.debug("VerintEnvMigationUpdate: going to execute: " + lastQuery);

            return mainStmt.executeQuery(lastQuery);
        } catch (SQLException e) {
            log.error("VerintEnvMigationUpdate: Exception " + e.getMessage() + " while running query " + lastQuery);
            throw e;
        }

    }

}
