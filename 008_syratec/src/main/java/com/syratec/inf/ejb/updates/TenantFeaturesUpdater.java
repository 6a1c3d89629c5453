/*
 * Registers tenant features in the main database's tenant_feature table, one (id, name) row per
 * feature, sent as a single JDBC batch. INSERT IGNORE skips rows whose key already exists, so
 * running it again adds only missing features.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.sql.PreparedStatement;
import java.util.Arrays;

public class TenantFeaturesUpdater extends MainDBUpdater {

    private final TenantFeature[] tenantFeatures;

    public TenantFeaturesUpdater()
    {
        tenantFeatures = TenantFeature.values();
    }

    public TenantFeaturesUpdater(TenantFeature ... tenantFeatures)
    {
        // The array is copied, so later changes to the caller's array do not change which features
        // get inserted.
        this.tenantFeatures = Arrays.copyOf(tenantFeatures, tenantFeatures.length);
    }

    @Override
    public void run()
        throws Exception
    {
        String sql =
            "INSERT IGNORE INTO tenant_feature (id, name) "
                + "VALUES (?, ?)"; // 1 2

        try (PreparedStatement stmt = this.mainConn.prepareStatement(sql))
        {
            for (TenantFeature feature : tenantFeatures)
            {
                stmt.setLong(1, feature.getId());
                stmt.setString(2, feature.name());

                stmt.addBatch();
            }

            stmt.executeBatch();
        }
    }


}
