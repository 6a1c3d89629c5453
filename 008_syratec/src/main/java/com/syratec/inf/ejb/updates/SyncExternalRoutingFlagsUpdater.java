/*
 * Keeps bit 55 of every extents row's flags in step with the external routing tenant feature. The
 * bit is set where the row's account has a tenant with that feature in partition_tenant_features,
 * and cleared for every other account. Both updates embed the same subquery. The set runs before
 * the clear, each on its own statement, and the affected row counts are logged at debug level.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.sql.Statement;

public final class SyncExternalRoutingFlagsUpdater extends MainDBUpdater {

    @Override
    public void run() throws Exception {

        StringBuilder sqlHasExternalRoutingFeature = new StringBuilder();
        sqlHasExternalRoutingFeature.append(" SELECT t.account_fk FROM tenant t");
        // Features are joined on f.partition_fk = t.id, so the tenant id is used as the partition
        // key.
        sqlHasExternalRoutingFeature.append(" JOIN partition_tenant_features f ON t.id=f.partition_fk");
        sqlHasExternalRoutingFeature.append(" WHERE f.tenant_feature_fk=" + TenantFeature.EXTERNAL_ROUTING.getId());

        StringBuilder sqlSetFlag = new StringBuilder();
        // The bit mask is computed by the database: 1 << 55 selects bit 55 of the flags value, and
        // | sets it while leaving the other bits unchanged.
        sqlSetFlag.append("UPDATE extents e set flags = flags | (1 << 55)");
        sqlSetFlag.append("WHERE e.account_fk IN (").append(sqlHasExternalRoutingFeature).append(")");

        StringBuilder sqlClearFlag = new StringBuilder();
        // & ~(1 << 55) clears only bit 55 and leaves the other flag bits untouched.
        sqlClearFlag.append("UPDATE extents e set flags = flags & ~(1 << 55)");
        sqlClearFlag.append("WHERE e.account_fk NOT IN (").append(sqlHasExternalRoutingFeature).append(")");

        try (Statement stmt = mainConn.createStatement()) {
            int count = stmt.executeUpdate(sqlSetFlag.toString());
            log.debug("flag is set to 1 for " + count + " tenants");
        }

        try (Statement stmt = mainConn.createStatement()) {
            int count = stmt.executeUpdate(sqlClearFlag.toString());
            log.debug("flag is set to 0 for " + count + " tenants");
        }
    }
}
