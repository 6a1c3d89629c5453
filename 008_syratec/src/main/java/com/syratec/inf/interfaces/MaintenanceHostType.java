package com.syratec.inf.interfaces;

/**
 * What a host is doing with respect to a maintenance migration (the switch of the users from the
 * primary host to a maintenance host and back): idle or migrating, on the primary or on the
 * maintenance host.
 */
public enum MaintenanceHostType {
    IDLE_PRIMARY,
    MIGRATION_PRIMARY,
    IDLE_MAINTENANCE,
    MIGRATION_MAINTENANCE;

    /**
     * Each check gives false for null; for any non-null type exactly one of the two host checks is
     * true.
     */
    public static boolean isOnMaintenanceHost(MaintenanceHostType type) {
        return type == IDLE_MAINTENANCE || type == MIGRATION_MAINTENANCE;
    }

    public static boolean isOnPrimaryHost(MaintenanceHostType type) {
        return type == IDLE_PRIMARY || type == MIGRATION_PRIMARY;
    }

    public static boolean isMigrationInProgress(MaintenanceHostType type) {
        return type == MIGRATION_PRIMARY || type == MIGRATION_MAINTENANCE;
    }
}
