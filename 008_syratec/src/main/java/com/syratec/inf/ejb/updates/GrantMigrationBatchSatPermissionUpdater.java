/*
 * Builds a composite of six GrantSatPermissionUpdater steps, two for each of three targets, all
 * naming MIGRATION_BATCH; the first pairs MANAGE with every action but GRANT, the second pairs
 * MANAGE and GRANT with GRANT.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;

import java.util.EnumSet;
import java.util.stream.Stream;

public class GrantMigrationBatchSatPermissionUpdater extends CompositeUpdater {
    public GrantMigrationBatchSatPermissionUpdater() {
        EnumSet<SatPermissionAction> newActions = EnumSet.allOf(SatPermissionAction.class);
        // GRANT is left out here because the second updater for each target passes it on its own.
        newActions.remove(SatPermissionAction.GRANT);
        Stream.of(
                SatPermissionTarget.MAINTENANCE_GROUP,
                SatPermissionTarget.GEO_REDUNDANCY_PANEL,
                SatPermissionTarget.DOMAIN).forEach(t -> {
            add(new GrantSatPermissionUpdater(t, SatPermissionAction.MANAGE,
                    SatPermissionTarget.MIGRATION_BATCH,
                    newActions));
            add(new GrantSatPermissionUpdater(t,
                    EnumSet.of(SatPermissionAction.MANAGE, SatPermissionAction.GRANT),
                    SatPermissionTarget.MIGRATION_BATCH, SatPermissionAction.GRANT));
        });
    }
}
